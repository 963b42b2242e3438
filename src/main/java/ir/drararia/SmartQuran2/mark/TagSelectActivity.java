/*
 * Shows every tag with a check state and returns the ticked ids as a comma-terminated TagsStr
 * extra. The caller passes the ids already chosen in TagsStr and, optionally, a Suraye. With
 * Suraye, a footer for creating a tag appears and an empty choice is accepted; without it, at
 * least one tag must be ticked. The footer starts TagCreateActivity with request 750, and
 * onActivityResult links the new tag to suraye through Tag.addTagSuraye and rebuilds the adapter
 * from the database.
 */
package ir.drararia.SmartQuran2.mark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Tag;

import java.util.ArrayList;
import java.util.Arrays;

public class TagSelectActivity extends Activity {
    ListView lstTagList;
    /**
     * Starts empty; onCreate replaces it only when extras are present.
     */
    ArrayList<Tag> tags = new ArrayList<>();
    TagAdaptor tagAdptr;
    TextView txtEmptyTag;
    String suraye;
    String tagsStr;
    RelativeLayout panNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tag_select_activity);
        panNav = (RelativeLayout) findViewById(R.id.panNav);
        TextView txtDialogHeader = (TextView) findViewById(R.id.txtDialogHeader);
        txtDialogHeader.setText(getString(R.string.انتخاب_برچسب));

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing below runs: the list gets no adapter and the buttons get no
        // listeners.
        if (bundle == null)
            return;
        tags = Tag.getTagList();
        tagsStr = bundle.getString("TagsStr");
        if (bundle.containsKey("Suraye"))
            suraye = bundle.getString("Suraye");
        // String.split drops trailing empty strings, so a stored value like "3,7," yields just "3"
        // and "7"; ids are then compared as text with each tag's id.
        String[] tempArray = tagsStr.split(",");

        for (int i = 0; i < tags.size(); i++) {
            if (Arrays.asList(tempArray).indexOf("" + tags.get(i).tagId) >= 0) {
                tags.get(i).selected = true;
            }
        }
        lstTagList = (ListView) findViewById(R.id.lstTagList);
        final View footerView = getLayoutInflater().inflate(R.layout.tag_add_footer, lstTagList, false);
        // Added before setAdapter and marked not selectable, so the ListView does not treat the
        // footer as a tag row.
        lstTagList.addFooterView(footerView, null, false);
        tagAdptr = new TagAdaptor(TagSelectActivity.this, R.id.lstTagList, tags);
        lstTagList.setAdapter(tagAdptr);

        final TextView txtAddFooter = (TextView) footerView.findViewById(R.id.txtAddFooter);
        txtAddFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tagAddIntent = new Intent(TagSelectActivity.this, TagCreateActivity.class);
                // Same request as the image listener below; the result arrives in
                // onActivityResult.
                startActivityForResult(tagAddIntent, 750);
            }
        });

        final ImageView imgAddFooter = (ImageView) footerView.findViewById(R.id.imgAddFooter);
        imgAddFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tagAddIntent = new Intent(TagSelectActivity.this, TagCreateActivity.class);
                startActivityForResult(tagAddIntent, 750);
            }
        });
        // The create footer is offered only when a suraye is known, which is why onActivityResult
        // can link the new tag to suraye.
        if (suraye == null) {
            txtAddFooter.setVisibility(View.GONE);
            imgAddFooter.setVisibility(View.GONE);
        } else {
            txtAddFooter.setVisibility(View.VISIBLE);
            imgAddFooter.setVisibility(View.VISIBLE);
        }

        txtEmptyTag = (TextView) findViewById(R.id.txtEmptyTag);
        if (tags.size() > 0)
            txtEmptyTag.setVisibility(View.GONE);
        else
            txtEmptyTag.setVisibility(View.VISIBLE);

        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects ids in list order, each followed by a comma: ticking tags 3 and 7 gives
                // "3,7,", the format that onCreate splits.
                String selectedTags = "";
                for (int i = 0; i < tagAdptr.getCount(); i++) {
                    if (tagAdptr.tags.get(i).selected)
                        selectedTags += tagAdptr.tags.get(i).tagId + ",";
                }
                // An empty choice is rejected when there are no tags or no suraye; with a suraye
                // and at least one tag present, an empty TagsStr is returned.
                if (selectedTags.equals("") && (tagAdptr.tags.size() == 0 || suraye == null)) {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(TagSelectActivity.this, R.string.انتخاب_حداقل_یک_برچسب, G.NAVIGATON_STYLE, panNav).show();
                } else {
                    Intent output = new Intent();
                    output.putExtra("TagsStr", selectedTags);
                    if (suraye != null)
                        output.putExtra("Suraye", suraye);
                    setResult(RESULT_OK, output);
                    finish();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled create screen returns no data, so tagrId stays 0 and no link is made, but
        // the list is still reloaded.
        if (requestCode == 650 || requestCode == 750) {
            int tagrId = 0;
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    tagrId = bundle.getInt("NewTagId");
                    Tag.addTagSuraye(suraye, tagrId);
                }
            }
            // Reloads through the suraye overload rather than re-marking from tagsStr; the filter
            // mode has no suraye, so its ticks start afresh.
            tags = suraye == null ? Tag.getTagList() : Tag.getTagList(suraye);
            tagAdptr = new TagAdaptor(TagSelectActivity.this, R.id.lstTagList, tags);
            if (tags.size() > 0)
                txtEmptyTag.setVisibility(View.GONE);
            else
                txtEmptyTag.setVisibility(View.VISIBLE);
            // A new adapter replaces the old one because the reloaded list is a different object.
            lstTagList.setAdapter(tagAdptr);
            tagAdptr.notifyDataSetChanged();
        }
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
