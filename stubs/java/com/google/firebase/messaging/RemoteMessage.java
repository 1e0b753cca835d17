/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from the extras of the
 * Intent that delivers it. Extras named "gcm.notification.<field>" form the notification part,
 * every other string extra is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!(value instanceof String)) {
                continue;
            }
            if (key.equals(NOTIFICATION_PREFIX + "body")) {
                notification = new Notification((String) value);
            } else if (!key.startsWith(NOTIFICATION_PREFIX)) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
