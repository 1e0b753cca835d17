/*
 * On press and release, gives the touched view focus if it lacks it. It returns false, so the
 * event is not consumed and the view's own touch handling still runs.
 */
package pl.allelin.p24lib;

import android.view.MotionEvent;
import android.view.View;

final class TouchFocusListener implements View.OnTouchListener {
    TouchFocusListener(TransferActivity activity) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Other actions, such as moves, fall through untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return false;
    }
}
