// Stand-in for play:core 1.x's OnCompleteListener (see Task).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
