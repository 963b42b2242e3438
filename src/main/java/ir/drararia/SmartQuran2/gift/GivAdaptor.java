/*
 * Binds a list of gift records, each a map of string fields, into list rows showing a title, mode,
 * credit, remaining and used counts, dates and an optional thumbnail. getView fills each row and
 * wires up to four buttons: one shares a text through the system chooser, one opens an edit
 * screen, and two start background tasks that call a web service and open a client list or line
 * chart screen from the reply. One progress dialog field is shared by getView and both tasks: a
 * click shows it and the task's onPostExecute dismisses it. A saved preference timestamp and a
 * per-adapter list of gift IDs decide when a thumbnail is refetched from the network, at most once
 * per gift while the adapter lives.
 */
package ir.drararia.SmartQuran2.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter over the caller's list; the list reference is stored as given, so changes the caller
 * makes show up on the next bind.
 */
class GivAdaptor extends BaseAdapter {

    public ProgressDialogEx dialog;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;
    private ImageLoader imageLoader;
    private int SPLASH_EDIT = 90;
    private int Flags;
    private boolean activeEdit;
    private boolean reqUp = false;
    private boolean finishLoad = false;
    private View vi;
    private long servLastUpdate = 0;
    private ArrayList<Integer> LoadedPicFromServerIDs = new ArrayList<Integer>();

    /**
     * Bit 1 of fl turns thumbnails on, and active allows the edit button on rows that still have
     * credit left.
     */
    GivAdaptor(Activity a, int fl, ArrayList<HashMap<String, String>> d, boolean active) {
        activity = a;
        data = d;
        Flags = fl;
        activeEdit = active;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    /**
     * One row per map in the list.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The field is overwritten on every bind, so the tasks' later use of vi.getContext() takes
        // the context of whichever row was bound last.
        vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.gift_giv_list_row, null);
        }

        // One dialog is made on the first bind and reused. The click handlers and tasks use whatever
        // the field holds when they run.
        if (dialog == null)
            dialog = new ProgressDialogEx(parent.getContext());
        // These settings are re-applied on every bind, even when the dialog already exists.
        dialog.setMessage(parent.getContext().getString(R.string.صبر_کنید));
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);

        final HashMap<String, String> row = data.get(position);

        TextView title = (TextView) vi.findViewById(R.id.title); // title
        TextView mode = (TextView) vi.findViewById(R.id.mode); // Mode
        TextView credit = (TextView) vi.findViewById(R.id.credit); // Credit of
                                                                   // Data
        TextView useCount = (TextView) vi.findViewById(R.id.useCount); // UseCount
        TextView leftCount = (TextView) vi.findViewById(R.id.leftCount); // LeftCount
        TextView createDate = (TextView) vi.findViewById(R.id.createDate); // CreateDate
        TextView endDate = (TextView) vi.findViewById(R.id.endDate); // EndDate
        ImageView itemImage = (ImageView) vi.findViewById(R.id.list_image); // thumb Image

        final Button btnEditName = (Button) vi.findViewById(R.id.btnEditGift);
        final Button btnClientList = (Button) vi.findViewById(R.id.btnClientList);
        final Button btnActiveChart = (Button) vi.findViewById(R.id.btnActiveChart);
        final Button btnShareLink = (Button) vi.findViewById(R.id.btnShare);

        String st = "";
        // G_UName must contain a dash: the part before it is kept and the part after it is the
        // title, or a fixed untitled string when nothing follows. For example "12-Book" shows
        // "12-Book" and "12-" shows "12-" plus the untitled string; "a-b-c" shows "a-b" because
        // only the second piece is used.
        if (row.get("G_UName").endsWith("-")) {
            st = G.context.getString(R.string.هدیه_بدون_عنوان);
        } else {
            st = row.get("G_UName").split("-")[1];
        }
        title.setText(row.get("G_UName").split("-")[0] + "-" + st);

        // Thumbnail work runs only when bit 1 of Flags is set.
        if ((Flags & 1) == 1) {
            // The preference keeps the largest G_LastGivUpdate seen so far. Stored 100 and a row
            // with 150 gives needDown true and stores 150; a later row with 120 or 150 then gives
            // false.
            long servLastUpdate = G.preferences.getLong("GiftGivImageLastUpdate", 0);
            long clientLastUpdate = Long.parseLong(row.get("G_LastGivUpdate"));
            boolean needDown = servLastUpdate < clientLastUpdate;
            if (needDown)
                servLastUpdate = clientLastUpdate;
            G.preferences.edit().putLong("GiftGivImageLastUpdate", servLastUpdate).apply();

            // reload from server (bypassing caches) only once per gift
            int gid = Integer.parseInt(row.get("G_ID"));
            // The ID list stops the same gift from bypassing the caches again when its row is
            // rebound while scrolling.
            boolean freshLoad = needDown && !LoadedPicFromServerIDs.contains(gid);
            if (freshLoad)
                LoadedPicFromServerIDs.add(gid);

            String link = row.get("G_Image");
            // Only links starting with "http" are fetched; anything else shows the built-in
            // drawable.
            if (link.startsWith("http")) {
                if (freshLoad) {
                    // The pending request on this possibly recycled view is cancelled and the
                    // cached copy dropped, so the forced network load is not replaced by an older
                    // result.
                    Picasso.with(G.context).cancelRequest(itemImage);
                    Picasso.with(G.context).invalidate(link);
                    Picasso.with(G.context).load(link).networkPolicy(NetworkPolicy.NO_CACHE).
                            memoryPolicy(MemoryPolicy.NO_CACHE).into(itemImage);
                } else
                    Picasso.with(G.context).load(link).into(itemImage);
            } else
                Picasso.with(G.context).load(R.drawable.quran).into(itemImage);

        }
        // Hiding the view when thumbnails are off keeps a recycled row from showing an earlier
        // image.
        itemImage.setVisibility((Flags & 1) == 1 ? View.VISIBLE : View.GONE); // show or hide Thumb View
        SpannableString TTL;

        // Each line below follows one pattern: startIndex is taken right after the label and
        // colon, so only the value part is bold and black. For a label "X:" the span runs from 2
        // to the end and covers " value".
        String TT = vi.getContext().getString(R.string.هدیه_نوع) + ":";
        int startIndex = TT.length();
        TT = TT + " " + (row.get("G_Mode").equals("1") ? vi.getContext().getString(R.string.هدیه_خصوصی) : vi.getContext().getString(R.string.هدیه_عمومی));
        int endIndex = TT.length();
        TTL = new SpannableString(TT);
        TTL.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TTL.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mode.setText(TTL);

        // With Qty_AllCount 30 and Qty_UseCount 12, leftQty is 18; the remaining and used lines
        // show "---" when their count is 0.
        int allQty = Integer.parseInt(row.get("Qty_AllCount"));
        int useQty = Integer.parseInt(row.get("Qty_UseCount"));
        int leftQty = allQty - useQty;

        Log.d("hhhhhhhhhhhhhhhhhhh", row.get("G_AName") + "-" + useQty + "-" + allQty);

        TT = vi.getContext().getString(R.string.هدیه_اعتبار) + ":";
        startIndex = TT.length();
        TT = TT + " " + allQty;
        TT = TT + " " + vi.getContext().getString(R.string.هدیه_نسخه);
        endIndex = TT.length();
        TTL = new SpannableString(TT);
        TTL.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TTL.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        credit.setText(TTL);

        TT = vi.getContext().getString(R.string.هدیه_باقیمانده) + ":";
        startIndex = TT.length();
        TT = TT + (leftQty == 0 ? " ---" : " " + leftQty + " " + vi.getContext().getString(R.string.هدیه_نسخه));
        endIndex = TT.length();
        TTL = new SpannableString(TT);
        TTL.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TTL.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        leftCount.setText(TTL);

        TT = vi.getContext().getString(R.string.هدیه_استفاده_شده) + ":";
        startIndex = TT.length();
        TT = TT + (useQty == 0 ? " ---" : " " + useQty + " " + vi.getContext().getString(R.string.هدیه_نسخه));
        endIndex = TT.length();
        TTL = new SpannableString(TT);
        TTL.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TTL.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        useCount.setText(TTL);

        TT = vi.getContext().getString(R.string.هدیه_تاریخ_ایجاد) + ":";
        startIndex = TT.length();
        TT = TT + " " + row.get("G_CreateDate");
        endIndex = TT.length();
        TTL = new SpannableString(TT);
        TTL.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TTL.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        createDate.setText(TTL);

        TT = vi.getContext().getString(R.string.هدیه_تاریخ_تکمیل) + ":";
        startIndex = TT.length();
        TT = TT + " " + row.get("G_EndDate");
        endIndex = TT.length();
        TTL = new SpannableString(TT);
        TTL.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TTL.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        endDate.setText(TTL);

        // Sharing needs G_Status above 2 and some credit left; status 3 with 5 left shows the
        // button, status 3 with 0 left hides it.
        boolean canShare = (Integer.parseInt(row.get("G_Status")) > 2) && (leftQty > 0); ///اعتبار هدیه تمام نشده
        btnShareLink.setVisibility(canShare ? View.VISIBLE : View.GONE);
        if (canShare) { ///اعتبار هدیه تمام نشده
            // The listener is set only when the button is visible; a hidden button on a recycled
            // row may still hold an older listener.
            btnShareLink.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    String st = "";
                    if (row.get("G_UName").endsWith("-")) {
                        st = G.context.getString(R.string.هدیه_بدون_عنوان);
                    } else {
                        st = row.get("G_UName").split("-")[1];
                    }
                    // Private mode (G_Mode "1") puts G_Pass into the message as the second
                    // argument; public mode passes only the title.
                    String st2 = row.get("G_Mode").equals("1")
                            ? MessageFormat.format(G.context.getString(R.string.هدیه_اشتراک_خصوصی), row.get("G_UName").split("-")[0] + "-" + st, row.get("G_Pass"))
                            : MessageFormat.format(G.context.getString(R.string.هدیه_اشتراک_عمومی), row.get("G_UName").split("-")[0] + "-" + st)
                    ;
                    // Plain-text ACTION_SEND wrapped in a chooser so the user picks the target
                    // app.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, st2);
                    activity.startActivity(Intent.createChooser(sendIntent, "\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u0628\u0627"));
                }
            });
        }

        // The edit button needs both edit mode and remaining credit.
        btnEditName.setVisibility(activeEdit && (leftQty > 0) ? View.VISIBLE : View.GONE);
        if (activeEdit && (leftQty > 0)) {
            // The tag carries G_ID so the click handler reads the ID from the view instead of from
            // the bind-time position.
            btnEditName.setTag(row.get("G_ID"));
            if (leftQty > 0)
                btnEditName.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), GiftEnterDataSplashActivity.class);
                        intent.putExtra("GID", v.getTag().toString());
                        // The whole row map goes along as a Serializable extra so the edit screen
                        // can prefill the old values.
                        intent.putExtra("OldData", row);
                        intent.putExtra("isEditing", true);
                        // The result returns to the activity's onActivityResult with request code
                        // 90.
                        activity.startActivityForResult(intent, SPLASH_EDIT);
                    }
                });
        }

        // The client list button is always visible and reads G_ID from its tag when clicked.
        btnClientList.setTag(row.get("G_ID"));
        btnClientList.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is not cancelable, so it stays up until the task's onPostExecute
                // dismisses it.
                dialog.show();
                new GetClientInfoWS().execute(v.getTag().toString());
            }
        });

        // The chart button appears only when the total credit is above 20.
        btnActiveChart.setVisibility(allQty > 20 ? View.VISIBLE : View.GONE);
        if (allQty > 20) {
            btnActiveChart.setTag(row.get("G_ID"));
            btnActiveChart.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.show();
                    new GetChartInfoWS().execute(v.getTag().toString());
                }
            });
        }

        return vi;
    }

    /**
     * Sends the gift ID to the chart web service off the UI thread and acts on the comma-separated
     * reply, where field 1 is a status code.
     */
    private class GetChartInfoWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the G_ID string from the button tag and must parse as an int.
            return CallWebSerices.GetChartInfo(G.ProdID, G.DeviceID, Integer.parseInt(params[0]), G.AdditionalData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before branching so every outcome closes it. The result must
            // be non-null with at least two fields, and four for code "10". For "x,10,Title,data"
            // the title extra is "Title" and fillData is "data"; text after a further comma is
            // dropped.
            dialog.dismiss();
            if (result.split(",")[1].equals("10")) {///تمام موارد دیتا برگشته
                Intent intent = new Intent(vi.getContext(), LineChartActivity.class);
                intent.putExtra("title", result.split(",")[2]);
                intent.putExtra("fillData", result.split(",")[3]);
                activity.startActivityForResult(intent, 1);
            } else if (result.split(",")[1].equals("11"))
                Utills.ShowDialog(activity, activity.getString(R.string.هدیه_عدم_فعال), false);
            else if (result.split(",")[1].equals("12")) //عدم وجود کلاینت در لیست کلاینت هایی که هدیه را گوش داده اند
                Utills.ShowDialog(activity, activity.getString(R.string.هدیه_عدم_وجود_کلاینت), false);
            else //خطای سمت سرور
                Log.d("GiftServer", result);
        }
    }

    /**
     * Same request and reply contract as the chart task, but a "10" reply opens the client list
     * screen instead of the chart.
     */
    private class GetClientInfoWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return CallWebSerices.GetClientInfo(G.ProdID, G.DeviceID, Integer.parseInt(params[0]), G.AdditionalData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed first, as in the chart task, so the "11", "12" and logged-error branches
            // also close the dialog.
            dialog.dismiss();
            if (result.split(",")[1].equals("10")) {///تمام موارد دیتا برگشته
                // Uses the context of the last bound row view to build the intent, and request
                // code 1 as the chart task does.
                Intent intent = new Intent(vi.getContext(), GiftClientActivity.class);
                intent.putExtra("title", result.split(",")[2]);
                intent.putExtra("fillData", result.split(",")[3]);
                activity.startActivityForResult(intent, 1);
            } else if (result.split(",")[1].equals("11"))
                Utills.ShowDialog(activity, activity.getString(R.string.هدیه_عدم_فعال), false);
            else if (result.split(",")[1].equals("12")) //عدم وجود کلاینت در لیست کلاینت هایی که هدیه را گوش داده اند
                Utills.ShowDialog(activity, activity.getString(R.string.هدیه_عدم_وجود_کلاینت), false);
            else //خطای سمت سرور
                Log.d("GiftServer", result);
        }
    }

}
