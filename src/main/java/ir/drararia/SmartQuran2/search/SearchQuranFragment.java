/*
 * Runs a plain text search over Quran verses and shows the hits in a list that grows as the user
 * scrolls. onCreateView binds the layout's views into static fields. It also wires both the search
 * button and the keyboard's search action to StartSearch, which reads those fields, so the view
 * must be created before any search runs. StartSearch normalizes the query and asks
 * QuranAye.search for matches. It then shows either a result count with an AyeAdapter list, or a
 * not-found message. The shared search layout also holds a root autocomplete box and a source
 * spinner, which this screen hides.
 */
package ir.drararia.SmartQuran2.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import enums.AyeAdapterType;

import ir.drararia.SmartQuran2.AyeAdapter;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.QuranAye;

import java.util.ArrayList;

public class SearchQuranFragment extends Fragment {

	/**
	 * Static so StartSearch can reach the widgets without an instance; each view creation
	 * overwrites them with the newest layout's widgets.
	 */
	public static EditText edtSearchText;
	public static CheckBox chkWholeWord;
	public static ImageView btnSearch;
	public static TextView txtSearchTitle;
	public static TextView txtSearchResult;
	public static ListView lstSearch;
	private static AppCompatSpinner spinSearchIn;

	/**
	 * Empty input only shows a dialog and returns, leaving any earlier results and count on
	 * screen.
	 */
	public static void StartSearch(Activity activity, int fontsize) {

		Editable edbtxt = edtSearchText.getText();
		boolean WholeWord = chkWholeWord.isChecked();

		if (edbtxt.length() < 1) {
			Utills.ShowDialog(activity,
					activity.getString(R.string.عبارت_جستجو_را_وارد_فرمایید),
					false);
		} else {
			// normalize yeh and kaf variants to the forms used in the data
			String strFind = edbtxt.toString();
			// Arabic yeh and alef maksura both become Persian yeh, and Persian keheh becomes
			// Arabic kaf, so the same word typed on different keyboards finds the same verses.
			strFind = strFind.replace('ي', 'ی');
			strFind = strFind.replace('ى', 'ی');
			strFind = strFind.replace('ک', 'ك');

			// Each hit is a String array row; the rows are copied into a raw list and passed to
			// the adapter with the normalized query and the SEARCH_QURAN type.
			ArrayList<String[]> lstAyat = QuranAye.search(activity, strFind,
					WholeWord);
			int size = lstAyat.size();
			if (size > 0) {
				txtSearchResult.setText(size
						+ activity.getString(R.string.مورد_یافت_شد));
				txtSearchResult.setVisibility(View.VISIBLE);
				lstSearch.setVisibility(View.VISIBLE);
				ArrayList lstViewAdp = new ArrayList<>();

				lstViewAdp.addAll(lstAyat);

				final AyeAdapter ayeAdapter = new AyeAdapter(activity,
						R.id.p1lstvu, lstViewAdp, strFind,
						AyeAdapterType.SEARCH_QURAN, fontsize);
				final int n = size;
				// grow the visible result count by 5 whenever the end of the list is reached
				AbsListView.OnScrollListener onScrl = new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// True once the last visible row reaches the adapter's current count, that
						// is, when the user has scrolled to the end of what is shown.
						boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

						if (loadMore) {
							int last = ayeAdapter.getCount();
							// The shown count grows by 5 but never past n: with n = 12 and 10
							// shown, 15 exceeds 12, so the count jumps to 12, and later calls see
							// last == n and do nothing.
							if ((last + 5) <= n) {
								ayeAdapter.setCount(last + 5);
								ayeAdapter.notifyDataSetChanged();
							} else {
								if (last != n) {
									ayeAdapter.setCount(n);
									ayeAdapter.notifyDataSetChanged();
								}
							}
						}
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}
				};
				// Each search installs a new listener and adapter, so the paging state of an
				// earlier query is dropped.
				lstSearch.setOnScrollListener(onScrl);
				lstSearch.setAdapter(ayeAdapter);
			} else {
				// Hiding the list keeps old results from showing next to the not-found message.
				lstSearch.setVisibility(View.GONE);
				txtSearchResult.setText(activity
						.getString(R.string.یافت_نشد));
				txtSearchResult.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View RootView = inflater.inflate(R.layout.search_fragment, container,
				false);

		edtSearchText = (EditText) RootView.findViewById(R.id.edtSearchText);

		lstSearch = (ListView) RootView.findViewById(R.id.lstSearch);

		txtSearchResult = (TextView) RootView
				.findViewById(R.id.txtSearchResult);

		txtSearchTitle = (TextView) RootView.findViewById(R.id.txtSearchTitle);

		txtSearchTitle.setVisibility(View.GONE);

		chkWholeWord = (CheckBox) RootView.findViewById(R.id.chkWholeWord);

		btnSearch = (ImageView) RootView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The value 10 is passed as the font size for the result rows.
				StartSearch(getActivity(), 10);
				// After searching, the soft keyboard is closed using the search box's window
				// token.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSearchText.getWindowToken(), 0);

			}
		});
		edtSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The count line is hidden as soon as the query starts changing, so a stale count
				// never sits beside an edited query.
				txtSearchResult.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					StartSearch(getActivity(), 10);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtSearchText.getWindowToken(),
							0);
				}
				// Returning true reports every editor action as handled, not only the search
				// action.
				return true;
			}
		});

		spinSearchIn = (AppCompatSpinner) RootView
				.findViewById(R.id.spinSearchIn);

		// Only the plain text box stays visible; the spinner and the root autocomplete box in the
		// shared layout are hidden.
		spinSearchIn.setVisibility(View.GONE);
		RootView.findViewById(R.id.edtSearchTextAutoCompelete).setVisibility(
				View.GONE);
		RootView.findViewById(R.id.edtSearchText).setVisibility(View.VISIBLE);

		return RootView;

	}

}
