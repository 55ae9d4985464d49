// Stand-in for Google Play services (tasks): the task that h completes.
package com.google.android.gms.b;

import java.util.concurrent.Executor;

public abstract class b<TResult> {
    /** Runs the listener on the executor once the task is complete. */
    public abstract b<TResult> a(Executor executor, a<TResult> listener);

    public abstract Exception b();

    /** Complete with no exception. */
    public abstract boolean a();
}
