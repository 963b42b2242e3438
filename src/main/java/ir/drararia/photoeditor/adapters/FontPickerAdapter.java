/*
 * Shows a RecyclerView list that previews the same text in each of nine typefaces loaded from the
 * app's assets. The public constructor builds the typeface list once through getDefaultFonts. The
 * order of that list fixes each row's position, so getActiveTypeFace(i) and the click callback
 * both return the typeface shown in row i. The selected row is marked by a background on the row
 * whose position equals selected_pos. Nothing in this class writes selected_pos except its
 * initializer.
 */
package ir.drararia.photoeditor.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.drararia.SmartQuran2.R;

import java.util.ArrayList;
import java.util.List;

public class FontPickerAdapter extends RecyclerView.Adapter<FontPickerAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Typefaces in row order; the size of this list is the item count.
     */
    private List<Typeface> fontPickerColors;
    private OnColorPickerClickListener onColorPickerClickListener;
    /**
     * Row drawn with the highlight background; it starts at 0, so the first font appears selected
     * until a caller changes this field.
     */
    public int selected_pos=0;
    public String text;


    /**
     * Takes the typeface list as given; the public constructor passes the fonts from
     * getDefaultFonts.
     */
    private FontPickerAdapter(Context context, List<Typeface> italicTypefaceList, String text) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fontPickerColors = italicTypefaceList;
        this.text=text;
    }

    /**
     * Delegates to the private constructor with the nine asset fonts.
     */
    public FontPickerAdapter(Context context, String text) {
        this(context, getDefaultFonts(context),text);
        this.context=context;
this.inflater = LayoutInflater.from(context);
this.text=text;
    }

    @NonNull
    @Override
public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.font_picker_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Every row shows the same text; only the typeface differs between rows.
        holder.fontPickerView.setText(text);

            holder.fontPickerView.setTypeface(fontPickerColors.get(position));

        // The else branch clears the background because holders are reused; without it, a recycled
        // holder would keep the highlight from an earlier row.
        if (position == selected_pos) {
            holder.fontPickerView.setBackgroundDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape2));
        } else {
holder.fontPickerView.setBackgroundDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return fontPickerColors.size();
    }

    public void setOnFontPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    /**
     * The position must be in 0..getItemCount()-1, because List.get throws otherwise.
     */
    public Typeface getActiveTypeFace(int position) {
        return fontPickerColors.get(position);
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(Typeface typeface, View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView fontPickerView;

        public ViewHolder(View itemView) {
            super(itemView);
            fontPickerView = itemView.findViewById(R.id.font_picker_view);

            // The position is read when the click happens rather than at bind time, so it matches
            // the row's current place in the adapter; no callback fires if no listener was set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onColorPickerClickListener != null) {
                        onColorPickerClickListener.onColorPickerClickListener(fontPickerColors.get(getAdapterPosition()), v, getAdapterPosition());
                    }


                }
            });
        }
    }

    // region Private Methods

    private static List<Typeface> getDefaultFonts(Context context) {
        // The add order below is the row order, so reordering these lines changes which typeface
        // each position and selected_pos refer to.
        List<Typeface> fonts = new ArrayList<Typeface>();
        AssetManager assetManager =context.getAssets();

        fonts.add(createTypeFace(assetManager, "fonts/Shabnam.ttf"));
        fonts.add(createTypeFace(assetManager, "fonts/IranNastaliq.ttf"));

        fonts.add(createTypeFace(assetManager, "fonts/arabicNeirizi.ttf"));
        fonts.add(createTypeFace(assetManager, "fonts/Quran_Taha.ttf"));
        fonts.add(createTypeFace(assetManager, "fonts/Tahrir.ttf"));
        fonts.add(createTypeFace(assetManager, "fonts/BTitrBold.ttf"));
        fonts.add(createTypeFace(assetManager, "fonts/danstevis.otf"));
fonts.add(createTypeFace(assetManager, "fonts/MadasiBold.ttf"));
fonts.add(createTypeFace(assetManager, "fonts/Nozha.ttf"));

        return fonts;
    }

    private static Typeface createTypeFace(AssetManager assetManager, String path) {
        return Typeface.createFromAsset(assetManager, path);
    }

}
