package com.garnobex;

public final class EffectPreset {   
    protected int effectId;    // Preset effect ID
    protected String title;    // Preset title
    protected int labelResId;   // Label resource ID, used for showing the name
    
    protected String thumbnail;    // Thumbnail file name
    
    public EffectPreset() {
        effectId = 0;
        title = "";
        labelResId = 0;
        thumbnail = "";
    }
    /**
     * Only the id, label and thumbnail are assigned here. The title is not assigned.
     */
    public EffectPreset(int effectId, int labelResId, String filename) {
        this.effectId = effectId;
        this.labelResId = labelResId;
        this.thumbnail = filename;
    }
}
