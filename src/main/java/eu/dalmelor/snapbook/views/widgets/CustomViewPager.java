/*
 * ViewPager that runs an optional callback whenever code selects page 0 through either
 * setCurrentItem overload. The callback fires after the superclass has handled the selection, and
 * it fires again on each repeated selection of page 0.
 */
package eu.dalmelor.snapbook.views.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import timber.log.Timber;

public class CustomViewPager extends ViewPager {

    InvokeBackPress invokeBackPress;

    public interface InvokeBackPress {
        void call();
    }

    public void setInvokeBackPress(InvokeBackPress invokeBackPress) {
        this.invokeBackPress = invokeBackPress;
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        handleFirstItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        handleFirstItem(item);
    }

    /**
     * Only item 0 triggers this; when no callback is set, it just logs.
     */
    private void handleFirstItem(int item) {
        if (item == 0) {
            Timber.d("set current item ");

            if (invokeBackPress != null) {
                invokeBackPress.call();
            }
        }
    }

}
