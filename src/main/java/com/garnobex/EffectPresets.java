/*
 * Holds fixed tables of effect presets and answers lookups by list position or by effect ID. Only
 * the presets table is copied into activePresets at class load; the index-based accessors and the
 * random and next selectors work on that list, while findPreset also falls back to hiddenPresets.
 * Entries 0 and 1 (effect IDs 0 and -1) are special: lookups that miss return entry 0, and the
 * random and next selectors never return either of them.
 */
package com.garnobex;

import java.util.ArrayList;
import java.util.Random;

import milero.hd.R;

public final class EffectPresets {
    
    private static final Random random = new Random();
    
    /**
     * Order matters: positions here are the indexes used by getPreset and the other accessors, and
     * the first two entries must stay at 0 and 1 because randomPresetId and nextPresetId skip
     * indexes below 2.
     */
    public static final EffectPreset[] presets = new EffectPreset[] {
        new EffectPreset(0, R.string.e_none, "none.png"),
        new EffectPreset(-1, R.string.e_random, "random.png"),
        new EffectPreset(77, R.string.e_ct_jingping, "holiday.png"),
        new EffectPreset(5, R.string.e_exposure, "exposure.png"),
        new EffectPreset(65, R.string.e_seasons, "seasons.png"),
        new EffectPreset(52, R.string.e_crosspro, "cross_process.png"),
        new EffectPreset(51, R.string.e_moive, "movie.png"),
        new EffectPreset(49, R.string.e_japanese, "japanese.png"),
        new EffectPreset(30, R.string.e_brown, "brown.png"),
        new EffectPreset(31, R.string.e_chocolate, "chocolate.png"),
        new EffectPreset(67, R.string.e_tri, "posterize.png"),
        new EffectPreset(56, R.string.e_xpro, "xpro.png"),
        new EffectPreset(44, R.string.e_oldmovie, "old_movie.png"),
        new EffectPreset(45, R.string.e_1839, "1839.png"),
        new EffectPreset(42, R.string.e_lomocyan, "cyan.png"),
        new EffectPreset(1040, R.string.e_neon_c, "neon_c.png"),
        new EffectPreset(1039, R.string.e_neon_b, "neon_b.png"),
        new EffectPreset(1029, R.string.e_neon, "neon.png"),
        new EffectPreset(1028, R.string.e_sketch, "sketch.png"),
        new EffectPreset(1038, R.string.e_sketch_b, "sketch_b.png"),
        new EffectPreset(15, R.string.e_thermal, "thermal.png"),
        new EffectPreset(13, R.string.e_x_rays, "x_rays.png"),
        new EffectPreset(11, R.string.e_grayscale, "gray_scale.png"),
        new EffectPreset(12, R.string.e_binary, "binary.png"),
        new EffectPreset(59, R.string.e_ink, "ink.png"),
        new EffectPreset(14, R.string.e_negative, "negative.png"),
        new EffectPreset(71, R.string.e_filmstyle, "fehling.png"),
        new EffectPreset(74, R.string.e_oldphoto_hj, "backyard.png"),
        new EffectPreset(68, R.string.e_japanlomo, "purple_lomo.png"),
        new EffectPreset(69, R.string.e_youthfresh, "freshness.png"),
        new EffectPreset(70, R.string.e_whitening, "whitening.png"),
        new EffectPreset(72, R.string.e_bluetears, "blue_tears.png"),
        new EffectPreset(73, R.string.e_purplelove, "purple_love.png"),
        
        // Flip and mirror effects
        new EffectPreset(22, R.string.e_mirror_x, "mirror_x.png"),
        new EffectPreset(23, R.string.e_mirror_y, "mirror_y.png"),
        new EffectPreset(19, R.string.e_flip_x, "flip_x.png"),
        new EffectPreset(20, R.string.e_flip_y, "flip_y.png"),
        new EffectPreset(21, R.string.e_flip_a, "flip_a.png"),
    };
    
    /**
     * borderPresets and beautifyPresets never enter activePresets, so findPreset does not find
     * their IDs and returns entry 0 for them.
     */
    public static final EffectPreset[] borderPresets = new EffectPreset[] {
        new EffectPreset(91, R.string.e_hdr_artborder, "wood.png"),
        new EffectPreset(93, R.string.e_hdr_clahe_wood, "wood.png"),
        new EffectPreset(94, R.string.e_hdr_clahe_color, "wood.png"),
    };
    
    public static final EffectPreset[] beautifyPresets = new EffectPreset[] {
        new EffectPreset(103, R.string.e_beautify, "grace.png"),
        new EffectPreset(104, R.string.e_beautify, "grace.png"),
        new EffectPreset(105, R.string.e_beautify, "grace.png"),
        new EffectPreset(106, R.string.e_beautify, "grace.png"),
        new EffectPreset(107, R.string.e_beautify, "grace.png"),
        new EffectPreset(108, R.string.e_beautify, "grace.png"),
    };
    
    /**
     * Reachable only through findPreset, after the active list has been searched; getPresetFile
     * reads activePresets, so this empty thumbnail is not returned by it.
     */
    private static final EffectPreset[] hiddenPresets = new EffectPreset[] {
        new EffectPreset(1041, R.string.e_tlitshift, ""),
    };
    
    /**
     * A raw list of EffectPreset, so every read casts; it is filled by the static block below,
     * which runs after presets is initialized because static initializers run in textual order.
     */
    protected static ArrayList activePresets = new ArrayList();
    static {
        for (int i = 0; i < presets.length; ++ i) {
            activePresets.add(presets[i]);
        }
    }
    
    public static int getPresetCount() {
        return activePresets.size();
    }
    
    /**
     * Returns the index of the preset with the given effect ID, counted
     * from the end when inverse is set; 0 if no preset matches.
     */
    public static int indexOfPreset(int effectId, boolean inverse) {
        // Linear scan; with the 38 presets, effect ID 77 at index 2 gives 2, or 38 - 1 - 2 = 35
        // when inverse. A miss also returns 0, which matches the answer for a match at index 0
        // without inverse.
        for (int i = 0; i < activePresets.size(); ++ i) {
            if (((EffectPreset)activePresets.get(i)).effectId == effectId) {
                if (inverse) {
                    return (activePresets.size() - 1 - i);
                } else {
                    return i;
                }
            }
        }
        return 0;
    }
    
    public static EffectPreset getPreset(int index) {
        if (index >= 0 && index < activePresets.size()) {
            return ((EffectPreset)activePresets.get(index));
        } else {
            // Out-of-range indexes, including negatives, fall back to entry 0 instead of throwing.
            return ((EffectPreset)activePresets.get(0));
        }
    }
    
    public final static int randomPresetId() {
        int index = 0;
        // Redraws until the index is at least 2, so the list needs more than two entries for the
        // loop to end; with the 38 presets, each allowed entry has a chance of 1 in 36.
        do {
            index = random.nextInt(activePresets.size());
        } while(index < 2);
        return ((EffectPreset)activePresets.get(index)).effectId;
    }
    
    public static EffectPreset findPreset(int effectId) {
        for (int i = 0; i < activePresets.size(); ++ i) {
            EffectPreset p = (EffectPreset)activePresets.get(i);
            if (p.effectId == effectId) {
                return p;
            }
        }
        for (int i = 0; i < hiddenPresets.length; ++ i) {
            EffectPreset p = hiddenPresets[i];
            if (p.effectId == effectId) {
                return p;
            }
        }
        // No match in either list gives entry 0, so callers such as findPresetNameRes receive a
        // preset rather than null.
        return (EffectPreset)activePresets.get(0);
    }
    
    public static String getPresetFile(int index) {
        return getPreset(index).thumbnail;
    }
    
    public static int getPresetId(int index) {
        return getPreset(index).effectId;
    }
    
    public static int getPresetNameRes(int index) {
        return getPreset(index).labelResId;
    }
    
    /**
     * @param effectId  Effect ID to search
     * @return Resource id for string
     */
    public static int findPresetNameRes(int effectId) {
        return findPreset(effectId).labelResId;
    }
    
    /**
     * @param prevId  Effect ID of the current preset
     * @return Effect ID of the next preset, skipping the first two entries
     */
    public final static int nextPresetId(int prevId) {
        int index = 0;
        for (int i = 0; i < activePresets.size(); ++ i) {
            EffectPreset preset = (EffectPreset)activePresets.get(i);
            if (preset.effectId == prevId) {
                index = i;
                break;
            }
        }
        
        // Wraps past the end and bumps indexes 0 and 1 up to 2. The last entry (ID 21, index 37)
        // leads to index 0 and then to 2, which is ID 77; an unknown prevId leaves index at 0, so
        // it also yields index 2.
        index = (index + 1) % activePresets.size();
        if (index < 2) {
            index = 2;
        }
        return ((EffectPreset)activePresets.get(index)).effectId;
    }
}
