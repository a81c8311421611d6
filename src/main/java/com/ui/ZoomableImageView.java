/*
 * imageRect alone decides where the image sits. playAnimation creates it centred; moveBy,
 * moveAndResize and scaleAround change it; applyRect turns it into a matrix that maps the whole
 * bitmap onto it. setIndex and setViewSize drop it so the next playAnimation fits the picture
 * again. Nothing is drawn through the matrix until setLoaded(true) has been called and a bitmap is
 * present. The getters that read imageRect need playAnimation to have run first, and isZoomable
 * tells when they can be used.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * One page of ZoomGallery: the bitmap is fitted inside the view at zoom 1 and can then be moved
 * and zoomed up to MAX_ZOOM. Zoom is the shown width over the fitted width, so a thumbnail and
 * the full preview of the same picture share one position.
 */
public class ZoomableImageView extends ImageView {

    /**
     * The upper bound enforced by scaleAround; the lower bound is the 1 returned by getMinZoom.
     */
    private static final float MAX_ZOOM = 4f;
    /**
     * Starts at -1 so that the first setIndex always counts as a change.
     */
    private int index = -1;
    private int viewWidth, viewHeight;
    private boolean loaded;
    private Bitmap bitmap;
    /**
     * The bitmap's width at the fitting scale; imageRect has exactly this width at zoom 1.
     */
    private float fitWidth;
    /**
     * The image in view coordinates; null until playAnimation fits it.
     */
    private RectF imageRect;
    private Matrix matrix = new Matrix();

    public ZoomableImageView(Context context) {
        super(context);
    }

    /**
     * Another picture shown in this view starts again at zoom 1.
     */
    public void setIndex(int i) {
        if (i != index) {
            index = i;
            imageRect = null;
        }
    }

    /**
     * Any size change drops the rect, so the picture fits the new view again at zoom 1.
     */
    public void setViewSize(int width, int height) {
        if (width != viewWidth || height != viewHeight) {
            viewWidth = width;
            viewHeight = height;
            imageRect = null;
        }
    }

    /**
     * The rect is applied again, so a new bitmap of another size is stretched into the same rect.
     */
    public void setBitmap(Bitmap bmp) {
        bitmap = bmp;
        setImageBitmap(bmp);
        applyRect();
    }

    /**
     * Only a loaded picture is shown through the matrix and can zoom; the placeholder keeps the
     * scale type it is given.
     */
    public void setLoaded(boolean isLoaded) {
        loaded = isLoaded;
        if (loaded) {
            setScaleType(ScaleType.MATRIX);
        }
    }

    /**
     * Shows the bitmap: fitted and centred the first time, else where it was moved to.
     */
    public void playAnimation() {
        if (bitmap == null || viewWidth * viewHeight == 0) {
            return;
        }
        // Example: a 2000x1000 bitmap in a 1000x1000 view gives fit 0.5 and fitWidth 1000, and the
        // rect spans y from 250 to 750.
        float fit = Math.min((float) viewWidth / bitmap.getWidth(),
                (float) viewHeight / bitmap.getHeight());
        // Recomputed on every call even when the rect is kept, so the zoom stays relative to the
        // current bitmap and view.
        fitWidth = bitmap.getWidth() * fit;
        if (imageRect == null) {
            float w = fitWidth, h = bitmap.getHeight() * fit;
            imageRect = new RectF((viewWidth - w) / 2, (viewHeight - h) / 2,
                    (viewWidth + w) / 2, (viewHeight + h) / 2);
        }
        applyRect();
    }

    public boolean isZoomable() {
        return loaded && bitmap != null && imageRect != null;
    }

    /**
     * Needs the imageRect that playAnimation sets; the edges are rounded to whole pixels.
     */
    public Rect getImageRect() {
        Rect r = new Rect();
        imageRect.round(r);
        return r;
    }

    /**
     * Example: a rect 2000 wide over a fitWidth of 1000 is zoom 2.
     */
    public float getCurrentZoom() {
        return imageRect.width() / fitWidth;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public float getMinZoom() {
        return 1f;
    }

    /**
     * Shifts the rect by view pixels and applies it again; the zoom does not change.
     */
    public void moveBy(float dx, float dy) {
        imageRect.offset(dx, dy);
        applyRect();
    }

    /**
     * Moves the centre by (dx, dy) and gives the image the new size around it.
     */
    public void moveAndResize(float dx, float dy, float width, float height) {
        // The width and height are used as given, without the zoom limits that scaleAround keeps.
        float cx = imageRect.centerX() + dx;
        float cy = imageRect.centerY() + dy;
        imageRect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        applyRect();
    }

    /**
     * Scales around (px, py); the zoom stays between getMinZoom and getMaxZoom.
     */
    public void scaleAround(float px, float py, float sx, float sy) {
        // The zoom is clamped first and the factors are rebuilt from it. Example: zoom 3.5 with sx
        // 1.5 would reach 5.25, so target is 4 and x scales by 4/3.5.
        float zoom = getCurrentZoom();
        float target = Math.max(getMinZoom(), Math.min(getMaxZoom(), zoom * sx));
        Matrix m = new Matrix();
        // The y factor is sy reduced by the same proportion the clamp took from sx, so equal sx
        // and sy keep the aspect ratio.
        m.setScale(target / zoom, sy * target / (zoom * sx), px, py);
        m.mapRect(imageRect);
        applyRect();
    }

    /**
     * Maps the full bitmap bounds onto imageRect with FILL, which stretches when the aspect ratios
     * differ; it does nothing until loaded is true and both a bitmap and a rect exist.
     */
    private void applyRect() {
        if (loaded && bitmap != null && imageRect != null) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    imageRect, Matrix.ScaleToFit.FILL);
            setImageMatrix(matrix);
        }
    }
}
