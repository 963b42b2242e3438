/*
 * Backs a list of juz and hizb rows built from string entries: an entry containing "j" renders as
 * a juz heading row, any other entry as a numbered row with four clickable quarter buttons.
 * getView parses each entry into a number, binds text and fonts, and attaches myOnClickListener
 * instances carrying a computed index. On a tap, onClick passes that index to Navigation.setHizb
 * and opens PageActivity at the result. getFilter narrows the visible entries against the list
 * given to the constructor, replaces listDataJoz and refreshes the list view.
 */
package ir.drararia.SmartQuran2.quranlist;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Joz;
import ir.drararia.SmartQuran2.model.Navigation;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.util.ArrayList;
import java.util.List;

public class JozListAdapter extends BaseAdapter implements Filterable {
    private Activity activity;
    /**
     * Entries currently shown; filtering replaces this reference, while listDataJozBackup keeps
     * the constructor's list so each search starts from the full set.
     */
    private List<String> listDataJoz;
    private List<String> listDataJozBackup;

    /**
     * Position of the last row built, used to pick the slide-in direction; -1 makes the first row
     * count as moving down.
     */
    private int lastPosition = -1;

    public JozListAdapter(Activity act, List<String> listDataJoz) {
        activity = act;
        this.listDataJoz = listDataJoz;
        this.listDataJozBackup = listDataJoz;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View rowView;

            int JozNumb;
            // Juz entries look like "j3": stripping "j" gives 3 and a click index of (3 - 1) * 8 +
            // 1 = 17.
            if (listDataJoz.get(position).contains("j")) {
                String jozText = listDataJoz.get(position).replace("j", "");
                JozNumb = Integer.parseInt(jozText);

                rowView = inflater.inflate(R.layout.joz_list_row, parent, false);

                TextView rowsureTxtVuNumber = (TextView) rowView.findViewById(R.id.rowsureTxtVuName);
                TextView rowsureTxtNameArabic = (TextView) rowView.findViewById(R.id.rowsureTxtNameArabic);

                rowView.setOnClickListener(new myOnClickListener((JozNumb - 1) * 8 + 1));

                rowsureTxtVuNumber.setText(Utills.ReplaceAdadLocal(jozText));
                rowsureTxtVuNumber.setTypeface(G.fontNirizi);

                rowsureTxtNameArabic.setText(Joz.JozUnicode[0] + " " + Joz.JozUnicode[JozNumb]);
                rowsureTxtNameArabic.setTypeface(G.fontBESM);
            } else {
                // Plain entries are bare numbers; for "5" the quarter buttons get (5 - 1) * 4 + 1
                // through + 4, that is 17 to 20, and the row itself shares the first quarter's
                // index.
                JozNumb = Integer.parseInt(listDataJoz.get(position));

                rowView = inflater.inflate(R.layout.hizb_list_row, parent, false);

                TextView rowChildName = (TextView) rowView.findViewById(R.id.rowChildName);

                rowView.findViewById(R.id.rowJoz).setOnClickListener(new myOnClickListener((JozNumb - 1) * 4 + 1));
                rowView.findViewById(R.id.q1).setOnClickListener(new myOnClickListener((JozNumb - 1) * 4 + 1));
                rowView.findViewById(R.id.q2).setOnClickListener(new myOnClickListener((JozNumb - 1) * 4 + 2));
                rowView.findViewById(R.id.q3).setOnClickListener(new myOnClickListener((JozNumb - 1) * 4 + 3));
                rowView.findViewById(R.id.q4).setOnClickListener(new myOnClickListener((JozNumb - 1) * 4 + 4));

                rowChildName.setText(Utills.ReplaceAdadLocal(String.valueOf(JozNumb)));
                rowChildName.setTypeface(G.fontNirizi);
            }

            // When the new position is greater than the last one (scrolling down), rows rise from
            // the bottom; otherwise they drop from the top.
            Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            rowView.startAnimation(animation);
            lastPosition = position;

            return rowView;
        } catch (Exception e) {
            // Any failure, such as an entry that does not parse as a number, is printed and the
            // method falls through to return null.
            System.err.println(e.toString());
        }
        return null;
    }

    @Override
    public int getCount() {
        if (listDataJoz == null)
            return 0;
        else
            return listDataJoz.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return listDataJoz.get(position);
    }

    /**
     * Holds one index for Navigation.setHizb; each row or quarter button gets its own instance.
     */
    class myOnClickListener implements View.OnClickListener {
        int hezb;

        public myOnClickListener(int h) {
            hezb = h;
        }

        @Override
        public void onClick(View arg0) {
            Intent in = new Intent(activity, PageActivity.class);
            // Navigation.setHizb is called at click time with the activity and the stored index,
            // and only its suraye field is forwarded as "Pos", with "Select" set to true.
            in.putExtra("Pos", Navigation.setHizb(activity, hezb).suraye);
            in.putExtra("Select", true);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(in);
        }
    }

    public Filter getFilter() {
        Filter filter = new Filter() {

            // Captured when getFilter is called; it falls back to listDataJoz only if the backup
            // is null.
            List<String> orig = listDataJozBackup;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                List<String> results = new ArrayList<>();
                if (orig == null)
                    orig = listDataJoz;
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (String g : orig) {
                            // Matching ignores the "j" prefix, so the constraint "1" keeps "j1",
                            // "j10" and a plain "11" alike.
                            if (g.toString().replace("j", "").contains(constraint.toString()))
                                results.add(g);
                        }
                    }
                    // With a null constraint, values stays null, so publishResults sets
                    // listDataJoz to null and getCount reports 0.
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                listDataJoz = (List<String>) results.values;
                notifyDataSetChanged();
            }

        };
        return filter;
    }

}
