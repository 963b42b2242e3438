/*
 * Lists surahs for downloading Osman Taha page images. Each row compares the page count expected
 * for the surah with the page files found under "/SmartQuran/Page/" on the local storage
 * directories. That directory listing is cached and rescanned only in the constructor and in
 * notifyDataSetChanged. The delete icon opens a yes/no dialog. Confirming starts an AsyncTask that
 * deletes the files one by one while a progress dialog tracks it. Its cancel button sets a shared
 * flag that the loop checks before each file.
 */
package ir.drararia.SmartQuran2.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Sure;

import java.io.File;
import java.util.ArrayList;

public class DownloadOsmanTahaAdaptor extends ArrayAdapter<Sure> implements Filterable  {
    private Activity activity;
    public ArrayList<Sure> sureha  ;

    /**
     * The cached listing lets getView count files without rescanning storage for every row.
     */
    ArrayList<String> dirList = new ArrayList<>();
    private ProgressDialogEx pDialog;
    /**
     * Written by the progress dialog's cancel button on the UI thread and read by the background
     * delete loop.
     */
    boolean deleteCanceled = false;



    public DownloadOsmanTahaAdaptor(Activity act, int id, ArrayList<Sure> items) {
        super(act, id, items);

        activity = act;
        sureha = items;

        dirList = Utills.loadDirsFileList(G.loaclSDCards.getList(),"/SmartQuran/Page/");
    }


    /**
     * Rescans storage before redrawing, so row counts reflect files deleted or downloaded since
     * the last scan.
     */
    public void notifyDataSetChanged() {
        dirList=Utills.loadDirsFileList(G.loaclSDCards.getList(),"/SmartQuran/Page/");
        super.notifyDataSetChanged();
    }

    public int getCount() {
        // A null list gives zero rows.
        return sureha == null ? 0 : sureha.size();
    }


    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }


    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and ignores convertView, which is why the ViewHolder
        // lint is suppressed.
        View downloadRow = LayoutInflater.from(activity).inflate(R.layout.download_surelist_row, parent, false);


        TextView rowSureNumber = (TextView) downloadRow.findViewById(R.id.rowsureTxtVuNumber);
        TextView rowSureName = (TextView) downloadRow.findViewById(R.id.rowsureTxtVuName);
        TextView rowAyeCount = (TextView) downloadRow.findViewById(R.id.rowsureTxtVuAye);
        TextView fileCount = (TextView) downloadRow.findViewById(R.id.rowsureTxtVuFile);

        ImageView rowSureDownloadStat = (ImageView) downloadRow.findViewById(R.id.rowsureImgDownloadStat);


        int ayaCount = QuranAye.getPageCount(activity, sureha.get(position));
        int existFile = QuranAye.getExistPageCount(activity, dirList, sureha.get(position));


        rowSureNumber.setText(sureha.get(position).NumbOfSure);
        rowSureName.setText(sureha.get(position).NameofSure);

        // A surah with 3 pages and 3 files is marked complete with the accent colour. With 2 files
        // it keeps the download icon and shows "2". With no files the count shows "-".
        if (ayaCount == existFile) {
            rowSureName.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
            rowSureDownloadStat.setImageResource(R.drawable.mark_full);

            // download Ok Image
        } else
            rowSureDownloadStat.setImageResource(R.drawable.btn_download164);

        rowAyeCount.setText("" + ayaCount);
        fileCount.setText(existFile == 0 ? "-" : String.valueOf(existFile));


        ImageView deleteFiles = (ImageView) downloadRow.findViewById(R.id.imgDeleteFile);

        // The delete listener is attached only when files exist. A row without files gets a
        // different icon and no action.
        if (existFile > 0) {
            deleteFiles.setImageResource(R.drawable.btn_delete);

            deleteFiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new dialog is made for each click and stored in a field so the OK and
                    // Cancel listeners can dismiss it.
                    deleteFileConfirmDialog = new Dialog(activity);
                    deleteFileConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


                    deleteFileConfirmDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));

                    deleteFileConfirmDialog.setContentView(R.layout.custom_yesno_dialog);


                    // Storage is scanned again at click time instead of using dirList. If the
                    // files are already gone, the row is only refreshed and no dialog is shown.
                    final ArrayList<File> fileList = QuranAye.getExistPageFile(activity, G.loaclSDCards.getList(), "/SmartQuran/Page/", sureha.get(position));


                    if (fileList.size() <= 0) {
                        DownloadOsmanTahaAdaptor.this.notifyDataSetChanged();
                        return;
                    } else {

                        TextView msg = (TextView) deleteFileConfirmDialog.findViewById(R.id.txtDetailText);
                        msg.setText(activity.getString(R.string.پیام_اطمینان_حذف, "" + fileList.size(), activity.getString(R.string.سوره) + " " + sureha.get(position).NameofSure));


                    }

                    Button btnOk = (Button) deleteFileConfirmDialog.findViewById(R.id.btnOK);
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            deleteFileConfirmDialog.dismiss();

                            // Cleared so that a cancel from an earlier deletion cannot stop this
                            // one.
                            deleteCanceled = false;


                            pDialog = new ProgressDialogEx(activity);
                            pDialog.setMessage(activity.getString(R.string.درحال_حذف));
                            pDialog.setIndeterminate(false);
                            // The maximum equals the file count. onPostExecute compares progress
                            // to it to know every file was processed.
                            pDialog.setMax(fileList.size());
                            pDialog.setProgress(0);
                            // Back and outside taps are ignored. Only the negative button can
                            // cancel, and it just sets the flag, so the file being deleted is
                            // finished first.
                            pDialog.setCancelable(false);
                            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteCanceled = true;
                                }
                            });
                            pDialog.show();
                            new deleteFiles().execute(fileList);
                        }
                    });

                    Button btnCancel = (Button) deleteFileConfirmDialog.findViewById(R.id.btnCancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            deleteFileConfirmDialog.dismiss();
                        }
                    });


                    deleteFileConfirmDialog.show();

                }
            });

        } else {
            deleteFiles.setImageResource(R.drawable.delete);
        }



        return downloadRow;
    }

    private Dialog deleteFileConfirmDialog;
    /**
     * Deletes the files in list order in the background and advances the progress dialog after
     * each one. onPostExecute closes the dialog and refreshes the rows.
     */
    private class deleteFiles extends AsyncTask<ArrayList<File> , Integer , ArrayList<File>>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(ArrayList<File> file) {
            // Example with 4 files: a full run leaves progress at 4, the maximum, so the dialog
            // closes and the success toast shows. A cancel after 2 files also closes it and
            // refreshes the rows, but shows no toast.
            if(pDialog.getProgress() == pDialog.getMax() || deleteCanceled)
            {
                    pDialog.dismiss();
                    pDialog.setProgress(0);
                    DownloadOsmanTahaAdaptor.this.notifyDataSetChanged();
                    if (!deleteCanceled)
                        Toast.makeText(G.context, G.context.getString(R.string.با_موفقیت_حذف_شد), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(file);
        }


        @Override
        protected ArrayList<File> doInBackground(ArrayList<File>... file)
        {
            ArrayList<File> fileL = file[0];

            for(int i=0;i<fileL.size();i++)
            {
                if(!deleteCanceled) {
                    // The return value of delete() is ignored, so progress advances even for a
                    // file that was not removed.
                    fileL.get(i).delete();
                    pDialog.setProgress(i + 1);
                }
                else
                    break;
            }

            // Returns the same list it was given. onPostExecute does not use it for the result.
            return fileL;
        }
    }



}
