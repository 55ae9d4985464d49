// Stand-in for Google Play services (tasks): what g queues and runs with the completed task.
package com.google.android.gms.b;

interface f<TResult> {
    void a(b<TResult> task);
}
