/*
 * Exercises the purchase screens against the local server started in setUp: payment-return links,
 * the pages the browser is sent to, discount codes, the serial entry screen and the activation
 * result parser. Server answers arrive on background threads, so results are awaited with
 * AppHost.runUntil under a 10-second limit, and screen text is found with shows() walking the view
 * tree. pay() opens the pay screen with the extras it reads: the market number, the prices as
 * display strings and amounts split by a colon, and the user info.
 */
package ir.drararia.Purchase;

import static ir.drararia.SmartQuran2.PurchaseTests.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.gift.GiftPayShow;
import standin.ServerSetting;

/** The rules of the pay screen (payment return, discount code) and of the serial screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server starts only once per JVM, so calling this before every test costs little.
        AppHost.startServer();
        app = AppHost.device();
    }

    /** The pay screen as ActivationActivity opens it, with the prices the server gives (GetAmount). */
    private PurchaseStartActivity pay(int market, String amountInfo) throws Exception {
        // AmountInfo lists three display prices, a colon, then the same three amounts as numbers;
        // with an accepted code, market 8 charges the second amount.
        return AppHost.open(new Intent(app, PurchaseStartActivity.class).putExtra("market", market)
                .putExtra("AmountInfo", amountInfo).putExtra("userInfo", "علی نمونه:09120000001"));
    }

    /**
     * True when any TextView in the tree shows exactly this text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private void applyDiscount(Activity pay, String code) {
        // Clears croutons left by an earlier code, so a message still on screen cannot satisfy the
        // next wait.
        Crouton.cancelAllCroutons();
        ((EditText) pay.findViewById(R.id.edtDiscount)).setText(code);
        pay.findViewById(R.id.detecting).performClick();
    }

    @Test
    public void paymentReturnShowsItsResult() throws Exception {
        String[][] results = {{"1", app.getString(R.string.تلاش_مجدد)}, {"2", app.getString(R.string.هدیه_خرید_تکمیل_نشد)},
                {"3", app.getString(R.string.هدیه_خرید_خطا)}, {"7", app.getString(R.string.هدیه_خرید_نامشخص)}};
        // Each result code in the return link maps to its own dialog message.
        for (String[] result : results) {
            AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://license.payments.example/back?result=" + result[0]),
                    app, PurchaseStartActivity.class));
            assertEquals(result[1], dialogText());
        }
        // Result 38 reports a test run with the q value appended, and does not make the app
        // premium.
        AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://license.payments.example/back?result=38&q=42"),
                app, PurchaseStartActivity.class));
        assertEquals("تست با موفقیت انجام شد: 42", dialogText());
        assertFalse(G.mIsPremium);
    }

    @Test
    public void paymentPagesLinkBackToTheirScreenUnpaid() throws Exception {
        // the pages the app opens in the browser for a direct sale and for a gift pack, and the screen each returns to
        String[][] pages = {{"http://license.payments.example/SabaPay.aspx?MID=2&CID=7", PurchaseStartActivity.class.getName()},
                {"http://license.payment.example/Pay.aspx?MID=1&CID=7", GiftPayShow.class.getName()}};
        for (String[] page : pages) {
            // Fetches each page from the local server through ServerSetting.redirect and takes its
            // first link, the one leading back to the app.
            String html = new String(new URL(ServerSetting.redirect(page[0])).openStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
            assertTrue(link.find());
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1))).addCategory(Intent.CATEGORY_BROWSABLE);
            // The manifest's browsable filters decide which screen takes the link; it must be the
            // screen the sale started from.
            ActivityInfo screen = app.getPackageManager().resolveActivity(back, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
            assertEquals(page[1], screen.name);
            // The screen stays open and reports the purchase as not completed.
            assertFalse(AppHost.open(back.setClassName(app, screen.name)).isFinishing());
            assertEquals(app.getString(R.string.هدیه_خرید_تکمیل_نشد), dialogText());
        }
        // A return that paid nothing must leave the premium, gift and active flags unset.
        assertFalse(G.mIsPremium || G.ActiveGift || G.preferences.getBoolean(G.ACTIVE_KEY, false));
    }

    @Test
    public void discountCodeSetsThePriceAndTheStoreProduct() throws Exception {
        PurchaseStartActivity bank = pay(2, "۵۰٬۰۰۰ تومان,۴۰٬۰۰۰ تومان,۴۵٬۰۰۰ تومان:500000,400000,450000");
        applyDiscount(bank, "TAKHFIF");
        // The server judges the code, so the matching message is polled for up to 10 seconds.
        assertTrue(AppHost.runUntil(() -> shows(bank.getWindow().getDecorView(), app.getString(R.string.کدتخفیف_معتبر)), 10000));
        applyDiscount(bank, "NOCODE");
        assertTrue(AppHost.runUntil(() -> shows(bank.getWindow().getDecorView(), app.getString(R.string.کدتخفیف_نامعتبر)), 10000));

        // A store sells the discounted price as its own product.
        PurchaseStartActivity myket = pay(8, "a,b,c:30000,20000,25000");
        // Before any code, market 8 sells its regular product.
        assertEquals("SmartQuranMyket", myket.SKU_CURRENT);
        applyDiscount(myket, "TAKHFIF");
        assertTrue(AppHost.runUntil(() -> "Discount".equals(myket.SKU_CURRENT), 10000));
        // The accepted code records the second amount, 20000, as the cost, stores market 8, and
        // clears AcceptReagent.
        assertEquals(20000, G.preferences.getLong("CostPaid", 0));
        assertEquals(8, G.preferences.getInt("currentMarket", 0));
        assertFalse(G.preferences.getBoolean("AcceptReagent", true));
        applyDiscount(myket, "NOCODE");
        // A rejected code restores the regular product and the first amount, 30000.
        assertTrue(AppHost.runUntil(() -> "SmartQuranMyket".equals(myket.SKU_CURRENT), 10000));
        assertEquals(30000, G.preferences.getLong("CostPaid", 0));
    }

    @Test
    public void serialMustBeWholeBeforeItIsSent() throws Exception {
        PurchaseDrarariaActivity serial = AppHost.open(new Intent(app, PurchaseDrarariaActivity.class)
                .putExtra("userInfo", "علی نمونه:09120000001"));
        TextView result = serial.findViewById(R.id.txtResult);
        // Waits for the server's first answer to reach the result text; whether it arrived in time
        // is not checked.
        AppHost.runUntil(() -> result.getText().toString().equals(app.getString(R.string.Saba_active_code20)), 10000);
        serial.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.شماره_سریال_وارد_نشده), result.getText().toString());
        EditText edtSerial = serial.findViewById(R.id.edtSerial);
        edtSerial.setText("1234567");
        // The input mask groups digits in fives and pads with underscores, so 7 digits are still
        // incomplete.
        assertEquals("12345-67___-_____", edtSerial.getText().toString());
        serial.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.شماره_سریال_کامل_ارسال_نشده_است), result.getText().toString());
    }

    @Test
    public void activationSucceedsOnlyForAnAcceptedStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // showResult returns the success flag at index 0 and the message at index 1; steps 93 and
        // 92 succeed, with or without a third field.
        assertTrue((Boolean) PurchaseDrarariaActivity.showResult("93,10", activity)[0]);
        assertTrue((Boolean) PurchaseDrarariaActivity.showResult("92,11,x", activity)[0]);
        assertFalse((Boolean) PurchaseDrarariaActivity.showResult("90,10,5", activity)[0]);
        // Steps 90 and 91 fail here; for the unlisted code 99 the message is the code100 text with
        // the code appended.
        assertFalse((Boolean) PurchaseDrarariaActivity.showResult("91,20", activity)[0]);
        assertEquals(app.getString(R.string.Saba_active_code100) + "99", PurchaseDrarariaActivity.showResult("91,99", activity)[1]);
        // A reply without the comma form counts as a failure rather than throwing.
        assertFalse((Boolean) PurchaseDrarariaActivity.showResult("SOAP fault", activity)[0]);
    }
}
