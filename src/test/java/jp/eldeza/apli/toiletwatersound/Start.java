/*
 * Shared launch helpers for the Robolectric tests, plus a start() run that prints the app's state.
 * launch() fills the static service controller. controls() and soundPool() then reach into the
 * activity's view tree and the service's private player for the other tests. Each launch builds a
 * new service and replaces the previous controller.
 */
package jp.eldeza.apli.toiletwatersound;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start on Robolectric, its host here in place of a device: `mvn test -Dtest=Start`.
 * Its name keeps it out of the normal test run. launch() does the system's part, which
 * Robolectric leaves undone, and the tests launch the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Set by every launch() call and read by soundPool() and MainActivityTest. It always refers to
	 * the service from the most recent launch.
	 */
	static ServiceController<MainService> service;

	// Creates MainService, hands MainActivity's binds its binder, launches MainActivity and runs
	// onStartCommand for the service that the activity started.
	static ActivityController<MainActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MainService.class);
		// The service has to exist before the activity is set up, because the activity binds
		// during setup and needs this service's binder.
		service = Robolectric.buildService(MainService.class, intent).create();
		// Robolectric does not connect bindService to a real service by itself. Registering the
		// binder here is what lets MainActivity's bind reach this instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				intent, intent.getComponent(), service.get().onBind(intent));
		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric only records the activity's startService call, so the recorded intent is
		// taken and onStartCommand is run on the same service. That is what starts the loop.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		return activity;
	}

	// The layout that MainActivity builds in onCreate.
	static ViewGroup controls(MainActivity activity) {
		// The first child of the content frame is the layout MainActivity sets as its content.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static SoundPool soundPool() {
		// The player is a private field, so reflection is the only way to reach it. It is null
		// once the service is destroyed.
		return ReflectionHelpers.getField(service.get(), "mSePlayer");
	}

	@Test
	public void start() throws InterruptedException {
		MainActivity activity = launch().get();
		// Waits so the loop thread has time to play before the counts below are printed.
		Thread.sleep(1100);

		ViewGroup layout = controls(activity);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			if (view instanceof SeekBar) {
				System.out.println("slider: " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax());
			} else if (view instanceof Button) {
				System.out.println("button: " + ((Button) view).getText());
			}
		}
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getString(Notification.EXTRA_TEXT));
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		System.out.println("music volume: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				+ " of " + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// The names are printed beside the matching resource IDs, so the two arrays must stay in
		// the same order.
		String[] names = {"sound", "sound1", "sound2"};
		int[] sounds = {R.raw.sound, R.raw.sound1, R.raw.sound2};
		for (int i = 0; i < sounds.length; i++) {
			System.out.println("raw " + names[i] + " played "
					+ shadowOf(soundPool()).getResourcePlaybacks(sounds[i]).size() + " times");
		}
	}
}
