/*
 * Shows one row per sura with how many of its session audio files exist locally under
 * /SmartQuran/Majlesi/ out of the sura's session count, and lets the user open the sura's sessions
 * or delete the local files. For each row, getView looks up the sessions through
 * Session.getSessionListBySure and probes each file with Utills.fileExist. It keeps the found File
 * array for the delete flow: a confirm dialog, then a progress dialog, then the deleteFiles
 * AsyncTask. That task shares pDialog and the deleteCanceled flag with the UI handlers. getFilter
 * swaps the displayed list sureha for a subset of surehaBackup, and getCount and getView always
 * read sureha.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.Session;
import ir.drararia.SmartQuran2.model.Sure;

import java.io.File;
import java.util.ArrayList;

public class MajlesiSureAdaptor extends ArrayAdapter<Sure> implements Filterable {
    public FileDownloader dow;
    /**
     * List currently displayed; getCount and getView index into it, and the filter replaces it
     * with its results.
     */
    public ArrayList<Sure> sureha;
    /**
     * Unfiltered list the filter searches; the constructor points it and sureha at the same list
     * object passed in.
     */
    public ArrayList<Sure> surehaBackup;
    /**
     * Set true by the progress dialog's cancel button and reset to false before each deletion run;
     * the background loop polls it between files, and onPostExecute reads it.
     */
    boolean deleteCanceled = false;
    private Activity activity;
    private Dialog deleteFileConfirmDialog;
    /**
     * Shared by the OK handler and deleteFiles; each OK press replaces it with a new dialog.
     */
    private ProgressDialogEx pDialog;

    public MajlesiSureAdaptor(Activity context, int textViewResourceId, ArrayList<Sure> objects) {
        super(context, textViewResourceId, objects);
        activity = context;
        sureha = objects;
        surehaBackup = objects;
    }

    /**
     * Returns 0 when sureha is null, which happens after filtering with a null constraint because
     * performFiltering then leaves the result values unset.
     */
    public int getCount() {
        if (sureha == null) {
            return 0;
        }
        return sureha.size();
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Inflates a fresh row on every call, ignoring convertView, and repeats the session lookup and
     * file probing each time a row is drawn.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View row = inflater.inflate(R.layout.majlesi_sure_row, parent, false);
        TextView txtDoa = (TextView) row.findViewById(R.id.txtRowDoaName);
        txtDoa.setTypeface(G.fontDefault);
        txtDoa.setText(sureha.get(position).NameofSure);

        ArrayList<Session> sessions = Session.getSessionListBySure(activity, Integer.valueOf(sureha.get(position).NumbOfSure));

        TextView txtD = (TextView) row.findViewById(R.id.txtRowDownloaded);
        TextView txtAll = (TextView) row.findViewById(R.id.txtRowAllFile);
        ImageView stat = (ImageView) row.findViewById(R.id.imgRowDownloadStat);

        // existing local copies of this sure's sessions; missing ones stay null
        File[] farray = new File[sessions.size()];
        // Counts the files found; farray keeps null slots for missing files, so its length always
        // equals the session count.
        int tedadMojood = 0;
        File fileFlag;
        for (int i = 0; i < farray.length; i++) {
            fileFlag = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Majlesi/", sessions.get(i).sessionFile + ".mp3");
            if (fileFlag != null) {
                tedadMojood++;
            }
            farray[i] = fileFlag;

        }
        txtD.setTypeface(G.fontDefault);
        // Zero found shows "-"; three found shows "3".
        String s2 = tedadMojood == 0 ? "-" : String.valueOf(tedadMojood);
        txtD.setText(s2);

        txtAll.setTypeface(G.fontDefault);
        txtAll.setText("" + farray.length);
        txtAll.setVisibility(View.VISIBLE);

        txtD.setVisibility(View.VISIBLE);
        // The full mark appears only when every session file was found, for example 5 of 5; a sura
        // with no sessions also gets it, because 0 equals 0.
        if (farray.length == tedadMojood) {
            stat.setImageResource(R.drawable.mark_full);
        } else {
            stat.setImageResource(R.drawable.btn_download164);
        }

        // Opens the session list for this sura, passing its number as the "Sure" extra.
        row.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent partOfSure = new Intent(activity, MajlesiListSureActivity.class);
                partOfSure.putExtra("Sure", Integer.valueOf(sureha.get(position).NumbOfSure));
                activity.startActivity(partOfSure);


            }
        });

        // Snapshot taken when the row is built, so a later delete acts on the files found at that
        // time.
        final int finalTedadMojood = tedadMojood;
        final File[] finalFarray = farray;

        ImageView imgDelete = (ImageView) row.findViewById(R.id.imgDeleteFile);
        // Only rows with at least one local file get a working delete button; the others show a
        // different drawable with no listener.
        if (finalTedadMojood > 0) {
            imgDelete.setImageResource(R.drawable.btn_delete);
            imgDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteFileConfirmDialog = new Dialog(activity);
                    deleteFileConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteFileConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    deleteFileConfirmDialog.setContentView(R.layout.custom_yesno_dialog);
                    if (finalFarray.length <= 0) { // update UI
                        notifyDataSetChanged();
                    } else {
                        TextView tv = (TextView) deleteFileConfirmDialog.findViewById(R.id.txtDetailText);
                        // The confirmation text is filled in with the number of files found and
                        // the word for sura followed by the sura's name.
                        tv.setText(activity.getString(R.string.پیام_اطمینان_حذف
                                , String.valueOf(finalTedadMojood), activity.getString(R.string.سوره) + " " + sureha.get(position).NameofSure));
                        Button btnOK = (Button) deleteFileConfirmDialog.findViewById(R.id.btnOK);
                        btnOK.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteFileConfirmDialog.dismiss();
                                // Reset so that a cancel from an earlier run does not stop this
                                // one immediately.
                                deleteCanceled = false;
                                pDialog = new ProgressDialogEx(activity);
                                pDialog.setMessage(activity.getString(R.string.درحال_حذف));
                                pDialog.setIndeterminate(false);
                                // The maximum is the number of slots, including nulls, so progress
                                // moves by one per session: 5 sessions with 2 files still count up
                                // to 5.
                                pDialog.setMax(finalFarray.length);//cnt file
                                pDialog.setProgress(0);
                                // The back key cannot dismiss it; only the negative button stops
                                // the work, and it does so through deleteCanceled.
                                pDialog.setCancelable(false);
                                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                pDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        deleteCanceled = true;
                                    }
                                });
                                pDialog.show();
                                // Passes the whole snapshot array, null slots included.
                                new deleteFiles().execute(finalFarray);

                            }
                        });
                        Button btnCancel = (Button) deleteFileConfirmDialog.findViewById(R.id.btnCancel);
                        btnCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteFileConfirmDialog.dismiss();
                            }
                        });
                        deleteFileConfirmDialog.show();
                    }
                }
            });
        } else {
            imgDelete.setImageResource(R.drawable.delete);
        }

        return row;
    }


    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and orig is captured from surehaBackup at that
        // moment.
        return new Filter() {
            ArrayList<Sure> result;
            ArrayList<Sure> orig = surehaBackup;

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Results become the displayed list; null values make getCount report zero rows.
                sureha = (ArrayList<Sure>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                result = new ArrayList<>();
                // Falls back to the current list if no backup was set.
                if (orig == null) {
                    orig = sureha;

                }
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (Sure s : orig) {
                            String command = constraint.toString();
                            // Plain substring match of the name against the upper-cased
                            // constraint, so "ab" keeps only names containing "AB".
                            if (s.NameofSure.contains(command.toUpperCase())) {
                                result.add(s);
                            }
                        }
                    }
                    oReturn.values = result;
                }

                return oReturn;
            }
        };
    }

    private class deleteFiles extends AsyncTask<File[], Integer, File[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(File[] file) {

            // Closes the dialog once every slot has been processed or the user cancelled; for
            // example, a run cancelled at progress 2 of 5 still closes it. The success toast shows
            // only when the run was not cancelled.
            if (pDialog.getProgress() == pDialog.getMax() || deleteCanceled) {
                pDialog.dismiss();
                pDialog.setProgress(0);
                notifyDataSetChanged();
                if (!deleteCanceled)
                    Toast.makeText(G.context, G.context.getString(R.string.با_موفقیت_حذف_شد), Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(file);
        }

        @Override
        protected File[] doInBackground(File[]... files) {
            File[] farray = files[0];
            for (int i = 0; i < farray.length; i++) {
                // Checked before each file, so cancelling stops after the current deletion, and
                // files already removed stay removed.
                if (deleteCanceled) {
                    break;
                }
                // Null slots are skipped but still advance the progress below.
                if (farray[i] != null)
                    farray[i].delete();
                // Progress i + 1 means the last slot brings it to the maximum, which onPostExecute
                // tests for.
                pDialog.setProgress(i + 1);
            }
            return farray;
        }
    }
}
