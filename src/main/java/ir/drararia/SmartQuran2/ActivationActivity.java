/*
 * Runs the activation screen: the user picks a payment channel by numeric id, the name and mobile
 * fields are checked, and the choice is registered with a web service whose reply picks the next
 * step. For ids 4, 5, 8 and 9 the code asks the market's billing service for purchases the user
 * already owns. An owned product is checked by MarketIsValidateWS; if there is none, a purchase
 * activity is started with request code 10. Both paths end in setActive, which sends the final
 * activation through SetDeviceActiveMode2WS. The steps share the progress dialog, static views and
 * several G.preferences keys.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.ConnectionState;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.Purchase.PurchaseDrarariaActivity;
import ir.drararia.Purchase.PurchaseStartActivity;
import ir.drararia.Purchase.PurchaseUtils;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import util.google.IabHelper;
import util.google.IabResult;
import util.google.Inventory;

public class ActivationActivity extends Activity {
    /**
     * Static handle to the running instance, set again in every onCreate.
     */
    public static Activity m;

    /**
     * Static button fields, found again in each onCreate and hidden together when the stored
     * premium flag is set.
     */
    static Button btnPurchaseDrararia, btnPurchaseDirect, btnPurchaseAP, btnPurchaseBazaar, btnPurchaseIranApps, btnPurchaseMyket;
    static Button btnPurchaseCharkhoone, btnPurchasePlay, btnPurchaseFree;
    static TextView txtActivationLabel, txtActivationDetailLabel;
    /**
     * onCreate declares local Strings with these same names, so the fields are reached there
     * through the class name.
     */
    static EditText FullName, Mobile;
    /**
     * Read from the "isNew" extra; when no owned product is found, it decides between opening
     * PurchaseStartActivity and showing a message.
     */
    boolean isNew = false;
    LinearLayout pRight, pUp, pLeft, pBottom;
    /**
     * Billing helpers for market ids 5, 8 and 9 respectively; each is created only when
     * SetDeviceActiveModeWS picks its id, and released by disposHelper.
     */
    IabHelper GmHelper;
    util.myket.IabHelper MmHelper;
    util.charkhoone.IabHelper CmHelper;
    public ProgressDialogEx dialog;

    /**
     * Live connection for market id 4, opened in bInitService and disconnected in onDestroy.
     */
    private Connection paymentConnection;
    private Payment payment;

    /**
     * On failure only the dialog is hidden. Otherwise i runs from 0 to 3: the first owned product
     * among the first three SKUs is sent for validation and the loop breaks. If none is owned,
     * only i == 3 reaches the purchase screen. AmountInfo holds three pairs, and index (i * 2) + 1
     * is the second item of pair i, so i = 1 sends AmountInfo[3].
     */
    IabHelper.QueryInventoryFinishedListener GmGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                dialog.hide();
            } else {
                // While MahsulatActivity.isConsume is set, the inventory is consumed instead of
                // checked, and the flag is cleared first so the next query checks again.
                if (!MahsulatActivity.isConsume) {
                    String[] skus = PurchaseUtils.PLAY_SKUS;
                    String[] AmountInfo = PurchaseUtils.gGetAmount(inventory);

                    for (int i = 0; i < 4; i++) {
                        if (i < 3 && inventory.hasPurchase(skus[i])) {
                            // The helper is released before the validation call, so later onStart
                            // or onResume queries see a null GmHelper and skip.
                            disposHelper(5);
                            // Arguments, in the order MarketIsValidateWS forwards them: market id,
                            // package, SKU, purchase token, amount, and the 1-based SKU position.
                            new MarketIsValidateWS().execute(
                                    String.valueOf(5),
                                    getPackageName(),
                                    skus[i],
                                    inventory.getPurchase(skus[i]).getToken(),
                                    AmountInfo[(i * 2) + 1],
                                    String.valueOf(i + 1));
                            break;
                        } else if (i == 3) {
                            disposHelper(5);
                            startPurchaseActivity(5, AmountInfo);
                        }
                    }
                    dialog.hide();
                } else {
                    MahsulatActivity.isConsume = false;
                    PurchaseUtils.gConsuming(GmHelper, inventory);
                }
            }
        }
    };
    /**
     * Same flow as GmGotInventoryListener, but for market id 8, with that market's SKU array,
     * amount parser, consume call and helper.
     */
    util.myket.IabHelper.QueryInventoryFinishedListener MmGotInventoryListener = new util.myket.IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(util.myket.IabResult result, util.myket.Inventory inventory) {
            if (result.isFailure()) {
                dialog.hide();
            } else {
                if (!MahsulatActivity.isConsume) {
                    String[] skus = PurchaseUtils.MYKET_SKUS;
                    String[] AmountInfo = PurchaseUtils.mGetAmount(inventory);

                    for (int i = 0; i < 4; i++) {
                        if (i < 3 && inventory.hasPurchase(skus[i])) {
                            disposHelper(8);
                            new MarketIsValidateWS().execute(
                                    String.valueOf(8),
                                    getPackageName(),
                                    skus[i],
                                    inventory.getPurchase(skus[i]).getToken(),
                                    AmountInfo[(i * 2) + 1],
                                    String.valueOf(i + 1));
                            break;
                        } else if (i == 3) {
                            disposHelper(8);
                            startPurchaseActivity(8, AmountInfo);
                        }
                    }
                    dialog.hide();
                } else {
                    MahsulatActivity.isConsume = false;
                    PurchaseUtils.mConsuming(MmHelper, inventory);
                }
            }
        }
    };
    /**
     * Same flow as GmGotInventoryListener, but for market id 9, with that market's SKU array,
     * amount parser, consume call and helper.
     */
    util.charkhoone.IabHelper.QueryInventoryFinishedListener CmGotInventoryListener = new util.charkhoone.IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(util.charkhoone.IabResult result, util.charkhoone.Inventory inventory) {
            if (result.isFailure()) {
                dialog.hide();
            } else {
                if (!MahsulatActivity.isConsume) {
                    String[] skus = PurchaseUtils.CHARKHOONE_SKUS;
                    String[] AmountInfo = PurchaseUtils.cGetAmount(inventory);

                    for (int i = 0; i < 4; i++) {
                        if (i < 3 && inventory.hasPurchase(skus[i])) {
                            disposHelper(9);
                            new MarketIsValidateWS().execute(
                                    String.valueOf(9),
                                    getPackageName(),
                                    skus[i],
                                    inventory.getPurchase(skus[i]).getToken(),
                                    AmountInfo[(i * 2) + 1],
                                    String.valueOf(i + 1));
                            break;
                        } else if (i == 3) {
                            disposHelper(9);
                            startPurchaseActivity(9, AmountInfo);
                        }
                    }
                    dialog.hide();
                } else {
                    MahsulatActivity.isConsume = false;
                    PurchaseUtils.cConsuming(CmHelper, inventory);
                }
            }
        }
    };

    /**
     * Id 0 disposes and nulls all three helpers; 5, 8 and 9 release only their own helper. Any
     * other id, such as 4 used by the market id 4 path, matches no case and does nothing.
     */
    private void disposHelper(int id) {
        switch (id) {
            case 0:
                if (GmHelper != null) GmHelper.dispose();
                if (MmHelper != null) MmHelper.dispose();
                if (CmHelper != null) CmHelper.dispose();

                GmHelper = null;
                MmHelper = null;
                CmHelper = null;
                break;
            case 5:
                if (GmHelper != null) GmHelper.dispose();
                GmHelper = null;
                break;
            case 8:
                if (MmHelper != null) MmHelper.dispose();
                MmHelper = null;
                break;
            case 9:
                if (CmHelper != null) CmHelper.dispose();
                CmHelper = null;
                break;
        }
    }

    /**
     * Only for a new activation. AmountInfo is regrouped with even indexes before the colon and
     * odd indexes after it, so {"-","0","-","0","-","0"} becomes "-,-,-:0,0,0". Request code 10
     * routes the result back through onActivityResult to setActive.
     */
    private void startPurchaseActivity(int market, String[] AmountInfo) {
        if (isNew) {
            Intent intent = new Intent(ActivationActivity.this, PurchaseStartActivity.class);
            intent.putExtra("market", market);
            intent.putExtra("AmountInfo", AmountInfo[0] + "," + AmountInfo[2] + "," + AmountInfo[4] + ":" + AmountInfo[1] + "," + AmountInfo[3] + "," + AmountInfo[5]);
            intent.putExtra("userInfo", FullName.getText().toString() + ":" + Mobile.getText().toString());
            startActivityForResult(intent, 10);
        } else {
            Utills.ShowDialog(ActivationActivity.this, getString(R.string.توضیحات_ناموفق_مارکت), false);
            // Without isNew, the user only sees a message, and the main screen is refreshed with
            // 0.
            MahsulatActivity.updateMainUI(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is set before setContentView so the layout is laid out fullscreen from
        // the start.
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activation_activity);
        // G.DeviceID is sent in every web-service call below, so it is loaded here if it is still
        // missing.
        if (G.DeviceID == null) SplashActivity.loadDeviceInfo();

        m = ActivationActivity.this;
        // The dialog is built once per instance, and later steps only show, hide or reset its
        // message.
        if (dialog == null) {
            dialog = new ProgressDialogEx(this);
            dialog.setMessage(getString(R.string.صبر_کنید));
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
        }
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);

        Bundle extras = getIntent().getExtras();
        String FullName = "";
        String Mobile = "";
        if (extras != null) {
            FullName = extras.getString("FullName", "");
            Mobile = extras.getString("Mobile", "");
            String Message = extras.getString("Message", "");

            // A non-empty "Message" extra is shown as a Crouton banner. An empty or missing one
            // shows nothing.
            if (!Message.equals("")) Crouton.makeText(ActivationActivity.this, Message, G.INFO_STYLE).show();
            isNew = extras.getBoolean("isNew", false);
        }
        ActivationActivity.FullName = (EditText) findViewById(R.id.FullName);
        ActivationActivity.Mobile = (EditText) findViewById(R.id.Mobile);
        // If either value came in the extras, both fields are filled and hidden, so isValidContact
        // still checks the values that were passed in.
        if (FullName.length() > 0 || Mobile.length() > 0) {
            ActivationActivity.FullName.setText(FullName);
            ActivationActivity.Mobile.setText(Mobile);

            ActivationActivity.FullName.setVisibility(View.GONE);
            ActivationActivity.Mobile.setVisibility(View.GONE);
        }
        txtActivationLabel = (TextView) findViewById(R.id.txtActivationLabel);
        txtActivationDetailLabel = (TextView) findViewById(R.id.txtActivationDetailLabel);
        // isNew picks the title and detail text, both as the label text and, later, as the
        // purchase path.
        txtActivationLabel.setText(getString(isNew ? R.string.فعالسازی_برنامه : R.string.فعالسازی_مجدد));
        txtActivationDetailLabel.setText(getString(isNew ? R.string.توضیحات_اولین_خرید : R.string.توضیحات_فعالسازی_مجدد));

        btnPurchaseDrararia = (Button) findViewById(R.id.btnPurchaseDrararia);
        btnPurchaseDirect = (Button) findViewById(R.id.btnPurchaseDirect);
        btnPurchaseAP = (Button) findViewById(R.id.btnPurchaseAP);
        btnPurchaseBazaar = (Button) findViewById(R.id.btnPurchaseBazaar);
        btnPurchasePlay = (Button) findViewById(R.id.btnPurchasePlay);
        btnPurchaseFree = (Button) findViewById(R.id.btnPurchaseFree);
        btnPurchaseIranApps = (Button) findViewById(R.id.btnPurchaseIranApps);
        btnPurchaseMyket = (Button) findViewById(R.id.btnPurchaseMyket);
        btnPurchaseCharkhoone = (Button) findViewById(R.id.btnPurchaseCharkhoone);

        // Each button passes one id, 1 to 9. That same number goes to the web service,
        // disposHelper and the RC_REQUEST and Base64EncodedPublicKey indexes.
        btnPurchaseDrararia.setOnClickListener(v -> loadMarket(1));
        btnPurchaseDirect.setOnClickListener(v -> loadMarket(2));
        btnPurchaseAP.setOnClickListener(v -> loadMarket(3));
        btnPurchaseBazaar.setOnClickListener(v -> loadMarket(4));
        btnPurchasePlay.setOnClickListener(v -> loadMarket(5));
        btnPurchaseFree.setOnClickListener(v -> loadMarket(6));
        btnPurchaseIranApps.setOnClickListener(v -> loadMarket(7));
        btnPurchaseMyket.setOnClickListener(v -> loadMarket(8));
        btnPurchaseCharkhoone.setOnClickListener(v -> loadMarket(9));

        // When the "SALAM" preference is true, every purchase button and both labels are hidden;
        // otherwise each button also needs its G.ALLOW_ACTIVE flag.
        G.mIsPremium = G.preferences.getBoolean("SALAM", false);
        btnPurchaseDrararia.setVisibility(G.ALLOW_ACTIVE_DRARARIA && !G.mIsPremium ? View.VISIBLE : View.GONE);
        btnPurchaseDirect.setVisibility(G.ALLOW_ACTIVE_DIRECT && !G.mIsPremium ? View.VISIBLE : View.GONE);
        btnPurchaseAP.setVisibility(G.ALLOW_ACTIVE_AP && !G.mIsPremium ? View.VISIBLE : View.GONE);
        btnPurchaseBazaar.setVisibility(G.ALLOW_ACTIVE_BAZAAR && !G.mIsPremium ? View.VISIBLE : View.GONE);
        btnPurchasePlay.setVisibility(G.ALLOW_ACTIVE_PLAY && !G.mIsPremium ? View.VISIBLE : View.GONE);
        btnPurchaseFree.setVisibility(G.ALLOW_ACTIVE_FREE && !G.mIsPremium ? View.VISIBLE : View.GONE);
        btnPurchaseIranApps.setVisibility(G.ALLOW_ACTIVE_IRANAPPS && !G.mIsPremium ? View.VISIBLE : View.GONE);
        btnPurchaseMyket.setVisibility(G.ALLOW_ACTIVE_MYKET && !G.mIsPremium ? View.VISIBLE : View.GONE);
        btnPurchaseCharkhoone.setVisibility(G.ALLOW_ACTIVE_CHARKHOONE && !G.mIsPremium ? View.VISIBLE : View.GONE);

        txtActivationDetailLabel.setVisibility(G.mIsPremium ? View.GONE : View.VISIBLE);
        txtActivationLabel.setVisibility(G.mIsPremium ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The payment connection is dropped first, and all three billing helpers are released
        // after the superclass teardown.
        if (paymentConnection != null) paymentConnection.disconnect();
        super.onDestroy();
        disposHelper(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is dismissed for every returning activity, whatever its request code.
        dialog.dismiss();

        // For ids 5, 8 and 9, a helper's handleActivityResult runs only when the request code
        // matches, because of short-circuit evaluation. When the helper handles the result the
        // condition is false, and evaluation moves on to the later branches. Code 10 comes from
        // the purchase activities.
        if (requestCode == PurchaseUtils.RC_REQUEST[4]) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PurchaseUtils.RC_REQUEST[5] && !GmHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PurchaseUtils.RC_REQUEST[8] && !MmHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PurchaseUtils.RC_REQUEST[9] && !CmHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10) {
            setActive(resultCode);
        }
    }

    /**
     * A market stored under "setResult" by MarketIsValidateWS takes priority over the argument,
     * and it is removed so it is used only once. A stored 5 with argument -1 sends 5; nothing
     * stored with argument 2 sends 2; if both are 0 or less, nothing is sent.
     */
    private void setActive(int result) {
        int Result = G.preferences.getInt("setResult", 0);
        G.preferences.edit().remove("setResult").apply();
        if (Result <= 0) Result = result;
        if (Result > 0) {
            // The reagent code is included only when "AcceptReagent" is true; otherwise the
            // payload ends with an empty field, for example ",0," when CartID is empty and
            // CostPaid is 0.
            String ReagentCode = G.preferences.getBoolean("AcceptReagent", false) ? G.preferences.getString("ReagentCode", "") : "";
            new SetDeviceActiveMode2WS().execute(String.valueOf(Result),
                    "2",
                    G.preferences.getString("CartID", "") + "," + G.preferences.getLong("CostPaid", 0) + "," + ReagentCode);
            // This tests the argument, not the resolved Result, so only a caller passing -3 while
            // a stored market is present reaches this finish.
            if (result == -3) finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each panel is cleared to 0 before its drawable is set again, so the background resource
        // is reapplied after the configuration change.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with ViewPump before anything is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This has an effect only after market id 5 has created a fully set-up, idle GmHelper;
        // otherwise queryPurchasedItems returns at once.
        queryPurchasedItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding the dialog here covers returns from other activities before the purchase state is
        // queried again.
        dialog.hide();
        queryPurchasedItems();
    }

    private void loadMarket(int id) {
        if (isValidContact(id)) {
            dialog.show();
            // Contact details travel as "name:mobile", the same format used for the "userInfo"
            // extras.
            new SetDeviceActiveModeWS().execute(String.valueOf(id), FullName.getText().toString() + ":" + Mobile.getText().toString());
        }
    }

    private boolean isValidContact(int id) {
        // Checks run in order: the market app for ids 4, 7, 8 or 9, then connectivity, then a name
        // of at least 5 characters, then a mobile of exactly 11 characters. The first failure
        // shows its message and returns false, so the name "Ali" (3 characters) stops here.
        if (id == 4 && !Utills.isPackageInstalled("com.farsitel.bazaar")) {
            Utills.ShowDialog(ActivationActivity.this, getString(R.string.نصب_نبودن_بازار), false);
            return false;
        }
        if (id == 7 && !Utills.isPackageInstalled("ir.tgbs.android.iranapp")) {
            Utills.ShowDialog(ActivationActivity.this, getString(R.string.نصب_نبودن_ایران_اپس), false);
            return false;
        }
        if (id == 8 && !Utills.isPackageInstalled("ir.mservices.market")) {
            Utills.ShowDialog(ActivationActivity.this, getString(R.string.نصب_نبودن_مایکت), false);
            return false;
        }
        if (id == 9 && !Utills.isPackageInstalled("net.jhoobin.jhub.charkhune")) {
            Utills.ShowDialog(ActivationActivity.this, getString(R.string.نصب_نبودن_چارخونه), false);
            return false;
        }
        if (!ConnectionDetector.isConnected(G.context)) {
            Toast.makeText(G.context, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
            return false;
        }
        if (FullName.getText().toString().length() < 5) {
            Utills.ShowDialog(ActivationActivity.this, getString(R.string.هدیه_تکمیل_اطلاعات), false);
            return false;
        }
        if (Mobile.getText().toString().length() != 11) {
            Utills.ShowDialog(ActivationActivity.this, getString(R.string.هدیه_ورود_موبایل), false);
            return false;
        }
        return true;
    }

    private void queryPurchasedItems() {
        // Returns without querying when the helper is missing, not yet set up, or already running
        // an async call, since IabHelper allows only one async operation at a time.
        if (GmHelper == null || !GmHelper.isSetupDone() || GmHelper.isAsyncInProgress()) return;
        GmHelper.queryInventoryAsync(GmGotInventoryListener);
    }

    private void bInitService() {
        // Key index 4 matches market id 4, the same id-to-index rule used for the other helpers.
        PaymentConfiguration paymentConfiguration = new PaymentConfiguration(new SecurityCheck.Enable(PurchaseUtils.Base64EncodedPublicKey[4]), true);
        payment = new Payment(this.getApplicationContext(), paymentConfiguration);
        // The Kotlin callbacks must return a value, so each lambda returns null. Owned products
        // are requested only after a successful connection, and only if the state is still
        // Connected.
        paymentConnection = payment.connect(connectionCallback -> {
            connectionCallback.connectionSucceed(() -> {
                Log.d("POOOOOOLaki", getString(R.string.general_service_connection_connected_text));
                if (paymentConnection.getState() == ConnectionState.Connected.INSTANCE)
                    payment.getPurchasedProducts(handlePurchaseQueryCallback());
                return null;
            });
            connectionCallback.connectionFailed(e -> {
                Log.d("POOOOOOLaki", getString(R.string.general_service_connection_failed_text));
                return null;
            });
            connectionCallback.disconnected(() -> {
                Log.d("POOOOOOLaki", getString(R.string.general_service_connection_not_connected_text));
                return null;
            });
            return null;
        });
    }

    /**
     * Kotlin calls the raw invoke(Object), which casts to PurchaseQueryCallback, registers the
     * handlers through the typed overload, and returns Unit.
     */
    private Function1 handlePurchaseQueryCallback() {
        return new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((PurchaseQueryCallback) o);
                return Unit.INSTANCE;
            }

            public void invoke(PurchaseQueryCallback it) {
                // Ownership is tested on the text of the list. The trailing comma in "productId="
                // + sku + "," keeps a SKU "p1" from matching "productId=p10,". The inner loop
                // finds the matching entry's index; pos stays 0 if no single entry's text matches.
                it.querySucceed(purchaseEntities -> {
                    Log.d("POOOOOOLaki", purchaseEntities.toString());

                    String[] skus = PurchaseUtils.BAZAAR_SKUS;

                    for (int i = 0; i < 4; i++) {
                        if (i < 3 && purchaseEntities.toString().contains("productId=" + skus[i] + ",")) {
                            int pos = 0;
                            for (int sku = 0; sku < purchaseEntities.size(); sku++) {
                                if (purchaseEntities.get(sku).toString().contains("productId=" + skus[i] + ",")) {
                                    Log.d("POOOOOOLaki", skus[i] + "--" + getString(R.string.general_user_purchased_item_message));
                                    pos = sku;
                                    break;
                                }
                            }

                            disposHelper(4);
                            // A fixed "11111" is sent as the amount, and returning null leaves the
                            // lambda at the first owned SKU.
                            new MarketIsValidateWS().execute(
                                    String.valueOf(4),
                                    getPackageName(),
                                    skus[i],
                                    purchaseEntities.get(pos).getPurchaseToken(),
                                    "11111",
                                    String.valueOf(i + 1));
                            return null;
                        } else if (i == 3) {
                            disposHelper(4);
                            dialog.hide();
                            dialog.setMessage(getString(R.string.صبر_کنید));
                            if (isNew) {
                                String[] AmountInfo = {"-", "0", "-", "0", "-", "0"};
                                dialog.hide();
                                startPurchaseActivity(4, AmountInfo);
                            } else {
                                Utills.ShowDialog(ActivationActivity.this, getString(R.string.توضیحات_ناموفق_مارکت), false);
                                MahsulatActivity.updateMainUI(0);
                            }
                        }
                    }
                    return null;
                });
                // A failed query also leads to the purchase screen with placeholder amounts,
                // subject to the isNew check inside startPurchaseActivity.
                it.queryFailed(e -> {
                    Log.d("POOOOOOLaki", getString(R.string.general_query_purchased_items_failed_message));

                    disposHelper(4);
                    dialog.hide();
                    dialog.setMessage(getString(R.string.صبر_کنید));
                    String[] AmountInfo = {"-", "0", "-", "0", "-", "0"};
                    dialog.hide();
                    startPurchaseActivity(4, AmountInfo);
                    return null;
                });
            }
        };
    }

    private void bReleaseService() {
    }

    /**
     * Registers the contact string with the service. A reply of 0 keeps the chosen id; any other
     * reply replaces it, so the server's value selects the branch below.
     */
    private class SetDeviceActiveModeWS extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            int result = CallWebSerices.SetDeviceActiveMode(G.ProdID, G.DeviceID, 0, 1, strings[1]);

            if (result == 0) return Integer.parseInt(strings[0]);
            else return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Ids 1 and 6 open PurchaseDrarariaActivity, with 6 adding isFreeRequest; 2 runs a
            // recheck; 3 shows a message; 4 uses the payment library; 5, 8 and 9 build a helper
            // whose setup callback queries inventory at once.
            switch (result) {
                case 1:
                    Intent intent = new Intent(ActivationActivity.this, PurchaseDrarariaActivity.class);
                    intent.putExtra("userInfo", FullName.getText().toString() + ":" + Mobile.getText().toString());
                    startActivityForResult(intent, 10);
                    break;
                case 2:
                    new PreCheckWS().execute("2");
                    break;
                case 3:
                    Utills.ShowDialog(ActivationActivity.this, "\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0627\u0645\u06a9\u0627\u0646 \u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0632 \u0627\u06cc\u0646 \u0631\u0648\u0634 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", false);
                    break;
                case 4:
                    dialog.show();
                    bInitService();
                    break;
                case 5:
                    dialog.show();
                    GmHelper = new IabHelper(ActivationActivity.this, PurchaseUtils.Base64EncodedPublicKey[result]);
                    GmHelper.startSetup(result1 -> GmHelper.queryInventoryAsync(GmGotInventoryListener));
                    break;
                case 6:
                    intent = new Intent(ActivationActivity.this, PurchaseDrarariaActivity.class);
                    intent.putExtra("userInfo", FullName.getText().toString() + ":" + Mobile.getText().toString());
                    intent.putExtra("isFreeRequest", true);
                    startActivityForResult(intent, 10);
                    break;
                case 8:
                    // If building or setting up the id 8 helper throws, the dialog is hidden and
                    // the message for a missing market app is shown.
                    try {
                        dialog.show();
                        MmHelper = new util.myket.IabHelper(ActivationActivity.this, PurchaseUtils.Base64EncodedPublicKey[result]);
                        MmHelper.startSetup(result1 -> MmHelper.queryInventoryAsync(MmGotInventoryListener));
                    } catch (Exception e) {
                        dialog.hide();
                        Utills.ShowDialog(ActivationActivity.this, getString(R.string.نصب_نبودن_مایکت), false);
                    }
                    break;
                case 9:
                    dialog.hide();
                    CmHelper = new util.charkhoone.IabHelper(ActivationActivity.this, PurchaseUtils.Base64EncodedPublicKey[result]);
                    CmHelper.startSetup(result1 -> CmHelper.queryInventoryAsync(CmGotInventoryListener));
                    break;
            }
        }
    }

    /**
     * Parameters are market, type and the "CartID,CostPaid,ReagentCode" payload. A reply starting
     * with "0" clears the stored purchase keys and returns the market; any other reply returns 0.
     */
    private class SetDeviceActiveMode2WS extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            int market = Integer.parseInt(strings[0]);
            int type = Integer.parseInt(strings[1]);

            String result = CallWebSerices.SetDeviceActiveModeByProfile(G.ProdID, G.DeviceID, market, type, strings[2]);

            if (result.startsWith("0")) {
                G.preferences.edit()
                        .remove("AcceptReagent")
                        .remove("ReagentCode")
                        .remove("CartID")
                        .remove("CostPaid")
                        .apply();
                return Integer.parseInt(strings[0]);
            } else {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The main screen gets the market id on success or 0 on failure, and this activity
            // closes either way.
            MahsulatActivity.updateMainUI(result);
            finish();
        }
    }

    /**
     * Pairs the requested market id with the ReActive reply so onPostExecute knows which channel
     * started the check.
     */
    private class PreCheckWS extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... param) {
            return new String[]{param[0], CallWebSerices.ReActive(G.ProdID, G.DeviceID, G.AdditionalData)};
        }

        @Override
        protected void onPostExecute(String[] result) {
            dialog.hide();
            int Market = Integer.parseInt(result[0]);
            dialog.setMessage(getString(R.string.صبر_کنید));

            // A reply beginning "93,10" activates at once with this market. Otherwise only market
            // 2 goes on to fetch the amount; any other market just ends with the dialog hidden.
            if (result[1].startsWith("93,10")) {
                setActive(Market);
            } else if (Market == 2) {
                new GetAmountWS().execute("-");
            }
        }
    }

    /**
     * The amount string from the service is passed through unchanged as "AmountInfo" to
     * PurchaseStartActivity, which returns with request code 10.
     */
    private class GetAmountWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return CallWebSerices.GetAmount(G.ProdID, strings[0], 3);
        }

        @Override
        protected void onPostExecute(String s) {
            Intent intent = new Intent(ActivationActivity.this, PurchaseStartActivity.class);
            intent.putExtra("AmountInfo", s);
            intent.putExtra("userInfo", FullName.getText().toString() + ":" + Mobile.getText().toString());
            intent.putExtra("market", 2);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * The arguments are forwarded in the order the inventory handlers build them. The reply holds
     * a status, a market id, a cost and a reagent flag.
     */
    private class MarketIsValidateWS extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(String... strings) {
            return CallWebSerices.MarketIsValidate(strings);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // Only status "0" counts. Non-digits are stripped from the cost, so "12,000" becomes
            // 12000. "AcceptReagent" is true only when result[3] is "3". "setResult" is stored
            // first so that setActive reads it back and removes it.
            if (result[0].equals("0")) {
                int market = Integer.parseInt(result[1]);
                String cost = result[2].replaceAll("[^0-9]", "");

                G.preferences.edit()
                        .putInt("setResult", market)
                        .putBoolean("AcceptReagent", result[3].equals("3"))
                        .putString("ReagentCode", "\u0646\u0627\u0634\u0646\u0627\u0633")
                        .putLong("CostPaid", Long.parseLong(cost))
                        .apply();

                setActive(market);
                G.mIsPremium = true;
                finish();
            }

            // The dialog is hidden whatever the validation result was.
            dialog.hide();
        }
    }
}
