/*
 * Activates the premium state through a remote service. onCreate builds the form, fills and hides
 * name and mobile when a userInfo extra is given, and at once starts PreCheckWS, which calls
 * CallWebSerices.ReActive. Submit strips the serial to its digits and, with exactly fifteen, runs
 * AsyncCallWS through requestActive, verifyActive and submitActive. showResult turns each reply
 * into a success flag and a message; on success G.mIsPremium is set and updateUi finishes with
 * result 1.
 */
package ir.drararia.Purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

public class PurchaseDrarariaActivity extends Activity {
	EditText edtName, edtMobile, edtSerial;
	/**
	 * Static, so shared across instances; the submit click writes them on the UI thread right
	 * before AsyncCallWS reads them in doInBackground.
	 */
	private static String Name, Mobile, Serial;
	Button btnSubmit;
	TextView txtMessage;
	private ProgressDialogEx progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (G.isFullscreen)
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchase_drararia_activity);

		edtName = (EditText) findViewById(R.id.edtName);
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extra is split on the colon: the first part fills the name and the second the
			// mobile; the default keeps both parts present.
			String userInfo = extras.getString("userInfo", "-:-");
			String info[] = userInfo.split(":");
			edtName.setText(info[0]);
			edtMobile.setText(info[1]);
			edtName.setVisibility(View.GONE);
			edtMobile.setVisibility(View.GONE);
		}

		progress = new ProgressDialogEx(this);
		progress.setMessage(getString(R.string.صبر_کنید));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);

		if (!ConnectionDetector.isConnected(G.context)) {
			finish();
			Toast.makeText(G.context, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
		}
		edtMobile.setInputType(InputType.TYPE_CLASS_PHONE);
		edtSerial = (EditText) findViewById(R.id.edtSerial);
		edtSerial.setInputType(InputType.TYPE_CLASS_PHONE);
		edtSerial.addTextChangedListener(tw);
		edtSerial.setVisibility(View.VISIBLE);
		edtName.requestFocus();
		txtMessage = (TextView) findViewById(R.id.txtResult);
		try {
			new PreCheckWS().execute();
		} catch (Exception ex) {
			txtMessage.setText(ex.getMessage());
		}
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Name = edtName.getText().toString();
				Mobile = edtMobile.getText().toString();
				// Mask characters are removed, so a half-filled field such as 12345-6____-_____
				// becomes 123456, six characters, and is reported as incomplete rather than sent.
				Serial = edtSerial.getText().toString().replaceAll("_", "").replaceAll("-", "");
				if(Serial.length()==15){
					new AsyncCallWS()
							.execute();
				}
				else if(Serial.length()==0){
					txtMessage.setText(getString(R.string.شماره_سریال_وارد_نشده));
				}
				else txtMessage.setText(getString(R.string.شماره_سریال_کامل_ارسال_نشده_است));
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

	/**
	 * Finishes with result code 1 only once G.mIsPremium is true; both tasks set that flag before
	 * calling here.
	 */
	public void updateUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (G.mIsPremium) {
					setResult(1);
					finish();
				}
			}
		});
	}

	/**
	 * Parses a dt,rc,... reply: rc picks the message, and success needs rc 10 or 11 with dt 91, 92
	 * or 93, so 90,10 gives the code10 text but false. Any parse error, including too few fields
	 * or a null reply, returns false with a fixed message. The result is always {Boolean, String},
	 * cast by position.
	 */
	public static Object[] showResult(String response, Activity activity) {
		try {
			String msg = "";
			int dt = Integer.parseInt(response.split(",")[0]);
			int rc = Integer.parseInt(response.split(",")[1]);
			switch (rc) {
				case 10:
					msg += activity.getString(R.string.Saba_active_code10);
					break;
				case 11:
					msg += activity.getString(R.string.Saba_active_code11);
					break;
				case 20:
					msg += activity.getString(R.string.Saba_active_code20);
					break;
				case 60:
					msg += activity.getString(R.string.Saba_active_code60);
					break;
				case 61:
					msg += activity.getString(R.string.Saba_active_code61);
					break;
				case 62:
					msg += activity.getString(R.string.Saba_active_code62);
					break;
				case 63:
					msg += activity.getString(R.string.Saba_active_code63);
					break;
				case 64:
					msg += activity.getString(R.string.Saba_active_code64);
					break;
				case 65:
					msg += activity.getString(R.string.Saba_active_code65);
					break;
				case 66:
					msg += activity.getString(R.string.Saba_active_code66);
					break;
				case 67:
					msg += activity.getString(R.string.Saba_active_code67);
					break;
				case 70:
					msg += activity.getString(R.string.Saba_active_code70);
					break;
				case 71:
					msg += activity.getString(R.string.Saba_active_code71);
					break;
				case 72:
					msg += activity.getString(R.string.Saba_active_code72);
					break;
				case 73:
					msg += activity.getString(R.string.Saba_active_code73);
					break;
				case 80:
					msg += activity.getString(R.string.Saba_active_code80);
					break;
				case 83:
					msg += activity.getString(R.string.Saba_active_code83);
					break;
				case 93:
					break;
				// Unknown codes replace the message with the code100 text followed by the number,
				// e.g. code 42 ends in 42.
				default:
					msg  = activity.getString(R.string.Saba_active_code100) + rc;
			}
			boolean isSuccess = (rc == 10 || rc == 11) && (dt == 93 || dt == 91 || dt == 92);
			return new Object[]{isSuccess, msg};
		} catch (Exception e) {
			return new Object[]{false, "خطا در تجزیه داده ها"};
		}

	}

	/**
	 * Runs once from onCreate and sends only the stored product id, device id and additional data,
	 * no serial; a successful reply unlocks the same way as a submitted serial.
	 */
	private class PreCheckWS extends AsyncTask<String, Void, Object[]> {
		@Override
		protected void onPreExecute() {
			progress.show();
		}
		@Override
		protected Object[] doInBackground(String... arg0) {
			String response = CallWebSerices.ReActive(G.ProdID, G.DeviceID, G.AdditionalData);
			return showResult(response, PurchaseDrarariaActivity.this);
		}

		@Override
		protected void onPostExecute(Object[] result) {
			txtMessage.setText((String) result[1]);
			progress.hide();
			if ((Boolean) result[0]) {
				G.mIsPremium = true;
				updateUi();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Object[]> {

		@Override
		protected void onPreExecute() {
			txtMessage.setText(R.string.صبر_کنید);
		}

		@Override
		protected Object[] doInBackground(String... params) {
			String HardID1 = G.AdditionalData;
			// UID joins name, mobile, a fixed dash and G.AdditionalData with ampersands, as
			// name&mobile&-&data.
			String UID = Name + "&" + Mobile + "&-&" + HardID1;
			String response = CallWebSerices.requestActive(G.ProdID, Serial, G.DeviceID, UID);
			if (response == null) {

				return new Object[]{false, "خطا در تجزیه داده ها"};
			}
			// A reply not starting with 90, is mapped to the canned reply 90,20, so the user sees
			// the code20 text and the result is false.
			if (!response.startsWith("90,"))
				return showResult("90,20,", PurchaseDrarariaActivity.this);
			else if (response.split(",")[1].equals("10") || response.split(",")[1].equals("11")) {
				String token = response.split(",")[2];
				String response2 = CallWebSerices.verifyActive(G.ProdID, Serial, G.DeviceID, UID, token);
				if (response2.split(",")[1].equals("10") || response2.split(",")[1].equals("11")) {
					String response3 = CallWebSerices.submitActive(G.ProdID, Serial, G.DeviceID, UID, token);
					return showResult(response3, PurchaseDrarariaActivity.this);
				} else {

					return showResult(response2, PurchaseDrarariaActivity.this);
				}
			} else {
				// This reply always has dt 90, so showing it never reports success; only the
				// verifyActive or submitActive reply can.
				return showResult(response, PurchaseDrarariaActivity.this);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Object[] result) {
			txtMessage.setText((String) result[1]);
			if ((Boolean) result[0]) {
				G.mIsPremium = true;
				updateUi();
			}
		}
	}

	// Formats the serial as three dash-separated groups of five digits;
	// setting the text re-enters this watcher, which returns once it matches current
	TextWatcher tw = new TextWatcher() {
		private String current = "";
		private String empty = "";
		private String ddmmyyyy = "_______________";

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!s.toString().equals(current)) {
				// Everything but digits and dots is dropped, so dashes and underscores from the
				// mask vanish before counting.
				String userInput = s.toString().replaceAll("[^\\d.]", "");
				String userInputOld = current.replaceAll("[^\\d.]", "");

				int cl = userInput.length();
				int sel = cl;
				// The cursor moves one extra place for each dash passed: with 6 digits i=5 adds
				// one, giving sel 7, just after the 6 in 12345-6____-_____; at most two dashes
				// count.
				for (int i = 5; i <= cl && i < 12; i += 5) {
					sel++;
				}
				//Fix for pressing delete next to a dash
				if (userInput.equals(userInputOld)) {
					sel--;
				}

				// Shorter input is padded with underscores to 15; longer input keeps only its
				// first 15 characters in the substrings below.
				if (userInput.length() < 15) {
					userInput = userInput + ddmmyyyy.substring(userInput.length());
				}

				String mon = String.format("%s-%s-%s", userInput.substring(0, 5), userInput.substring(5, 10), userInput.substring(10, 15));

				//prevents crash
				if (sel < 0) {
					sel = 0;
				}

				current = (cl == 0 ? empty: mon);
				edtSerial.setText(current);
				// The selection is capped at the text length, 17 for a full serial, since sel
				// exceeds it when extra digits were typed.
				edtSerial.setSelection(sel < current.length()?sel:current.length());

			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/**
	 * Wraps the base context with ViewPump so inflation passes through its interceptors.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
}
