/*
 * Renders surah rows from a list of Sure objects, each showing the number, the name, the
 * calligraphic name and a Mecca or Medina icon. Tapping a row opens PageActivity at the first
 * verse of that surah. sureha holds the visible rows and is what getCount and getView read.
 * getFilter swaps sureha for the entries whose name matches the search in surehaBackup, the list
 * given to the constructor, then notifies the view.
 */
package ir.drararia.SmartQuran2.quranlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Sure;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.util.ArrayList;

public class QuranListAdaptor extends ArrayAdapter<Sure> implements Filterable {
    public ArrayList<Sure> sureha;
    public ArrayList<Sure> surehaBackup;

    Activity activity;

    /**
     * Last position built; rows slide up from the bottom when the new position is greater and drop
     * from the top otherwise.
     */
    private int lastPosition = -1;

    public QuranListAdaptor(Activity act, int textViewResourceId, ArrayList<Sure> objects) {
        super(act, textViewResourceId, objects);
        activity = act;
        sureha = objects;
        surehaBackup = objects;
    }

    public int getCount() {
        if (sureha == null)
            return 0;
        else
            return sureha.size();
    }

    /**
     * Dropdown rows reuse the normal row layout and click behaviour.
     */
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getView(position, cnvtView, prnt);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A new row is inflated on every call instead of reusing convertView.
        View rowView = inflater.inflate(R.layout.quranlist_row, parent, false);

        LinearLayout Panel = (LinearLayout) rowView.findViewById(R.id.rowJoz);
        TextView rowsureTxtVuNumber = (TextView) rowView.findViewById(R.id.rowsureTxtVuNumber);
        TextView rowsureTxtVuName = (TextView) rowView.findViewById(R.id.rowsureTxtVuName);
        TextView rowsureTxtNameArabic = (TextView) rowView.findViewById(R.id.rowsureTxtNameArabic);
        ImageView imgLocation = (ImageView) rowView.findViewById(R.id.imgLocation);

        rowsureTxtVuNumber.setText(Utills.ReplaceAdadLocal(sureha.get(position).NumbOfSure));
        rowsureTxtVuNumber.setTypeface(G.fontNirizi);

        rowsureTxtVuName.setText(sureha.get(position).NameofSure);

        // NumbOfSure is a numeric string parsed into an index of Sure.SureUnicode.
        rowsureTxtNameArabic.setText(Sure.SureUnicode[Integer.parseInt(sureha.get(position).NumbOfSure)]);
        rowsureTxtNameArabic.setTypeface(G.fontBESM);

        // location 1 selects the macce drawable; any other value selects madine.
        int resId = (sureha.get(position).location == 1) ? R.drawable.macce : R.drawable.madine;
        imgLocation.setImageResource(resId);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, PageActivity.class);
                // For NumbOfSure "2" the position is Utills.zerroPad3(2) followed by "001";
                // "Select" is false here, unlike the juz list, which passes true.
                intent.putExtra("Pos", Utills.zerroPad3(Integer.valueOf(sureha.get(position).NumbOfSure).intValue()) + "001");
                intent.putExtra("Select", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });


        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        rowView.startAnimation(animation);
        lastPosition = position;

        return rowView;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {

            // Searches the constructor's list unless it is null, so a new query does not narrow an
            // earlier result.
            ArrayList<Sure> orig = surehaBackup;


            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                ArrayList<Sure> results = new ArrayList<Sure>();
                if (orig == null)
                    orig = sureha;
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (Sure g : orig) {
                            // Both sides are upper-cased with the default locale, which the
                            // DefaultLocale suppression covers, so the match ignores case.
                            if (g.NameofSure.toUpperCase().contains(constraint.toString().toUpperCase()))
                                results.add(g);
                        }
                    }
                    // A null constraint leaves values null, so sureha becomes null and getCount
                    // reports 0.
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                sureha = (ArrayList<Sure>) results.values;
                notifyDataSetChanged();
            }

        };
        return filter;
    }
}
