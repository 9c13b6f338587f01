// Stand-in for Play services' Task (Play services are not available here): the outcome of work
// done on another thread; its listeners run on the main thread, also those added after it ended.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    synchronized void setResult(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (Runnable listener : listeners) {
            mainThread.post(listener);
        }
        listeners.clear();
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    /**
     * The activity is ignored, while Play services drops the listener when that activity stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    private synchronized Task<T> whenComplete(Runnable listener) {
        if (complete) {
            mainThread.post(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }
}
