// Stand-in for the Task Google Sign-In's signOut returns (see GoogleSignIn): already done. The
// real Task (play-services-tasks) ties an activity-scoped listener to the activity through
// androidx.fragment, which is not on the class path, so here such a listener is called on the
// main looper like the others; every other member is the real completed Task's.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

class SignedOutTask extends Task<Void> {
    private final Task<Void> done = Tasks.forResult(null);

    @Override
    public Task<Void> addOnCompleteListener(Activity activity, OnCompleteListener<Void> l) {
        return done.addOnCompleteListener(l);
    }

    @Override
    public Task<Void> addOnFailureListener(OnFailureListener l) {
        return done.addOnFailureListener(l);
    }

    @Override
    public Task<Void> addOnFailureListener(Activity activity, OnFailureListener l) {
        return done.addOnFailureListener(l);
    }

    @Override
    public Task<Void> addOnFailureListener(Executor executor, OnFailureListener l) {
        return done.addOnFailureListener(executor, l);
    }

    @Override
    public Task<Void> addOnSuccessListener(OnSuccessListener<? super Void> l) {
        return done.addOnSuccessListener(l);
    }

    @Override
    public Task<Void> addOnSuccessListener(Activity activity, OnSuccessListener<? super Void> l) {
        return done.addOnSuccessListener(l);
    }

    @Override
    public Task<Void> addOnSuccessListener(Executor executor, OnSuccessListener<? super Void> l) {
        return done.addOnSuccessListener(executor, l);
    }

    @Override
    public Exception getException() {
        return null;
    }

    @Override
    public Void getResult() {
        return null;
    }

    @Override
    public <X extends Throwable> Void getResult(Class<X> type) {
        return null;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }
}
