// Stand-in for Firebase Cloud Messaging's RemoteMessage (Google's push server is not to be had
// here): a push read from a Bundle, under the names the push channel sends on ("collapse_key",
// "from", "message_id", ...); "data" and "notification" are nested Bundles.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        return bundle.getString("message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    /**
     * Returns whatever int the Bundle holds, or 0 when absent. The library instead maps the
     * message's priority text to its PRIORITY_HIGH, PRIORITY_NORMAL or PRIORITY_UNKNOWN constants.
     */
    public int getOriginalPriority() {
        return bundle.getInt("original_priority");
    }

    public int getPriority() {
        return bundle.getInt("priority");
    }

    public long getSentTime() {
        return bundle.getLong("sent_time");
    }

    public String getTo() {
        return bundle.getString("to");
    }

    public int getTtl() {
        return bundle.getInt("ttl");
    }

    /**
     * Builds a new map on each call, whereas the library builds it once and returns that same map
     * afterwards.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        Bundle extras = bundle.getBundle("data");
        if (extras != null) {
            for (String key : extras.keySet()) data.put(key, extras.getString(key));
        }
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        Bundle notification = bundle.getBundle("notification");
        return notification == null ? null : new Notification(notification);
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getBody() {
            return bundle.getString("body");
        }

        public String[] getBodyLocalizationArgs() {
            return bundle.getStringArray("body_localization_args");
        }

        public String getBodyLocalizationKey() {
            return bundle.getString("body_localization_key");
        }

        public String getChannelId() {
            return bundle.getString("channel_id");
        }

        public String getClickAction() {
            return bundle.getString("click_action");
        }

        public String getColor() {
            return bundle.getString("color");
        }

        public String getIcon() {
            return bundle.getString("icon");
        }

        public Uri getImageUrl() {
            return uri("image_url");
        }

        public Uri getLink() {
            return uri("link");
        }

        public String getSound() {
            return bundle.getString("sound");
        }

        public String getTag() {
            return bundle.getString("tag");
        }

        public String getTitle() {
            return bundle.getString("title");
        }

        public String[] getTitleLocalizationArgs() {
            return bundle.getStringArray("title_localization_args");
        }

        public String getTitleLocalizationKey() {
            return bundle.getString("title_localization_key");
        }

        private Uri uri(String key) {
            String value = bundle.getString(key);
            return value == null ? null : Uri.parse(value);
        }
    }
}
