/*
 * Builds the text-display settings screen. Each spinner, checkbox, seek bar and color button takes
 * its starting value from fields on G, and on change writes the new value to G.preferences, often
 * updating the matching G field as well. Two private helpers keep the preview in step.
 * refreshOsmanTaha picks which settings panels and size controls are visible from the chosen font
 * and view mode, then calls refreshArabiSample, which rebuilds the Arabic sample from the saved
 * preferences. A static batch downloader fetches missing page files one at a time, starting each
 * next download from the previous one's completion callback. One progress dialog shows its
 * progress, cancel button and result, and its state sits in static fields shared by every fragment
 * instance.
 */
package ir.drararia.SmartQuran2.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.QuranViewer;
import ir.drararia.SmartQuran2.page.TafTarActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds view references that are bound in onCreateView. The helper methods dereference these
 * fields, so they must only run after onCreateView has bound the views they use.
 */
public class SettingTextFragment extends Fragment {
    private AppCompatSeekBar fontSeekBar, fontSeekBarTarjome;
    private TextView txtFontSizeTitle, txtArabiSample, txtFarsiSample;
    private LinearLayout pHefzMode, pNonOsmanTahaSetting, pOsmanTahaSetting, pTafsirTarjomeSetting;
    private AppCompatCheckBox chkLineSpace, chkOsmanTahaView, chkHefzMode, chkShowMarks, chkShowMajlesiColor;
    private AppCompatCheckBox chkShowWordTranslate;
    private AppCompatSpinner spinFontName, spinTranslateType, spinFontTarjomeName, spinQuranViewType;
    private AppCompatSpinner spinNotation;
    /**
     * Counts the onItemSelected callbacks each spinner has delivered. A listener that checks its
     * counter for zero skips the callback the spinner sends for its initial selection, so opening
     * the screen is not treated as a user change.
     */
    private int spinTranslateTypeCount = 0, spinQuranTypeCount = 0;

    private AppCompatSpinner spinMTafsir, spinMTarjome;
    /**
     * The tafsir and translation listeners skip the missing-database check on their first callback
     * and save that first position as it is.
     */
    private int spinMTarjomeCount = 0, spinMTafsirCount = 0;
    /**
     * The two font listeners write nothing until their counter is above zero, so the initial
     * selection only advances the counter.
     */
    private int spinFontNameCount = 0, spinFontTarjomeNameCount = 0;
    /**
     * True while a FileDownloader is running. resDownload starts a new one only when this is
     * false. The cancel check in the progress callback, the error callback and the completion
     * callback each clear it.
     */
    private static boolean downloadStarted;
    /**
     * Set by the dialog's negative button. The progress callback reads it to stop the running
     * download. The completion callback reads it to stop the chain and to suppress the result
     * dialog.
     */
    private static boolean downloadCanceled;
    /**
     * Cleared at the start of each download and read when the chain ends, to choose between the
     * failure and the success message.
     */
    private static boolean downloadFailed;
    /**
     * Position in the list of the file being fetched. It is advanced only on completion, so after
     * an error it still points at the file that failed.
     */
    private static int downloadIndex;
    /**
     * List size captured when the batch starts. The completion callback compares downloadIndex
     * against it to decide whether another file follows.
     */
    private static int downloadTotal;

    /**
     * Shows a progress dialog and downloads each named file in needDownload into /SmartQuran/Page/,
     * in list order. The dialog cannot be dismissed with Back; the negative button is the only way
     * to stop.
     */
    public static void downBatchTahaFont(final Activity activity, final ArrayList<String> needDownload) {
        final ProgressDialogEx pDialog = new ProgressDialogEx(activity);
        pDialog.setMessage(activity.getString(R.string.آماده_سازی_دانلود));
        pDialog.setIndeterminate(false);
        // Progress is reported as a whole percentage, so a maximum of 100 matches the 0 to 100
        // value computed in onDownloading.
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only raises the flag. The running download is stopped later, by the next
                // progress callback that sees it.
                downloadCanceled = true;
            }
        });
        pDialog.show();

        // resDownload reads the position and total from these static fields rather than from
        // parameters, so every new batch must reset them before the first call.
        downloadIndex = 0;
        downloadTotal = needDownload.size();

        // Each name is requested from the Page/ folder under G.DownloadPath and saved under
        // /SmartQuran/Page/ with the same file name.
        resDownload(activity, pDialog, G.DownloadPath + "Page/", needDownload);
    }

    /**
     * Downloads the entry at downloadIndex, and on completion calls itself again for the next
     * index, so files are fetched strictly one after another. With an empty list, or an index
     * already past the end, it only dismisses the dialog and shows the success message. If a
     * download is already running it starts nothing and just shows the dialog again, unless cancel
     * was requested. The caller must set downloadIndex and downloadTotal first, as
     * downBatchTahaFont does.
     */
    public static void resDownload(final Activity activity, final ProgressDialogEx pDialog, String downloadPath, final ArrayList<String> needDownload) {

        if (needDownload.size() > downloadIndex) {
            // Keeps a second download from starting while one is using the shared static state.
            if (!downloadStarted) {
                // Starting a new download clears any earlier cancel request.
                downloadCanceled = false;
                downloadStarted = true;

                // The request path and the saved file name come from the same list entry. For
                // example, entry P5.OPG is fetched from downloadPath + P5.OPG and stored as
                // /SmartQuran/Page/P5.OPG.
                final FileDownloader dow = new FileDownloader(activity, 1, downloadPath + needDownload.get(downloadIndex), G.loaclSDCards.getList(), "/SmartQuran/Page/", needDownload.get(downloadIndex));

                dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                    @Override
                    public void onDownloading(long allFP, long curFP) {
                        // Multiplies before dividing so integer division keeps the percentage, and
                        // the long product does not overflow for large files. For example, 512 of
                        // 2048 bytes gives 51200 / 2048 = 25.
                        final int prg = (int) ((curFP * 100) / allFP);
                        pDialog.setProgress(prg);
                        // The message and the cancel check run on the UI thread. The message shows
                        // a 1-based position, so index 0 of 3 files reads as file 1 of 3.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + (downloadIndex + 1) + activity.getString(R.string.از) + downloadTotal);
                                // Cancellation takes effect here. The download is stopped and the
                                // flag cleared so a later batch can start. No next file follows,
                                // because the next download is started only from
                                // onDownloadCompelete.
                                if (downloadCanceled) {
                                    dow.cancel();
                                    downloadStarted = false;
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadStart() {
                        // Each file starts with no failure recorded, and the dialog is shown again
                        // unless the user has already cancelled.
                        downloadFailed = false;
                        if (!downloadCanceled) pDialog.show();
                    }

                    @Override
                    public void onDownloadError(final String errMessag) {
                        // An error ends the batch. The running flag is cleared, but downloadIndex
                        // is not advanced and no next download is started.
                        downloadStarted = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                                Utills.ShowDialog(activity, errMessag, false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadCompelete(int hashCode, File file) {
                        // Clears the flag before recursing. Without this, the next resDownload
                        // call would see a running download and start nothing.
                        downloadStarted = false;
                        downloadIndex++;

                        // Continues while files remain and no cancel was requested. For example,
                        // with 3 files, completing index 2 raises downloadIndex to 3, which ends
                        // the chain.
                        if (downloadIndex < downloadTotal && !downloadCanceled)
                            resDownload(activity, pDialog, G.DownloadPath + "Page/", needDownload);
                        else {
                            // No result dialog is shown when the batch was cancelled. Otherwise
                            // downloadFailed picks the failure or the success message.
                            pDialog.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!downloadCanceled) {
                                        if (downloadFailed)
                                            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_ناموفق), false);
                                        else
                                            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
                                    }
                                }
                            });
                        }
                    }
                };
                // Results arrive only through the listener above; nothing after start() waits for
                // the download.
                dow.start();
            } else if (!downloadCanceled)
                pDialog.show();
        } else {
            // Reached when there is nothing left to fetch, for example an empty list from the page
            // button when every page file already exists.
            pDialog.dismiss();
            Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and wires every control. Each listener, and each helper it calls,
        // reads view fields that must be bound before that code runs.
        final View myFragmentView = inflater.inflate(R.layout.setting_text_fragment, container, false);

        txtFontSizeTitle = (TextView) myFragmentView.findViewById(R.id.txtFontSizeTitle);
        pOsmanTahaSetting = (LinearLayout) myFragmentView.findViewById(R.id.pOsmanTahaSetting);
        pNonOsmanTahaSetting = (LinearLayout) myFragmentView.findViewById(R.id.pNonOsmanTahaSetting);
        pHefzMode = (LinearLayout) myFragmentView.findViewById(R.id.pHefzMode);
        pTafsirTarjomeSetting = (LinearLayout) myFragmentView.findViewById(R.id.pTafsirTarjomeSetting);
        txtFarsiSample = (TextView) myFragmentView.findViewById(R.id.txtFarsiSample);
        txtArabiSample = (TextView) myFragmentView.findViewById(R.id.txtArabiSample);
        // Called as soon as txtArabiSample is bound, since refreshArabiSample touches only that
        // view. refreshOsmanTaha needs more views, so it waits until the end.
        refreshArabiSample();

        // The Farsi sample starts with the stored translation font, size and colors. The
        // translation seek bar, the translation font spinner and the color dialog update it live.
        txtFarsiSample.setTypeface(G.fontMatn);
        txtFarsiSample.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
        txtFarsiSample.setTextColor(G.TextColor);
        txtArabiSample.setBackgroundColor(G.BackgroundColor);
        txtFarsiSample.setBackgroundColor(G.BackgroundColor);

        spinQuranViewType = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinQuranViewType);
        String[] spinQuranViewTypeTitles = getResources().getStringArray(R.array.QuranViewTypeTitles);
        // Both overrides return the plain row view, so the open drop-down uses the same
        // spinner_item layout as the closed spinner.
        ArrayAdapter<String> adapterQuranViewType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinQuranViewTypeTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }
        };
        spinQuranViewType.setAdapter(adapterQuranViewType);
        spinQuranViewType.setSelection(G.QuranViewType);
        spinQuranViewType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int spin_pos, long id) {
                // Every callback, the initial one included, saves the position to G.QuranViewType
                // and to the QuranViewType2 preference.
                SharedPreferences.Editor editor = G.preferences.edit();
                G.QuranViewType = spinQuranViewType.getSelectedItemPosition();
                editor.putInt("QuranViewType2", G.QuranViewType);
                editor.apply();
                spinQuranTypeCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        spinTranslateType = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinTranslateType);
        String[] spinTranslateTypeTitles = getResources().getStringArray(R.array.TarnslateTypeTitles);
        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinTranslateTypeTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }
        };
        spinTranslateType.setAdapter(adapterType);

        // Position 0 hides the tafsir and translation choices and any other position shows them.
        // The same rule is applied again on later changes.
        if (G.DetailNoneAyePage == 0) pTafsirTarjomeSetting.setVisibility(View.GONE);
        else pTafsirTarjomeSetting.setVisibility(View.VISIBLE);
        spinTranslateType.setSelection(G.DetailNoneAyePage);
        spinTranslateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int spin_pos, long id) {
                SharedPreferences.Editor editor = G.preferences.edit();
                // G, the preference and the sample are updated on every callback, including the
                // initial selection.
                G.DetailNoneAyePage = spinTranslateType.getSelectedItemPosition();
                editor.putInt("DetailNoneAyePage", G.DetailNoneAyePage);
                editor.apply();
                refreshArabiSample();
                // Only changes after the initial callback toggle the panel and call
                // G.resetTranslatePos, so opening the screen does not reset it.
                if (spinTranslateTypeCount > 0) {
                    if (spinTranslateType.getSelectedItemPosition() == 0) pTafsirTarjomeSetting.setVisibility(View.GONE);
                    else pTafsirTarjomeSetting.setVisibility(View.VISIBLE);
                    G.resetTranslatePos();
                }
                spinTranslateTypeCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        spinNotation = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinNotation);
        String[] spinNotationTitles = getResources().getStringArray(R.array.NotationTitles);
        ArrayAdapter<String> adapterNotation = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinNotationTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }
        };
        spinNotation.setAdapter(adapterNotation);
        spinNotation.setSelection(G.NotationID);

        spinNotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int spin_pos, long id) {
                // Only the preference is written here, then the sample is rebuilt.
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("NotationID", spinNotation.getSelectedItemPosition());
                editor.apply();
                refreshArabiSample();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinFontName = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinFontName);
        String[] spinFontNameTitles = getResources().getStringArray(R.array.FontTitles);
        ArrayAdapter<String> adapterFont = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinFontNameTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }
        };
        spinFontName.setAdapter(adapterFont);
        // The listener is detached while the saved font is selected. The counter check below also
        // skips the first callback the spinner delivers when it lays out.
        spinFontName.setOnItemSelectedListener(null);
        spinFontName.setSelection(G.FontNameID);
        spinFontName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int spin_pos, long id) {
                // On a real change this updates G, saves the choice and rebuilds the sample. It
                // then re-runs refreshOsmanTaha, because which panels show depends on whether the
                // Taha font is chosen.
                if (spinFontNameCount > 0) {
                    G.FontNameID = spinFontName.getSelectedItemPosition();
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putInt("FontName2ID", G.FontNameID);
                    editor.apply();
                    refreshArabiSample();
                    refreshOsmanTaha();
                }
                spinFontNameCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        LinearLayout panMarksColor = (LinearLayout) myFragmentView.findViewById(R.id.panMarksColor);
        // The marks color panel follows ShowMarks at startup, and the checkbox listener applies
        // the same rule on each toggle.
        if (G.ShowMarks) panMarksColor.setVisibility(View.VISIBLE);
        else panMarksColor.setVisibility(View.GONE);

        chkShowMarks = (AppCompatCheckBox) myFragmentView.findViewById(R.id.chkShowMarks);
        chkShowMarks.setChecked(G.ShowMarks);
        chkShowMarks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                G.ShowMarks = isChecked;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("ShowMarks", G.ShowMarks);
                editor.apply();

                if (G.ShowMarks) panMarksColor.setVisibility(View.VISIBLE);
                else panMarksColor.setVisibility(View.GONE);

            }
        });

        chkShowMajlesiColor = (AppCompatCheckBox) myFragmentView.findViewById(R.id.chkShowMajlesiColor);
        chkShowMajlesiColor.setChecked(G.ShowMajlesiColor);
        chkShowMajlesiColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                G.ShowMajlesiColor = isChecked;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("ShowMajlesiColor", G.ShowMajlesiColor);
                editor.apply();

                // Toggling shows or hides the Majlesi color button. Its visibility before the
                // first toggle is whatever the layout sets.
                if (G.ShowMajlesiColor) myFragmentView.findViewById(R.id.btnSetMajlesiColor).setVisibility(View.VISIBLE);
                else myFragmentView.findViewById(R.id.btnSetMajlesiColor).setVisibility(View.GONE);

            }
        });

        chkOsmanTahaView = (AppCompatCheckBox) myFragmentView.findViewById(R.id.chkOsmanTahaView);
        chkOsmanTahaView.setChecked(G.OsmanTahaView);
        // Saves the Osman Taha view flag, shows or hides the Hefz mode panel, then re-runs
        // refreshOsmanTaha so the size controls and the sample follow. refreshOsmanTaha may also
        // uncheck this box itself when a non-Taha font is chosen, which re-enters this listener
        // with false.
        chkOsmanTahaView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                G.OsmanTahaView = isChecked;
                if (G.OsmanTahaView) pHefzMode.setVisibility(View.VISIBLE);
                else pHefzMode.setVisibility(View.GONE);

                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("OsmanTahaView", G.OsmanTahaView);
                editor.apply();
                refreshOsmanTaha();
            }
        });

        myFragmentView.findViewById(R.id.imgOsmanTahaDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every page file from G.FIRST_PAGE to G.LAST_PAGE inclusive that is not
                // found under /SmartQuran/Page/ on any listed storage. For example, with pages 1
                // to 3 and only P2.OPG present, the list is P1.OPG, P3.OPG.
                final ArrayList<String> needDownload = new ArrayList<>();
                for (int i = G.FIRST_PAGE; i <= G.LAST_PAGE; i++) {
                    String fileName = "P" + i + ".OPG";
                    if (Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Page/", fileName) == null)
                        needDownload.add(fileName);
                }

                // If every file already exists the list is empty, and resDownload then reports
                // success at once.
                downBatchTahaFont(getActivity(), needDownload);
            }
        });

        // Initial Hefz panel visibility mirrors the Osman Taha flag, the same rule the checkbox
        // listener applies on change.
        if (G.OsmanTahaView) pHefzMode.setVisibility(View.VISIBLE);
        else pHefzMode.setVisibility(View.GONE);

        chkHefzMode = (AppCompatCheckBox) myFragmentView.findViewById(R.id.chkHefzMode);
        chkHefzMode.setChecked(G.HefzMode);
        // Hefz mode and, below, line spacing are stored to G and to preferences, then
        // refreshOsmanTaha is re-run, which ends by rebuilding the sample.
        chkHefzMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                G.HefzMode = isChecked;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("HefzMode", G.HefzMode);
                editor.apply();
                refreshOsmanTaha();
            }
        });

        chkLineSpace = (AppCompatCheckBox) myFragmentView.findViewById(R.id.chkLineSpace);
        chkLineSpace.setChecked(G.LineSpace);
        chkLineSpace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                G.LineSpace = isChecked;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("LineSpace", G.LineSpace);
                editor.apply();
                refreshOsmanTaha();
            }
        });

        // Builds one color picker dialog that all eight color buttons share. Each click sets it up
        // again for the button that was pressed.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.color_picker);

        final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        final SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
        final OpacityBar opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);
        // Opacity controls are hidden, but the opacity bar is still attached to the picker each
        // time the dialog opens.
        dialog.findViewById(R.id.opacityPanel).setVisibility(View.GONE);
        opacityBar.setVisibility(View.GONE);

        View.OnClickListener onClickColor = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button must carry its current color as an Integer tag. Every button
                // gets this tag at startup, and OK refreshes it; a view without such a tag would
                // fail the cast.
                final Button btn = (Button) v;

                picker.addSVBar(svBar);
                picker.addOpacityBar(opacityBar);
                int clr = (Integer) btn.getTag();
                // The old center color, the new center color and the wheel all start at the
                // button's color, so the picker opens on the current value.
                picker.setNewCenterColor(clr);
                picker.setOldCenterColor(clr);
                picker.setColor(clr);

                Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
                // The OK listener is replaced on every open so that it captures the button just
                // clicked, and only the latest one is active.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The swatch, tag and text color all take the new color, so reopening the
                        // picker starts from it.
                        btn.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, picker.getColor()), null, null, null);
                        btn.setTag(picker.getColor());
                        btn.setTextColor(picker.getColor());

                        SharedPreferences.Editor editor = G.preferences.edit();
                        // The preference key follows the button id. Only text, highlight and
                        // background also update their G fields; bookmark, tag, note, mixed and
                        // Majlesi are stored in preferences only.
                        switch (btn.getId()) {
                            case R.id.btnSetTextColor:
                                G.TextColor = picker.getColor();
                                editor.putInt("TextColor", G.TextColor);
                                break;
                            case R.id.btnSetHighlightTextColor:
                                G.HighLightTextColor = picker.getColor();
                                editor.putInt("HighLightTextColor", G.HighLightTextColor);
                                break;
                            case R.id.btnSetBackgroundColor:
                                G.BackgroundColor = picker.getColor();
                                editor.putInt("BackgroundColor", G.BackgroundColor);
                                break;

                            case R.id.btnSetBookmarkColor:
                                editor.putInt("BookmarkColor", picker.getColor());
                                break;
                            case R.id.btnSetTagColor:
                                editor.putInt("TagColor", picker.getColor());
                                break;

                            case R.id.btnSetNoteColor:
                                editor.putInt("NoteColor", picker.getColor());
                                break;

                            case R.id.btnSetMixedColor:
                                editor.putInt("MixedColor", picker.getColor());
                                break;

                            case R.id.btnSetMajlesiColor:
                                editor.putInt("MajlesiColor", picker.getColor());
                                break;

                        }
                        editor.apply();

                        // The Farsi sample is repainted from the G text and background colors. The
                        // Arabic sample is rebuilt from preferences after the dialog closes.
                        txtFarsiSample.setTextColor(G.TextColor);
                        txtArabiSample.setBackgroundColor(G.BackgroundColor);
                        txtFarsiSample.setBackgroundColor(G.BackgroundColor);

                        dialog.dismiss();
                        refreshArabiSample();
                    }
                });

                // Cancel closes the dialog without touching the button, G or preferences.
                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };

        Button btnSetTextColor = (Button) myFragmentView.findViewById(R.id.btnSetTextColor);
        Button btnSetHighlightTextColor = (Button) myFragmentView.findViewById(R.id.btnSetHighlightTextColor);
        Button btnSetBackgroundColor = (Button) myFragmentView.findViewById(R.id.btnSetBackgroundColor);
        Button btnSetBookmarkColor = (Button) myFragmentView.findViewById(R.id.btnSetBookmarkColor);
        Button btnSetNoteColor = (Button) myFragmentView.findViewById(R.id.btnSetNoteColor);
        Button btnSetTagColor = (Button) myFragmentView.findViewById(R.id.btnSetTagColor);
        Button btnSetMixedColor = (Button) myFragmentView.findViewById(R.id.btnSetMixedColor);
        Button btnSetMajlesiColor = (Button) myFragmentView.findViewById(R.id.btnSetMajlesiColor);

        // Each button gets the shared listener, its color as text color, a swatch made by
        // Utills.makeBitmap, and its color as the tag that onClickColor reads.
        btnSetTextColor.setOnClickListener(onClickColor);
        btnSetTextColor.setTextColor(G.TextColor);
        btnSetTextColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, G.TextColor), null, null, null);
        btnSetTextColor.setTag(G.TextColor);

        btnSetHighlightTextColor.setOnClickListener(onClickColor);
        btnSetHighlightTextColor.setTextColor(G.HighLightTextColor);
        btnSetHighlightTextColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, G.HighLightTextColor), null, null, null);
        btnSetHighlightTextColor.setTag(G.HighLightTextColor);

        btnSetBackgroundColor.setOnClickListener(onClickColor);
        btnSetBackgroundColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, G.BackgroundColor), null, null, null);
        btnSetBackgroundColor.setTextColor(G.BackgroundColor);
        btnSetBackgroundColor.setTag(G.BackgroundColor);

        btnSetBookmarkColor.setOnClickListener(onClickColor);
        // These five colors have no G field. They are read straight from preferences, with fixed
        // defaults when a key is unset.
        int bookmarkColor = G.preferences.getInt("BookmarkColor", Color.parseColor("#e6d6c6"));
        int tagColor = G.preferences.getInt("TagColor", Color.parseColor("#e6e6c6"));
        int noteColor = G.preferences.getInt("NoteColor", Color.parseColor("#d6e6c6"));
        int mixedColor = G.preferences.getInt("MixedColor", Color.parseColor("#c6c6e6"));
        int majlesiColor = G.preferences.getInt("MajlesiColor", Color.parseColor("#c6e5e6"));

        btnSetBookmarkColor.setTextColor(bookmarkColor);
        btnSetBookmarkColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, bookmarkColor), null, null, null);
        btnSetBookmarkColor.setTag(bookmarkColor);

        btnSetTagColor.setOnClickListener(onClickColor);
        btnSetTagColor.setTextColor(tagColor);
        btnSetTagColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, tagColor), null, null, null);
        btnSetTagColor.setTag(tagColor);

        btnSetNoteColor.setOnClickListener(onClickColor);
        btnSetNoteColor.setTextColor(noteColor);
        btnSetNoteColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, noteColor), null, null, null);
        btnSetNoteColor.setTag(noteColor);

        btnSetMixedColor.setOnClickListener(onClickColor);
        btnSetMixedColor.setTextColor(mixedColor);
        btnSetMixedColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, mixedColor), null, null, null);
        btnSetMixedColor.setTag(mixedColor);

        btnSetMajlesiColor.setOnClickListener(onClickColor);
        btnSetMajlesiColor.setTextColor(majlesiColor);
        btnSetMajlesiColor.setCompoundDrawablesWithIntrinsicBounds(Utills.makeBitmap(12, majlesiColor), null, null, null);
        btnSetMajlesiColor.setTag(majlesiColor);



        spinMTarjome = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinMTarjome);
        // Titles come from G.MTarjomeTitles, and the listener uses the same position to index
        // G.MTarjomeNames, so the two arrays must line up entry by entry.
        String[] tr = G.MTarjomeTitles;

        ArrayAdapter<String> adapterspinMTarjome = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, tr) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }
        };

        spinMTarjome.setAdapter(adapterspinMTarjome);
        // Falls back to the first entry if selecting the saved index throws.
        try {
            spinMTarjome.setSelection(G.MTarjomeID);
        } catch (Exception e) {
            spinMTarjome.setSelection(0);
        }

        spinMTarjome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int spin_pos, long id) {
                // The selected entry's database is looked for as its name plus .db3 under
                // /SmartQuran/Data/ on the listed storage.
                String dbName = G.MTarjomeNames[spinMTarjome.getSelectedItemPosition()];
                File f = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Data/", dbName + ".db3");

                // After the initial callback, choosing an entry whose database is missing shows a
                // prompt and reverts to position 0. When that changes the position, the spinner
                // delivers another callback, which runs the same check for entry 0. Otherwise the
                // position is saved as MTarjomeID2.
                if (spinMTarjomeCount > 0 && f == null) {
                    Utills.ShowDialog(getActivity(), getActivity().getString(R.string.آیا_دانلود_شود), false);
                    spinMTarjome.setSelection(0);
                } else {
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putInt("MTarjomeID2", spinMTarjome.getSelectedItemPosition());
                    editor.apply();
                }
                spinMTarjomeCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        myFragmentView.findViewById(R.id.imgDownloadBatchMTarjome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TafTarActivity on the translation tab. Because it is started through the
                // activity, the result for request code 7001 goes to the host activity's
                // onActivityResult, not to this fragment.
                Intent i = new Intent(getActivity(), TafTarActivity.class);
                i.putExtra("ACTIVE_TAB", 1);//1=Tarjome,0=Tafsir
                getActivity().startActivityForResult(i, 7001);
            }
        });



        spinMTafsir = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinMTafsir);
        String[] ta = G.MTafsirTitles;

        ArrayAdapter<String> adapterspinMTafsir = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, ta) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }
        };
        spinMTafsir.setAdapter(adapterspinMTafsir);
        try {
            spinMTafsir.setSelection(G.MTafsirID);
        } catch (Exception e) {
            spinMTafsir.setSelection(0);
        }

        spinMTafsir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int spin_pos, long id) {
                String dbName = G.MTafsirNames[spinMTafsir.getSelectedItemPosition()];
                File f = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Data/", dbName + ".db3");

                // Same rule as the translation spinner. After the first callback a missing
                // database shows the prompt and reverts to position 0; otherwise the position is
                // saved as MTafsirID2.
                if (spinMTafsirCount > 0 && f == null) {
                    if (spinMTafsirCount > 0 && f == null) {
                        Utills.ShowDialog(getActivity(), getActivity().getString(R.string.آیا_دانلود_شود), false);
                        spinMTafsir.setSelection(0);
                    } else {
                        SharedPreferences.Editor editor = G.preferences.edit();
                        editor.putInt("MTafsirID2", spinMTafsir.getSelectedItemPosition());
                        editor.apply();
                    }
                } else {
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putInt("MTafsirID2", spinMTafsir.getSelectedItemPosition());
                    editor.apply();
                }
                spinMTafsirCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        myFragmentView.findViewById(R.id.imgDownloadBatchMTafsir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same activity on the tafsir tab, and its result returns to the host
                // activity under request code 7002.
                Intent i = new Intent(getActivity(), TafTarActivity.class);
                i.putExtra("ACTIVE_TAB", 0);//1=Tarjome,0=Tafsir
                getActivity().startActivityForResult(i, 7002);
            }
        });



        fontSeekBar = (AppCompatSeekBar) myFragmentView.findViewById(R.id.seekBarfont);
        fontSeekBar.setProgress(G.fontSize);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences.Editor editor = G.preferences.edit();
                // Only the preference is written. refreshArabiSample reads this key, so later
                // rebuilds of the sample keep the new size.
                editor.putInt("fontSize", progress);
                editor.apply();
                // The live sample adds 10 to the raw position, so progress 8 shows the sample at
                // 18 sp.
                txtArabiSample.setTextSize(progress + 10);
            }
        });

        spinFontTarjomeName = (AppCompatSpinner) myFragmentView.findViewById(R.id.spinFontTarjomeName);
        String[] FontTarjomeTitles = getResources().getStringArray(R.array.FontTarjomeTitles);
        ArrayAdapter<String> adapterFontTarjome = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, FontTarjomeTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return ((TextView) super.getView(position, convertView, parent));
            }
        };
        spinFontTarjomeName.setAdapter(adapterFontTarjome);
        spinFontTarjomeName.setOnItemSelectedListener(null);
        // Same pattern as the main font spinner: the listener is detached during the initial
        // selection and the counter skips the first callback.
        spinFontTarjomeName.setSelection(G.FontTarjomeNameID);
        spinFontTarjomeName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int spin_pos, long id) {
                if (spinFontTarjomeNameCount > 0) {
                    G.FontTarjomeNameID = spinFontTarjomeName.getSelectedItemPosition();

                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putInt("FontTarjomeNameID", G.FontTarjomeNameID);
                    editor.apply();

                    String[] lists = getResources().getStringArray(R.array.FontTarjomeNames);
                    // Loads the typeface from assets/fonts/ using the name at the saved index in
                    // R.array.FontTarjomeNames; the preference read returns the value just
                    // written. The typeface is stored in G.fontMatn, the field the Farsi sample
                    // was given at creation.
                    G.fontMatn = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + lists[G.preferences.getInt("FontTarjomeNameID", G.FontTarjomeNameID)]);
                    txtFarsiSample.setTypeface(G.fontMatn);
                }
                spinFontTarjomeNameCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        fontSeekBarTarjome = (AppCompatSeekBar) myFragmentView.findViewById(R.id.seekBarfontTarjome);
        fontSeekBarTarjome.setProgress(G.fontSizeTarjome);
        fontSeekBarTarjome.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("fontSizeTarjome", progress);
                editor.apply();
                // The live sample adds 4 to the raw position, so progress 12 shows the Farsi
                // sample at 16 sp.
                txtFarsiSample.setTextSize(progress + 4);
            }
        });

        // The word-translation panel and its checkbox are shown only when G.enableWordTranslate is
        // set.
        myFragmentView.findViewById(R.id.panShowWordTranslate).setVisibility(G.enableWordTranslate ? View.VISIBLE : View.GONE);
        chkShowWordTranslate = (AppCompatCheckBox) myFragmentView.findViewById(R.id.chkShowWordTranslate);
        chkShowWordTranslate.setVisibility(G.enableWordTranslate ? View.VISIBLE : View.GONE);
        chkShowWordTranslate.setChecked(G.showWordTranslate);
        chkShowWordTranslate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only the preference is written here.
            SharedPreferences.Editor editor = G.preferences.edit();
            editor.putBoolean("ShowWordTranslate", isChecked);
            editor.apply();
        });

        // Runs last, once every view it touches is bound, to set the initial panel visibility and
        // the sample.
        refreshOsmanTaha();
        return myFragmentView;
    }

    /**
     * Shows the Taha panel or the general panel depending on whether the selected font is
     * G.TAHA_FONTNAME_ID. With Taha, the font size title and seek bar are hidden while the Osman
     * Taha view is on. With any other font the Osman Taha box is unchecked. If it was checked, its
     * listener fires, saves false and calls this method again; that second pass finds the box
     * already unchecked, so it goes no deeper. Both branches end by rebuilding the Arabic sample.
     */
    private void refreshOsmanTaha() {
        if (G.FontNameID == G.TAHA_FONTNAME_ID) {
            pNonOsmanTahaSetting.setVisibility(View.GONE);
            pOsmanTahaSetting.setVisibility(View.VISIBLE);

            if (G.OsmanTahaView) {
                txtFontSizeTitle.setVisibility(View.GONE);
                fontSeekBar.setVisibility(View.GONE);
            } else {
                txtFontSizeTitle.setVisibility(View.VISIBLE);
                fontSeekBar.setVisibility(View.VISIBLE);
            }

        } else {
            pNonOsmanTahaSetting.setVisibility(View.VISIBLE);
            txtFontSizeTitle.setVisibility(View.VISIBLE);
            fontSeekBar.setVisibility(View.VISIBLE);
            pOsmanTahaSetting.setVisibility(View.GONE);
            txtArabiSample.setTextSize(G.fontSize + G.FONT_OFFEST);
            chkOsmanTahaView.setChecked(false);
        }
        refreshArabiSample();
    }

    /**
     * Rebuilds the Arabic sample from saved preferences, using the G fields only as defaults for
     * missing keys. It therefore reflects settings saved without updating G, such as the size from
     * the font seek bar. The font index must lie within R.array.FontNames, whose entry names the
     * file loaded from assets/fonts/.
     */
    private void refreshArabiSample() {
        int FontNameID = G.preferences.getInt("FontName2ID", G.FontNameID);
        int HighLightTextColor = G.preferences.getInt("HighLightTextColor", G.HighLightTextColor);
        int TextColor = G.preferences.getInt("TextColor", G.TextColor);
        int fontSize = G.preferences.getInt("fontSize", G.fontSize);
        boolean OsmanTahaView = G.preferences.getBoolean("OsmanTahaView", G.OsmanTahaView);

        String[] lists = getResources().getStringArray(R.array.FontNames);
        Typeface femaleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + lists[FontNameID]);
        txtArabiSample.setTypeface(femaleFont);

        // In Osman Taha view the size comes from QuranViewer.calcFontSize instead of from the size
        // setting.
        if (OsmanTahaView)
            txtArabiSample.setTextSize(QuranViewer.calcFontSize(getActivity(),3, G.fontBESM));
        else
            txtArabiSample.setTextSize(fontSize + G.FONT_OFFEST);

        Spannable span;
        // With the Taha font the sample is a fixed string, and the characters at indices 1 and 2
        // are highlighted because end index 3 is exclusive.
        if (FontNameID == G.TAHA_FONTNAME_ID) {
            span = new SpannableString("\ufb5a \ufb5b \ufb5c \ufb5d");
            span.setSpan(
                    new ForegroundColorSpan(HighLightTextColor),
                    1,
                    3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Other fonts show the text fetched for key 001001, with the literal (١) marker
            // removed and normalized for the chosen font. Characters 6 through 13 are highlighted,
            // so the text must be at least 14 characters long or setSpan throws
            // IndexOutOfBoundsException.
            String ayText = QuranAye.getText(getActivity(), "001001").replace("(١)", "");
            ayText = QuranAye.normalizeText(ayText, FontNameID);

            span = new SpannableString(ayText);
            span.setSpan(
                    new ForegroundColorSpan(HighLightTextColor),
                    6,
                    14,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The base text color applies outside the span; the span keeps the highlight color over
        // its own range.
        txtArabiSample.setTextColor(TextColor);


        txtArabiSample.setText(span);

    }
}
