/*
 * Lets the user fetch missing page image files, either all of them or only those of the sure
 * tapped in the list, with a horizontal progress dialog showing the batch. A click builds a list
 * of existing files under "/SmartQuran/Page/" on every storage root, turns it into the list of
 * missing names, resets the batch counters and calls resDownload. resDownload fetches one file per
 * call. Each completion callback advances downloadIndex and calls resDownload again, so the files
 * are fetched one after another. The Cancel button and the download callbacks share the fields
 * downloadCanceled, downloadIndex and needDownload.
 */
package ir.drararia.SmartQuran2.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Sure;

import java.io.File;
import java.util.ArrayList;

public class DownloadOsmanTahaFragment extends Fragment{
    private Activity activity;
    ListView p1lstvu;
    TextView txtTotalSize;
    DownloadOsmanTahaAdaptor adptr1;
    ImageView imgDownloadAll;
    private ProgressDialogEx pDialog;
    ArrayList<Sure> sureha;
    /**
     * resDownload reads this flag: while it is false, each call starts a new downloader; otherwise
     * the call only re-shows the dialog.
     */
    public boolean downloadStarted=false;
    public boolean downloadCanceled=false;
    public boolean downloadFailed=false;
    ArrayList<String> dirList=new ArrayList<>();
    int downloadTotal=0;
    /**
     * Index into needDownload of the file being fetched; it also gives the overall progress and
     * the "n of total" message.
     */
    int downloadIndex;
    /**
     * Names of page files found in none of the directories in dirList; it is rebuilt before each
     * batch.
     */
    ArrayList<String> needDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.download_osmantaha_activity, container, false);
        activity=getActivity();
        pDialog = new ProgressDialogEx(activity);
        pDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setCancelable(false);
        // Cancel only raises a flag. The running downloader is stopped in its next progress
        // callback, and the chain ends at the next completion because the flag is checked there.
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadCanceled=true;
                pDialog.setProgress(0);
                dialog.dismiss();
            }
        });

        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        sureha= Sure.getSurelist(activity);

        imgDownloadAll=(ImageView)rootView.findViewById(R.id.imgDownloadAll);
        imgDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This rescans storage on every click, so files fetched earlier in the session
                // count as present.
                dirList=Utills.loadDirsFileList(G.loaclSDCards.getList(),"/SmartQuran/Page/");

                // Passing null where a sure is expected gives the missing list for the
                // download-all case, unlike the per-item call below, which passes the tapped sure.
                needDownload=QuranAye.getNotExistFileList(activity,dirList,null);
                // The counters are reset before the chain starts, so progress and the message
                // count from the first missing file.
                downloadIndex=0;
                downloadTotal=needDownload.size();
                resDownload();

            }
        });
        txtTotalSize=(TextView)rootView.findViewById(R.id.txtTotalSize);
        p1lstvu=(ListView)rootView.findViewById(R.id.p1lstvu);
        adptr1=new DownloadOsmanTahaAdaptor(activity, R.id.p1lstvu,sureha);
        p1lstvu.setAdapter(adptr1);
        p1lstvu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                dirList=Utills.loadDirsFileList(G.loaclSDCards.getList(),"/SmartQuran/Page/");
                // When every page of the sure has its file the entry counts as complete and
                // nothing is fetched.
                if(QuranAye.getExistPageCount(activity,dirList,sureha.get(arg2))==QuranAye.getPageCount(activity,sureha.get(arg2))){
                    Utills.ShowDialog(activity,getString(R.string.کلیه_فایلها_هست),false);
                }else{
                    needDownload=QuranAye.getNotExistFileList(activity,dirList,sureha.get(arg2));
                    downloadIndex=0;
                    downloadTotal=needDownload.size();
                    resDownload();
                }
            }
        });

        return rootView;

    }

    /**
     * Fetches needDownload[downloadIndex] from G.DownloadPath plus "Page/" and saves it under
     * "/SmartQuran/Page/". It goes on to the next file only from the completion callback, so one
     * downloader runs per step. With an empty list or an exhausted index it closes the dialog and
     * reports success at once.
     */
    public void resDownload(){
        if( needDownload.size()>downloadIndex){
            if(!downloadStarted){
                downloadCanceled=false;
                final FileDownloader dow=new FileDownloader(activity,1,G.DownloadPath+"Page/"+needDownload.get(downloadIndex),G.loaclSDCards.getList(),"/SmartQuran/Page/",needDownload.get(downloadIndex));
                dow.onFileDownloaderListener=new FileDownloader.FileDownloaderListener() {

                    @Override
                    public void onDownloading(long total, long current) {
                        // Progress counts finished files, not bytes. With downloadIndex 3 and
                        // downloadTotal 12 it is 300/12 = 25, and it stays the same while that
                        // file downloads.
                        int progress =(int)((downloadIndex*100)/downloadTotal);
                        pDialog.setProgress(progress);

                        // The message update and the cancel check are posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                pDialog.setMessage(getString(R.string.درحال_دانلود_آیه_از)+(downloadIndex+1)+getString(R.string.از)+downloadTotal);
                                if(downloadCanceled) {
                                    dow.cancel();
                                    adptr1.notifyDataSetChanged();
                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloadStart() {
                        downloadFailed=false;
                        // After Cancel the dialog is not reopened when the next file starts.
                        if(!downloadCanceled)pDialog.show();


                    }

                    @Override
                    public void onDownloadError(final String errMessage) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utills.ShowDialog(activity,errMessage,false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadCompelete(int status,File f) {

                        // The index moves on before the check, so after the last file
                        // downloadIndex equals downloadTotal and the else branch ends the batch.
                        downloadIndex++;
                        if(downloadIndex<downloadTotal && !downloadCanceled){
                            resDownload();
                        }else{
                            pDialog.dismiss();

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    adptr1.notifyDataSetChanged();
                                    // No result dialog is shown after a cancel. Otherwise
                                    // downloadFailed chooses between the failure and success
                                    // messages.
                                    if(!downloadCanceled)if(downloadFailed)Utills.ShowDialog(activity,getString(R.string.دانلود_ناموفق),false);else Utills.ShowDialog(activity,getString(R.string.دانلود_موفق),false);
                                }
                            });
                        }


                    }
                };
                dow.start();
            }else{
                pDialog.show();
            }
        }else{
            // This path also runs when the item had nothing to fetch. The adapter is refreshed so
            // list rows show the current file state.
            pDialog.dismiss();
            Utills.ShowDialog(activity,getString(R.string.دانلود_موفق),false);
            adptr1.notifyDataSetChanged();
        }
    }
}
