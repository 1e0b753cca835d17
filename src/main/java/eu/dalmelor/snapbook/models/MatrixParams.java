/*
 * Holds a matrix value array and an integer rotation for one photo; both are plain fields set
 * independently, and toString prints them together for logging.
 */
package eu.dalmelor.snapbook.models;

import java.util.Arrays;

public class MatrixParams {
    private int rotation;
    private float[] values = null;

    public MatrixParams(float[] values) {
        setValues(values);
    }

    /**
     * Keeps the caller's array itself, so later writes to that array show through getValues.
     */
    public void setValues(float[] values) {
        this.values = values;
    }

    public float[] getValues() {
        return values;
    }

    public void rotateTo(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public String toString() {
        return "MatrixParams{" +
                "values=" + Arrays.toString(values) +
                ",rotation=" + getRotation() +
                '}';
    }
}
