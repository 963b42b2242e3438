/*
 * Checks the support, rate and push screens by opening them through AppHost and reading the
 * intents their clicks start. click() taps a view and takes the next started intent within one
 * second, returning null if none comes. Mail, recommend and share arrive wrapped, so the tests
 * read the inner intent from EXTRA_INTENT before checking it.
 */
package ir.drararia.SmartQuran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Support (links and share), rate (from the rating notification) and the push message screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.device();
    }

    private static Intent click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        return AppHost.nextStarted(1000);
    }

    @Test
    public void supportLinksAndShare() throws Exception {
        // MenuActivity opens it with a plain intent; the screen loads the preferences itself.
        SupportActivity support = AppHost.open(new Intent(app, SupportActivity.class));
        // The version label is the version string resource followed by a space and the version
        // number.
        assertEquals(app.getString(R.string.نسخه) + " ۱۲.۴", ((TextView) support.findViewById(R.id.txtTitr3)).getText().toString());

        assertEquals("https://t.me/ExampleChannel", click(support, R.id.txtTelegram).getDataString());
        assertEquals("https://eitaa.com/ExampleChannel", click(support, R.id.txtSupport).getDataString());
        // The rate link uses the market scheme with the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), click(support, R.id.txtRate).getDataString());
        Intent dial = click(support, R.id.txtTel);
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
        assertEquals("http://shop.example/", click(support, R.id.txtWebsite).getDataString());
        // The address is the first entry of the inner intent's EXTRA_EMAIL.
        Intent mail = click(support, R.id.txtMail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent recommend = click(support, R.id.txtMessage).getParcelableExtra(Intent.EXTRA_INTENT);
        // The recommend text is the string resource with the website link formatted into it.
        assertEquals(String.format(app.getString(R.string.پیشنهاد_به_دوستان), "http://shop.example/"),
                recommend.getStringExtra(Intent.EXTRA_TEXT));
        Intent share = click(support, R.id.txtShare).getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the app itself as an APK type with a Uri stream.
        assertEquals("application/vnd.android.package-archive", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        // FAQ opens the app's own screen by component, not a link.
        assertEquals(FaqActivity.class.getName(), click(support, R.id.txtFaq).getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStorePageAndRemembersIt() throws Exception {
        // The rating notification (G.starNotif) starts it; it shows nothing and closes.
        Activity rate = AppHost.open(new Intent(app, RateActivity.class));
        // The screen finishes itself at once, so it already reports finishing after open.
        assertTrue(rate.isFinishing());
        assertEquals("market://details?id=" + app.getPackageName(), AppHost.nextStarted(1000).getDataString());
        // RATED is the flag that later stops the rate notification.
        assertTrue(G.preferences.getBoolean("RATED", false));
    }

    @Test
    public void pushMessageShowsTitleAndLinkedBody() throws Exception {
        PushActivity push = AppHost.open(new Intent(app, PushActivity.class)
                .putExtra("com.parse.Data", "{\"title\":\"خبر تازه\",\"alert\":\"نسخه تازه در http://shop.example/\"}"));
        assertEquals("خبر تازه", ((TextView) push.findViewById(R.id.txtMessageTitle)).getText().toString());
        TextView body = push.findViewById(R.id.txtMessageBody);
        assertEquals("نسخه تازه در http://shop.example/", body.getText().toString());
        // The link inside the body becomes a URLSpan; the first span must hold the full address.
        assertEquals("http://shop.example/", ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class)[0].getURL());

        // With no title key, the title view is GONE and the body shows the alert alone.
        push = AppHost.open(new Intent(app, PushActivity.class).putExtra("com.parse.Data", "{\"alert\":\"سلام\"}"));
        assertEquals(View.GONE, push.findViewById(R.id.txtMessageTitle).getVisibility());
        assertEquals("سلام", ((TextView) push.findViewById(R.id.txtMessageBody)).getText().toString());
    }
}
