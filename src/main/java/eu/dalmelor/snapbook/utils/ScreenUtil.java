/*
 * Reads the activity's default display size in pixels into a new Point, x being width and y
 * height.
 */
package eu.dalmelor.snapbook.utils;

import android.app.Activity;
import android.graphics.Point;

public class ScreenUtil {

    public static Point getDisplaySize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }
}
