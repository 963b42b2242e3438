/*
 * Searches Quran verses by word root and offers the known roots as autocomplete suggestions.
 * onCreateView fills an AutoCompleteTextView from QuranAye.getRoots and stores the views in static
 * fields. It also hooks both the button and the keyboard's search action to StartSearch.
 * StartSearch normalizes the entered root, removes its spaces and calls QuranAye.searchRoot. It
 * shows the hits through the same growing AyeAdapter list used for text search, with the
 * SEARCH_QURAN type. The layout's plain text box and source spinner are hidden, so the root box is
 * the only input.
 */
package ir.drararia.SmartQuran2.search;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

public class SearchRootFragment extends Fragment {

	/**
	 * Declared as EditText although it holds the layout's AutoCompleteTextView; StartSearch only
	 * reads its text.
	 */
	public static EditText edtSearchTextAutoCompelete;
	public static CheckBox chkWholeWord;
	public static ImageView btnSearch;
	public static TextView txtSearchTitle;
	public static TextView txtSearchResult;
	public static ListView lstSearch;
	private static AppCompatSpinner spinSearchIn;

	public static void StartSearch(Activity activity, int fontSize) {

		// Works only after onCreateView has filled the static fields it reads.
		Editable edbtxt = edtSearchTextAutoCompelete.getText();
		boolean WholeWord = chkWholeWord.isChecked();

		// Empty input only shows a dialog and returns, so any previous results stay on screen.
		if (edbtxt.length() < 1) {
			Utills.ShowDialog(activity,
					activity.getString(R.string.عبارت_جستجو_را_وارد_فرمایید),
					false);
		} else {
			// normalize yeh and kaf variants and drop spaces from the root
			String strFind = edbtxt.toString();
			// Yeh and kaf variants are unified as in the text search, so the root matches however
			// it was typed.
			strFind = strFind.replace('ي', 'ی');
			strFind = strFind.replace('ى', 'ی');
			strFind = strFind.replace('ک', 'ك');
			// Removes every space, not only those at the ends; for example "a b c" becomes "abc".
			strFind = strFind.replace(" ", "");
			ArrayList<String[]> lstAyat = QuranAye.searchRoot(activity,
					strFind, WholeWord);
			int size = lstAyat.size();

			// On any match the count and list are shown, and a fresh adapter replaces the old one
			// together with its paging state.
			if (size > 0) {
				txtSearchResult.setText(size
						+ activity.getString(R.string.مورد_یافت_شد));
				txtSearchResult.setVisibility(View.VISIBLE);
				lstSearch.setVisibility(View.VISIBLE);
				ArrayList lstViewAdp = new ArrayList<>();

				lstViewAdp.addAll(lstAyat);
				final AyeAdapter ayeAdapter = new AyeAdapter(activity,
						R.id.p1lstvu, lstViewAdp, strFind,
						AyeAdapterType.SEARCH_QURAN, fontSize);

				final int n = size;
				// grow the visible result count by 5 whenever the end of the list is reached
				AbsListView.OnScrollListener onScrl = new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// True when the last visible row reaches the adapter's current count,
						// meaning the user scrolled to the end.
						boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

						if (loadMore) {
							int last = ayeAdapter.getCount();
							// The count steps by 5 and is capped at n: with n = 7 and 5 shown, 10
							// exceeds 7, so 7 is set, and the next call sees last == n and stops.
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

				lstSearch.setOnScrollListener(onScrl);
				lstSearch.setAdapter(ayeAdapter);
			} else {
				// With no match, the list is hidden and the not-found text takes the place of the
				// count.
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

	/**
	 * The root list is loaded through getActivity(), while the suggestion rows are built with the
	 * passed context using the spinner_item layout.
	 */
	private ArrayAdapter<String> getRootAdapter(Context context) {
		String[] lstRoot = QuranAye.getRoots(getActivity());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.spinner_item, lstRoot);

		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View RootView = inflater.inflate(R.layout.search_fragment, container,
				false);
		// The adapter is built first so it can be attached as soon as the autocomplete box is
		// found.
		ArrayAdapter<String> adp = getRootAdapter(getActivity());
		// This local shadows the static field of the same name, which is why the following lines
		// qualify the field with the class name.
		AutoCompleteTextView edtSearchTextAutoCompelete = (AutoCompleteTextView) RootView
				.findViewById(R.id.edtSearchTextAutoCompelete);
		edtSearchTextAutoCompelete.setAdapter(adp);

		// The same view is stored again in the static field, cast to EditText, for StartSearch and
		// the listeners.
		SearchRootFragment.edtSearchTextAutoCompelete = (EditText) RootView
				.findViewById(R.id.edtSearchTextAutoCompelete);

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

				// The value 10 is passed as the font size for result rows; the keyboard is then
				// closed.
				StartSearch(getActivity(), 10);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						SearchRootFragment.edtSearchTextAutoCompelete
								.getWindowToken(), 0);

			}
		});
		SearchRootFragment.edtSearchTextAutoCompelete
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						// The count line is hidden when the text starts to change, so it never
						// describes an edited query.
						txtSearchResult.setVisibility(View.GONE);
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
		SearchRootFragment.edtSearchTextAutoCompelete
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							StartSearch(getActivity(), 10);
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									SearchRootFragment.edtSearchTextAutoCompelete
											.getWindowToken(), 0);
						}
						// Returns true for every editor action, so all of them are reported as
						// handled.
						return true;
					}
				});

		spinSearchIn = (AppCompatSpinner) RootView
				.findViewById(R.id.spinSearchIn);

		spinSearchIn.setVisibility(View.GONE);

		// The reverse of the text search screen: the autocomplete box is shown and the plain box
		// is hidden.
		RootView.findViewById(R.id.edtSearchTextAutoCompelete).setVisibility(
				View.VISIBLE);
		RootView.findViewById(R.id.edtSearchText).setVisibility(View.GONE);

		return RootView;

	}

}
