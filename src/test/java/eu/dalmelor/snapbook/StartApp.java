package eu.dalmelor.snapbook;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import eu.dalmelor.snapbook.fragments.SelectProductFragment;
import eu.dalmelor.snapbook.fragments.TutorialFragment;

import org.junit.Test;

/**
 * The start command of the README: MainActivity under Robolectric against the backend stand-in,
 * printing what its screens show, the tutorial's first title and then the product names.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        start(new Intent(Intent.ACTION_MAIN));
        waitFor(TutorialFragment.class);
        await(() -> activity.findViewById(R.id.button) != null);
        System.out.println("Tutorial: " + ((android.widget.TextView) activity.findViewById(R.id.title)).getText());
        activity.findViewById(R.id.button).performClick();
        SelectProductFragment products = waitFor(SelectProductFragment.class);
        System.out.println("Products:");
        for (String name : StartTest.productNames((RecyclerView) products.getView().findViewById(R.id.list))) {
            System.out.println("  " + name);
        }
    }
}
