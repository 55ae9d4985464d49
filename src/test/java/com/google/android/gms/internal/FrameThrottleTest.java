/*
 * Feeds frames to ll through a SurfaceTexture whose timestamp the test sets, counting each
 * callback that gets through in frames.
 */
package com.google.android.gms.internal;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameThrottleTest {
    private long timestamp;
    private int frames;

    private void frame(ll throttle, long millis) {
        // Timestamps are in nanoseconds: 1099 ms becomes 1,099,000,000.
        timestamp = millis * 1000000L;
        throttle.a(surface, () -> frames++);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final SurfaceTexture surface = new SurfaceTexture(0) {
        @Override
        public long getTimestamp() {
            return timestamp;
        }
    };

    @Test
    public void framesCloserThanTheGapAreDropped() {
        ll throttle = new ll();
        frame(throttle, 1000);
        // 99 ms after the kept frame is dropped; 1100, 100 ms after, passes and 1150 is dropped
        // again.
        frame(throttle, 1099);
        assertEquals(1, frames);
        frame(throttle, 1100);
        frame(throttle, 1150);
        assertEquals(2, frames);
        // Expected to forget the last frame: 1160 then passes, 60 ms after 1100.
        throttle.a();
        frame(throttle, 1160);
        assertEquals(3, frames);
        throttle.a(surface, null);
        assertEquals(3, frames);
    }
}
