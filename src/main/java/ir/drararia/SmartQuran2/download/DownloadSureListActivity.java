/*
 * Lets the user fetch a reciter's missing audio files, for every sure or only for the one tapped,
 * one file at a time behind a progress dialog. onCreate reads the reciter id from the intent,
 * loads it into the static mReciter and fills the reciter info and bit-rate views. Clicks check
 * access, list the files present under "/SmartQuran/" plus the reciter's folder on all storage
 * roots, build needDownload and call resDownload. resDownload sets downloadStarted for each file.
 * The completion callback clears it, advances downloadIndex and calls resDownload again until the
 * list is done or cancelled. The Cancel button and the download callbacks share these fields.
 */
package ir.drararia.SmartQuran2.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Sure;

import java.io.File;
import java.util.ArrayList;

public class DownloadSureListActivity extends Activity{
    private Activity activity;
    ListView p1lstvu;
    TextView txtTotalSize;
    DownloadSureListAdaptor adptr1;
    ImageView imgDownloadAll;
    private ProgressDialogEx pDialog;
    ArrayList<Sure> sureha;
    public boolean downloadStarted=false;
    public boolean downloadCanceled=false;
    public boolean downloadFailed=false;
    ArrayList<String> dirList=new ArrayList<>();
    int downloadTotal=0;
    int downloadIndex;
    /**
     * It is static, so the value last loaded by any instance of this screen is visible through the
     * class.
     */
    public static Reciter mReciter;
    ArrayList<String> needDownload;
    /**
     * These are the three bit-rate buttons that Reciter.loadReciterInfos fills, in the order of
     * the bitrate1 to bitrate3 view ids.
     */
    ImageView[] imgBtnBitRates=new ImageView[3];
    LinearLayout pBottom;
    LinearLayout pRight;
    LinearLayout pLeft;
    LinearLayout pUp;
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
        // Full screen is applied before setContentView, from preferences loaded just above.
        if(G.isFullscreen)getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity=DownloadSureListActivity.this;
        setContentView(R.layout.download_surelist_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        pRight=(LinearLayout)findViewById(R.id.panRight);
        pLeft=(LinearLayout)findViewById(R.id.panLeft);
        pUp=(LinearLayout)findViewById(R.id.panUp);
        pBottom=(LinearLayout)findViewById(R.id.panBottom);



        pDialog = new ProgressDialogEx(activity);
        pDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setCancelable(false);
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadCanceled=true;
                pDialog.setProgress(0);
                dialog.dismiss();
            }
        });

        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);

        // Without extras the reciter id defaults to 1. If extras exist but lack "ReciterID",
        // Bundle.getInt returns 0.
        int _reciterID=1;
        Bundle extras = getIntent().getExtras();
        if(extras != null) _reciterID= extras.getInt("ReciterID");
        mReciter=Reciter.Load(activity,_reciterID);

        sureha= Sure.getSurelist(activity);

        imgDownloadAll=(ImageView)findViewById(R.id.imgDownloadAll);
        imgDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download-all is allowed only for premium or gift users, or for a reciter whose
                // type is 3.
                if(G.mIsPremium || G.ActiveGift || (mReciter.type == 3)){
                    dirList=Utills.loadDirsFileList(G.loaclSDCards.getList(),"/SmartQuran/"+mReciter.folder);
                    needDownload=Reciter.getNotExistFileList(activity,dirList,null,mReciter);
                    downloadIndex=0;
                    downloadTotal=needDownload.size();
                    resDownload();
                }else {
                    Utills.ShowDialog(activity, getString(R.string.محدودیت_دانلود), false);
                }
            }
        });

        txtTotalSize=(TextView)findViewById(R.id.txtTotalSize);
           imgBtnBitRates[0] = (ImageView) findViewById(R.id.imgBtnBitrate1);
        imgBtnBitRates[1] = (ImageView) findViewById(R.id.imgBtnBitrate2);
        imgBtnBitRates[2] = (ImageView) findViewById(R.id.imgBtnBitrate3);
        TextView txtCurrentRecitation=(TextView)findViewById(R.id.txtCurrentRecitation);
        CircleButton imgReciter=(CircleButton) findViewById(R.id.imgReciter);
        Reciter.loadReciterInfos(imgBtnBitRates,imgReciter,txtCurrentRecitation,null,txtTotalSize,mReciter);




        p1lstvu=(ListView)findViewById(R.id.p1lstvu);
        adptr1=new DownloadSureListAdaptor(this, R.id.p1lstvu,sureha,mReciter);
        p1lstvu.setAdapter(adptr1);
        p1lstvu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Without premium, gift or a type 3 reciter, positions 1 to 76 are blocked.
                // Position 0 and positions 77 and up stay free.
                if((arg2>0 && arg2<77)&&(!G.mIsPremium && !G.ActiveGift && (mReciter.type != 3))){
                    Utills.ShowDialog(activity, getString(R.string.محدودیت_دانلود), false);
                }else {
                    dirList=Utills.loadDirsFileList(G.loaclSDCards.getList(),"/SmartQuran/"+mReciter.folder);
                    // A sure counts as complete when the number of its files already present
                    // equals its verse count, TedadAyat.
                    if(Reciter.getExistFileCount(activity,dirList,sureha.get(arg2),mReciter)==sureha.get(arg2).TedadAyat){
                        Utills.ShowDialog(activity,getString(R.string.کلیه_فایلها_هست),false);
                    }else{
                        needDownload=Reciter.getNotExistFileList(activity,dirList,sureha.get(arg2),mReciter);
                        downloadIndex=0;
                        downloadTotal=needDownload.size();
                        resDownload();
                    }

                }
            }
        });

    }

    /**
     * Downloads needDownload[downloadIndex] from mReciter.CurrentUrl into the reciter's folder.
     * Unlike a plain restart, it sets downloadStarted, so a click during a running file only
     * re-shows the dialog. The flag is cleared on cancel, error and completion, and the completion
     * path moves on to the next file.
     */
    public void resDownload(){
        if( needDownload.size()>downloadIndex){
            if(!downloadStarted){
                downloadCanceled=false;
                downloadStarted=true;
                final FileDownloader dow=new FileDownloader(this,1,mReciter.CurrentUrl+needDownload.get(downloadIndex),G.loaclSDCards.getList(),"/SmartQuran/"+mReciter.folder,needDownload.get(downloadIndex));
                dow.onFileDownloaderListener=new FileDownloader.FileDownloaderListener() {

                    @Override
                    public void onDownloading(final long total, final long current) {
                        // This is the percentage of the current file. With 51200 of 204800 bytes
                        // it is 5120000/204800 = 25.
                        int progress =(int)((current*100)/total);
                        pDialog.setProgress(progress);

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                double currentLocal=current;
                                // Bytes become KB rounded to one decimal. With 51200 bytes that is
                                // 50.0, shown as "(50.0/200.0KB)".
                                currentLocal=Utills.round(currentLocal/1024,1);
                                double totalLocal=total;
                                totalLocal=Utills.round(totalLocal/1024,1);
                                pDialog.setMessage(getString(R.string.درحال_دانلود_آیه_از)+(downloadIndex+1)+getString(R.string.از)+downloadTotal+" ("+currentLocal+"/"+totalLocal+"KB)");
                                // Clearing downloadStarted here lets the next click start a fresh
                                // download after a cancel.
                                if(downloadCanceled) {
                                    dow.cancel();
                                    downloadStarted=false;
                                    adptr1.notifyDataSetChanged();
                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloadStart() {
                        downloadFailed=false;
                        if(!downloadCanceled)pDialog.show();


                    }

                    @Override
                    public void onDownloadError(final String errMessage) {
                        // The error path clears the flag but does not advance downloadIndex, so
                        // the chain does not move on from here.
                        downloadStarted=false;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utills.ShowDialog(activity,errMessage,false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadCompelete(int status,File f) {

                        // The flag is cleared before resDownload is called again, otherwise that
                        // call would only re-show the dialog.
                        downloadStarted=false;
                        downloadIndex++;
                        if(downloadIndex<downloadTotal && !downloadCanceled){
                            resDownload();
                        }else{
                            pDialog.dismiss();

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    adptr1.notifyDataSetChanged();
                                    if(!downloadCanceled) {
                                        if (downloadFailed) Utills.ShowDialog(activity, getString(R.string.دانلود_ناموفق), false);
                                        else Utills.ShowDialog(activity, getString(R.string.دانلود_موفق), false);
                                    }
                                }
                            });
                        }


                    }
                };
                dow.start();
            }else if(!downloadCanceled){
                pDialog.show();
            }
        }else{
            // This also covers a batch with no missing files. The adapter is refreshed so rows
            // match storage.
            pDialog.dismiss();
            Utills.ShowDialog(activity,getString(R.string.دانلود_موفق),false);
            adptr1.notifyDataSetChanged();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
