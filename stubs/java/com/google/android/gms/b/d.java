// Stand-in for Google Play services (tasks): a completion listener run on its executor.
package com.google.android.gms.b;

import java.util.concurrent.Executor;

final class d<TResult> implements f<TResult> {
    private final Executor executor;
    private final a<TResult> listener;

    d(Executor executor, a<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final b<TResult> task) {
        executor.execute(() -> listener.a(task));
    }
}
