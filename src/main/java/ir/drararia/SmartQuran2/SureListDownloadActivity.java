/*
 * Lists the suras with how many of their aye audio files the chosen reciter already has on
 * storage, and downloads the missing ones either for one sura or for all 114. Downloads run as a
 * chain of AsyncTasks that fetch one file each: every task's onPostExecute advances the sura and
 * aye cursor fields and calls resDownload or resDownloadAll again, which starts the next task.
 * Both chains share downloadStarted, downloadCanceled and downloadFailed, and each shows its own
 * managed progress dialog whose cancel button stops the current byte loop. When a chain ends or is
 * cancelled, loadSure recounts the files and reloadSure redraws the list at the same scroll point.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import ir.drararia.SmartQuran2.cls.Reciter;
import ir.drararia.SmartQuran2.cls.Sure;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.DatabaseHelper;
import ir.drararia.SmartQuran2.libs.Utills;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class SureListDownloadActivity extends Activity {

	/**
	 * Cursor of the all-suras chain: the 1-based sura and aye of the file being fetched, advanced
	 * in DownloadFileFromURLAll.onPostExecute.
	 */
	int DownloadSoreAll,DownloadAyeAll;

	/**
	 * Cursor of the single-sura chain; DownloadSore stays fixed while DownloadAye runs from 1 up
	 * to DownloadTotal.
	 */
	int DownloadAye,DownloadSore;

	ImageView imgDownloadAll;

	/**
	 * Shared by both chains, so while either one runs, a new request only re-shows a dialog
	 * instead of starting a second task; onPostExecute clears it before asking for the next file.
	 */
	public Boolean downloadStarted = false;
	/**
	 * Written by the dialog cancel buttons on the UI thread and read on every byte of the
	 * background read loop.
	 */
	public Boolean downloadCanceled = false;
	/**
	 * Reset only when a chain starts at its first file, so one failed file anywhere in the chain
	 * turns the final message into the failure one.
	 */
	public boolean downloadFailed = false;

	/**
	 * Sizes in KB rounded to one decimal, shown in the dialog message next to the percentage.
	 */
	public double downloadCompletedSize = 0;
	public double downloadTotalSize = 0;


	TextView txtBookmark,txtLastRead,txtTotalSize, txtHelp;

	ListView p1lstvu;

	SureListDownloadAdaptor adptr1;

	/**
	 * Ids passed to showDialog; onCreateDialog builds pDialog for the first and pDialogAll for the
	 * second.
	 */
	public static final int progress_bar_type = 0; 
	public static final int progress_bar_type_All = 1;
	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session here; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); }
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sure_download_activity);

		// Keeps the screen on so long download chains are not interrupted by the display sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Utills.overrideFonts(this, this.findViewById(android.R.id.content), G.fontDefault);

		// Falls back to reciter 1 only when the intent has no extras at all; if extras exist
		// without the key, getInt yields 0.
		int RecitationID =1 ; 
		Bundle extras = getIntent().getExtras(); 

		if (extras !=null)
		{

			RecitationID = extras.getInt("RecitationID");}
		// mReciter must be set before loadSure, which builds its folder path from mReciter.folder.
		mReciter= Reciter.Load(RecitationID);

		sureha = new ArrayList<Sure>();
		loadSure(sureha);

		imgDownloadAll = (ImageView) findViewById(R.id.imgDownloadAll);

		imgDownloadAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!G.mIsPremium)
				{
					Utills.ShowDialog(SureListDownloadActivity.this,getString(R.string.محدودیت_دانلود));


				} else{
					// Starts the all-suras chain at sura 1, aye 1 and stops after sura 114.
					DownloadAyeAll = 1;
					DownloadSoreAll = 1;
					DownloadTotalAll = 114;

					resDownloadAll(); }
			}
		});	

		txtTotalSize = (TextView) findViewById(R.id.txtTotalSize);

		// The three bitrate views must be found before loadReciterInfos fills them.
		imgBtnBitRates[0] = (ImageView) findViewById(R.id.imgBtnBitrate1);
		imgBtnBitRates[1] = (ImageView) findViewById(R.id.imgBtnBitrate2);
		imgBtnBitRates[2] = (ImageView) findViewById(R.id.imgBtnBitrate3);

		TextView txtCurrentRecitation = (TextView) findViewById(R.id.txtCurrentRecitation);
		ImageView imgCurrentRecitation = (ImageView) findViewById(R.id.imgCurrentRecitation);

		Reciter.loadReciterInfos(imgBtnBitRates, imgCurrentRecitation, txtCurrentRecitation, txtTotalSize, mReciter);

		p1lstvu = (ListView) findViewById(R.id.p1lstvu);

		adptr1 = new SureListDownloadAdaptor(getApplicationContext(), R.id.p1lstvu,  sureha);

		p1lstvu.setAdapter(adptr1);
		
		p1lstvu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions 1 to 76 are only downloadable in the premium version
				if (position >0 && position < 77 && !G.mIsPremium)
				{
					Utills.ShowDialog(SureListDownloadActivity.this,getString(R.string.محدودیت_دانلود));
				}
				else if ((sureha.get(position).lastPage) ==  (sureha.get(position).TedadAyat))
				{
					Utills.ShowDialog(SureListDownloadActivity.this,getString(R.string.کلیه_فایلها_هست));
				}
				else {
					DownloadAye = 1;
					// NumbOfSure is a string and is parsed to the sura number used in the file
					// URL; DownloadTotal is the number of ayat to fetch.
					DownloadSore = Integer.valueOf(sureha.get(position).NumbOfSure);
					DownloadTotal = sureha.get(position).TedadAyat; 
					resDownload();
				}
			}

		});


	}


	/**
	 * Rebuilds sureha in place from the soore table; for each sura it counts which files named
	 * from zerroPad3 of the sura number, zerroPad3 of the aye and ".mp3" exist in the reciter
	 * folder. If the folder is missing, every count is 0. The sura number comes from column 0, and
	 * the name column is picked by G.Language.
	 */
	public void loadSure(ArrayList<Sure> sureha) throws Error{ 
		String column1 = "name" + G.Language;
		String column2 = "number";
		String column3 = "firstPage";
		String column4 = "TedadAye";

		Cursor cur = DatabaseHelper.myDataBase.rawQuery("select * from soore", null);
		String path = G.sdcardPath+ G.mp3SavePath + mReciter.folder;
		File f = new File(path);
		int ct =0;
		// Names of files already saved for this reciter, looked up by indexOf for each expected
		// file.
		ArrayList<String> MyList = new ArrayList<String>();
		if (f.exists())
		{
			File file[] = f.listFiles();

			for (int i=0; i < file.length; i++)
			{

				MyList.add(file[i].getName()) ;


			}
		}

		sureha.clear();
		if(cur.getCount()>0) {
			while (cur.moveToNext()) {
				// Count the aye files of this sura that are already on the storage
				ct =0;
				for(int i=1;i<=cur.getInt(cur.getColumnIndex(column4));i++){
					String sure = Utills.zerroPad3(cur.getInt(0));
					String aye = Utills.zerroPad3(i);
					String s = sure + aye + ".mp3";

					if (MyList.indexOf(s) > -1)
					{ ct = ct +1;
					}

				}



				// The count ct becomes the field that later code compares with TedadAyat to decide
				// whether a sura is complete.
				sureha.add(new Sure(
						cur.getString(cur.getColumnIndex(column1)),
						cur.getString(cur.getColumnIndex(column2)), cur
						.getInt(cur.getColumnIndex(column3)), ct 
						, cur.getInt(cur.getColumnIndex(column4))
						)
						);
			}
		}
		cur.close();
	}


	/**
	 * Replaces the adapter and restores the scroll point: it saves the first visible position and
	 * its child's top offset, then reapplies both with setSelectionFromTop. When no child is
	 * shown, the offset is 0.
	 */
	public void reloadSure(ArrayList<Sure> sureha) {

		adptr1 = new SureListDownloadAdaptor(getApplicationContext(), R.id.p1lstvu,
				sureha);

		int fVisible = p1lstvu.getFirstVisiblePosition();
		View vFirst = p1lstvu.getChildAt(0);
		int pos=0 ;
		if (vFirst != null) {int pos2=vFirst.getTop();
		pos=pos2;}

		p1lstvu.setAdapter(adptr1);	
		p1lstvu.setSelectionFromTop(fVisible, pos);
	}

	int DownloadTotal=0;
	int DownloadTotalAll=0;

	/**
	 * Starts the next task of the all-suras chain for the file at DownloadSoreAll and
	 * DownloadAyeAll, or re-shows the dialog if a task is already running. With no connection, the
	 * chain stops with an error dialog.
	 */
	public void resDownloadAll() {


		ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());

		// Check if Internet present
		if (cd.isConnectingToInternet()) {
			// Internet Connection is Present
			if (!downloadStarted) {
				downloadCanceled = false;
				new DownloadFileFromURLAll().execute(mReciter.CurrentUrl+ Utills.zerroPad3(DownloadSoreAll) + Utills.zerroPad3(DownloadAyeAll) + ".mp3");

			}
			else {
				pDialogAll.show();

			}

		} else {
			// Internet connection is not present
			Utills.ShowDialog(this, getString(R.string.خطای_اینترنت));

		}
		
	}
	/**
	 * Same as resDownloadAll for the single-sura chain, using DownloadSore and DownloadAye.
	 */
	public void resDownload() {
		

		ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());

		// Check if Internet present
		if (cd.isConnectingToInternet()) {
			// Internet Connection is Present
			if (!downloadStarted) {
				downloadCanceled = false;
				new DownloadFileFromURL().execute(mReciter.CurrentUrl + Utills.zerroPad3(DownloadSore) + Utills.zerroPad3(DownloadAye) + ".mp3");

			}
			else {

				pDialog.show();
			}

		} else {
			// Internet connection is not present
			Utills.ShowDialog(this, getString(R.string.خطای_اینترنت));
		}
		
	}

	/**
	 * Managed dialogs: the activity calls this only on the first showDialog for an id and later
	 * re-shows the cached dialog, so each ProgressDialog and its cancel listener are created once.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case progress_bar_type:

			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.درحال_دانلود));
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgress(0);
			pDialog.setCancelable(false);

			pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
					getString(R.string.انصراف),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only raises the flag; the running task notices it in its read loop,
							// returns early, and onPostExecute reloads the list without continuing
							// the chain.
							downloadCanceled = true;
							pDialog.setProgress(0);
							dialog.dismiss();

						}
					});

			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
			return pDialog;
		case progress_bar_type_All:

			pDialogAll = new ProgressDialog(this);
			pDialogAll.setMessage(getString(R.string.درحال_دانلود));
			pDialogAll.setIndeterminate(false);
			pDialogAll.setMax(100);
			pDialogAll.setProgress(0);
			pDialogAll.setCancelable(false);

			pDialogAll.setButton(ProgressDialog.BUTTON_NEGATIVE,
					getString(R.string.انصراف),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadCanceled = true;
							pDialogAll.setProgress(0);
							dialog.dismiss();

						}
					});

			pDialogAll.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialogAll.setCancelable(false);
			pDialogAll.show();
			return pDialogAll;

		default:
			return null;
		}
	}

	// Downloads the ayat of all suras, one file per task
	class DownloadFileFromURLAll extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// downloadFailed is cleared only for the very first file of the whole chain, so a
			// failure in any later file is kept until the end.
			if (DownloadSoreAll == 1 && DownloadAyeAll == 1) downloadFailed = false;
			super.onPreExecute();
			showDialog(progress_bar_type_All);
		}

		@Override
		protected String doInBackground(String... f_url) {
			downloadStarted = true;
			try {
				String SavePath = G.sdcardPath+ G.mp3SavePath + mReciter.folder ;
				Log.d("RCVDadress",SavePath + f_url[0]);
				int TIMEOUT_CONNECTION = 60000;
				int TIMEOUT_SOCKET = 60000;
				Utills.makeFolder(SavePath);
				URL url;
				String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(f_url[0]);
				String FileName = URLUtil.guessFileName(f_url[0], null, fileExtenstion);;
				url = new URL(f_url[0]);
				File file = new File(SavePath, FileName);
				// A file that already exists is not fetched again.
				if (!file.exists()) {
					URLConnection uconn = url.openConnection();
					uconn.setReadTimeout(TIMEOUT_CONNECTION);
					uconn.setConnectTimeout(TIMEOUT_SOCKET);
					// Read the whole file into memory
					InputStream is = uconn.getInputStream();
					int lenghtOfFile = uconn.getContentLength();

					BufferedInputStream bufferinstream = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(5000);
					int current = 0;
					int lastPer = 0;
					// The whole response is read one byte at a time into memory and written to
					// disk only once the stream ends, so a cancelled download leaves no partial
					// file.
					while ((current = bufferinstream.read()) != -1 && !downloadCanceled) {
						baf.append((byte) current);
						downloadCompletedSize = Utills.round((baf.length() / 1024.0), 1);
						downloadTotalSize = Utills.round((lenghtOfFile / 1024.0), 1);

						// Example: 512 KB received of 2048 KB gives per = (int)(512 * 100 / 2048)
						// = 25; progress is published only when this whole percent changes.
						int per = (int) (downloadCompletedSize * 100.0 / downloadTotalSize);

						if (lastPer != per) {
							publishProgress("" + (int) per);
						}

						lastPer = per;				    	    				    	
					}
					if (downloadCanceled) {
						return null;
					}

					// Output the stream to a file
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(baf.toByteArray());
					fos.flush();
					fos.close();


					int dotindex = FileName.lastIndexOf('.');
					String nameOnly = "";
					if (dotindex >= 0) {
						nameOnly = FileName.substring(0, dotindex);
					}	

				} else {
					Log.d("hastesh", "file " + DownloadAyeAll + " DarHafezeHAset");
					resDownloadAll();
				}

			} catch (Exception e) {
				pDialogAll.setProgress(0);
				downloadFailed = true;
				Log.e("Error: ", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			pDialogAll.setProgress(Integer.parseInt(progress[0]));
			pDialogAll.setMessage(getString(R.string.درحال_دانلود_آیه_از) + DownloadAyeAll + getString(R.string.از) + getString(R.string.سوره) + DownloadSoreAll + " (" + downloadCompletedSize + "/" + downloadTotalSize +"KB)");
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Must be cleared before resDownloadAll is called below, or that call would only
			// re-show the dialog instead of starting the next task.
			downloadStarted = false;
			pDialogAll.setProgress(0);
			if (downloadCanceled) {
				downloadCanceled = false;
				loadSure(sureha);
				reloadSure(sureha);
			} else {

				// Indexing with DownloadSoreAll - 1 assumes that row n - 1 of sureha is sura n, as
				// loaded from the soore table.
				Log.d("dow","DownloadSoreAll:" +DownloadSoreAll+ " DownloadAyeAll:"+DownloadAyeAll + "TedadAyat:"+ sureha.get(DownloadSoreAll -1 ).TedadAyat);
				if ((DownloadSoreAll) <= DownloadTotalAll){
					{
						// A sura whose files are all present is skipped
						if (sureha.get(DownloadSoreAll -1).lastPage ==  (sureha.get(DownloadSoreAll - 1).TedadAyat) )
						{
							Log.d("dow", "1");
							DownloadAyeAll = 1;
							DownloadSoreAll = DownloadSoreAll + 1;

						}
						else {

							// Example: for a sura of 7 ayat, aye 7 fails this test, so the cursor
							// moves to sura + 1, aye 1; after sura 114 it becomes 115, which
							// exceeds DownloadTotalAll and ends the chain.
							if ( DownloadAyeAll < sureha.get(DownloadSoreAll - 1).TedadAyat){
								DownloadAyeAll = DownloadAyeAll + 1; 
								Log.d("dow", "2");}
							else 
							{ Log.d("dow", "3");
							DownloadAyeAll = 1;
							DownloadSoreAll = DownloadSoreAll + 1; 
							}

						}

						Log.d("dow","Raftim badi" +DownloadSoreAll+ ":" + DownloadAyeAll);
						if (DownloadSoreAll <= DownloadTotalAll){resDownloadAll();}

						else {
							Log.d("dow", "tamoom shod all");
							if (downloadFailed) {
								Utills.ShowDialog(SureListDownloadActivity.this, getString(R.string.دانلود_ناموفق));
							} else {
								Utills.ShowDialog(SureListDownloadActivity.this, getString(R.string.دانلود_موفق));
							}
							// Dismisses the managed all-suras dialog once the chain is finished,
							// then recounts and redraws the list so the new files show.
							dismissDialog(progress_bar_type_All);
							loadSure(sureha);
							reloadSure(sureha);
						}

					}

				}

			}		

		}

	}

	// Downloads the ayat of one sura, one file per task
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Clears downloadFailed only when the chain starts at aye 1, so an earlier failure is
			// kept until the end.
			if (DownloadAye == 1) downloadFailed = false;
			super.onPreExecute();
			showDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... f_url) {
			downloadStarted = true;
			try {
				String SavePath = G.sdcardPath+ G.mp3SavePath + mReciter.folder ;
				Log.d("RCVDadress",SavePath + f_url[0]);
				int TIMEOUT_CONNECTION = 60000;
				int TIMEOUT_SOCKET = 60000;
				Utills.makeFolder(SavePath);
				URL url;
				String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(f_url[0]);
				String FileName = URLUtil.guessFileName(f_url[0], null, fileExtenstion);;
				url = new URL(f_url[0]);
				File file = new File(SavePath, FileName);
				// A file that already exists is not fetched again.
				if (!file.exists()) {
					URLConnection uconn = url.openConnection();
					uconn.setReadTimeout(TIMEOUT_CONNECTION);
					uconn.setConnectTimeout(TIMEOUT_SOCKET);
					// Read the whole file into memory
					InputStream is = uconn.getInputStream();
					int lenghtOfFile = uconn.getContentLength();

					BufferedInputStream bufferinstream = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(5000);
					int current = 0;
					int lastPer = 0;
					// Reads the whole file byte by byte into memory and stops early if
					// downloadCanceled is raised; the file is written only after the loop ends.
					while ((current = bufferinstream.read()) != -1 && !downloadCanceled) {
						baf.append((byte) current);
						downloadCompletedSize = Utills.round((baf.length() / 1024.0), 1);
						downloadTotalSize = Utills.round((lenghtOfFile / 1024.0), 1);

						// Percent of the file received so far, from the KB values; progress is
						// published only when it changes.
						int per = (int) (downloadCompletedSize * 100.0 / downloadTotalSize);

						if (lastPer != per) {
							publishProgress("" + (int) per);
						}

						lastPer = per;				    	    				    	
					}
					if (downloadCanceled) {
						return null;
					}

					// Output the stream to a file
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(baf.toByteArray());
					fos.flush();
					fos.close();


					int dotindex = FileName.lastIndexOf('.');
					String nameOnly = "";
					if (dotindex >= 0) {
						nameOnly = FileName.substring(0, dotindex);
					}	

				} else {
					Log.d("hastesh", "file " + DownloadAye + " DarHafezeHAset");
					resDownload();
				}

			} catch (Exception e) {
				pDialog.setProgress(0);
				downloadFailed = true;
				Log.e("Error: ", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			pDialog.setProgress(Integer.parseInt(progress[0]));
			pDialog.setMessage(getString(R.string.درحال_دانلود_آیه_از) + DownloadAye + getString(R.string.از) + DownloadTotal + " (" + downloadCompletedSize + "/" + downloadTotalSize +"KB)");
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Cleared first so that resDownload starts a new task for the next aye rather than
			// only showing the dialog.
			downloadStarted = false;
			pDialog.setProgress(0);
			if (downloadCanceled) {
				downloadCanceled = false;
				loadSure(sureha);
				reloadSure(sureha);
			} else {

				// Steps through ayat 1 to DownloadTotal; after the last one it closes the dialog,
				// reports the result and recounts the files.
				if ((DownloadAye) < DownloadTotal){
					DownloadAye++;
					Log.d("dow", "Raftim badi" + DownloadAye);
					resDownload();
				} else {
					dismissDialog(progress_bar_type);
					if (downloadFailed) {
						Utills.ShowDialog(SureListDownloadActivity.this, getString(R.string.دانلود_ناموفق));
					} else {
						Utills.ShowDialog(SureListDownloadActivity.this, getString(R.string.دانلود_موفق));
					}
					
					loadSure(sureha);
					reloadSure(sureha);
				}
							
			}

		}

	}

	ArrayList<Sure> sureha;
	/**
	 * Static, so the reciter chosen by the latest onCreate is the one every task uses for its save
	 * folder and URL.
	 */
	public static Reciter mReciter;

	/**
	 * Null until showDialog first builds them through onCreateDialog.
	 */
	private ProgressDialog pDialog, pDialogAll;


	ImageView[] imgBtnBitRates = new ImageView[3]; 

}
