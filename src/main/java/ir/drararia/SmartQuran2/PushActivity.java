/*
 * Shows a pushed message whose payload arrives as a JSON string in the com.parse.Data intent
 * extra, using its title field as the heading and its alert field as the body.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import ir.drararia.SmartQuran2.libs.Utills;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        Utills.overrideFonts(this, findViewById(R.id.main_RL), G.fontMatn);

        TextView txtMessageTitle = (TextView) findViewById(R.id.txtMessageTitle);
        TextView txtMessageBody = (TextView) findViewById(R.id.txtMessageBody);
        Intent intent = getIntent();
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));

            if (json.has("title")) {
                txtMessageTitle.setText(json.getString("title"));
            } else {
                // Without a title, the heading is hidden and the body text is enlarged to 20 so it
                // stands alone.
                txtMessageTitle.setText("no title");
                txtMessageTitle.setVisibility(View.GONE);
                txtMessageBody.setTextSize(20);
            }

            if (json.has("alert")) {
                txtMessageBody.setText(json.getString("alert"));
            } else {
                txtMessageBody.setText("no body");
            }

            // Web addresses, email addresses and phone numbers in the body become tappable links.
            Linkify.addLinks(txtMessageBody, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        } catch (JSONException e) {
            // Data that does not parse is only printed, and both views keep their layout text.
            e.printStackTrace();
        }

    }

}
