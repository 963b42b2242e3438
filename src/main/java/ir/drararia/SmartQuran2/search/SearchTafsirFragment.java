/*
 * Searches the text of a tafsir, with a spinner to pick which tafsir. onCreateView binds the views
 * into static fields and builds the spinner from the G.MTafsirTitles entries whose database file
 * exists under /SmartQuran/Data/ in one of the listed storage locations. It then selects the
 * tafsir currently held in G.MTafsirID. Picking an entry stores its index in G.MTafsirID and in
 * preferences, and reruns StartSearch when the box has text. StartSearch normalizes the query and
 * calls TafsirText.search. It shows the hits in a growing AyeAdapter list of type SEARCH_TAFSIR.
 */
package ir.drararia.SmartQuran2.search;

import android.app.Activity;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import enums.AyeAdapterType;

import ir.drararia.SmartQuran2.AyeAdapter;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.TafsirText;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchTafsirFragment extends Fragment {

	public static EditText edtSearchText;
	public static CheckBox chkWholeWord;
	public static ImageView btnSearch;
	public static TextView txtSearchTitle;
	public static TextView txtSearchResult;
	public static ListView lstSearch;
	/**
	 * Counts spinner selection events; it is set to 1 in onCreateView and raised by one after each
	 * onItemSelected call.
	 */
	public static int spinCounter;
	private static AppCompatSpinner spinSearchIn;

	/**
	 * Reads the static widgets, so it needs onCreateView to have run first.
	 */
	public static void StartSearch(Activity activity, int fontSize) {

		Editable edbtxt = edtSearchText.getText();
		boolean WholeWord = chkWholeWord.isChecked();

		// Empty input only shows a dialog; earlier results stay on screen.
		if (edbtxt.length() < 1) {
			Utills.ShowDialog(activity,
					activity.getString(R.string.عبارت_جستجو_را_وارد_فرمایید),
					false);
		} else {
			// normalize yeh and kaf variants to the forms used in the data
			String strFind = edbtxt.toString();
			// Yeh and kaf variants are unified the same way as in the verse search.
			strFind = strFind.replace('ي', 'ی');
			strFind = strFind.replace('ى', 'ی');
			strFind = strFind.replace('ک', 'ك');

			ArrayList<String[]> lstTafsirText = TafsirText.search(activity,
					strFind, WholeWord);
			int size = lstTafsirText.size();

			if (size > 0) {
				txtSearchResult.setText(size
						+ activity.getString(R.string.مورد_یافت_شد));
				txtSearchResult.setVisibility(View.VISIBLE);
				lstSearch.setVisibility(View.VISIBLE);
				ArrayList lstViewAdp = new ArrayList<>();

				lstViewAdp.addAll(lstTafsirText);
				// Rows are shown with the SEARCH_TAFSIR type, while the list display and paging
				// are the same as in the verse search.
				final AyeAdapter ayeAdapter = new AyeAdapter(activity,
						R.id.p1lstvu, lstViewAdp, strFind,
						AyeAdapterType.SEARCH_TAFSIR, fontSize);

				final int n = size;
				// grow the visible result count by 5 whenever the end of the list is reached
				AbsListView.OnScrollListener onScrl = new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// True once the last visible row reaches the adapter's current count.
						boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

						if (loadMore) {
							int last = ayeAdapter.getCount();
							// Steps of 5 capped at n: with n = 23 and 20 shown, 25 exceeds 23, so
							// 23 is set, and later calls see last == n and do nothing.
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
				// With no match, the list is hidden and only the not-found text is shown.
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
		// Because it starts at 1, the guard in onItemSelected passes from the first selection
		// event on.
		spinCounter = 1;
		edtSearchText = (EditText) RootView.findViewById(R.id.edtSearchText);

		lstSearch = (ListView) RootView.findViewById(R.id.lstSearch);

		txtSearchResult = (TextView) RootView
				.findViewById(R.id.txtSearchResult);

		txtSearchTitle = (TextView) RootView.findViewById(R.id.txtSearchTitle);

		// Unlike the other search screens, the title stays visible and is set to the tafsir label.
		txtSearchTitle.setText(getString(R.string.تفسیر));

		chkWholeWord = (CheckBox) RootView.findViewById(R.id.chkWholeWord);

		btnSearch = (ImageView) RootView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StartSearch(getActivity(), 10);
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
				return true;
			}
		});

		spinSearchIn = (AppCompatSpinner) RootView
				.findViewById(R.id.spinSearchIn);

		// offer only the tafsirs whose database file is present
		String[] strSrc = G.MTafsirTitles;
		ArrayList<String> lstName = new ArrayList<>();

		// MTafsirTitles and MTafsirNames are used as parallel arrays: name i gives the file for
		// title i. The filtered list keeps their order but not their indexes.
		for (int i = 0; i < strSrc.length; i++) {
			if (Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Data/",
					G.MTafsirNames[i] + ".db3") != null) {
				lstName.add(strSrc[i]);
			}
		}
		final String[] finalMTitles = lstName
				.toArray(new String[lstName.size()]);

		ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, finalMTitles) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Both overrides return the rows that the base getView builds.
				TextView tv = (TextView) super.getView(position, convertView,
						parent);

				return tv;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				TextView tv = (TextView) super.getView(position, convertView,
						parent);
				return tv;
			}
		};
		// Maps the current tafsir into the filtered list by title. For example, with titles A, B
		// and C, only A and C present and B current, indexOf gives -1.
		int id = Arrays.asList(finalMTitles).indexOf(
				G.MTafsirTitles[G.MTafsirID]);
		spinSearchIn.setAdapter(spinAdapter);
		// Any index outside the filtered list falls back to the first present tafsir.
		if (id >= 0 && id < finalMTitles.length)
			spinSearchIn.setSelection(id);
		else
			spinSearchIn.setSelection(0);

		spinSearchIn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (spinCounter > 0) {
					// Converts the filtered position back to an index in the full title array.
					// With A, B and C where only A and C are present, position 1 (C) gives 2.
					int index = Arrays.asList(G.MTafsirTitles).indexOf(
							finalMTitles[spinSearchIn.getSelectedItemPosition()]);
					G.MTafsirID = index;
					SharedPreferences.Editor editor = G.preferences.edit();
					// Persisted under "MTafsirID2", so the choice outlives this screen.
					editor.putInt("MTafsirID2", G.MTafsirID);
					editor.apply();
					String txt = edtSearchText.getText().toString();
					// Reruns only when text is present, so changing the tafsir with an empty box
					// never raises the empty-query dialog.
					if (txt.length() > 0) {
						StartSearch(getActivity(), 10);
					}
				}
				spinCounter++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		RootView.findViewById(R.id.edtSearchTextAutoCompelete).setVisibility(
				View.GONE);
		// Only the plain text box is shown; here the spinner stays visible for picking the tafsir.
		RootView.findViewById(R.id.edtSearchText).setVisibility(View.VISIBLE);

		return RootView;

	}

}
