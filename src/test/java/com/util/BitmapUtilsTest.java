/*
 * Guards BitmapUtils.decodeBytesScaled against a zero target. A real 64 by 48 JPEG goes in, and a
 * zero width with a height of either zero or 48 must give null.
 */
package com.util;

import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /** A zero target side gives no bitmap, as centerCrop does, instead of throwing. */
    @Test
    public void zeroTargetSizeGivesNoBitmap() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        assertNull(BitmapUtils.decodeBytesScaled(jpeg.toByteArray(), 0, 0));
        // A zero width on its own is enough to get null.
        assertNull(BitmapUtils.decodeBytesScaled(jpeg.toByteArray(), 0, 48));
    }
}
