/*
 * Stores a page size and four bleed margins in the same units and derives two things from them:
 * each margin as a fraction of the page side it lies on, and the total extra width and height.
 */
package eu.dalmelor.snapbook.models;

import android.graphics.Point;

/**
 * Bleed of a printed page, in the units of the page size. The no-argument bleed is zero on every
 * side, so its fractions are 0.
 */
public class Bleed {
    /**
     * Page width and height from the page size; they are used only as divisors for the fractions.
     */
    private int width;
    private int height;
    private int left;
    private int right;
    private int top;
    private int bottom;

    public Bleed() {
    }

    public Bleed(Point pageSize, int left, int right, int top, int bottom) {
        this.width = pageSize.x;
        this.height = pageSize.y;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    /**
     * Left margin over page width, e.g. 30 over 1000 gives 0.03; a zero width gives 0 rather than
     * a division by zero.
     */
    public float getLeftPerc() {
        return width == 0 ? 0 : (float) left / width;
    }

    public float getRightPerc() {
        return width == 0 ? 0 : (float) right / width;
    }

    /**
     * Top and bottom divide by height, not width, e.g. 40 over 1600 gives 0.025.
     */
    public float getTopPerc() {
        return height == 0 ? 0 : (float) top / height;
    }

    public float getBottomPerc() {
        return height == 0 ? 0 : (float) bottom / height;
    }

    /**
     * Extra width both side margins add, e.g. 30 + 30 = 60.
     */
    public int getWidthDiff() {
        return left + right;
    }

    public int getHeightDiff() {
        return top + bottom;
    }

    @Override
    public String toString() {
        // Only the margins are printed; the page size is left out.
        return "Bleed{" +
                "left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                '}';
    }
}
