// Stand-in for play:core 1.x's own Task (the review API's result; see review.ReviewManagerFactory):
// a result (or a failure) already there, handed to listeners on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final RuntimeException failure;

    public Task(T result) {
        this(result, null);
    }

    public Task(T result, RuntimeException failure) {
        this.result = result;
        this.failure = failure;
    }

    public boolean isSuccessful() {
        return failure == null;
    }

    /** As the real Task: a failed task throws its failure. */
    public T getResult() {
        if (failure != null) throw failure;
        return result;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
