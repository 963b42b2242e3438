/*
 * Runs the screen that either starts a paid activation or finishes one when the payment page sends
 * the user back. When launched with extras, it parses the price string into marketData and
 * marketPrice and prepares the billing client for the chosen market. The payment button then
 * checks the name and mobile fields and starts either a bank sale request or a store purchase
 * flow. Store results return through the purchase listeners or onActivityResult and are confirmed
 * by MarketIsValidateWS. A launch with a URI instead reads the result query parameters and may run
 * AsyncCallWS. The steps hand values to each other through G.preferences keys such as setResult,
 * CartID, CostPaid, ReagentCode and tempUserInfo.
 */
package ir.drararia.Purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.ConnectionState;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.cafebazaar.poolakey.request.PurchaseRequest;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.MahsulatActivity;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import util.google.IabResult;
import util.google.Purchase;

/**
 * Holds the market choice, SKU and price tables for a single purchase. Fields filled in onCreate
 * are read later by the click handlers, listeners and AsyncTasks, so they must be set before the
 * payment button can be used.
 */
public class PurchaseStartActivity extends Activity {

    public ProgressDialogEx dialog;
    public TextView FN, MB, amount, DS;
    /**
     * These are one-element arrays so the anonymous click listener can store the values the user
     * typed. AsyncCallWS later reads fn[0] and mb[0] to build its info string.
     */
    final String[] fn = new String[1];
    final String[] mb = new String[1];
    final String[] ds = new String[1];

    /**
     * Market code taken from the launching extras. Code 2 runs the bank path and 4, 5, 8 and 9 use
     * the store helpers. Any other value makes the payment button do nothing once validation
     * passes, because the switch has no default.
     */
    int market = 0;
    /**
     * Labels and prices parsed from AmountInfo. Index 0 is the base price, and GetAmountWS may
     * switch to index 1 or 2. A label of "-" means no text is shown for that slot.
     */
    String[] marketData = new String[3];
    long[] marketPrice = new long[3];
    private Payment payment;
    private Connection paymentConnection;
    private final String dynamicPrice = "";
    /**
     * Store product id in use. It starts at tier 0 for the market and GetAmountWS may replace it.
     * Every purchase listener ignores purchases whose SKU differs from it.
     */
    String SKU_CURRENT = "";
    private static final int PURCHASE_REQUEST_CODE = 1000;
    public Button detecting;

    /**
     * Only the helper for the selected market is created in onCreate; the others stay null.
     */
    util.charkhoone.IabHelper CmHelper;
    util.myket.IabHelper MmHelper;
    util.google.IabHelper GmHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_direct_activity);
        // Builds the wait dialog that cannot be cancelled. The background tasks show it before
        // they start and hide it in their callbacks.
        if (dialog == null) {
            dialog = new ProgressDialogEx(this);
            dialog.setMessage(getString(R.string.صبر_کنید));
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
        }

        Intent intent = getIntent();
        Uri data = intent.getData();
        String userInfo = null;
        String amountInfo = "";
        // A data URI means the payment page has reopened this screen. The user info saved under
        // tempUserInfo before leaving is read back from preferences.
        if (data != null) {
            userInfo = G.preferences.getString("tempUserInfo", "");
            Uri uri = getIntent().getData();
            if (uri != null) {
                String result = uri.getQueryParameter("result");
                String message = uri.getQueryParameter("q");
                if (result != null) {
                    Log.d("Payyy", result);
                    // A result of "38" with a message only shows that message and returns early,
                    // which also skips wiring the cancel button below. Any other result value
                    // falls through to the matching dialog.
                    if (result.equals("38") && message != null) {
                        Utills.ShowDialog(PurchaseStartActivity.this, "تست با موفقیت انجام شد: " + message, true);
                        return;
                    } else if (result.equals("0") && message != null) {
                        dialog.show();
                        // A result of "0" passes the stored user info and the message to
                        // AsyncCallWS. Text written as ^PLUS^ in the link reaches the service as a
                        // plus sign.
                        new AsyncCallWS().execute(userInfo, message.replace("^PLUS^", "+"));
                    } else if (result.equals("1")) {
                        Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.تلاش_مجدد), true);
                    } else if (result.equals("2")) {
                        Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.هدیه_خرید_تکمیل_نشد), true);
                    } else if (result.equals("3")) {
                        Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.هدیه_خرید_خطا), true);
                    } else {
                        Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.هدیه_خرید_نامشخص), true);
                    }
                }
            }
        } else {
            // Without a data URI the extras are required; if they are missing the screen closes at
            // once.
            final Bundle extras = getIntent().getExtras();

            market = 0;
            if (extras != null) {
                market = extras.getInt("market", 0);
                SKU_CURRENT = getCurrentSKU(0, market);
                amountInfo = extras.getString("AmountInfo", "");
                userInfo = extras.getString("userInfo", ":");
            } else {
                finish();
                return;
            }
            amount = findViewById(R.id.amount);
            // AmountInfo must hold labels and prices separated by a colon, with three
            // comma-separated items on each side. For example, "A,B,C:1000,800,600" gives
            // marketData {A,B,C} and marketPrice {1000,800,600}. The default "" has no second
            // part, so indexing it throws here.
            String temp1 = amountInfo.split(":")[0];
            String temp2 = amountInfo.split(":")[1];
            marketData = temp1.split(",");
            String temp3 = temp2.split(",")[0];
            String temp4 = temp2.split(",")[1];
            String temp5 = temp2.split(",")[2];
            marketPrice[0] = Long.parseLong(temp3);
            marketPrice[1] = Long.parseLong(temp4);
            marketPrice[2] = Long.parseLong(temp5);
            String RelayData;
            // Builds a local reply in the 109^10^index^text^ layout that checkingData expects,
            // using discount index 0 and the base label and price.
            if (marketData[0].equals("-"))
                RelayData = "109^10^0^" + "" + "^";
            else RelayData = "109^10^0^هزینه فعالسازی " + marketData[0] + "^" + marketPrice[0];
            switch (market) {
                case 4:
                    // Creates the Poolakey client with this market's public key for signature
                    // checks. The connection callbacks only log, so the purchase code checks the
                    // connection state when the button is clicked.
                    PaymentConfiguration paymentConfiguration = new PaymentConfiguration(new SecurityCheck.Enable(PurchaseUtils.Base64EncodedPublicKey[market]), true);
                    payment = new Payment(getApplicationContext(), paymentConfiguration);
                    paymentConnection = payment.connect(it -> {
                        it.connectionSucceed(() -> {
                            Log.d("POOOOOOLaki", getString(R.string.general_service_connection_connected_text));
                            return null;
                        });
                        it.connectionFailed(e -> {
                            Log.d("POOOOOOLaki", getString(R.string.general_service_connection_failed_text));
                            return null;
                        });
                        it.disconnected(() -> {
                            Log.d("POOOOOOLaki", getString(R.string.general_service_connection_not_connected_text));
                            return null;
                        });
                        return null;
                    });
                    break;
                case 5:// google
                    // The setup results are not inspected. Any exception from the later
                    // launchPurchaseFlow call is caught at click time and shown as an error
                    // dialog.
                    GmHelper = new util.google.IabHelper(PurchaseStartActivity.this, PurchaseUtils.Base64EncodedPublicKey[market]);
                    GmHelper.startSetup(new util.google.IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                        }
                    });
                    break;
                case 8:// myket
                    MmHelper = new util.myket.IabHelper(PurchaseStartActivity.this, PurchaseUtils.Base64EncodedPublicKey[market]);
                    MmHelper.startSetup(new util.myket.IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(util.myket.IabResult result) {
                        }
                    });
                    break;
                case 9:// charkhoone
                    CmHelper = new util.charkhoone.IabHelper(PurchaseStartActivity.this, PurchaseUtils.Base64EncodedPublicKey[market]);
                    CmHelper.startSetup(new util.charkhoone.IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(util.charkhoone.IabResult result) {
                        }
                    });
                    break;
            }

            // Called with showData false, so no notice appears; it only closes the screen if the
            // prefix does not match.
            checkingData(RelayData, false);

            detecting = findViewById(R.id.detecting);


            FN = findViewById(R.id.GiftFullName);
            MB = findViewById(R.id.GiftMobile);
            DS = findViewById(R.id.edtDiscount);

            // userInfo is expected as name:mobile. If it has no colon, indexing throws and both
            // fields fall back to "--", which the length checks on click then reject. The fields
            // stay hidden either way, so their values come only from here.
            try {
                FN.setText(userInfo.split(":")[0]);
                MB.setText(userInfo.split(":")[1]);
                FN.setVisibility(View.GONE);
                MB.setVisibility(View.GONE);
            } catch (Exception ex) {
                FN.setText("--");
                MB.setText("--");
                FN.setVisibility(View.GONE);
                MB.setVisibility(View.GONE);
            }
            final Button btnPayment = findViewById(R.id.payment);
            btnPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fn[0] = FN.getText().toString();
                    mb[0] = MB.getText().toString();
                    ds[0] = DS.getText().toString();
                    // Checks run in order: connectivity, then name length, then mobile length.
                    // Each failure shows a message and leaves the fields editable.
                    if (!ConnectionDetector.isConnected(G.context)) {
                        Toast.makeText(G.context, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
                    } else if (fn[0].length() < 5) {
                        Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.هدیه_تکمیل_اطلاعات), false);
                    } else if (mb[0].length() != 11) {
                        Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.هدیه_ورود_موبایل), false);
                    } else {
                        // This name opens the payment page in test mode
                        if (fn[0].equals("3g2291")) {
                            Intent i2 = new Intent("android.intent.action.VIEW");
                            i2.setData(Uri.parse("http://license.payments.example/FinalPay.aspx" + "?test=1234"));
                            startActivity(i2);
                            finish();
                            return;
                        }
                        // The fields are locked once a payment starts. The name, mobile and
                        // discount code are saved, with $ separators for the user info, so the
                        // return-through-URI path and setActive can read them back.
                        FN.setEnabled(false);
                        MB.setEnabled(false);
                        DS.setEnabled(false);
                        G.preferences.edit().putString("tempUserInfo", fn[0] + "$" + mb[0] + "$").putString("ReagentCode", ds[0]).apply();

                        switch (market) {
                            case 2://Bank
                                dialog.show();
                                // Bank path: the sale request carries the discount code, name,
                                // mobile and a by:DevProd tag plus the product id, all joined by
                                // $.
                                new SaleRequestWS().execute(ds[0] + "$" + fn[0] + "$" + mb[0] + "$" + "by:DevProd" + G.ProdID);
                                break;
                            case 4:
                                // The purchase starts only if the Poolakey connection is already
                                // connected; otherwise the click does nothing. The result arrives
                                // in onActivityResult under RC_REQUEST[4].
                                if (paymentConnection.getState() == ConnectionState.Connected.INSTANCE) {
                                    payment.purchaseProduct(PurchaseStartActivity.this, new PurchaseRequest(SKU_CURRENT, PurchaseUtils.RC_REQUEST[market], PurchaseUtils.payload[market], ""), it -> {
                                        it.purchaseFlowBegan(() -> {
                                            Log.d("POOOOOOLaki", getString(R.string.general_purchase_flow_began_message));
                                            return null;
                                        });

                                        it.failedToBeginFlow(throwable -> {
                                            Log.d("POOOOOOLaki", getString(R.string.general_purchase_failed_message));
                                            return null;
                                        });
                                        return null;
                                    });
                                }
                                break;
                            case 5:// google
                                try {
                                    // The result reaches GmPurchaseFinishedListener after
                                    // onActivityResult hands it to the helper. Any exception
                                    // thrown while launching shows a purchase-error dialog
                                    // instead.
                                    GmHelper.launchPurchaseFlow(PurchaseStartActivity.this, SKU_CURRENT, PurchaseUtils.RC_REQUEST[market], GmPurchaseFinishedListener, PurchaseUtils.payload[market]);
                                } catch (Exception e) {
                                    Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.خطا_در_فرآیند_خرید), false);
                                }

                                break;
                            case 8:// myket
                                try {
                                    MmHelper.launchPurchaseFlow(PurchaseStartActivity.this, SKU_CURRENT, PurchaseUtils.RC_REQUEST[market], MmPurchaseFinishedListener, PurchaseUtils.payload[market]);
                                } catch (Exception e) {
                                    Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.خطا_در_فرآیند_خرید), false);
                                }
                                break;
                            case 9:// charkhoone
                                try {
                                    CmHelper.launchPurchaseFlow(PurchaseStartActivity.this, SKU_CURRENT, PurchaseUtils.RC_REQUEST[market], CmPurchaseFinishedListener, PurchaseUtils.payload[market]);
                                } catch (Exception e) {
                                    Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.خطا_در_فرآیند_خرید), false);
                                }
                                break;
                        }
                    }
                }
            });


            // The detect button asks the server to price the entered discount code. GetAmountWS
            // then picks the SKU tier and cost from the reply.
            detecting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ConnectionDetector.isConnected(G.context)) {
                        Toast.makeText(G.context, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
                    } else {
                        dialog.show();
                        new GetAmountWS().execute(DS.getText().toString().trim());
                    }
                }
            });
        }

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Confirms a store purchase with the server. The parameters are market code, package name,
     * SKU, purchase token and two "0" values. A reply starting with "0" marks the user premium and
     * stores responsed[1] as setResult. Any other reply stores 0 and shows the code in a dialog.
     */
    private class MarketIsValidateWS extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(String... input) {
            return CallWebSerices.MarketIsValidate(input);
        }

        @Override
        protected void onPostExecute(String[] responsed) {
            super.onPostExecute(responsed);
            if (responsed[0].equals(("0"))) {
                G.mIsPremium = true;
                G.preferences.edit().putInt("setResult", Integer.parseInt(responsed[1])).apply();
                finish();
            } else {
                G.preferences.edit().putInt("setResult", 0).apply();
                Utills.ShowDialog(PurchaseStartActivity.this, getString(R.string.Saba_active_code100) + " " + responsed[0], true);
            }
        }
    }

    /**
     * Every early exit hides the wait dialog. Only a purchase whose SKU matches SKU_CURRENT is
     * sent on for validation, here with market code 5.
     */
    util.google.IabHelper.OnIabPurchaseFinishedListener GmPurchaseFinishedListener = new util.google.IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (GmHelper == null) dialog.hide();
            else if (result.isFailure()) {
                dialog.hide();
            } else if (!gVerifyDeveloperPayload(purchase)) {
                dialog.hide();
            } else if (purchase.getSku().equals(SKU_CURRENT)) {
                new MarketIsValidateWS().execute("5", getPackageName(), SKU_CURRENT, purchase.getToken(), "0", "0");
            }
        }
    };

    /**
     * Follows the same order of checks as the listener above, but validates with market code 8.
     */
    util.myket.IabHelper.OnIabPurchaseFinishedListener MmPurchaseFinishedListener = new util.myket.IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(util.myket.IabResult result, util.myket.Purchase purchase) {
            if (MmHelper == null) dialog.hide();
            else if (result.isFailure()) {
                dialog.hide();
            } else if (!mVerifyDeveloperPayload(purchase)) {
                dialog.hide();
            } else if (purchase.getSku().equals(SKU_CURRENT)) {
                new MarketIsValidateWS().execute("8", getPackageName(), SKU_CURRENT, purchase.getToken(), "0", "0");
            }
        }
    };

    /**
     * Follows the same order of checks, but validates with market code 9.
     */
    util.charkhoone.IabHelper.OnIabPurchaseFinishedListener CmPurchaseFinishedListener = new util.charkhoone.IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(util.charkhoone.IabResult result, util.charkhoone.Purchase purchase) {
            if (CmHelper == null) dialog.hide();
            else if (result.isFailure()) {
                dialog.hide();
            } else if (!cVerifyDeveloperPayload(purchase)) {
                dialog.hide();
            } else if (purchase.getSku().equals(SKU_CURRENT)) {
                new MarketIsValidateWS().execute("9", getPackageName(), SKU_CURRENT, purchase.getToken(), "0", "0");
            }
        }
    };

    boolean gVerifyDeveloperPayload(Purchase p) {
        String developerPayload = p.getDeveloperPayload();
        return (developerPayload.equals("")) || (developerPayload.length() > 0);
    }

    boolean mVerifyDeveloperPayload(util.myket.Purchase p) {
        String developerPayload = p.getDeveloperPayload();
        return (developerPayload.equals("")) || (developerPayload.length() > 0);
    }

    boolean cVerifyDeveloperPayload(util.charkhoone.Purchase p) {
        String developerPayload = p.getDeveloperPayload();
        return (developerPayload.equals("")) || (developerPayload.length() > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == PurchaseUtils.RC_REQUEST[4]) {
            payment.onActivityResult(
                    requestCode,
                    resultCode,
                    data,
                    it -> {
                        // On success the Poolakey purchase token is sent to MarketIsValidateWS
                        // with market code 4. Cancel and failure only log, so the screen stays
                        // open for another try.
                        kotlin.Unit unused = it.purchaseSucceed(it1 -> {
                            Log.d("POOOOOOLaki", getString(R.string.general_purchase_succeed_message));
                            new MarketIsValidateWS().execute("4", getPackageName(), SKU_CURRENT, it1.getPurchaseToken(), "0", "0");
                            return null;
                        });
                        unused = it.purchaseCanceled(() -> {
                            Log.d("POOOOOOLaki", getString(R.string.general_purchase_cancelled_message));
                            return null;
                        });
                        unused = it.purchaseFailed(throwable -> {
                            Log.d("POOOOOOLaki", getString(R.string.general_purchase_failed_message));
                            return null;

                        });
                        return null;
                    });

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
     * Prefers the setResult stored by the validation tasks over ret, and removes the key first so
     * an old value is not reused. Stored 2 with ret -3 keeps 2, sends the activation and closes
     * the screen. Stored 0 with ret 1 uses 1. Stored 0 with ret -3 gives -3, so nothing is sent
     * and the screen stays open.
     */
    private void setActive(int ret) {
        int setResult = G.preferences.getInt("setResult", 0);
        G.preferences.edit().remove("setResult").apply();
        if (setResult <= 0) setResult = ret;
        if (setResult > 0) {
            boolean accept = G.preferences.getBoolean("AcceptReagent", false);
            // The discount code is sent only when AcceptReagent is set. GetAmountWS sets it for
            // index 2, and the bank sale reply sets it from its third field.
            String ReagentCode = accept ? G.preferences.getString("ReagentCode", "") : "";
            // The third argument joins the cart id, the paid cost and the optional discount code
            // with commas.
            new SetDeviceActiveMode2WS().execute(String.valueOf(setResult), "2", G.preferences.getString("CartID", "") + "," + G.preferences.getLong("CostPaid", 0) + "," + (accept ? ReagentCode : ""));
            if (ret == -3)
                finish();
        }
    }

    /**
     * Sends the activation level and profile. On a reply starting with "0" it clears the cart,
     * cost and discount keys and returns the level; otherwise it returns 0. Either way,
     * onPostExecute updates the main screen and closes this one.
     */
    private class SetDeviceActiveMode2WS extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            int result = Integer.parseInt(params[0]);
            int profile = Integer.parseInt(params[1]);
            if (CallWebSerices.SetDeviceActiveModeByProfile(G.ProdID, G.DeviceID, result, profile, params[2]).startsWith("0")) {
                G.preferences.edit().remove("AcceptReagent").remove("ReagentCode").remove("CartID").remove("CostPaid").apply();
                return Integer.parseInt(params[0]);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            MahsulatActivity.updateMainUI(result);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The connection exists only for market 4, so it is checked for null before disconnecting.
        if (paymentConnection != null)
            paymentConnection.disconnect();
        super.onDestroy();
    }

    /**
     * index selects the SKU tier: 0 when called from onCreate, or the discount index from
     * GetAmountWS. Markets with no table, such as 2, get an empty SKU.
     */
    private String getCurrentSKU(int index, int market) {
        switch (market) {
            case 4:
                return PurchaseUtils.BAZAAR_SKUS[index];
            case 5:
                return PurchaseUtils.PLAY_SKUS[index];
            case 8:
                return PurchaseUtils.MYKET_SKUS[index];
            case 9:
                return PurchaseUtils.CHARKHOONE_SKUS[index];
        }
        return "";
    }

    private class SaleRequestWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return CallWebSerices.SaleRequest(G.ProdID, G.DeviceID, G.AdditionalData, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply is split on commas. Field 2 sets AcceptReagent, field 3 is the cart id
            // used in the payment link, and field 4 is the paid cost. For example,
            // "106,10,true,55,9000" stores AcceptReagent true, CartID 55 and CostPaid 9000, then
            // opens the payment page for cart 55 in the browser and closes the screen.
            if (result.startsWith("106,10")) {
                Intent i2 = new Intent("android.intent.action.VIEW");
                G.preferences.edit()
                        .putString("CartID", result.split(",")[3])
                        .putBoolean("AcceptReagent", Boolean.parseBoolean(result.split(",")[2]))
                        .putLong("CostPaid", Long.parseLong(result.split(",")[4]))
                        .putInt("currentMarket", 2).apply();
                i2.setData(Uri.parse("http://license.payments.example/SabaPay.aspx" + "?MID=" + 2 +
                        "&CID=" + result.split(",")[3]));
                startActivity(i2);
                finish();
            }
        }
    }

    private class GetAmountWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return CallWebSerices.GetAmount(G.ProdID, params[0], 2);
        }

        @Override
        protected void onPostExecute(String result) {
            // For store markets (codes above 3), the third ^-separated field of the reply is the
            // price tier. A reply of "109^10^2^..." gives index 2, which selects SKU tier 2, sets
            // AcceptReagent true, sets CostPaid to marketPrice[2] and adds the discount label on a
            // new line. The rebuilt string keeps the 109^10^index prefix. For the bank market the
            // raw reply goes straight to checkingData.
            if (market > 3) {
                result = result.replace("^", "@");
                int index = Integer.parseInt(result.split("@")[2]);
                SKU_CURRENT = getCurrentSKU(index, market);
                result = "109^10^" + index + "^ " + (marketData[0].equals("-") ? "" : getString(R.string.هزینه) + ": " + marketData[0]);
                G.preferences.edit().putBoolean("AcceptReagent", index == 2)
                        .putInt("currentMarket", market)
                        .putLong("CostPaid", marketPrice[index]).apply();
                if (index > 0) {
                    result += marketData[index].equals("-") ? "" : "\n" + getString(R.string.تخفیف) + ": " + marketData[index];
                }
            }
            checkingData(result, true);
            dialog.hide();
        }
    }

    /**
     * Any input without the 109^10^ prefix closes the screen. When showData is set, the third
     * field decides the notice: "0" means an invalid discount code, and anything else means a
     * valid one.
     */
    private void checkingData(String input, boolean showData) {
        if (!input.startsWith("109^10^")) {
            finish();
        } else {
            input = input.replace("^", "@");
            String[] result = input.split("@");
            if (showData) {
                if (result[2].equals("0"))
                    Crouton.makeText(PurchaseStartActivity.this, getString(R.string.کدتخفیف_نامعتبر), G.ERROR_STYLE).show();
                else
                    Crouton.makeText(PurchaseStartActivity.this, getString(R.string.کدتخفیف_معتبر), G.INFO_STYLE).show();
            }

        }
    }

    /**
     * Finishes a direct activation once the payment page has returned. code[0] is the saved user
     * info and code[1] is the returned message. A null reply gives a failure pair. A reply that
     * does not start with "110," is replaced by "110,20," before showResult. If the second field
     * is 10 or 11, the third field is used as the sale code for verifyActive and, if that also
     * gives 10 or 11, for submitActive.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Object[]> {

        @Override
        protected Object[] doInBackground(String... code) {
            String info = fn[0] + "&" + mb[0] + "&-" + "&" + G.AdditionalData;
            String activeCode = CallWebSerices.requestDirectActive(G.ProdID, code[0], code[1], G.DeviceID, info);
            if (activeCode == null) {
                return new Object[]{false, "مشکل در تجزیه اطلاعات"};
            } else {
                // The temporary market and user info are cleared as soon as any reply arrives, so
                // a later launch does not reuse them.
                G.preferences.edit()
                        .remove("currentMarket")
                        .remove("tempUserInfo")
                        .apply();
                if (!activeCode.startsWith("110,")) {
                    activeCode = "110,20,";
                    return PurchaseDrarariaActivity.showResult(activeCode, PurchaseStartActivity.this);
                }
                String result = activeCode.split(",")[1];
                if (result.equals("10") || result.equals("11")) {
                    String saleCode = activeCode.split(",")[2];
                    activeCode = CallWebSerices.verifyActive(G.ProdID, code[0], G.DeviceID, info, saleCode);
                    result = activeCode.split(",")[1];
                    if (result.equals("10") || result.equals("11")) {
                        activeCode = CallWebSerices.submitActive(G.ProdID, code[0], G.DeviceID, info, saleCode);
                        return PurchaseDrarariaActivity.showResult(activeCode, PurchaseStartActivity.this);
                    } else {
                        return PurchaseDrarariaActivity.showResult(activeCode, PurchaseStartActivity.this);
                    }
                } else {
                    return PurchaseDrarariaActivity.showResult(activeCode, PurchaseStartActivity.this);
                }
            }
        }

        @Override
        protected void onPostExecute(Object[] res) {
            dialog.hide();
            if ((Boolean) res[0]) {
                G.mIsPremium = true;
                G.preferences.edit().putInt("setResult", 2).apply();
                finish();
            } else {
                G.preferences.edit().putInt("setResult", 0).apply();
                Utills.ShowDialog(PurchaseStartActivity.this, (String) res[1], true);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this screen's
     * layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
