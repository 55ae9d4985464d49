/*
 * Holds a completion that is set once, either as a result or as an exception, guarded by lock a,
 * and uses the g queue to deliver itself to listeners. The a(...) setters call c(), which passes
 * !c to an.a, while the b(...) setters return false if already complete. Every successful setter
 * drains the queue. A listener added after completion is drained at once, so late listeners still
 * get the outcome.
 */
package com.google.android.gms.b;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.an;

import java.util.concurrent.Executor;

final class h<TResult>
  extends b<TResult>
{
  private boolean c;
  private Exception e;
  private TResult d;
  private final Object a = new Object();
  private final g<TResult> b = new g<>();
  
  private final void c()
  {
    an.a(!c, "Task is already complete");
  }
  
  private final void d()
  {
    // Before completion the new listener just waits in the queue for a setter's drain.
    synchronized (a)
    {
      if (!c) {
        return;
      }
    }
    b.a(this);
  }
  
  @Override
  @NonNull
  public final b<TResult> a(@NonNull Executor executor, @NonNull a<TResult> listener)
  {
    // The executor and listener are wrapped in a new d and queued before the completion check.
    b.a(new d(executor, listener));
    d();
    return this;
  }
  
  @Override
  @Nullable
  public final Exception b()
  {
    synchronized (a)
    {
      return e;
    }
  }
  
  public final void a(@NonNull Exception exception)
  {
    an.a(exception, "Exception must not be null");
    synchronized (a)
    {
      c();
      c = true;
      e = exception;
    }
    // Drains outside the lock, so listener code never runs while a is held.
    b.a(this);
  }
  
  public final void a(TResult result)
  {
    synchronized (a)
    {
      c();
      c = true;
      d = result;
    }
    b.a(this);
  }
  
  public final boolean b(@NonNull Exception exception)
  {
    an.a(exception, "Exception must not be null");
    synchronized (a)
    {
      if (c) {
        return false;
      }
      c = true;
      e = exception;
    }
    b.a(this);
    return true;
  }
  
  public final boolean b(TResult result)
  {
    synchronized (a)
    {
      if (c) {
        return false;
      }
      c = true;
      d = result;
    }
    b.a(this);
    return true;
  }
  
  @Override
  public final boolean a()
  {
    synchronized (a)
    {
      // True only once completed without an exception; a null result still counts as success.
      return c && e == null;
    }
  }
}
