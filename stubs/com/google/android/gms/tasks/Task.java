package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play services' Task: the work runs, and the listeners are called, on the main
 * looper, as the real listeners added without an executor are.
 */
public class Task<TResult> {

    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /**
     * A task that runs the work on the main looper; a thrown exception fails the task.
     */
    public static <T> Task<T> run(Callable<T> work) {
        Task<T> task = new Task<>();
        mainThread.post(() -> {
            try {
                task.complete(work.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }

    private void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;

        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }

        listeners.clear();
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public TResult getResult() {
        // Returns null before completion or after a failure, while the Play services Task throws
        // IllegalStateException before completion and RuntimeExecutionException after a failure.
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            mainThread.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }

        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                listener.onFailure(task.getException());
            }
        });
    }
}
