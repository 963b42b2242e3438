/*
 * Lets the user jump to a Quran position by juz, page, or sura and aye, then returns the chosen
 * position as a "Suraye" extra. The fields and the sura spinner are static and shared by the
 * static change methods. Each valid entry goes through Navigation and then setNavTextBox, which
 * clears the inputs and writes the resolved juz, page and aye into their hints. Unset fields fall
 * back to those hints. The count run_cnt tells spinner selections made by setNavTextBox apart from
 * ones the user makes.
 */
package ir.drararia.SmartQuran2.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Navigation;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Sure;

import java.util.ArrayList;

public class NavigationActivity extends Activity {
	private Activity activity = this;
	public static int run_cnt;// spinner selections made by code are skipped while this is 0
	public static EditText edtNavJuz, edtNavPage, edtNavAye;
	public static Spinner  spinNavSure;
	public static int      mAye, mSure;
	RelativeLayout  panNav;

	/**
	 * Returns true only for text Integer.parseInt accepts. For example "12" is true, while "",
	 * "12a" and null are false.
	 */
	public static boolean isInteger(String s) {
		try
		{
			Integer.parseInt(s);
		}
		catch (NumberFormatException | NullPointerException ex)
		{
			return false;
		}
		return true;
	}

	/**
	 * A null Navigation counts as a rejected page, so false is returned and the fields are left as
	 * they were.
	 */
	private static boolean changePage(Activity self, String page)
	{
		if (isInteger(page))
		{
			Navigation n = Navigation.setPage(self, Integer.valueOf(page));
			if (n != null)
			{
				setNavTextBox(n);
				return true;
			}
		}
		return false;
	}

	private static boolean changeJuz(Activity self, String juz)
	{
		if (isInteger(juz))
		{
			Navigation n = Navigation.setJuz(self, Integer.valueOf(juz));
			if (n != null)
			{
				setNavTextBox(n);
				return true;
			}
		}
		return false;
	}

	/**
	 * Both numbers must parse before Navigation is asked. For example, sura "2" and aye "255"
	 * resolve through setSureAye.
	 */
	protected static boolean changeAye(Activity self, String sure, String aye)
	{
		if (isInteger(aye) && isInteger(sure))
		{
			int aye_num = Integer.valueOf(aye);
			Navigation n = Navigation.setSureAye(self, Integer.valueOf(sure), aye_num);
			if (n != null)
			{
				setNavTextBox(n);
				return true;
			}
		}
		return false;
	}

	/**
	 * Each input is cleared and its hint set, so the getXText methods then return the resolved
	 * position.
	 */
	private static void setNavTextBox(Navigation n)
	{
		edtNavJuz.setHint(String.valueOf(n.juz));
		edtNavJuz.setText("");
		edtNavPage.setHint(String.valueOf(n.page));
		edtNavPage.setText("");
		// Reset before setSelection so the selection callback this causes is skipped rather than
		// jumping to aye 1 of the sure. A spinner already on that sure may fire no callback, so
		// the count is then set as if one had come.
		boolean sameSure = spinNavSure.getSelectedItemPosition() == n.sure - 1;
		run_cnt = 0;
		spinNavSure.setSelection(n.sure - 1);
		if (sameSure)
			run_cnt = 1;
		edtNavAye.setHint(String.valueOf(n.aye));
		edtNavAye.setText("");
	}

	/**
	 * The window flags and requestWindowFeature must come before setContentView, or the title
	 * feature cannot be applied.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		G.loadPrefrences(this);
		if (G.isFullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation_activity);
		panNav = findViewById(R.id.panNav);

		TextView txtHeader = findViewById(R.id.txtDialogHeader);
		txtHeader.setText(getString(R.string.دسترسی_سریع));
		Bundle extra = getIntent().getExtras();
		// With no extras, mAye and mSure keep whatever static values an earlier launch left in
		// them.
		if (extra != null)
		{
			mAye = QuranAye.suraye2Aye(extra.getString("Suraye"));
			mSure = QuranAye.suraye2Sure(extra.getString("Suraye"));
		}
		// The count starts at 0, so a selection callback caused by setting up the spinner is not
		// taken as a user choice.
		run_cnt = 0;
		edtNavJuz = findViewById(R.id.edtNavFromJuz);
		edtNavPage = findViewById(R.id.edtNavFromPage);
		spinNavSure = findViewById(R.id.sipnNavFromSure);
		edtNavAye = findViewById(R.id.edtNavFromAye);
		edtNavAye.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		edtNavPage.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		edtNavJuz.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		edtNavAye.setText("");
		edtNavJuz.setText("");
		edtNavPage.setText("");

		LinearLayout nav_dialog_layout = findViewById(R.id.nav_dialog_layout);
		final Activity self = activity;
		final ArrayList<Sure> surelist = Sure.getSurelist(self);
		// The closed spinner shows only the sura name, while the drop-down shows "number- name",
		// for example "2- " followed by the name. Both are built from the spinner_item layout.
		ArrayAdapter<Sure> adapter = new ArrayAdapter<Sure>(this, R.layout.spinner_item, surelist) {
			@Override
			public View getView(int pos, View v, ViewGroup vg)
			{
				TextView t = (TextView) super.getView(pos, v, vg);
				t.setText(surelist.get(pos).NameofSure);
				return t;
			}
			@Override
			public View getDropDownView(int pos, View c, ViewGroup vg)
			{
				TextView t = (TextView) super.getView(pos, c, vg);
				t.setText(String.valueOf(surelist.get(pos).NumbOfSure) + "- " + surelist.get(pos).NameofSure);
				return t;
			}
		};

		spinNavSure.setAdapter(adapter);
		spinNavSure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Once the count is above 0, a pick jumps to aye 1 of the chosen sura.
				// ArrayAdapter item ids equal positions, so position 1 gives sura 2.
				if (run_cnt > 0)
				{
					edtNavAye.setHint("1");
					edtNavAye.requestFocus();
					changeAye(activity, String.valueOf(spinNavSure.getSelectedItemId() + 1), "1");
				}
				run_cnt++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		// The aye is checked when the field loses focus. An invalid entry shows a message and is
		// cleared, while the hint keeps the last valid aye.
		edtNavAye.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus && !edtNavAye.getText().toString().equals(""))
					if(!changeAye(activity, String.valueOf(spinNavSure.getSelectedItemId() + 1),	getAyeText()))
					{
						Crouton.makeText(NavigationActivity.this, R.string.آیه_نامعتبر, G.NAVIGATON_STYLE, panNav).show();
						edtNavAye.setText("");
					}
			}
		});

		// First tries the incoming sura and aye, then aye 1 of that sura, then sura 1 aye 1, so
		// the hints and spinner always start from some position Navigation accepted.
		if (!changeAye(activity, String.valueOf(mSure), String.valueOf(mAye)))// open from aye
			if (!changeAye(activity, String.valueOf(mSure), "1"))// open from a sure
				changeAye(activity, "1", "1");

		edtNavPage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus && !edtNavPage.getText().toString().equals(""))
					if(!changePage(NavigationActivity.this.activity, getPageText()))
					{
						Crouton.makeText(NavigationActivity.this, R.string.صفحه_نامعتبر, G.NAVIGATON_STYLE, panNav).show();;
						edtNavPage.setText("");
					}
			}
		});

		edtNavJuz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus && !edtNavJuz.getText().toString().equals(""))
					if(!changeJuz(NavigationActivity.this.activity, getJuzText()))
					{
						Crouton.makeText(NavigationActivity.this, R.string.جز_نامعتبر, G.NAVIGATON_STYLE, panNav).show();;
						edtNavJuz.setText("");
					}
			}
		});
		// Clearing focus here means the screen does not open with the aye field focused.
		edtNavAye.clearFocus();

		Button btnOk = findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				boolean changeFlag = true;

				// Only one field is applied, in the order juz, then page, then aye. With all
				// fields empty, changeFlag stays true and the current hints and spinner are
				// returned.
				if (!edtNavJuz.getText().toString().equals(""))
				{
					if(!changeJuz(NavigationActivity.this.activity, getJuzText()))
					{
						changeFlag = false;
						edtNavJuz.setText("");
						Crouton.makeText(NavigationActivity.this, R.string.جز_نامعتبر, G.NAVIGATON_STYLE, panNav).show();
					}
				}
				else
					if (!edtNavPage.getText().toString().equals(""))
					{
						if(!changePage(NavigationActivity.this.activity, getPageText()))
						{
							changeFlag = false;
							edtNavPage.setText("");
							Crouton.makeText(NavigationActivity.this, R.string.صفحه_نامعتبر, G.NAVIGATON_STYLE, panNav).show();
						}
					}
					else
					if (!edtNavAye.getText().toString().equals(""))
					{
						if(!changeAye(NavigationActivity.this.activity, String.valueOf(spinNavSure.getSelectedItemId() + 1), getAyeText()))
						{
							changeFlag = false;
							edtNavAye.setText("");
							Crouton.makeText(NavigationActivity.this, R.string.آیه_نامعتبر, G.NAVIGATON_STYLE, panNav).show();
						}

					}
				if (changeFlag)
				{
					// After a successful change, the aye hint and the spinner hold the resolved
					// position, so these parse to the target sura and aye even when only juz or
					// page was typed.
					int thisAye = Integer.valueOf(getAyeText());
					int thisSure = Integer.valueOf(String.valueOf(spinNavSure.getSelectedItemId() + 1));
					String thisSuraye = QuranAye.SureAye2suraye(thisSure, thisAye);
					intent.putExtra("Suraye", thisSuraye);
					NavigationActivity.this.setResult(RESULT_OK, intent);
					// The soft keyboard is hidden for each field's window before finishing.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtNavJuz.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(edtNavAye.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(edtNavPage.getWindowToken(), 0);
					finish();
				}
			}


		});
	}

	/**
	 * An empty field yields its hint, which holds the current aye, so an untouched field still
	 * gives a number.
	 */
	public String getAyeText()
	{
		return edtNavAye.getText().toString().equals("") ? edtNavAye.getHint().toString(): edtNavAye.getText().toString();
	}
	public String getJuzText()
	{
		return edtNavJuz.getText().toString().equals("")	? edtNavJuz.getHint().toString()	: edtNavJuz.getText().toString();
	}
	public String getPageText()
	{
		return edtNavPage.getText().toString().equals("") ? edtNavPage.getHint().toString(): edtNavPage.getText().toString();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

}
