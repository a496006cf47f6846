// Stand-in for Play In-App Review's manager (see ReviewManagerFactory).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    /** Set by a test: the store can't give review info (e.g. offline), so the request fails. */
    public static boolean unavailable = false;

    public Task<ReviewInfo> requestReviewFlow() {
        return unavailable ? new Task<>(null, new IllegalStateException("review info unavailable")) : new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        return new Task<>(null);
    }
}
