/*
 * Tests the google_push channel: the requestToken reply and the google_push/event stream. The
 * stream carries maps with a "method" name and one payload, for new tokens, received messages and
 * notification taps. Events raised before anyone listens are buffered and flushed on the next
 * listen, and a second listen or an engine detach ends the current stream. Most events are posted
 * to the main looper, hence the idle calls.
 */
package com.dralenex.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.dralenex.FlutterHost;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePushTest {
    private FlutterHost host;

    @Before
    public void attach() throws Exception {
        host = new FlutterHost("com.dralenex.google:123-abc");
        host.attachEngine();
    }

    /**
     * Builds the expected event map, "method" plus one payload entry, which is compared by Map
     * equality with what the plugin sends.
     */
    private static Map<String, Object> event(String method, String key, Object value) {
        Map<String, Object> event = new HashMap<>();
        event.put("method", method);
        event.put(key, value);
        return event;
    }

    /**
     * Extras of an intent opened from a notification. The "google.message_id" extra marks it as a
     * tap, and every extra travels as the event payload.
     */
    private static Bundle tap(String messageId) {
        Bundle extras = new Bundle();
        extras.putString("google.message_id", messageId);
        extras.putString("screen", "inbox");
        return extras;
    }

    @Test
    public void requestTokenAnswersThisInstallsToken() {
        // FirebaseInstanceId keeps one instance for the whole process, so the channel's reply must
        // match this token.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertNotNull(token);
        assertEquals(List.of(token), host.call("google_push", "requestToken").values);
    }

    @Test
    public void newTokenReachesTheListener() throws Exception {
        FlutterHost.Recorder events = host.listen("google_push/event");
        host.pushService().onNewToken("token-2");
        // onNewToken posts the event to the main looper, so the recorder stays empty until the
        // looper is idled.
        FlutterHost.idle();
        assertEquals(List.of(event("onNewToken", "token", "token-2")), events.values);
    }

    @Test
    public void messagesReachTheListenerWithEveryField() throws Exception {
        FlutterHost.Recorder events = host.listen("google_push/event");
        String[] messageTexts = {"collapse_key", "from", "message_id", "message_type", "to"};
        String[] notificationTexts = {"body", "body_localization_key", "channel_id", "click_action", "color",
                "icon", "image_url", "sound", "tag", "title", "title_localization_key"};
        Bundle message = new Bundle();
        for (String key : messageTexts) message.putString(key, key + "-value");
        // Numeric fields keep their Java types in the event: Integer for the priorities and the
        // TTL, Long for the sent time.
        message.putInt("original_priority", 1);
        message.putInt("priority", 2);
        message.putLong("sent_time", 1234L);
        message.putInt("ttl", 60);
        Bundle data = new Bundle();
        data.putString("order", "17");
        message.putBundle("data", data);
        Bundle notification = new Bundle();
        for (String key : notificationTexts) notification.putString(key, key + "-value");
        notification.putStringArray("body_localization_args", new String[]{"a"});
        notification.putStringArray("title_localization_args", new String[]{"b"});
        message.putBundle("notification", notification);
        host.pushService().onMessageReceived(new RemoteMessage(message));
        // An empty Bundle is a data-only message. getNotification gives null for it, yet the event
        // carries an empty notification map.
        host.pushService().onMessageReceived(new RemoteMessage(new Bundle()));
        FlutterHost.idle();

        assertEquals(2, events.values.size());
        Map<?, ?> first = (Map<?, ?>) events.values.get(0);
        assertEquals("onMessageReceived", first.get("method"));
        Map<?, ?> remote = (Map<?, ?>) first.get("RemoteMessage");
        for (String key : messageTexts) assertEquals(key + "-value", remote.get(key));
        assertEquals(1, remote.get("original_priority"));
        assertEquals(2, remote.get("priority"));
        assertEquals(1234L, remote.get("sent_time"));
        assertEquals(60, remote.get("ttl"));
        assertEquals(Map.of("order", "17"), remote.get("data"));
        Map<?, ?> shown = (Map<?, ?>) remote.get("notification");
        for (String key : notificationTexts) assertEquals(key + "-value", shown.get(key));
        assertEquals("a", ((String[]) shown.get("body_localization_args"))[0]);
        assertEquals("b", ((String[]) shown.get("title_localization_args"))[0]);
        // Unlike login replies, null fields are kept here: link is present with a null value.
        assertTrue(shown.containsKey("link"));
        assertNull(shown.get("link"));

        Map<?, ?> dataOnly = (Map<?, ?>) ((Map<?, ?>) events.values.get(1)).get("RemoteMessage");
        assertEquals(Map.of(), dataOnly.get("notification"));
    }

    @Test
    public void notificationTapsReachTheListenerFromStartAndNewIntent() {
        FlutterHost.Recorder events = host.listen("google_push/event");
        // A tap in the starting intent is reported when the activity attaches, and a tap in a new
        // intent when that intent arrives. onNewIntent returns false, so the intent is not
        // consumed.
        ActivityPluginBinding activity = host.attachActivity(new Intent().putExtras(tap("m-1")));
        assertFalse(activity.onNewIntent(new Intent().putExtras(tap("m-2"))));
        Bundle noMessageId = new Bundle();
        noMessageId.putString("screen", "inbox");
        // Intents without google.message_id, or without any extras, raise no event.
        activity.onNewIntent(new Intent().putExtras(noMessageId));
        activity.onNewIntent(new Intent());
        FlutterHost.idle();
        assertEquals(List.of(
                event("onActionNotification", "ActionNotification", Map.of("google.message_id", "m-1", "screen", "inbox")),
                event("onActionNotification", "ActionNotification", Map.of("google.message_id", "m-2", "screen", "inbox"))),
                events.values);
    }

    @Test
    public void eventsBeforeListenAreBufferedAndFlushedInOrder() throws Exception {
        // Five events arrive before any listener: two messages, two tokens and a tap from the
        // starting intent.
        host.pushService().onMessageReceived(new RemoteMessage(messageWithId("m-1")));
        host.pushService().onNewToken("old");
        host.attachActivity(new Intent().putExtras(tap("t-1")));
        host.pushService().onNewToken("new");
        host.pushService().onMessageReceived(new RemoteMessage(messageWithId("m-2")));

        FlutterHost.Recorder events = host.listen("google_push/event");
        assertEquals(4, events.values.size());
        // The flush is ordered by kind, not by arrival. Only the latest token comes first ("old"
        // is dropped), then the messages in arrival order, then the tap, even though the tap came
        // before "new" and m-2.
        assertEquals(event("onNewToken", "token", "new"), events.values.get(0));
        assertEquals("m-1", messageId(events.values.get(1)));
        assertEquals("m-2", messageId(events.values.get(2)));
        assertEquals("onActionNotification", ((Map<?, ?>) events.values.get(3)).get("method"));

        // The flush empties the buffer, so a new listen delivers nothing again. It also ends the
        // first stream, which keeps its four values.
        host.listen("google_push/event");
        assertEquals("nothing is sent twice", 4, events.values.size());
    }

    @Test
    public void aSecondListenOrEngineDetachEndsTheStream() throws Exception {
        FlutterHost.Recorder first = host.listen("google_push/event");
        FlutterHost.Recorder second = host.listen("google_push/event");
        // Only the newest listener stays open; the first sink is ended and receives no later
        // event.
        assertTrue(first.ended);
        assertFalse(second.ended);
        host.pushService().onNewToken("to-second");
        FlutterHost.idle();
        assertTrue(first.values.isEmpty());
        assertEquals(1, second.values.size());

        host.pushService().onNewToken("posted, not yet sent");
        // The token posted before the detach is not delivered to this sink, and the detach ends
        // the stream.
        host.googlePlugin.onDetachedFromEngine(host.binding);
        assertTrue(second.ended);
        host.pushService().onNewToken("buffered");
        FlutterHost.idle();
        assertEquals(1, second.values.size());
        // With no sink open, the next token is buffered again and reaches the next listener, while
        // the posted token never shows up there.
        assertEquals(List.of(event("onNewToken", "token", "buffered")), host.listen("google_push/event").values);
    }

    private static Bundle messageWithId(String id) {
        Bundle message = new Bundle();
        message.putString("message_id", id);
        return message;
    }

    private static Object messageId(Object event) {
        return ((Map<?, ?>) ((Map<?, ?>) event).get("RemoteMessage")).get("message_id");
    }
}
