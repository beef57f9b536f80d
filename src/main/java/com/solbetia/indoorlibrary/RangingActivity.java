/*
 * Shows an indoor navigation map in a WebView and feeds it from Bluetooth beacon ranging,
 * text-to-speech and a barcode scanner. onCreate binds the BeaconManager, builds baseUrl from
 * setMapUrl and the launch extras, configures and loads the WebView, registers JavaScript bridge
 * objects, and starts a Timer that runs PositionTask every 2000 ms after a 500 ms delay. Native
 * code drives the page through runJavascript and javascript: URLs, while the bridges and listener
 * classes call back into the package-private methods here. Speech setup is a chain:
 * checkTtsInstall launches the data check, onActivityResult creates the engine, and onInit chooses
 * a Chinese locale.
 */
package com.solbetia.indoorlibrary;

import com.drarivel.books.cache.ServerConfig;
import com.libs.zxing.CaptureActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.solbetia.resources.R;

public class RangingActivity extends Activity implements TextToSpeech.OnInitListener,BeaconConsumer {
	/**
	 * Static, so one engine is shared by every instance of this activity; onDestroy shuts it down
	 * and resets it to null, and checkTtsInstall starts a new data check only while it is null.
	 */
	private static TextToSpeech tts=null;
	private BeaconManager beaconManager;
	private BackgroundPowerSaver backgroundPowerSaver;
	private Button goButton;
	EditText speakText;

	private Button scannerButton;
	private Button tjsButton;
	private Button speakButton;

	private TextView stateTextView;
	private List spinnerItems;
	private Spinner spinner;
	ArrayAdapter spinnerAdapter;
	private int initialValue = 0;
	WebView webView;
	/**
	 * Flipped on each sendSpeakText call, so successive presses alternate the music stream between
	 * unmuted and muted, starting with unmuted.
	 */
	boolean muteEnabledFlag = false;
	private final boolean isTtsFlag = false;
	/**
	 * Request codes that onActivityResult tells apart: 100 for the TTS data check, 200 for the
	 * scanner and 300 for the TTS settings screen.
	 */
	private int ttsCheckRequest = 100;
	private int parkRequest = 200;
	private int ttsSettingsRequest = 300;
	
	/**
	 * Counts location as enabled when either the GPS or the network provider is on.
	 */
	protected static final boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gpsEnabled || networkEnabled;
	}
	/**
	 * Called only from checkLocationEnabled after both providers were found off; the settings
	 * screen returns with request code 0, which onActivityResult does not handle.
	 */
	private void promptEnableGps(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsEnabled == false) {
			Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			this.startActivityForResult(intent, 0);
		}
	}
	private void loadUrl(String url) {
		try {
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes files older than lastModifiedTime, depth first, and returns how many were removed. A
	 * subdirectory is emptied before its own age check, so it can be deleted in the same pass.
	 * Example: a directory holding two old files, and itself older than the cutoff, adds 3. Any
	 * exception is caught and the count reached so far is returned.
	 */
	static int deleteOldFiles(File dir, long lastModifiedTime) {
		int back = 0;
		try {
			if (dir == null || !dir.isDirectory())
				return 0;
			for (File aFile : dir.listFiles()) {
				if (aFile.isDirectory())
					back += deleteOldFiles(aFile, lastModifiedTime);
				if (aFile.lastModified() < lastModifiedTime && aFile.delete())
					back++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return back;
	}

	private String baseUrl = null;
	private String currentUrl = null;
	/**
	 * Chooses baseUrl and the welcome text. Types 1 and 2 and any other value keep the fid=106
	 * URL, and only 3 switches to the bare showui.php? URL. onCreate passes 3 and then lets
	 * readIntentExtras append the query string.
	 */
	private void setMapUrl(int srcType) {
		String _url = ServerConfig.HOST + "/intest/showui.php?fid=106&uid=";
		String _welcome = "欢迎来到示例室内导航";;
		switch (srcType) {
		case 2:
			break;
		case 1:
			_url = ServerConfig.HOST + "/intest/showui.php?fid=106&uid=";
			_welcome = "欢迎来到星河导航";
			break;
		case 3:
			_url = ServerConfig.HOST + "/intest/showui.php?";
			_welcome = "欢迎来到晨光商场";
			break;
		default:
			break;
		}
		baseUrl = _url;
		welcomeText = _welcome;
	}

	void setMuted(boolean muteOn) {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muteOn);
	}

	/**
	 * Posts a Message whose what is code to updateHandler, so the work runs in order on that
	 * handler's thread. Always returns true.
	 */
	boolean sendCommand(int code) {

		Message msg = new Message();
		msg.what = code;
		updateHandler.sendMessage(msg);
		return true;
	}

	/**
	 * While the engine is still speaking, a new request is dropped rather than queued. QUEUE_FLUSH
	 * replaces anything pending, and speak's status code is shown in stateTextView.
	 */
	final void speak(String sTTS) {
		if (tts != null && !tts.isSpeaking()) {
			tts.setPitch(0.5f);
			int state = tts.speak(sTTS, TextToSpeech.QUEUE_FLUSH, null);
			stateTextView.setText(Integer.toString(state));
		}
	}

	/**
	 * reset puts the shared player back to idle so it can take a new source in any state. prepare
	 * is synchronous, so this blocks the caller until the source is ready; failures are only
	 * logged.
	 */
	final void playAudio(String sAudioPath) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(sAudioPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void showToast(String sTip) {
		Context context = getApplicationContext();
		CharSequence text = sTip;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * The web database and the geolocation database share the app-private "database" directory.
	 * Called from onCreate and again from loadInnerMap, so the settings and clients are applied
	 * again before the inner map loads.
	 */
	private void configureWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDatabaseEnabled(true);

		final String dbPath = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dbPath);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dbPath);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Zoom
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// Other
		webSettings.setSupportMultipleWindows(true);

		// Starts from an empty document so the view stays blank until loadMapPage or loadInnerMap
		// sets the real page.
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		webView.setInitialScale(100);
		webView.clearCache(false);
		webView.setWebChromeClient(new MapChromeClient(this));
		webView.setWebViewClient(new LocalWebViewClient(this));
	}

	/**
	 * The WebView must be touched on the UI thread, so the call is posted there as a
	 * JsCallRunnable. An empty action is skipped.
	 */
	final void runJavascript(final String action) {
		try {
			if (!action.isEmpty()) {
				runOnUiThread(new JsCallRunnable(this, action));
			}
		} catch (Exception e) {
			Log.d("SetJavaScript", action);
		}
	}

	/**
	 * Adding the current millisecond count gives each load a distinct URL. With no network, the
	 * bundled error page is shown instead.
	 */
	final void loadMapPage() {
		currentUrl = baseUrl + String.valueOf(System.currentTimeMillis());
		if (isNetworkAvailable()) {
			loadUrl(currentUrl);
		} else {
			showConnectError();
		}
	}

	// Returns true when the user had to be prompted to enable GPS
	private boolean checkLocationEnabled() {
		boolean gpsPromptShown = false;
		if (!isLocationEnabled(getApplicationContext())) {
			promptEnableGps(getApplicationContext());
			gpsPromptShown = true;
		}
		return gpsPromptShown;
	}

	/**
	 * 
	 * 传递启动参数
	 * 
	 */
	String parkId;
	String fromWeb;
	Bundle extras;
	int functionType;
	boolean popEnabled;
	boolean muteEnabled;
	boolean speakerEnabled;
	int rangedCount = 0; 
	private ArrayList pendingList =new ArrayList ();
	private int positionIndex = 0;
	private String welcomeText = null;
	AudioManager audioManager;

	List<BeaconPosition> beaconPositions = new ArrayList<BeaconPosition>();
	List<PathPoint> pathPoints = new ArrayList<PathPoint>();
	List<RangingResult> rangingResults = new ArrayList<RangingResult>();
	Collection<Beacon> rangedBeacons = new ArrayList<Beacon>();
	Collection<Beacon> distinctBeacons = new ArrayList<Beacon>();
	Coordinate location = new Coordinate(this);
	boolean rangingStarted = false;
	RangingResult primaryRecorder = new RangingResult(this);
	RangingResult secondaryRecorder = new RangingResult(this);

	/**
	 * A connection that is still being set up also counts as available.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void showConnectError() {
		webView.loadUrl("file:///android_asset/connect_error.html");
	}

	boolean pageLoaded = false;
	boolean downloadReceiverRegistered = false;
	Context context;
	DownloadCompleteReceiver downloadReceiver;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Created while the activity is being constructed, so tjsTask runs on the main thread's
	 * looper.
	 */
	final Handler handler = new Handler();

	/**
	 * 定时计算室内位置
	 */
	private final Timer timer = new Timer();
	/**
	 * A TimerTask runs on the Timer's own background thread, not on the UI thread.
	 */
	private TimerTask updateTask = new PositionTask(this);
	private int updateDelay = 500;
	private int updatePeriod = 2000;

	/**
	 * pageLoaded becomes true as soon as loadUrl returns without throwing, not when the page has
	 * finished loading.
	 */
	final void loadInnerMap() {
		configureWebView();
		try {
			webView.loadUrl(ServerConfig.HOST + "/inner/intest/showui.php?fid=105&uid=10000002");
			pageLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order: read the text, apply the current mute flag and then flip it, post toastCommand (20)
	 * to updateHandler, then speak.
	 */
	final void sendSpeakText() {
		String sText = speakText.getText().toString();
		setMuted(muteEnabledFlag);
		muteEnabledFlag = !muteEnabledFlag;
		sendCommand(toastCommand);
		speak(sText);
	}

	private MediaPlayer mediaPlayer;
	/**
	 * Message codes for updateHandler, sent through sendCommand.
	 */
	final int speakCommand = 10;
	final int toastCommand = 20;

	private void initMediaPlayer() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Simulates movement along x: the first call draws at (500, 500) cm, then (550, 500), (600,
	 * 500) and so on. It re-posts tjsTask after updatePeriod, so once started the loop continues
	 * until onDestroy removes the callback.
	 */
	final void updatePosition() {
		final int x_cm = 500 + positionIndex;
		positionIndex += 50;
		final int y_cm = 500;
		String calUrl = "javascript:setRealPos(" + String.valueOf(x_cm) + ","
				+ String.valueOf(y_cm) + ",3,4,3)";
		webView.loadUrl(calUrl);
		handler.postDelayed(tjsTask, updatePeriod);
	}
	final void testSpeak(){
		showMessage("test just");
	}
	/**
	 * A TimerTask can be scheduled only once, so a second call would throw IllegalStateException.
	 */
	private void scheduleUpdates() {
		timer.schedule(updateTask, updateDelay, updatePeriod);
	}

	/**
	 * Switches the adapter on without asking the user, then posts the ready message through
	 * showMessage.
	 */
	final void prepareBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
		showMessage("应用程序准备就绪");

	}

	final int rangedMessage = 5060;
	final int positionMessage = 30;

	/**
	 * If the launch intent has no extras, the NullPointerException is caught, false is returned
	 * and baseUrl stays as setMapUrl left it. A missing "function" means 1 and missing booleans
	 * mean false. Function 2 replaces baseUrl with the monitor page. Any other value appends to
	 * baseUrl, so setMapUrl must run first. Example: id "A1" with fromWeb "x=1" appends
	 * "detailId=A1&x=1".
	 */
	private boolean readIntentExtras() {
		try {
			extras = getIntent().getExtras();
			parkId = extras.getString("id");
			fromWeb = extras.getString("fromWeb");
			popEnabled=extras.getBoolean("setPop");
			muteEnabled=extras.getBoolean("setMute");
			speakerEnabled=extras.getBoolean("setSpeaker");
			functionType = extras.getInt("function", 1);
		} catch (Exception ex) {
			Log.d("inputerror",String.valueOf(ex.getMessage()));
			return false;
		}
		if(functionType==2)
		{
		 queryString = "uid=" + parkId + "&" + "fromWeb=" + fromWeb;
		 baseUrl =ServerConfig.HOST + "/intest/monitor.php?"+queryString;
		}else{
		 queryString = "detailId=" + parkId + "&" + fromWeb;
		 baseUrl += queryString;
		}
		
		return true;
	}

	private String queryString = null;

	/**
	 * Yes opens the system TTS settings with request code 300; when the user returns,
	 * onActivityResult runs checkTtsInstall again.
	 */
	private void showTtsDataError() {
		// missing data, install it
		new AlertDialog.Builder(this)
				.setTitle("语音数据错误")
				.setMessage("是否尝试重装语音引擎数据到设备上？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
		                    	Intent ttsRetry = new Intent();
		                    	ttsRetry.setAction("com.android.settings.TTS_SETTINGS");  
		                    	ttsRetry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		                    	startActivityForResult(ttsRetry, ttsSettingsRequest);  
							}
						}).setNegativeButton("否", null).show();
	}
	/**
	 * Returns false when no activity handles the settings action.
	 */
	final boolean openTtsSettings(){
		boolean supported=false;
		
		try {
			Intent activityIntent = new Intent();
			activityIntent  .setAction("com.android.settings.TTS_SETTINGS");  
			activityIntent  .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        	startActivityForResult(activityIntent,ttsSettingsRequest);  
        	supported=true;
        } catch (ActivityNotFoundException ex) { 
        	supported=false;
        }
		return supported;
	}

	/**
	 * With no engine yet, launches the data-check activity, whose verdict comes back in
	 * onActivityResult under ttsCheckRequest. Returns true when an engine already exists or the
	 * check was launched, and false when no activity handles it.
	 */
	private boolean checkTtsInstall() {
		boolean supported = false;
		try {
			if(tts==null){
				PackageManager pm = getPackageManager();
				pm.queryIntentServices(new  Intent("android.intent.action.TTS_SERVICE"), PackageManager.MATCH_DEFAULT_ONLY);
				Intent activityIntent = new Intent();
				activityIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				pm.queryIntentActivities(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
				startActivityForResult(activityIntent, ttsCheckRequest);
			}
			supported = true;
		} catch (ActivityNotFoundException ex) {
			supported=false;
		}
		 return supported;
	}

	/**
	 * Confirm clears exitToWeb before finishing; cancel only closes the dialog.
	 */
	protected void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitToWeb = false;
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Posts a MessageRunnable to the UI thread, so this can be called from the timer thread or
	 * binder threads.
	 */
	protected void showMessage(String sMsg) {
		runOnUiThread(new MessageRunnable(this, sMsg));
	}

	// the test data..
	String username = "10000001";
	String pwd = "YOUR_PASSWORD";
	NameValuePair usernamevalue = new BasicNameValuePair(
			"username", username);
	NameValuePair pwdvalue = new BasicNameValuePair("pwd", pwd);

	List paramList = new ArrayList();

	ProgressDialog progressDialog;
	/**
	 * The same instance is posted by updatePosition and removed in onDestroy, so removeCallbacks
	 * matches every pending post.
	 */
	final Runnable tjsTask = new StepUpdateTask(this);

	/**
	 * The scanned code comes back in onActivityResult under parkRequest, in the "result" extra.
	 */
	public void getParkLocation() {
		startActivityForResult(new Intent(this, CaptureActivity.class), parkRequest);
	}

	/**
	 * While true, Back asks the page to handle the return through setReturn(); only the confirm
	 * button in confirmExit sets it to false.
	 */
	private boolean exitToWeb = true;
	Handler updateHandler = new RangingHandler(this);

	/**
	 * Confirm stores TtsSetting 0 in the "ParkLoc" preferences through prefsEditor, which onCreate
	 * sets up before any dialog can appear.
	 */
	protected void showTtsUnavailable() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("无法开启语音导航，请检查语音设置！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				prefsEditor.putInt("TtsSetting", 0);
				prefsEditor.commit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)  {
		// On a passing data check, the engine is built with the application context so it is not
		// tied to this activity, and onInit follows later. Bad or missing data offers the settings
		// screen; any other result code leads to showTtsUnavailable.
		if (requestCode == ttsCheckRequest) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				if (tts == null) {
					tts = new TextToSpeech(getApplicationContext(), this);
				}

				Log.v("RangingActivity", "Pico is installed okay");
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				Log.v("RangingActivity", "Need language stuff: " + resultCode);
				showTtsDataError();
				break;
			default:
				Log.e("RangingActivity", "Got a failure. TTS not available");
				showTtsUnavailable();
			}
		} else if (requestCode == parkRequest) {
			if (resultCode == RESULT_OK) {
				// A non-empty code is saved as ParkLocation. JSONObject.quote turns it into a
				// valid JavaScript string literal, so a scanned A"1 is passed as "A\"1".
				String parkId = intent.getExtras().getString("result");
				if (!parkId.isEmpty()) {
					prefsEditor.putString("ParkLocation", parkId);
					prefsEditor.commit();
					String parkLocation = "setNaviToParkAuto(" + JSONObject.quote(parkId) + ")";
					runJavascript(parkLocation);
				}
			}
		} else if(requestCode==ttsSettingsRequest){
			checkTtsInstall();
		}
	}

	@Override
	public void onBeaconServiceConnect() {
		beaconManager.setRangeNotifier(new BeaconRangingListener(this));
		try {
			beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
		} catch (RemoteException e) {
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Log.v("Orientation", "onConfigurationChanged_ORIENTATION_LANDSCAPE");
			}
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.v("Orientation", "onConfigurationChanged_ORIENTATION_PORTRAIT");
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Off means speakerphone off and in-call audio mode, which routes sound to the earpiece.
	 */
	void setSpeakerMode(boolean isSpeakerOpen) {
		if (isSpeakerOpen) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranging);
		beaconManager = BeaconManager.getInstanceForApplication(this);
		beaconManager.bind(this);
		beaconManager.setForegroundScanPeriod(2000L);
		beaconManager.setForegroundBetweenScanPeriod(4000L);
		// BeaconManager is an application-wide singleton, so the extra parser is added only while
		// exactly one parser is registered, which keeps a recreated activity from adding it again.
		if (beaconManager.getBeaconParsers().size() == 1) {
			beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
		}
		backgroundPowerSaver = new BackgroundPowerSaver(this);
		goButton = (Button) findViewById(R.id.btnGetSVG);
		webView = (WebView) findViewById(R.id.webView);
		speakButton = (Button) findViewById(R.id.btnSpeak);
		stateTextView = (TextView) findViewById(R.id.stateTextView);

		spinnerItems = new ArrayList();
		spinner = (Spinner) findViewById(R.id.spinner);
		speakText = (EditText) findViewById(R.id.SpeakText);
		tjsButton = (Button) findViewById(R.id.tjs);
		scannerButton = (Button) findViewById(R.id.btnCodeScanner);

		setMapUrl(3);
		readIntentExtras();
		initMediaPlayer();
		context = RangingActivity.this;
		downloadReceiver = new DownloadCompleteReceiver(this);
		prefs = getSharedPreferences("ParkLoc", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prepareBluetooth();
		checkLocationEnabled();
		configureWebView();
		loadMapPage();

		spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);

		spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		speakButton.setOnClickListener(new SpeakButtonListener(this));
		goButton.setOnClickListener(new MapButtonListener(this));
		tjsButton.setOnClickListener(new PositionButtonListener(this));
		scannerButton.setOnClickListener(new ScannerButtonListener(this));
		checkTtsInstall();
		// Must run before setMuted and setSpeakerMode, which use audioManager.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setMuted(muteEnabled);
		setSpeakerMode(speakerEnabled);
		LocServerJsBridge jsInterface = new LocServerJsBridge(this,this);
		// Each bridge object is exposed to page scripts under the given global name.
		webView.addJavascriptInterface(jsInterface, "JSLocSvr");
		JavaJsBridge jsInside = new JavaJsBridge(this,this);
		webView.addJavascriptInterface(jsInside, "JSJava");
		LocServerStateBridge jsMap=new LocServerStateBridge(this,this);
		webView.addJavascriptInterface(jsMap,"JSLocSvr");
		SpeakJsBridge jsSpeak=new SpeakJsBridge(this,this);
		webView.addJavascriptInterface(jsSpeak,"JSSpeak");
		QuitJsBridge jsQuit=new QuitJsBridge(this,this);
		webView.addJavascriptInterface(jsQuit,"JSQuit");
		JsBridge jsJava = new JsBridge(this,this);
		webView.addJavascriptInterface(jsJava,"WebJS");
		paramList.add(usernamevalue);
		paramList.add(pwdvalue);
		// The timer starts only after every field it may read has been set.
		scheduleUpdates();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		handler.removeCallbacks(tjsTask);
		beaconManager.unbind(this);
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts=null;
		}
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the flag check.
		if (downloadReceiverRegistered && downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		releaseMediaPlayer();
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {
			if (tts.isLanguageAvailable(Locale.CHINA) == TextToSpeech.LANG_AVAILABLE) {
				int result = tts.setLanguage(Locale.CHINA);
				stateTextView.setText(Integer.toString(result));
			} else if (tts.isLanguageAvailable(Locale.CHINESE) == TextToSpeech.LANG_AVAILABLE) {
				int result = tts.setLanguage(Locale.CHINESE);
				stateTextView.setText(Integer.toString(result));
			} else {
				showTtsUnavailable();
			}
		} else if (status == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是返回键,并且不是重复按下
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(exitToWeb){
				runJavascript("setReturn()");
			}else{
				confirmExit();
			}
		}
		// Every Back press, repeats included, is consumed, so the default behavior never finishes
		// the activity; only confirmExit's confirm button does.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (beaconManager.isBound(this)) {
			beaconManager.setBackgroundMode(true);
		}
		if (tts != null) {
			tts.stop();

		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		if (beaconManager.isBound(this)) {
			beaconManager.setBackgroundMode(false);
		}

	}

}
