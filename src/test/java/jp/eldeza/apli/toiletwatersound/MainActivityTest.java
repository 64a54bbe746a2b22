/*
 * Robolectric tests that drive MainActivity through Start.launch() and check the window, the
 * controls, the foreground notification, the music volume, the saved preferences and which raw
 * sound the service's SoundPool plays. Controls are found by their child index in the activity's
 * layout, and the service is read through Start's static controller. setUp fixes the music volume
 * at 3 before each launch, so the tests can tell the volume the app saved from the one it set.
 */
package jp.eldeza.apli.toiletwatersound;

import static jp.eldeza.apli.toiletwatersound.Start.controls;
import static jp.eldeza.apli.toiletwatersound.Start.launch;
import static jp.eldeza.apli.toiletwatersound.Start.service;
import static jp.eldeza.apli.toiletwatersound.Start.soundPool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The system audio manager, whose music-stream volume the app changes and the tests read back.
	 */
	private AudioManager audioManager;
	/**
	 * The app's private preferences file, which holds the saved volume under "volume" and the
	 * slider value under "vol".
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The starting volume the app is expected to save at launch and to put back on stop.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		preferences = context.getSharedPreferences("pockettimer", Context.MODE_PRIVATE);
	}

	// Children of the control layout: four blank lines, the slider, five more, Stop, the switch.
	private static SeekBar slider(MainActivity activity) {
		return (SeekBar) controls(activity).getChildAt(4);
	}

	private static Button stop(MainActivity activity) {
		return (Button) controls(activity).getChildAt(10);
	}

	private static Button soundSwitch(MainActivity activity) {
		return (Button) controls(activity).getChildAt(11);
	}

	/**
	 * Clearing the recorded plays first means a sound played before this call cannot pass the
	 * check. The sleep gives the service's loop thread time to play again, so the assertion sees
	 * only what the current setting plays.
	 */
	private static void assertPlays(int sound) throws InterruptedException {
		shadowOf(soundPool()).clearPlayed();
		Thread.sleep(600);
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(sound));
	}

	@Test
	public void launchShowsControlsAndStartsTheLoopInTheForeground() throws InterruptedException {
		MainActivity activity = launch().get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0xff3280ff, ((ColorDrawable) controls(activity).getBackground()).getColor());
		assertEquals("ストップ", stop(activity).getText().toString());
		assertEquals("音切替:1", soundSwitch(activity).getText().toString());
		// The default of -1 makes this pass only if launch really stored the volume of 3 set in
		// setUp.
		assertEquals(3, preferences.getInt("volume", -1));

		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("service", notification.getChannelId());
		assertEquals("お手洗い音消し音", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("アプリを開始しました", notification.extras.getString(Notification.EXTRA_TEXT));
		assertPlays(R.raw.sound);
	}

	@Test
	public void sliderSetsAndKeepsTheMusicVolume() {
		SeekBar slider = slider(launch().get());
		// A fresh launch shows the slider at 50, and the test expects that to put the music stream
		// at 7.
		assertEquals(50, slider.getProgress());
		assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		slider.setProgress(30);
		// setProgress alone does not apply the change; the listener's stop-tracking callback must
		// run for the volume and the "vol" preference to be written.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4.5f, preferences.getFloat("vol", -1), 0);

		// A second launch must read the saved slider value back, not reset it to 50, and must
		// leave the volume at 4.
		assertEquals(30, slider(launch().get()).getProgress());
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void soundSwitchCyclesThroughTheThreeSounds() throws InterruptedException {
		Button button = soundSwitch(launch().get());

		button.performClick();
		assertEquals("音切替:2", button.getText().toString());
		assertPlays(R.raw.sound1);
		button.performClick();
		assertEquals("音切替:3", button.getText().toString());
		assertPlays(R.raw.sound2);
		button.performClick();
		assertEquals("音切替:1", button.getText().toString());
		assertPlays(R.raw.sound);
	}

	@Test
	public void stopEndsTheLoopAndPutsBackTheVolume() throws InterruptedException {
		ActivityController<MainActivity> controller = launch();
		// The loop thread is read before Stop is pressed, so the test joins the same thread even
		// if the service changes the field afterwards.
		Thread loop = ReflectionHelpers.getField(service.get(), "trd");

		stop(controller.get()).performClick();
		loop.join(1000);
		assertFalse(loop.isAlive());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The default of 0 means this passes only if Stop actually wrote -1 over the saved volume.
		assertEquals(-1, preferences.getInt("volume", 0));
		assertTrue(controller.get().isFinishing());

		// The rest of the activity lifecycle has to run before the checks below, because the
		// unbind and the receiver removal are expected to happen there.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		service.destroy();
		// The service's destroy is expected to release its SoundPool and leave the field null.
		assertNull(ReflectionHelpers.getField(service.get(), "mSePlayer"));
	}

	/**
	 * Selects every options-menu item whose title equals the given text, then returns the
	 * activity's WebView. If no title matches, nothing is selected.
	 */
	private static WebView choose(String title) {
		MainActivity activity = launch().get();
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				activity.onOptionsItemSelected(item);
			}
		}
		return activity.findViewById(R.id.webview);
	}

	@Test
	public void privacyPolicyMenuLoadsThePageWithoutJavaScript() {
		WebView webView = choose("プライバシーポリシー");
		assertEquals("https://apps.studio.example/android_appli/ex/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
		assertFalse(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void homePageMenuLoadsThePageWithJavaScript() {
		WebView webView = choose("Sample Studio Home Page");
		assertEquals("https://apps.studio.example/home/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}
}
