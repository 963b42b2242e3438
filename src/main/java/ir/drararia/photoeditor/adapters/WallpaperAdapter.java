/*
 * Shows a fixed set of fifty background drawables as image rows and reports the one that is
 * tapped. Binding resolves a row's resource id to a Drawable and stores that Drawable as the
 * ImageView's tag. The click handler reads the tag back, so the listener receives the same object
 * displayed in that row rather than a position or id. The listener must be set through
 * setOnWallpaperClicked before any row is tapped.
 */
package ir.drararia.photoeditor.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.drararia.SmartQuran2.R;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {
    /**
     * Resource ids in display order; the array length is the item count, so adding an entry here
     * is enough to show another wallpaper.
     */
    private int[] wallpapers = {
            R.drawable.aye_bg1,
            R.drawable.aye_bg2,
            R.drawable.aye_bg3,
            R.drawable.aye_bg4,
            R.drawable.aye_bg5,
            R.drawable.aye_bg6,
            R.drawable.aye_bg7,
            R.drawable.aye_bg8,
            R.drawable.aye_bg9,
            R.drawable.aye_bg10,
            R.drawable.aye_bg11,
            R.drawable.aye_bg12,
            R.drawable.aye_bg13,
            R.drawable.aye_bg14,
            R.drawable.aye_bg15,
            R.drawable.aye_bg16,
            R.drawable.aye_bg17,
            R.drawable.aye_bg18,
            R.drawable.aye_bg19,
            R.drawable.aye_bg20,
            R.drawable.aye_bg21,
            R.drawable.aye_bg22,
            R.drawable.aye_bg23,
            R.drawable.aye_bg24,
            R.drawable.aye_bg25,
            R.drawable.aye_bg26,
            R.drawable.aye_bg27,
            R.drawable.aye_bg28,
            R.drawable.aye_bg29,
            R.drawable.aye_bg30,
            R.drawable.aye_bg31,
            R.drawable.aye_bg32,
            R.drawable.aye_bg33,
            R.drawable.aye_bg34,
            R.drawable.aye_bg35,
            R.drawable.aye_bg36,
            R.drawable.aye_bg37,
            R.drawable.aye_bg38,
            R.drawable.aye_bg39,
            R.drawable.aye_bg40,
            R.drawable.aye_bg41,
            R.drawable.aye_bg42,
            R.drawable.aye_bg43,
            R.drawable.aye_bg44,
            R.drawable.aye_bg45,
            R.drawable.aye_bg46,
            R.drawable.aye_bg47,
            R.drawable.aye_bg48,
            R.drawable.aye_bg49,
            R.drawable.aye_bg50};


    private OnWallpaperClicked onWallpaperClicked;

    public void setOnWallpaperClicked(OnWallpaperClicked onWallpaperClicked) {
        this.onWallpaperClicked = onWallpaperClicked;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout parameters declared on the item's root in XML are
        // not applied against the RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpapers_row_item, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Example: position 0 maps to aye_bg1 and position 49 maps to aye_bg50.
        int r = wallpapers[position];
        Drawable d = holder.itemView.getContext().getResources().getDrawable(r);
        holder.view.setImageDrawable(d);
        // The tag is overwritten on every bind, so a recycled holder always carries the drawable
        // of the row it currently shows.
        holder.view.setTag(d);
    }

    @Override
    public int getItemCount() {
        return wallpapers.length;
    }

    public interface OnWallpaperClicked {
        void onClick(Drawable wallpaper);
    }

    /**
     * Registers itself on the ImageView, not on the whole item view, so only taps on the image
     * report a wallpaper.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView view;

        ViewHolder(View itemView) {
            super(itemView);
            view = (ImageView) itemView.findViewById(R.id.wall);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes on the tagged Drawable, which onBindViewHolder set before the row could be
            // shown.
            onWallpaperClicked.onClick((Drawable) v.getTag());
        }
    }
}
