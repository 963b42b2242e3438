/*
 * Shows one page of the Quran text from SQLite as tappable word views and plays its recitation,
 * with optional spoken and written translation. onCreate reads the Page, Sure, Aye and PlayLoad
 * extras, FillMyDataset loads the page's ayat into matnAyeha, and populateLinks lays them out in
 * rows. Taps go through playAye, playAyeRadif or playAyeTaTah, which fill allpath and playingList
 * via makeAdresses; playAll then starts recursiveplayer, whose download and completion callbacks
 * chain one aye after another. Playback state lives in shared fields (playMediacntr, AyeCntr,
 * LastPlayedSoore, LetItPlay, LastIsBesm) and in G. Changing page starts a fresh PageActivity and
 * finishes this one.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import ir.drararia.SmartQuran2.cls.Navigation;
import ir.drararia.SmartQuran2.cls.QuranText;
import ir.drararia.SmartQuran2.cls.QuranTextAudio;
import ir.drararia.SmartQuran2.cls.Sure;
import ir.drararia.SmartQuran2.libs.DatabaseHelper;
import ir.drararia.SmartQuran2.libs.SimpleGestureFilter;
import ir.drararia.SmartQuran2.libs.SplitView;
import ir.drararia.SmartQuran2.libs.Utills;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Receives swipe and double-tap callbacks from the SimpleGestureFilter created in onCreate;
 * onSwipe and onDoubleTap take no action.
 */
public class PageActivity extends Activity implements
		SimpleGestureFilter.SimpleGestureListener {
	int[] juzPages = { 1, 22, 42, 62, 82, 102, 121, 142, 162, 182, 201, 222,
			242, 262, 282, 302, 322, 342, 362, 382, 402, 422, 442, 462, 482,
			502, 522, 542, 562, 582 };
	/**
	 * Threshold of the premium gate: without G.mIsPremium, playback is allowed only on page 1 and
	 * on pages from 582 up. For example, page 300 opens premiumDialog while page 590 plays.
	 * btnDemo jumps to this page.
	 */
	int PrimumPage = 582;
	/**
	 * Indexed by G.PlayModeID and tested with contains(). Index 0 plays recitation only and index
	 * 1 plays translation audio only. Index 2 matches both words, so it plays the recitation and
	 * then the translation of each aye.
	 */
	final String[] PlayModeNames = { "Arabi", "Farsi", "ArabiFarsi" };
	ImageView imgBookmark;
	SplitView split_view;
	RelativeLayout MainLayout;
	ScrollView FootBar;
	downloader dow, dow2;
	/**
	 * m plays the recitation of the current aye, m2 its translation audio and m3 the BesmFileName
	 * clip. playAll, recursiveplayer, PlayTarjome and playBesm release and recreate them before
	 * reuse, while stopAllPlayers only stops them.
	 */
	MediaPlayer m, m2, m3;
	/**
	 * True while the stop icon is shown. Only showPlayButton writes it, and btnBL reads it to
	 * choose between stopping and starting.
	 */
	private boolean isPlay;
	private boolean PlayLoad;
	private String BesmFileName = "001001.mp3";
	ArrayList<Sure> surelist;
	ArrayList<QuranText> matnAyeha;
	ArrayList<QuranTextAudio> allpath;
	static LinearLayout pConnectionError;
	LinearLayout lnrLyot, pHelp, pLeft, pRight;
	static TextView txtConnectionError;
	TextView textbadi,textghabli;
	/**
	 * Glyph table for the numeric font G.fontNum. Element 0 is printed as a prefix and element n
	 * is used for sura n, as in SureUnicode[0] + " " + SureUnicode[firstsuraname].
	 */
	static String[] SureUnicode = { "\uFB8C", "\uFB8D", "\uFB8E", "\uFB8F",
			"\uFB90", "\uFB91", "\uFB92", "\uFB93", "\uFB94", "\uFB95",
			"\uFB96", "\uFB97", "\uFB98", "\uFB99", "\uFB9A", "\uFB9B",
			"\uFB9C", "\uFB9D", "\uFB9E", "\uFB9F", "\uFBA0", "\uFBA1",
			"\uFBA2", "\uFBA3", "\uFBA4", "\uFBA5", "\uFBA6", "\uFBA7",
			"\uFBA8", "\uFBA9", "\uFBAA", "\uFBAB", "\uFBAC", "\uFBAD",
			"\uFBAE", "\uFBAF", "\uFBB0", "\uFBB1", "\uFBD3", "\uFBD4",
			"\uFBD5", "\uFBD6", "\uFBD7", "\uFBD8", "\uFBD9", "\uFBDA",
			"\uFBDB", "\uFBDC", "\uFBDD", "\uFBDE", "\uFBDF", "\uFBE0",
			"\uFBE1", "\uFBE2", "\uFBE3", "\uFBE4", "\uFBE5", "\uFBE6",
			"\uFBE7", "\uFBE8", "\uFBE9", "\uFBEA", "\uFBEB", "\uFBEC",
			"\uFBED", "\uFBEE", "\uFBEF", "\uFBF0", "\uFBF1", "\uFBF2",
			"\uFBF3", "\uFBF4", "\uFBF5", "\uFBF6", "\uFBF7", "\uFBF8",
			"\uFBF9", "\uFBFA", "\uFBFB", "\uFBFC", "\uFBFD", "\uFBFE",
			"\uFBFF", "\uFC00", "\uFC01", "\uFC02", "\uFC03", "\uFC04",
			"\uFC05", "\uFC06", "\uFC07", "\uFC08", "\uFC09", "\uFC0A",
			"\uFC0B", "\uFC0C", "\uFC0D", "\uFC0E", "\uFC0F", "\uFC10",
			"\uFC11", "\uFC12", "\uFC13", "\uFC14", "\uFC15", "\uFC16",
			"\uFC17", "\uFC18", "\uFC19", "\uFC1A", "\uFC1B", "\uFC1C",
			"\uFC1D", "\uFC1E", "\uFC1F" };
	/**
	 * Same scheme for the juz label: element 0 is the prefix, followed by element joz, which is
	 * taken from the first row of the page query.
	 */
	static String[] JozUnicode = { "\uFC38", "\uFC39", "\uFC3A", "\uFC3B",
			"\uFC3C", "\uFC3D", "\uFC3E", "\uFC3F", "\uFC40", "\uFC41",
			"\uFC42", "\uFC43", "\uFC44", "\uFC45", "\uFC46", "\uFC47",
			"\uFC48", "\uFC49", "\uFC4A", "\uFC4B", "\uFC4C", "\uFC4D",
			"\uFC4E", "\uFC4F", "\uFC50", "\uFC51", "\uFC52", "\uFC53",
			"\uFC54", "\uFC55", "\uFC56", "\uFC57", "\uFC30", "\uFC31",
			"\uFC32", "\uFC33", "\uFC34", "\uFC35", "\uFC36", "\uFC37" };
	ImageView btnPlay;
	 Button btnBL, btnBR, btnTL, btnTC, btnTR;
	private ImageView imgReciter, imgRepeat;

	/**
	 * Sura from the Sure extra. When the whole page is played, makeAdresses skips suras before it,
	 * and it is set to -1 as soon as any aye has been queued.
	 */
	int SelectedSure ;
	boolean loaded = false;
	int playMediacntr = 0;
	/**
	 * Gate checked by recursiveplayer and by the prepared and completion callbacks. stopAllPlayers
	 * clears it so pending callbacks end the chain, and each play entry point sets it again.
	 */
	Boolean LetItPlay = false;
	/**
	 * When true, reaching the end of allpath opens the next page with PlayLoad set, so the new
	 * activity keeps playing. The single-aye entry points clear it.
	 */
	Boolean PlayCouninouse = false;
	/**
	 * Set before jumping to a chosen aye. It makes playAyeRadif highlight without playing, and it
	 * makes gotoPage add the fromTabHost extra. It is cleared when consumed.
	 */
	Boolean fromTabHost = false;
	/**
	 * pogressBar
	 */
	static ProgressBar prgSongLoadBar;
	int lastPer = 0;
	private SimpleGestureFilter detector;
	private Dialog premiumDialog;
	/**
	 * Becomes true when the BesmFileName clip starts and stays true until recursiveplayer has
	 * moved past the aye that followed the clip. While it is set, the clip's completion does not
	 * advance playMediacntr, so the same aye plays next.
	 */
	private boolean LastIsBesm = false;

	/**
	 * Aye number of the last started entry, read by makeAdresses as the resume point when the
	 * whole page is played. playBesm sets it to 0 so that recursiveplayer can tell the clip apart
	 * from the aye.
	 */
	int AyeCntr = 0;
	int LastPlayedSoore = -1;
	ArrayList<QuranText> playingList;
	/**
	 * PageNumber stays -1 when the activity starts without extras. FirstPage and LastPage bound
	 * gotoPage, which opens nothing for targets outside 1..604.
	 */
	int PageNumber = -1, SelectedAye  = -1, FirstPage = 1, LastPage = 604;
	int joz = -1, aye = 1;
	String suraName = "";
	int SooreNumberinAll = -1;

	TextView TxVutarjome;
	/**
	 * Number of the first sura on the page and that sura's first page. FillMyDataset fills them
	 * from the first query row, and firstsuraname is only written while it is still -1.
	 */
	int firstsuraname = -1, FirstPageOfSure = -1;
	ImageView imgCloseError;
	/**
	 * Number of times the current aye has started; it is compared with G.Repeat to decide between
	 * replaying and moving on.
	 */
	int repeatedTurn = 0;
	/**
	 * Read by the progress polling thread and cleared in onDestroy. It is volatile so the thread
	 * sees the change and leaves its loop.
	 */
	private volatile boolean pollProgress = true;

	@Override
	protected void onStart() {
		super.onStart();
		// Publishes this instance through G.activityPage until onDestroy clears it.
		G.activityPage = this;
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only shows a warning; the activity stays open.
		if (G.CurrentReciter == null) {
			Toast.makeText(G.context, "Can't load data", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop of the progress thread started in onCreate.
		pollProgress = false;
		G.activityPage = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// find resolution of screen
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		G.WindowHeight = displaymetrics.heightPixels;

		Utills.overrideFonts(this, findViewById(android.R.id.content),
				G.fontDefault);
		// detect gestures
		detector = new SimpleGestureFilter(this, this);
		// Preferences must be loaded before the code below reads G.preferences, fonts and sizes.
		G.loadPrefrences(this);
		((SplitView) findViewById(R.id.split_view)).maximizePrimaryContent();
		/** for first time help display * */
		Utills.resizeImage(this, R.id.imgHelp_Page_top, 0.357f);
		Utills.resizeImage(this, R.id.imgHelp_Page_bottom, 0.162f);

		pHelp = (LinearLayout) findViewById(R.id.pHelp);
		Utills.overrideFonts(this, findViewById(R.id.pHelp), G.fontMatn);
		// The help panel is shown only when the stored counter equals 1. The first visit reads 0,
		// hides the panel and stores 1. The second visit reads 1, shows it and stores 2. Later
		// visits read 2, 3 and so on, keep it hidden and keep incrementing the counter.
		int skipWelcome = G.preferences.getInt("HELP_PageInt", 0);
		if (skipWelcome == 1) {
			pHelp.setVisibility(View.VISIBLE);
		} else {
			pHelp.setVisibility(View.GONE);
		}
		skipWelcome++;
		SharedPreferences.Editor editor = G.preferences.edit();
		editor.putInt("HELP_PageInt", skipWelcome);
		editor.commit();

		// makeAdresses clears and refills playingList, so it must exist before any play path runs.
		playingList = new ArrayList<QuranText>();
		pConnectionError = (LinearLayout) findViewById(R.id.pConnectionError);
		txtConnectionError = (TextView) findViewById(R.id.txtConnectionError);
		txtConnectionError.setTypeface(G.fontDefault);
		imgCloseError = (ImageView) findViewById(R.id.imgCloseError);
		imgCloseError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pConnectionError.setVisibility(View.GONE);

			}
		});

		prgSongLoadBar = (ProgressBar) findViewById(R.id.prgSongLoadBar);
		prgSongLoadBar.setVisibility(View.GONE);
		// Polls the shared download counters every 50 ms and pushes the percentage to the UI
		// thread. The loop ends when the activity is destroyed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (pollProgress) {
					// post the download progress to the handler
					progressBarhandler.post(new Runnable() {
						public void run() {
							// The percentage uses double arithmetic: 30,000 of 120,000 bytes gives
							// 25. A zero total does not throw; 0/0 gives NaN, which the int cast
							// turns into 0.
							int per = (int) (G.downloadCompletedSize * 100.0 / G.downloadTotalSize);
							if (lastPer != per) {
								prgSongLoadBar.setProgress(per);
							}
						}
					});
					try {
						// The 50 ms sleep sets the polling rate. Each turn posts a fresh Runnable
						// so the ProgressBar is only touched on the main thread.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						Utills.ShowDialog(PageActivity.this,  getString(R.string.عدم_امکان_دانلوذ_فایل));
						e.printStackTrace();
					}
				}
			}
		})

		.start();

		MainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
		split_view = (SplitView) findViewById(R.id.split_view);
		split_view.maximizePrimaryContent();
		FootBar = (ScrollView) findViewById(R.id.content_translate);
		FootBar.setVisibility(View.GONE);
		// A single dialog is built once and shown from each gated play path: btnBL, PlayLoad,
		// playAye, playAyeRadif and playAyeTaTah.
		premiumDialog = new Dialog(this);
		premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		premiumDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		premiumDialog.setContentView(R.layout.premium_dialog);

		LinearLayout premium_dialog_layout = (LinearLayout) premiumDialog
				.findViewById(R.id.premium_dialog_layout);
		Utills.overrideFonts(G.context, premium_dialog_layout, G.fontDefault);

		final Button btnDisableSmartAction = (Button) premiumDialog
				.findViewById(R.id.btnDisableSmartAction);
		Log.d("smart", "s" + G.SmartActionID);
		premiumDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				// The extra detail text and the disable button appear only while G.SmartActionID
				// is non-zero.
				if (G.SmartActionID == 0) {
					((TextView) premiumDialog.findViewById(R.id.txtDetail2))
							.setVisibility(View.GONE);
					btnDisableSmartAction.setVisibility(View.GONE);
				} else {
					((TextView) premiumDialog.findViewById(R.id.txtDetail2))
							.setVisibility(View.VISIBLE);
					btnDisableSmartAction.setVisibility(View.VISIBLE);
				}
			}

		});
		btnDisableSmartAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the smart action off also forces translation display on and sound off,
				// so a word tap in playAyeRadif only highlights and shows the translation. Only
				// SmartActionID is saved to preferences here.
				G.SmartActionID = 0;
				G.ShowTarjome = true;
				G.PlaySound = false;
				SharedPreferences.Editor pref = G.preferences.edit();
				pref.putInt("SmartActionID", G.SmartActionID);
				// Commit the edits!
				pref.commit();
				premiumDialog.dismiss();
				Utills.ShowDialog(PageActivity.this, getString(R.string.غیرفعال_شدن_قلم_هوشمند));
			}
		});
		Button btnGoPurchace = (Button) premiumDialog
				.findViewById(R.id.btnGoPurchace);
		btnGoPurchace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				premiumDialog.dismiss();
				Intent intent = new Intent(PageActivity.this,
						MahsulatActivity.class);
				startActivity(intent);

				overridePendingTransition(R.anim.fast_fade_out,
						R.anim.fast_fade_in);
			}
		});
		Button btnDemo = (Button) premiumDialog.findViewById(R.id.btnDemo);
		btnDemo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				premiumDialog.dismiss();
				// Jumps to PrimumPage, the first page that plays without premium.
				gotoPage(PrimumPage, false, -1, -1);
			}
		});

		Button btnClose = (Button) premiumDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				premiumDialog.dismiss();
			}
		});

		ImageView view = (ImageView) findViewById(R.id.ImgVuHelp);
		btnTL = (Button) findViewById(R.id.btnTL);
		btnTL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pHelp.setVisibility(View.VISIBLE);
			}
		});
		ImageView view1 = (ImageView) findViewById(R.id.ImgVuSettings);
		btnBR = (Button) findViewById(R.id.btnBR);
		btnBR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						SettingActivity.class);
				// Request code 1 makes onActivityResult reload preferences and rebuild the word
				// layout.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
			}
		});
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnBL = (Button) findViewById(R.id.btnBL);
		btnBL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same gate as the other play paths: non-premium users pass only on page 1 or from
				// PrimumPage on.
				if (!G.mIsPremium && PageNumber != 1
						&& PageNumber < PrimumPage) {
					premiumDialog.show();
				} else {
					if (isPlay) {
						stopAllPlayers();
					} else {
						// Starting again plays the whole page from AyeCntr. After a stop, AyeCntr
						// still holds the last started aye, so playback resumes there.
						stopAllPlayers();
						findandresetAlltextView();
						LetItPlay = true;
						allpath = makeAdresses(matnAyeha, -1);
						PlayCouninouse = true;
						playAll();
					}
				}
			}
		});
		
		imgRepeat = (ImageView) findViewById(R.id.imgRepeat);

		imgReciter = (ImageView) findViewById(R.id.imgReciter);
		// Without a loaded reciter the image is left unset.
		if (G.CurrentReciter != null) {
			imgReciter.setImageBitmap(G.CurrentReciter.bitmapImage);
		}

		imgReciter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PageActivity.this,
						RecitationActivity.class);
				// Request code 2 runs only the common reload of preferences and reciter image in
				// onActivityResult.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
			}
		});

		imgReciter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.startAnimation(AnimationUtils.loadAnimation(G.context,
							R.anim.image_click));
					break;
				default:
					break;
				}
				// Returning false lets the click listener still fire after the press animation.
				return false;
			}
		});

		Bundle extras = getIntent().getExtras();
		// Without extras, PageNumber and SelectedAye keep -1, SelectedSure keeps 0, and these
		// values are still saved below.
		if (extras != null) {
			PageNumber = extras.getInt("Page");
			SelectedSure = extras.getInt("Sure");
			SelectedAye = extras.getInt("Aye");
			PlayLoad = extras.getBoolean("PlayLoad");
		}

		// Opening a page records it as last read. gotoPage passes -1 for sura and aye on plain
		// page turns, so those are stored as -1 and the page label click resolves them later.
		G.LastReadPage = PageNumber;
		G.LastReadSure = SelectedSure;
		G.LastReadAye = SelectedAye;

		SharedPreferences.Editor pref = G.preferences.edit();
		pref.putInt("LastReadPage", G.LastReadPage);
		pref.putInt("LastReadAye", G.LastReadAye);
		pref.putInt("LastReadSure", G.LastReadSure);
		pref.commit();

		TxVutarjome = (TextView) findViewById(R.id.TxVuTarjome);
		TxVutarjome.setTypeface(G.fontMatn);
		TxVutarjome.setTextSize(G.fontSizeTarjome + G.FontOffset);
		imgBookmark = (ImageView) findViewById(R.id.imgBookmark);
		// G.BookmarkPage holds a single page, with 0 meaning no bookmark. A tap either clears it
		// or moves it to this page, and the icon follows.
		if (PageNumber == G.BookmarkPage) {
			imgBookmark.setImageResource(R.drawable.bookmark_bookmarked);
		} else {
			imgBookmark.setImageResource(R.drawable.bookmarked_handset);
		}
		imgBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (PageNumber == G.BookmarkPage) {
					imgBookmark.setImageResource(R.drawable.bookmarked_handset);
					G.BookmarkPage = 0;
				} else {
					imgBookmark.setImageResource(R.drawable.bookmark_bookmarked);
					G.BookmarkPage = PageNumber;
				}
				SharedPreferences.Editor pref = G.preferences.edit();
				pref.putInt("BookmarkPage", G.BookmarkPage);
				// Commit the edits!
				pref.commit();
			}
		});
		// Must run before the labels below, because it sets joz and firstsuraname, which index the
		// glyph tables.
		FillMyDataset();

		TextView txvujoz = (TextView) findViewById(R.id.txtJoz);
		txvujoz.setTypeface(G.fontNum);
		txvujoz.setText(JozUnicode[0] + " " + JozUnicode[joz]);
		
		txvujoz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches SureListActivity to its juz tab through that activity's static view,
				// then closes this page.
				stopAllPlayers();
				SureListActivity.txtJozTab.performClick();
				finish();
			}
		});
		
		TextView textViewsurehName = (TextView) findViewById(R.id.txtSoore);
		textViewsurehName.setTypeface(G.fontNum);
		textViewsurehName.setText(SureUnicode[0] + " " + SureUnicode[firstsuraname]);
		textViewsurehName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same for the sura tab; RESULT_OK is set for the caller first.
				setResult(RESULT_OK);
				stopAllPlayers();
				SureListActivity.txtSooreTab.performClick();
				finish();

			}
		});

		TextView pageText = (TextView) findViewById(R.id.textViewpageNumber);
		pageText.setText(Utills.ReplaceAdad(PageNumber + ""));
		pageText.setTypeface(G.fontDefault);
		pageText.setOnClickListener(new View.OnClickListener() {
			private EditText findInput(ViewGroup np) {
				int count = np.getChildCount();

				// Searching through all child elements
				for (int i = 0; i < count; i++) {
					// Extracting the View at a given index
					View child = np.getChildAt(i);

					if (child instanceof ViewGroup) {

						// Recursive call
						findInput((ViewGroup) child);

					} else if (child instanceof EditText) {
						return (EditText) child;
					}
				}
				// The EditText was not found here
				return null;
			}

			@Override
			public void onClick(View arg0) {
				Navigation n = null;

				// Reads back the values saved in onCreate or findandcolortextView. The pair -1/-1
				// means the page was opened without a specific aye, so Navigation.setPage supplies
				// the sura and aye for the stored page.
				int sure = G.preferences.getInt("LastReadSure", 1);
				int aye = G.preferences.getInt("LastReadAye", 1);
				if (aye == -1 && sure == -1) {
					n = Navigation.setPage(G.preferences.getInt("LastReadPage",
							1));
					aye = n.aye;
					sure = n.sure;
				}
				final Intent pg2 = new Intent(PageActivity.this,
						NavigationActivity.class);
				pg2.putExtra("Aye", aye);
				pg2.putExtra("Sure", sure);
				// Request code 5001 brings Page, Sure and Aye back to onActivityResult.
				startActivityForResult(pg2, 5001);

			}
		});
		
		pLeft = (LinearLayout) findViewById(R.id.panLeft);
		pRight = (LinearLayout) findViewById(R.id.panRight);
		// On the last and first pages, the side without a neighbour gets a different background.
		if (PageNumber == LastPage) {
			pLeft.setBackgroundResource(R.drawable.bg4_4);
		} else {
			pLeft.setBackgroundResource(R.drawable.bg4);
		}

		textbadi = (TextView) findViewById(R.id.textViewNextPage);
		// The label is empty on the last page; a tap still calls gotoPage, which opens nothing for
		// 605.
		textbadi.setText(Utills.ReplaceAdadFarsi(PageNumber < LastPage ? PageNumber + 1 + "" : ""));
		textbadi.setTypeface(G.fontDefault);

		textbadi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoPage(PageNumber + 1, false, -1, -1);
					}
				});

		if (PageNumber == FirstPage) {
			pRight.setBackgroundResource(R.drawable.bg6_6);
		} else {
			pRight.setBackgroundResource(R.drawable.bg6);
		}
		textghabli = (TextView) findViewById(R.id.textViewPrePage);
		// Empty on the first page; a tap calls gotoPage with 0, which opens nothing.
		textghabli.setText(Utills.ReplaceAdadFarsi(PageNumber > FirstPage ? PageNumber - 1 + "" : ""));
		textghabli.setTypeface(G.fontDefault);
		textghabli
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoPage(PageNumber - 1, false, -1, -1);
					}
				});

		lnrLyot = (LinearLayout) findViewById(R.id.Pg2lnrLyot);
		populateLinks(lnrLyot, matnAyeha);

		// gotoPage sets PlayLoad when continuous playback rolls over. The new page starts with
		// AyeCntr 0, so it plays from its first queued aye once it is built.
		if (PlayLoad) {
			if (!G.mIsPremium && PageNumber != 1
					&& PageNumber < PrimumPage) {
				Log.d("premiumDialog", "premiumDialog1" + G.mIsPremium);
				premiumDialog.show();
			} else {
				LetItPlay = true;
				allpath = makeAdresses(matnAyeha, -1);
				PlayCouninouse = true;
				playAll();
			}

		}
		/**
		 * find and color textView of aye from extra Bundle
		 */
		if (extras != null) {
			// Extras from a navigation jump (fromTabHost or hizb) highlight the chosen word and
			// set the resume point, so the next play press starts there.
			if (extras.containsKey("fromTabHost") || extras.containsKey("hizb")) {
				findandcolortextView(SelectedAye, SelectedSure);
				AyeCntr = SelectedAye;
				LastPlayedSoore = SelectedSure;
			}
		}

	}

	/**
	 * Opens newPageNumber as a new PageActivity and finishes this one, passing PlayLoad, Sure and
	 * Aye as extras. Players are stopped in every case, but a page outside FirstPage..LastPage
	 * opens nothing and this activity stays. The transition depends on direction: one page back,
	 * one page forward, or any other jump.
	 */
	public void gotoPage(int newPageNumber, Boolean PlayLoad, int Sure, int Aye) {
		Log.d("clk", "gotoPage:" + newPageNumber);
		stopAllPlayers();
		final Intent pg2 = new Intent(getApplicationContext(),
				PageActivity.class);
		pg2.putExtra("PlayLoad", PlayLoad);
		pg2.putExtra("Aye", Aye);
		pg2.putExtra("Sure", Sure);
		pg2.putExtra("Page", newPageNumber);
		if (fromTabHost) {
			fromTabHost = false;
			pg2.putExtra("fromTabHost", true);
		}
		if (FirstPage <= newPageNumber && newPageNumber <= LastPage) {
			// The flip sound runs in the background only when a page change really follows.
			new LongOperation().execute("");
			startActivity(pg2);
			if (newPageNumber == PageNumber - 1) {
				overridePendingTransition(R.anim.activity_open_translate,
						R.anim.activity_close_scale);
			} else if (newPageNumber == PageNumber + 1) {
				overridePendingTransition(R.anim.activity_close_translate,
						R.anim.activity_close_scale);
			} else {
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
			}
			finish();
		}

	}

	/**
	 * Plays one of the raw sounds flip1, flip2 or flip3, picked at random, when the PlayFlip
	 * preference (default true) allows it. The player releases itself on completion. The pre, post
	 * and progress hooks do nothing.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			if (G.preferences.getBoolean("PlayFlip", true)) {
				Random rand = new Random();
				int n = rand.nextInt(3) + 1;
				int resID = G.context.getResources().getIdentifier("flip" + n,
						"raw", G.context.getPackageName());
				Log.d("snd", "" + n);
				MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
						resID);
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {

		// Each touch is passed to the gesture detector first and then dispatched normally, so taps
		// on words keep working.
		detector.onTouchEvent(me);

		return super.dispatchTouchEvent(me);

	}

	@Override
	public void onSwipe(int direction) {
		// Swipes are ignored while the help panel is visible, and no direction has an action.
		if (pHelp.getVisibility() != View.VISIBLE) {
			switch (direction) {
			default:
				break;
			}
		}
	}

	@Override
	public void onDoubleTap() {

	}

	/**
	 * Created during construction on the main thread, so the polling thread's posts run on the UI
	 * thread.
	 */
	private Handler progressBarhandler = new Handler();

	/**
	 * Reads the page's ayat, joined with the current translator's table, into matnAyeha, and reads
	 * all suras into surelist. The translator folder with slashes removed is used directly as the
	 * table name. The left join keeps ayat that have no translation row. The first row decides
	 * firstsuraname and joz. populateLinks and makeAdresses read these lists, so this must run
	 * first.
	 */
	private void FillMyDataset() {
		/**
		 * Load Quran
		 */
		Cursor cur = null;
		matnAyeha = new ArrayList<QuranText>();
		String Motarjem = G.CurrentFullTranslator.folder.replace("/", "");
		cur = DatabaseHelper.myDataBase
				.rawQuery(
						"Select  * from Quran  left join "
								+ Motarjem
								+ " on ayenumb=verse and soore=chapter  where page="
								+ PageNumber + " order by Soore asc", null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				if (firstsuraname == -1) {
					firstsuraname = cur.getInt(cur.getColumnIndex("Soore"));
					joz = cur.getInt(cur.getColumnIndex("Juz"));
				}
				String TarjomeBesmellah = "";
				// For aye 1 of any sura except 1 and 9, the translation gets a leading line. Three
				// known translator tables get a fixed text; for any other table only the newline
				// is added.
				if (cur.getInt(cur.getColumnIndex("AyeNumb")) == 1
						&& cur.getInt(cur.getColumnIndex("Soore")) != 9
						&& cur.getInt(cur.getColumnIndex("Soore")) != 1) {
					if (Motarjem.equals("fa_fooladvand")) {
						TarjomeBesmellah = "به نام خداوند رحمتگر مهربان";
					} else if (Motarjem.equals("MakaremKabiri")) {
						TarjomeBesmellah = "به نام خداوند بخشنده بخشایشگر";
					} else if (Motarjem.equals("fa_moezzi")) {
						TarjomeBesmellah = "بنام خداوند بخشاینده مهربان\u200c";
					}

					TarjomeBesmellah += "\n";
				}
				// Each translation ends with its aye number in parentheses, passed through
				// Utills.ReplaceAdadFarsi. The column read for the aye text depends on
				// G.NotationID through QuranText.getTextFiled.
				matnAyeha
						.add(new QuranText(cur.getInt(cur
								.getColumnIndex("Soore")), cur.getInt(cur
								.getColumnIndex("Radif")), // 1 2
								cur.getInt(cur.getColumnIndex("Aye")), // 3
								cur.getInt(cur.getColumnIndex("AyeNumb")), // 4
								cur.getString(cur.getColumnIndex(QuranText.getTextFiled(G.NotationID))),
								cur.getString(cur.getColumnIndex("search_text")), // 6
								TarjomeBesmellah
										+ cur.getString(cur
												.getColumnIndex("tr"))
										+ " ("
										+ Utills.ReplaceAdadFarsi(""
												+ cur.getInt(cur
														.getColumnIndex("AyeNumb")))
                                        + ")", // //7
								cur.getInt(cur.getColumnIndex("Page")), // //8
								cur.getString(cur.getColumnIndex("audio")), // //9
								cur.getInt(cur.getColumnIndex("Juz")), // //10
								cur.getInt(cur.getColumnIndex("Hizb")), // //11
								cur.getInt(cur.getColumnIndex("HizbStart")))); // //12

			}
		}
		cur.close();

		surelist = new ArrayList<Sure>();
		cur = DatabaseHelper.myDataBase.rawQuery(
				"select * from soore order by number asc", null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				// The row of the page's first sura also supplies suraName and FirstPageOfSure.
				// surelist is ordered by number, so populateLinks finds sura n at index n - 1.
				if (cur.getInt(cur.getColumnIndex("number")) == firstsuraname) {
					suraName = cur
							.getString(cur.getColumnIndex("name" + G.Language));
					FirstPageOfSure = cur.getInt(cur
							.getColumnIndex("firstPage"));
				}
				surelist.add(new Sure(cur
						.getString(cur.getColumnIndex("name" + G.Language)), cur
						.getString(cur.getColumnIndex("number")), cur
						.getInt(cur.getColumnIndex("firstPage")), cur
						.getInt(cur.getColumnIndex("lastPage")), cur
						.getInt(cur.getColumnIndex("TedadAye"))));

			}
		}
		cur.close();

	}

	void findandcolortextView(int Radif, int sooreNumb) {

		G.LastReadSure = sooreNumb;
		G.LastReadAye = Radif;

		SharedPreferences.Editor pref = G.preferences.edit();
		pref.putInt("LastReadPage", G.LastReadPage);
		pref.putInt("LastReadAye", G.LastReadAye);
		pref.putInt("LastReadSure", G.LastReadSure);
		pref.commit();
		if (Radif != -1) {
			int tedadsefrha = lnrLyot.getChildCount();
			for (int i = 0; i < tedadsefrha; i++) {
				LinearLayout vv = (LinearLayout) lnrLyot.getChildAt(i);
				int tedad1ha = vv.getChildCount();
				for (int j = 0; j < tedad1ha; j++) {
					// vv.getChildAt(j) is each word
					View vu = vv.getChildAt(j);
					QuranText m = (QuranText) vu.getTag();
					if (m != null && m.AyeNumbe != -3) {
						TextView txtvu = (TextView) vv.getChildAt(j);
						String strdf = txtvu.getText().toString();
						if (m.radif == Radif && m.soorenumber == sooreNumb && !strdf.contains("\uFD3F")) {
							txtvu.setFocusable(true);
							txtvu.setFocusableInTouchMode(true);

							txtvu.requestFocus();

							txtvu.setTextColor(G.HighLightTextColor);
						}
					}
				}
			}
		}

	}

	/**
	 * Restores G.TextColor on every tagged word whose radif equals Radif; untagged views are left
	 * alone. recursiveplayer calls it with the previous entry's radif before moving on.
	 */
	void findandresettextView(int Radif) {
		int tedadsefrha = lnrLyot.getChildCount();
		// set text Color
		for (int i = 0; i < tedadsefrha; i++) {

			LinearLayout vv = (LinearLayout) lnrLyot.getChildAt(i);
			int tedad1ha = vv.getChildCount();

			for (int j = 0; j < tedad1ha; j++) {
				// vv.getChildAt(j) is each word
				View vu = vv.getChildAt(j);
				QuranText matna = (QuranText) vu.getTag();
				if (matna != null) {

					if (matna.AyeNumbe != -3) {
						TextView txtvu = (TextView) vv.getChildAt(j);
						QuranText m = (QuranText) txtvu.getTag();
						if (m.radif == Radif) {
							txtvu.setTextColor(G.TextColor);
						}
					} else {
						if (((QuranText) vu.getTag()).AyeNumbe != -3) {
							TextView txtvu = (TextView) vu;
							txtvu.setTextColor(G.TextColor);
						}
					}

				}
			}
		}

	}

	/**
	 * Puts G.TextColor back on every tagged child of every row. It runs before a new play starts,
	 * so only the new aye ends up highlighted.
	 */
	void findandresetAlltextView() {
		int tedadsefrha = lnrLyot.getChildCount();
		// set text Color
		for (int i = 0; i < tedadsefrha; i++) {

			LinearLayout vv = (LinearLayout) lnrLyot.getChildAt(i);
			int tedad1ha = vv.getChildCount();

			for (int j = 0; j < tedad1ha; j++) {
				// vv.getChildAt(j) is each word
				View vu = vv.getChildAt(j);
				QuranText m = (QuranText) vu.getTag();
				if (m != null) {
					if (m.AyeNumbe != -3) {
						TextView txtvu = (TextView) vu;
						txtvu.setTextColor(G.TextColor);
					} else {
						if (m.AyeNumbe != -4) {
							TextView txtvu = (TextView) vu;
							txtvu.setTextColor(G.TextColor);
						}
					}
				}
			}
		}

	}

	/**
	 * true shows the play icon and marks playback as stopped; false shows the stop icon. Either
	 * way the connection error panel is hidden.
	 */
	private void showPlayButton(Boolean state) {
		pConnectionError.setVisibility(View.GONE);
		if (state) {
			btnPlay.setImageResource(R.drawable.play);
			isPlay = false;
		} else {
			btnPlay.setImageResource(R.drawable.stop);
			isPlay = true;
		}
	}

	/**
	 * Builds the audio queue for the given ayat and refills playingList alongside it. An item is
	 * queued only if it passes three tests: the resume point, the sura restriction (sooreNumber,
	 * or -1 for any sura) and the starting sura from SelectedSure.
	 */
	ArrayList<QuranTextAudio> makeAdresses(ArrayList<QuranText> matnAyat,
			int sooreNumber) {
		int StartAye = 0;
		Boolean addit = false;
		ArrayList<QuranTextAudio> adresha = new ArrayList<QuranTextAudio>();
		// The resume point applies only when the whole page list is passed in; the single-aye
		// entry points also set AyeCntr to 0 beforehand.
		if (matnAyat.size() == matnAyeha.size()) {
			StartAye = AyeCntr;
			Log.d("startAyer", StartAye + "");
		}
		// playingList is rebuilt in step with the returned list, so index i of allpath and of
		// playingList describe the same aye. recursiveplayer depends on that.
		playingList.clear();
		for (QuranText ss : matnAyat) {
			// f1 keeps ayat from the resume point on: the same aye or later in LastPlayedSoore,
			// any later sura, or everything when StartAye is 0. Example: AyeCntr 7 and
			// LastPlayedSoore 2 on a page holding 2:5 to 2:10 queue 2:7 to 2:10.
			Boolean f1 = (ss.AyeNumbe >= StartAye && ss.soorenumber == LastPlayedSoore)
					|| ss.soorenumber > LastPlayedSoore || StartAye == 0;
			Boolean f2 = sooreNumber == ss.soorenumber || sooreNumber == -1;
			// f3 drops suras before SelectedSure when sooreNumber is -1. Once the first item is
			// queued, SelectedSure becomes -1 and the test passes for everything after it.
			Boolean f3 = ss.soorenumber >= SelectedSure || sooreNumber != -1;
			addit = (f1 && f2 && f3);
			Log.d("make", "f1:" + f1 + " f2:" + f2 + " f3:" + f3 + "=" + addit
					+ "   sooreNumber:" + sooreNumber + "   StartAye:"
					+ StartAye + "   LastPlayedSoore:" + LastPlayedSoore
					+ "   ss.AyeNumbe:" + ss.AyeNumbe + "   ss.soorenumber:"
					+ ss.soorenumber + "    SelectedSure=" + SelectedSure);
			if (addit) {
				QuranTextAudio mstj = new QuranTextAudio(ss.Tarjome, ss.AyeNumbe, ss.radif,
						ss.AudioName, ss.soorenumber, ss.Joz, ss.Hizb,
						ss.HizbStart);
				adresha.add(mstj);
				playingList.add(ss);
				SelectedSure = -1;
			}

		}
		return adresha;
	}

	/**
	 * Marks that Chasbun glues onto the preceding word. Chasbun first requires a single character
	 * whose code is 1750 to 1770 and then compares it with these entries.
	 */
	String[] Chasbunakha = { "\u06D6", "\u06D7", "\u06D8", "\u06D9",
			"\u06DA", "\u06DB", "\u06DC", "\u06DD", "\u06DE", "\u06DF",
			"\u06E0", "\u06E1", "\u06E2", "\u06E4", "\u06E5", "\u06E6",
			"\u06E7", "\u06E8", "\u06E9", "\u06EA", "\u06EB", "\u06EC",
			"\u06ED" };

	/**
	 * Rebuilds ll as centred horizontal rows with one TextView per word, and adds a sura header
	 * before each aye 1. Words are collected in lstviewha and added in reverse order when a row is
	 * flushed, so the first word of a row sits at its right end. Row breaks come from measured
	 * widths against the display width minus 10. Each word view is tagged with its QuranText and
	 * wired for taps and long presses.
	 */
	private void populateLinks(LinearLayout ll, ArrayList<QuranText> matnha) {
		ll.removeAllViews();
		Typeface tpfont = Typeface.createFromAsset(getAssets(), "fonts/"
				+ getResources().getStringArray(R.array.FontNames)[G.FontNameID]);

		Display display = getWindowManager().getDefaultDisplay();
		int maxWidth = display.getWidth() - 10;

		TextView txtVu = new TextView(PageActivity.this, null,
				android.R.attr.textColorLink);
		txtVu.setText(" ");
		txtVu.setTextSize(G.fontSize + G.FontOffset);
		txtVu.measure(0, 0);
		// The measured width of one space at the current text size; it is the unit for the gaps
		// counted per word.
		int MinSpace = txtVu.getMeasuredWidth();

		if (matnha.size() > 0) {
			LinearLayout llAlso = new LinearLayout(PageActivity.this);
			LayoutParams Lyotprms = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			Lyotprms.setMargins(0, 1, 0, 0);
			Lyotprms.gravity = Gravity.CENTER;
			llAlso.setLayoutParams(Lyotprms);
			llAlso.setGravity(Gravity.CENTER);
			llAlso.setOrientation(LinearLayout.HORIZONTAL);

			int widthSoFar = 0;

			ArrayList<View> lstviewha = new ArrayList<View>();

			for (QuranText samItem : matnha) {
				int BesmDetector = 0;
				// Aye 1 starts a sura: the words so far are flushed as a row. Then the inflated
				// header is added, tagged with a -4 QuranText so it is not treated as an aye,
				// followed by an empty row before the sura's text.
				if (samItem.AyeNumbe == 1) {
					for (int i = lstviewha.size() - 1; i > -1; i--) {
						llAlso.addView(lstviewha.get(i));
					}
					ll.addView(llAlso);
					lstviewha.clear();

					llAlso = new LinearLayout(PageActivity.this);
					LayoutParams lytprms = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lytprms.gravity = Gravity.CENTER;
					lytprms.setMargins(0, 1, 3, 0);
					llAlso.setLayoutParams(lytprms);
					llAlso.setGravity(Gravity.CENTER);
					llAlso.setOrientation(LinearLayout.HORIZONTAL);

					// The new row starts from a small allowance instead of 0.
					widthSoFar = MinSpace + 3;

					LinearLayout llA = new LinearLayout(PageActivity.this);
					LayoutParams lytprms2 = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lytprms2.gravity = Gravity.CENTER;
					lytprms2.setMargins(0, 1, 3, 0);
					llA.setLayoutParams(lytprms2);
					llA.setGravity(Gravity.CENTER);
					llA.setOrientation(LinearLayout.HORIZONTAL);

					LayoutParams Lyotprms1 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					Lyotprms1.setMargins(10, 1, 10, 6);
					int soorenubm = samItem.soorenumber;
					LayoutInflater inflater = getLayoutInflater();
					View lst_item_view = inflater.inflate(
							R.layout.page_suretitr, null);

					// sura title header
					TextView textViewsooreNumber = (TextView) lst_item_view
							.findViewById(R.id.textViewsooreNumber);
					TextView textViewAyatTedad = (TextView) lst_item_view
							.findViewById(R.id.textViewAyatTedad);
					TextView textViewSuraName = (TextView) lst_item_view
							.findViewById(R.id.textViewSuraName);

					textViewsooreNumber.setText(Utills.ReplaceAdad(String
							.valueOf(samItem.soorenumber)));
					// The aya count comes from surelist at index sura - 1.
					textViewAyatTedad.setText(String.valueOf(Utills.ReplaceAdad(
							surelist.get(soorenubm - 1).TedadAyat + "")));
					textViewSuraName.setTypeface(G.fontNum);
					textViewSuraName.setText(SureUnicode[0] + " "
							+ SureUnicode[soorenubm]);
					QuranText newmtn3 = new QuranText(-4, -4, -4, -4, "", "",
							"", -4, "", -4, -4, -4);
					lst_item_view.setTag(newmtn3);
					ll.addView(lst_item_view);
					ll.addView(llA);
				}

				// Words are split on single spaces, and lone marks are then merged into the word
				// before them.
				String[] tikeha = samItem.Txt.split(" "); // Text Aye

				// تطبیق نگه داشتن اعراب به اصل کلمه
				tikeha = Chasbun(tikeha);

				ArrayList<String> arrStr = new ArrayList<String>();

				for (String tike : tikeha) {
					arrStr.add(tike);

				}

				if (samItem.payanAye == 0)
					arrStr.add("\uFD3E"
							+ Utills.ReplaceAdad(String.valueOf(samItem.AyeNumbe))
							+ "\uFD3F");

				for (int o = 0; o < arrStr.size(); o++) {
					// Each token is adapted to the selected font before it is measured.
					arrStr.set(o, QuranText.normalizeText(arrStr.get(o), G.FontNameID));
				}

				for (int o = 0; o < arrStr.size(); o++) {
					TextView txtSamItem = new TextView(PageActivity.this, null, android.R.attr.textColorLink);
					if (G.FontNameID == 6) {
						txtSamItem.setLineSpacing(1f, 1.5f);
					}
					LayoutParams Lyotprms1 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					Lyotprms1.setMargins(0, 1, 3, 0);
					Lyotprms1.gravity = Gravity.RIGHT;
					txtSamItem.setLayoutParams(Lyotprms1);
					txtSamItem.setGravity(Gravity.RIGHT);
					txtSamItem.setText(arrStr.get(o));
					txtSamItem.setTextSize(G.fontSize + G.FontOffset);
					txtSamItem.setTag(samItem);
					txtSamItem.setTypeface(tpfont);
					txtSamItem.setTextColor(G.TextColor);

					// Only that final number token is the aye marker. It decides between whole-aye
					// and single-word playback on tap, and between sharing and play-to-end on long
					// press.
					final Boolean isShomareAye = (o == (arrStr.size() - 1) && samItem.payanAye == 0);

					txtSamItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							stopAllPlayers();
							PageActivity.this.LetItPlay = true;
							findandresetAlltextView();
							final TextView self = (TextView) v;
							QuranText ss = (QuranText) self.getTag();
							if (isShomareAye) {
								// Tapping the marker plays the whole aye; tapping a word plays
								// only the entries with the same radif.
								playAye(ss.AyeNumbe, ss.soorenumber);
							} else {
								playAyeRadif(ss.AyeNumbe, ss.radif, ss.soorenumber);
							}
							if (G.VibrateTouch) {
								Vibrator v1 = (Vibrator) G.context
										.getSystemService(Context.VIBRATOR_SERVICE);
								v1.vibrate(100);
							}
						}
					});

					txtSamItem.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							final TextView self = (TextView) v;
							QuranText ss = (QuranText) self.getTag();
							if (!isShomareAye) {
								if (G.VibrateTouch) {
									Vibrator v1 = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
									v1.vibrate(50);
								}
								stopAllPlayers();
								LetItPlay = true;
								findandresetAlltextView();
								// A long press on a word plays from this aye to the last aye of
								// the same sura on this page.
								playAyeTaTah(ss.AyeNumbe, ss.soorenumber);
							} else {
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								// The shared text is the aye, its sura/aye reference and the
								// translation on a new line.
								shareIntent.putExtra(Intent.EXTRA_TEXT, ss.Txt + "(" + ss.soorenumber + "/" + ss.AyeNumbe + ")" + "\n" + ss.Tarjome);
								startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری آیه از طریق ..."));
							}
							return true;
						}
					});
					txtSamItem.measure(0, 0);

					// Each word reserves its own width plus three spaces and 3 px. With maxWidth
					// 710 and MinSpace 8, a 100 px word adds 127. A row already counting 600
					// therefore breaks when such a word brings it to 727.
					widthSoFar += txtSamItem.getMeasuredWidth() + (MinSpace * 3)
							+ 3;
					// A break also happens after BesmDetector has reached 4 on earlier words of
					// this aye. The test runs before the current word is counted, so the word
					// after the fourth match opens a new row.
					if (widthSoFar >= maxWidth || BesmDetector == 4) {
						if (BesmDetector == 4) {
							BesmDetector = 0;
						}
						for (int i = lstviewha.size() - 1; i > -1; i--) {
							llAlso.addView(lstviewha.get(i));
						}
						ll.addView(llAlso);
						lstviewha.clear();

						llAlso = new LinearLayout(PageActivity.this);
						LayoutParams lytprms = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						lytprms.gravity = Gravity.CENTER;
						lytprms.setMargins(0, 1, 3, 0);
						llAlso.setLayoutParams(lytprms);
						llAlso.setGravity(Gravity.CENTER);
						llAlso.setOrientation(LinearLayout.HORIZONTAL);

						lstviewha.add(txtSamItem);

						// The flushed row does not contain this word, so the count restarts from
						// the word's width plus one space.
						widthSoFar = txtSamItem.getMeasuredWidth() + MinSpace
								+ 3;
					} else {
						lstviewha.add(txtSamItem);
					}

					// In aye 1, each word equal to one of the four G.BesmStr entries is counted.
					if (samItem.AyeNumbe == 1) {
						if (txtSamItem.getText().toString()
								.equals(G.BesmStr[0])
								|| txtSamItem.getText().toString()
										.equals(G.BesmStr[1])
								|| txtSamItem.getText().toString()
										.equals(G.BesmStr[2])
								|| txtSamItem.getText().toString()
										.equals(G.BesmStr[3])) {
							BesmDetector++;
						}
					}

				}
			}

			// Flushes the last partial row.
			for (int i = lstviewha.size() - 1; i > -1; i--) {
				llAlso.addView(lstviewha.get(i));
			}
			ll.addView(llAlso);
		}
	}

	/**
	 * Shows the play icon, clears LetItPlay and LastIsBesm, and stops any player that is playing.
	 * Players are not released here; playAll, recursiveplayer, playBesm and PlayTarjome do that
	 * when they recreate them. Clearing LetItPlay is what ends the chain in pending prepared and
	 * completion callbacks.
	 */
	void stopAllPlayers() {

		showPlayButton(true);
		LastIsBesm = false;
		LetItPlay = false;
		if (m != null) {
			if (m.isPlaying()) {
				m.stop();
			}
		}
		if (m2 != null) {
			if (m2.isPlaying()) {
				m2.stop();
			}
		}

		if (m3 != null) {
			if (m3.isPlaying()) {
				m3.stop();
			}
		}
	}

	private String[] Chasbun(String[] tikeha) {
		ArrayList<String> TikehayeAsl = new ArrayList<String>();
		for (int iii = 0; iii < tikeha.length; iii++) {
			// if a lone annotation mark follows, attach it to this word
			if (iii < tikeha.length - 1) {
				int UniCode = (int) tikeha[iii + 1].charAt(0);
				if (tikeha[iii + 1].length() == 1 && UniCode >= 1750 && UniCode <= 1770) {
					for (String chasbi : Chasbunakha) {
						if (tikeha[iii + 1].equals(chasbi)) {
							tikeha[iii] += chasbi;
							TikehayeAsl.add(tikeha[iii]);
							Log.d("found_Char", iii + "");
							// Skips the mark so it is not also added as a word.
							iii++;
							break;
						}
					}
				} else {
					TikehayeAsl.add(tikeha[iii]);
				}
			} else {
				TikehayeAsl.add(tikeha[iii]);
			}
		}
		tikeha = new String[TikehayeAsl.size()];
		for (int iii = 0; iii < tikeha.length; iii++) {
			tikeha[iii] = TikehayeAsl.get(iii);
		}
		return tikeha;
	}

	/**
	 * Queues every aye of soorenumber on this page numbered AyeNumb or higher, then plays them
	 * once without rolling to the next page, behind the premium gate.
	 */
	void playAyeTaTah( final int AyeNumb, int soorenumber) {
		Log.d("akh", "playAyeTaTah");
		ArrayList<QuranText> pp = new ArrayList<QuranText>();
		for (QuranText mtn : matnAyeha) {
			if (mtn.AyeNumbe >= AyeNumb) {
				if (mtn.soorenumber == soorenumber) {
					pp.add(mtn);
				}
			}
		}
		// AyeCntr 0 disables the resume filter, so every collected aye is queued.
		AyeCntr = 0;
		allpath = makeAdresses(pp, soorenumber);
		PlayCouninouse = false;
		if (!G.mIsPremium && PageNumber != 1
				&& PageNumber < PrimumPage) {
			Log.d("premiumDialog", "premiumDialog5");
			premiumDialog.show();
		} else {
			playAll();
		}

	}

	/**
	 * Queues all entries of the single aye AyeNumb of SooreNumber and plays them without page
	 * rollover, behind the premium gate.
	 */
	void playAye(int AyeNumb, int SooreNumber) {
		Log.d("akh", "playAye");
		ArrayList<QuranText> pp = new ArrayList<QuranText>();
		for (QuranText mtn : matnAyeha) {
			if (mtn.AyeNumbe == AyeNumb && mtn.soorenumber == SooreNumber) {
				pp.add(mtn);
			}
		}
		AyeCntr = 0;
		allpath = makeAdresses(pp, SooreNumber);
		PlayCouninouse = false;
		if (!G.mIsPremium && PageNumber != 1
				&& PageNumber < PrimumPage) {
			Log.d("premiumDialog", "premiumDialog3");
			premiumDialog.show();
		} else {
			playAll();
		}
	}

	/**
	 * Queues only the entries that match aye, radif and sura, which is the single word group
	 * tapped.
	 */
	void playAyeRadif(int AyeNumb, int Radif, int SooreNumber) {
		Log.d("akh", "playAyeRadif:" + Radif);
		ArrayList<QuranText> pp = new ArrayList<QuranText>();
		for (QuranText mtn : matnAyeha) {
			if (mtn.AyeNumbe == AyeNumb && mtn.radif == Radif  && mtn.soorenumber == SooreNumber) {
				pp.add(mtn);
			}
		}
		AyeCntr = 0;
		allpath = makeAdresses(pp, SooreNumber);
		PlayCouninouse = false;
		// With G.PlaySound off, no audio is loaded: the first queued entry is highlighted, becomes
		// the resume point, and its translation is shown. playingList.get(0) requires at least one
		// matching entry.
		if (G.PlaySound) {
			// After a navigation jump the word is only highlighted and set as the resume point,
			// and the flag is consumed.
			if (fromTabHost) {
				fromTabHost = false;
				findandcolortextView(Radif, SooreNumber);
				AyeCntr = AyeNumb;
				LastPlayedSoore = SooreNumber;

			} else {
				if (!G.mIsPremium && PageNumber != 1
						&& PageNumber < PrimumPage) {
					Log.d("premiumDialog", "premiumDialog4");
					premiumDialog.show();
				} else {

					playAll();
				}
			}
		} else {

			playMediacntr = 0;
			LastPlayedSoore = playingList.get(playMediacntr).soorenumber;
			AyeCntr = playingList.get(playMediacntr).radif;
			findandcolortextView(playingList.get(playMediacntr).radif,
					playingList.get(playMediacntr).soorenumber);
			loadTarjome();
		}

	}

	/**
	 * Shows the translation of allpath at playMediacntr with double quotes removed, so
	 * playMediacntr must be a valid index. With G.ShowTarjome the split view gives the primary
	 * pane G.TarjomePos and the footer appears; otherwise the footer is hidden and the text area
	 * is maximised.
	 */
	public void loadTarjome() {

		TxVutarjome.setText(allpath.get(playMediacntr).tarjome
				.replace("\"", ""));
		TxVutarjome.setTextSize(G.fontSizeTarjome + G.FontOffset);

		if (G.ShowTarjome) {
			split_view.setPrimaryContentSize(G.TarjomePos);
			FootBar.setVisibility(View.VISIBLE);
		} else {
			split_view.maximizePrimaryContent();
			FootBar.setVisibility(View.GONE);

		}

	}

	/**
	 * Play All Ayeh
	 **/
	public void playAll() {
		// Does nothing unless LetItPlay is set. It shows the stop icon, recreates m, and sets
		// playMediacntr to -1 so the first recursiveplayer call advances to index 0. Any exception
		// shows the playback error dialog.
		Log.d("akh", "playAll");
		try {
			if (LetItPlay) {

				showPlayButton(false);
				// A released MediaPlayer cannot be used again, so a new one is created each time.
				if (m != null) {
					if (m.isPlaying()) {
						m.stop();
						m.release();
						m = new MediaPlayer();
					} else {
						m.release();
						m = new MediaPlayer();
					}
				} else {
					m = new MediaPlayer();
				}

				playMediacntr = -1;
				recursiveplayer();

			}
		} catch (Exception e) {
			Utills.ShowDialog(this, getString(R.string.خطا_در_پخش_صوت));
			Log.e("ErrorPlay", "erred");
			e.printStackTrace();
		}
	}

	/**
	 * Downloads BesmFileName into the reciter's folder and plays it on m3 before the aye that
	 * follows. It highlights radif 1 of the sura, shows Tarjome1 and sets LastIsBesm. AyeCntr is
	 * set to 0 first, so when the completion listener calls recursiveplayer it does not move past
	 * the pending aye.
	 */
	private void playBesm(final int SooreID, final String Tarjome1) {
		AyeCntr = 0;
		if (m3 != null) {
			if (m3.isPlaying()) {
				m3.stop();
				m3.release();
				m3 = new MediaPlayer();
				m3.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				m3.release();
				m3 = new MediaPlayer();
				m3.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}

		} else {
			m3 = new MediaPlayer();
			m3.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		Log.d("besm", "playBesm");
		downloader dow3 = new downloader(1, G.CurrentReciter.CurrentUrl + BesmFileName,
				G.sdcardPath + G.mp3SavePath + G.CurrentReciter.folder,
				BesmFileName, getApplicationContext());
		dow3.SetOnDownloadedEventListener(new downloader.OnDownloadedEventListener() {
			@Override
			public void onFinishedDownload(int Status, int id) {
				if (Status == 1) {
					try {

						m3.setDataSource(G.sdcardPath + G.mp3SavePath
								+ G.CurrentReciter.folder + BesmFileName);
						// Prepared synchronously, so m3 can start right after the listener is
						// attached.
						m3.prepare();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					findandcolortextView(1, SooreID);
					TxVutarjome.setText(Tarjome1);
					Log.d("besm", "2");
					m3.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.d("besm", "onCompletion");
							findandresettextView(-1);
							Log.d("besm", "play besm tamoom");
							if (LetItPlay)
								recursiveplayer();
						}

					});
					Log.d("besm", "3");
					LastIsBesm = true;
					m3.start();
				}

			}
		});
		dow3.start();
	}

	/**
	 * Advances to the next entry of allpath and starts it. It restores the previous word's colour,
	 * recreates m, shows the translation and updates AyeCntr and LastPlayedSoore. It then plays
	 * the opening clip, downloads and plays the recitation, or plays only the translation.
	 * Completion callbacks call it again, which forms the playback loop. Past the last entry it
	 * turns the page when PlayCouninouse is set, or else shows the play icon.
	 */
	void recursiveplayer() {
		if (playMediacntr > -1) {
			findandresettextView(playingList.get(playMediacntr).radif);
		}
		if (LetItPlay) {
			Log.d("INRECURSIVEPLAYER", "HERE");
			if (!LastIsBesm)
				playMediacntr++;

			// Trace for aye 1 at index k with a separate opening clip. The first visit plays the
			// clip, leaving LastIsBesm true and AyeCntr 0. After the clip neither increment runs,
			// so index k plays its aye, which sets AyeCntr back to 1. After that aye both
			// conditions hold, so the index moves to k+1 and the flag clears.
			if (AyeCntr == 1 && LastIsBesm) {
				playMediacntr++;
				LastIsBesm = false;
			}
			try {
				if (m != null) {
					if (m.isPlaying()) {
						m.stop();
						m.release();
						m = new MediaPlayer();
						m.setAudioStreamType(AudioManager.STREAM_MUSIC);
					} else {
						m.release();
						m = new MediaPlayer();
						m.setAudioStreamType(AudioManager.STREAM_MUSIC);
					}

				} else {
					m = new MediaPlayer();
					m.setAudioStreamType(AudioManager.STREAM_MUSIC);

				}
				Log.d(playMediacntr + "", allpath.size() + "");
				if (playMediacntr < (allpath.size())) {
					Log.d("INRECURSIVEPLAYER", "HERE2");
					repeatedTurn = 0;
					loadTarjome();
					AyeCntr = allpath.get(playMediacntr).Aye;
					LastPlayedSoore = allpath.get(playMediacntr).SooreNumber;
					// At a hizb start a toast names the position. Hizb % 4 picks the fraction
					// label (1 none, 2 one quarter, 3 half, 0 three quarters) and Hizb / 4 + 1
					// gives the group; Hizb 6 yields 1/4 of group 2.
					if (allpath.get(playMediacntr).HizbStart == 1) {
						String h = "";
						switch (allpath.get(playMediacntr).Hizb % 4) {
						case 0:
							h = "3/4";
							break;
						case 1:
							h = "";
							break;
						case 2:
							h = "1/4";
							break;
						case 3:
							h = "1/2";
							break;
						default:
							break;
						}
						h = h + " حزب " + ((allpath.get(playMediacntr).Hizb / 4) + 1) + "، جزء " + allpath.get(playMediacntr).Joz;
						Toast.makeText(G.context, Utills.ReplaceAdad(h), Toast.LENGTH_LONG).show();
					}
					// قبل از پخش آیه بسم الله ....
					if (PlayModeNames[G.PlayModeID].contains("Arabi") && !LastIsBesm && AyeCntr == 1 && LastPlayedSoore != 1
							&& LastPlayedSoore != 9 && G.CurrentReciter.AyaWithBesm == 0) {

						// The clip plays only in modes with recitation, before aye 1 of suras
						// other than 1 and 9, when G.CurrentReciter.AyaWithBesm is 0, and not when
						// it has just played.
						Log.d("besm", "gable besm");
						playBesm(LastPlayedSoore, allpath.get(playMediacntr).tarjome);
					} else {

						// The aye is highlighted through playingList, which shares its index with
						// allpath.
						findandcolortextView(
								playingList.get(playMediacntr).radif,
								playingList.get(playMediacntr).soorenumber);
						if (PlayModeNames[G.PlayModeID].contains("Arabi")) {
							Log.d("Arabi", "InPlay");


							// Downloads the current recitation file into the reciter's folder; the
							// listener below loads it into m.
							dow = new downloader(1, G.CurrentReciter.CurrentUrl
									+ allpath.get(playMediacntr).AudioFileName
									+ ".mp3", G.sdcardPath + G.mp3SavePath
									+ G.CurrentReciter.folder, allpath
									.get(playMediacntr).AudioFileName + ".mp3",
									getApplicationContext());
							dow.SetOnDownloadedEventListener(new downloader.OnDownloadedEventListener() {
								@Override
								public void onFinishedDownload(int Status, int id) {
									// The progress bar shown before dow.start() is hidden on
									// success and on failure alike.
									prgSongLoadBar.setVisibility(View.GONE);
									if (Status == 1) {
										Log.d("Download", "Finished");
										try {
											Log.d("error", "allpath.size:" + allpath.size() + "   playMediacntr:" + playMediacntr);
											m.setDataSource(G.sdcardPath + G.mp3SavePath + G.CurrentReciter.folder + allpath.get(playMediacntr).AudioFileName + ".mp3");

										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (SecurityException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}

										// Playback starts here, counting turn 1, and only if
										// LetItPlay is still set. It also starts fetching the
										// translation file in translation modes and prefetches the
										// next entry's recitation when there is one.
										m.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

											@Override
											public void onPrepared(
													MediaPlayer mp) {
												if (LetItPlay) {
													repeatedTurn++;
													try {
														if (G.Repeat > 1) {
															imgRepeat
																	.setImageBitmap(BitmapFactory
																			.decodeStream(getResources()
																					.getAssets()
																					.open("numbers/n"
																							+ repeatedTurn
																							+ ".png")));
															imgRepeat
																	.startAnimation(AnimationUtils
																			.loadAnimation(
																					G.context,
																					R.anim.repeat_tick));
														}
													} catch (IOException ex) {
													}
													m.start();
												}

												// FarsiTarjome
												if (PlayModeNames[G.PlayModeID]
														.contains("Farsi")) {
													dow2 = new downloader(
															1,
															G.CurrentFullTranslator.CurrentUrl
																	+ allpath
																			.get(playMediacntr).AudioFileName
																	+ ".mp3",
															G.sdcardPath
																	+ G.mp3SavePath
																	+ G.CurrentFullTranslator.folder,
															allpath
																	.get(playMediacntr).AudioFileName
																	+ ".mp3",
															getApplicationContext());

													dow2.start();
												}
												if (allpath.size() > playMediacntr + 1) {
													// LoadNext
													dow = new downloader(
															1,
															G.CurrentReciter.CurrentUrl
																	+ allpath
																			.get(playMediacntr + 1).AudioFileName
																	+ ".mp3",
															G.sdcardPath
																	+ G.mp3SavePath
																	+ G.CurrentReciter.folder,
															allpath
																	.get(playMediacntr + 1).AudioFileName
																	+ ".mp3",
															getApplicationContext());

													dow.start();
												}
											}
										});

										// With G.Repeat 3, the prepared callback counts turn 1,
										// the first two completions restart the aye as turns 2 and
										// 3, and the third completion moves on. In translation
										// modes PlayTarjome runs next and its completion continues
										// the chain; otherwise recursiveplayer is called directly.
										m.setOnCompletionListener(new OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												if (LetItPlay) {
													if (repeatedTurn < G.Repeat) {
														repeatedTurn++;
														try {
															if (G.Repeat > 1) {
																imgRepeat
																		.setImageBitmap(BitmapFactory
																				.decodeStream(getResources()
																						.getAssets()
																						.open("numbers/n"
																								+ repeatedTurn
																								+ ".png")));
																imgRepeat
																		.startAnimation(AnimationUtils
																				.loadAnimation(
																						G.context,
																						R.anim.repeat_tick));
															}
														} catch (IOException ex) {
														}
														m.start();
													} else {
														// FarsiTarjome
														// Active
														if (PlayModeNames[G.PlayModeID]
																.contains("Farsi")
																&& (AyeCntr != 0 || LastIsBesm == false)) {
															PlayTarjome(allpath
																	.get(playMediacntr).AudioFileName);
														} else {
															recursiveplayer();
														}
													}
												}
											}
										});
										try {
											// Synchronous prepare on the calling thread; an
											// IllegalStateException shows the error panel.
											m.prepare();
										} catch (IllegalStateException e) {
											ShowError(getString( R.string.امکان_دانلود_نیست));
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else {
										// A failed download shows the error panel and the play
										// icon, and the chain stops here.
										ShowError(getString(R.string.امکان_دانلود_نیست));
										showPlayButton(true);
									}

								}
							});
							dow.SetOnDownloadingEventListener(new downloader.OnDownloadingEventListener() {
								@Override
								public void onDownloading() {

								}
							});
							// The progress bar is visible only while the recitation file is being
							// fetched.
							prgSongLoadBar.setVisibility(View.VISIBLE);
							dow.start();

						}
						// Translation-only mode skips the recitation and goes straight to the
						// translation audio.
						if (PlayModeNames[G.PlayModeID].contains("Farsi") && !PlayModeNames[G.PlayModeID].contains("Arabi")) {
							// FarsiTarjome
							PlayTarjome(allpath.get(playMediacntr).AudioFileName);
						}
					}

				} else {// play next page
					// End of the queue. In continuous play, the next page opens with PlayLoad
					// true. On the last page gotoPage opens nothing, and its stopAllPlayers resets
					// the play icon.
					if (PlayCouninouse) {
						gotoPage(PageNumber + 1, true, -1, -1);
					} else
						showPlayButton(true);
				}

			} catch (Exception e) {
				// Any exception in this step shows a short toast and ends the chain.
				Toast.makeText(getApplicationContext(), "خطا در ارتباط",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays the translation audio for FileName on m2. It recreates the player, downloads the file
	 * into the translator's folder, prepares it and starts it from the prepared listener. Its
	 * completion calls recursiveplayer to move on; a failed download shows the error panel and the
	 * play icon instead.
	 */
	void PlayTarjome(final String FileName) {
		if (m2 != null) {
			if (m2.isPlaying()) {
				m2.stop();
				m2.release();
				m2 = new MediaPlayer();
				m2.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				m2.release();
				m2 = new MediaPlayer();
				m2.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		} else {
			m2 = new MediaPlayer();
			m2.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		Log.d("Farsi", "Play Farsi");
		dow2 = new downloader(1, G.CurrentFullTranslator.CurrentUrl + FileName
				+ ".mp3", G.sdcardPath + G.mp3SavePath
				+ G.CurrentFullTranslator.folder, FileName + ".mp3",
				getApplicationContext());
		dow2.SetOnDownloadedEventListener(new downloader.OnDownloadedEventListener() {
			@Override
			public void onFinishedDownload(int Status, int id) {
				if (Status == 1) {

					try {
						Log.d("FileName", FileName);
						m2.setDataSource(G.sdcardPath + G.mp3SavePath
								+ G.CurrentFullTranslator.folder + FileName
								+ ".mp3");

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					m2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							m2.start();
						}
					});

					m2.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							recursiveplayer();
						}
					});
					try {
						m2.prepare();
					} catch (IllegalStateException e) {

						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					ShowError(getString(R.string.امکان_دانلود_نیست));
					showPlayButton(true);
				}
			}
		});
		dow2.start();
	}

	/** StartOfErrorMedia **/
	public static  void ShowError(String ErrorMsg) {
		// An empty message hides the error panel; any other text also hides the download progress
		// bar and shows the panel. The views are static fields, so this acts on the views of the
		// most recently created page.
		if (ErrorMsg.equals("")) {
			pConnectionError.setVisibility(View.GONE);
		} else {
			prgSongLoadBar.setVisibility(View.GONE);
			pConnectionError.setVisibility(View.VISIBLE);
		}
		txtConnectionError.setText(ErrorMsg);
	}

	/** EndOfErrorMedia **/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result first reloads preferences and the reciter image.
		super.onActivityResult(requestCode, resultCode, data);

		G.loadPrefrences(this);
		((ImageView) findViewById(R.id.imgReciter))
				.setImageBitmap(G.CurrentReciter.bitmapImage);
		switch (requestCode) {
		case 1:

			// After settings, the translation size, the dataset and the word layout are rebuilt.
			// The current translation and highlight are then restored if playMediacntr is below
			// the size of playingList.
			G.loadPrefrences(this);
			TxVutarjome.setTextSize(G.fontSizeTarjome + G.FontOffset);
			// refresh layout of arbic text.

			FillMyDataset();

			lnrLyot = (LinearLayout) findViewById(R.id.Pg2lnrLyot);
			populateLinks(lnrLyot, matnAyeha);

			/**
			 * Load Old Tarjome in playing
			 */
			Log.d("akh", playMediacntr + "<" + playingList.size());
			if (playMediacntr < playingList.size()) {
				loadTarjome();
				findandcolortextView(playingList.get(playMediacntr).radif,
						playingList.get(playMediacntr).soorenumber);
			}
			break;

		case 2:
			break;
		case 5001:
			// On the same page, the chosen aye is highlighted without playing, because fromTabHost
			// sends playAyeRadif to its highlight branch when G.PlaySound is on; the aye number is
			// passed as both aye and radif. Another page is opened with fromTabHost so the new
			// activity highlights it.
			if (resultCode == RESULT_OK) {
				int page = data.getIntExtra("Page", 1);
				int sure = data.getIntExtra("Sure", 1);
				int aye = data.getIntExtra("Aye", 1);
				if (page == PageNumber) {
					stopAllPlayers();
					LetItPlay = true;
					fromTabHost = true;
					findandresetAlltextView();
					playAyeRadif(aye, aye, sure);
				} else {
					fromTabHost = true;
					gotoPage(page, false, sure, aye);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the help panel first; when the panel is not visible it stops playback
			// and closes the page.
			if (pHelp.getVisibility() == View.VISIBLE) {
				pHelp.setVisibility(View.GONE);
				break;
            } else {
                stopAllPlayers();
                finish();
				break;
			}

		case KeyEvent.KEYCODE_MENU:
			// Menu opens settings with request code 1, like btnBR.
			Intent i = new Intent(getApplicationContext(), SettingActivity.class);
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	/**
	 * Looks up the page of the given sura and aye through its own DatabaseHelper and returns -1
	 * when no row matches. A failure to create the database is thrown as an Error, and a
	 * SQLException from opening it is rethrown.
	 */
	public int pageNumber(final int sooreNumber, final int ayeNumber) throws Error {
		int retValue = -1;
		DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
		try {
			dbhelper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}

		try {
			dbhelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select Page from Quran where Soore="
				+ String.valueOf(sooreNumber) + " AND AyeNumb="
				+ String.valueOf(ayeNumber), null);

		if (cur.getCount() > 0) {
			cur.moveToFirst();
			retValue = cur.getInt(0);
		}
		return retValue;
	}
}
