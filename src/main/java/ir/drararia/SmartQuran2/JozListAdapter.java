/*
 * Feeds a list view from string items. An item containing "j" is drawn as a juz row; any other
 * item is parsed as a hizb number and drawn as a row with four tap targets. Each tap target passes
 * a Hizb value to myOnClickListener, which finds the first page of that Hizb in the Quran table
 * and opens PageActivity there. The filter narrows the shown items by a digit substring, searching
 * the list given to the constructor, and swaps the displayed list.
 */
package ir.drararia.SmartQuran2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.drararia.SmartQuran2.libs.DatabaseHelper;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;
import java.util.List;

public class JozListAdapter extends BaseAdapter implements Filterable {

    private Context _context;
    /**
     * _listDataJoz is what the view shows and is replaced by each filter result.
     * _listDataJozBackup keeps the constructor's list and is the source that every filter pass
     * searches, so narrowing twice does not search an already narrowed list.
     */
    private List<String> _listDataJoz, _listDataJozBackup;

    public JozListAdapter(Context context, List<String> listDataJoz) {
        this._context = context;
        this._listDataJoz = listDataJoz;
        this._listDataJozBackup = listDataJoz;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view is recycled: each call inflates a fresh row whose layout depends on the item
        // kind, so convertView only serves as the output here.
        try {
            LayoutInflater infalInflater = (LayoutInflater) LayoutInflater.from(_context);

            String childText = _listDataJoz.get(position);
            int nj = 0;
            if (childText.contains("j")) {
                // For "j3" the digits give nj = 3, and the row opens Hizb value (3 - 1) * 8 + 1 =
                // 17, so each juz step moves 8 Hizb values.
                nj = Integer.parseInt(childText.replace("j", ""));


                convertView = infalInflater.inflate(R.layout.joz_list_row, parent, false);

                TextView rowSoreTxtVuName = (TextView) convertView.findViewById(R.id.rowsureTxtVuName);
                TextView rowSoreTxtNameArabic = (TextView) convertView.findViewById(R.id.rowsureTxtNameArabic);
                convertView.setOnClickListener(new myOnClickListener((nj - 1) * 8 + 1));


                rowSoreTxtVuName.setText(Utills.ReplaceAdad(childText.replace("j", "")));
                rowSoreTxtVuName.setTypeface(G.fontNirizi);
                rowSoreTxtVuName.setTextSize(20);


                rowSoreTxtNameArabic.setTextSize(35);
                // Index 0 of JozUnicode is written before the entry for this juz number, so the
                // array must hold at least the highest juz number plus one entries.
                rowSoreTxtNameArabic.setText(PageActivity.JozUnicode[0] + " " + PageActivity.JozUnicode[Integer.parseInt(childText.replace("j", ""))]);
                rowSoreTxtNameArabic.setTypeface(G.fontNum);
            } else {
                // Items without "j" must be plain integers; anything else throws here, and the
                // catch returns null for the row.
                int lb = Integer.parseInt(_listDataJoz.get(position));
                convertView = infalInflater.inflate(R.layout.hizb_list_row, parent, false);

                TextView rowHizbTxt = (TextView) convertView.findViewById(R.id.rowChildName);

                LinearLayout rowJoz = (LinearLayout) convertView.findViewById(R.id.rowJoz);
                ImageView q1 = (ImageView) convertView.findViewById(R.id.q1);
                ImageView q2 = (ImageView) convertView.findViewById(R.id.q2);
                ImageView q3 = (ImageView) convertView.findViewById(R.id.q3);
                ImageView q4 = (ImageView) convertView.findViewById(R.id.q4);

                // Row lb covers four consecutive Hizb values: for lb = 5 they are 17 to 20. The
                // row body opens the first one, the same as q1.
                rowJoz.setOnClickListener(new myOnClickListener((lb - 1) * 4 + 1));
                q1.setOnClickListener(new myOnClickListener((lb - 1) * 4 + 1));
                q2.setOnClickListener(new myOnClickListener((lb - 1) * 4 + 2));
                q3.setOnClickListener(new myOnClickListener((lb - 1) * 4 + 3));
                q4.setOnClickListener(new myOnClickListener((lb - 1) * 4 + 4));

                rowHizbTxt.setText(Utills.ReplaceAdad((lb + "")));
                rowHizbTxt.setTypeface(G.fontNirizi);
                rowHizbTxt.setTextSize(20);
            }

            // Here you apply the animation when the view is bound
            Animation animation = AnimationUtils.loadAnimation(_context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            // A row with a larger position than the last bound one slides up from the bottom, and
            // any other drops from the top. lastPosition starts at -1, so the first row uses
            // up_from_bottom.
            convertView.startAnimation(animation);
            lastPosition = position;
        } catch (Exception e) {
            // Any failure while binding is printed, and null is returned instead of a view.
            System.err.println(e.toString());
            try {
                return null;
            } catch (Exception e1) {
                return null;
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list, which a filter pass with a null constraint produces, counts as empty.
        return _listDataJoz == null ? 0 : _listDataJoz.size();
    }

    @Override
    public Object getItem(int position) {
        return _listDataJoz.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private int lastPosition = -1;

    @Override
    public Filter getFilter() {
        return new Filter() {

            // Captured when getFilter is called; if it is null, the current list is used instead.
            List<String> orig = _listDataJozBackup;

            @SuppressWarnings("rawtypes")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                final ArrayList<String> results = new ArrayList<String>();
                if (orig == null)
                    orig = _listDataJoz;
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final String g : orig) {
                            // The match is a plain substring test on the digits, so constraint "1"
                            // keeps "j1", "10" and "j21" alike.
                            if (g.toString().replace("j", "").contains(constraint.toString()))
                                results.add(g);
                        }
                    }
                    // With a null constraint, values stays null, so publishResults sets the list
                    // to null and the view shows no rows.
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list reference rather than copying into it, leaving the
                // constructor's list as it was.
                _listDataJoz = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Each listener holds one Hizb value, fixed when the row is bound.
     */
    class myOnClickListener implements View.OnClickListener {

        int hezb;

        public myOnClickListener(int hezb) {
            this.hezb = hezb;
        }

        @Override
        public void onClick(View v) {

            // Takes the row with the lowest page for this Hizb; its verse, page and sure become
            // the extras that PageActivity opens at.
            Cursor cur = DatabaseHelper.myDataBase.rawQuery("select * from Quran where Hizb=" + String.valueOf(hezb) + " order by page asc limit 1", null);
            cur.moveToFirst();
            Intent pg2 = new Intent(_context, PageActivity.class);
            pg2.putExtra("Aye", cur.getInt(cur.getColumnIndex("AyeNumb")));
            pg2.putExtra("Page", cur.getInt(cur.getColumnIndex("Page")));
            pg2.putExtra("Sure", cur.getInt(cur.getColumnIndex("Soore")));
            // The boolean hizb extra is true for every launch from this adapter.
            pg2.putExtra("hizb", true);
            // NEW_TASK lets startActivity run from a _context that is not an Activity.
            pg2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(pg2);

        }
    }
}
