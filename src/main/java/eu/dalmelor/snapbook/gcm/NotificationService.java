/*
 * Turns incoming Firebase data messages that also carry a notification part into a system
 * notification that opens MainActivity. onMessageReceived pulls "id" and "productID" from the data
 * map and passes them, with the notification body, to sendNotification. sendNotification builds
 * the launch intent, renders the body as HTML and posts the result. A static counter gives each
 * posted notification a different id, so a new one does not replace an earlier one.
 */
package eu.dalmelor.snapbook.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.dalmelor.snapbook.MainActivity;
import eu.dalmelor.snapbook.R;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class NotificationService extends FirebaseMessagingService {


    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    /**
     * Shared by every message this class handles and only ever incremented, so the first
     * notification posts with id 101, the next with 102, and so on.
     */
    static int notificationId = 0;
    private static final String TAG = NotificationService.class.getCanonicalName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> map = message.getData();
        // A message whose data map is empty is ignored, even if it has a notification part.
        if (map.size() > 0) {

            Log.e(TAG, "Message data payload: " + map + " " + message.getNotification());

            String id = map.get("id");
            String productID = map.get("productID");

            // Nothing is shown unless the notification part exists, because the displayed text
            // comes from its body.
            if (message.getNotification() != null)
                sendNotification(id, productID, message.getNotification().getBody());
        }
    }

    private void sendNotification(String id, String productID, String messageBody) {

        Log.e(TAG, "sendNotification() called with: id = [" + id + "], productID = [" + productID + "], messageBody = [" + messageBody + "]");


        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing task, so tapping always starts
        // MainActivity fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every PendingIntent uses request code 100, so this unique action is what makes each
        // intent distinct. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of
        // notifications already on screen.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        // The literal goes first, so a missing "id" is simply false rather than an exception.
        if ("DETAILS".equals(id)) {
            Log.e(TAG, "put extra " + productID);
            intent.putExtra(EXTRA_PRODUCT_ID, productID);
        }

        notificationId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Spanned text;
        try {
            // Java escapes such as a literal backslash-n are turned into real characters before
            // HTML parsing. If unescaping throws, the raw body is parsed instead.
            text = Html.fromHtml(StringEscapeUtils.unescapeJava(messageBody));
        } catch (Exception e) {
            text = Html.fromHtml(messageBody);
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.snap);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.drawable.snap_small)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(100 + notificationId, notificationBuilder.build());
    }
}
