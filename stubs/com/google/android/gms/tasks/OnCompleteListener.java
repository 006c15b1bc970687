// Stand-in for Google Play services' OnCompleteListener (play-services-tasks), the listener that
// Task calls once it is finished; no Play services here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
