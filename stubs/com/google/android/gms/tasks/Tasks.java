// Stand-in for Google Play services' Tasks (play-services-tasks): makes the finished tasks that the
// Firebase stand-ins return; no Play services here.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }
}
