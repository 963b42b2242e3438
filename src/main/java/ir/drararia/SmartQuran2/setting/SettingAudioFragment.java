/*
 * Builds the audio settings screen and saves each choice the user makes to G.preferences as soon
 * as it is made. Three groups (reciter, Tarjome and Tafsir) each have a spinner, a CircleButton,
 * three bitrate image views and a size label. A group's spinner tags each row with a Reciter
 * object, and its listener reads that tag back, replaces the matching current object on G and
 * calls Reciter.loadReciterInfos to redraw the group. The play mode, repeat and two smart-action
 * spinners store their positions as ints. A seek bar stores the player speed. Buttons show
 * SettingActivity.waitDialog and then start another activity for a result.
 */
package ir.drararia.SmartQuran2.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.RecitationActivity;
import ir.drararia.SmartQuran2.download.DownloadSureListActivity;
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.model.Reciter;

/**
 * Keeps only view references and two callback counters. The values the user picks live in static
 * fields on G or in G.preferences, not in the fragment.
 */
public class SettingAudioFragment extends Fragment {

    /**
     * One round button per group. Each is passed to loadReciterInfos together with its own group's
     * bitrate views, spinner and size label. Only the reciter and Tarjome buttons get click
     * listeners here.
     */
    private CircleButton imgReciter;
    private CircleButton imgTarjome;
    private CircleButton imgTafsir;

    /**
     * Size labels, one per group, handed to loadReciterInfos with the rest of that group's views.
     */
    private TextView txtTotalSizeReciter;
    private TextView txtTotalSizeTafsir;
    private TextView txtTotalSizeTarjome;

    private AppCompatSpinner spinReciter;
    private AppCompatSpinner spinGTarjome;
    private AppCompatSpinner spinGTafsir;
    private AppCompatSpinner spinRepeat;
    private AppCompatSpinner spinPlayMode;

    private AppCompatSpinner spinSmartShortAction;
    private AppCompatSpinner spinSmartLongAction;

    private AppCompatSeekBar seekBarPlayerSpeed;

    private LinearLayout pTarjome;
    private LinearLayout pRecitation;

    /**
     * Count onItemSelected callbacks for the play mode and repeat spinners, so a count of zero
     * marks the callback to skip. Both start at zero when the fragment object is created and are
     * not reset in onCreateView.
     */
    int spinPlayModeCounter = 0;
    int spinRepeatCounter = 0;

    /**
     * Three image views per group: Q for the reciter group, T for Tarjome and F for Tafsir. Index
     * 0 to 2 matches layout ids ending in 1 to 3, and each array is passed whole to
     * loadReciterInfos.
     */
    private ImageView[] imgBtnBitRatesQ = new ImageView[3];
    private ImageView[] imgBtnBitRatesT = new ImageView[3];
    private ImageView[] imgBtnBitRatesF = new ImageView[3];


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds every view and then wires one control after another. For each spinner, the adapter is
     * set before setSelection, because a selection on an empty spinner has nothing to point at.
     * For the groups, the listener is registered before the first loadReciterInfos call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View myFragmentView = inflater.inflate(R.layout.setting_audio_fragment, container, false);

        txtTotalSizeReciter = (TextView) myFragmentView.findViewById(R.id.txtTotalSizeReciter);
        txtTotalSizeTafsir = (TextView) myFragmentView.findViewById(R.id.txtTotalSizeTafsir);
        txtTotalSizeTarjome = (TextView) myFragmentView.findViewById(R.id.txtTotalSizeTarjome);

        imgBtnBitRatesQ[0] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateQ1);
        imgBtnBitRatesQ[1] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateQ2);
        imgBtnBitRatesQ[2] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateQ3);

        imgBtnBitRatesT[0] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateT1);
        imgBtnBitRatesT[1] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateT2);
        imgBtnBitRatesT[2] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateT3);

        imgBtnBitRatesF[0] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateF1);
        imgBtnBitRatesF[1] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateF2);
        imgBtnBitRatesF[2] = (ImageView) myFragmentView.findViewById(R.id.imgBtnBitrateF3);

        imgReciter = (CircleButton) myFragmentView.findViewById(R.id.imgReciter);
        imgTarjome = (CircleButton) myFragmentView.findViewById(R.id.imgTarjome);
        imgTafsir = (CircleButton) myFragmentView.findViewById(R.id.imgTafsir);

        pTarjome = (LinearLayout) myFragmentView.findViewById(R.id.pTarjome);
        pRecitation = (LinearLayout) myFragmentView.findViewById(R.id.pRecitation);

        // The whole Tafsir panel is hidden when G.REMOVE_GHARATI is true, but its spinner and
        // listeners are still wired below.
        myFragmentView.findViewById(R.id.pTafsir).setVisibility(G.REMOVE_GHARATI ? View.GONE : View.VISIBLE);

        imgReciter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Extra "type" is 1 here and 2 for the Tarjome button. Request codes 101 and 102
                // go through the host activity's startActivityForResult, so the results arrive at
                // that activity.
                Intent intent = new Intent(getActivity(), RecitationActivity.class);
                intent.putExtra("type", 1);
                SettingActivity.waitDialog.show();
                getActivity().startActivityForResult(intent, 101);

            }
        });

        imgTarjome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RecitationActivity.class);
                intent.putExtra("type", 2);
                SettingActivity.waitDialog.show();
                getActivity().startActivityForResult(intent, 102);

            }
        });

        ImageView imgDownloadBathReciter = (ImageView) myFragmentView.findViewById(R.id.imgDownloadBathReciter);
        imgDownloadBathReciter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the id of whichever reciter is current at click time, so a choice made in
                // the spinner just before is already used. Request code 107 goes through the host
                // activity.
                Intent downloadPartActivity = new Intent(getActivity(), DownloadSureListActivity.class);
                downloadPartActivity.putExtra("ReciterID", G.CurrentReciter.id);
                SettingActivity.waitDialog.show();
                getActivity().startActivityForResult(downloadPartActivity, 107);

            }
        });

        spinReciter = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinReciter);

        // Each row is tagged with the Reciter at the same index of G.reciterList. This relies on
        // G.reciterTitles and G.reciterList matching index for index. A shorter list makes
        // get(position) throw.
        ArrayAdapter<String> adapterReciter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, G.reciterTitles) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {

                final TextView textView = (TextView) super.getView(position, convertView, parent);

                textView.setTag(G.reciterList.get(position));

                return textView;


            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                // Drop-down rows are built through the same getView path as the closed spinner, so
                // they carry the same Reciter tag.
                final TextView textView = (TextView) super.getView(position, convertView, parent);

                textView.setTag(G.reciterList.get(position));

                return textView;

            }
        };
        spinReciter.setAdapter(adapterReciter);
        spinReciter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A null view has no tag to read, so such a callback stores nothing and changes
                // nothing.
                if (view != null) {

                    SharedPreferences.Editor editor = G.preferences.edit();
                    // The preference is written before the id comparison, so every callback
                    // rewrites "ReciterID2", even when the reciter is unchanged.
                    editor.putInt("ReciterID2", ((Reciter) view.getTag()).id);
                    editor.apply();

                    Reciter reciter = (Reciter) view.getTag();

                    // Only a different id swaps G.CurrentReciter, raises the shared flag and
                    // redraws the group. For example, if the current id is 3 and the selected
                    // row's id is 3, the key is rewritten with 3 and nothing else happens.
                    if (reciter.id != G.CurrentReciter.id) {

                        G.CurrentReciter = reciter;

                        Reciter.isChanged = true;

                        Reciter.loadReciterInfos(imgBtnBitRatesQ, imgReciter, null, spinReciter, txtTotalSizeReciter, G.CurrentReciter);

                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Draws the reciter group once for the current reciter, without waiting for a selection
        // callback. That callback only redraws when the id differs.
        Reciter.loadReciterInfos(imgBtnBitRatesQ, imgReciter, null, spinReciter, txtTotalSizeReciter, G.CurrentReciter);

        spinGTarjome = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinGTarjome);

        ArrayAdapter<String> adapterTarjome = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, G.tarjomeTitles) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {

                final TextView textView = (TextView) super.getView(position, convertView, parent);

                // Tarjome rows are tagged from G.tarjomeList and read back as Reciter objects.
                // This depends on the list and G.tarjomeTitles having the same order and length.
                textView.setTag(G.tarjomeList.get(position));

                return textView;


            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                final TextView textView = (TextView) super.getView(position, convertView, parent);

                textView.setTag(G.tarjomeList.get(position));

                return textView;

            }
        };

        spinGTarjome.setAdapter(adapterTarjome);
        spinGTarjome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (view != null) {

                    SharedPreferences.Editor editor = G.preferences.edit();
                    // Same flow as the reciter spinner, but it stores under "GoTarjomeID2" and
                    // compares against G.CurrentGTranslate.
                    editor.putInt("GoTarjomeID2", ((Reciter) view.getTag()).id);
                    editor.apply();

                    Reciter reciter = (Reciter) view.getTag();

                    if (reciter.id != G.CurrentGTranslate.id) {

                        G.CurrentGTranslate = reciter;

                        Reciter.isChanged = true;

                        Reciter.loadReciterInfos(imgBtnBitRatesT, imgTarjome, null, spinGTarjome, txtTotalSizeTarjome, G.CurrentGTranslate);

                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Initial draw of the Tarjome group from G.CurrentGTranslate.
        Reciter.loadReciterInfos(imgBtnBitRatesT, imgTarjome, null, spinGTarjome, txtTotalSizeTarjome, G.CurrentGTranslate);

        ImageView imgDownloadBathGTarjome = (ImageView) myFragmentView.findViewById(R.id.imgDownloadBatchGTarjome);
        imgDownloadBathGTarjome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent downloadPartActivity = new Intent(getActivity(), DownloadSureListActivity.class);
                downloadPartActivity.putExtra("ReciterID", G.CurrentGTranslate.id);
                SettingActivity.waitDialog.show();
                // Request code 108 is started from the fragment itself, while 101, 102 and 107 are
                // started from the host activity.
                startActivityForResult(downloadPartActivity, 108);

            }
        });

        spinGTafsir = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinGTafsir);

        ArrayAdapter<String> adapterTafsir = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, G.tafsirTitles) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {

                final TextView textView = (TextView) super.getView(position, convertView, parent);

                // Tafsir rows are tagged from G.tafsirList, which must line up index for index
                // with G.tafsirTitles.
                textView.setTag(G.tafsirList.get(position));

                return textView;


            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                final TextView textView = (TextView) super.getView(position, convertView, parent);

                textView.setTag(G.tafsirList.get(position));

                return textView;

            }
        };
        spinGTafsir.setAdapter(adapterTafsir);
        spinGTafsir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (view != null) {

                    SharedPreferences.Editor editor = G.preferences.edit();
                    // Stored under "GoTafsirID2". The comparison and redraw below use
                    // G.CurrentGTafsir.
                    editor.putInt("GoTafsirID2", ((Reciter) view.getTag()).id);
                    editor.apply();

                    Reciter reciter = (Reciter) view.getTag();

                    if (reciter.id != G.CurrentGTafsir.id) {

                        G.CurrentGTafsir = reciter;

                        Reciter.isChanged = true;

                        Reciter.loadReciterInfos(imgBtnBitRatesF, imgTafsir, null, spinGTafsir, txtTotalSizeTafsir, G.CurrentGTafsir);

                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial draw of the Tafsir group from G.CurrentGTafsir.
        Reciter.loadReciterInfos(imgBtnBitRatesF, imgTafsir, null, spinGTafsir, txtTotalSizeTafsir, G.CurrentGTafsir);

        ImageView imgDownloadBathGTafsir = (ImageView) myFragmentView.findViewById(R.id.imgDownloadBatchGTafsir);
        imgDownloadBathGTafsir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent downloadPartActivity = new Intent(getActivity(), DownloadSureListActivity.class);
                downloadPartActivity.putExtra("ReciterID", G.CurrentGTafsir.id);
                SettingActivity.waitDialog.show();
                // Request code 109, also started from the fragment itself, with the current Tafsir
                // id as "ReciterID".
                startActivityForResult(downloadPartActivity, 109);

            }
        });

        spinPlayMode = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinPlayMode);

        // Play mode positions index this resource array. The stored int is the position, so
        // reordering the array changes what saved values mean.
        String[] arrPlayModeTitles = getResources().getStringArray(R.array.PlayModeTitles);

        ArrayAdapter<String> adapterPlayMode = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, arrPlayModeTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);

                return v;
            }
        };

        spinPlayMode.setAdapter(adapterPlayMode);

        // Sets the stored play mode before refreshPlayMode runs below. getSelectedItemPosition
        // then already returns G.PlayModeID, and the initial panel layout matches the saved mode.
        spinPlayMode.setSelection(G.PlayModeID);

        spinPlayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // the first callback comes from the initial selection, not from the user
                if (spinPlayModeCounter > 0) {

                    // Raised only for user changes after the first callback, together with the new
                    // position and the panel refresh.
                    Reciter.isChanged = true;

                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putInt("PlayModeID", spinPlayMode.getSelectedItemPosition());
                    editor.apply();

                    refreshPlayMode();

                }
                spinPlayModeCounter++;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Applies the panel visibility for the initial selection, because the first listener
        // callback is skipped.
        refreshPlayMode();

        spinSmartShortAction = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinSmartShortAction);

        String[] arrSmartShortActionTitles = getResources().getStringArray(R.array.SmartShortActionTitles);

        ArrayAdapter<String> adapterSmartShortAction = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, arrSmartShortActionTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);

                return v;
            }
        };

        spinSmartShortAction.setAdapter(adapterSmartShortAction);

        // This spinner has no counter guard. The callback after layout writes "SmartShortActionID"
        // again with the position taken from G.SmartShortActionID. It also does not raise
        // Reciter.isChanged.
        spinSmartShortAction.setSelection(G.SmartShortActionID);

        spinSmartShortAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SmartShortActionID", spinSmartShortAction.getSelectedItemPosition());
                editor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinSmartLongAction = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinSmartLongAction);

        String[] arrSmartLongActionTitles = getResources().getStringArray(R.array.SmartLongActionTitles);

        ArrayAdapter<String> adapterSmartLongAction = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, arrSmartLongActionTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);

                return v;
            }
        };

        spinSmartLongAction.setAdapter(adapterSmartLongAction);

        // Field and preference key share the "v8" suffix. Only "SmartLongActionIDv8" is read or
        // written here.
        spinSmartLongAction.setSelection(G.SmartLongActionIDv8);

        spinSmartLongAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SmartLongActionIDv8", spinSmartLongAction.getSelectedItemPosition());
                editor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinRepeat = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinRepeat);

        String[] arrRepeatTitles = getResources().getStringArray(R.array.repeatTitles);

        ArrayAdapter<String> adapterRepeat = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, arrRepeatTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);

                return v;
            }
        };

        // The speed panel and seek bar are hidden below API 23 (Build.VERSION_CODES.M). The label
        // and listener are still set up on every version.
        myFragmentView.findViewById(R.id.pPlayerSpeed).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        seekBarPlayerSpeed = (AppCompatSeekBar) myFragmentView.findViewById(R.id.seekBarPlayerSpeed);
        seekBarPlayerSpeed.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        final TextView txtSpeed = (TextView) myFragmentView.findViewById(R.id.txtSpeed);
        // progress steps of 0.1x starting at 0.5x
        txtSpeed.setText((1.0f * G.PlayerSpeed / 10 + 0.5f) + "X");
        // The progress is set before the listener is attached, so the initial value is not written
        // back. For example, a stored 5 shows "1.0X" and 15 shows "2.0X".
        seekBarPlayerSpeed.setProgress(G.PlayerSpeed);
        seekBarPlayerSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // fromUser is not checked, so every change is saved at once, including each step
                // of a drag.
                txtSpeed.setText((1.0f * progress / 10 + 0.5f) + "X");

                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("PlaySpeed", progress);
                editor.apply();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The adapter is attached here, after the seek bar setup, but still before setSelection,
        // which needs it.
        spinRepeat.setAdapter(adapterRepeat);

        // Repeat is stored from 1 and positions count from 0. For example, G.Repeat 3 selects
        // position 2, so G.Repeat must be at least 1 for a valid index.
        spinRepeat.setSelection(G.Repeat - 1);

        spinRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Skips the first callback, as the play mode spinner does, so the initial
                // selection neither rewrites "Repeat" nor raises the flag.
                if (spinRepeatCounter > 0) {

                    Reciter.isChanged = true;

                    SharedPreferences.Editor editor = G.preferences.edit();
                    // Converts back to the 1-based value: position 0 stores 1 and position 2
                    // stores 3.
                    editor.putInt("Repeat", spinRepeat.getSelectedItemPosition() + 1);
                    editor.apply();

                }
                spinRepeatCounter++;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return myFragmentView;

    }


    /**
     * Shows or hides the pRecitation and pTarjome panels from the play mode spinner's current
     * position. Position 0 shows only pRecitation, 1 only pTarjome, and 2 or 3 both. Any other
     * position leaves both panels as they were. It is called once in onCreateView and after each
     * user change.
     */
    private void refreshPlayMode() {

        switch (spinPlayMode.getSelectedItemPosition()) {

            case 0:

                pRecitation.setVisibility(View.VISIBLE);
                pTarjome.setVisibility(View.GONE);

                break;

            case 1:

                pRecitation.setVisibility(View.GONE);
                pTarjome.setVisibility(View.VISIBLE);

                break;

            // Modes 2 and 3 share one layout, with both panels visible.
            case 2:
            case 3:

                pRecitation.setVisibility(View.VISIBLE);
                pTarjome.setVisibility(View.VISIBLE);

                break;

        }

    }

}
