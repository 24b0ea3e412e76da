/*
 * Checks that DloVsync reports the latest frame time in milliseconds, that it moves with the
 * paused choreographer's frames, and that it stops moving once vsync is stopped.
 */
package com.aldero.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DloVsyncTest {
	@Test
	public void vsyncTimeFollowsTheFrames() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// after days of uptime, as on a device, the frame time still converts to the millisecond
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		DloVsync.startVsync(activity);
		// The first 100 ms only lets frames begin; later readings are compared against this one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long first = DloVsync.GetVsyncTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
		// 160 ms is ten 16 ms frames; the 1 ms tolerance allows for rounding.
		assertEquals(first + 160, DloVsync.GetVsyncTime(), 1);
		DloVsync.stopVsync(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
		// The value is unchanged after stopVsync, so no further frame callbacks run.
		assertEquals(first + 160, DloVsync.GetVsyncTime(), 1);
	}
}
