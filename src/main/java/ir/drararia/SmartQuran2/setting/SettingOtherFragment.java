/*
 * Builds a settings screen whose controls are each filled from static state in G and write every
 * change back through G.preferences. All wiring happens in onCreateView: a language spinner, a
 * storage-path spinner with a refresh icon and a free-space line, nine checkboxes and an
 * orientation spinner. The language and orientation listeners use counters to tell their first,
 * automatic callback from later user picks. Changing language or the fullscreen box opens the
 * notice dialog from forceResetApp. A storage pick must first create a SmartQuran folder on the
 * chosen path before it becomes G.DEFAULT_PATH and the size text is recomputed by
 * getAvailableDisk.
 */
package ir.drararia.SmartQuran2.setting;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.MenuActivity;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.SDCards;

import java.util.Arrays;

/**
 * Holds view references only; every persistent value lives in static fields of G and in its
 * preferences.
 */
public class SettingOtherFragment extends Fragment {
	private AppCompatCheckBox chkPlaySplash, chkPlayStart, chkPlayFinish, chkShowReciterImage, chkFullscreen, chkScreenOn, chkPlayFlip, chkSaveToGallery, chkVibrateTouch;
	private AppCompatSpinner spinLanguage, spinSD, spinOrientationTypes;
	/**
	 * Count onItemSelected calls per spinner so that the first one, fired after the adapter and
	 * initial selection are set, can be ignored.
	 */
	private int spinLanguageCount = 0, spinOrientationTypesCount = 0;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reset here because onCreateView can run again on the same fragment instance, and the
		// rebuilt spinner again fires one automatic callback.
		spinLanguageCount = 0;
		final View rootView = inflater.inflate(R.layout.setting_other_fragment, container, false);
		
		spinLanguage = (AppCompatSpinner) rootView.findViewById(R.id.spinLanguage);
		final String[] titles = getResources().getStringArray(R.array.LanguageTitles);
		// Both overrides return the base getView row, so the closed spinner and its drop-down list
		// share the spinner_item layout.
		final ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, titles){
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				return v;
			}
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				return v;
			}
		};

		spinLanguage.setAdapter(adapter);

		// G.LanguageID is used directly as an index into LanguageTitles, and the listener stores
		// the position back under the same key, so the array order and the stored ints must stay
		// aligned.
		spinLanguage.setSelection(G.LanguageID);

		spinLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				SharedPreferences.Editor editor = G.preferences.edit();
				// Saved on every call, including the automatic first one, where it only writes
				// back the position just set from G.LanguageID.
				editor.putInt("LanguageID", spinLanguage.getSelectedItemPosition());
				editor.apply();

				// The first call comes from the initial selection, not from the user
				if(spinLanguageCount > 0)
				{
					// Only a later, user-made choice reloads the locale and then shows the notice
					// dialog.
					G.loadLocale();
					forceResetApp();
				}
				spinLanguageCount++;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final TextView txtAvailableSize = (TextView) rootView.findViewById(R.id.txtAvailableSize);
		spinSD = (AppCompatSpinner) rootView.findViewById(R.id.spinSD);
		LinearLayout llSDCard = (LinearLayout) rootView.findViewById(R.id.pSDCard);
		llSDCard.setVisibility(View.VISIBLE);
		// Shows free and total space for the current G.DEFAULT_PATH before the user picks
		// anything.
		txtAvailableSize.setText(getAvailableDisk());
		final ArrayAdapter adapterSD = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, G.loaclSDCards.sdListWriteAbleSortedBySize){
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				return v;
			}
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				return v;
			}
		};
		spinSD.setAdapter(adapterSD);
		// indexOf compares with equals and gives -1 when the saved default path is not in the
		// writable list.
		int selectedSDIndex = Arrays.asList(G.loaclSDCards.sdListWriteAbleSortedBySize).indexOf(G.DEFAULT_PATH);
		
		spinSD.setSelection(selectedSDIndex);
		
		spinSD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// The chosen root must accept a SmartQuran subfolder; the same listener also runs
				// for the automatic first selection, so the current default path is checked when
				// the screen opens.
				boolean status = Utills.makeFolder(G.loaclSDCards.sdListWriteAbleSortedBySize[spinSD.getSelectedItemPosition()] + "/SmartQuran/");
				if(!status){
					Utills.ShowDialog(getActivity(), getResources().getString(R.string.برو_کپی_کن), false);
					// Moves the spinner back to the position of the unchanged default path; a
					// changed position makes the spinner call this listener again for that path.
					spinSD.setSelection(adapterSD.getPosition(G.DEFAULT_PATH));
				}else {
					// On success the chosen root becomes the default, the size text is refreshed
					// for it, and the path is persisted under "DefaultPath".
					G.DEFAULT_PATH = G.loaclSDCards.sdListWriteAbleSortedBySize[spinSD.getSelectedItemPosition()];
					txtAvailableSize.setText(getAvailableDisk());
					SharedPreferences.Editor editor = G.preferences.edit();
					editor.putString("DefaultPath", G.DEFAULT_PATH);
					editor.apply();
					// Passes the current save-to-gallery flag, the same call the gallery checkbox
					// makes with its new state.
					Utills.recursiveAddNomedia(G.saveToGallery);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		ImageView imgRefreshSD = (ImageView) rootView.findViewById(R.id.imgRefreshSD);
		imgRefreshSD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 30 and later, lacking all-files access only opens the permission dialog;
				// the rescan below runs either way.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					boolean hasPermission = Environment.isExternalStorageManager();
					if(!hasPermission)
						MenuActivity.showAllFilePermissionDialog(getActivity(), true);

				}
				
				// A new SDCards object replaces the shared list, so a new adapter is built; the
				// old one still wraps the previous array.
				G.loaclSDCards = new SDCards();
				final ArrayAdapter adapterSD = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, G.loaclSDCards.sdListWriteAbleSortedBySize){
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView v = (TextView) super.getView(position, convertView, parent);
						return v;
					}
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						TextView v = (TextView) super.getView(position, convertView, parent);
						return v;
					}
				};
				spinSD.setAdapter(adapterSD);
				// Keep the current default path selected in the new list.
				int refreshedSDIndex = adapterSD.getPosition(G.DEFAULT_PATH);
				// getPosition returns -1 when the default path is not in the new list, in which
				// case the spinner keeps the position the new adapter starts at.
				if (refreshedSDIndex >= 0)
					spinSD.setSelection(refreshedSDIndex);
			}
		});
		
		chkPlaySplash = (AppCompatCheckBox) rootView.findViewById(R.id.chkPlaySplash);
		// Each box is checked from its G field before its listener is attached, so this initial
		// setChecked writes nothing to preferences.
		chkPlaySplash.setChecked(G.PlaySplash);
		chkPlaySplash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("PlaySplash", isChecked);
				editor.apply();
			}
		});
		
		chkPlayStart = (AppCompatCheckBox) rootView.findViewById(R.id.chkPlayStart);
		chkPlayStart.setChecked(G.PlayStart);
		chkPlayStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("PlayStart", isChecked);
				editor.apply();
			}
		});
		
		chkPlayFinish = (AppCompatCheckBox) rootView.findViewById(R.id.chkPlayFinish);
		chkPlayFinish.setChecked(G.PlayFinish);
		chkPlayFinish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("PlayFinish", isChecked);
				editor.apply();
			}
		});
		
		chkShowReciterImage = (AppCompatCheckBox) rootView.findViewById(R.id.chkShowReciterImage);
		chkShowReciterImage.setChecked(G.ShowReciterImage);
		chkShowReciterImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("ShowReciterImage", isChecked);
				editor.apply();
			}
		});

		chkFullscreen = (AppCompatCheckBox) rootView.findViewById(R.id.chkFullscreen);
		chkFullscreen.setChecked(G.isFullscreen);
		chkFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("Fullscreen", isChecked);
				editor.apply();
				// Besides saving, a fullscreen change shows the same notice dialog as a language
				// change.
				forceResetApp();

			}
		});
		
		chkScreenOn = (AppCompatCheckBox) rootView.findViewById(R.id.chkScreenOn);
		chkScreenOn.setChecked(G.keepScreenOn);
		chkScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("keepScreenOn", isChecked);
				editor.apply();
			}
		});
		
		chkPlayFlip = (AppCompatCheckBox) rootView.findViewById(R.id.chkPlayFlip);
		chkPlayFlip.setChecked(G.PlayFlip);
		chkPlayFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("PlayFlip", isChecked);
				editor.apply();
			}
		});
		
		chkSaveToGallery = (AppCompatCheckBox) rootView.findViewById(R.id.chkSaveToGallery);
		chkSaveToGallery.setChecked(G.saveToGallery);
		chkSaveToGallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Runs with the new state before the preference is stored; the SD listener repeats
				// this call with the stored flag whenever the default path moves.
				Utills.recursiveAddNomedia(isChecked);
				
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("saveToGallery", isChecked);
				editor.apply();
			}
		});
		
		chkVibrateTouch = (AppCompatCheckBox) rootView.findViewById(R.id.chkVibrateTouch);
		chkVibrateTouch.setChecked(G.vibrateTouch);
		chkVibrateTouch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = G.preferences.edit();
				editor.putBoolean("VibrateTouch", isChecked);
				editor.apply();
			}
		});
		
		spinOrientationTypes = (AppCompatSpinner) rootView.findViewById(R.id.spinOrientationTypes);
		final String[] orientationTypesTitles = getResources().getStringArray(R.array.OrientationTypesTitles);
		final ArrayAdapter orientationTypesAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, orientationTypesTitles){
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				return v;
			}
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				return v;
			}
		};
		
		spinOrientationTypes.setAdapter(orientationTypesAdapter);
		// If applying the stored orientation index throws, the spinner falls back to the first
		// entry.
		try {
			spinOrientationTypes.setSelection(G.OrientationTypesID);
		} catch (Exception e) {
			spinOrientationTypes.setSelection(0);
		}
		
		spinOrientationTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first call comes from the initial selection, not from the user
				if(spinOrientationTypesCount >0){
					// Only user picks update the in-memory ID and persist it; the automatic first
					// callback leaves both untouched.
					G.OrientationTypesID = spinOrientationTypes.getSelectedItemPosition();
					SharedPreferences.Editor editor = G.preferences.edit();
					editor.putInt("OrientationTypesID", G.OrientationTypesID);
					editor.apply();
				}
				spinOrientationTypesCount++;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		
		return rootView;
	}

    /**
     * Shows a cancelable dialog without a title bar, using custom_dialog with the language-change
     * message; its OK button only dismisses it, and nothing else is restarted or changed here.
     */
    private void forceResetApp(){
		final Dialog customDialog = new Dialog(getActivity());
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the custom_dialog layout draw its own frame.
		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		customDialog.setContentView(R.layout.custom_dialog);
		customDialog.setCancelable(true);
		
		TextView txtDetail = (TextView) customDialog.findViewById(R.id.txtDetailText);
		txtDetail.setText(getString(R.string.پیام_تغییر_زبان_برنامه));

		Button btnOK = (Button) customDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}
	
	/**
	 * Reads block counts for G.DEFAULT_PATH with StatFs and returns a string resource filled with
	 * free and total space in GiB.
	 */
	private String getAvailableDisk(){
		StatFs stat = new StatFs(G.DEFAULT_PATH);
		// Each int is widened to double before multiplying so that large block counts cannot
		// overflow; e.g. 262144 free blocks of 4096 bytes give 1073741824 bytes.
		double sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
		double totalSize = (double) stat.getBlockSize() * (double) stat.getBlockCount();
		// Dividing by 1024*1024*1024, which still fits in an int, turns bytes into GiB; the
		// example above formats as "1.00" with the default locale's digits and separator.
		String total = String.format("%.2f",totalSize/(1024*1024*1024));
		String available = String.format("%.2f",sdAvailSize/(1024*1024*1024));
		
		// The resource takes two arguments, free space first and total second.
		return getString(R.string.فضای_خالی_کارت_حافظه,available,total );
	}
}
