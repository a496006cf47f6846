// Stand-in for Google Sign-In's client (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.tasks.Task;

/**
 * Unlike Google's client, getSignInIntent also installs a blocking Instrumentation monitor that
 * answers the intent's start at once and replaces the previous monitor. signOut returns an already
 * completed task.
 */
public class GoogleSignInClient {
    static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static Instrumentation.ActivityMonitor answer;
    private static Instrumentation answerer;
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<Void> signOut() {
        return new SignedOutTask();
    }

    /** The picker's intent; its start is answered with the result the picker would give. */
    public Intent getSignInIntent() {
        Intent result = new Intent(ACTION).putExtra("cancel", GoogleSignIn.cancel).putExtra("name", GoogleSignIn.account)
                .putExtra("idToken", options.idToken == null ? null : options.idToken + ":" + GoogleSignIn.account);
        Instrumentation in;
        try {
            java.lang.reflect.Field f = Activity.class.getDeclaredField("mInstrumentation");
            f.setAccessible(true);
            in = (Instrumentation) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (answer != null) answerer.removeMonitor(answer);
        answerer = in;
        answer = in.addMonitor(new IntentFilter(ACTION), new Instrumentation.ActivityResult(GoogleSignIn.cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result), true);
        return new Intent(ACTION).setComponent(new ComponentName("com.google.android.gms", "SignInHubActivity"));
    }
}
