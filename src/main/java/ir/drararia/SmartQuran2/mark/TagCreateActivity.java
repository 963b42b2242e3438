/*
 * Lets the user create a tag, or edit one when the launching intent carries a TagId extra, by
 * typing a title and picking one of ten color buttons. onCreate loads any existing tag, preselects
 * its color and wires the buttons. The OK handler checks the title against existing tags, stores
 * it through Tag and returns its id as the NewTagId extra with RESULT_OK. The chosen color is kept
 * as an index into the button array, and the stored color is read back from that button.
 */
package ir.drararia.SmartQuran2.mark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.model.Tag;

public class TagCreateActivity extends Activity {
    EditText edtTagTitle;
    Button btnOK;
    RelativeLayout panNav;
    /**
     * Index into the color buttons, not a color value; the default 0 preselects the first button
     * when creating a tag.
     */
    int tagSelectedColor = 0;
    boolean editMode = false;
    Tag tag = null;
    TextView txtTagError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or Android throws, so this order
        // matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tag_create_activity);

        txtTagError = findViewById(R.id.txtTagError);
        txtTagError.setVisibility(View.INVISIBLE);
        edtTagTitle = findViewById(R.id.edtTagTitle);
        edtTagTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Only hides the error once text exists and never shows it; showing it is left to the
            // OK handler.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0)
                    txtTagError.setVisibility(View.INVISIBLE);
            }
        });
        btnOK = findViewById(R.id.btnOK);
        panNav = findViewById(R.id.panNav);


        CircleButton[] cbtColors = new CircleButton[10];
        cbtColors[0] = findViewById(R.id.cbtC0);
        cbtColors[1] = findViewById(R.id.cbtC1);
        cbtColors[2] = findViewById(R.id.cbtC2);
        cbtColors[3] = findViewById(R.id.cbtC3);
        cbtColors[4] = findViewById(R.id.cbtC4);
        cbtColors[5] = findViewById(R.id.cbtC5);
        cbtColors[6] = findViewById(R.id.cbtC6);
        cbtColors[7] = findViewById(R.id.cbtC7);
        cbtColors[8] = findViewById(R.id.cbtC8);
        cbtColors[9] = findViewById(R.id.cbtC9);

        Bundle bundle = getIntent().getExtras();
        // Any extras at all switch to edit mode, so a caller creating a tag passes none.
        if (bundle != null) {
            tag = Tag.getTag(bundle.getInt("TagId"));
            editMode = true;
        }

        if (editMode) {
            edtTagTitle.setText(tag.title);
            edtTagTitle.selectAll();
            // Checks every button and keeps the last index whose color equals the stored one; if
            // none match, the first button stays selected.
            for (int i = 0; i < 10; i++)
                if (tag.tagColor == cbtColors[i].getColor())
                    tagSelectedColor = i;
        }

        // Draws the tick on the selected button only, and each click listener below repeats this
        // redraw so one button at a time shows the tick.
        for (int i = 0; i < 10; i++) {

            if (tagSelectedColor == i)
                cbtColors[i].setImageResource(R.drawable.tick);
            else
                cbtColors[i].setImageResource(android.R.color.transparent);

            final int finalI = i;
            cbtColors[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tagSelectedColor = finalI;
                    for (int i = 0; i < cbtColors.length; i++)
                        if (tagSelectedColor == i)
                            cbtColors[i].setImageResource(R.drawable.tick);
                        else
                            cbtColors[i].setImageResource(android.R.color.transparent);
                }
            });
        }


        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtTagTitle.getText().length() > 0) {
                    int tagId = Tag.getTagId(edtTagTitle.getText().toString().trim());
                    // The title is usable when no tag has it (-1) or, in edit mode, when it
                    // belongs to the tag being edited. Example: editing tag 5 without renaming
                    // gives getTagId 5, equal to tag.tagId, so it passes; creating a title that
                    // tag 5 already has gives 5, not -1, so it fails.
                    boolean validTagName = (tagId == -1) || (tag == null && editMode) || (tag != null && editMode && tagId == tag.tagId);
                    if (validTagName) {
                        int tagrId = 0;
                        if (editMode) {
                            Tag.updateTag(tag.tagId, edtTagTitle.getText().toString().trim(), cbtColors[tagSelectedColor].getColor());
                            tagrId = tag.tagId;
                        } else
                            tagrId = Tag.addTag(edtTagTitle.getText().toString().trim(), cbtColors[tagSelectedColor].getColor());

                        // The caller reads the new or edited id from NewTagId, and finish() hands
                        // this result back.
                        Intent output = new Intent();
                        output.putExtra("NewTagId", tagrId);
                        setResult(RESULT_OK, output);
                        finish();
                    } else {
                        // Clearing pending messages first keeps repeated taps from queueing the
                        // same warning.
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(TagCreateActivity.this, R.string.برچسب_تکراری_است, G.ERROR_STYLE, panNav).show();
                    }
                } else {
                    // Hidden again by the text watcher as soon as the user types.
                    txtTagError.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Routes the activity's context through ViewPump so the views it inflates pass ViewPump's
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
