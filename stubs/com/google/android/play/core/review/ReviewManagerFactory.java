// Stand-in for Play In-App Review (play:core 1.x), which needs the Play Store app. Only the members
// DHPlatform2google calls: a review flow is requested and launched, and completes (the store
// decides whether the sheet shows; nothing is shown here); the request fails when
// ReviewManager.unavailable is set.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
