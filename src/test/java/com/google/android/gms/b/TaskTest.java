/*
 * Tests the task class h with a same-thread executor: listeners added before completion run at
 * completion, later ones at once, and only the first completion counts.
 */
package com.google.android.gms.b;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TaskTest {
    private final Executor now = Runnable::run;

    @Test
    public void listenersRunOnCompletionAndLateOnesAtOnce() {
        h<String> task = new h<>();
        List<String> runs = new ArrayList<>();
        task.a(now, t -> runs.add("early"));
        assertTrue(runs.isEmpty());
        task.a("done");
        assertEquals(1, runs.size());
        // Runs within this call since the task is done; t.a() is b's completed-without-exception
        // flag, hence "late true".
        task.a(now, t -> runs.add("late " + t.a()));
        assertEquals("late true", runs.get(1));
        assertEquals(2, runs.size());
    }

    @Test
    public void completesOnlyOnce() {
        h<String> task = new h<>();
        Exception first = new Exception("first");
        assertTrue(task.b(first));
        assertFalse(task.b("again"));
        assertFalse(task.b(new Exception("again")));
        try {
            task.a("again");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            task.a(new Exception("again"));
            fail();
        } catch (IllegalStateException expected) {
        }
        // The first exception is kept as the same object, and a() is false since the task ended
        // with an exception.
        assertSame(first, task.b());
        assertFalse(task.a());

        h<Void> empty = new h<>();
        // The cast picks the result overload over a(Exception); a null result still counts as
        // success.
        empty.a((Void) null);
        assertTrue(empty.a());
    }
}
