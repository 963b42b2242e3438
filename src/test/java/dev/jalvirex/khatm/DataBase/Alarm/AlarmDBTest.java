/*
 * Checks that AlarmDB stores reminder times per niat and week day, finds them by time, and deletes
 * them by niat and time.
 */
package dev.jalvirex.khatm.DataBase.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlarmDBTest {

    @Test
    public void findsTheRemindersDueAtAGivenTime() {
        AlarmDB alarmDB = new AlarmDB(RuntimeEnvironment.getApplication());
        alarmDB.setNiat("khatm1");
        alarmDB.setType(AlarmDB.TYPE_QURAN);
        alarmDB.addTime("07:30", AlarmDB.D_SHANBEH);
        alarmDB.addTime("07:30", AlarmDB.D_JOME);
        alarmDB.addTime("21:05", AlarmDB.D_SHANBEH);

        ArrayList<ContentValues> due = alarmDB.getAlarm("07:30");
        assertEquals(2, due.size());
        assertEquals("khatm1", due.get(0).getAsString(AlarmDB.C_NIAT));
        // Times are stored as minutes since midnight: 7 × 60 + 30 = 450.
        assertEquals(450, (int) due.get(0).getAsInteger(AlarmDB.C_TIME));
        assertTrue(alarmDB.hasTime(21, 5, AlarmDB.D_SHANBEH));
        // The same time on a different week day does not count as a match.
        assertFalse(alarmDB.hasTime("21:05", AlarmDB.D_JOME));

        // Deletes both 07:30 rows of khatm1, leaving only 21:05.
        alarmDB.delete("khatm1", 450);
        assertTrue(alarmDB.getAlarm(450).isEmpty());
        assertEquals(1, alarmDB.getAll().size());
    }
}
