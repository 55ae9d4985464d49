// Stand-in for Google Play services (tasks): the completion listener of a task.
package com.google.android.gms.b;

public interface a<TResult> {
    void a(b<TResult> task);
}
