/*
 * Adapts a list of chapters to rows showing the number, the name and the chapter glyph. Tapping a
 * row opens PageActivity at the chapter's first page. getCount and getView read the sureha field,
 * not ArrayAdapter's own items. Each getFilter call returns a new Filter that matches names
 * against surehaBackup, and its publishResults swaps sureha for the matches. Rows slide in from
 * the bottom or the top depending on whether their position is after the last row built.
 */
package ir.drararia.SmartQuran2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.drararia.SmartQuran2.cls.Sure;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;

public class SureListAdaptor extends ArrayAdapter<Sure> implements Filterable {
	Context contxt;
    public ArrayList<Sure> sureha;
    /**
     * Position of the last row built, used to pick the animation direction.
     */
    private int lastPosition = -1; 
    public ArrayList<Sure> surehaBackup;
	public SureListAdaptor(Context ctx, int listvuid, ArrayList<Sure> sureha ) {
		super(ctx, listvuid, sureha);
		contxt = ctx;
		this.sureha = sureha;
		// surehaBackup holds the unfiltered list reference, which publishResults never reassigns.
		surehaBackup = sureha;
	}

	@Override
	public int getCount() {
		// sureha becomes null after filtering with a null constraint, which then yields zero rows.
		return sureha == null ? 0 : sureha.size();
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getView(position, cnvtView, prnt);
	}

	@Override
	public View getView(final int clickPosition, View cnvtView, ViewGroup prnt) {
		final View myview = LayoutInflater.from(contxt).inflate(R.layout.sure_list_row, prnt, false);
		final LinearLayout layout = (LinearLayout)myview.findViewById(R.id.rowJoz); 
		
		TextView rowsureTxtVuNumber = (TextView) myview.findViewById(R.id.rowsureTxtVuNumber);
		TextView rowsureTxtVuName = (TextView) myview.findViewById(R.id.rowsureTxtVuName);
		TextView rowsureTxtNameArabic = (TextView) myview.findViewById(R.id.rowsureTxtNameArabic);

		rowsureTxtVuNumber.setText(Utills.ReplaceAdad(sureha.get(clickPosition).NumbOfSure));
		rowsureTxtVuNumber.setTypeface(G.fontNirizi);
		rowsureTxtVuNumber.setTextSize(20);

		rowsureTxtVuName.setText(sureha.get(clickPosition).NameofSure);
		rowsureTxtVuName.setTypeface(G.fontDefault);

		rowsureTxtNameArabic.setTextSize(35);
		// NumbOfSure is parsed as an int here and at the click, so it must hold digits.
		rowsureTxtNameArabic.setText(PageActivity.SureUnicode[0]+" "+PageActivity.SureUnicode[Integer.parseInt(sureha.get(clickPosition).NumbOfSure)]);
		rowsureTxtNameArabic.setTypeface(G.fontNum);

		myview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pg2 = new Intent(contxt, PageActivity.class);
				pg2.putExtra("Aye", -1);
				pg2.putExtra("Page", sureha.get(clickPosition).firstPage);
				pg2.putExtra("Sure", Integer.valueOf(sureha.get(clickPosition).NumbOfSure));
				// NEW_TASK is needed because contxt is the application context.
				pg2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				contxt.startActivity(pg2);
			}
		});
		//animation
			Animation animation = AnimationUtils.loadAnimation(getContext(), (clickPosition > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
		    myview.startAnimation(animation);
		    lastPosition = clickPosition;
		return myview;
	}

	@Override
	public Filter getFilter() {
	    return new Filter() {
	 
	        // orig is captured when this Filter is created and falls back to sureha if null.
	        ArrayList<Sure> orig = surehaBackup; 
	 
			@Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	            FilterResults oReturn = new FilterResults();
	            final ArrayList<Sure> results = new ArrayList<Sure>();
	            if (orig == null)
	                orig = sureha;
	            if (constraint != null)
	            {
	                if (orig != null && orig.size( ) > 0) 
	                {
	                    for (final Sure g : orig) 
	                    { 
	                    	// contains is a plain substring test, so an empty constraint keeps
	                    	// every chapter.
	                    	if (g.NameofSure.contains(constraint.toString()))
	                        results.add(g);
	                    }
	                }
	                // values is set only when the constraint is non-null.
	                oReturn.values = results;
	            }
	            return oReturn;
	        }

	        @SuppressWarnings("unchecked")
			@Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	        	// publishResults runs on the UI thread, so sureha is replaced there before
	        	// notifyDataSetChanged redraws the list.
	        	sureha = (ArrayList<Sure>) results.values;
	            notifyDataSetChanged();
	        }
	        
	    };
	}

}
