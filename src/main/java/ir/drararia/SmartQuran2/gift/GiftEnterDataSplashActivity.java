/*
 * Fills the form from the extras and checks the name and an 11-character mobile on submit. The six
 * fields are then joined with "&" and sent to CallWebSerices.SetGiftInfo on an AsyncTask, with the
 * product id, device id and GID. A non-cancelable progress dialog shows and submit stays disabled
 * until onPostExecute reads the reply's second comma field. "10" returns RESULT_OK; anything else
 * re-enables submit and shows a server error. Preview opens GiftSplashActivity with the typed
 * title.
 */
package ir.drararia.SmartQuran2.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.util.HashMap;

/**
 * Enters (after buying a pack, from GiftPayShow) or edits (from GivAdaptor, with "OldData" and
 * "isEditing") the data that gift "GID" shows on the splash of those who get it, and sends it
 * with SetGiftInfo. Returns RESULT_OK once the service accepted it (status 10).
 */
public class GiftEnterDataSplashActivity extends Activity {

	EditText edtTitle, edtText, edtName, edtMobile, edtDescription;
	TextView txtMessage;
	Button btnSubmit;
	private int GID;
	/**
	 * Empty unless editing; only the preview button reads it.
	 */
	private String ImageUrl = "";
	private ProgressDialogEx progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences are loaded first, because G.isFullscreen is read on the next line.
		G.loadPrefrences(this);
		if (G.isFullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.gift_enter_data_splash);

		progress = new ProgressDialogEx(this);
		progress.setMessage(getString(R.string.صبر_کنید));
		progress.setCancelable(false);
		progress.setInverseBackgroundForced(false);

		// Only a warning dialog; the form stays open and usable.
		if (!ConnectionDetector.isConnected(G.context)) {
			Utills.ShowDialog(this, getString(R.string.عدم_اتصال_به_اینترنت), true);
		}

		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtText = (EditText) findViewById(R.id.edtText);
		edtName = (EditText) findViewById(R.id.edtName);
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		edtDescription = (EditText) findViewById(R.id.edtDescription);
		txtMessage = (TextView) findViewById(R.id.txtResult);

		Bundle b = getIntent().getExtras();
		if (b == null) {
			// GID is required below, so the screen closes without extras.
			finish();
			return;
		}
		// GiftPayShow sends GID as an int, GivAdaptor as a String.
		GID = Integer.parseInt(String.valueOf(b.get("GID")));
		// Editing fills the fields from the row's data and keeps G_Image for the preview only.
		if (b.getBoolean("isEditing", false)) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> oldData = (HashMap<String, String>) b.getSerializable("OldData");
			// G_UName is "n-name"; a trailing "-" means the gift has no title yet.
			if (!oldData.get("G_UName").endsWith("-"))
				edtTitle.setText(oldData.get("G_UName").split("-")[1]);
			edtText.setText(oldData.get("G_ASubject"));
			edtName.setText(oldData.get("G_AFullName"));
			edtMobile.setText(oldData.get("G_AMobile"));
			edtDescription.setText(oldData.get("G_ADescription"));
			ImageUrl = oldData.get("G_Image");
		}

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String Name = edtName.getText().toString().trim();
				String Mobile = edtMobile.getText().toString().trim();
				// Name must be non-empty and mobile exactly 11 characters; title, text and
				// description may be empty.
				if (Name.length() == 0 || Mobile.length() != 11) {
					txtMessage.setText(getString(R.string.هدیه_تکمیل_اطلاعات));
				} else {
					// Disabled until the reply arrives, so a second tap cannot send twice.
					btnSubmit.setEnabled(false);
					progress.show();
					// The same six fields as the gift info the service hands out
					// (title&text&image|none&name&mobile&description); this screen sets no image.
					new SetGiftInfoWS().execute(edtTitle.getText().toString().trim() + "&" + edtText.getText().toString().trim()
							+ "&none&" + Name + "&" + Mobile + "&" + edtDescription.getText().toString().trim());
				}
			}
		});

		Button btnPreview = (Button) findViewById(R.id.btnPreview);
		btnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GiftEnterDataSplashActivity.this, GiftSplashActivity.class);
				intent.putExtra("Name", edtTitle.getText().toString());
				// Only an http address is forwarded; "" or any other value gives a preview without
				// an image.
				if (ImageUrl.startsWith("http"))
					intent.putExtra("ImageUrl", ImageUrl);
				startActivity(intent);
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets ViewPump interceptors act on the views this activity
		// inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	private class SetGiftInfoWS extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return CallWebSerices.SetGiftInfo(G.ProdID, G.DeviceID, GID, params[0], G.AdditionalData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			String[] columnsSplit = result.split(",");
			// e.g. "100,10" closes the screen, while a reply of one field such as "100" counts as
			// an error.
			if (columnsSplit.length > 1 && columnsSplit[1].equals("10")) {
				setResult(RESULT_OK);
				finish();
			} else {
				btnSubmit.setEnabled(true);
				txtMessage.setText(getString(R.string.هدیه_اشکال_سرور));
			}
		}
	}
}
