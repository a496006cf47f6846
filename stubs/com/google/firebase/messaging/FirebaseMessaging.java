// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a push service: the real one
// registers with Google's servers, which this machine can't reach). It hands out one registration
// token per process and keeps the topics subscribed to; a topic name outside FCM's documented
// characters fails. Results are gms Tasks (the real play-services-tasks package).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    public final String token = UUID.randomUUID().toString().replace("-", "");
    public final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<String> getToken() { return Tasks.forResult(token); }

    public Task<Void> subscribeToTopic(String topic) { return topic(topic, true); }

    public Task<Void> unsubscribeFromTopic(String topic) { return topic(topic, false); }

    private Task<Void> topic(String topic, boolean subscribe) {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        if (subscribe) topics.add(topic); else topics.remove(topic);
        return Tasks.forResult(null);
    }
}
