/*
 * Collects a name, mobile number and, for private gifts, a 5-character serial, then activates a
 * gift through a chain of web-service calls run in an AsyncTask. For public gifts the serial is
 * first requested from the server; then requestGiftActive, verifyActive and submitActive run in
 * that order, each gated on the comma-separated status codes of the previous reply. showResult
 * turns a status code into a message kept in a static field that onPostExecute displays. A
 * successful submit yields an "&"-separated record of six fields, saved to preferences after
 * downloading an image if one is named, and updateUi then finishes with result 100; Cancel or
 * missing extras finish with 600. Form values and ids live in static fields shared between the UI
 * thread and the background task.
 */
package ir.drararia.SmartQuran2.gift;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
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
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.io.File;

public class GiftActivationActivity extends Activity {

    EditText edtName, edtMobile, edtEmail, edtSerial;
    TextView txtMessage, txtDetailText;
    private static boolean ResultCode;
    Button btnSubmit;
    /**
     * Message text written by showResult on the background thread and shown by onPostExecute.
     */
    private static String Result;
    /**
     * Starts as the intent's ProcessID and is overwritten by the process id returned from
     * requestGiftActive.
     */
    private static String ProcessID;
  private static String CustomizeInfoResult;
    private static String Name, Mobile, Email, Serial, Description;
    private static int GID;
    private static boolean isPublic;

    private ProgressDialogEx progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      G.loadPrefrences(this);
      if (G.isFullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gift_activation_activity);

        progress = new ProgressDialogEx(this);
        progress.setMessage(this.getString(R.string.صبر_کنید));
        progress.setProgressStyle(0);
        progress.setIndeterminate(false);

        // Only warns; the form still loads and can be submitted without a connection.
        if (!ConnectionDetector.isConnected(G.context)) {
            Utills.ShowDialog(GiftActivationActivity.this, getString(R.string.عدم_اتصال_به_اینترنت), true);
        }

        edtName = (EditText) findViewById(R.id.edtName);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        edtMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtSerial = (EditText) findViewById(R.id.edtSerial);
        edtSerial.setInputType(InputType.TYPE_CLASS_PHONE);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            // GID arrives as a string extra and is parsed to an int, defaulting to 0.
            GID = Integer.parseInt(b.getString("GID", "0"));
            ProcessID = b.getString("ProcessID", "0");
            isPublic = b.getBoolean("ISPUBLIC", true);
          Description = b.getString("Description", "");
        } else {
          // Without extras the activity reports 600, the same code as Cancel.
          setResult(600);
            finish();
        }

      // The private-gift panel is shown only for non-public gifts.
      findViewById(R.id.panPrivateGift).setVisibility(isPublic ? View.GONE : View.VISIBLE);

        txtDetailText = (TextView) findViewById(R.id.txtDetailText);
        txtDetailText.setText(Description);

        edtName.requestFocus();
        txtMessage = (TextView) findViewById(R.id.txtResult);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Name = edtName.getText().toString();
                Mobile = edtMobile.getText().toString();
                // Email is always empty, so the info string sent later looks like
                // "Name&09123456789&&" followed by G.AdditionalData.
                Email = "";
                Serial = edtSerial.getText().toString();

              // Checks run in order and only the first failure is shown: name of at least 5
              // characters, mobile of exactly 11 (e.g. "09123456789"), and for private gifts a
              // serial of exactly 5.
              if (Name.length() < 5) {
                    txtMessage.setText(getString(R.string.هدیه_تکمیل_اطلاعات));
              } else if ((Mobile.length() != 11)) {
                txtMessage.setText(getString(R.string.هدیه_شماره_همراه));
              } else if ((Serial.length() != 5 && !isPublic)) {
                if (Serial.length() == 0)
                  txtMessage.setText(getString(R.string.رمز_هدیه_وارد_نشده));
                else
                  txtMessage.setText(getString(R.string.رمز_هدیه_کامل_ارسال_نشده_است));
                } else {
                    // Inputs stay disabled while the request runs to stop a second submit;
                    // onPostExecute re-enables them when activation fails.
                    edtName.setEnabled(false);
                    edtMobile.setEnabled(false);
                  edtSerial.setEnabled(false);
                    btnSubmit.setEnabled(false);


                    new AsyncCallWS().execute();
                }
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              setResult(600);
                finish();
            }
        });
    }

    /**
     * Runs on the UI thread and does nothing unless G.ActiveGift is set; it then sets
     * SmartShortActionID to 1 if it was 0, saves ActiveGift and finishes with result 100.
     */
    public void updateUi() {

        GiftActivationActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (G.ActiveGift) {
                    if (G.SmartShortActionID == 0) {
                        G.SmartShortActionID = 1;
                        SharedPreferences.Editor edt = G.preferences.edit();
                        edt.putInt("SmartShortActionID", G.SmartShortActionID);
                        edt.apply();
                    }
                    SharedPreferences.Editor edt = G.preferences.edit();
                    edt.putBoolean("ActiveGift", G.ActiveGift);
                    edt.apply();

                  GiftActivationActivity.this.setResult(100);
                    GiftActivationActivity.this.finish();
                }
            }
        });
    }

    private class AsyncCallWS extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            String freeProcessID;
            String resultLogin = "";
            String CustomizeInfo = "";
          String resFreeGift = "";

          // For public gifts the reply must start with "105,10,", and its third field becomes the
          // serial, e.g. "105,10,12345" gives "12345"; any other reply ends the task with ""
          // without setting a message.
          if(isPublic) {
            resFreeGift = CallWebSerices.GetGiftSerial(G.ProdID, G.DeviceID, G.AdditionalData, ProcessID);
            if (!resFreeGift.startsWith("105,10,"))
              return "";

            Serial = resFreeGift.split(",")[2];
          }



            CustomizeInfo = Name + "&" + Mobile + "&" + Email + "&" + G.AdditionalData;

            resultLogin = CallWebSerices.requestGiftActive(G.ProdID, GID, Serial, G.DeviceID, CustomizeInfo);
            // A null reply ends the task silently with "".
            if (resultLogin == null) {
                return "";
            }
            // A reply not starting with "90," is shown as the status-20 message.
            if (!resultLogin.startsWith("90,")) {
              showResult("90,20,");
                return "";
            }
            // The second field must be 10 or 11; the third field is the process id used by the
            // later calls, e.g. "90,10,777" gives "777".
            if (!resultLogin.split(",")[1].equals("10") && !resultLogin.split(",")[1].equals("11")) {
                showResult(resultLogin);
                return "";
            }
            freeProcessID = resultLogin.split(",")[2];
            ProcessID = freeProcessID;
            resultLogin = CallWebSerices.verifyActive(G.ProdID, Serial, G.DeviceID, CustomizeInfo, freeProcessID);

            // Only a verify status of 10 or 11 leads to submitActive; any other status is shown
            // and the task ends.
            if (resultLogin.split(",")[1].equals("10") || (resultLogin.split(",")[1].equals("11"))) {
                String resVC = CallWebSerices.submitActive(G.ProdID, Serial, G.DeviceID, CustomizeInfo, freeProcessID);

                showResult(resVC);
                // Only a "92,10" reply yields a payload, its fourth comma-separated field, which
                // onPostExecute expects to hold six "&"-separated parts.
                if (resVC.startsWith("92,10")) {
                    return resVC.split(",")[3];
                }
            } else {
                showResult(resultLogin);
                return "";
            }
            return "";


        }

        @Override
        protected void onPostExecute(String result) {
            txtMessage.setText(Result);
            // Every failure path returns "", which splits into one element, so it falls through to
            // re-enabling the form.
            final String[] tmpInfo = result.split("&");
            // Field order is title, text, image name, full name, mobile, description.
            if (tmpInfo.length == 6) {
                // "none" in the image field means no download, so the record is saved and the
                // screen closed at once.
                if (tmpInfo[2].equals("none")) {
                    G.ActiveGift = true;
                    SharedPreferences.Editor edt = G.preferences.edit();
                    edt.putBoolean("ActiveGift", true);
                    edt.putString("FreeTitle", tmpInfo[0]);
                    edt.putString("FreeText", tmpInfo[1]);
                    edt.putString("FreeFullName", tmpInfo[3]);
                    edt.putString("FreeMobile", tmpInfo[4]);
                    edt.putString("FreeDescription", tmpInfo[5]);
                    edt.apply();
                    updateUi();
                } else {
                    // Otherwise the image name is appended to a fixed server path and downloaded
                    // into the app's files directory as splash.jpg.
                    String Url = "http://license.vendor.example/File/Submited/" + tmpInfo[2];
                    FileDownloader fDownloader=new FileDownloader(G.context, 1 , Url, null, G.context.getFilesDir().getAbsolutePath() , "splash.jpg");
                    fDownloader.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                        @Override
                        public void onDownloadStart() {

                        }

                        @Override
                        public void onDownloading(long downloadedLength, long totalLenght) {

                        }

                        @Override
                        public void onDownloadCompelete(int fileIndex , File saveFile) {
                            // The record, including the image name, is saved and the screen closed
                            // only after the download completes.
                            G.ActiveGift = true;
                            SharedPreferences.Editor edt = G.preferences.edit();
                            edt.putBoolean("ActiveGift", true);
                            edt.putString("FreeTitle", tmpInfo[0]);
                            edt.putString("FreeText", tmpInfo[1]);
                            edt.putString("FreeImageUrl", tmpInfo[2]);
                            edt.putString("FreeFullName", tmpInfo[3]);
                            edt.putString("FreeMobile", tmpInfo[4]);
                            edt.putString("FreeDescription", tmpInfo[5]);
                            edt.apply();
                            updateUi();
                        }

                        @Override
                        public void onDownloadError(String errorMessage) {

                        }
                    };
                    fDownloader.start();
                }

            } else {
                edtName.setEnabled(true);
                edtMobile.setEnabled(true);
                edtSerial.setEnabled(true);
                btnSubmit.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            txtMessage.setText(R.string.صبر_کنید);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Parses the first field as the reply group and the second as the status, then maps the status
     * to a string resource; an unknown status gets the code100 text followed by the number, e.g.
     * "90,99" gives that text plus "99".
     */
    private void showResult(String result) {

        try {
            int indexUseFree = Integer.parseInt(result.split(",")[0]);
            int indexResultCode = Integer.parseInt(result.split(",")[1]);

          String str = "";
          switch (indexResultCode) {
            case 10:
              str = "" + getString(R.string.Gift_Saba_active_code10);
            break;
            case 11:
              str = "" + getString(R.string.Gift_Saba_active_code11);
            break;
            case 20:
              str = "" + getString(R.string.Gift_Saba_active_code20);
            break;
            case 60:
              str = "" + getString(R.string.Gift_Saba_active_code60);
            break;
            case 61:
              str = "" + getString(R.string.Gift_Saba_active_code61);
            break;
            case 62:
              str = "" + getString(R.string.Gift_Saba_active_code62);
            break;
            case 63:
              str = "" + getString(R.string.Gift_Saba_active_code63);
            break;
            case 64:
              str = "" + getString(R.string.Gift_Saba_active_code64);
            break;
            case 65:
              str = "" + getString(R.string.Gift_Saba_active_code65);
            break;
            case 66:
              str = "" + getString(R.string.Gift_Saba_active_code66);
            break;
            case 67:
              str = "" + getString(R.string.Gift_Saba_active_code67);
            break;
            case 70:
              str = "" + getString(R.string.Gift_Saba_active_code70);
            break;
            case 71:
              str = "" + getString(R.string.Gift_Saba_active_code71);
            break;
            case 72:
              str = "" + getString(R.string.Gift_Saba_active_code72);
            break;
            case 73:
              str = "" + getString(R.string.Gift_Saba_active_code73);
            break;
            case 80:
              str = "" + getString(R.string.Gift_Saba_active_code80);
            break;
            case 83:
              str = "" + getString(R.string.Gift_Saba_active_code83);
            break;
            default:
              str = getString(R.string.Gift_Saba_active_code100) + indexResultCode;
          }
            Result = str;

            // True only for a "92" reply with status 10 or 11, i.e. a successful submit.
            ResultCode = (indexResultCode == 10 || indexResultCode == 11) && indexUseFree == 92;

      } catch (Exception e) {
        }

    }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with ViewPump so its interceptors apply to every view this activity
    // inflates.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

}
