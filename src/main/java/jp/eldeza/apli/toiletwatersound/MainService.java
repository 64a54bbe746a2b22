/*
 * Foreground service that plays one of three sounds on a background thread every 500 ms until told
 * to stop. The activity starts it, which posts the foreground notification, and binds it. onBind
 * arms threadInitFlg, and the client's startCounting consumes that flag, loads the sounds into a
 * SoundPool and starts the loop. The activity sets sound_swt to pick the sound and clears
 * threadLoopFlg to end the loop; onDestroy also clears it and releases the pool.
 */
package jp.eldeza.apli.toiletwatersound;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

public class MainService extends Service {
	public static final String ACTION = "ToiletWaterSound Main Service";
	

	/**
	 * volatile so the loop thread sees a stop written from the main thread at its next check.
	 */
	private volatile boolean threadLoopFlg = false;
	private Thread trd = null;
	
	/**
	 * Set by onBind and cleared by startCounting, so only one startCounting per onBind starts
	 * playback.
	 */
	private boolean threadInitFlg = false;
	
	/**
	 * Read by the loop on each pass; values outside 0–2 make that pass play nothing.
	 */
	public volatile int 	sound_swt = 0;
	
    @Override
    public void onCreate() {
        super.onCreate();
    }
 
    @Override
    public void onStart(Intent intent, int startID) {
        super.onStart(intent, startID);
    }
 
    @SuppressLint("NewApi")
	@Override
    public int onStartCommand(Intent intent, int flags, int startID) {
    	NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


		// The channel id "service" must match the id passed to Notification.Builder below.
		NotificationChannel channel = new NotificationChannel("service", "お手洗い音消し音", NotificationManager.IMPORTANCE_DEFAULT);

		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);

			Notification notification = new Notification.Builder(getApplicationContext(), "service")
					.setContentTitle("お手洗い音消し音")    // 1行目
					.setSmallIcon(R.drawable.ic_launcher_background)
					.setContentText("アプリを開始しました").build();

			startForeground(1, notification);
		}

    	// START_NOT_STICKY: the system does not recreate the service after killing it.
    	return Service.START_NOT_STICKY;
    }
 
	@Override
 	public void onDestroy() {
 	    super.onDestroy();
 	    stopCounting();
 	
 	    if (mSePlayer != null) {
 	    	mSePlayer.release();
 	    	mSePlayer = null;
 	    }
 	    
 	}

	@Override
	public IBinder onBind(Intent intent) {
        threadInitFlg = true;
        
        
        return new AlertMainBinder();
	}

	@Override
    public void onRebind(Intent intent) {
    }
 
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes later binds call onRebind instead of onBind, and onRebind doesn't
        // set threadInitFlg.
        return true;
    }
    
    private static final int	MAX_STREAMS = 10;
	private SoundPool mSePlayer;
	int	mSound = 0;
	int	mSound1 = 0;
	int	mSound2 = 0;
	
	public void startCounting() {
		
		// Without a preceding onBind, the service stops itself instead of starting playback.
		if (!threadInitFlg) {
			stopSelf();
			return;
		}
		threadInitFlg = false;
        
		threadLoopFlg = true;
		
		mSePlayer = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mSound = mSePlayer.load(getApplicationContext(), R.raw.sound, 1);
		mSound1 = mSePlayer.load(getApplicationContext(), R.raw.sound1, 1);
		mSound2 = mSePlayer.load(getApplicationContext(), R.raw.sound2, 1);
		
		trd = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sleeps 500 ms before each play, so the first sound comes half a second after
				// start and a stop can take up to that long to be seen.
				while (threadLoopFlg) {
					try {
						Thread.sleep(500);
						switch(sound_swt ){
							case 0:
								mSePlayer.play(mSound, 1f, 1f, 0, 0, 1f);
								break;
								
							case 1:
								mSePlayer.play(mSound1, 1f, 1f, 0, 0, 1f);
								break;
								
							case 2:
								mSePlayer.play(mSound2, 1f, 1f, 0, 0, 1f);
								break;
						}
					} catch (Exception e) {
					}
				}
			}
		});
		trd.start();
	}
	
	public void stopCounting() {
		threadLoopFlg = false;
	}
	
	public void setThreadLoopFlg(boolean threadloop)
	{
		threadLoopFlg = threadloop;
	}

	class AlertMainBinder extends Binder {
		MainService getService() {
			return MainService.this;
		}
	}



}
