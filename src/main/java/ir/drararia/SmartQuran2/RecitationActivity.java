/*
 * Shows a searchable list of reciters or translators, chosen by the integer "type" extra (1, the
 * default, means reciters), through a RecitationAdaptor whose filter receives the normalized
 * search text. A help panel appears automatically only when a stored open counter equals 1, and
 * can also be opened with a button. When a launched activity returns, the file count for the row
 * given by the request code is recomputed from local storage, and the shared static wait dialog is
 * dismissed. The adapter's static sample player is released when the activity is destroyed.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.Reciter;

import java.util.ArrayList;

public class RecitationActivity extends Activity {
	LinearLayout pRight, pLeft, pUp, pBottom ,pHelp;
	int pageMode = 1;
	RecitationAdaptor adptr1;
	ArrayList<Reciter> Recitations;
	private Activity activity = this;
	private Button btnTL;
	public static ProgressDialog waitDialog;
	EditText txtInputSearch;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each panel is cleared to 0 before its drawable is set again, because
		// setBackgroundResource returns early when given the resource id it already holds. Without
		// the clear, the drawable would not be reloaded for the new configuration.
		pRight.setBackgroundResource(0);
		pRight.setBackgroundResource(R.drawable.bg6_6);
		pLeft.setBackgroundResource(0);
		pLeft.setBackgroundResource(R.drawable.bg4_4);
		pUp.setBackgroundResource(0);
		pUp.setBackgroundResource(R.drawable.bg2_2);
		pBottom.setBackgroundResource(0);
		pBottom.setBackgroundResource(R.drawable.bg8_8);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitDialog = new ProgressDialogEx(this);
		waitDialog.setCancelable(false);
		waitDialog.setInverseBackgroundForced(false);
		// The dialog is shown first so its window exists before the custom layout replaces the
		// default content. It is then dismissed and stays hidden until shown again;
		// onActivityResult dismisses it.
		waitDialog.show();
		waitDialog.setContentView(R.layout.custom_progressdialog);
		waitDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		waitDialog.dismiss();
		G.loadPrefrences(this);
		if (G.isFullscreen) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.recitations_activity);
		Reciter.isChanged = false;
		pRight = (LinearLayout) findViewById(R.id.panRight);
		pLeft = (LinearLayout) findViewById(R.id.panLeft);
		pUp = (LinearLayout) findViewById(R.id.panUp);
		pBottom = (LinearLayout) findViewById(R.id.panBottom);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			pageMode = extras.getInt("type");
		}
		Recitations = Reciter.getRecitersList(activity, pageMode);
		final ListView lv = (ListView) findViewById(R.id.lstvuRecitation);
		adptr1 = new RecitationAdaptor(this, R.id.lstvuRecitation,
				Recitations, pageMode, false);
		txtInputSearch = (EditText) findViewById(R.id.txtInputSearch);
		// Only pageMode 1 gets the reciter hint; every other value gets the translator hint.
		if (pageMode == 1) {
			txtInputSearch.setHint(G.context.getString(R.string.جستجوی_قاری));
		} else {
			txtInputSearch.setHint(G.context.getString(R.string.جستجوی_مترجم));
		}
		txtInputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

				String text = cs.toString();
				// The two Arabic yeh forms become Persian yeh and Persian keheh becomes Arabic
				// kaf. Letters that differ only by keyboard layout then match the same way in the
				// filter. Surrounding spaces are trimmed.
				text=text.replace('ي', 'ی');
				text=text.replace('ى', 'ی');
				text=text.replace('ک', 'ك');
				text=text.trim();

				// When user changed the Text
				adptr1.getFilter().filter(text);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		lv.setAdapter(adptr1);
		pHelp = (LinearLayout) findViewById(R.id.pHelp);
		// The counter goes up on every creation, so the help shows only on the second opening. The
		// first opening reads 0 and hides it; the third reads 2 and hides it again.
		int HELP_Recitation = G.preferences.getInt("HELP_Recitation", 0);
		if (HELP_Recitation == 1) {
			pHelp.setVisibility(View.VISIBLE);

		} else {
			pHelp.setVisibility(View.GONE);
		}

		HELP_Recitation++;
		SharedPreferences.Editor editor = G.preferences.edit();
		editor.putInt("HELP_Recitation", HELP_Recitation);
		editor.apply();
		btnTL = (Button) findViewById(R.id.btnTL);
		btnTL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pHelp.setVisibility(View.VISIBLE);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the row position of the reciter whose folder is recounted, in the
		// adapter's list as shown (filtered or not).
		int index = requestCode;
		// Counts the files in the reciter's folder under "/SmartQuran/" across every local storage
		// root returned by the list.
		int fcount = Utills.loadDirsFileCount(G.loaclSDCards.getList(),
				"/SmartQuran/" + adptr1.Recitations.get(index).folder);
		adptr1.Recitations.get(index).existFileCount = fcount;
		adptr1.notifyDataSetChanged();
		waitDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// The player is static and shared with the adapter. It is stopped only if it is playing,
		// then released and set to null so that no later code reuses a released instance.
		if (RecitationAdaptor.mpSample != null) {
			if (RecitationAdaptor.mpSample.isPlaying())
				RecitationAdaptor.mpSample.stop();
			RecitationAdaptor.mpSample.release();
			RecitationAdaptor.mpSample = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu both first close a visible help panel. If the panel is already hidden,
		// they finish the activity with the push-up animation. Either way the key is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_MENU)) {
			if (pHelp.getVisibility() == View.VISIBLE) {
				pHelp.setVisibility(View.GONE);
			} else {

			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets ViewPump intercept view inflation for this activity.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
}
