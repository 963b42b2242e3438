/*
 * Exercises the gift screens against the local server under Robolectric. The flows covered are
 * receiving and activating a gift, buying a gift pack by bank or through Bazaar, and the giver's
 * list, share, edit, preview, client list and chart. Screens are reached either through the gift
 * menu, whose buttons start the next activity that clickStarts catches, or directly with intents
 * carrying the extras the menu passes on. Server calls are awaited with AppHost.runUntil, either
 * until a progress dialog closes or until a submit button is enabled again. G.ALLOW_ACTIVE_DIRECT
 * and Payment.PURCHASED_FOR_TESTS are static, so tearDown restores the first and empties the
 * second after every test.
 */
package ir.drararia.SmartQuran2.gift;

import static ir.drararia.SmartQuran2.PurchaseTests.clickStarts;
import static ir.drararia.SmartQuran2.PurchaseTests.dialogText;
import static ir.drararia.SmartQuran2.PurchaseTests.installStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

/**
 * The gift menu and its screens, on the data of the server stand-in (soap.properties): no gift is active
 * or paid, so activations are refused and pack purchases end unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private Application app;
    /**
     * Captured when JUnit builds the test instance, before any test body changes the flag, so
     * tearDown can put back the value found.
     */
    private final boolean allowDirect = G.ALLOW_ACTIVE_DIRECT;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        app = AppHost.device();
    }

    @After
    public void tearDown() {
        G.ALLOW_ACTIVE_DIRECT = allowDirect;
        // The purchase list is static and outlives a test. Clearing it stops a purchase queued in
        // one test from being consumed in another.
        Payment.PURCHASED_FOR_TESTS.clear();
    }

    /** The menu's gift tile opens the gift menu (MenuActivity), which asks the server for an active gift. */
    private MenuGiftActivity menu() throws Exception {
        MenuGiftActivity menu = AppHost.open(new Intent(app, MenuGiftActivity.class));
        // The menu shows a dialog while it asks the server, and later clicks wait for it to close.
        // The runUntil result is ignored, so a slow reply does not fail the test here.
        AppHost.runUntil(() -> !menu.dialog.isShowing(), 10000);
        return menu;
    }

    /**
     * A refused activation must leave three things unset: the in-memory gift flag, its stored
     * preference and the premium flag.
     */
    private static void assertNoGift() {
        assertFalse(G.ActiveGift);
        assertFalse(G.preferences.getBoolean("ActiveGift", false));
        assertFalse(G.mIsPremium);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The pay screen the menu's "give" button opens: GetGiftInfo offers the packs of GetPackInfoNew. */
    private GiftPayShow payShow() throws Exception {
        GiftPayShow pay = AppHost.open(clickStarts(menu(), R.id.button1, GiftPayShow.class));
        RadioGroup packs = pay.findViewById(R.id.payList);
        // Each pack is a RadioButton whose tag holds its product id.
        assertEquals(2, packs.getChildCount());
        assertEquals("بسته ۱۰ نسخه‌ای", ((RadioButton) packs.getChildAt(0)).getText().toString());
        assertEquals("gift_pack_10", packs.getChildAt(0).getTag());
        return pay;
    }

    @Test
    public void receivedGiftsAreListedAndTheirActivationIsRefused() throws Exception {
        GiftGetMainActivity gifts = AppHost.open(clickStarts(menu(), R.id.button2, GiftGetMainActivity.class));
        ListView list = gifts.findViewById(R.id.list);
        // Rows are read through the adapter rather than the ListView's children, so each row can
        // be built on demand with getView.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("مؤسسه قرآنی نمونه-هدیه ماه رمضان", text(row, R.id.title));
        // contains is used because the count sits inside a longer sentence.
        assertTrue(text(row, R.id.leftCount).contains("63"));
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.hasGift).getVisibility());

        // A gift with no credit left cannot be activated.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnActivation).performClick();
        assertEquals(app.getString(R.string.هدیه_عدم_ظرفیت), dialogText());

        row.findViewById(R.id.btnActivation).performClick();
        // Activating the first, public gift passes GID and ISPUBLIC=true on, and the activation
        // screen then hides the private-pass panel.
        Intent next = AppHost.nextStarted(1000);
        assertEquals("41", next.getStringExtra("GID"));
        assertTrue(next.getBooleanExtra("ISPUBLIC", false));
        GiftActivationActivity activation = AppHost.open(next);
        assertEquals(View.GONE, activation.findViewById(R.id.panPrivateGift).getVisibility());
        assertEquals("هدیه‌ای برای همه قرآن‌آموزان", text(activation.getWindow().getDecorView(), R.id.txtDetailText));
        ((EditText) activation.findViewById(R.id.edtName)).setText("علی نمونه");
        ((EditText) activation.findViewById(R.id.edtMobile)).setText("09120000001");
        activation.findViewById(R.id.btnSubmit).performClick();
        // The public gift's serial comes from GetGiftSerial; the service refuses the activation.
        assertTrue(AppHost.runUntil(() -> activation.btnSubmit.isEnabled(), 10000));
        assertEquals(app.getString(R.string.Gift_Saba_active_code20), text(activation.getWindow().getDecorView(), R.id.txtResult));
        // The screen stays open after a refusal, so the user can try again.
        assertFalse(activation.isFinishing());
        assertNoGift();

        ((EditText) gifts.findViewById(R.id.inputSearch)).setText("خانواده");
        // The search filters asynchronously, so the test polls until one gift remains.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void privateGiftNeedsContactAndItsFiveCharacterPass() throws Exception {
        GiftActivationActivity activation = AppHost.open(new Intent(app, GiftActivationActivity.class)
                .putExtra("GID", "42").putExtra("ISPUBLIC", false).putExtra("ProcessID", "5002"));
        assertEquals(View.VISIBLE, activation.findViewById(R.id.panPrivateGift).getVisibility());
        // Each row holds name, mobile, pass and expected message. The cases run in order, each
        // passing the earlier checks and failing the next one: a one-word name, then a short
        // mobile, then an empty pass, then a three-character pass.
        String[][] inputs = {{"علی", "09120000001", "", app.getString(R.string.هدیه_تکمیل_اطلاعات)},
                {"علی نمونه", "0912", "", app.getString(R.string.هدیه_شماره_همراه)},
                {"علی نمونه", "09120000001", "", app.getString(R.string.رمز_هدیه_وارد_نشده)},
                {"علی نمونه", "09120000001", "123", app.getString(R.string.رمز_هدیه_کامل_ارسال_نشده_است)}};
        for (String[] input : inputs) {
            ((EditText) activation.findViewById(R.id.edtName)).setText(input[0]);
            ((EditText) activation.findViewById(R.id.edtMobile)).setText(input[1]);
            ((EditText) activation.findViewById(R.id.edtSerial)).setText(input[2]);
            activation.findViewById(R.id.btnSubmit).performClick();
            assertEquals(input[3], text(activation.getWindow().getDecorView(), R.id.txtResult));
        }
        ((EditText) activation.findViewById(R.id.edtSerial)).setText("12345");
        activation.findViewById(R.id.btnSubmit).performClick();
        // With all fields valid, the button is disabled at once, before the reply arrives.
        assertFalse(activation.btnSubmit.isEnabled());
        assertTrue(AppHost.runUntil(() -> activation.btnSubmit.isEnabled(), 10000));
        assertEquals(app.getString(R.string.Gift_Saba_active_code20), text(activation.getWindow().getDecorView(), R.id.txtResult));
        assertNoGift();
    }

    @Test
    public void giftPackThroughTheBankPaysNothing() throws Exception {
        GiftPayShow pay = payShow();
        // In the default setup the Bazaar button pay1 is hidden and the bank button pay2 is used.
        assertEquals(View.GONE, pay.findViewById(R.id.pay1).getVisibility());
        pay.findViewById(R.id.pay2).performClick();
        // Contact details are checked first, and the pack choice only after them.
        assertEquals(app.getString(R.string.هدیه_تکمیل_اطلاعات), dialogText());
        pay.FN.setText("علی نمونه");
        pay.MB.setText("09120000001");
        pay.findViewById(R.id.pay2).performClick();
        assertEquals(app.getString(R.string.هدیه_انتخاب_بسته), dialogText());
        ((RadioGroup) pay.findViewById(R.id.payList)).check(1);
        pay.findViewById(R.id.pay2).performClick();
        // The bank page opens as an outgoing intent carrying the payment address, and the pay
        // screen finishes.
        Intent page = AppHost.nextStarted(10000);
        assertTrue(page.getDataString().startsWith("http://license.payment.example/Pay.aspx?MID=1&CID="));
        assertTrue(pay.isFinishing());

        // The bank returns to the app: the service has no payment for it, so no gift data is asked for.
        GiftPayShow back = AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://license.payment.example/back?result=0&q=ref"),
                app, GiftPayShow.class).putExtra("PackInfo", ""));
        AppHost.runUntil(() -> !back.dialog.isShowing(), 10000);
        assertNull(AppHost.nextStarted(300));
        // With result=2 the app reports directly that the purchase was not completed.
        AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://license.payment.example/back?result=2"), app, GiftPayShow.class)
                .putExtra("PackInfo", ""));
        assertEquals(app.getString(R.string.هدیه_خرید_تکمیل_نشد), dialogText());
    }

    @Test
    public void giftPackThroughBazaarIsCancelledOrNotRecorded() throws Exception {
        G.ALLOW_ACTIVE_DIRECT = false; // the app's store flavour sells packs through Bazaar
        // installStore registers the Bazaar package so the screen offers pay1 and hides pay2.
        installStore(app, "com.farsitel.bazaar");
        GiftPayShow pay = payShow();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay1).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.pay2).getVisibility());
        pay.FN.setText("علی نمونه");
        pay.MB.setText("09120000001");
        ((RadioGroup) pay.findViewById(R.id.payList)).check(2);
        pay.findViewById(R.id.pay1).performClick();
        // With no purchase queued the Bazaar flow ends cancelled: the screen finishes and starts
        // nothing.
        assertTrue(AppHost.runUntil(pay::isFinishing, 5000));
        assertNull(AppHost.nextStarted(300));

        // The gate: a pack Bazaar sold (its test hook) leads to the gift's data only once the service records the sale.
        GiftPayShow paid = payShow();
        paid.FN.setText("علی نمونه");
        paid.MB.setText("09120000001");
        ((RadioGroup) paid.findViewById(R.id.payList)).check(2);
        // The next Bazaar flow consumes the queued purchase. The test waits until the list is
        // empty and the dialog has closed, which marks the end of the service call.
        Payment.PURCHASED_FOR_TESTS.add(new PurchaseInfo("gift_pack_50", "token-3"));
        paid.findViewById(R.id.pay1).performClick();
        assertTrue(AppHost.runUntil(() -> Payment.PURCHASED_FOR_TESTS.isEmpty() && !paid.dialog.isShowing(), 10000));
        // The service records no sale, so no gift-data screen starts and the pay screen stays
        // open.
        assertNull(AppHost.nextStarted(3000));
        assertFalse(paid.isFinishing());
    }

    @Test
    public void givenGiftsAreSharedEditedAndPreviewed() throws Exception {
        // A device that gave a gift gets it in GetGiftInfo's reply, which the menu hands on as it is.
        String gift = "51&7-هدیه عید&7-هدیه عید&به نام خدا&علی نمونه&09120000001&برای دوستان&1&3&12345&none&1709280000000&30&5&1402/12/10&";
        GiftGivMainActivity given = AppHost.open(new Intent(app, GiftGivMainActivity.class).putExtra("fillData", "100,10,1," + gift));
        ListView list = given.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("7-هدیه عید", text(row, R.id.title));
        assertTrue(text(row, R.id.leftCount).contains("25"));

        row.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, and the actual send intent is read from its EXTRA_INTENT
        // extra.
        Intent share = AppHost.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("یک هدیه قرآن برای شما: 7-هدیه عید - رمز هدیه: 12345", share.getStringExtra(Intent.EXTRA_TEXT));

        // The service has no activations of this gift to list or chart.
        row.findViewById(R.id.btnClientList).performClick();
        // The client-list request is answered asynchronously, so the test polls until the "no
        // activations" message shows.
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.هدیه_عدم_فعال).equals(dialogText()), 10000));

        row.findViewById(R.id.btnEditGift).performClick();
        Intent next = AppHost.nextStarted(1000);
        assertEquals("51", next.getStringExtra("GID"));
        // The edit screen fills its fields from the record, showing the title without the "7-"
        // prefix the list row shows.
        GiftEnterDataSplashActivity edit = AppHost.open(next);
        assertEquals("هدیه عید", ((EditText) edit.findViewById(R.id.edtTitle)).getText().toString());
        assertEquals("09120000001", ((EditText) edit.findViewById(R.id.edtMobile)).getText().toString());
        edit.findViewById(R.id.btnPreview).performClick();
        Intent preview = AppHost.nextStarted(1000);
        // The preview is started with the edited title as its Name extra.
        assertEquals("هدیه عید", preview.getStringExtra("Name"));
        GiftSplashActivity splash = AppHost.open(preview);
        assertEquals("هدیه عید", text(splash.getWindow().getDecorView(), R.id.txtFree));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.panFree).getVisibility());
        splash.onBackPressed(); // leaving the preview stops its zekr task, which holds the AsyncTask queue

        // Saving the edit reaches the service and gets back the server-error text. The screen
        // stays open and its button is enabled again.
        edit.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.runUntil(() -> edit.btnSubmit.isEnabled(), 10000));
        assertEquals(app.getString(R.string.هدیه_اشکال_سرور), text(edit.getWindow().getDecorView(), R.id.txtResult));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void thePreviewShowsTheGiftsImageBeforeItCloses() throws Exception {
        // The image is served by the local server, whose base address comes from the
        // smartquran.server system property.
        String image = System.getProperty("smartquran.server") + "/File/Submited/gift.png"; // 160 x 120
        String gift = "51&7-هدیه عید&7-هدیه عید&به نام خدا&علی نمونه&09120000001&برای دوستان&1&3&12345&" + image + "&1709280000000&30&5&1402/12/10&";
        GiftGivMainActivity given = AppHost.open(new Intent(app, GiftGivMainActivity.class).putExtra("fillData", "100,10,1," + gift));
        ListView list = given.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnEditGift).performClick();
        GiftEnterDataSplashActivity edit = AppHost.open(AppHost.nextStarted(1000));
        edit.findViewById(R.id.btnPreview).performClick();
        GiftSplashActivity splash = AppHost.open(AppHost.nextStarted(1000));
        ImageView shown = splash.findViewById(R.id.imgFree);
        // Polls for up to 8000 ms until the ImageView holds a BitmapDrawable 160 pixels wide, so
        // the picture must be the downloaded image.
        assertTrue("shown well before the preview closes itself at 13 s", AppHost.runUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 160, 8000));
        assertFalse(splash.isFinishing());
        // Leaving the preview here also stops its zekr task, as in the test above.
        splash.onBackPressed();
    }

    @Test
    public void clientListAndChartShowTheirSeries() throws Exception {
        // GetClientInfo / GetChartInfo replies "x,10,<title>,<series>" as GivAdaptor hands them on.
        GiftClientActivity clients = AppHost.open(new Intent(app, GiftClientActivity.class).putExtra("title", "هدیه عید")
                .putExtra("fillData", "09120000001&1402/12/10 10:00%09120000002&1402/12/11 12:30"));
        assertEquals("هدیه عید", text(clients.getWindow().getDecorView(), R.id.title));
        ListView list = clients.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("09120000002", text(row, R.id.clientInfo));
        assertEquals("2", text(row, R.id.rowNumber));

        LineChartActivity chart = AppHost.open(new Intent(app, LineChartActivity.class).putExtra("title", "هدیه عید")
                .putExtra("fillData", "3&1402/12/10%5&1402/12/11%4&1402/12/12"));
        assertEquals("هدیه عید", text(chart.getWindow().getDecorView(), R.id.title));
        // The chart is the first child of chartPan. Laying it out at 400 by 300 and drawing it
        // into a bitmap runs its drawing code over the three points, so an error there fails the
        // test.
        View line = ((FrameLayout) chart.findViewById(R.id.chartPan)).getChildAt(0);
        line.layout(0, 0, 400, 300);
        line.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }
}
