package eu.dalmelor.snapbook.models;

import android.graphics.Rect;

/**
 * A crop rectangle chosen on a bitmap that was scaledWidth pixels wide.
 */
public class CropParams {
    private Rect rect;
    private int scaledWidth;

    public CropParams(Rect rect, int scaledWidth) {
        this.rect = rect;
        this.scaledWidth = scaledWidth;
    }

    public Rect getRect() {
        return rect;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    /**
     * The rectangle scaled to a bitmap of the given width, as a new Rect each call.
     */
    public Rect getOriginalRect(int originalWidth) {
        float scale = (float) originalWidth / scaledWidth;
        return new Rect((int) (rect.left * scale), (int) (rect.top * scale),
                (int) (rect.right * scale), (int) (rect.bottom * scale));
    }
}
