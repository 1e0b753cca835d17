/*
 * Contract for handling a back press, answered with a boolean.
 */
package eu.dalmelor.snapbook.interfaces;

public interface OnBackListener {
    boolean onBackPressed();
}
