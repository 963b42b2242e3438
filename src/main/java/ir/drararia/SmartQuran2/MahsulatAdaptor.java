/*
 * Feeds a list of Mahsul items to a list or spinner, building one row per item with its image,
 * title and text plus a button that opens the item's URL. The items are held in the public
 * Mahsulat list rather than in ArrayAdapter's own storage. getCount, getView and the click handler
 * all read that list.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Mahsul;

import java.util.ArrayList;

public class MahsulatAdaptor extends ArrayAdapter<Mahsul> implements Filterable {

    Activity activity;
    public ArrayList<Mahsul> Mahsulat;

    public MahsulatAdaptor(Activity context,
                        int resourceId,
                        ArrayList<Mahsul> items) {
        // The base adapter is given no items; the count and rows come from Mahsulat, and a null
        // list makes getCount report 0.
        super(context, resourceId);
        this.activity=context;

        Mahsulat=items;

    }

    @Override
    public int getCount() {

        if(Mahsulat==null)
            return 0;

        return Mahsulat.size();
    }



    /**
     * Drop-down rows use the same layout as normal rows.
     */
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not used.
        View vi = LayoutInflater.from(activity).inflate(R.layout.mahsulat_row,
                parent, false);

        View itemView = vi;

        Button btnKharid = (Button) itemView.findViewById(R.id.buttonGotPage);

        TextView txtEsm =(TextView) itemView.findViewById(R.id.textViewEsm);

        TextView txtMatn =(TextView) itemView.findViewById(R.id.textViewMatn);

        ImageView imgMahsul =(ImageView) itemView.findViewById(R.id.imageViewAxMahsul);

        // AxEsm is looked up as a drawable name in this package; getIdentifier returns 0 when no
        // drawable has that name.
        int AxId = activity.getResources().getIdentifier(Mahsulat.get(position).AxEsm, "drawable", activity.getPackageName());
        imgMahsul.setImageResource(AxId);

        // Only the text goes through Utills.ReplaceAdadLocal; the title is set unchanged.
        txtMatn.setText(Utills.ReplaceAdadLocal(Mahsulat.get(position).Matn));
        txtEsm.setText(Mahsulat.get(position).Titr);

        btnKharid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent marketIntent;

                // web links open directly, anything else is treated as a package name in the market
                if(Mahsulat.get(position).URL.contains("http://") || Mahsulat.get(position).URL.contains("https://"))
                    marketIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(Mahsulat.get(position).URL));
                else
                     marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Mahsulat.get(position).URL));

                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // When no app can handle the intent, the exception is dropped and the tap does
                // nothing.
                try {
                    activity.startActivity(marketIntent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });

        return itemView;
    }


}
