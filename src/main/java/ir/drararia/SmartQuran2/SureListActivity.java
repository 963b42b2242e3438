/*
 * Runs the chapter list screen. onCreate makes the window fullscreen, shows the help panel only
 * when its stored open counter is zero, and wires the bookmark, last-read and navigation buttons
 * to PageActivity or NavigationActivity. It fills a list from the soore table, and a search box
 * filters that list. Two tabs swap the list between a chapter adapter and a juz adapter, and each
 * tap adds another text watcher to the same search box. NavigationActivity's reply, under request
 * code 5001, is handled in onActivityResult, which opens PageActivity. The activity registers
 * itself in G.activitySureList from onStart until onDestroy.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import ir.drararia.SmartQuran2.cls.Sure;
import ir.drararia.SmartQuran2.libs.DatabaseHelper;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;
import java.util.List;

public class SureListActivity extends Activity {
	TextView txtBookmark, txtLastRead, txtPages;
	/**
	 * These are static so code outside this activity can reach the tabs once onCreate has set
	 * them.
	 */
	public static TextView  txtSooreTab,txtJozTab;
	private LinearLayout pHelp;
	private Button btnTL;
	private Dialog closeDialog;
	SureListAdaptor lvAdapter;
	EditText searchBox;
	@Override
	protected void onStart() {
		super.onStart();
		G.activitySureList = this;
		// This session is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		G.activitySureList = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sure_list_activity);
		// The premium flag stays true once set, or becomes true when the preference "SALAM" is
		// stored as true. G.preferences is read here before G.loadPrefrences runs, so it must
		// already be set.
		G.mIsPremium = G.mIsPremium || G.preferences.getBoolean("SALAM", false);
		Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);
		G.loadPrefrences(this);
		
		pHelp = (LinearLayout) findViewById(R.id.pHelp);
		Utills.overrideFonts(this, findViewById(R.id.pHelp), G.fontMatn);
		// The counter is raised and stored on every create. For example, the first open reads 0,
		// shows help and stores 1, and the next open reads 1, hides help and stores 2.
		int skipWelcome = G.preferences.getInt("HELP_SureListInt", 0);
		if (skipWelcome == 0) {
			pHelp.setVisibility(View.VISIBLE);
		} else {
			pHelp.setVisibility(View.GONE);
		}
		skipWelcome++;
		SharedPreferences.Editor editor = G.preferences.edit();
		editor.putInt("HELP_SureListInt", skipWelcome);
		editor.commit();
		btnTL = (Button) findViewById(R.id.btnTL);
		btnTL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pHelp.setVisibility(View.VISIBLE);
			}
		});
		txtBookmark = (TextView) findViewById(R.id.txtBookmark);
		txtBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A stored page of 0 means no bookmark. Sure and Aye are sent as -1, so only the
				// page is given.
				int p = G.preferences.getInt("BookmarkPage", 0);
				if (p > 0) {
					Intent pg2 = new Intent(SureListActivity.this, PageActivity.class);
					pg2.putExtra("Sure", -1);
					pg2.putExtra("Aye", -1);
					pg2.putExtra("Page", p);
					pg2.putExtra("PlayLoad", false);
					startActivity(pg2);
					overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
				} else
					Utills.ShowDialog(SureListActivity.this,getString(R.string.نشانه_ثبت_نشده));
			}
		});

		txtPages = (TextView) findViewById(R.id.txtPages);
		txtPages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Missing values default to chapter 1, verse 1, and a stored verse of -1 is also
				// turned into 1. The reply comes back under request code 5001.
				int sure = G.preferences.getInt("LastReadSure", 1);
				int aye = G.preferences.getInt("LastReadAye", 1);
				aye = aye == -1 ? 1 : aye;
				Intent pg2 = new Intent(SureListActivity.this, NavigationActivity.class);
				pg2.putExtra("Aye", aye);
				pg2.putExtra("Sure", sure);
				startActivityForResult(pg2, 5001);
			}
		});
		txtLastRead = (TextView) findViewById(R.id.txtLastRead);
		txtLastRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int page = G.preferences.getInt("LastReadPage", 0);
				int sure = G.preferences.getInt("LastReadSure", -1);
				int aye = G.preferences.getInt("LastReadAye", -1);
				// Only a stored page above zero counts as a last read.
				if (page > 0) {
					Intent pg2 = new Intent(SureListActivity.this, PageActivity.class);
					pg2.putExtra("Page", page);
					pg2.putExtra("Aye", aye);
					pg2.putExtra("Sure", sure);
					pg2.putExtra("PlayLoad", false);
					pg2.putExtra("fromTabHost", true);
					startActivity(pg2);
					overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

				} else
					Utills.ShowDialog(SureListActivity.this,getString(R.string.عدم_وجود_آخرین_مطالعه));
			}
		});
		//ListView
		final EditText inputSearch = (EditText)findViewById(R.id.tab_inputSearch);
		final ListView tab_lv = (ListView) findViewById(R.id.tab_lv);
		
		// Builds 90 entries, three for each of 30 juz: "j" plus the juz number, then two
		// consecutive numbers counting up from 1. For example, i=1 adds "j1","1","2" and i=30 adds
		// "j30","59","60".
		final List<String> listDataJoz = new ArrayList<String>();
		int j = 1;
		for (int i = 1; i <= 30; i++) {
			listDataJoz.add("j" + String.valueOf(i));
			listDataJoz.add(String.valueOf(j));
			j++;
			listDataJoz.add(String.valueOf(j));
			j++;
		}
		
		final ArrayList<Sure> sureha = new ArrayList<Sure>();
		// Reads every soore row, taking the name column whose name ends in G.Language.
		Cursor cur = DatabaseHelper.myDataBase.rawQuery("select * from soore", null);
		if (cur.getCount() > 0)
			while (cur.moveToNext()) {
				Sure s = new Sure(cur.getString(cur.getColumnIndex("name" + G.Language)), cur.getString(cur.getColumnIndex("number")),
						cur.getInt(cur.getColumnIndex("firstPage")), cur.getInt(cur.getColumnIndex("lastPage")),
						cur.getInt(cur.getColumnIndex("TedadAye")));
				sureha.add(s);
			}
		cur.close();
		// The adapter is given the application context, so its row clicks must start activities
		// with NEW_TASK, which SureListAdaptor does.
		final SureListAdaptor lvAdapter = new SureListAdaptor(getApplicationContext(), R.id.p1lstvu, sureha);
		inputSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		inputSearch.setTypeface(G.fontDefault);
		inputSearch.addTextChangedListener(new TextWatcher() {
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typed ی and ک are mapped to ي and ك before the chapter filter runs.
		lvAdapter.getFilter().filter(s.toString().replace('ی', 'ي').replaceAll("ک", "ك"));
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {
	}
});
		tab_lv.setAdapter(lvAdapter);
		txtSooreTab= (TextView)findViewById(R.id.txtSooreTab); 
		txtJozTab= (TextView)findViewById(R.id.txtJozTab); 
		
		txtSooreTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returning to the chapter tab builds a fresh adapter over the same sureha list
				// and restores text input.
				final SureListAdaptor lvAdapter = new SureListAdaptor(getApplicationContext(), R.id.p1lstvu, sureha);
				inputSearch.setInputType(InputType.TYPE_CLASS_TEXT);
				inputSearch.setTypeface(G.fontDefault);
				// addTextChangedListener adds to the box's earlier watchers rather than replacing
				// them, so every watcher added so far runs on each keystroke.
				inputSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lvAdapter.getFilter().filter(s.toString().replace('ی', 'ي').replaceAll("ک", "ك"));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
				tab_lv.setAdapter(lvAdapter);
				txtSooreTab.setTextColor(getResources().getColorStateList(R.drawable.black_text));
				txtJozTab.setTextColor(getResources().getColorStateList(R.drawable.gray_text));
			}
			});
		txtJozTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final JozListAdapter lvAdapter = new JozListAdapter(getApplicationContext(), listDataJoz);
				// The juz tab switches the search box to phone input for digits and filters on the
				// raw text, without mapping letters.
				inputSearch.setInputType(InputType.TYPE_CLASS_PHONE);
				inputSearch.setTypeface(G.fontDefault);
				inputSearch.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						lvAdapter.getFilter().filter(s.toString());
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				});
				tab_lv.setAdapter(lvAdapter);
				txtSooreTab.setTextColor(getResources().getColorStateList(R.drawable.gray_text));
				txtJozTab.setTextColor(getResources().getColorStateList(R.drawable.black_text));
			}
		});
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open help panel; otherwise it finishes with the push-up
			// animation. Other keys get the default handling.
			if (pHelp.getVisibility() == View.VISIBLE) {
				pHelp.setVisibility(View.GONE);
				eventConsumed = true;
			} else {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				eventConsumed = true;
			}
			break;
		default:
			eventConsumed = super.onKeyDown(keyCode, event);
		}
		return eventConsumed;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5001:
			// -1 is Activity.RESULT_OK. data is read without a null check, and each missing extra
			// falls back to 1.
			if (resultCode == -1) {
				Intent pg2 = new Intent(this, PageActivity.class);
				pg2.putExtra("Page", data.getIntExtra("Page", 1));
				pg2.putExtra("Aye", data.getIntExtra("Aye", 1));
				pg2.putExtra("Sure", data.getIntExtra("Sure", 1));
				pg2.putExtra("PlayLoad", false);
				pg2.putExtra("fromTabHost", true);
				startActivity(pg2);
				overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
			}

		}
	}

}
