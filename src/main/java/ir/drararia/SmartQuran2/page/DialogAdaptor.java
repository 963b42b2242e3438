/*
 * Adapts a list of DialogItem rows for a list or spinner, building each row from the dialog_row
 * layout. The row title is colored by the item's Enabled flag, and the icon is shown when the item
 * is selected or has its own image.
 */
package ir.drararia.SmartQuran2.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.DialogItem;

import java.util.ArrayList;

public class DialogAdaptor extends ArrayAdapter<DialogItem> {
	Activity	                activity;
	public ArrayList<DialogItem>	dialogItems;

	/**
	 * The base adapter gets no items here, so the row count and row data come only from
	 * dialogItems.
	 */
	public DialogAdaptor(Activity activity, int textViewResId, ArrayList<DialogItem> objects)
	{
		super(activity, textViewResId);
		this.activity = activity;
		dialogItems = objects;
	}

	@Override
	public int getCount()
	{
		// A null list is shown as empty rather than failing.
		if (dialogItems == null) return 0;
		return dialogItems.size();
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
	{
		// Drop-down rows use the same layout and binding as the closed view.
		return getView(position, cnvtView, prnt);
	}

	@Override
	public View getView(final int pos, View inView, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(activity);
		// A new row is inflated on every call and inView is never reused, so no earlier state can
		// leak into a row.
		View v = inflater.inflate(R.layout.dialog_row, parent, false);
		TextView txtTitle = v.findViewById(R.id.txtDialogRowTitle);
		ImageView img = v.findViewById(R.id.imgDialogRow);
		if (dialogItems.get(pos).Selected) img.setVisibility(View.VISIBLE);
		else img.setVisibility(View.INVISIBLE);
		// An item image overrides the selection rule, so the icon stays visible even when Selected
		// is false.
		if (dialogItems.get(pos).imgId != null)
		{
			img.setPadding(15, 5, 5, 5);
			int resId = dialogItems.get(pos).imgId;
			img.setImageResource(resId);
			img.setVisibility(View.VISIBLE);
		}
		// Enabled only picks the text color here. It does not stop the row from being chosen.
		if (dialogItems.get(pos).Enabled)
		{
			txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_text));
		}
		else
		{
			txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.gray_text));
		}
		txtTitle.setText(dialogItems.get(pos).Title);
		return v;
	}
}
