/*
 * Lists the timings of one session: each row shows the item text and segment length, highlights
 * the current timing, and on tap returns the timing id and its sura/aye position to the calling
 * activity, then finishes it. The choice reaches the caller only if this activity was started for
 * a result.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.SessionTiming;

import java.util.ArrayList;

public class MajlesiSessionTimingAdaptor extends ArrayAdapter<SessionTiming> {
    Activity activity;
    public ArrayList<SessionTiming> sessionTimes;

    /**
     * Timing to highlight, compared with each row's id.
     */
    int currentSessionTimeId;


    public MajlesiSessionTimingAdaptor(Activity activity, int resource, int currentSessionTimeId, ArrayList<SessionTiming> sessionTimes) {
        super(activity, resource);

        this.activity = activity;
        this.sessionTimes = sessionTimes;
        this.currentSessionTimeId = currentSessionTimeId;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        if (sessionTimes == null) {
            return 0;
        }
        return sessionTimes.size();
    }


    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2) {

        // A fresh row is inflated on every call, so the click listener closes over this pos.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View row = inflater.inflate(R.layout.majlesi_session_timing_row, arg2, false);
        TextView title = (TextView) row.findViewById(R.id.txtReciterRowTitle);
        title.setText(sessionTimes.get(pos).itemText);

        TextView duraion = (TextView) row.findViewById(R.id.txtReciterRowTime);
        // The difference is multiplied by 1000 before formatting, so start and end are in seconds:
        // 90 to 210 gives 120, formatted from 120000 ms.
        int durationValue = sessionTimes.get(pos).endTime - sessionTimes.get(pos).startTime;
        if (currentSessionTimeId == sessionTimes.get(pos).id) {
            row.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryLight));
        }
        duraion.setText(Utills.milliSecondsToTimer(durationValue * 1000));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("SessionTimingId", sessionTimes.get(pos).id);
                // Converts the sura and start aye into the position value sent as "Suraye",
                // alongside the timing id.
                intent.putExtra("Suraye", QuranAye.SureAye2suraye(sessionTimes.get(pos).sure,sessionTimes.get(pos).startAye));
                activity.setResult(activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        return (row);
    }
}
