/*
 * Offers to download and install an app package. The constructor only prepares a confirm dialog,
 * which the caller gets from getDialog and shows. Its download button checks that external storage
 * is mounted, then starts a background task. That task saves the file into the Download folder and
 * shows progress as it goes. On success it opens the package installer through a FileProvider URI.
 * On failure it shows a retry dialog, and each retry starts a new task. The context must be an
 * Activity, because the installer is launched with startActivityForResult.
 */
package util.iranapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.core.content.FileProvider;

import ir.drararia.SmartQuran2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IranAppsDownloadDialog {

    /**
     * Request code sent with the installer intent, so the Activity's result for this launch
     * carries this value.
     */
    public static final int RC_REQUEST_DOWNLOAD_IRANAPPS = 10003;
    /**
     * Package whose presence isPackageExisted checks.
     */
    private static final String IRANAPPS_PACKAGE_NAME = "ir.tgbs.android.iranapp";

    Context context;
    AlertDialog.Builder builder;
    /**
     * Path of the saved archive. It is set in onPreExecute on the UI thread before doInBackground
     * writes to it, and installNewVersion reads it afterwards.
     */
    String TMP_UPDATE_FILE;

    /**
     * Nothing is shown here; the builder is only set up for getDialog.
     */
    public IranAppsDownloadDialog(Context mContext) {

        context = mContext;

        builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.installIranAppsTxt);

        builder.setPositiveButton(
                R.string.installIranAppsBtnDownload,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String state = Environment.getExternalStorageState();
                        // The download is started only when external storage is mounted. Otherwise
                        // an error dialog with just a cancel button appears.
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            new FileUploadTask().execute();
                        } else {
                            builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.installIranAppsErrorSDTxt);
                            builder.setNegativeButton(R.string.installIranAppsBtnCancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });
        builder.setNegativeButton(
                R.string.installIranAppsBtnCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which gives false.
     * Any returned info gives true.
     */
    public static boolean isPackageExisted(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(IRANAPPS_PACKAGE_NAME, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Each call builds a new dialog from whatever the builder field holds at that moment.
     */
    public AlertDialog getDialog() {
        return builder.create();
    }

    private void installNewVersion() {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        // The archive is exposed as a content URI with the package-archive MIME type, and the
        // read-permission flag below lets the installer open it.
        intent.setDataAndType(FileProvider.getUriForFile(context, "ir.drararia.SmartQuran2.provider", new File(TMP_UPDATE_FILE)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, RC_REQUEST_DOWNLOAD_IRANAPPS);
    }

    private class FileUploadTask extends
            AsyncTask<Void, Integer, Void> {

        private ProgressDialog dialogProgress;
        /**
         * Set only when the whole body has been written and closed. onPostExecute reads it to
         * choose between installing and showing the retry dialog.
         */
        boolean success = false;

        @Override
        protected void onPreExecute() {
            dialogProgress = new ProgressDialog(context);
            dialogProgress.setMessage("Downloading...");
            // The bar starts indeterminate. The first published 0 switches it to determinate in
            // onProgressUpdate.
            dialogProgress.setIndeterminate(true);
            dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogProgress.setProgress(0);
            dialogProgress.setCancelable(false);
            dialogProgress.show();
            TMP_UPDATE_FILE = Environment.getExternalStorageDirectory().getPath() + "/Download/IranApps.apk";
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                DefaultHttpClient mHttpClient = new DefaultHttpClient();
                HttpGet mHttpGet = new HttpGet("https://iranapps.ir/IranApps.apk");
                HttpResponse mHttpResponse;
                mHttpResponse = mHttpClient.execute(mHttpGet);
                if (mHttpResponse == null) {
                    // retry once before giving up
                    mHttpResponse = mHttpClient.execute(mHttpGet);
                    if (mHttpResponse == null) {
                        // TimeoutException is thrown only to reach the catch below, which leaves
                        // success false.
                        throw new TimeoutException();
                    }
                }
                int statusCode = mHttpResponse.getStatusLine().getStatusCode();
                // Any status other than 200, including redirects, counts as a failure.
                if (statusCode != HttpStatus.SC_OK) {
                    throw new TimeoutException();
                }
                InputStream getit = mHttpResponse.getEntity().getContent();
                // The length can be negative when the server does not send it. In that case only
                // the initial 0 is published and the bar stays at 0 percent.
                long latestVersionFileSize = mHttpResponse.getEntity().getContentLength();

                // remove any previously stored file before downloading
                File f_chk = new File(TMP_UPDATE_FILE);
                if (f_chk.exists()) {
                    f_chk.delete();
                }
                FileOutputStream saveit = new FileOutputStream(TMP_UPDATE_FILE);
                byte data[] = new byte[8096];
                long total = 0;
                int count;

                long fileLength = latestVersionFileSize;
                publishProgress(0);
                while ((count = getit.read(data)) != -1) {
                    total += count;
                    if (fileLength > 0) {
                        // Multiplying before dividing keeps whole percents. For example, 2,500,000
                        // bytes of 5,000,000 gives 250,000,000 / 5,000,000 = 50. Using long
                        // prevents overflow on large files.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    saveit.write(data, 0, count);
                }
                saveit.flush();
                saveit.close();
                getit.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Only the 0 published before the loop, or early chunks rounding down to 0, land here.
            if (progress[0] == 0) {
                dialogProgress.setIndeterminate(false);
            }
            dialogProgress.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is dismissed first, so it never stays over the installer or the
            // error dialog.
            dialogProgress.dismiss();
            if (success) {
                installNewVersion();
            } else {
                builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.installIranAppsErrorTxt);
                builder.setPositiveButton(R.string.installIranAppsBtnTry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task instance is needed because an AsyncTask can execute only
                        // once. The retry also recomputes the path and deletes any partial file.
                        new FileUploadTask().execute();
                    }
                });
                builder.setNegativeButton(R.string.installIranAppsBtnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }

    }

}
