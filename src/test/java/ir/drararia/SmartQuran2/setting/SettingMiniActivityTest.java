/*
 * A Robolectric test that walks SettingMiniActivity through its reciter, play mode, translation,
 * view type, font size and font controls, checking each choice in both SharedPreferences and G. It
 * then checks the dialog's two exits: the more button finishes it and starts SettingActivity, and
 * OK only finishes it.
 */
package ir.drararia.SmartQuran2.setting;

import static ir.drararia.SmartQuran2.SetSearchSteps.index;
import static ir.drararia.SmartQuran2.SetSearchSteps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.MenuActivity;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.SetSearchSteps;
import ir.drararia.SmartQuran2.model.Reciter;

/** The compact settings dialog that the page screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingMiniActivityTest {

    @Test
    public void miniSettingsWriteChoicesAndOpenTheFullSettings() throws Exception {
        // The preferences that every choice below must land in.
        SharedPreferences prefs = SetSearchSteps.device();
        Application app = RuntimeEnvironment.getApplication();
        // it reads G's lists, loaded by the screens before it (the menu, then the page screen that starts it)
        AppHost.open(new Intent(app, MenuActivity.class));
        SettingMiniActivity mini = AppHost.open(new Intent(app, SettingMiniActivity.class));

        // Cleared first, so the check below proves that the reciter pick set it.
        Reciter.isChanged = false;
        pick(mini.findViewById(R.id.spinReciter), index(G.reciterList, 36));
        assertEquals(36, prefs.getInt("ReciterID2", -1));
        assertEquals(36, G.CurrentReciter.id);
        assertTrue(Reciter.isChanged);

        // Play mode 1 hides the recitation panel and shows pTarjome, which holds the translation
        // spinner picked next.
        pick(mini.findViewById(R.id.spinPlayMode), 1);
        assertEquals(1, prefs.getInt("PlayModeID", -1));
        assertEquals(View.GONE, mini.findViewById(R.id.pRecitation).getVisibility());
        assertEquals(View.VISIBLE, mini.findViewById(R.id.pTarjome).getVisibility());

        // the translation row shows in this mode
        pick(mini.findViewById(R.id.spinGTarjome), index(G.tarjomeList, 203));
        assertEquals(203, prefs.getInt("GoTarjomeID2", -1));
        assertEquals(203, G.CurrentGTranslate.id);

        pick(mini.findViewById(R.id.spinQuranViewType), 1);
        assertEquals(1, prefs.getInt("QuranViewType2", -1));
        assertEquals(1, G.QuranViewType);

        ((SeekBar) mini.findViewById(R.id.seekBarfont)).setProgress(20);
        assertEquals(20, prefs.getInt("fontSize", -1));

        // Font 3 also hides pOsmanTahaSetting.
        pick(mini.findViewById(R.id.spinFontName), 3);
        assertEquals(3, prefs.getInt("FontName2ID", -1));
        assertEquals(3, G.FontNameID);
        assertEquals(View.GONE, mini.findViewById(R.id.pOsmanTahaSetting).getVisibility());

        // The more button finishes the dialog and starts the full SettingActivity, which
        // nextStarted waits for with a limit of 1000.
        mini.findViewById(R.id.btnSettingMore).performClick();
        assertTrue(mini.isFinishing());
        assertEquals(SettingActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());

        // A fresh instance, since the first one has finished; its OK button only closes it.
        SettingMiniActivity again = AppHost.open(new Intent(app, SettingMiniActivity.class));
        again.findViewById(R.id.btnOK).performClick();
        assertTrue(again.isFinishing());
    }
}
