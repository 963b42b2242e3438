/*
 * Shows the gift menu, sizes its gift image to the screen, and runs the gift web-service calls
 * from two buttons. Each button shows the shared non-cancelable progress dialog and starts an
 * AsyncTask, which makes a blocking SOAP call in the background and then, on the UI thread, either
 * shows an error dialog or opens a follow-up activity with the raw reply string. Results from
 * those activities chain back into the opposite task through onActivityResult. When G.ActiveGift
 * is false on creation, a state check downloads optional image data and stores the gift fields in
 * G.preferences.
 */
package ir.drararia.SmartQuran2.gift;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.io.File;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MenuGiftActivity extends AppCompatActivity {
	/**
	 * The four side panels are assigned in onCreate before any configuration change can reach
	 * them; mainPan is looked up again on every adjustImage call.
	 */
	LinearLayout mainPan, pRight, pLeft, pUp, pBottom;

	/**
	 * One dialog is shared by every task; tasks that open another activity leave it showing, and
	 * onResume closes it when the user comes back.
	 */
	public ProgressDialogEx dialog;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Clearing to 0 first matters because setBackgroundResource does nothing when given the id
		// it already holds, so the drawable would not be reloaded for the new configuration.
		pRight.setBackgroundResource(0);
		pRight.setBackgroundResource(R.drawable.bg6_6);
		pLeft.setBackgroundResource(0);
		pLeft.setBackgroundResource(R.drawable.bg4_4);
		pUp.setBackgroundResource(0);
		pUp.setBackgroundResource(R.drawable.bg2_2);
		pBottom.setBackgroundResource(0);
		pBottom.setBackgroundResource(R.drawable.bg8_8);
		adjustImage();
	}

	/**
	 * Sizing is deferred to the first global layout pass so that mainPan has a real width; the
	 * listener removes itself so init runs once per call, not on every later layout.
	 */
	protected void adjustImage() {
		mainPan = (LinearLayout) findViewById(R.id.mainPan);
		mainPan.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						init();
						mainPan.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

	}

	protected void init() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The image keeps the 800x1280 aspect ratio of the width and then loses p on each axis.
		// For example, width 1080 and p 150 give newWidth 930 and newHeight 1080*1280/800-150 =
		// 1578.
		float width = mainPan.getWidth();
		float p = Utills.convertDpToPixel(50, G.context);
		int orginalWidth = 800;
		int orginalHeight = 1280;
		int newWidth = (int) (width - p);
		int newHeight = (int) (width * orginalHeight / orginalWidth - p);
		ImageView giftImg = (ImageView) findViewById(R.id.giftImg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth,
				newHeight);
		// These margins are raw pixels, unlike p, which comes from 50 dp.
		params.setMargins(50, 0, 50, 10);
		params.gravity = Gravity.CENTER;
		giftImg.setLayoutParams(params);
		float s = G.context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences are loaded first because the fullscreen choice below is read from G.
		G.loadPrefrences(this);
		if (G.isFullscreen) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.gift_menu);

		dialog = new ProgressDialogEx(this);
		dialog.setMessage(getString(R.string.صبر_کنید));
		// Not cancelable, so the user cannot leave the dialog while a task is still pending.
		dialog.setCancelable(false);
		dialog.setInverseBackgroundForced(false);

		pRight = (LinearLayout) findViewById(R.id.panRight);
		pLeft = (LinearLayout) findViewById(R.id.panLeft);
		pUp = (LinearLayout) findViewById(R.id.panUp);
		pBottom = (LinearLayout) findViewById(R.id.panBottom);
		adjustImage();

		Button btnGiv = (Button) findViewById(R.id.button1);
		Button btnGet = (Button) findViewById(R.id.button2);

		btnGiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				new GivMyGiftWS().execute();
			}
		});

		btnGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				new GetMyGiftWS().execute();
			}
		});
		// The server state check runs only while no gift is marked active; its handler sets the
		// flag on success.
		if (!G.ActiveGift) {
			dialog.show();
			new CheckGiftStateWS().execute();
		}
	}


	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}


	@Override
	public void onResume() {
		super.onResume();
		// Dismisses the dialog that a successful task left showing when it started a child
		// activity.
		this.dialog.dismiss();
	}

	private class GetMyGiftWS extends AsyncTask<ArrayList<Integer>, String, String> {
		@SafeVarargs
		@Override
		protected final String doInBackground(ArrayList<Integer>... arg0) {

			return GetGiftList(G.ProdID, G.DeviceID, G.AdditionalData);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s == null) {
				dialog.dismiss();
				Utills.ShowDialog(MenuGiftActivity.this,
						getString(R.string.عدم_اتصال_به_اینترنت), false);
				return;
			}
			// The reply is comma separated: field 0 must be "103" for this call and field 1 must
			// be an integer. The error strings from GetGiftList start with "-1" or "-2", so they
			// land in the server-error branch.
			String[] data = s.split(",");
			if (data.length < 2) {
				dialog.dismiss();
				Utills.ShowDialog(MenuGiftActivity.this,
						getString(R.string.عدم_اتصال_به_اینترنت), false);
				return;
			}
			if (!data[0].equals("103")) {
				dialog.dismiss();
				Utills.ShowDialog(MenuGiftActivity.this,
						getString(R.string.هدیه_اشکال_سرور), false);
				return;
			}
			int Suc = Integer.parseInt(data[1]);
			if (Suc == 99 || Suc == 98) {
				dialog.dismiss();
				Utills.ShowDialog(MenuGiftActivity.this,
						getString(R.string.هدیه_دستگاه), false);
				return;
			}
			// The whole reply, not just the parsed fields, is handed to the next screen. The
			// dialog stays up until onResume.
			Intent myIntent = new Intent(MenuGiftActivity.this,
					GiftGetMainActivity.class);
			myIntent.putExtra("fillData", s);
			startActivityForResult(myIntent, 2000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The requests cross over. A code-5 result from the give screen (1000) starts the get
		// call, and a code-5 result from the get screen (2000) starts the give call. Other codes,
		// including 160 from GiftPayShow, are ignored.
		switch (requestCode) {
			case 1000:
				if (resultCode == 5) {
					dialog.show();
					new GetMyGiftWS().execute();
				}

				break;
			case 2000:
				if (resultCode == 5) {
					dialog.show();
					new GivMyGiftWS().execute();
				}
				break;
			default:
				break;
		}

	}

	private class GivMyGiftWS extends AsyncTask<ArrayList<Integer>, String, String> {
		@SafeVarargs
		@Override
		protected final String doInBackground(ArrayList<Integer>... arg0) {

			return GetGiftInfo(G.ProdID, G.DeviceID, G.AdditionalData);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s == null) {
				dialog.dismiss();
				Utills.ShowDialog(MenuGiftActivity.this,
						getString(R.string.عدم_اتصال_به_اینترنت), false);
				return;
			}
			String[] data = s.split(",");
			if (data.length < 2) {
				dialog.dismiss();
				Utills.ShowDialog(MenuGiftActivity.this,
						getString(R.string.عدم_اتصال_به_اینترنت), false);
				return;
			}
			// The same parsing as in GetMyGiftWS, but this reply must start with "100".
			if (!data[0].equals("100")) {
				dialog.dismiss();
				Utills.ShowDialog(MenuGiftActivity.this,
						getString(R.string.هدیه_اشکال_سرور), false);
				return;
			}
			int Suc = Integer.parseInt(data[1]);
			if (Suc == 99 || Suc == 98) {
				dialog.dismiss();
				Utills.ShowDialog(MenuGiftActivity.this,
						getString(R.string.هدیه_دستگاه), false);
				return;
			}

			// Status 11 or 17 sends the user to the pack info flow; the dialog stays up and is
			// closed when GetPackInfoWS finishes.
			if (Suc == 11 || Suc == 17) {
				dialog.show();
				new GetPackInfoWS().execute();
			} else {
				Intent myIntent = new Intent(MenuGiftActivity.this,
						GiftGivMainActivity.class);
				myIntent.putExtra("fillData", s);
				startActivityForResult(myIntent, 1000);
			}
		}
	}

	private class GetPackInfoWS extends AsyncTask<ArrayList<Integer>, String, String> {
		@SafeVarargs
		@Override
		protected final String doInBackground(ArrayList<Integer>... arg0) {

			return CallWebSerices.GetPackInfo();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Dismissed before the null check, so a failed call just closes the dialog without any
			// message.
			dialog.dismiss();
			if (s == null) {
				return;
			}
			Intent myIntent = new Intent(MenuGiftActivity.this, GiftPayShow.class);
			myIntent.putExtra("PackInfo", s);
			startActivityForResult(myIntent, 160);
			overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

		}

	}

	/**
	 * This is a blocking network call, so it must run off the UI thread, as GivMyGiftWS does. It
	 * sends ProdCode, DeviceID and AdditionalData as a SOAP 1.1 request in .NET mode and returns
	 * the primitive reply as text.
	 */
	public static String GetGiftInfo(int ProdCode, String DeviceID, String AdditionalData) {

		try {
			SoapObject Requset = new SoapObject("http://ns.example/", "GetGiftInfo");
			PropertyInfo piProdCode = new PropertyInfo();
			PropertyInfo piDeviceID = new PropertyInfo();
			PropertyInfo piAdditionalData = new PropertyInfo();

			piProdCode.setName("ProdCode");
			piProdCode.setValue(ProdCode);
			piProdCode.setType(int.class);
			Requset.addProperty(piProdCode);

			piDeviceID.setName("DeviceID");
			piDeviceID.setValue(DeviceID);
			piDeviceID.setType(String.class);
			Requset.addProperty(piDeviceID);

			piAdditionalData.setName("AdditionalData");
			piAdditionalData.setValue(AdditionalData);
			piAdditionalData.setType(String.class);
			Requset.addProperty(piAdditionalData);

			SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelop.dotNet = true;
			envelop.setOutputSoapObject(Requset);
			HttpTransportSE trSE = new HttpTransportSE(
					"http://license.example/webservice2.asmx");

			try {
				trSE.call("http://ns.example/GetGiftInfo", envelop);
				SoapPrimitive response = (SoapPrimitive) envelop.getResponse();
				return response.toString();

			} catch (Exception e) {
				e.printStackTrace();
				// Failures of the call itself return "-1," plus the message, and any earlier
				// failure returns "-2,". Callers therefore always get a comma-separated string,
				// never an exception.
				return "-1," + e.getMessage();
			}

		} catch (Exception ex) {
			return "-2," + ex.toString();
		}
	}

	/**
	 * Same request shape as GetGiftInfo, differing only in the operation name and SOAP action;
	 * GetMyGiftWS parses the result.
	 */
	public static String GetGiftList(int ProdCode, String DeviceID, String AdditionalData) {

		try {
			SoapObject Requset = new SoapObject("http://ns.example/", "GetGiftList");
			PropertyInfo piProdCode = new PropertyInfo();
			PropertyInfo piDeviceID = new PropertyInfo();
			PropertyInfo piAdditionalData = new PropertyInfo();

			piProdCode.setName("ProdCode");
			piProdCode.setValue(ProdCode);
			piProdCode.setType(int.class);
			Requset.addProperty(piProdCode);

			piDeviceID.setName("DeviceID");
			piDeviceID.setValue(DeviceID);
			piDeviceID.setType(String.class);
			Requset.addProperty(piDeviceID);

			piAdditionalData.setName("AdditionalData");
			piAdditionalData.setValue(AdditionalData);
			piAdditionalData.setType(String.class);
			Requset.addProperty(piAdditionalData);

			SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelop.dotNet = true;
			envelop.setOutputSoapObject(Requset);
			HttpTransportSE trSE = new HttpTransportSE(
					"http://license.example/webservice2.asmx");

			try {
				trSE.call("http://ns.example/GetGiftList", envelop);
				SoapPrimitive response = (SoapPrimitive) envelop.getResponse();
				return response.toString();

			} catch (Exception e) {
				e.printStackTrace();
				return "-1," + e.getMessage();
			}
		} catch (Exception ex) {
			return "-2," + ex.toString();
		}
	}

	private class CheckGiftStateWS extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return CallWebSerices.CheckGiftState(G.ProdID, G.DeviceID,
					G.AdditionalData);
		}

		protected void onProgressUpdate(Void... prograssArg) {

		}

		@Override
		protected void onPostExecute(String result) {
			// A usable reply has exactly three comma fields, and the third holds six "&" fields:
			// title, text, image name, full name, mobile and description. Any other shape just
			// closes the dialog and leaves nothing saved.
			final String[] data = result.split(",");
			if (data.length != 3) {
				dialog.dismiss();
				return;
			}
			final String[] info = data[2].split("&");
			if (info.length != 6) {
				dialog.dismiss();
				return;
			}
			// When an image is named, it is saved as splash.jpg in the app files directory, and
			// the fields are stored only once the download completes. A download error stores
			// nothing and leaves G.ActiveGift false.
			if (!info[2].equals("none")) {
				FileDownloader fileDownloader = new FileDownloader(G.context, 1,
						"http://license.example/File/" + info[2], null,
						G.context.getFilesDir().getAbsolutePath(), "splash.jpg");
				fileDownloader.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {

							@Override
							public void onDownloading(long fileSize,
													  long downloadedSize) {
							}

							@Override
							public void onDownloadStart() {
							}

							@Override
							public void onDownloadError(String error) {
							}

							@Override
							public void onDownloadCompelete(int code, File file) {
								G.ActiveGift = true;
								SharedPreferences.Editor editor = G.preferences
										.edit();
								editor.putString("FreeTitle", info[0]);
								editor.putString("FreeText", info[1]);
								editor.putString("FreeImageUrl", info[2]);
								editor.putString("FreeFullName", info[3]);
								editor.putString("FreeMobile", info[4]);
								editor.putString("FreeDescription", info[5]);
								editor.apply();
								updateUi();
							}
						};
				fileDownloader.start();
			} else {
				G.ActiveGift = true;
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putString("FreeTitle", info[0]);
				editor.putString("FreeText", info[1]);
				editor.putString("FreeFullName", info[3]);
				editor.putString("FreeMobile", info[4]);
				editor.putString("FreeDescription", info[5]);
				editor.apply();
				updateUi();
			}
			// This runs right after the download is started, so the dialog closes before the
			// download finishes.
			dialog.dismiss();
		}
	}

	/**
	 * runOnUiThread lets this be called from the download callback as well as from onPostExecute,
	 * whichever thread that runs on.
	 */
	public void updateUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (G.ActiveGift) {
					Crouton.makeText(MenuGiftActivity.this, R.string.هدیه_فعالسازی_مجدد, G.INFO_STYLE).show();
					// SmartShortActionID is changed only from 0 to 1; any other stored value is
					// left alone.
					if (G.SmartShortActionID == 0) {
						G.SmartShortActionID = 1;
						SharedPreferences.Editor editor = G.preferences.edit();
						editor.putInt("SmartShortActionID",
								G.SmartShortActionID);
						editor.apply();
					}
					SharedPreferences.Editor editor2 = G.preferences.edit();
					editor2.putBoolean("ActiveGift", G.ActiveGift);
					editor2.apply();
				}
			}
		});
	}

}
