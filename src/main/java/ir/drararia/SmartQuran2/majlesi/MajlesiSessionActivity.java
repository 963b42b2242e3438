/*
 * Shows a filterable list of sessions picked by the launching intent's extras. "Suraye", "Sure"
 * and "Reciter" are checked in that order, and each key found builds a new MajlesiSessionAdaptor
 * that replaces the last one, so "Reciter" wins when several keys are present. An optional
 * "SessionId" extra is passed to the adapter as the selected session, and -1 when it is absent.
 * Text typed in the filter box is sent to the adapter's filter on every change. On destroy the
 * static sample player of RecitationAdaptor is stopped and released.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.RecitationAdaptor;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Session;

import java.util.ArrayList;

public class MajlesiSessionActivity extends Activity {
    RecitationAdaptor adptr1;
    private Activity activity = this;
    ArrayList<Reciter> Recitations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.loadPrefrences(this);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.majlesi_session_activity);

        ListView listView = (ListView) findViewById(R.id.lstMajlesi);
        TextView txtDialogHeader = (TextView) findViewById(R.id.txtDialogHeader);
        txtDialogHeader.setText(getString(R.string.فهرست_مجالس));

        Bundle extras = this.getIntent().getExtras();
        // Without extras the header is set but the list gets no adapter.
        if (extras == null)
            return;

        int selectedSessionId = -1;
        if (extras.containsKey("SessionId"))
            selectedSessionId = extras.getInt("SessionId");

        MajlesiSessionAdaptor adptr = null;
        if (extras.containsKey("Suraye")) {
            String selectedSuraye = extras.getString("Suraye");
            ArrayList<Session> sessionList = Session.getSessionListBySuraye(activity, selectedSuraye);
            // Only the "Suraye" case adds the Sure number, converted by QuranAye.suraye2Sure, to
            // the tag string handed to the adapter.
            adptr = new MajlesiSessionAdaptor(activity, R.id.lstMajlesi, sessionList, selectedSessionId, "Session;Sure:" + QuranAye.suraye2Sure(selectedSuraye));
        }
        if (extras.containsKey("Sure")) {
            int selectedSure = extras.getInt("Sure");
            ArrayList<Session> sessionList = Session.getSessionListBySure(activity, selectedSure);
            adptr = new MajlesiSessionAdaptor(activity, R.id.lstMajlesi, sessionList, selectedSessionId, "Session");
        }

        if (extras.containsKey("Reciter")) {
            int selectedReciter = extras.getInt("Reciter");
            ArrayList<Session> sessionList = Session.getSessionListByReciter(activity, selectedReciter);
            adptr = new MajlesiSessionAdaptor(activity, R.id.lstMajlesi, sessionList, selectedSessionId, "Session");
        }
        EditText edtFilterText = (EditText) findViewById(R.id.edtFilterText);
        edtFilterText.setHint(G.context.getString(R.string.جستجوی_سوره));
        // A final copy is made so the text watcher can reach the adapter chosen above.
        final MajlesiSessionAdaptor finalAdapter = adptr;
        edtFilterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is filtered again on each keystroke, using the whole current text.
                finalAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setAdapter(adptr);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // refresh
        int tedadMojood = Utills.loadDirsFileCount(G.loaclSDCards.getList(), "/SmartQuran/" + Recitations.get(requestCode).folder);
        Recitations.get(requestCode).existFileCount = tedadMojood;
        adptr1.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The player is static and shared, so it is stopped only if it is playing, then released
        // and set to null so it can be created again later.
        if (RecitationAdaptor.mpSample != null) {
            if (RecitationAdaptor.mpSample.isPlaying())
                RecitationAdaptor.mpSample.stop();
            RecitationAdaptor.mpSample.release();
            RecitationAdaptor.mpSample = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors act on this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
