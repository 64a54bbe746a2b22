/*
 * Builds a full-screen screen in code with a volume slider, a stop button and a sound-switch
 * button, and drives MainService, which plays the chosen sound over and over. onCreate saves the
 * music stream's current volume under "volume" in the "pockettimer" preferences. It then starts
 * the service in the foreground, registers a receiver and binds. The ServiceConnection stores the
 * service in mainService and calls startCounting. Both buttons act on mainService; the stop button
 * also restores the saved volume, resets it to -1 and finishes, while onDestroy unbinds and
 * unregisters what onCreate set up.
 */
package jp.eldeza.apli.toiletwatersound;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class MainActivity extends Activity {
	
	private LinearLayout layout = null;
	private Button button = null;
	private AudioManager audioManager = null;
	/**
	 * Music volume from before the app changed it, restored by the stop button; -1 in preferences
	 * means none is saved.
	 */
	private int volume = 0;
	
	/**
	 * Set by serviceConnection once bound and cleared on disconnect, so it is null until the
	 * connection arrives; both buttons check it.
	 */
	private MainService mainService = null;

	private final AlertMainReceiver receiver = new AlertMainReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // 全画面表示を妨げるフラグを消去
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全画面表示をさせる
		setTheme(android.R.style.Theme_Holo);


		// (1)SharedPreferencesのインスンタンス生成
		preferences = getApplicationContext().getSharedPreferences("pockettimer", MODE_PRIVATE);
		// (2)エディターを取得
		editor = preferences.edit();

		// -1 means nothing is saved: a first launch, or a launch after the stop button reset it.
		// Keeping an already saved value means a relaunch doesn't overwrite the pre-app volume
		// with one this screen set.
		volume = preferences.getInt("volume",-1);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		if(volume==-1){
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			editor.putInt("volume",volume);
			editor.commit();
		}
		
		// Raises the stream to its maximum; BuildSeekBar below sets it again from the stored
		// slider level, so the maximum lasts only until that call.
		int MAX_VOLUME = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MAX_VOLUME, 0);


	    layout = new LinearLayout(this);
	    layout.setBackgroundColor(Color.rgb(50, 128, 255));

	    //Orientation属性でVerticalにして配置
	    layout.setOrientation(LinearLayout.VERTICAL);


		addBlankLine(layout);
		addBlankLine(layout);
		addBlankLine(layout);
		addBlankLine(layout);
	    
		BuildSeekBar();
		
		addBlankLine(layout);
		addBlankLine(layout);
		addBlankLine(layout);
		addBlankLine(layout);
		
	    
		button = new Button(this);
		button.setText("ストップ");
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
		    public void onClick(View v) {
				// Until onServiceConnected sets mainService, the started service is stopped by its intent.
				if (mainService != null) {
					mainService.setThreadLoopFlg(false);
					mainService.stopSelf();
				} else {
					stopService(new Intent(MainActivity.this, MainService.class));
				}

				// Restores the volume saved at launch, then stores -1 so the next onCreate saves
				// whatever volume is current then.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

				volume = -1;
				editor.putInt("volume",volume);
				editor.commit();

				finish();
		    }
		});
		
		addBlankLine(layout);
		layout.addView(button);
		
		// Reuses the button field for the second button; its click handler reads the field, which
		// by then holds this button, so it relabels itself.
		button = new Button(this);
		button.setText("音切替:1");
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
		    public void onClick(View v) {
				
				if (mainService == null) {
					return;
				}
				// Cycles sound_swt 0, 1, 2, 0 and shows it plus one; e.g. from 2 it wraps to 0 and
				// the label reads 音切替:1.
				mainService.sound_swt++;

				if(mainService.sound_swt > 2){
					mainService.sound_swt = 0;
				} 

				button.setText("音切替:"+(mainService.sound_swt+1));
			}
		});

		layout.addView(button);
		
		setContentView(layout);
		
		final IntentFilter filter = new IntentFilter(MainService.ACTION);
		final Intent bindIntent = new Intent(this, MainService.class);
		// Starting the service is what runs onStartCommand and puts it in the foreground with its
		// notification; binding alone doesn't call onStartCommand.
		startForegroundService(bindIntent);

		// API 33 以上の場合.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			// API 33 adds a registerReceiver overload with an export flag; this call marks the
			// receiver exported.
			registerReceiver(receiver, filter, RECEIVER_EXPORTED);
		} else {
		registerReceiver(receiver, filter);
		}

		// onServiceConnected, which calls startCounting, is delivered asynchronously after these
		// bind calls return.
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		unbindService(serviceConnection);
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();

		
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the bind and receiver registration from onCreate; the service was also started,
		// so it keeps running until stopped.
		unbindService(serviceConnection);
		unregisterReceiver(receiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	// オプションメニューが表示される直前に呼び出される
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // 返値を true にしないと表示されない
	    return true;
	    
	}

	// アプリケーションのオプションメニュー作成し初期化する
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Activity#onCreateOptionsMenu を上書き（オーバーライド）する
	    super.onCreateOptionsMenu(menu);
	    
	    // Activity にオプションメニューを追加する
	    
	    // 1番目のアイテム生成
	    menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "プライバシーポリシー");
	    
	    // 2番目のアイテム生成
	    menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Sample Studio Home Page");
	    
	    // 返値を true にしないと表示されない
	    return true;
	    
	}

	// オプションメニューのアイテムが選択された時の処理を記述する
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // アイテムのタイプにより処理を分ける
	    switch (item.getItemId()) {
	    
	    case Menu.FIRST: {
		
    	// Replaces the button screen with the main layout, which must contain a WebView with id
    	// webview for the lookup below.
    	setContentView(R.layout.main);


    	WebView webView = findViewById(R.id.webview); // layoutに配置したWebViewを参照
    	webView.loadUrl("https://apps.studio.example/android_appli/ex/privacy_policy.html");
    	
		
	    } break;
	    
	    case Menu.FIRST + 1: {
		
    	setContentView(R.layout.main);

		
    	WebView webView = findViewById(R.id.webview); // layoutに配置したWebViewを参照
    	
    	// JavaScript is enabled only for this page, not for the first item's page.
    	webView.getSettings().setJavaScriptEnabled(true);

    	webView.loadUrl("https://apps.studio.example/home/");
    	
		
	    } break;
	   
	    }
	    // Returns true for every item, including ids not handled above, marking the selection as
	    // consumed.
	    return true;
	}

	/**
	 * Registered for MainService.ACTION in onCreate; onReceive is empty, so those broadcasts have
	 * no effect.
	 */
	private class AlertMainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	//項目間に空白行を追加する
	public void addBlankLine(ViewGroup parentView) {
		// An empty single-line TextView still takes one line of height, so each call adds one line
		// of vertical spacing.
		TextView tv = new TextView(this);
		tv.setText("");
		tv.setSingleLine();
		parentView.addView(tv);
	}

	
	/**
	 * vol holds the stream level as a float so partial steps survive in preferences; volMax is the
	 * stream maximum; both are set in BuildSeekBar.
	 */
	private float vol = 0;
	private float volMax = 0;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Maps slider progress 0–100 linearly onto 0..volMax of the music stream. It restores the
	 * level saved under "vol" (default 50%), applies it at once, and saves each new level when the
	 * user lets go.
	 */
	private void BuildSeekBar()
	{
		//ボリュームバーの作成
		volMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //100%
		vol = preferences.getFloat("vol",-1);

		final SeekBar skbar = new SeekBar(this);
		skbar.setMax(100);

		if(vol == -1){
			// With volMax 15: vol = 15 / 100 * 50 = 7.5 is stored, and the stream is set to (int)
			// 7.5 = 7.
			vol = volMax / 100 * 50;
			skbar.setProgress(50);
			editor.putFloat("vol",vol);
			editor.commit();
			
		} else {
			// Turns the stored level back into a percentage, e.g. 7.5 of 15 gives 100 * 7.5 / 15 =
			// 50.
			skbar.setProgress((int) (100 * vol / volMax));
		}

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)vol,0);


		skbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar bar,int progress,boolean fromUser){
			}
			@Override
			public void onStartTrackingTouch(SeekBar bar){
			}
			@Override
			public void onStopTrackingTouch(SeekBar bar){
				int pos = bar.getProgress();
				// Applied and saved only when the drag ends, not on each progress change; with
				// volMax 15 and pos 80, vol = 12.0.
				vol = volMax / 100 * pos;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)vol,0);

				editor.putFloat("vol",vol);
				editor.commit();
			}
		});
		layout.addView(skbar);



    }

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
 			// The cast holds because MainService.onBind returns an AlertMainBinder.
 			mainService = ((MainService.AlertMainBinder)service).getService();
 			mainService.startCounting();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
 			mainService = null;
		}
	};

}
