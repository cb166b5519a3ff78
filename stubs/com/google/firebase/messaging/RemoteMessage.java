// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging). Made from a
// Bundle: the keys "gcm.notification.title" and "gcm.notification.body" form the notification
// payload, every other String entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> d = new HashMap<>();
        for (String key : bundle.keySet()) {
            // This stub leaves out only the gcm.notification. keys. Firebase's getData also drops
            // its reserved keys, such as those starting with google. or gcm., and from.
            if (key.startsWith(NOTIFICATION_PREFIX)) continue;
            Object value = bundle.get(key);
            if (value instanceof String) d.put(key, (String) value);
        }
        data = Collections.unmodifiableMap(d);
        String title = bundle.getString(NOTIFICATION_PREFIX + "title");
        String body = bundle.getString(NOTIFICATION_PREFIX + "body");
        notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
