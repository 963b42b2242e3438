/*
 * Builds one download row per Sure in the shared list, showing its number, name, verse count and
 * its lastPage value, and marks the row complete when lastPage equals the verse count.
 * getDropDownView delegates to getView, so dropdown rows look the same as list rows. Each call
 * inflates a new row and ignores cnvtView.
 */
package ir.drararia.SmartQuran2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartQuran2.cls.Sure;

import java.util.ArrayList;

public class SureListDownloadAdaptor extends ArrayAdapter<Sure> implements Filterable {
    Context contxt;
    public ArrayList<Sure> sureha;


    public SureListDownloadAdaptor(Context ctx, int listvuid, ArrayList<Sure> sureha) {
        super(ctx, listvuid, sureha);
        contxt = ctx;
        this.sureha = sureha;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
        return sureha == null ? 0 : sureha.size();
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getView(position, cnvtView, prnt);
    }

    @Override
    public View getView(final int pos, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = LayoutInflater.from(contxt);
        View myview = inflater.inflate(R.layout.sure_download_row, prnt, false);

        TextView rowsureTxtVuNumber = (TextView) myview.findViewById(R.id.rowsureTxtVuNumber);
        TextView rowsureTxtVuName = (TextView) myview.findViewById(R.id.rowsureTxtVuName);
        TextView rowsureTxtVuAye = (TextView) myview.findViewById(R.id.rowsureTxtVuAye);
        TextView rowsureTxtVuFile = (TextView) myview.findViewById(R.id.rowsureTxtVuFile);
        ImageView rowsureImgDownloadStat = (ImageView) myview.findViewById(R.id.rowsureImgDownloadStat);

        int tedadAyat = sureha.get(pos).TedadAyat;
        // The row reads lastPage as the available count and compares it with TedadAyat below.
        int tedadMojood = sureha.get(pos).lastPage;

        // NumbOfSure is a String, so this sets text. An int here would be taken as a string
        // resource id.
        rowsureTxtVuNumber.setText(sureha.get(pos).NumbOfSure);
        rowsureTxtVuNumber.setTypeface(G.fontDefault);

        rowsureTxtVuName.setText(sureha.get(pos).NameofSure);
        rowsureTxtVuName.setTypeface(G.fontDefault);

        // A fully available sure is shown in green with a check mark
        if (tedadAyat == tedadMojood) {
            rowsureTxtVuName.setTextColor(Color.parseColor("#5cab2c"));
            rowsureImgDownloadStat.setImageResource(R.drawable.check6);
        } else
            rowsureImgDownloadStat.setImageResource(R.drawable.download164);

        // Concatenating with "" turns the count into text, so setText does not treat it as a
        // resource id.
        rowsureTxtVuAye.setText("" + tedadAyat);
        rowsureTxtVuAye.setTypeface(G.fontDefault);

        // A count of 0 shows "-". A count of 7 shows "7".
        rowsureTxtVuFile.setText(tedadMojood == 0 ? "-" : tedadMojood + "");
        rowsureTxtVuFile.setTypeface(G.fontDefault);

        return myview;
    }

}
