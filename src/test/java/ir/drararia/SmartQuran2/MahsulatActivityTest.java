/*
 * Tests the products screen and every purchase route behind it, against a local licence server
 * that AppHost starts and payment libraries whose test sets report nothing owned. Each route must
 * end with the app still unpaid. The helpers build a route step by step: products opens the screen
 * through the menu, activation presses buy or restore and fills in the contact fields, payScreen
 * installs a store package and checks the pay-screen intent, and storeRoute runs that pay screen
 * to a cancelled end. The G flags and the libraries' test sets are static and outlive a test, so
 * tearDown puts them back.
 */
package ir.drararia.SmartQuran2;

import static ir.drararia.SmartQuran2.PurchaseTests.clickStarts;
import static ir.drararia.SmartQuran2.PurchaseTests.dialogText;
import static ir.drararia.SmartQuran2.PurchaseTests.installStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.drararia.Purchase.PurchaseDrarariaActivity;
import ir.drararia.Purchase.PurchaseStartActivity;
import standin.billing.IabStore;

/**
 * The products screen and the purchase routes it leads to (ActivationActivity, then a store and
 * PurchaseStartActivity). The stand-ins answer "not paid", so every route must leave the app unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MahsulatActivityTest {
    private Application app;
    /**
     * Captured when the test object is built, before any test changes the flags, so tearDown can
     * restore the values the build set.
     */
    private final boolean allowPlay = G.ALLOW_ACTIVE_PLAY, allowCharkhoone = G.ALLOW_ACTIVE_CHARKHOONE;

    @Before
    public void setUp() throws Exception {
        // The server is started before the device is prepared, because the screens opened later
        // call it.
        AppHost.startServer();
        app = AppHost.device();
    }

    @After
    public void tearDown() {
        G.ALLOW_ACTIVE_PLAY = allowPlay;
        G.ALLOW_ACTIVE_CHARKHOONE = allowCharkhoone;
        // Empties the owned-product sets a test filled. They are static, so otherwise a later test
        // would see a purchase.
        Payment.PURCHASED_FOR_TESTS.clear();
        IabStore.OWNED_FOR_TESTS.clear();
    }

    /** The menu's buy icon opens the products screen, as the app reaches it (the menu loads the preferences). */
    private MahsulatActivity products() throws Exception {
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        // clickStarts taps the icon, checks that the started intent targets MahsulatActivity and
        // returns that intent, which is then opened.
        return AppHost.open(clickStarts(menu, R.id.imgPurchace, MahsulatActivity.class));
    }

    /** Buy now (isNew) or restore: the products screen asks the server which way the device was activated. */
    private ActivationActivity activation(int button, boolean isNew) throws Exception {
        Intent next = clickStarts(products(), button, ActivationActivity.class);
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing by chance.
        assertEquals(isNew, next.getBooleanExtra("isNew", !isNew));
        ActivationActivity activation = AppHost.open(next);
        ((EditText) activation.findViewById(R.id.FullName)).setText("علی نمونه");
        ((EditText) activation.findViewById(R.id.Mobile)).setText("09120000001");
        return activation;
    }

    /**
     * Unpaid means both the in-memory premium flag and the stored SALAM preference are false. A
     * missing SALAM also reads as false here.
     */
    private void assertUnpaid() {
        assertFalse(G.mIsPremium);
        assertFalse(G.preferences.getBoolean("SALAM", false));
    }

    /** The store's button on the first purchase screen: the store's owned-products query finds nothing and the pay screen opens. */
    private Intent payScreen(ActivationActivity activation, int button, String store) throws Exception {
        // A null store installs no package, for the route that is enabled by a G flag instead.
        if (store != null)
            installStore(app, store);
        Intent next = clickStarts(activation, button, PurchaseStartActivity.class);
        // The contact details reach the pay screen as name and mobile joined by a colon, exactly
        // as typed on the activation screen.
        assertEquals("علی نمونه:09120000001", next.getStringExtra("userInfo"));
        return next;
    }

    /** A store route to its end: the store's purchase flow ends cancelled and the user leaves the pay screen. */
    private void storeRoute(int button, String store, int market, String amountInfo) throws Exception {
        ActivationActivity activation = activation(R.id.btnPurchaseNow, true);
        Intent next = payScreen(activation, button, store);
        // The market code and amount text differ per store, and each caller passes the values its
        // button is expected to send.
        assertEquals(market, next.getIntExtra("market", 0));
        assertEquals(amountInfo, next.getStringExtra("AmountInfo"));

        PurchaseStartActivity pay = AppHost.open(next);
        pay.findViewById(R.id.payment).performClick();
        // runUntil with a condition that never holds just runs the loopers for 300 ms, giving the
        // store flow time to end cancelled.
        AppHost.runUntil(() -> false, 300);
        assertFalse("a cancelled purchase keeps the pay screen", pay.isFinishing());
        assertUnpaid();
        pay.findViewById(R.id.btnCancel).performClick();
        assertTrue(pay.isFinishing());
        // Hands a cancelled result back to the activation screen as the system would after the pay
        // screen finishes. The activation screen must stay open.
        shadowOf(activation).receiveResult(next, Activity.RESULT_CANCELED, null);
        AppHost.runUntil(() -> false, 300);
        assertFalse(activation.isFinishing());
        assertUnpaid();
        // A cancelled route must not write SALAM at all, not merely leave it false.
        assertFalse(G.preferences.contains("SALAM"));
    }

    @Test
    public void productsListOpensStorePagesAndBuyNowOpensActivation() throws Exception {
        MahsulatActivity products = products();
        ListView list = products.findViewById(R.id.listViewMahsulat);
        // Nine products follow any header rows. The positions below are also counted past the
        // headers.
        assertEquals(9, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, products.findViewById(R.id.btnPurchaseNow).getVisibility());

        View sdCard = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertNotNull(((ImageView) sdCard.findViewById(R.id.imageViewAxMahsul)).getDrawable());
        sdCard.findViewById(R.id.buttonGotPage).performClick();
        // Each product button's target is read from the next started intent, waiting up to a
        // second.
        assertEquals("http://shop.example/Cart2.aspx", AppHost.nextStarted(1000).getDataString());
        View mafatih = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertTrue(((TextView) mafatih.findViewById(R.id.textViewEsm)).getText().length() > 0);
        mafatih.findViewById(R.id.buttonGotPage).performClick();
        assertEquals("market://details?id=ir.drararia.SmartMafatih", AppHost.nextStarted(1000).getDataString());

        // The server has no way of activation recorded for this device: the first purchase screen opens.
        ActivationActivity activation = activation(R.id.btnPurchaseNow, true);
        // Buy now shows the first-activation label and offers both store buttons.
        assertEquals(app.getString(R.string.فعالسازی_برنامه), ((TextView) activation.findViewById(R.id.txtActivationLabel)).getText().toString());
        assertEquals(View.VISIBLE, activation.findViewById(R.id.btnPurchaseBazaar).getVisibility());
        assertEquals(View.VISIBLE, activation.findViewById(R.id.btnPurchaseMyket).getVisibility());
        assertUnpaid();
    }

    @Test
    public void bazaarPurchaseEndsCancelled() throws Exception {
        storeRoute(R.id.btnPurchaseBazaar, "com.farsitel.bazaar", 4, "-,-,-:0,0,0");
    }

    @Test
    public void myketPurchaseEndsCancelled() throws Exception {
        storeRoute(R.id.btnPurchaseMyket, "ir.mservices.market", 8, "-,-,-:0,0,0");
    }

    @Test
    public void googlePlayPurchaseEndsCancelled() throws Exception {
        G.ALLOW_ACTIVE_PLAY = true; // the app's Play flavour offers this store
        storeRoute(R.id.btnPurchasePlay, null, 5, "رایگان,رایگان,رایگان:0,0,0");
    }

    @Test
    public void charkhoonePurchaseEndsCancelled() throws Exception {
        G.ALLOW_ACTIVE_CHARKHOONE = true; // the app's Charkhoone flavour offers this store
        storeRoute(R.id.btnPurchaseCharkhoone, "net.jhoobin.jhub.charkhune", 9, "رایگان,رایگان,رایگان:0,0,0");
    }

    @Test
    public void bankPaymentOpensThePaymentPageAndItsReturnIsRefused() throws Exception {
        ActivationActivity activation = activation(R.id.btnPurchaseNow, true);
        Intent next = clickStarts(activation, R.id.btnPurchaseDirect, PurchaseStartActivity.class);
        assertEquals(2, next.getIntExtra("market", 0));
        // The amount text holds three display prices before the colon and three numbers after it.
        // The first number is the one the payment saves as CostPaid below.
        assertEquals("۵۰٬۰۰۰ تومان,۴۰٬۰۰۰ تومان,۴۵٬۰۰۰ تومان:500000,400000,450000", next.getStringExtra("AmountInfo"));

        PurchaseStartActivity pay = AppHost.open(next);
        pay.findViewById(R.id.payment).performClick();
        // The payment step calls the server first, so up to ten seconds are allowed for the
        // browser intent.
        Intent page = AppHost.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The cart id is saved before the browser opens, and the page address ends with it.
        String cart = G.preferences.getString("CartID", "");
        assertTrue(cart.length() > 0);
        assertEquals("http://license.payments.example/SabaPay.aspx?MID=2&CID=" + cart, page.getDataString());
        assertEquals(500000, G.preferences.getLong("CostPaid", 0));
        assertTrue(pay.isFinishing());

        // The bank's page returns to the app (deep link); the server refuses the sale.
        PurchaseStartActivity back = AppHost.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://license.payments.example/back?result=0&q=ref^PLUS^1"), app, PurchaseStartActivity.class));
        // The refusal shows the code 20 message in a dialog and leaves setResult stored as 0.
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.Saba_active_code20).equals(dialogText()), 10000));
        assertEquals(0, G.preferences.getInt("setResult", -1));
        assertUnpaid();

        // The next visit to the products screen tries to recover the sale once; the server refuses it too.
        products();
        // Once the recovery is refused, both the stored cart id and the temporary user info are
        // removed.
        assertTrue(AppHost.runUntil(() -> !G.preferences.contains("CartID"), 10000));
        assertFalse(G.preferences.contains("tempUserInfo"));
        assertUnpaid();
    }

    @Test
    public void serialActivationIsRefused() throws Exception {
        ActivationActivity activation = activation(R.id.btnPurchaseNow, true);
        Intent next = clickStarts(activation, R.id.btnPurchaseDrararia, PurchaseDrarariaActivity.class);
        PurchaseDrarariaActivity serial = AppHost.open(next);
        TextView result = serial.findViewById(R.id.txtResult);
        // The device is not active yet (ReActive refuses).
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.Saba_active_code20).equals(result.getText().toString()), 10000));
        // The name field is hidden but already holds the name typed on the activation screen.
        assertEquals(View.GONE, serial.findViewById(R.id.edtName).getVisibility());
        assertEquals("علی نمونه", ((EditText) serial.findViewById(R.id.edtName)).getText().toString());

        EditText edtSerial = serial.findViewById(R.id.edtSerial);
        edtSerial.setText("123456789012345");
        // The serial field regroups its input into dash-separated blocks of five: 15 digits become
        // three blocks.
        assertEquals("12345-67890-12345", edtSerial.getText().toString());
        serial.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.Saba_active_code20).equals(result.getText().toString()), 10000));
        // A refused serial keeps this screen open, showing the same code 20 message.
        assertFalse(serial.isFinishing());
        assertUnpaid();

        serial.findViewById(R.id.btnCancel).performClick();
        // Cancelling returns RESULT_CANCELED to the activation screen, which stays open.
        shadowOf(activation).receiveResult(next, Activity.RESULT_CANCELED, null);
        AppHost.runUntil(() -> false, 300);
        assertFalse(activation.isFinishing());
        assertUnpaid();
    }

    @Test
    public void restoreFindsNothing() throws Exception {
        installStore(app, "com.farsitel.bazaar");
        // Restore passes isNew false, which switches the label to the re-activation text.
        ActivationActivity activation = activation(R.id.btnPurchaseLast, false);
        assertEquals(app.getString(R.string.فعالسازی_مجدد), ((TextView) activation.findViewById(R.id.txtActivationLabel)).getText().toString());
        activation.findViewById(R.id.btnPurchaseBazaar).performClick();
        // With the store installed but nothing owned, restore ends in the failure dialog and never
        // starts a pay screen.
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.توضیحات_ناموفق_مارکت).equals(dialogText()), 10000));
        assertNull("restoring opens no pay screen", AppHost.nextStarted(300));
        assertUnpaid();
    }

    @Test
    public void contactAndStoreChecksComeBeforeAnyServerCall() throws Exception {
        ActivationActivity activation = activation(R.id.btnPurchaseNow, true);
        activation.findViewById(R.id.btnPurchaseBazaar).performClick();
        // No store package is installed in this test, so the store button stops at the
        // not-installed message.
        assertEquals(app.getString(R.string.نصب_نبودن_بازار), dialogText());

        ((EditText) activation.findViewById(R.id.FullName)).setText("علی");
        activation.findViewById(R.id.btnPurchaseDrararia).performClick();
        // A one-word name is rejected before the mobile number is checked.
        assertEquals(app.getString(R.string.هدیه_تکمیل_اطلاعات), dialogText());

        ((EditText) activation.findViewById(R.id.FullName)).setText("علی نمونه");
        ((EditText) activation.findViewById(R.id.Mobile)).setText("0912");
        activation.findViewById(R.id.btnPurchaseDrararia).performClick();
        // A short mobile number is rejected next. None of these checks starts another screen.
        assertEquals(app.getString(R.string.هدیه_ورود_موبایل), dialogText());
        assertNull(AppHost.nextStarted(300));
    }

    /** The gate: a purchase the store reports (the stand-ins' test hooks) is honoured only once the licence server validates it. */
    @Test
    public void storePurchaseIsHonouredOnlyAfterServerValidation() throws Exception {
        // Bazaar already holds the product: it goes to BazaarIsValidate, which refuses it; no activation, no pay screen.
        installStore(app, "com.farsitel.bazaar");
        // The product id and token go into the library's static test set, which tearDown clears.
        Payment.PURCHASED_FOR_TESTS.add(new PurchaseInfo("SmartQuran", "token-1"));
        ActivationActivity activation = activation(R.id.btnPurchaseNow, true);
        activation.findViewById(R.id.btnPurchaseBazaar).performClick();
        // The wait dialog closes once the server's refusal arrives. Nothing is started and the
        // activation screen stays open.
        assertTrue(AppHost.runUntil(() -> !activation.dialog.isShowing(), 10000));
        assertNull(AppHost.nextStarted(300));
        assertFalse(activation.isFinishing());
        assertUnpaid();

        // The user buys on Myket's pay screen: the purchase goes to MyketIsValidate, which refuses it.
        PurchaseStartActivity pay = AppHost.open(payScreen(activation, R.id.btnPurchaseMyket, "ir.mservices.market"));
        // This store's product is marked owned only after the pay screen is open, so the
        // owned-products query in payScreen still found nothing.
        IabStore.OWNED_FOR_TESTS.put("SmartQuranMyket", "token-2");
        pay.findViewById(R.id.payment).performClick();
        // The refusal message is the code 100 text followed by a space and 20.
        assertTrue(AppHost.runUntil(() -> (app.getString(R.string.Saba_active_code100) + " 20").equals(dialogText()), 10000));
        assertUnpaid();
        assertEquals(0, G.preferences.getInt("setResult", -1));
    }
}
