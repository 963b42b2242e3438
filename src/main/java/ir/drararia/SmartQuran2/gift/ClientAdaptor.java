/*
 * Backs a list of client rows, each a string map, by inflating a row layout that shows the map's
 * "DateTime" and "Number" values plus a 1-based row number. The filter from getFilter keeps the
 * rows of the full list whose "Number" contains the lowercased constraint, and puts those matches
 * in place of the displayed list. getCount and getView always read the displayed list, while the
 * full list is kept intact for the next filter pass.
 */
package ir.drararia.SmartQuran2.gift;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ir.drararia.SmartQuran2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientAdaptor extends BaseAdapter {

    private Activity activity;
    /**
     * Full list as passed in; it is never replaced, so every filter pass starts again from all
     * rows.
     */
    private ArrayList<HashMap<String, String >> mainData;
    /**
     * Rows currently shown; it starts as the same list object as mainData and is replaced by each
     * filter result.
     */
    private ArrayList<HashMap<String, String >> data;
    /**
     * Static, so all instances share it and each constructor overwrites it.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public ClientAdaptor(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        mainData = d;
        data = mainData;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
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

                // Lowercasing both sides makes the match case-insensitive; an empty constraint is
                // contained in every string, so it brings back all rows.
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < mainData.size(); i++) {
                    String data = mainData.get(i).get("Number");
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

        return filter;
    }

    /**
     * Returns the position itself rather than the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Reuses a recycled row view when the list passes one and inflates a new one only when it
        // doesn't.
        if(convertView==null)
            vi = inflater.inflate(R.layout.gift_client_list_row, null);

        TextView DateTime  = (TextView)vi.findViewById(R.id.dateTime);
        TextView clientInfo = (TextView)vi.findViewById(R.id.clientInfo);
        TextView rowNumber  = (TextView)vi.findViewById(R.id.rowNumber);

        HashMap<String, String > song = new HashMap<>();
        song = data.get(position);
        DateTime.setText(song.get("DateTime"));
        clientInfo.setText(song.get("Number"));
        // Position is 0-based within the current, possibly filtered, list, so the first shown row
        // reads "1" and numbering restarts after each filter.
        rowNumber.setText(String.valueOf(position+1));

        return vi;
    }
}
