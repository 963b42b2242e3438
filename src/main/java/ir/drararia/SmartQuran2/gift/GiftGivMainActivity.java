/*
 * Parses a gift-list reply into one HashMap per gift and shows the maps through GivAdaptor, with a
 * notice when none parse. The first reply comes from the launching intent. When a G.SPLASH_EDIT
 * request returns RESULT_OK, GivMyGiftWS fetches a fresh reply with MenuGiftActivity.GetGiftInfo
 * in the background. If that reply passes the status checks, LoadList builds a new adapter from
 * it. The progress dialog is shown before the fetch and dismissed in onPostExecute and again at
 * the end of LoadList.
 */
package ir.drararia.SmartQuran2.gift;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The gifts this device has given, from the GetGiftInfo reply passed as "fillData". The twin of
 * GiftGetMainActivity; the rows (GivAdaptor) edit a gift's data, list its clients and chart it.
 */
public class GiftGivMainActivity extends AppCompatActivity {
	public ProgressDialogEx dialog;
	GivAdaptor adapter;
	ListView list;
	/**
	 * Kept so that onConfigurationChanged can reload their backgrounds.
	 */
	LinearLayout pRight, pLeft, pUp, pBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (G.isFullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.gift_giv_main);

		pRight = (LinearLayout) findViewById(R.id.panRight);
		pLeft = (LinearLayout) findViewById(R.id.panLeft);
		pUp = (LinearLayout) findViewById(R.id.panUp);
		pBottom = (LinearLayout) findViewById(R.id.panBottom);

		dialog = new ProgressDialogEx(GiftGivMainActivity.this);
		dialog.setMessage(getString(R.string.صبر_کنید));
		dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		String fillData = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without the key the text is "", and LoadList still receives it.
			fillData = extras.getString("fillData", "");
		} else {
			// Without extras there is no reply to show, so the screen closes before LoadList.
			finish();
			return;
		}

		LoadList(fillData);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reset to 0 first, so each drawable is reloaded for the new configuration.
		pRight.setBackgroundResource(0);
		pRight.setBackgroundResource(R.drawable.bg6_6);
		pLeft.setBackgroundResource(0);
		pLeft.setBackgroundResource(R.drawable.bg4_4);
		pUp.setBackgroundResource(0);
		pUp.setBackgroundResource(R.drawable.bg2_2);
		pBottom.setBackgroundResource(0);
		pBottom.setBackgroundResource(R.drawable.bg8_8);
	}

	/**
	 * The reply is "100,Status,Flags,List". Flags goes to GivAdaptor (bit 1 shows the images).
	 * List is "0" when empty, otherwise "%"-separated gifts of 16 "&"-separated fields:
	 * G_ID, G_UName ("n-name"), G_AName, G_ASubject, G_AFullName, G_AMobile, G_ADescription,
	 * G_Mode, G_Status, G_Pass, G_Image, G_LastGivUpdate, Qty_AllCount, Qty_UseCount,
	 * G_CreateDate, G_EndDate.
	 */
	private void LoadList(String fillData) {
		// e.g. "100,0,1,0" gives Flags 1 and an empty list, since field 3 is "0".
		String[] GiftArray = fillData.split(",");
		int Flags = Integer.parseInt(GiftArray[2]);

		ArrayList<HashMap<String, String>> hash_infolist = new ArrayList<HashMap<String, String>>();
		if (!GiftArray[3].equals("0")) {
			for (String aG : GiftArray[3].split("%")) {
				// -1 keeps trailing empty fields, e.g. the end date of a gift not used up yet.
				String[] spG = aG.split("&", -1);
				// A gift with any other field count is skipped without notice.
				if (spG.length == 16) {
					HashMap<String, String> hash_line = new HashMap<String, String>();
					hash_line.put("G_ID", spG[0]);
					hash_line.put("G_UName", spG[1]);
					hash_line.put("G_AName", spG[2]);
					hash_line.put("G_ASubject", spG[3]);
					hash_line.put("G_AFullName", spG[4]);
					hash_line.put("G_AMobile", spG[5]);
					hash_line.put("G_ADescription", spG[6]);
					hash_line.put("G_Mode", spG[7]);
					hash_line.put("G_Status", spG[8]);
					hash_line.put("G_Pass", spG[9]);
					hash_line.put("G_Image", spG[10]);
					hash_line.put("G_LastGivUpdate", spG[11]);
					hash_line.put("Qty_AllCount", spG[12]);
					hash_line.put("Qty_UseCount", spG[13]);
					hash_line.put("G_CreateDate", spG[14]);
					hash_line.put("G_EndDate", spG[15]);
					hash_infolist.add(hash_line);
				}
			}
		}

		TextView noGift = (TextView) findViewById(R.id.noGift);
		noGift.setText(getString(R.string.هدیه_خالی_اهدا));
		// The notice shows only when no gift parsed, which covers both "0" and malformed entries.
		noGift.setVisibility(hash_infolist.size() == 0 ? View.VISIBLE : View.GONE);

		list = (ListView) findViewById(R.id.list);
		// A new adapter replaces the old one on each load, so a refresh rebuilds every row.
		adapter = new GivAdaptor(this, Flags, hash_infolist, true);
		list.setAdapter(adapter);
		// LoadList dismisses the dialog too, because on a refresh it runs after onPostExecute's
		// own dismiss.
		dialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gift's data was saved, so the list is fetched again.
		if (requestCode == G.SPLASH_EDIT && resultCode == RESULT_OK) {
			Crouton.makeText(this, R.string.هدیه_ثبت_شد, G.INFO_STYLE).show();
			dialog.show();
			new GivMyGiftWS().execute();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	private class GivMyGiftWS extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return MenuGiftActivity.GetGiftInfo(G.ProdID, G.DeviceID, G.AdditionalData);
		}

		@Override
		protected void onPostExecute(String Gifts) {
			super.onPostExecute(Gifts);
			dialog.dismiss();
			// A null reply or one with no comma is reported as no connection.
			if (Gifts == null || Gifts.split(",").length < 2) {
				Utills.ShowDialog(GiftGivMainActivity.this, getString(R.string.عدم_اتصال_به_اینترنت), true);
			} else if (!Gifts.split(",")[0].equals("100")) {
				Utills.ShowDialog(GiftGivMainActivity.this, getString(R.string.هدیه_اشکال_سرور), true);
			} else {
				int Status = Integer.parseInt(Gifts.split(",")[1]);
				// Status 98 or 99 shows the device message instead of the list; any other status
				// reloads it.
				if (Status == 98 || Status == 99)
					Utills.ShowDialog(GiftGivMainActivity.this, getString(R.string.هدیه_دستگاه), true);
				else
					LoadList(Gifts);
			}
		}
	}
}
