// Stand-in for Google Play services' Task: the outcome of an asynchronous call. The stand-ins only
// make a Task once the work is done, so it holds its result from the start; completion listeners
// run on the main looper, after the caller's current work, as with the real one.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** True: no stand-in work fails once started (a refusal such as a SecurityException is thrown by the call itself). */
    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
