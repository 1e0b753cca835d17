/*
 * Shared base for the app tests: it starts MainActivity under Robolectric, reads which fragment
 * fills the container, and polls with await until a condition holds. Each poll advances the paused
 * main looper and real time together, so work on background threads can finish. startAtProducts
 * clicks through the tutorial, openProduct builds on it, and each screen change is awaited with
 * waitFor before the next click.
 */
package eu.dalmelor.snapbook;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.parse.ParseTestReset;

import eu.dalmelor.snapbook.fragments.ProductDetailsFragment;
import eu.dalmelor.snapbook.fragments.SelectProductFragment;
import eu.dalmelor.snapbook.fragments.TutorialFragment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: starts MainActivity against the backend stand-in and waits on the main
 * looper for what the app does in the background.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    /**
     * Runs after every test so the next test's new application can initialise Parse again.
     */
    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    protected MainActivity start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    /** Starts the app and goes through the tutorial to the product list. */
    protected SelectProductFragment startAtProducts() {
        start(new Intent());
        waitFor(TutorialFragment.class);
        await(() -> activity.findViewById(R.id.button) != null);
        activity.findViewById(R.id.button).performClick();
        return waitFor(SelectProductFragment.class);
    }

    /** Opens the details of a seeded product from the product list. */
    protected ProductDetailsFragment openProduct(String productId) {
        startAtProducts().selectProduct(productId);
        return waitFor(ProductDetailsFragment.class);
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Polls until the container holds that fragment type, then returns it cast to it.
     */
    protected <T extends Fragment> T waitFor(Class<T> screen) {
        await(() -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /**
     * Checked between 20 ms steps; fails the test once 30 seconds have passed.
     */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            idle(20);
        }
    }

    protected void idle(long millis) {
        // Advances the looper clock and runs the tasks due by then, then sleeps as long in real
        // time so network threads also progress; an interrupt is kept set for the caller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
