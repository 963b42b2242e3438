/*
 * Turns a list of TaftarItem entries into rows of R.layout.taftar_row, in one of two modes fixed
 * at construction. With isFromDownload true, a row lets the user download or delete the item's
 * database file. Otherwise the row only marks selected items and greys out those not yet present.
 * A download fetches dbname.zip, unpacks it into G.WRITABLE_PATH and sets Enabled, while a delete
 * removes dbname.db3 and clears Enabled; both then call notifyDataSetChanged so getView redraws
 * the rows. The title filter swaps taftarItems for a subset, and every position-based method reads
 * that current list.
 */
package ir.drararia.SmartQuran2.page;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import androidx.core.content.ContextCompat;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.TaftarItem;

import java.io.File;
import java.util.ArrayList;

public class TaftarAdaptor extends ArrayAdapter<TaftarItem> implements Filterable {

    Activity activity;
    /**
     * The list rows are drawn from. publishResults replaces it with the filtered list, so a
     * position in getView or getItem refers to this list, not necessarily to the one given to the
     * constructor.
     */
    private ArrayList<TaftarItem> taftarItems;
    /**
     * The constructor's list, never reassigned. When it is non-null, each filter starts from it,
     * so a new query is matched against every item rather than against the previous result.
     */
    private ArrayList<TaftarItem> taftarItemsBackup;
    private boolean isFromDownload;
    /**
     * One dialog is shared by all download callbacks, and each tap on a download icon replaces it
     * with a new one.
     */
    private ProgressDialogEx pDialog;
    /**
     * Set only by the dialog's cancel button and read by the progress and completion callbacks. It
     * is reset to false when each new download begins.
     */
    private boolean downloadCanceled = false;
    private boolean downloadFailed = false;
    private ArrayList<String> needDownload = new ArrayList<>();
    /**
     * Kept in a field so the Yes and No handlers can dismiss the dialog they belong to.
     */
    private Dialog deleteFileConfirmDialog;

    public TaftarAdaptor(final Activity activity, int resourceId, ArrayList<TaftarItem> taftarItems, boolean isFromDownload) {
        super(activity, resourceId);
        this.activity = activity;
        this.taftarItems = taftarItems;
        this.taftarItemsBackup = taftarItems;
        this.isFromDownload = isFromDownload;
    }

    @Override
    public int getCount() {
        // The list is null after filtering with a null constraint, and then no rows are shown.
        if (taftarItems == null)
            return 0;
        return taftarItems.size();
    }

    @Override
    public TaftarItem getItem(int position) {
        // The row shown at position, from the filtered list.
        return taftarItems.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        // A title matches when it contains the constraint as an exact, case-sensitive substring.
        // For example, "ab" keeps "Tabari" and drops "AB".
        Filter filter = new Filter() {
            ArrayList<TaftarItem> orig = taftarItemsBackup;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<TaftarItem> fList = new ArrayList<TaftarItem>();
                // Falls back to the current list only when the constructor was given null.
                if (orig == null)
                    orig = taftarItems;
                // A null constraint leaves results.values null, so publishResults stores null and
                // getCount reports 0. An empty string keeps every item, since contains("") is
                // always true.
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final TaftarItem g : orig) {
                            if (g.Title.contains(constraint.toString()))
                                fList.add(g);
                        }
                    }
                    results.values = fList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Replaces the list reference instead of editing it, so the backup list still
                // holds every item for the next query.
                taftarItems = (ArrayList<TaftarItem>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public View getView(final int pos, View child, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        // A fresh row is inflated on every call, so each icon's visibility and listeners start
        // from the layout's defaults.
        child = inflater.inflate(R.layout.taftar_row, parent, false);

        final TextView txtTitle = (TextView) child.findViewById(R.id.txtTaftarRowTitle);
        final ImageView imgDownload = (ImageView) child.findViewById(R.id.imgTaftarDownloadRow);
        ImageView imgDelete = (ImageView) child.findViewById(R.id.imgTaftarDeleteFile);
        ImageView imgOK = (ImageView) child.findViewById(R.id.imgTaftarRowTick);

        if (taftarItems.get(pos).Selected) {
            imgOK.setVisibility(View.VISIBLE);
        } else {
            imgOK.setVisibility(View.INVISIBLE);
        }

        if (isFromDownload) {
            imgOK.setVisibility(View.GONE);
            // Only a downloaded item has a file to delete.
            if (taftarItems.get(pos).Enabled)
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View p1) {


                    deleteFileConfirmDialog = new Dialog(activity);
                    deleteFileConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteFileConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    deleteFileConfirmDialog.setContentView(R.layout.custom_yesno_dialog);
                    ((TextView) deleteFileConfirmDialog.findViewById(R.id.txtDetailText)).setText(activity.getString(R.string.پیام_اطمینان_حذف_فایل));
                    ((Button) deleteFileConfirmDialog.findViewById(R.id.btnOK)).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View p1) {
                                    deleteFileConfirmDialog.dismiss();
                                    // Looks for dbname.db3 under /SmartQuran/Data/ on the roots in
                                    // G.loaclSDCards. If delete() returns false, nothing else
                                    // changes: the item stays Enabled and the preferences are
                                    // untouched.
                                    File dest = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Data/", taftarItems.get(pos).dbname + ".db3");
                                    if (dest.delete()) {
                                        taftarItems.get(pos).Enabled = false;
                                        // The text in use falls back to the first, shipped one.
                                        if (taftarItems.get(pos).dbname.equals(G.MTarjomeNames[G.MTarjomeID]))
                                            G.preferences.edit().putInt("MTarjomeID2", G.MTarjomeID = 0).apply();
                                        if (taftarItems.get(pos).dbname.equals(G.MTafsirNames[G.MTafsirID]))
                                            G.preferences.edit().putInt("MTafsirID2", G.MTafsirID = 0).apply();
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                    ((Button) deleteFileConfirmDialog.findViewById(R.id.btnCancel)).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View p1) {
                                    deleteFileConfirmDialog.dismiss();
                                }
                            });
                    deleteFileConfirmDialog.show();
                }
            });
            // In download mode, items already present get the accent colour for their titles.
            if (taftarItems.get(pos).Enabled)
                txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else {
            imgDelete.setVisibility(View.GONE);
            // Outside download mode, the download icon is hidden only for present items. Missing
            // items keep the icon and get a grey title.
            if (taftarItems.get(pos).Enabled)
                imgDownload.setVisibility(View.GONE);
            else
                txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.gray_text));
        }

        // The icons follow Enabled. Only rows that are not Enabled get a download click handler.
        if (taftarItems.get(pos).Enabled) {
            imgDownload.setImageResource(R.drawable.btn_mark);
            imgDelete.setImageResource(R.drawable.btn_delete);
        } else {
            imgDownload.setImageResource(R.drawable.btn_download_round);
            imgDelete.setImageResource(R.drawable.delete);
            imgDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pDialog = new ProgressDialogEx(activity);
                    pDialog.setMessage(activity.getString(R.string.آماده_سازی_دانلود));
                    pDialog.setIndeterminate(false);
                    pDialog.setMax(100);
                    pDialog.setProgress(0);
                    // Back cannot close the dialog. The negative button only sets
                    // downloadCanceled, and the transfer itself is stopped later, in
                    // onDownloading.
                    pDialog.setCancelable(false);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadCanceled = true;
                        }
                    });
                    pDialog.show();

                    // Both resets come before the downloader is built, so a cancel from an earlier
                    // download cannot stop this one.
                    needDownload.clear();
                    downloadCanceled = false;

                    // The zip is fetched from G.DownloadPath + "Data/" + dbname + ".zip" and saved
                    // as dbname.zip under /SmartQuran/Data/ on one of the listed storage roots.
                    FileDownloader dow = new FileDownloader(activity, 1, G.DownloadPath + "Data/" + taftarItems.get(pos).dbname + ".zip", G.loaclSDCards.getList(), "/SmartQuran/Data/", taftarItems.get(pos).dbname + ".zip");
                    dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                        @Override
                        public void onDownloading(long total, long completed) {
                            // Bytes are divided by 1024*1024 to give megabytes for the progress
                            // message.
                            final double downloadCompletedSize = Utills.round((double) completed / (1024 * 1024), 1);
                            final double downloadTotalSize = Utills.round((double) total / (1024 * 1024), 1);

                            // The percentage uses long arithmetic with the multiplication first.
                            // For example, 3,145,728 of 10,485,760 bytes gives 314,572,800 /
                            // 10,485,760 = 30.
                            int progress = (int) ((completed * 100) / total);

                            pDialog.setProgress(progress);

                            // dow.cancel() is only called from this runnable, so a cancel takes
                            // effect at the next progress report after the button is pressed.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    pDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + downloadCompletedSize + "MB " + activity.getString(R.string.از) + downloadTotalSize + "MB");
                                    if (downloadCanceled) {
                                        dow.cancel();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDownloadStart() {
                            // Clears the failure flag for this run, and shows the dialog again
                            // only if the user has not cancelled.
                            downloadFailed = false;
                            if (!downloadCanceled)
                                pDialog.show();
                        }

                        @Override
                        public void onDownloadError(final String errMessage) {

                            // An error closes the progress dialog and shows the downloader's own
                            // message, on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pDialog.dismiss();
                                    Utills.ShowDialog(activity, errMessage, false);
                                }
                            });
                        }

                        @Override
                        public void onDownloadCompelete(final int id, final File file) {

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // After a cancel, the completion is ignored: nothing is
                                    // unpacked, deleted or marked.
                                    if (!downloadCanceled) {

                                        if (downloadFailed) {
                                            pDialog.dismiss();
                                            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_ناموفق), false);

                                        } else {

                                            // The archive is looked up by name in G.WRITABLE_PATH,
                                            // the same folder handed to unpackZip.
                                            File zip = new File(G.WRITABLE_PATH, taftarItems.get(pos).dbname + ".zip");
                                            // The zip is unpacked in G.WRITABLE_PATH. Only if that
                                            // succeeds is the item marked Enabled; either way the
                                            // archive is deleted and the dialog dismissed.
                                            boolean res = Utills.unpackZip(G.WRITABLE_PATH, taftarItems.get(pos).dbname + ".zip");
                                            if (zip.exists())
                                                zip.delete();
                                            pDialog.dismiss();
                                            if (res) {
                                                // Setting Enabled and notifying redraws this row
                                                // with the mark and delete icons and no download
                                                // handler.
                                                taftarItems.get(pos).Enabled = true;
                                                notifyDataSetChanged();
                                                Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);

                                            } else {
                                                Utills.ShowDialog(activity, activity.getString(R.string.دانلود_ناموفق), false);
                                            }

                                        }
                                    }

                                }

                            });
                        }

                    };
                    dow.start();
                }
            });
        }

        View devider = child.findViewById(R.id.panDivider);
        // Counts rows in the current, possibly filtered list, so the last visible row has no
        // divider.
        if (pos == getCount() - 1) {
            devider.setVisibility(View.GONE);
        } else {
            devider.setVisibility(View.VISIBLE);
        }

        if (isFromDownload) {
            // In download mode a tap on the title is forwarded to the download icon, and so acts
            // only where that icon has a handler.
            txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    imgDownload.performClick();
                }
            });
        }

        txtTitle.setText(taftarItems.get(pos).Title);

        return child;
    }

}
