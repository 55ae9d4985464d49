/*
 * Limits how often frames of a SurfaceTexture are forwarded: each forward posts a new lm to gm.a,
 * at most once per interval a as measured by the texture's nanosecond timestamps. Flag c lets the
 * next frame through regardless of timing; it starts true and a() sets it again.
 */
package com.google.android.gms.internal;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

import java.util.concurrent.TimeUnit;

@bgn
@TargetApi(14)
public final class ll
{
  private final long a;
  private boolean c;
  private long b;
  
  ll()
  {
    // The interval is configured in milliseconds and converted to nanoseconds to match
    // getTimestamp; 250 ms becomes 250,000,000 ns.
    a = TimeUnit.MILLISECONDS.toNanos(arf.f().a(auc.t));
    c = true;
  }
  
  public final void a()
  {
    c = true;
  }
  
  public final void a(SurfaceTexture surfaceTexture, ld surfaceCallback)
  {
    if (surfaceCallback == null) {
      return;
    }

    long timestamp = surfaceTexture.getTimestamp();

    // Math.abs makes a timestamp that moves backwards count by its distance too. With a 250 ms
    // interval, a frame at 1.10 s after one at 1.00 s differs by 100 ms and is skipped.
    if (!c && Math.abs(timestamp - b) < a) {
      return;
    }
    
    // Clears the forced flag and records this frame as the new reference time.
    c = false;
    b = timestamp;
    
    gm.a.post(new lm(this, surfaceCallback));
  }
}
