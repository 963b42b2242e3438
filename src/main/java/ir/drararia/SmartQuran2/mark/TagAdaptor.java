/*
 * Shows a list of tags, where each row has a title, a colour circle that toggles the tag's
 * `selected` flag, an edit button and a remove button. Rows read from and write to the public
 * `tags` list, so the host can read the selections back from it. Edit and long-press start
 * `TagCreateActivity` with request 650 on the host activity, which must handle that result.
 * Removing a tag that still marks verses asks for confirmation, then reloads the list from
 * `Tag.getTagList` and keeps the selections.
 */
package ir.drararia.SmartQuran2.mark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Tag;

import java.util.ArrayList;

public class TagAdaptor extends ArrayAdapter<Tag> {

    Activity activity;
    private Dialog deleteTagDialog;
    /**
     * Row data lives in this list, not in the base adapter, because the super constructor gets no
     * list. `getCount` reads this list.
     */
    public ArrayList<Tag> tags;

    public TagAdaptor(Activity activity, int resId, ArrayList<Tag> tags) {

        super(activity, resId);
        this.activity = activity;
        this.tags = tags;

    }

    @Override
    public int getCount() {
        // A null list shows as an empty adapter.
        if (tags == null) return 0;
        else return tags.size();
    }



    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Dropdown rows use the same layout and listeners as normal rows.
        return getView(position, view, parent);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View rowView = inflater.inflate(R.layout.tag_row, parent, false);
        final TextView txtTagTitle = (TextView) rowView.findViewById(R.id.txtTagTitle);
        final CircleButton cbTagColor = (CircleButton) rowView.findViewById(R.id.cbTagColor);
        txtTagTitle.setText(Utills.ReplaceAdadLocal(tags.get(position).title));


        txtTagTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title toggles the selection, the same as tapping the colour circle.
                tags.get(position).selected = !tags.get(position).selected;
                setCircleButton(cbTagColor, tags.get(position).selected);
            }
        });


        txtTagTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Intent intent = new Intent(activity, TagCreateActivity.class);
                intent.putExtra("TagId", tags.get(position).tagId);
                activity.startActivityForResult(intent, 650);
                return true;
            }
        });


        ImageView imgRemoveTag = (ImageView) rowView.findViewById(R.id.imgRemoveTag);
        imgRemoveTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tag still attached to verses needs confirmation before it is removed. A tag
                // with none is removed at once.
                if (Tag.getTagedAyeList(tags.get(position).tagId).size() != 0) {
                    deleteTagDialog = new Dialog(activity);
                    deleteTagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteTagDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    deleteTagDialog.setContentView(R.layout.custom_yesno_dialog);
                    TextView detailText = (TextView) deleteTagDialog.findViewById(R.id.txtDetailText);
                    detailText.setText(activity.getString(R.string.تایید_حذف_تگ));
                    LinearLayout main_layout = (LinearLayout) deleteTagDialog.findViewById(R.id.custom_dialog_layout);
                    Button OkButton = (Button) deleteTagDialog.findViewById(R.id.btnOK);
                    OkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After removal the list is reloaded from `Tag.getTagList`, and each
                            // reloaded tag takes the `selected` flag of the old entry with the
                            // same `tagId`. The deleted tag drops out while the other selections
                            // survive.
                            Tag.removeTag(tags.get(position).tagId);
                            ArrayList<Tag> newTags = Tag.getTagList();
                            for (int i = 0; i < newTags.size(); i++) {
                                for (int j = 0; j < tags.size(); j++) {
                                    if (tags.get(j).tagId == newTags.get(i).tagId)
                                        newTags.get(i).selected = tags.get(j).selected;
                                }
                            }
                            tags = newTags;
                            notifyDataSetChanged();
                            deleteTagDialog.dismiss();
                        }
                    });
                    Button CancelButton = (Button) deleteTagDialog.findViewById(R.id.btnCancel);
                    CancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteTagDialog.dismiss();
                        }
                    });
                    deleteTagDialog.show();

                } else {
                    // Removes the tag from storage and from the list by position, without
                    // reloading.
                    Tag.removeTag(tags.get(position).tagId);
                    tags.remove(position);
                    notifyDataSetChanged();
                }
            }
        });


        ImageView imgEditTag = (ImageView) rowView.findViewById(R.id.imgEditTag);
        imgEditTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TagCreateActivity.class);
                intent.putExtra("TagId", tags.get(position).tagId);
                activity.startActivityForResult(intent, 650);
            }
        });


        // The colour is set before `setCircleButton`, because that method reads it back to pick
        // the tick.
        cbTagColor.setColor(tags.get(position).tagColor);
        setCircleButton(cbTagColor, tags.get(position).selected);
        cbTagColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tags.get(position).selected = !tags.get(position).selected;
                setCircleButton(cbTagColor, tags.get(position).selected);
            }
        });

        return rowView;
    }

    /**
     * A selected circle gets whichever tick drawable the `getContrastYIQ` test on its colour
     * picks: `tick_dark` when true, `tick` otherwise. An unselected circle shows a transparent
     * image.
     */
    private void setCircleButton(CircleButton cbTagColor, boolean selected) {
        if (selected) {
            if (Utills.getContrastYIQ(cbTagColor.getColor()))
                cbTagColor.setImageResource(R.drawable.tick_dark);
            else
                cbTagColor.setImageResource(R.drawable.tick);
        } else
            cbTagColor.setImageResource(android.R.color.transparent);
    }
}
