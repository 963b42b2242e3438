/*
 * Opens the estekhare screen from the menu and follows one pick to its end: the after-panel, the
 * page it opens, the shared text and the return to the first panel. The page is random, so every
 * expected value is worked out from the aya the screen passed on, using the model classes
 * Navigation, Estekhare and QuranAye.
 */
package ir.drararia.SmartQuran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.drararia.SmartQuran2.model.Estekhare;
import ir.drararia.SmartQuran2.model.Navigation;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.page.PageActivity;

/** Estekhare: a random odd page, its result, titles and text; share; open the page. */
@RunWith(RobolectricTestRunner.class)
public class EstekhareActivityTest {

    private static String text(EstekhareActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickShowsTheResultSharesAndOpensThePage() throws Exception {
        SetSearchSteps.device();
        EstekhareActivity screen = SetSearchSteps.fromMenu(R.id.imgEstekhare);
        screen.findViewById(R.id.btnDo).performClick();
        // The pick completes asynchronously. runUntil waits up to five seconds for the
        // after-panel, and the assertion fails if the panel never shows.
        assertTrue(AppHost.runUntil(() -> screen.findViewById(R.id.panAfter).getVisibility() == View.VISIBLE, 5_000));
        assertEquals(View.GONE, screen.findViewById(R.id.panBefore).getVisibility());

        screen.findViewById(R.id.btnShowResult).performClick();
        Intent page = AppHost.nextStarted(1000);
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        // The page number is worked back from the aya the screen sent. An odd number, plus a round
        // trip from page back to aya, shows that the sent aya is the one setPage gives for that
        // page.
        String suraye = page.getStringExtra("Pos");
        int number = Navigation.setSuraye(screen, suraye).page;
        assertEquals(1, number % 2);
        assertEquals(suraye, Navigation.setPage(screen, number).suraye);
        String result = Estekhare.getResult(screen, number).makarem;
        assertEquals(result, text(screen, R.id.txtRes));
        // The second text is the aya itself, and the page text is the page title and the sura-aya
        // title joined by a newline.
        assertEquals(QuranAye.getText(screen, suraye), text(screen, R.id.txtRes2));
        assertEquals(QuranAye.getPageTitle(screen, suraye) + "\n" + QuranAye.getSurayeTitle(screen, suraye), text(screen, R.id.txtPage));

        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text opens with the result heading string and contains the same result shown
        // on screen.
        assertTrue(shared.startsWith(screen.getString(R.string.نتیجه_استخاره)));
        assertTrue(shared.contains(result));

        screen.findViewById(R.id.btnRepeat).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panBefore).getVisibility());
    }
}
