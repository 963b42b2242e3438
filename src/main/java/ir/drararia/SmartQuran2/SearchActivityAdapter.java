/*
 * Lists search hits as rows, reporting at most ten rows while keeping the whole result list for
 * getItem. Each getView call builds a row showing the row index, the chapter glyph, the verse and
 * chapter numbers, and the verse text in the font picked by G.FontNameID. Tapping a row opens
 * PageActivity at that verse in a new task. makeResultText builds a snippet around the first match
 * of a filter, padded with "..." and with the matched words coloured red. It uses indexOfSubList
 * to find where the words of a multi-word filter appear one after another among the verse's words.
 */
package ir.drararia.SmartQuran2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.drararia.SmartQuran2.cls.QuranText;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Adapter that shows the search results, at most ten rows.
 */
public class SearchActivityAdapter extends BaseAdapter {
	/**
	 * Rows reported to the list, fixed at construction as the smaller of the result size and ten.
	 */
	int count;
	Context _cntx;
	String filter;
	final ArrayList<QuranText> resList;
	public SearchActivityAdapter(Context c, ArrayList<QuranText> result,String filter) {
		resList = result;
		_cntx = c;
		this.filter = filter;
		// For example, 25 results give 10 rows and 3 results give 3. result must not be null here,
		// since size() is called on it.
		count = result.size() < 10 ? result.size() : 10;
	}

	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		// position is not checked against count, so any index of the full list can be read.
		return resList == null ? null : resList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call rather than reusing convertView.
		final View myview = LayoutInflater.from(_cntx).inflate(R.layout.search_list_row, parent, false);

		final TextView txtRowSearchSureName = (TextView) myview.findViewById(R.id.txtRowSearchSureName);
		final TextView txtRowSearchAyeNumber = (TextView) myview.findViewById(R.id.txtRowSearchAyeNumber);
		final TextView txtRowSearchResult = (TextView) myview.findViewById(R.id.txtRowSearchResult);
		final TextView txtRowSearchIndex = (TextView) myview.findViewById(R.id.txtRowSearchIndex);
		QuranText currentPosRes = resList.get(position);

		String res = currentPosRes.SearchTxt + "﴿";
		res += Utills.ReplaceAdad(String.valueOf(currentPosRes.AyeNumbe)) + "﴾";

		if (G.FontNameID==5 || G.FontNameID==2 || G.FontNameID==3 || G.FontNameID==4)
			res.replace("﴿", "(").replace("﴾", ")");

		// position starts at zero, so the first row shows "1".
		txtRowSearchIndex.setText(position + 1 + "");
		txtRowSearchIndex.setTextSize(15);
		txtRowSearchIndex.setTypeface(G.fontDefault);

		// SureUnicode is indexed directly by chapter number, with entry 0 always placed before the
		// chapter's own glyph.
		txtRowSearchSureName.setText(PageActivity.SureUnicode[0] + " " + PageActivity.SureUnicode[currentPosRes.soorenumber]);
		txtRowSearchSureName.setTextSize(25);
		txtRowSearchSureName.setTypeface(G.fontNum);

		// For example, verse 5 of chapter 2 shows " (5/2)".
		txtRowSearchAyeNumber.setText(" " + "(" + currentPosRes.AyeNumbe + "/" + currentPosRes.soorenumber + ")");
		txtRowSearchAyeNumber.setTextSize(15);
		txtRowSearchAyeNumber.setTypeface(G.fontDefault);

		
		// The font file name is taken from the FontNames string array at index G.FontNameID and
		// loaded from assets/fonts each time a row is built.
		Typeface tpfont = Typeface.createFromAsset(_cntx.getAssets(), "fonts/" + _cntx.getResources().getStringArray(R.array.FontNames)[G.FontNameID]);
		txtRowSearchResult.setTypeface(tpfont);
		txtRowSearchResult.setTextSize((float) (G.fontSize+G.FontOffset));
		
		String s = currentPosRes.SearchTxt;
		String txt = currentPosRes.Txt;
		
		// The row shows the full Txt value.
		txtRowSearchResult.setText(txt);
		
		myview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pg2 = new Intent(_cntx, PageActivity.class);
				pg2.putExtra("Aye", currentPosRes.AyeNumbe);
				pg2.putExtra("Page", currentPosRes.Page);
				pg2.putExtra("Sure", currentPosRes.soorenumber);
				pg2.putExtra("hizb", true);
				// NEW_TASK lets startActivity work when _cntx is not an Activity context.
				pg2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_cntx.startActivity(pg2);
			}
		});
		return myview;
	}
	/**
	 * Builds a highlighted snippet of res around filter. The result is "..." + snippet + "...",
	 * with wordToSpan coloured red.
	 */
	public Spannable makeResultText(String res,String filter) {
		String[] words = res.split(" ");
		String finalResult = "";
		String wordToSpan = "";
		// A filter without spaces is matched inside single words, and only the first word
		// containing it is used.
		if (!filter.contains(" ")){
    		for (int i = 0; i < words.length; i++) {
    			if (words[i].contains(filter)) {
    				finalResult = words[i];
    				wordToSpan = words[i];
    				int before = i - 1;
    				int next = i + 1;
    				boolean nextb = true;
    				boolean beforeb = true;
    				// Each pass tries to prepend one word on the left and then append one on the
    				// right. A side is added only while the joined text stays under 50 characters,
    				// and the loop ends once neither side grew. For example, "abc" with neighbours
    				// "de" and "fg" becomes "de abc fg" after one pass.
    				while (finalResult.length() < 50 && (nextb || beforeb)) {
    					nextb = false;
    					beforeb = false;
    					if (before >= 0 && (words[before] + " " + finalResult).length() < 50) {
    						beforeb = true;
    						finalResult = words[before] + " " + finalResult;
    						before--;
    					}
    					if (next < words.length && (finalResult + " " + words[next]).length() < 50) {
    						nextb = true;
    						finalResult = finalResult + " " + words[next];
    						next++;
    					}
    				}
    				break;
    			}
    		}
    		
		}
		else {
			// A filter with spaces must match consecutive words. The first filter word must equal
			// a verse word, and each later filter word only needs to be contained in its verse
			// word.
			String[] filterSplite = filter.split(" ");
			int indexOfSublist = indexOfSubList(Arrays.asList(words), Arrays.asList(filterSplite));
			// With no match, finalResult and wordToSpan stay empty, so the result is "......" with
			// a zero-length span at 0.
			if (indexOfSublist != -1) {
				int lastIndexOfFilterInsideWord = -1;
				// The span runs from the match start to the first following word that contains the
				// last filter word. Each word in it is followed by a space.
				for (int i = indexOfSublist; i < words.length; i++) {
					if (words[i].contains(filterSplite[filterSplite.length - 1])) {
						lastIndexOfFilterInsideWord = i;
						break;
					}
				}
				for (int i = indexOfSublist; i <= lastIndexOfFilterInsideWord; i++) {
					wordToSpan += words[i] + " ";
				}
				finalResult = wordToSpan;
				int before = indexOfSublist - 1;
				// Growth to the right begins just after as many words as the filter has.
				int next = indexOfSublist + filterSplite.length;
				boolean nextb = true;
				boolean beforeb = true;
				while (finalResult.length() < 50 && (nextb || beforeb)) {
					nextb = false;
					beforeb = false;
					if (before >= 0 && (words[before] + " " + finalResult).length() < 50) {
						beforeb = true;
						finalResult = words[before] + " " + finalResult;
						before--;
					}
					if (next < words.length && (finalResult + " " + words[next]).length() < 50) {
						nextb = true;
						finalResult = finalResult + " " + words[next];
						next++;
					}
				}
			}
		}
		
		finalResult = "..." + finalResult + "...";
		Spannable wordtoSpan = new SpannableString(finalResult);

		// indexOf finds the first occurrence of the highlighted text within the final snippet.
		int start = finalResult.indexOf(wordToSpan);
		int end = finalResult.indexOf(wordToSpan) + wordToSpan.length();

		wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return wordtoSpan;
	}

	/**
	 * Returns the first index where sublist lines up with list, or -1 if there is none. The first
	 * element is compared with equals and each later one with String.contains. For example, list
	 * [a, bc, de] and sublist [bc, d] give 1.
	 */
	public int indexOfSubList(List<?> list, List<?> sublist) {
		int index = -1;

		final int size = list.size();
		final int sublistSize = sublist.size();

		if (sublistSize > size) {
			return -1;
		}

		// An empty sublist matches at 0.
		if (sublistSize == 0) {
			return 0;
		}

		Object firstObj = sublist.get(0);
		// The scan starts at the first exact match of the first element, so earlier positions are
		// skipped.
		index = list.indexOf(firstObj);
		if (index == -1) {
			return -1;
		}

		for (; index < size ; index++) {
			// Fewer remaining elements than the sublist has means no later position can match.
			if (size - index < sublistSize)
				return -1;

			ListIterator<?> listIt = list.listIterator(index);
			if ((null == firstObj) ? (listIt.next() == null) : firstObj.equals(listIt.next())) {
				ListIterator<?> sublistIt = sublist.listIterator(1);
				boolean difFound = false;
				String element;
				while (sublistIt.hasNext()) {
					// Elements after the first are cast to String, so both lists must hold Strings
					// from that point on.
					element = (String) sublistIt.next();
					if (!listIt.hasNext())
						return -1;
					if (((null == element) ? (listIt.next() != null) : !((String) listIt.next()).contains(element))) {
						difFound = true;
						break;
					}
				}

				if (!difFound)
					return index;
			}
		}
		return -1;
	}
}
