/*
 * Keeps a queue of listeners and drains it against a task, with lock a guarding the queue and flag
 * c marking a drain in progress. Adding only enqueues a listener. Draining polls one listener at a
 * time and calls a on it with the task outside the lock. A second drain started while one is
 * running returns at once, and the running loop picks up listeners added meanwhile.
 */
package com.google.android.gms.b;

import android.support.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

final class g<TResult>
{
    private Queue<f<TResult>> b;
    private boolean c;
    private final Object a = new Object();
    
    public final void a(@NonNull b<TResult> task)
    {
        synchronized (a)
        {
            // Nothing is drained before any listener has been added, or while another drain is
            // running.
            if (b != null && !c)
            {
                c = true;
            } else {
                return;
            }
        }

        f<TResult> listener;
        while (true)
        {
            synchronized (a)
            {
                listener = b.poll();
                if (listener == null)
                {
                    // The flag is cleared under the same lock as the empty poll, so a listener
                    // added afterwards is handled by the next drain call.
                    c = false;
                    return;
                }
            }
            listener.a(task);
        }
    }
    
    public final void a(@NonNull f<TResult> listener)
    {
        synchronized (a)
        {
            if (b == null)
            {
                b = new ArrayDeque<>();
            }

            b.add(listener);
        }
    }
}
