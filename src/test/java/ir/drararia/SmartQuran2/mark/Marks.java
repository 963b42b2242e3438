/*
 * Shared helpers that let the mark tests drive screens under Robolectric. After every action
 * AppHost.idle() runs the work the screen posted before the test checks state. A start-for-result
 * does not launch its screen, so openStarted takes the recorded start, checks its request code and
 * opens it. returnResult then feeds the child's result code and intent back to the parent. Calls
 * therefore go in this order: tap, openStarted, act on the child, returnResult.
 */
package ir.drararia.SmartQuran2.mark;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

/** The test's hands on the mark screens: open them as the app does, touch rows and dialogs, hand results back. */
final class Marks {
    private Marks() {
    }

    /** Opens the marks screen as MenuActivity does, on the tab the app last kept in "MarkActiveTab". */
    static MarkActivity open(int tab) throws Exception {
        // commit writes synchronously, so the tab is stored before the screen reads it while it
        // starts.
        G.preferences.edit().putInt("MarkActiveTab", tab).commit();
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MarkActivity.class));
    }

    /**
     * The sort choices of a fresh install (by position, ascending) for one tab ("Mark", "Note" or "Tag"): its
     * fragment takes a missing choice from its static field, which an earlier screen in this JVM may have changed.
     */
    static void firstSortChoices(String tab) {
        // The keys take the tab name as a suffix, for example SortOrderIDTag and SortTypeIDTag.
        G.preferences.edit().putInt("SortOrderID" + tab, 0).putInt("SortTypeID" + tab, 0).commit();
    }

    /** Taps a tab of the marks screen. */
    static void tab(Activity mark, int tab) {
        ((TabLayout) mark.findViewById(R.id.tabs)).getTabAt(tab).select();
        AppHost.idle();
    }

    /** Row i of a mark list as its adapter draws it (with its listeners). */
    static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new row instead of reusing an earlier
        // one.
        return list.getAdapter().getView(i, null, list);
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        // performClick runs the listener at once, and idle then runs anything it posted.
        view.performClick();
        AppHost.idle();
    }

    /** Taps a button of the dialog showing last. */
    static void clickDialog(int id) {
        // Only the newest dialog is searched, so a button in an older dialog that is still showing
        // cannot be reached.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        click(dialog.findViewById(id));
    }

    /** Picks the entry with the given menu id in the bottom sheet a row opens. */
    static void pickSheetItem(int menuId) {
        // The sheet's entries are in the first AdapterView found under the dialog's decor view,
        // and each entry is a MenuItem matched by its id.
        AdapterView<?> grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < grid.getCount(); i++)
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == menuId) {
                // No view is passed, only the position and its item id.
                grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
                AppHost.idle();
                return;
            }
        // Fails the test when the sheet has no entry with that id.
        throw new AssertionError("no such sheet item");
    }

    private static AdapterView<?> find(View view) {
        // Depth-first search that returns the first AdapterView found, or null if there is none.
        if (view instanceof AdapterView)
            return (AdapterView<?>) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The screen a screen started for a result, opened as the system would; asserts the request code. */
    static <T extends Activity> T openStarted(Activity parent, int requestCode) throws Exception {
        // getNextStartedActivityForResult takes the next recorded start-for-result, so successive
        // calls see successive starts, and null fails the assertion below.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull(started);
        org.junit.Assert.assertEquals(requestCode, started.requestCode);
        // The recorded intent is opened as a real activity, so its result can later go back
        // through returnResult.
        return AppHost.open(started.intent);
    }

    /** Hands what a finished screen set as its result back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        // The child's own intent tells which of the parent's starts this result answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.idle();
    }
}
