/*
 * Shows the suras of one recitation session as a list: onCreate reads the id from the
 * "SessionTimingId" extra, loads that session's timings through Session.getSession and hands them
 * to MajlesiSessionTimingAdaptor, whose rows send the chosen timing back to the caller and finish.
 * The same id is given to the adapter as the timing to highlight. Without extras only the layout
 * is shown.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Session;
import ir.drararia.SmartQuran2.model.SessionTiming;

import java.util.ArrayList;

public class MajlesiSessionTimingActivity extends Activity {
    private Activity activity = this;
    ArrayList<Reciter> Recitations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences load first so G.isFullscreen is current when the window flag is set, ahead
        // of setContentView.
        G.loadPrefrences(this);
        if (G.isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.majlesi_session_timing_activity);
        Bundle bundle = getIntent().getExtras();

        // Returning here leaves the header text and the list unset.
        if (bundle == null)
            return;

        ArrayList<SessionTiming> sessionTimings = new ArrayList<SessionTiming>();
        // Stays 0 when the extra is absent, which leaves the timing list empty.
        int sessionId = 0;
        if (bundle.containsKey("SessionTimingId")) {
            sessionId = bundle.getInt("SessionTimingId");
            Session session = Session.getSession(activity, sessionId);
            sessionTimings = session.getSessionTimings();
        }

        TextView txtHeader = (TextView) findViewById(R.id.txtDialogHeader);
        txtHeader.setText(getString(R.string.سوره_های_مجلس));

        ListView lstView = (ListView) findViewById(R.id.lstMajlesi);
        lstView.setAdapter(new MajlesiSessionTimingAdaptor(this, R.id.lstMajlesi, sessionId, sessionTimings));

        // Each adapter row sets its own click listener that handles the tap, so this one has no
        // work.
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);
        // requestCode serves as the index into Recitations, and that reciter's file count is
        // recounted from /SmartQuran/<folder> on the local storages.
        int v = Utills.loadDirsFileCount(G.loaclSDCards.getList(), "/SmartQuran/" + Recitations.get(requestCode).folder);
        Recitations.get(requestCode).existFileCount = (v);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so views inflated by this activity pass through it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
