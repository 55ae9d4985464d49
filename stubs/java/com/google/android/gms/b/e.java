// Stand-in for Google Play services (tasks): makes a task, through h, that is complete with a result.
package com.google.android.gms.b;

public final class e {
    public static <TResult> b<TResult> a(TResult result) {
        h<TResult> task = new h<>();
        task.a(result);
        return task;
    }
}
