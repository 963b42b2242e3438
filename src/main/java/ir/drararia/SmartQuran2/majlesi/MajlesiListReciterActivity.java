/*
 * Lists the sessions of one reciter and can download every session file that is missing on local
 * storage. The reciter id comes from the "Reciter" extra and defaults to 1; the header shows the
 * name and picture of the first session. The download-all button is available only to premium or
 * gift users. It works out which files are missing, then resDownload fetches them one at a time:
 * each FileDownloader completion callback starts the next one. downloadIndex, downloadTotal and
 * the downloadStarted, downloadCanceled and downloadFailed flags are shared between the click
 * handler, the cancel button and the download callbacks.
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
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Session;

import java.io.File;
import java.util.ArrayList;

public class MajlesiListReciterActivity extends Activity {

    ArrayList<Session> sessionList;
    ListView p1lstvu;
    LinearLayout pRight, pLeft, pUp, pBottom;
    /**
     * Names of the reciter's files not found on disk; downloadIndex walks through them in order.
     */
    ArrayList<String> needDownload;
    public FileDownloader dow;
    /**
     * Guards against starting a second FileDownloader while one is running; it is cleared on
     * completion, on error and on cancel.
     */
    public boolean downloadStarted = false;
    /**
     * Set by the dialog's cancel button. It is checked in the progress callback, which stops the
     * downloader, and on completion, which stops the chain.
     */
    public boolean downloadCanceled = false;
    public boolean downloadFailed = false;
    ArrayList<String> dirList = new ArrayList<String>();
    /**
     * downloadTotal is only used for the "index+1 of total" message and the end-of-chain check.
     */
    int  downloadIndex, downloadTotal = 0;
    private ProgressDialog pDialog;
    MajlesiSessionAdaptor adptr1;
    ImageView imgDownloadAll;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        G.loadPrefrences(this);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.majlesi_reciter_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pRight = (LinearLayout)findViewById( R.id.panRight );
        pLeft = (LinearLayout)findViewById( R.id.panLeft );
        pUp = (LinearLayout)findViewById( R.id.panUp );
        pBottom = (LinearLayout)findViewById( R.id.panBottom );
        Utills.overrideFonts(MajlesiListReciterActivity.this,findViewById(android.R.id.content), G.fontDefault);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
        pDialog.setIndeterminate(false);
        // The maximum of 100 matches the percent value computed in onDownloading.
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setCancelable(false);
        pDialog.setButton( DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel button only raises the flag; the running download is stopped at its
                // next progress callback. Refreshing the adapter lets rows show files that were
                // already saved.
                downloadCanceled=true;
                pDialog.setProgress(0);
                dialog.dismiss();
                adptr1.notifyDataSetChanged();
            }
        });
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        int ReciterId = 1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ReciterId = extras.getInt("Reciter");
        }
        final int finalReciterId = ReciterId;
        sessionList= Session.getSessionListByReciter(this,ReciterId);
        // The reciter must have at least one session, because get(0) throws on an empty list. The
        // header uses that first session's reciterName and reciterPic.
        final Session session=sessionList.get(0);
        TextView txtCurrentRecitation=(TextView)findViewById(R.id.txtCurrentRecitation);
        txtCurrentRecitation.setText(session.reciterName);
        CircleButton cmdItem=(CircleButton) findViewById(R.id.imgReciter);
        cmdItem.setImageBitmap(Reciter.GetReciterBitmap(session.reciterPic));
        p1lstvu = (ListView) findViewById(R.id.lstQuran);
        adptr1 = new MajlesiSessionAdaptor(this, R.id.lstQuran, sessionList, -1, "Reciter");
        p1lstvu.setAdapter(adptr1);
        imgDownloadAll=(ImageView)findViewById(R.id.imgDownloadAll);
        imgDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(G.mIsPremium||G.ActiveGift) {
                    // The missing list is recomputed on every tap from the "/SmartQuran/Majlesi/"
                    // folders on all listed storage roots, so files saved by an earlier,
                    // interrupted run are skipped.
                    dirList = Utills.loadDirsFileList(G.loaclSDCards.getList(), "/SmartQuran/Majlesi/");
                    needDownload = Session.getNotExistFileListByReciter(dirList, finalReciterId);
                    pDialog.show();
                    downloadIndex=0;
                    // If nothing is missing, downloadTotal is 0 and resDownload goes straight to
                    // its else branch, which shows the success message.
                    downloadTotal=needDownload.size();
                    resDownload(MajlesiListReciterActivity.this, pDialog,G.DownloadPath+"Majlesi/", needDownload);
                }
                else
                {
                    Utills.ShowDialog(MajlesiListReciterActivity.this, getString(R.string.محدودیت_دانلود),false);
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void resDownload( final Activity activity, final ProgressDialog pDialog, String downloadPath, final ArrayList<String> needDownload)
    {
        if(needDownload.size()>downloadIndex) {
            // If a download is already running and was not canceled, a repeated call only shows
            // the dialog again rather than starting a parallel download.
            if(!downloadStarted) {
                downloadCanceled=false;
                downloadStarted=true;
                // The file name is appended to downloadPath to form the source, and the same name
                // is used for the saved file under "/SmartQuran/Majlesi/".
                dow = new FileDownloader(activity, 1, downloadPath + needDownload.get(downloadIndex), G.loaclSDCards.getList(), "/SmartQuran/Majlesi/", needDownload.get(downloadIndex));
                dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                    @Override
                    public void onDownloading(long total, long downloaded) {
                        // The multiplication is done in long before the cast, so large byte counts
                        // do not overflow; for example, 512 of 2048 bytes gives 25.
                        final int progress = (int) ((downloaded * 100) / total);
                        pDialog.setProgress(progress);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از)+(downloadIndex+1)+activity.getString(R.string.از)+downloadTotal);
                                // Clearing downloadStarted after the cancel lets a later tap start
                                // a new chain.
                                if(downloadCanceled) {
                                    dow.cancel();
                                    downloadStarted=false;
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadStart() {
                        downloadFailed=false;
                        if(!downloadCanceled)
                            pDialog.show();
                    }

                    @Override
                    public void onDownloadError(final String errMessage) {
                        // An error ends the chain, because no next download is started; the dialog
                        // is closed and the message is shown on the UI thread.
                        downloadStarted=false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                                Utills.ShowDialog(activity, errMessage,false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadCompelete(int mode, File file) {
                        downloadStarted=false;
                        // For example, with downloadTotal 3: after the first file the index is 1
                        // and the next file starts; after the third the index is 3, which ends the
                        // chain.
                        downloadIndex++;
                        if (downloadIndex < downloadTotal&&!downloadCanceled) {
                            resDownload(activity, pDialog, G.DownloadPath + "Majlesi/", needDownload);
                        } else {
                            pDialog.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!downloadCanceled) {
                                        if(downloadFailed)
                                            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_ناموفق), false);
                                        else
                                        Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
                                    }
                                    // The list is refreshed at the end of the chain, whether it
                                    // finished or was canceled.
                                    adptr1.notifyDataSetChanged();
                                }
                            });
                        }

                    }
                };
                dow.start();
            }
            else if(!downloadCanceled)
            {
                pDialog.show();
            }
        }
        else
        {
                pDialog.dismiss();
                Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق),false);
        }

    }

    @Override
    protected void onActivityResult(int request, int rsponsecode, Intent data) {
        super.onActivityResult(request, rsponsecode, data);
        // Rows are refreshed after any returning activity, whatever its request or result code.
        adptr1.notifyDataSetChanged();
    }
}
