/*
 * Binds reciters to list rows. Each row shows the reciter's name and picture, how many of the
 * reciter's session mp3 files exist under /SmartQuran/Majlesi/ against the number of sessions, and
 * a status icon. Tapping the row or the picture opens MajlesiListReciterActivity for that reciter.
 * A delete button asks for confirmation, then a deleteFiles task removes the files it found, shows
 * progress and can be canceled through deleteCanceled. The filter narrows reciters to names
 * containing the typed text, and recitersBackup keeps the list to filter from.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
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
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.MajlesiReciter;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Session;

import java.io.File;
import java.util.ArrayList;

public class MajlesiReciterAdaptor extends ArrayAdapter<MajlesiReciter> implements Filterable {
    /**
     * reciters is the list being shown and is replaced by filter results; recitersBackup keeps the
     * constructor's list so each filter starts from all reciters. Both point to the same list
     * until the first filter is published.
     */
    public ArrayList<MajlesiReciter> reciters, recitersBackup;
    private Activity activity;
    /**
     * A new dialog is created for each confirmed delete; deleteFiles uses it to report progress
     * and to decide when the run is complete.
     */
    private ProgressDialogEx pDialog;
    /**
     * Set by the delete dialog's cancel button and checked by the background loop before each
     * file.
     */
    boolean deleteCanceled = false;
    public FileDownloader dow;
    private Dialog deleteFileConfirmDialog;

    public MajlesiReciterAdaptor(Activity activity, int textViewResourceId, ArrayList<MajlesiReciter> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.reciters = objects;
        this.recitersBackup = objects;
    }

    @Override
    public int getCount() {
        // reciters becomes null when a filter runs with a null constraint, because that filter
        // sets no values; the list then shows no rows.
        if (reciters == null)
            return 0;
        return reciters.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so sessions and file
        // existence are looked up again each time a row is bound.
        View row = LayoutInflater.from(activity).inflate(R.layout.majlesi_reciter_row, parent, false);

        TextView txtRowMatnDoa = (TextView) row.findViewById(R.id.txtRowDoaName);
        txtRowMatnDoa.setTypeface(G.fontDefault);
        txtRowMatnDoa.setText(reciters.get(position).name);
        CircleButton imgReciter = (CircleButton) row.findViewById(R.id.imgReciter);
        imgReciter.setImageBitmap(Reciter.GetReciterBitmap(reciters.get(position).pic));

        final ArrayList<Session> sessionList1 = Session.getSessionListByReciter(activity, reciters.get(position).id);

        int i, tedadMojood = 0;
        TextView txtDownloaded = (TextView) row.findViewById(R.id.txtRowDownloaded);
        TextView txtAllFile = (TextView) row.findViewById(R.id.txtRowAllFile);
        ImageView imgStat = (ImageView) row.findViewById(R.id.imgRowDownloadStat);
        // files stays aligned with sessionList1: each slot holds the found file or null when it is
        // missing. The whole array can then go to deleteFiles. Example: 10 sessions with 4 found
        // shows "4" and "10"; with none found it shows "-".
        final File[] files = new File[sessionList1.size()];
        for (i = 0; i < files.length; i++) {
            files[i] = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Majlesi/", sessionList1.get(i).sessionFile + ".mp3");
            if (files[i] != null)
                tedadMojood++;
        }
        txtDownloaded.setTypeface(G.fontDefault);
        txtDownloaded.setText(tedadMojood == 0 ? "-" : "" + tedadMojood);
        txtAllFile.setTypeface(G.fontDefault);
        txtAllFile.setText("" + files.length);
        txtAllFile.setVisibility(View.VISIBLE);
        txtDownloaded.setVisibility(View.VISIBLE);

        // The full mark is shown only when every session file exists. This includes a reciter with
        // no sessions, where 0 equals 0.
        if (files.length == tedadMojood)
            imgStat.setImageResource(R.drawable.mark_full);
        else
            imgStat.setImageResource(R.drawable.btn_download164);

        // The picture and the whole row both open the reciter's session list, passing the reciter
        // id as "Reciter".
        imgReciter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MajlesiListReciterActivity.class);
                intent.putExtra("Reciter", reciters.get(position).id);
                activity.startActivity(intent);
            }
        });

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MajlesiListReciterActivity.class);
                intent.putExtra("Reciter", reciters.get(position).id);
                activity.startActivity(intent);
            }
        });
        ImageView imgDeleteFile = (ImageView) row.findViewById(R.id.imgDeleteFile);
        // A final copy is made because the inner listener can't use tedadMojood, which the loop
        // changes.
        final int finalTedadMojood = tedadMojood;
        // Deletion is offered only when at least one file exists; otherwise the row gets a
        // different icon and no listener.
        if (tedadMojood > 0) {
            imgDeleteFile.setImageResource(R.drawable.btn_delete);
            imgDeleteFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is kept in a field so the OK and Cancel buttons created below can
                    // close it.
                    deleteFileConfirmDialog = new Dialog(activity);
                    deleteFileConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteFileConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    deleteFileConfirmDialog.setContentView(R.layout.custom_yesno_dialog);
                    if (files.length <= 0) {
                        notifyDataSetChanged();
                        return;
                    }
                    TextView txtDialogDetailTextEx = (TextView) deleteFileConfirmDialog.findViewById(R.id.txtDetailText);
                    txtDialogDetailTextEx.setText(activity.getString(R.string.پیام_اطمینان_حذف, "" + finalTedadMojood, activity.getString(R.string.قاری) + " " + reciters.get(position).name));

                    Button btnOK = (Button) deleteFileConfirmDialog.findViewById(R.id.btnOK);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteFileConfirmDialog.dismiss();
                            deleteCanceled = false;
                            // The progress max is the number of slots, missing ones included.
                            // Every slot advances the progress, so the max is reached only when
                            // the loop runs to the end without a cancel.
                            pDialog = new ProgressDialogEx(activity);
                            pDialog.setMessage(activity.getString(R.string.درحال_حذف));
                            pDialog.setIndeterminate(false);
                            pDialog.setMax(files.length);
                            pDialog.setProgress(0);
                            pDialog.setCancelable(false);
                            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Only the flag is set; the loop stops before the next file,
                                    // and files already deleted stay deleted.
                                    deleteCanceled = true;
                                }
                            });
                            pDialog.show();
                            deleteFiles del = new deleteFiles();
                            // The array is passed as the single varargs element, which
                            // doInBackground reads as params[0].
                            del.execute(files);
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
            });
        } else
            imgDeleteFile.setImageResource(R.drawable.delete);
        return row;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            // orig is captured when getFilter is called; when it is null, performFiltering falls
            // back to the list shown at that moment.
            ArrayList<MajlesiReciter> orig = recitersBackup;

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only reciters is replaced, so later filters still start from recitersBackup.
                reciters = (ArrayList<MajlesiReciter>) results.values;
                notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults constrainResults = new FilterResults();
                ArrayList<MajlesiReciter> rslts = new ArrayList<MajlesiReciter>();
                if (orig == null) {
                    orig = reciters;
                }
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final MajlesiReciter g : orig) {
                            // Only the constraint is upper-cased and contains is case-sensitive.
                            // Example: typing "ali" matches names containing "ALI" but not "Ali".
                            // Text in a script without letter case is unchanged.
                            if (g.name.contains(constraint.toString().toUpperCase())) {
                                rslts.add(g);
                            }
                        }
                    }
                    // Values are set only for a non-null constraint; a null constraint publishes
                    // null.
                    constrainResults.values = rslts;
                }
                return constrainResults;
            }
        };
        return filter;
    }

    private class deleteFiles extends AsyncTask<File[], Integer, File[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(File[] files) {
            // The dialog closes and the list refreshes only when every slot was processed or the
            // user canceled; the success toast is skipped after a cancel.
            if (pDialog.getProgress() == pDialog.getMax() || deleteCanceled) {
                pDialog.dismiss();
                pDialog.setProgress(0);
                notifyDataSetChanged();
                if (!deleteCanceled)
                    Toast.makeText(G.context, G.context.getString(R.string.با_موفقیت_حذف_شد), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(files);
        }

        @Override
        protected File[] doInBackground(File[]... params) {
            int i;
            File[] files = params[0];
            for (i = 0; i < files.length; i++) {
                if (deleteCanceled)
                    break;
                if (files[i] != null) {
                    files[i].delete();
                }
                // Progress counts processed slots, null ones included, so it can reach the max set
                // from files.length.
                pDialog.setProgress(i + 1);
            }
            return files;
        }
    }

}
