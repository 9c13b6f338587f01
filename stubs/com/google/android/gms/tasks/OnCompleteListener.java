// Stand-in for Play services' OnCompleteListener (Play services are not available here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
