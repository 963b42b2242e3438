/*
 * A download screen for one reciter that lists the sures through DownloadSureListAdaptor and
 * fetches missing aye audio files one at a time. Both the download-all icon and a row tap build
 * needDownload from a fresh folder listing, reset downloadIndex and downloadTotal, and call
 * resDownload. resDownload starts one FileDownloader for the file at downloadIndex. Its completion
 * callback advances the index and calls resDownload again, so files arrive in sequence until the
 * list ends, an error occurs, or downloadCanceled is set. One progress dialog built in
 * onCreateView is reused for every file, and the adapter is refreshed when a run ends or is
 * cancelled.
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
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Sure;

import java.io.File;
import java.util.ArrayList;

public class DownloadTafsirSoundFragment extends Fragment {
    /**
     * Static, so it is shared by every instance; each onCreateView replaces it with a newly loaded
     * reciter.
     */
    public static Reciter mReciter;
    DownloadSureListAdaptor sureAdapter;
    private Activity activity;
    ListView sureList;

    ArrayList<Sure> sureha;

    /**
     * downloadStarted keeps a second FileDownloader from starting while one runs. downloadCanceled
     * is set by the dialog's cancel button. downloadFailed is reset at each file's start and read
     * when the run ends to choose the final message.
     */
    public boolean downloadStarted = false, downloadCanceled = false, downloadFailed = false;
    private ProgressDialogEx pDialog;
    /**
     * File names of the missing ayat; each name is appended to the reciter's CurrentUrl and is
     * also used as the local file name.
     */
    ArrayList<String> needDownload;
    ImageView[] imgBtnBitRates = new ImageView[3];

    /**
     * Zero-based position in needDownload; the progress message shows it plus one, for example "1
     * of 40" for the first of 40 files.
     */
    int downloadIndex;
    int downloadTotal = 0;
    ImageView imgDownloadAll;
    TextView txtTotalSize;
    ArrayList<String> dirList=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.download_list_content, container, false);
        activity = getActivity();

        pDialog = new ProgressDialogEx(activity);
        pDialog.setMessage(getString(R.string.آماده_سازی_دانلود));
        pDialog.setIndeterminate(false);
        // Max is 100 because the progress value is the percentage of the current file, not of the
        // whole run.
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setCancelable(false);

        // Cancelling only sets the flag and closes the dialog. The running download is stopped on
        // its next progress callback, and no further file is started after the current one
        // completes.
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadCanceled = true;
                pDialog.setProgress(0);
                dialog.dismiss();
            }
        });
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);

        mReciter=Reciter.Load(activity,900);
        sureha = Sure.getSurelist(activity);
        imgDownloadAll = (ImageView) rootView.findViewById(R.id.imgDownloadAll);

        imgDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download-all is refused only when all three hold: no premium, no active gift,
                // and reciter type other than 3.
                if (!G.mIsPremium && !G.ActiveGift && mReciter.type!=3) {
                    Utills.ShowDialog(activity, getString(R.string.محدودیت_دانلود), false);
                } else {
                    dirList=Utills.loadDirsFileList(G.loaclSDCards.getList(),"/SmartQuran/"+mReciter.folder);
                    // Passes null where a row tap passes the tapped sure.
                    needDownload=Reciter.getNotExistFileList(activity,dirList,null,mReciter);
                    downloadIndex = 0;
                    downloadTotal = needDownload.size();
                    resDownload();
                }
            }
        });
        txtTotalSize = (TextView) rootView.findViewById(R.id.txtTotalSize);
        imgBtnBitRates[0] = (ImageView) rootView.findViewById(R.id.imgBtnBitrate1);
        imgBtnBitRates[1] = (ImageView) rootView.findViewById(R.id.imgBtnBitrate2);
        imgBtnBitRates[2] = (ImageView) rootView.findViewById(R.id.imgBtnBitrate3);
        TextView txtCurrentRecitation = (TextView) rootView.findViewById(R.id.txtCurrentRecitation);
        CircleButton imgReciter = (CircleButton) rootView.findViewById(R.id.imgReciter);
        // Fills the bitrate buttons, reciter image, recitation name and total-size text for the
        // loaded reciter.
        Reciter.loadReciterInfos(imgBtnBitRates, imgReciter, txtCurrentRecitation, null, txtTotalSize,mReciter);

        sureList = (ListView) rootView.findViewById(R.id.p1lstvu);
        sureAdapter = new DownloadSureListAdaptor(activity, R.id.p1lstvu, sureha,mReciter);
        sureList.setAdapter(sureAdapter);

        sureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The limit applies only to rows at positions 1 through 76, and only under the
                // same premium, gift and type conditions as download-all. Position 0 and positions
                // 77 onward always go on to download.
                if (position > 0 && position < 77 && (!G.mIsPremium && !G.ActiveGift && mReciter.type!=3)) {
                    Utills.ShowDialog(activity, getString(R.string.محدودیت_دانلود), false);
                } else {
                    dirList = Utills.loadDirsFileList(G.loaclSDCards.getList(), "/SmartQuran/" + mReciter.folder);
                    // When every aye has its file, the user is told all files are present and
                    // nothing is downloaded.
                    if (Reciter.getExistFileCount(activity, dirList, sureha.get(position), mReciter) == sureha.get(position).TedadAyat) {
                        Utills.ShowDialog(activity, getString(R.string.کلیه_فایلها_هست), false);
                    } else {
                        // Only the tapped sure's missing files are queued.
                        needDownload = Reciter.getNotExistFileList(activity, dirList, sureha.get(position), mReciter);
                        downloadIndex = 0;
                        downloadTotal = needDownload.size();
                        resDownload();
                    }
                }
            }
        });

        return rootView;
    }


    public void resDownload() {
        // When the list is empty or the index has passed its end, the else branch closes the
        // dialog and reports success at once.
        if (needDownload.size() > downloadIndex) {
            // If a file is already downloading and no cancel was requested, the call only shows
            // the dialog again.
            if (!downloadStarted) {
                downloadCanceled = false;
                downloadStarted = true;
                final FileDownloader dow = new FileDownloader(activity, 1, mReciter.CurrentUrl + needDownload.get(downloadIndex), G.loaclSDCards.getList(), "/SmartQuran/" + mReciter.folder, needDownload.get(downloadIndex));
                dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                    @Override
                    public void onDownloading(final long total, final long current) {
                        // Percentage of the current file, for example 512000 of 1024000 bytes
                        // gives 50.
                        long percent = ((current * 100) / total);
                        int progress = (int) percent;
                        pDialog.setProgress(progress);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Byte counts become KB rounded to one decimal, for example 51200
                                // bytes gives 50.0.
                                double cur = Utills.round((double) current / 1024.0, 1);
                                double tot = Utills.round((double) total / 1024.0, 1);

                                pDialog.setMessage(getString(R.string.درحال_دانلود_آیه_از) + (downloadIndex+1) + getString(R.string.از) + downloadTotal + " (" + cur + "/" + tot + "KB)");
                                // This is where a cancel takes effect: the downloader is stopped,
                                // the started flag is cleared, and the list is refreshed to show
                                // the files that did arrive.
                                if (downloadCanceled) {
                                    dow.cancel();
                                    downloadStarted = false;
                                    sureAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloadStart() {
                        downloadFailed = false;
                        // If cancel was already pressed, the dialog is not shown again.
                        if (!downloadCanceled)
                            pDialog.show();
                    }

                    @Override
                    public void onDownloadError(final String errMessage) {
                        // Clearing the flag lets a later tap start a new download. The index is
                        // not advanced and no next file is started, so the run stops at this file.
                        downloadStarted = false;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utills.ShowDialog(activity, errMessage, false);
                            }
                        });

                    }

                    @Override
                    public void onDownloadCompelete(final int percent, File f) {
                        downloadStarted = false;
                        // Advancing before the check ends the run after the last file; for
                        // example, with 3 files the index reaches 3 and the else branch runs.
                        downloadIndex++;
                        if (downloadIndex < downloadTotal && !downloadCanceled) {

                            resDownload();

                        } else {
                            pDialog.dismiss();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sureAdapter.notifyDataSetChanged();

                                    // A cancelled run ends with no message; otherwise
                                    // downloadFailed chooses between the failure and success
                                    // messages.
                                    if (!downloadCanceled) {
                                        if (downloadFailed) {
                                            Utills.ShowDialog(activity, getString(R.string.دانلود_ناموفق), false);
                                        } else {
                                            Utills.ShowDialog(activity, getString(R.string.دانلود_موفق), false);
                                        }
                                    }
                                }
                            });

                        }

                    }
                };
                dow.start();
            } else if (!downloadCanceled) {
                pDialog.show();
            }

        } else {
            pDialog.dismiss();
            Utills.ShowDialog(activity, getString(R.string.دانلود_موفق), false);
            sureAdapter.notifyDataSetChanged();

        }
    }

}
