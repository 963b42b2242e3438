/*
 * Runs the app's splash screen. On start it gathers device details, makes sure the storage or
 * audio permissions are granted, and may run a gift-activation exchange with the purchase web
 * service. It then plays the splash and shows the title animation. A background task loads
 * preferences, checks whether the server's reciter and translation/tafsir lists have changed, and
 * pads the wait to a minimum duration before opening MenuActivity and finishing. State is shared
 * through the static fields of G and G.preferences. loadDeviceInfo must run before the gift calls
 * because they send G.DeviceID and G.AdditionalData.
 */
package ir.drararia.SmartQuran2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.SmartQuran2.api.ApiService;
import ir.drararia.SmartQuran2.api.ReciterAPI;
import ir.drararia.SmartQuran2.api.RetrofitSetting;
import ir.drararia.SmartQuran2.api.TaftarAPI;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.Reciter;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import needle.Needle;
import needle.UiRelatedTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends Activity {
	public ImageView imgTitle;
	public ImageView imgRahl;
	public ImageView imgFree;
	public TextView txtFree;
	public LinearLayout panFree;
	public TextView txtVersionName;
	RetrofitSetting retrofit ;
	ApiService apis;
	SharedPreferences preferences = null;
	public ProgressDialogEx dialog;
	private String PACKAGENAME = "";
	LinearLayout pRight, pLeft, pUp, pBottom,pMain;

	/**
	 * Minimum time the splash stays up, in milliseconds. loading() sets it before starting the
	 * background task that reads it.
	 */
	private static int SPLASH_TIME_OUT;
	int PERMISSION_ALL = 1;
	/**
	 * On API 33 and above the audio-media permission replaces the external-storage read
	 * permission, and write access is always requested. hasPermissions needs every entry granted.
	 */
	String[] PERMISSIONS = {
			Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Resolving the name may involve a network lookup, so this can block. An unresolvable host
	 * counts as not local.
	 */
	public boolean isLocalIpAddress(String hostName) {
		try {
			// Resolve the host and check whether it is in a site-local range
			InetAddress address = InetAddress.getByName(hostName);
			return address.isSiteLocalAddress();
		} catch (UnknownHostException e) {
			// Host could not be resolved
			return false;
		}
	}
	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		pRight.setBackgroundResource(0);
		pRight.setBackgroundResource(R.drawable.bg6_6);
		pLeft.setBackgroundResource(0);
		pLeft.setBackgroundResource(R.drawable.bg4_4);
		pUp.setBackgroundResource(0);
		pUp.setBackgroundResource(R.drawable.bg2_2);
		pBottom.setBackgroundResource(0);
		pBottom.setBackgroundResource(R.drawable.bg8_8);
		pMain.setBackgroundResource(0);
		pMain.setBackgroundResource(R.drawable.bg5_5);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// The fullscreen flag is applied before setContentView so the first layout pass already
		// uses the full window.
		if (G.isFullscreen){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		setContentView(R.layout.splash);
		// The internal-network build points downloads at a fixed internal server and looks for
		// matching local addresses. Apart from the version label, the rest of its setup matches
		// the else branch.
		if (G.SANA_ANDISH) {
			// Download data from the internal network's server.
			String dataPath = "http://10.13.74.6/data/";
			G.DownloadPath = dataPath;
			try {
				// Every active, non-loopback interface is scanned and every IPv4 address is
				// tested. Because the test uses contains, a prefix matches anywhere in the dotted
				// text, not only at its start. The toast shows once for each matching address.
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

				while (interfaces.hasMoreElements()) {
					NetworkInterface networkInterface = interfaces.nextElement();

					if (networkInterface.isLoopback() || !networkInterface.isUp()) {
						continue; // Skip loopback and non-active network interfaces.
					}
					Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();

					while (addresses.hasMoreElements()) {
						InetAddress address = addresses.nextElement();

						if (address instanceof Inet4Address) {
							String interfaceName = networkInterface.getName();
							String ipAddress = address.getHostAddress();
							// Devices on the internal network get premium access.
							if (address.getHostAddress().contains("13.75.111.") || address.getHostAddress().contains("13.75.112.") || address.getHostAddress().contains("13.75.113.") || address.getHostAddress().contains("13.75.114.")) {
								Toast.makeText(G.context,"قلم هوشمند قرآنی برای استفاده در شبکه داخلی فعال شد",Toast.LENGTH_SHORT).show();
								G.mIsPremium = true;
							}
						}

					}
				}
			} catch (SocketException e) {
				// A failure to list interfaces ends onCreate with an unchecked exception.
				throw new RuntimeException(e);
			}

			// These views must be found before loading() and onConfigurationChanged use them.
			pRight = (LinearLayout) findViewById(R.id.panRight);
			pLeft = (LinearLayout) findViewById(R.id.panLeft);
			pUp = (LinearLayout) findViewById(R.id.panUp);
			pBottom = (LinearLayout) findViewById(R.id.panBottom);
			pMain = (LinearLayout) findViewById(R.id.pan_main);

			preferences = getSharedPreferences(PACKAGENAME, MODE_PRIVATE);
			PACKAGENAME = this.getClass().getName();

			imgTitle = (ImageView) findViewById(R.id.imgTitle);
			imgFree = (ImageView) findViewById(R.id.imgFree);
			txtFree = (TextView) findViewById(R.id.txtFree);
			imgRahl = (ImageView) findViewById(R.id.imgRahl);
			panFree = (LinearLayout) findViewById(R.id.panFree);
			txtVersionName = (TextView) findViewById(R.id.txtVersionName);
			txtVersionName.setText("اختصاصی سازمان تبلیغات");
			// Fills G.DeviceID and G.AdditionalData, which LoadGift and the GiftState call send.
			loadDeviceInfo();
			// When a permission is missing, the flow continues in onRequestPermissionsResult.
			// Otherwise, gift activation runs only if master gift mode is on, no gift is active
			// yet and the device is online; in every other case the splash goes straight to
			// loading().
			if ((!hasPermissions(SplashActivity.this, PERMISSIONS))) {
				ActivityCompat.requestPermissions(SplashActivity.this,
						PERMISSIONS, PERMISSION_ALL);
			} else {
				// Fetch Gift configuration
				if (G.MasterGiftMode && !G.ActiveGift && ConnectionDetector.isConnected(G.context)) {
					fetchGift();
				} else {
					loading();
				}
			}
		}else {
			pRight = (LinearLayout) findViewById(R.id.panRight);
			pLeft = (LinearLayout) findViewById(R.id.panLeft);
			pUp = (LinearLayout) findViewById(R.id.panUp);
			pBottom = (LinearLayout) findViewById(R.id.panBottom);
			pMain = (LinearLayout) findViewById(R.id.pan_main);

			preferences = getSharedPreferences(PACKAGENAME, MODE_PRIVATE);
			PACKAGENAME = this.getClass().getName();

			imgTitle = (ImageView) findViewById(R.id.imgTitle);
			imgFree = (ImageView) findViewById(R.id.imgFree);
			txtFree = (TextView) findViewById(R.id.txtFree);
			imgRahl = (ImageView) findViewById(R.id.imgRahl);
			panFree = (LinearLayout) findViewById(R.id.panFree);
			txtVersionName = (TextView) findViewById(R.id.txtVersionName);
			txtVersionName.setText(this.getString(R.string.نسخه) + " " + Utills.ReplaceAdadLocal(G.versionName));
			loadDeviceInfo();
			if ((!hasPermissions(SplashActivity.this, PERMISSIONS))) {
				ActivityCompat.requestPermissions(SplashActivity.this,
						PERMISSIONS, PERMISSION_ALL);
			} else {
				// Fetch Gift configuration
				if (G.MasterGiftMode && !G.ActiveGift && ConnectionDetector.isConnected(G.context)) {
					fetchGift();
				} else {
					loading();
				}
			}
		}
	}
	/**
	 * Returns true when the context or the array is null, or the array is empty, and false at the
	 * first permission that is not granted.
	 */
	public static boolean hasPermissions(Context context,String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Set by LoadGift from the third field of the first reply, then passed to the verify and
	 * submit calls.
	 */
	private String ProcessID;

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result, the read or audio permission, is checked. On denial a dialog is
		// shown and neither fetchGift nor loading() is called.
		if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
			Utills.ShowDialog(this, this.getString(R.string.تایید_دسترسی), true);

		} else {

			if (G.MasterGiftMode && !G.ActiveGift && ConnectionDetector.isConnected(G.context)) {
				fetchGift();
			} else {
				loading();
			}
		}
	}

	/**
	 * The dialog is created only once. LoadGift's onPostExecute ends in updateUi, which dismisses
	 * it and continues with loading().
	 */
	private void fetchGift() {
		if (this.dialog == null) {
			this.dialog = new ProgressDialogEx(SplashActivity.this);
			this.dialog.setMessage(this.getString(R.string.صبر_کنید));
			this.dialog.setCancelable(false);
			this.dialog.setInverseBackgroundForced(false);
			this.dialog.show();
		}
		new LoadGift().execute();


	}
	public void loading() {
		new G.PlaySplash().execute("");
		AudioManager audio = (AudioManager) SplashActivity.this.getSystemService(AUDIO_SERVICE);
		// A muted music stream is raised to level 1 with no UI flags so the splash sound can be
		// heard.
		if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		}

		// With the splash sound enabled the screen stays at least 5000 ms, otherwise 2000 ms.
		if (G.preferences.getBoolean("PlaySplash", false)) {
			SPLASH_TIME_OUT = 5000;
		} else {
			SPLASH_TIME_OUT = 2000;
		}

		imgTitle.setImageResource(R.drawable.title_img);
		// An active gift shows its panel with the saved title. Its picture is the splash.jpg that
		// LoadGift downloaded into the files directory when an image name was stored, otherwise a
		// built-in drawable.
		if (G.ActiveGift) {
			panFree.setVisibility(View.VISIBLE);
			imgRahl.setVisibility(View.GONE);
			String FreeTitle = G.preferences.getString("FreeTitle", "");
			txtFree.setText(FreeTitle);

			if (!G.preferences.getString("FreeImageUrl", "").equals("")) {
				Bitmap myBitmap = BitmapFactory.decodeFile(G.context.getFilesDir().getAbsolutePath()+"/splash.jpg");
				imgFree.setImageBitmap(myBitmap);

			} else {
				imgFree.setImageResource(R.drawable.quran);
			}
			imgFree.startAnimation(AnimationUtils.loadAnimation(G.context,
					R.anim.zoomin));
		} else {
			panFree.setVisibility(View.GONE);
			imgRahl.setVisibility(View.VISIBLE);
			imgRahl.startAnimation(AnimationUtils.loadAnimation(G.context,
					R.anim.zoomin));
		}

		// The gift state is saved under "GS" only when it is zero or more. This task runs
		// alongside the next one, and navigation does not wait for it.
		Needle.onBackgroundThread().execute(new UiRelatedTask<Integer>() {
			@Override
			protected Integer doWork() {
				return CallWebSerices.GiftState(G.DeviceID);
			}

			@Override
			protected void thenDoUiRelatedWork(Integer PL) {

				if (PL > -1) {
					SharedPreferences.Editor editor = G.preferences.edit();
					editor.putInt("GS", PL);
					editor.apply();
				}
			}
		});

		// Preferences are loaded and the Retrofit service is built before the update checks use
		// apis. The update calls are only enqueued, so their responses may arrive after
		// MenuActivity has started. In the store-only build the checks run only after a fixed
		// cutoff date.
		Needle.onBackgroundThread().execute(new UiRelatedTask<String>() {
			@Override
			protected String doWork() {

				long startTime = System.currentTimeMillis();

				G.loadPrefrences(SplashActivity.this);
				retrofit = new RetrofitSetting();
				apis = retrofit.getApiService();
				if (!G.SANA_ANDISH) {
					if (G.ALLOW_ACTIVE_BAZAAR && !G.ALLOW_ACTIVE_DRARARIA) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						String dateStr = "25/04/2023";
						Date endDate = null;
						try {
							endDate = sdf.parse(dateStr);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Date currentDate = new Date();
						if (currentDate.after(endDate)) {
							checkForUpdate();
							checkForUpdateTaftar();
						}
					} else {
						checkForUpdate();
						checkForUpdateTaftar();
					}

				}

				// Pads the elapsed time up to SPLASH_TIME_OUT. For example, with 2000 ms and 1200
				// ms of work the thread sleeps 800 ms; with 2500 ms of work it does not sleep.
				long endTime = System.currentTimeMillis();
				long executionTime = endTime - startTime;
				long sleepTime = SPLASH_TIME_OUT - executionTime;
				if (sleepTime > 0) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return "Executed";
			}
			@Override
			protected void thenDoUiRelatedWork(String message) {
				// Runs on the UI thread. finish() removes the splash so Back from the menu does
				// not return to it.
				Intent i = new Intent(SplashActivity.this, MenuActivity.class);
				startActivity(i);
				SplashActivity.this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
				finish();
			}
		});

	}

	/**
	 * Left empty so the splash cannot be dismissed before it moves on to the menu.
	 */
	@Override
	public void onBackPressed() {

		// Disable Back!
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so ViewPump's interceptors apply to views inflated by this
		// activity.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

	}

	/**
	 * Three-step activation with comma-separated replies. The request reply must start with "90,"
	 * and have 10 or 11 as its second field; its third field is the process id. The verify reply
	 * needs the same second field, and the submit reply must start with "92,10". Its fourth field
	 * is returned. Any failed step returns "". For example, a reply of "90,10,abc" sets ProcessID
	 * to "abc".
	 */
	private class LoadGift extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... url) {
			String Address = G.AdditionalData;
			// The device details are sent after three placeholder fields.
			String Additionals = "-&-&-&" + Address;
			String temp = CallWebSerices.requestGiftActive(G.ProdID, G.GiftID, G.Serial, G.DeviceID, Additionals);
			if (temp == null) return "";

			if (!temp.startsWith("90,")) return "";
			if (!(temp.split(",")[1].equals("10") || temp.split(",")[1].equals("11"))) {
				return "";
			}

			ProcessID = temp.split(",")[2];

			temp = CallWebSerices.verifyActive(G.ProdID, G.Serial, G.DeviceID, Additionals, ProcessID);

			if (!temp.split(",")[1].equals("10") && !temp.split(",")[1].equals("11")) {
				return "";
			}

			temp = CallWebSerices.submitActive(G.ProdID, G.Serial, G.DeviceID, Additionals, ProcessID);

			if (!temp.startsWith("92,10")) return "";

			String info = temp.split(",")[3];

			return info;
		}

		/**
		 * Six "&"-separated fields are expected, stored as title, text, image name, full name,
		 * mobile and description. An empty result splits into a single element and goes straight
		 * to updateUi without activating a gift.
		 */
		protected void onPostExecute(final String info) {

			String[] infos = info.split("&");

			if (infos.length == 6) {

				if (!infos[2].equals("none")) {

					// When an image name is present, the gift is activated and updateUi is called
					// only from the download-complete callback, after the image is saved as
					// splash.jpg.
					FileDownloader _fileDownloader = new FileDownloader(G.context, 1, "http://license.quranapp.example/File/Submited/" + infos[2], null, G.context.getFilesDir().getAbsolutePath(), "splash.jpg");

					_fileDownloader.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
						@Override
						public void onDownloadStart() {

						}

						@Override
						public void onDownloadError(String message) {

						}

						@Override
						public void onDownloadCompelete(int id, File file) {

							G.ActiveGift = true;
							SharedPreferences.Editor editor = G.preferences.edit();
							editor.putBoolean("ActiveGift", true);
							editor.putString("FreeTitle", infos[0]);
							editor.putString("FreeText", infos[1]);
							editor.putString("FreeImageUrl", infos[2]);
							editor.putString("FreeFullName", infos[3]);
							editor.putString("FreeMobile", infos[4]);
							editor.putString("FreeDescription", infos[5]);
							editor.apply();

							updateUi();
						}

						@Override
						public void onDownloading(long current, long max) {

						}
					};

					_fileDownloader.start();

				} else {
					// With no image, FreeImageUrl is not written here.
					G.ActiveGift = true;
					SharedPreferences.Editor editor = G.preferences.edit();
					editor.putBoolean("ActiveGift", true);
					editor.putString("FreeTitle", infos[0]);
					editor.putString("FreeText", infos[1]);
					editor.putString("FreeFullName", infos[3]);
					editor.putString("FreeMobile", infos[4]);
					editor.putString("FreeDescription", infos[5]);
					editor.apply();

					updateUi();
				}

			} else {
				updateUi();
			}
		}
	}
	@SuppressLint("HardwareIds")
	public static String getUniqueID() {
		String id = null;
		final TelephonyManager tm = (TelephonyManager) G.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			id = Settings.Secure.getString(G.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			if (tm != null && (tm.getDeviceId() == null || tm.getDeviceId().equals(""))) {
				id = Settings.Secure.getString(G.context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			} else id = tm.getDeviceId();
		}
		return id;
	}

	/**
	 * Always runs on the UI thread. With a gift active it sets SmartShortActionID to 1 if it is
	 * still 0, then saves that and the gift flag. It relies on dialog, which fetchGift created,
	 * and ends by calling loading().
	 */
	public void updateUi() {
		// After getting information update the user interface.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (G.ActiveGift) {
					if (G.SmartShortActionID == 0) {
						G.SmartShortActionID = 1;
						SharedPreferences.Editor editor = G.preferences.edit();
						editor.putInt("SmartShortActionID", G.SmartShortActionID);
						editor.apply();
					}

					SharedPreferences.Editor editor = G.preferences.edit();
					editor.putBoolean("ActiveGift", G.ActiveGift);
					editor.apply();
				}

				dialog.dismiss();

				loading();
			}
		});
	}
	/**
	 * Builds the "&"-joined device string sent with gift requests. Each network field reads "null"
	 * when there is no active network, and any exception is swallowed, leaving G.AdditionalData
	 * unchanged.
	 */
	public static void loadDeviceInfo() {
		try {
			TelephonyManager tm;
			tm = (TelephonyManager) G.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			G.DeviceID = getUniqueID();
			ConnectivityManager connectivityManager = (ConnectivityManager) G.context
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			String state = "null";
			if (info != null) {
				switch (info.getState()) {
					case CONNECTED:
						state = "CONNECTED";
						break;
					case CONNECTING:
						state = "CONNECTING";
						break;
					case DISCONNECTED:
						state = "DISCONNECTED";
						break;
					case DISCONNECTING:
						state = "DISCONNECTING";
						break;
					case SUSPENDED:
						state = "SUSPENDED";
						break;
					case UNKNOWN:
						state = "UNKNOWN";
						break;
					default:
						state = "Unknown State";
				}
			}
			// Field order is device id, IMSI, roaming, extra info, state, subtype, reason, then
			// build and OS details, the operator name and finally ANDROID_ID. Dashes fill the
			// unused slots.
			G.AdditionalData = G.DeviceID + "&" + G.IMSI + "&"
					+ (info == null ? "null" : (info.isRoaming() ? "true" : "false")) + "&"
					+ (info == null ? "null" : info.getExtraInfo()) + "&"
					+ state + "&"
					+ (info == null ? "null" : info.getSubtypeName()) + "&"
					+ (info == null ? "null" : info.getReason()) + "&"
					+ "froyo" + "&" + Build.VERSION.CODENAME + "&" + Build.VERSION.INCREMENTAL + "&" + Build.VERSION.SDK + "&" + Build.VERSION.RELEASE + "&" + Build.PRODUCT + "&" + Build.MODEL + "&" + System.getProperty("os.version") + "&-&"

					+ tm.getNetworkOperatorName() + "&-&-&-&"

					+ Settings.Secure.getString(G.context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			ex.getMessage();

		}
	}
	/**
	 * Compares the stored reciter marker with the server's. On a change it starts updateReciters
	 * and saves the new marker right away, without waiting for that reload to finish. On failure
	 * the marker stays unchanged, so the check repeats on the next launch.
	 */
	private void checkForUpdate() {
		String last = G.preferences.getString("LAST_RECITER_UPDATE","");
		apis.getReciterLastUpdate().enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					String currentLastUpdate = response.body();
					if (!last.equals(currentLastUpdate)) {
						// Server data changed; reload the reciters
						updateReciters();
						SharedPreferences.Editor ed = G.preferences.edit();
						ed.putString("LAST_RECITER_UPDATE",currentLastUpdate);
						ed.apply();
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
			}
		});
	}
	/**
	 * Same marker check as checkForUpdate, but for the translation and tafsir catalogue.
	 */
	private void checkForUpdateTaftar() {
		String last = G.preferences.getString("LAST_TAFTAR_UPDATE","");
		apis.getTaftarLastUpdate().enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					String currentLastUpdate = response.body();
					if (!last.equals(currentLastUpdate)) {
						// Server data changed; reload translations and tafsirs
						updateTafTar();
						SharedPreferences.Editor ed = G.preferences.edit();
						ed.putString("LAST_TAFTAR_UPDATE",currentLastUpdate);
						ed.apply();
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();

			}
		});
	}
	/**
	 * After storing the server list, reloads the selected reciter, translation and tafsir
	 * (defaults 36, 202 and 900 when nothing is saved) and rebuilds the lists and titles for types
	 * 1, 2 and 3.
	 */
	private void updateReciters(){
		apis.getAllReciters().enqueue(new Callback<ReciterAPI>() {
			@Override
			public void onResponse(Call<ReciterAPI> call, Response<ReciterAPI> response) {
				if (response.isSuccessful()) {
					Reciter.addReciter(response.body());
					int ReciterID = 36, GoTarjomeID = 202, GoTafsirID = 900;
					ReciterID = G.preferences.getInt("ReciterID2", ReciterID);
					GoTarjomeID = G.preferences.getInt("GoTarjomeID2", GoTarjomeID);
					GoTafsirID = G.preferences.getInt("GoTafsirID2", GoTafsirID);
					G.CurrentReciter = Reciter.Load(SplashActivity.this,
							ReciterID);
					G.CurrentGTranslate = Reciter.Load(SplashActivity.this,
							GoTarjomeID);
					G.CurrentGTafsir = Reciter.Load(SplashActivity.this,
							GoTafsirID);

					G.reciterList = Reciter.getRecitersList(SplashActivity.this,
							1);// reader
					G.reciterTitles = Reciter.getRecitersNames(
							SplashActivity.this, 1);

					G.tarjomeList = Reciter.getRecitersList(SplashActivity.this,
							2);// tarjome
					G.tarjomeTitles = Reciter.getRecitersNames(
							SplashActivity.this, 2);

					G.tafsirList = Reciter.getRecitersList(SplashActivity.this,
							3);// tafsir
					G.tafsirTitles = Reciter.getRecitersNames(
							SplashActivity.this, 3);
					// A selected tafsir of type 3 turns REMOVE_GHARATI off.
					if (G.CurrentGTafsir.type == 3) {
						G.REMOVE_GHARATI = false;
					}
				}
			}

			@Override
			public void onFailure(Call<ReciterAPI> call, Throwable t) {
				t.printStackTrace();
			}
		});
	}
	/**
	 * Keeps only mode "1" entries. Type "2" entries go to the tafsir strings and the rest to the
	 * translation strings, each value followed by a comma.
	 */
	private void updateTafTar(){
		apis.getAllTaftar().enqueue(new Callback<TaftarAPI>() {
			@Override
			public void onResponse(Call<TaftarAPI> call, Response<TaftarAPI> response) {
				if (response.isSuccessful()) {
					TaftarAPI list = response.body();
					StringBuilder MTarjomeTitles = new StringBuilder();
					StringBuilder MTarjome_GID = new StringBuilder();
					StringBuilder MTarjomeNames = new StringBuilder();
					StringBuilder MTafsirNames = new StringBuilder();
					StringBuilder MTafsirTitles = new StringBuilder();
					StringBuilder MTafsirVer = new StringBuilder();
					for (int i = 0 ; i < list.getData().size() ; i ++) {
						TaftarAPI.data data = (TaftarAPI.data) list.getData().get(i);
						if(data.getMode().equals("1")){
							if(data.getType().equals("2")) {// 2 = Tafsir
								MTafsirNames.append(data.getDb_name());
								MTafsirNames.append(",");
								MTafsirTitles.append(data.getTitleFA());
								MTafsirTitles.append(",");
								MTafsirVer.append(data.getVersion());
								MTafsirVer.append(",");
							}else if(data.getMode().equals("1")){// otherwise Tarjome
								MTarjomeTitles.append(data.getTitleFA());
								MTarjomeTitles.append(",");

								MTarjome_GID.append(data.getReciter_id());
								MTarjome_GID.append(",");

								MTarjomeNames.append(data.getDb_name());
								MTarjomeNames.append(",");

							}
						}
					}

					SharedPreferences.Editor ed = G.preferences.edit();
					ed.putString("MTarjomeTitles", MTarjomeTitles.toString());
					ed.putString("MTarjome_GID", MTarjome_GID.toString());
					ed.putString("MTarjomeNames", MTarjomeNames.toString());
					ed.putString("MTafsirNames", MTafsirNames.toString());
					ed.putString("MTafsirTitles", MTafsirTitles.toString());
					ed.putString("MTafsirVer", MTafsirVer.toString());
					ed.apply();

					// Reading back right after apply returns the in-memory values. split drops the
					// trailing empty piece, so "a,b," gives ["a","b"], while an empty string gives
					// one empty element.
					G.MTarjomeTitles = G.preferences.getString("MTarjomeTitles","").split(",");
					G.MTarjome_GID = G.preferences.getString("MTarjome_GID","").split(",");
					G.MTarjomeNames = G.preferences.getString("MTarjomeNames","").split(",");
					G.MTafsirNames = G.preferences.getString("MTafsirNames","").split(",");
					G.MTafsirTitles = G.preferences.getString("MTafsirTitles","").split(",");
					G.MTafsirVer = G.preferences.getString("MTafsirVer", "").split(",");
				}
			}

			@Override
			public void onFailure(Call<TaftarAPI> call, Throwable t) {
				t.printStackTrace();
			}
		});
	}

}
