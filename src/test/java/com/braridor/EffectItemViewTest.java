/*
 * Exercises EffectItemView's drawing at one pixel below the text width in both orientations; the
 * test passes when nothing throws.
 */
package com.braridor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectItemViewTest {

    /** A two-letter name a little wider than the item, upright and turned, is cut to "..." and drawn. */
    @Test
    public void shortNameSlightlyWiderThanTheItemIsDrawn() {
        EffectItemView item = new EffectItemView(RuntimeEnvironment.getApplication());
        item.setText("WW");
        // One pixel narrower than measureTextWidth reports, so the name no longer fits.
        int side = (int) item.measureTextWidth("WW") - 1;
        for (int rotation : new int[] { 0, 90 }) {
            item.setRotation(rotation);
            // At 0 degrees the item is side wide and 100 high; at 90 degrees the two swap, so one
            // dimension always stays under the text width.
            item.layout(0, 0, rotation == 0 ? side : 100, rotation == 0 ? 100 : side);
            item.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        }
    }
}
