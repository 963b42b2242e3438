/*
 * Renders gift rows, each a string map, with a title, total and remaining counts, an activation
 * button and, when bit 1 of the constructor flags is set, an image loaded through Picasso. The
 * filter does a case-insensitive substring match on "G_AName" over the full list and swaps in the
 * matches as the shown list. Tapping the button while no gift is active either shows a no-capacity
 * dialog or starts GiftActivationActivity for result with request code 130, passing the row's ids,
 * mode and description. Image freshness is tracked by one shared timestamp in preferences plus a
 * per-adapter list of ids already fetched from the network.
 */
package ir.drararia.SmartQuran2.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.util.ArrayList;
import java.util.HashMap;

class GetAdaptor extends BaseAdapter {

  private Activity activity;
  /**
   * Full list, never replaced, so each filter pass starts over from all rows; data points at
   * either this list or the last filter result.
   */
  private ArrayList<HashMap<String, String >> mainData;
  private ArrayList<HashMap<String, String >> data;
  private static LayoutInflater inflater = null;
  /**
   * IDs of gifts whose image this adapter has already fetched past the caches, so each image is
   * forced from the network at most once per adapter instance.
   */
  private ArrayList<Integer> LoadedPicFromServerIDs = new ArrayList<>();
  /**
   * Bit flags from the caller; only bit 1, which shows the row image, is read.
   */
  private int Flags = 0;
  public ProgressDialogEx dialog;


  GetAdaptor(Activity a, int flags, ArrayList<HashMap<String, String>> d) {
    activity = a;
    mainData = d;
    data = mainData;
    Flags = flags;
    inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

  }

  public int getCount() {
    return data.size();
  }

  public Filter getFilter() {
    return new Filter() {
      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        data = (ArrayList<HashMap<String, String >>) results.values; //has the filtered values
        notifyDataSetChanged();  // notifies the data with new filtered values
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
        ArrayList<HashMap<String, String >> FilteredArrList = new ArrayList<HashMap<String, String >>();

        // Both sides are lowercased for a case-insensitive match; an empty constraint matches
        // every row.
        constraint = constraint.toString().toLowerCase();
        for (int i = 0; i < mainData.size(); i++) {
          String data = mainData.get(i).get("G_AName");
          if (data.toLowerCase().contains(constraint.toString())) {
            FilteredArrList.add(mainData.get(i));
          }
        }

        results.count = FilteredArrList.size();
        results.values = FilteredArrList;
        Log.e("VALUES", results.values.toString());

        return results;
      }
    };
  }

  public Object getItem(int position) {
    return position;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    View vi=convertView;
    if(convertView==null)
      vi = inflater.inflate(R.layout.gift_get_list_row, null);

    TextView title  = (TextView)vi.findViewById(R.id.title);
    TextView allCount = (TextView)vi.findViewById(R.id.allCount);
    final TextView leftCount  = (TextView)vi.findViewById(R.id.leftCount);
    Button btnActivation = (Button)vi.findViewById(R.id.btnActivation);
    ImageView image = (ImageView)vi.findViewById(R.id.list_image);


    HashMap<String, String > song;
    song = data.get(position);

    // The title is the part of G_AName before the first dash, a dash, then the piece after it, or
    // a fallback string when the name ends with a dash; e.g. "A-B" shows "A-B", "A-" shows "A-"
    // plus the fallback, and "A-B-C" shows "A-B".
    String after = "-";
    if(song.get("G_AName").endsWith("-"))
      after = G.context.getString(R.string.هدیه_بدون_عنوان);
    else
      after = song.get("G_AName").split("-")[1];
    title.setText(song.get("G_AName").split("-")[0] + "-" + after);
    final int iAllCount = Integer.parseInt(song.get("Qty_AllCount"));
    // Remaining count is total minus used; e.g. Qty_AllCount "10" and Qty_UseCount "4" give 6,
    // which the click handler later tests against zero.
    final int iLeftCount = iAllCount - Integer.parseInt(song.get("Qty_UseCount"));

    String part1 = G.context.getString(R.string.هدیه_تعدادکل);
    int p1Len = part1.length();
    // The bold black span starts right after the resource label, so it covers the space, the
    // number and the unit word.
    String txtAllCount = part1 + " " + iAllCount + " نسخه";
    int p2Len = txtAllCount.length();
    Spannable ss = new SpannableString(txtAllCount);
    ss.setSpan (new StyleSpan(Typeface.BOLD), p1Len, p2Len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ss.setSpan(new ForegroundColorSpan(Color.BLACK), p1Len, p2Len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    allCount.setText(ss);

    // A zero remaining count shows "-" instead of a number.
    String txtLeftCount = "اعتبار باقیمانده:" + (iLeftCount == 0 ? "-" : " " + iLeftCount + " نسخه");
    int ss2Len = txtLeftCount.length();
    Spannable ss2 = new SpannableString(txtLeftCount);
    // Styling runs from character 17 to the end of the text.
    ss2.setSpan (new StyleSpan(Typeface.BOLD), 17, ss2Len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ss2.setSpan(new ForegroundColorSpan(Color.BLACK), 17, ss2Len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    leftCount.setText(ss2);

    // Hidden once any gift is active; onClick checks G.ActiveGift again because the flag can
    // change after the row was drawn.
    btnActivation.setVisibility(G.ActiveGift ? View.GONE : View.VISIBLE);
    // The row map travels on the button as its tag, so the listener reads the map of the row the
    // button currently belongs to.
    btnActivation.setTag(song);
    btnActivation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(!G.ActiveGift) {

          if (iLeftCount == 0) {
            Utills.ShowDialog(activity, activity.getString(R.string.هدیه_عدم_ظرفیت), false);
          } else {
            HashMap<String, String> song = (HashMap<String, String>) v.getTag();
            Intent intent = new Intent(v.getContext(), GiftActivationActivity.class);
            intent.putExtra("GID", song.get("G_ID"));
            // G_Mode "2" marks a public gift, for which the activation screen fetches the serial
            // itself instead of asking for one.
            intent.putExtra("ISPUBLIC", song.get("G_Mode").equals("2"));
            intent.putExtra("ProcessID", song.get("P_ID"));
            intent.putExtra("Description", song.get("G_ADescription"));
            activity.startActivityForResult(intent, 130);
            activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
          }
        }
      }
    });

    // bit 1 of Flags: show the row image
    if((Flags & 1) == 1) {
      // Only mode "2" rows load a remote image; other rows get the no_image placeholder.
      if (song.get("G_Mode").equals("2")) {

        long lastUpdate = G.preferences.getLong("GiftGetImageLastUpdate", 0);
        long newLastUpdate = Long.parseLong(song.get("G_LastGetUpdate"));

        // Example: stored 100 and row value 150 make this true, the stored value becomes 150 and
        // this gift's image is fetched uncached; a later row with 120 then compares 150 < 120,
        // keeps 150 and uses the caches.
        boolean createNewFileLocal = lastUpdate < newLastUpdate;

        if (createNewFileLocal)
          newLastUpdate = Long.parseLong(song.get("G_LastGetUpdate"));
        else
          newLastUpdate = lastUpdate;

        // Writes the larger of the stored and row timestamps back on every bind, so the stored
        // value only grows.
        G.preferences.edit().putLong("GiftGetImageLastUpdate", newLastUpdate).apply();

        int getID = Integer.parseInt(song.get("G_ID"));

        // Needs both a newer timestamp and an id not fetched yet, so repeated getView calls for
        // the same row don't refetch the image.
        boolean loadFromServer = (createNewFileLocal && !LoadedPicFromServerIDs.contains(getID));
        if (loadFromServer)
          LoadedPicFromServerIDs.add(getID);

        String url = song.get("G_Image");
        // Values that don't start with "http" fall back to the bundled quran drawable.
        if (url.startsWith("http")) {
          if (loadFromServer) {
            // Cancels any pending load into this view and drops Picasso's cached copy of the URL
            // so the uncached request below starts fresh.
            Picasso.with(G.context).cancelRequest(image);
            Picasso.with(G.context).invalidate(url);
          }


          RequestCreator picasso = loadFromServer ?
              Picasso.with(G.context).load(url).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE) :
              Picasso.with(G.context).load(url);
          picasso.into(image);

        } else
          Picasso.with(G.context).load(R.drawable.quran).into(image);
      } else
        Picasso.with(G.context).load(R.drawable.no_image).into(image);
    }

    // Hides the image view whenever bit 1 is clear.
    image.setVisibility((Flags & 1) == 1 ? View.VISIBLE : View.GONE);

    Log.d("GiftLog", "7");

    return vi;
  }
}
