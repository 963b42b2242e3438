/*
 * Tests the pane under the reader's page that lists translation and tafsir entries. Each test
 * opens PageActivity on an aye through Reader and waits until the pane's adapter has the expected
 * rows. It then acts on rows through item clicks or long presses and the sheet they open. It
 * checks G.LastReadSuraye, the player's playlist or the next started intent. Rows are compared as
 * type:start strings built by rows from the adaptor's TextDetail items.
 */
package ir.drararia.SmartQuran2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.QuranWord;
import ir.drararia.SmartQuran2.model.TextDetail;

/** The translation and tafsir pane under the page (TranslateText and TafsirText into lstDetail). */
@RunWith(RobolectricTestRunner.class)
public class DetailPaneTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Reader.device prepares the device and returns the preferences that the pane reads and
        // writes.
        prefs = Reader.device();
    }

    @Test
    public void tafsirTabShowsThePageTafsirAndItsMenuMovesByEntry() throws Exception {
        PageActivity page = Reader.open("001003");
        ListView detail = page.findViewById(R.id.lstDetail);
        // The tafsir tab stores 1 under DetailTafsirTarjome.
        page.findViewById(R.id.imgTabTafsir).performClick();
        assertEquals(1, prefs.getInt("DetailTafsirTarjome", 0));
        // The pane fills in later, so the test waits until the row of the entry starting at 001002
        // appears.
        assertTrue(AppHost.runUntil(() -> rows(detail).contains("100:001002"), 5000));
        // one title for each entry of the page, the sura's introduction first
        assertEquals("1:001000", rows(detail).get(0));
        assertTrue(rows(detail).contains("100:001005"));

        // Next from the entry starting at 001002 selects the start of the next entry, 001005, not
        // 001003.
        int entry = rows(detail).indexOf("100:001002");
        longPress(detail, entry);
        Reader.sheetItem(R.id.itemNextAye);
        assertEquals("001005", G.LastReadSuraye);

        // before the first entry there is no other one: the selection stays
        longPress(detail, rows(detail).indexOf("0:001001"));
        Reader.sheetItem(R.id.itemPrevAye);
        assertEquals("001005", G.LastReadSuraye);

        longPress(detail, entry);
        // Change tafsir opens TafTarActivity on tab 0, while the translation tab's long press
        // further down opens it on tab 1.
        Reader.sheetItem(R.id.itemChangeTafsir);
        Intent change = AppHost.nextStarted(1000);
        assertEquals(TafTarActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(0, change.getIntExtra("ACTIVE_TAB", -1));
    }

    @Test
    public void footnoteTapShowsTheNote() throws Exception {
        // The preference is set before opening, so the pane starts on tafsir.
        prefs.edit().putInt("DetailTafsirTarjome", 1).commit();
        PageActivity page = Reader.open("001001");
        ListView detail = page.findViewById(R.id.lstDetail);
        assertTrue(AppHost.runUntil(() -> rows(detail).contains("0:001001"), 5000));
        int row = -1;
        // Picks the last row whose raw text contains '#'.
        for (int i = 0; i < detail.getCount(); i++)
            if (((TextDetailAdaptor) detail.getAdapter()).textDetails.get(i).text.contains("#"))
                row = i;
        TextView text = (TextView) detail.getAdapter().getView(row, null, detail);
        // The view is laid out at 300 by 2000 so its text has a layout before the tap.
        text.layout(0, 0, 300, 2000);
        Spanned spanned = (Spanned) text.getText();
        // The first QuranWord span is checked to cover "* ", which is the mark the tap then hits.
        QuranWord note = spanned.getSpans(0, text.length(), QuranWord.class)[0];
        assertEquals("* ", spanned.subSequence(spanned.getSpanStart(note), spanned.getSpanEnd(note)).toString());
        Reader.tapWord(text, note, false);
        AppHost.idle();
        // The note text is searched for anywhere under the window's decor view.
        assertNotNull(find(page.getWindow().getDecorView(), "«رحمان» به رحمت عام"));
    }

    @Test
    public void translationRowsSelectAndPlayTheirAye() throws Exception {
        PageActivity page = Reader.open("002001");
        ListView detail = page.findViewById(R.id.lstDetail);
        // Type 4 rows follow the selected aye, so when the page opens at 002001 one of them
        // carries that start.
        assertTrue(AppHost.runUntil(() -> rows(detail).contains("4:002001"), 5000));
        assertEquals("1:002000", rows(detail).get(0));

        // A tap on a type 0 row selects its aye, and the type 4 row moves to it.
        detail.performItemClick(null, rows(detail).indexOf("0:002003"), 0);
        assertEquals("002003", G.LastReadSuraye);
        assertTrue(rows(detail).contains("4:002003"));

        // a share builds a translation of its own: the pane still marks the aye chosen next
        longPress(detail, rows(detail).indexOf("4:002003"));
        Reader.sheetItem(R.id.itemShareTarjome);
        assertNotNull(AppHost.nextStarted(1000));
        // This checks that the share did not take over the pane: choosing 002005 still moves the
        // type 4 row.
        detail.performItemClick(null, rows(detail).indexOf("0:002005"), 0);
        assertTrue(rows(detail).contains("4:002005"));

        // SHOW_TRAIL is turned off before play, and the playlist's first entry must hold the aye,
        // TARJOME as its detail and reciter id 202.
        prefs.edit().putBoolean("SHOW_TRAIL", false).commit();
        longPress(detail, rows(detail).indexOf("0:002002"));
        Reader.sheetItem(R.id.itemPlayTarjome);
        assertEquals("002002/TARJOME/202", G.player.getPlayLists().get(0).getSuraye() + "/"
                + G.player.getPlayLists().get(0).getDetail() + "/" + G.player.getPlayLists().get(0).getReciter().id);

        page.findViewById(R.id.imgTabTarjome).performLongClick();
        Intent change = AppHost.nextStarted(1000);
        assertEquals(TafTarActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1, change.getIntExtra("ACTIVE_TAB", -1));
    }

    @Test
    public void ayeModeShowsOnlyTheSelectedAye() throws Exception {
        // With DetailNoneAyePage at 1, the pane holds one row, for the selected aye only.
        prefs.edit().putInt("DetailNoneAyePage", 1).commit();
        PageActivity page = Reader.open("002004");
        ListView detail = page.findViewById(R.id.lstDetail);
        // In aye mode the test waits only for the adapter to exist, since there is no row code to
        // wait for.
        assertTrue(AppHost.runUntil(() -> detail.getAdapter() != null, 5000));
        assertEquals(1, detail.getCount());
        assertTrue(((TextDetailAdaptor) detail.getAdapter()).textDetails.get(0).text.contains("رستاخیز"));
    }

    private static void longPress(ListView list, int position) {
        // The listener is called directly with a null view and the position doubling as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** The pane's rows as type:start. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A missing adapter gives an empty list, so runUntil can poll before the pane has loaded.
        if (list.getAdapter() != null)
            for (TextDetail d : ((TextDetailAdaptor) list.getAdapter()).textDetails)
                rows.add(d.type + ":" + d.start);
        return rows;
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose text contains the string, or null if
        // none does.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
