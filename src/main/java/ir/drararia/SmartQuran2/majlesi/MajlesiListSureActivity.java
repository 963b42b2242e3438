/*
 * Lists the sessions of one Sure, read from the "Sure" extra or 1 when there are no extras, and
 * lets the user download every session file not yet on storage. A download-all click builds
 * needDownload and resets the counters, then calls resDownload, which starts one FileDownloader
 * for needDownload[downloadIndex]. Its completion callback advances the index and calls
 * resDownload again, so files download one after another. The shared flags downloadStarted and
 * downloadCanceled link the dialog's cancel button, the progress callback and the completion
 * callback.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.Session;
import ir.drararia.SmartQuran2.model.Sure;

import java.io.File;
import java.util.ArrayList;

public class MajlesiListSureActivity extends Activity {
    LinearLayout pRight, pLeft, pUp, pBottom;
    public FileDownloader dow;
    ListView p1lstvu;
    MajlesiSessionAdaptor adptr1;
    ArrayList<Session> sessionList;
    /**
     * downloadStarted keeps resDownload from starting a second downloader while one runs;
     * downloadCanceled is set by the dialog's cancel button and read by the progress and
     * completion callbacks; downloadFailed is reset when each file starts and read after the last
     * one.
     */
    public boolean downloadStarted = false, downloadCanceled = false, downloadFailed = false;
    ArrayList<String> needDownload, dirList = new ArrayList<String>();
    /**
     * downloadIndex is the position in needDownload of the file now downloading; downloadTotal is
     * the size of needDownload taken at click time and shown as the "of" count.
     */
    int downloadIndex, downloadTotal = 0;
    private ProgressDialog pDialog;
    ImageView imgDownloadAll;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing each panel background before setting the same drawable again makes the view
        // load the resource afresh, so the variant for the new configuration is used.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before the fullscreen flag is read on the next line.
        G.loadPrefrences(this);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.majlesi_sure_activity);
        final Activity activity = this;
        // The screen stays on for as long as this activity is shown, including during long
        // downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);

        // Fonts can only be replaced after setContentView, once the view tree exists.
        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);

        // One dialog is built here and reused by every download-all run; a max of 100 makes its
        // progress a percentage.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setCancelable(false);
        // The cancel button only sets the flag and closes the dialog; the running downloader is
        // stopped later, at its next progress report. Refreshing the adapter lets rows show files
        // that already finished.
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadCanceled = true;
                adptr1.notifyDataSetChanged();
                pDialog.setProgress(0);
                dialogInterface.dismiss();
            }
        });
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        final int selectedSure;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            selectedSure = extras.getInt("Sure");
        } else {
            selectedSure = 1;
        }

        TextView txtCurrentRecitation = (TextView) findViewById(R.id.txtCurrentRecitation);
        txtCurrentRecitation.setText(getString(R.string.سوره) + " " + Sure.getSure(this, selectedSure).NameofSure);

        sessionList = Session.getSessionListBySure(this, selectedSure);

        p1lstvu = (ListView) findViewById(R.id.lstQuran);
        adptr1 = new MajlesiSessionAdaptor(this, R.id.lstQuran, sessionList, -1, "Sure:" + selectedSure);
        p1lstvu.setAdapter(adptr1);

        imgDownloadAll = (ImageView) findViewById(R.id.imgDownloadAll);
        imgDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!G.mIsPremium && !G.ActiveGift)
                    Utills.ShowDialog(activity, getString(R.string.محدودیت_دانلود), false);
                else {
                    // The storage folders are scanned again on each click, so files downloaded
                    // earlier are left out of needDownload.
                    dirList = Utills.loadDirsFileList(G.loaclSDCards.getList(), "/SmartQuran/Majlesi/");
                    needDownload = Session.getNotExistFileListBySure(dirList, selectedSure);
                    //Begin Download
                    pDialog.show();//just for first
                    downloadIndex = 0;
                    downloadTotal = needDownload.size();
                    // With an empty needDownload, resDownload takes its else branch at once: it
                    // closes the dialog and reports success.
                    resDownload(activity, pDialog, G.DownloadPath + "Majlesi/", needDownload);//Start download
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Downloads the file at downloadIndex, or finishes when the index has passed the end of the
     * list. Example with 3 missing files: index 0 completes, then 1, then 2; the index becomes 3,
     * which equals downloadTotal, so the completion callback closes the dialog and shows the
     * result. If a download is already running, this only shows the dialog again, unless the run
     * was canceled.
     */
    private void resDownload(final Activity activity, final ProgressDialog pDialogue, String LocalFoldername, final ArrayList<String> needDownload) {
        if (needDownload.size() > downloadIndex) {
            if (!downloadStarted) {
                downloadCanceled = false;
                downloadStarted = true;
                dow = new FileDownloader(activity, 1, LocalFoldername + needDownload.get(downloadIndex), G.loaclSDCards.getList(), "/SmartQuran/Majlesi/", needDownload.get(downloadIndex));

                dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                    @Override
                    public void onDownloading(long fileSize, long totalBytesRead) {
                        // The product is taken in long before dividing, so large files don't
                        // overflow. Example: 512000 of 2048000 bytes gives 51200000 / 2048000 =
                        // 25.
                        int progress = (int) ((totalBytesRead * 100) / fileSize);
                        pDialogue.setProgress(progress);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialogue.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + (downloadIndex + 1) + activity.getString(R.string.از) + downloadTotal);
                                // Cancellation takes effect here, at the next progress report.
                                // Clearing downloadStarted lets a later run start a new
                                // downloader.
                                if (downloadCanceled) {
                                    dow.cancel();
                                    downloadStarted = false;
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadStart() {
                        downloadFailed = false;
                        // Once canceled, a file that starts afterwards doesn't bring the dialog
                        // back.
                        if (downloadCanceled)
                            return;
                        pDialogue.show();
                    }

                    @Override
                    public void onDownloadError(final String errMessage) {
                        // The index is not advanced and resDownload is not called again, so the
                        // chain ends at the failed file and the error is shown in a dialog.
                        downloadStarted = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialogue.dismiss();
                                Utills.ShowDialog(activity, errMessage, false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadCompelete(int status, File file) {
                        downloadStarted = false;
                        // The index moves on before the check. A further file is started only
                        // while the run has not been canceled; otherwise the run ends.
                        downloadIndex++;
                        if (downloadIndex < downloadTotal && !downloadCanceled) {
                            resDownload(activity, pDialogue, G.DownloadPath + "Majlesi/", needDownload);
                        } else {
                            pDialogue.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No result dialog appears after a cancel; the adapter refresh
                                    // runs in both cases, so rows show the files now present.
                                    if (!downloadCanceled)
                                        if (downloadFailed)
                                            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_ناموفق), false);
                                        else
                                            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
                                    adptr1.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                };
                dow.start();
            } else if (!downloadCanceled)
                pDialogue.show();
        } else {
            pDialogue.dismiss();
            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a started activity refreshes the rows so their download state is read
        // again.
        adptr1.notifyDataSetChanged();
    }
}
