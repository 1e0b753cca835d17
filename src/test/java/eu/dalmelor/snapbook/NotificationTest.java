/*
 * Delivers push messages straight to NotificationService and checks what the notification manager
 * holds. A message with a body posts one notification whose tap opens the named product, and one
 * without a body posts nothing.
 */
package eu.dalmelor.snapbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import eu.dalmelor.snapbook.fragments.ProductDetailsFragment;
import eu.dalmelor.snapbook.gcm.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void deliver(Intent message) {
        // Runs onStartCommand once with no flags and start id 1, as for one delivered message.
        Robolectric.buildService(NotificationService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void detailsMessageOpensThatProduct() {
        deliver(new Intent().putExtra("id", "DETAILS").putExtra("productID", "EXCL")
                .putExtra("gcm.notification.body", "New <b>album</b>"));
        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The body's HTML tags are dropped from the shown text.
        assertEquals("New album", shadowOf(notification).getContentText().toString());

        // Starting MainActivity with the intent saved in the notification's PendingIntent follows
        // the tap.
        start(shadowOf(notification.contentIntent).getSavedIntent());
        ProductDetailsFragment details = waitFor(ProductDetailsFragment.class);
        assertEquals("Exclusive Album", ((TextView) details.getView().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void messageWithoutNotificationPostsNothing() {
        deliver(new Intent().putExtra("id", "DETAILS").putExtra("productID", "EXCL"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
