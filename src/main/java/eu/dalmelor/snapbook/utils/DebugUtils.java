/*
 * Switches two behaviours through the static debug flag: which fragment opens the gallery picker,
 * and an automatic click on every grid item. With the flag false, as it starts, the first returns
 * the folder list and the second does nothing.
 */
package eu.dalmelor.snapbook.utils;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.GridView;

import eu.dalmelor.snapbook.fragments.FolderListFragment;
import eu.dalmelor.snapbook.fragments.PhotoGridFragment;

import timber.log.Timber;

public class DebugUtils {

    /**
     * Read each time either method is called, so it must be set before those calls to take effect.
     */
    public static boolean debug = false;

    public static Fragment galleryPickerFragment() {
        if (debug)
            return PhotoGridFragment.newInstance("MOCK");
        return new FolderListFragment();
    }


    public static void debugSelect(final GridView gridView) {
        if (debug) {
            // new Handler() binds to the calling thread's looper, so the clicks run on that thread
            // after a 1000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.d("debug select");
                    if (gridView.getOnItemClickListener() != null) {
                        AdapterView.OnItemClickListener onItemClickListener = gridView.getOnItemClickListener();
                        for (int i = 0; i < gridView.getCount(); i++) {
                            // Passes null parent and view, with the position as the id, so a
                            // listener that reads the view or parent gets null.
                            onItemClickListener.onItemClick(null, null, i, i);
                        }
                    }
                }
            }, 1000);
        }
    }
}
