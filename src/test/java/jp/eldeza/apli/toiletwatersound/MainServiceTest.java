/*
 * Checks MainService alone, with no activity. One bind allows a single startCounting. stopCounting
 * ends the loop thread, and a second startCounting without a new bind makes the service stop
 * itself.
 */
package jp.eldeza.apli.toiletwatersound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	@Test
	public void startCountingRunsOncePerBindAndStopCountingEndsTheLoop() throws InterruptedException {
		MainService service = Robolectric.buildService(MainService.class).create().get();
		service.onBind(new Intent());
		service.startCounting();
		assertFalse(shadowOf(service).isStoppedBySelf());
		Thread loop = ReflectionHelpers.getField(service, "trd");
		Thread.sleep(600);
		assertTrue(loop.isAlive());

		service.stopCounting();
		loop.join(1000);
		assertFalse(loop.isAlive());

		// There has been no new onBind since the first call, so the service is expected to stop
		// itself instead of starting another loop.
		service.startCounting();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
