/*
 * Lets the user write or edit a note for one verse, passed in as the "Suraye" key with any
 * existing "Note" text, and save it under a sure and aye chosen with a sure spinner and an aye
 * box. The static fields hold the spinner, the two text boxes and the counter `run_cnt`, so the
 * static helpers `changeAye` and `setNavTextBox` can move the navigator without an instance.
 * `run_cnt` lets the spinner callback tell a selection made by code, which keeps the current aye,
 * from one made by the user, which jumps to aye 1. The note can also be shared or cleared, and
 * verse text, translation or tafsir can be inserted at the cursor.
 */
package ir.drararia.SmartQuran2.mark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.DialogItem;
import ir.drararia.SmartQuran2.model.Navigation;
import ir.drararia.SmartQuran2.model.NoteAye;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Sure;
import ir.drararia.SmartQuran2.model.TafsirText;
import ir.drararia.SmartQuran2.model.Tag;
import ir.drararia.SmartQuran2.model.TranslateText;
import ir.drararia.SmartQuran2.page.DialogAdaptor;
import ir.drararia.SmartQuran2.page.TafTarActivity;

import java.util.ArrayList;

public class NoteActivity extends Activity {

    public Activity activity = this;
    /**
     * Both are static, so when the intent has no extras they keep whatever values an earlier run
     * left in them.
     */
    public static String suraye, Note = "";
    public static EditText edtNavAye;
    public static EditText edtNote;
    public static Spinner spinNavSure;
    /**
     * `mSure` and `mAye` come from decoding `suraye`. While `run_cnt` is 0, the next spinner
     * callback is counted but ignored.
     */
    public static int mSure = 0, mAye = 0, run_cnt = 0;
    private Dialog clearNoteConfirmDialog;

    RelativeLayout panNav;

    /**
     * Returns true only when `parseInt` succeeds. For example, "12" gives true, while "", "1a",
     * null and numbers outside the int range give false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
        return true;
    }

    /**
     * Both strings must parse as integers before `Navigation.setSureAye` is asked to resolve the
     * pair. A null result counts as an invalid verse and leaves the spinner and aye box unchanged.
     * On success the spinner and hint are moved to the resolved position.
     */
    protected static boolean changeAye(Activity activity, String sure, String aye) {
        if (!isInteger(aye) || !isInteger(sure)) return false;

        Navigation nav = Navigation.setSureAye(activity, Integer.valueOf(sure), Integer.valueOf(aye));
        if (nav != null) {
            setNavTextBox(nav);
            return true;
        } else return false;
    }

    /**
     * run_cnt is cleared first, so the selection callback caused by setSelection is counted but
     * does not jump to aye 1. A spinner already on that sure may fire no callback, so the count
     * is then set as if one had come. Spinner positions are zero-based and sure numbers one-based: sure 2
     * is position 1.
     */
    private static void setNavTextBox(Navigation nav) {
        boolean sameSure = spinNavSure.getSelectedItemPosition() == nav.sure - 1;
        run_cnt = 0;
        spinNavSure.setSelection(nav.sure - 1);
        if (sameSure) run_cnt = 1;
        // The aye is shown as the hint and the text is cleared, so `getAyeText` falls back to it.
        // The hint therefore always holds the last valid aye until the user types another.
        edtNavAye.setHint(String.valueOf(nav.aye));
        edtNavAye.setText("");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Preferences are loaded first because `G.isFullscreen` is read right after.
        // `requestWindowFeature` has to run before `setContentView`, or Android rejects it.
        super.onCreate(savedInstanceState);
        G.loadPrefrences(this);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.note_activity);
        panNav = (RelativeLayout) findViewById(R.id.panNav);

        TextView txtDialogHeader = (TextView) findViewById(R.id.txtDialogHeader);
        ImageView imgAddTextType = (ImageView) findViewById(R.id.imgAddTextType);
        imgAddTextType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextType(suraye);
            }
        });


        ImageView imgClear = (ImageView) findViewById(R.id.imgShareNote);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuranAye.shareText(NoteActivity.this, edtNote.getText().toString());
            }
        });

        ImageView imgClearNote = (ImageView) findViewById(R.id.imgClearNote);
        imgClearNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearNoteConfirmDialog = new Dialog(NoteActivity.this);
                clearNoteConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                clearNoteConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                clearNoteConfirmDialog.setContentView(R.layout.custom_yesno_dialog);
                TextView txtDetailText = (TextView) clearNoteConfirmDialog.findViewById(R.id.txtDetailText);
                txtDetailText.setText(getString(R.string.تایید_حذف_یادداشت));
                LinearLayout main_layout = (LinearLayout) clearNoteConfirmDialog.findViewById(R.id.custom_dialog_layout);
                Button OkButton = (Button) clearNoteConfirmDialog.findViewById(R.id.btnOK);
                OkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        edtNote.setText("");
                        clearNoteConfirmDialog.dismiss();
                    }
                });

                Button CancelButton = (Button) clearNoteConfirmDialog.findViewById(R.id.btnCancel);
                CancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearNoteConfirmDialog.dismiss();
                    }
                });
                clearNoteConfirmDialog.show();
            }
        });

        // The verse key is split into sure and aye here, and the header shows that verse's title.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            suraye = extra.getString("Suraye");
            mAye = QuranAye.suraye2Aye(suraye);
            mSure = QuranAye.suraye2Sure(suraye);
            Note = extra.getString("Note");
            txtDialogHeader.setText(getString(R.string.یادداشت) + " - " + QuranAye.getSurayeTitle(activity, suraye));
        }
        // The counter is cleared before the listener is attached, so the first selection callback
        // the spinner raises on its own does not reset the aye to 1.
        run_cnt = 0;
        spinNavSure = (Spinner) findViewById(R.id.sipnNavFromSure);
        edtNavAye = (EditText) findViewById(R.id.edtNavFromAye);
        edtNavAye.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        edtNavAye.setText("");
        edtNote = (EditText) findViewById(R.id.edtNote);
        // A null `Note` from the extras simply shows an empty box.
        edtNote.setText(Note);
        edtNote.setTypeface(G.fontMatn);

        //show the tags of this aye
        TextView txtTag = (TextView) findViewById(R.id.txtTag);
        // The tags on this verse are shown as one styled text. The view is hidden when there are
        // none.
        Spannable spanTagText = Tag.getTagSpanable(Tag.getTagedList(suraye));
        if (spanTagText.length() > 0) {
            txtTag.setText(spanTagText);
            txtTag.setTypeface(G.fontMatn);
            txtTag.setTextColor(Color.WHITE);
            txtTag.setTextSize(Utills.getSize(NoteActivity.this, R.dimen.font_size_10));
        } else txtTag.setVisibility(View.GONE);


        final ArrayList<Sure> surelist = Sure.getSurelist(activity);
        // The closed spinner shows only the sure name, while dropdown rows show "number- name",
        // for example "2- " followed by the name. Both are built with the same `spinner_item`
        // layout.
        SpinnerAdapter adapterSpinner = new ArrayAdapter<Sure>(this, R.layout.spinner_item, surelist) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(surelist.get(position).NameofSure);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(surelist.get(position).NumbOfSure + "- " + surelist.get(position).NameofSure);
                return view;
            }
        };
        spinNavSure.setAdapter(adapterSpinner);
        spinNavSure.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Only user-driven selections get past this test. They move to aye 1 of
                        // the chosen sure and focus the aye box. `ArrayAdapter` item ids equal
                        // positions, so position 0 plus 1 gives sure 1.
                        if (run_cnt > 0) {
                            edtNavAye.setHint("1");
                            edtNavAye.requestFocus();
                            changeAye(activity, String.valueOf(spinNavSure.getSelectedItemId() + 1), "1");
                        }
                        run_cnt++;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


        edtNavAye.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The aye is checked when the box loses focus. An empty box is skipped, because
                // the hint already holds a valid aye. An invalid number shows a Crouton in
                // `panNav` and clears the text, so the hint takes over again.
                if (!b) {
                    if (!edtNavAye.getText().toString().equals(""))
                        if (!changeAye(activity, String.valueOf(spinNavSure.getSelectedItemId() + 1), getAyeText())) {
                            Crouton.makeText(NoteActivity.this, R.string.آیه_نامعتبر, G.NAVIGATON_STYLE, panNav).show();
                            edtNavAye.setText("");
                        }
                }
            }
        });


        // Tries the requested verse first, then aye 1 of the same sure, then sure 1 aye 1. For
        // example, sure 2 with an aye that `setSureAye` rejects ends on sure 2 aye 1.
        if (!changeAye(activity, String.valueOf(mSure), String.valueOf(mAye)))
            if (!changeAye(activity, String.valueOf(mSure), "1"))
                changeAye(activity, "1", "1");

        // Removes the focus that may be left on the aye box, so the focus listener does not run on
        // it later.
        edtNavAye.clearFocus();

        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean res;
                // A typed aye must validate against the selected sure. If it fails, the text is
                // cleared, a message is shown, `res` stays false and the screen stays open.
                if (!edtNavAye.getText().toString().equals("")) {
                    res = changeAye(activity, String.valueOf(spinNavSure.getSelectedItemId() + 1), getAyeText());
                    if (!res) {
                        edtNavAye.setText("");
                        Crouton.makeText(NoteActivity.this, R.string.آیه_نامعتبر, G.NAVIGATON_STYLE, panNav).show();
                    } else res = true;
                } else res = true;
                if (res) {
                    // `getAyeText` gives the typed aye, or the hint set by the last successful
                    // `changeAye`. The note is saved under the sure and aye now in the navigator,
                    // which can differ from the verse the screen opened with.
                    int aye = Integer.valueOf(getAyeText());
                    int sure = Integer.valueOf(String.valueOf(spinNavSure.getSelectedItemId() + 1));
                    NoteAye.addNote(edtNote.getText().toString(), QuranAye.SureAye2suraye(sure, aye));

                    // The keyboard is hidden before `finish` so it does not stay on screen over
                    // the previous activity.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtNavAye.getWindowToken(), 0);
                    finish();
                }
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving, so any edits to the note are discarded.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtNavAye.getWindowToken(), 0);
                finish();
            }
        });

        edtNote.requestFocus();
    }


    /**
     * Returns the typed aye if there is one, otherwise the hint. For example, an empty box with
     * hint "7" gives "7".
     */
    public String getAyeText() {
        if (edtNavAye.getText().toString().equals(""))

            return edtNavAye.getHint().toString();
        else
            return edtNavAye.getText().toString();
    }


    /**
     * Shows the `ShareTypes` entries in a list dialog. Item 0 inserts this verse's text at the
     * cursor right away. Item 1 opens `TafTarActivity` on tab 1 with request 6050, and any later
     * item opens tab 0 with request 6060. `onActivityResult` handles both requests.
     */
    private void addTextType(String suraye) {
        String[] types = getResources().getStringArray(R.array.ShareTypes);
        final AlertDialog selectShareTypeDialog = new AlertDialog.Builder(NoteActivity.this).create();
        LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.dialog_list, null);
        selectShareTypeDialog.setView(textEntryView);

        TextView txtDialogHeader = (TextView) textEntryView.findViewById(R.id.txtDialogHeader);
        txtDialogHeader.setText(getString(R.string.افزودن_متن));

        ArrayList<DialogItem> shareTypeItems = new ArrayList<DialogItem>();
        for (int i = 0; i < types.length; i++) {

            // Each entry is built as a `DialogItem` with the same fixed flags and no extra data.
            shareTypeItems.add(new DialogItem(types[i], false, true, null));
        }

        ListView dialog_ListView = (ListView) textEntryView.findViewById(R.id.lstDialog);
        DialogAdaptor shareTypesAdaptor = new DialogAdaptor(NoteActivity.this, android.R.layout.simple_list_item_1, shareTypeItems);
        dialog_ListView.setAdapter(shareTypesAdaptor);
        dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectShareTypeDialog.dismiss();
                if (position == 0) {
                    // The text is wrapped in line breaks, so it sits on its own lines within the
                    // note.
                    edtNote.getText().insert(edtNote.getSelectionStart(), "\n" + QuranAye.getText(activity, suraye) + "\n");
                } else {
                    Intent intent = new Intent(NoteActivity.this, TafTarActivity.class);
                    if (position == 1) {
                        intent.putExtra("ACTIVE_TAB", 1);
                        startActivityForResult(intent, 6050);
                    } else {
                        intent.putExtra("ACTIVE_TAB", 0);
                        startActivityForResult(intent, 6060);
                    }
                }

            }
        });
        selectShareTypeDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Content is built for the single verse `suraye` and inserted at the cursor under a title
        // line. `resultCode` is not checked, so returning from `TafTarActivity` in any way inserts
        // the text.
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> ayatSuras = new ArrayList<>();
        ayatSuras.add(suraye);

        if (requestCode == 6050) {
            // Request 6050 inserts a `TranslateText`, titled with the entry of `G.MTarjomeTitles`
            // at index `G.MTarjomeID`.
            TranslateText trnslt = new TranslateText(this, null, null, null, ayatSuras, false, G.HighLightTextColor);
            edtNote.getText().insert(edtNote.getSelectionStart(), "\n" + getResources().getString(R.string.ترجمه) + " " + G.MTarjomeTitles[G.MTarjomeID] + "\n" + trnslt.loadAyat() + "\n");
        }
        if (requestCode == 6060) {
            // Request 6060 inserts a `TafsirText`, titled with the entry of `G.MTafsirTitles` at
            // index `G.MTafsirID`. `loadAyat` is passed true here.
            TafsirText trnslt = new TafsirText(this, null, null, null, ayatSuras, false, G.HighLightTextColor);
            edtNote.getText().insert(edtNote.getSelectionStart(), "\n" + G.MTafsirTitles[G.MTafsirID] + "\n" + trnslt.loadAyat(true) + "\n");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
