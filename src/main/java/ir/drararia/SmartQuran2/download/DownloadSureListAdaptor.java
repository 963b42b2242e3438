/*
 * A list adapter that shows one row per sure for a single reciter, comparing each sure's aye count
 * with the number of audio files found in the reciter's folder, and lets the user delete those
 * files. The folder listing is loaded in the constructor and reloaded in notifyDataSetChanged, so
 * every redraw after a delete or a download sees the files now on disk. Tapping a row's delete
 * icon collects that sure's files, asks for confirmation, then runs the deleteFiles task behind a
 * horizontal progress dialog. The dialog's cancel button and the task's loop share the
 * deleteCanceled flag.
 */
package ir.drararia.SmartQuran2.download;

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
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Sure;

import java.io.File;
import java.util.ArrayList;

public class DownloadSureListAdaptor extends ArrayAdapter<Sure> implements Filterable {
    /**
     * Created anew for each confirmed deletion; the task advances its progress per file, and
     * onPostExecute compares progress with max to decide whether the run finished.
     */
    private ProgressDialogEx pDialog;
	private Activity activity;
    /**
     * The same list is handed to the ArrayAdapter superclass, so getCount and getView index the
     * same sures.
     */
    public ArrayList<Sure> sureha;
    public Reciter mReciter;
    private Dialog deleteFileConfirmDialog;
    /**
     * Set by the progress dialog's cancel button and checked on every pass of the delete loop, so
     * a cancel stops deletion after the current file.
     */
    boolean deleteCanceled=false;
    /**
     * Listing of the reciter's folder, built from the storage roots in G.loaclSDCards;
     * Reciter.getExistFileCount counts each sure's files against it.
     */
    ArrayList<String> dirList=new ArrayList<>();

    public DownloadSureListAdaptor(Activity activity, int resource, ArrayList<Sure> sureha,Reciter reciter) {
        super(activity, resource, sureha);
		this.activity = activity;
		this.sureha = sureha;
		this.mReciter=reciter;
        dirList = Utills.loadDirsFileList(G.loaclSDCards.getList(), "/SmartQuran/"+mReciter.folder);
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloading before calling super is what makes redrawn rows show the files now on disk.
        // DownloadTafsirSoundFragment calls this after its downloads for the same reason.
        dirList=Utills.loadDirsFileList(G.loaclSDCards.getList(),"/SmartQuran/"+mReciter.folder);
         super.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if (sureha == null)
            return 0;
        return sureha.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A fresh row is inflated on every call and convertView is ignored, so each call also
        // recounts that sure's files.
        View MView = inflater.inflate(R.layout.download_surelist_row, parent,false);

        TextView rowsureTxtVuNumber = (TextView) MView.findViewById(R.id.rowsureTxtVuNumber);
        TextView rowsureTxtVuName = (TextView) MView.findViewById(R.id.rowsureTxtVuName);
        TextView rowsureTxtVuAye = (TextView) MView.findViewById(R.id.rowsureTxtVuAye);
        TextView rowsureTxtVuFile = (TextView) MView.findViewById(R.id.rowsureTxtVuFile);
        ImageView rowsureImgDownloadStat = (ImageView) MView.findViewById(R.id.rowsureImgDownloadStat);

        int ayatCount = sureha.get(position).TedadAyat;
        int ayaCount = Reciter.getExistFileCount(activity, dirList, sureha.get(position), mReciter);

        rowsureTxtVuNumber.setText(sureha.get(position).NumbOfSure);
        rowsureTxtVuName.setText(sureha.get(position).NameofSure);
        
        // A sure counts as complete only when the two counts match, for example 7 ayat and 7
        // files; it then gets the accent-coloured name and the full mark. Any other count shows
        // the download icon.
        if (ayatCount==ayaCount)
        {
        	rowsureTxtVuName.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        	rowsureImgDownloadStat.setImageResource(R.drawable.mark_full);
        }
        else
        	rowsureImgDownloadStat.setImageResource(R.drawable.btn_download164);
        
        
        
        rowsureTxtVuAye.setText(ayatCount + "");
        // Zero files is shown as a dash rather than "0".
        if (ayaCount==0)
        rowsureTxtVuFile.setText("-");
        else
        rowsureTxtVuFile.setText(String.valueOf(ayaCount));



        ImageView deleteFile=(ImageView) MView.findViewById(R.id.imgDeleteFile);
        // Only the icon changes with the file count; the click listener below is attached in both
        // cases.
        if (ayaCount>0)
            deleteFile.setImageResource(R.drawable.btn_delete);
        else
            deleteFile.setImageResource(R.drawable.delete);

        deleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFileConfirmDialog = new Dialog(activity);
                deleteFileConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                deleteFileConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                deleteFileConfirmDialog.setContentView(R.layout.custom_yesno_dialog);
                // Looks up this sure's files across all storage roots, using the sure number
                // passed through Utills.zerroPad3 as the match key.
                final ArrayList<File> files= Utills.loadDirsFile(G.loaclSDCards.getList(),"/SmartQuran/"+mReciter.folder,Utills.zerroPad3(Integer.valueOf(sureha.get(position).NumbOfSure)));

                // With no files found, no dialog is shown and the tap only refreshes the list.
                if (files!=null && files.size()>0) {
                    TextView txtDetailText = (TextView) deleteFileConfirmDialog.findViewById(R.id.txtDetailText);
                    txtDetailText.setText(activity.getString(R.string.پیام_اطمینان_حذف, files.size() + "", activity.getString(R.string.سوره) + " " + sureha.get(position).NameofSure
                            + " - " + mReciter.Name));
                    final Button bntOK = (Button) deleteFileConfirmDialog.findViewById(R.id.btnOK);
                    bntOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteFileConfirmDialog.dismiss();
                            // Cleared before each run, so a cancel from an earlier deletion does
                            // not stop this one.
                            deleteCanceled = false;
                            pDialog = new ProgressDialogEx(activity);
                            pDialog.setMessage(activity.getString(R.string.درحال_حذف));
                            pDialog.setIndeterminate(false);
                            // Max is the file count, so the progress value equals the number of
                            // files processed.
                            pDialog.setMax(files.size());
                            pDialog.setProgress(0);
                            // Back cannot dismiss the dialog; only the cancel button below can
                            // stop the run.
                            pDialog.setCancelable(false);
                            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                            pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only sets the flag. The task sees it on its next loop check,
                                    // and onPostExecute then closes the dialog.
                                    deleteCanceled = true;
                                }
                            });
                            pDialog.show();
                            // The list goes in as the single varargs element, which doInBackground
                            // reads as files[0].
                            new deleteFiles().execute(files);
                        }
                    });

                    Button btnCancel = (Button) deleteFileConfirmDialog.findViewById(R.id.btnCancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteFileConfirmDialog.dismiss();
                        }
                    });


                    deleteFileConfirmDialog.show();

                }
                else
                    notifyDataSetChanged();
            }
        });

        return MView;
    }

    private class  deleteFiles extends AsyncTask<ArrayList<File>,Integer,ArrayList<File>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<File> files) {
            // Closes the dialog when every file was processed or the run was cancelled. For
            // example, with 10 files, completion means progress 10 equals max 10; a cancel after 4
            // files closes it through deleteCanceled instead. The success toast is shown only for
            // an uncancelled run.
            if (pDialog.getProgress()==pDialog.getMax() || deleteCanceled) {
                pDialog.dismiss();
                pDialog.setProgress(0);
                notifyDataSetChanged();
                if (!deleteCanceled) {
                    Toast.makeText(G.context, G.context.getString(R.string.با_موفقیت_حذف_شد), Toast.LENGTH_SHORT).show();

                }
            }
            super.onPostExecute(files);
        }

        @Override
        protected ArrayList<File> doInBackground(ArrayList<File> ... files) {
            ArrayList<File> entityList=files[0];
            // The result of delete() is not checked, so progress counts files attempted, not files
            // actually removed.
            for(int i = 0;  i <entityList.size() && !deleteCanceled ; i ++) {
                entityList.get(i).delete();
                pDialog.setProgress(i + 1);

            }

            return entityList;
        }
    }

}
