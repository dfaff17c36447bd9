package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (used by the FirebaseInstanceId stand-in): a task that is
 * already complete and successful, holding its result.
 */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return null;
    }

    /** The task is already complete, so the listener is called right away. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
