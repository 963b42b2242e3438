/*
 * Lets the user buy a gift pack for someone else by one of two payment paths. onCreate turns the
 * "PackInfo" extra into radio buttons for the packs, and shows one pay button chosen by a bit mask
 * and G.ALLOW_ACTIVE_DIRECT. pay1 buys the checked pack's tag as an in-app product through
 * Poolakey; onActivityResult then consumes the purchase and reports the gift with SetGiftInfoWS.
 * pay2 asks PayRequestWS for an authority code and opens a web payment page. That page's return
 * reaches onStart as intent data and is also reported through SetGiftInfoWS. The progress dialog
 * is created in onStart, so the click listeners rely on onStart having run first.
 */
package ir.drararia.SmartQuran2.gift;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.ConnectionState;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.cafebazaar.poolakey.request.PurchaseRequest;
import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

public class GiftPayShow extends AppCompatActivity {
    /**
     * Shared progress dialog, shown before a purchase or gift report starts and hidden or
     * dismissed by the matching callback; it is null until the first onStart.
     */
    public ProgressDialogEx dialog;
    public TextView FN;
    public TextView MB;

    /**
     * SKU of the pack picked for the in-app purchase, set on each pay1 click from the checked
     * radio button's tag; being static, it is shared by every instance of the screen.
     */
    static String SKU_PREMIUM = "";

    static final int RC_REQUEST = 10002;
    /**
     * Request code passed in every PurchaseRequest; payment.onActivityResult uses it to match the
     * store's result to this purchase.
     */
    private static final int PURCHASE_REQUEST_CODE = 1000;
    static final String TAG = "CustomPremium";


    private Payment payment;
    private Connection paymentConnection;
    private String payload = "ahsjahsdjnsxznxbsjdjlsadjksahd";
    private String dynamicPrice = "";
    /**
     * Public key handed to SecurityCheck.Enable so the library checks the signature of purchase
     * data before it reports success.
     */
    private String rsa_public_key = "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwDry274oDNAVeXO1jWMQuhgOnJtLuqaIwFuEP/HHnxE49jRGguYZC4n5YN9hVBAl9ZopDm+GSs25Vy2DTjHn0OwkjulRSo5M/eYoE7GpRq4Q5relf7mg5svQr0EbGxBnm7FJcBOP+GAE9/LCgOEEIE9BQ+cgqvngbYZo5LjTlUTb3pZOLjhK35wgbTfGr/ifkNtKKsgXli3GWD2kboA9o1300gk/yUPvcYA8mjO2IECAwEAAQ==";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_pay_show);
        String packinfo="";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            packinfo = getIntent().getExtras().getString("PackInfo", "");

        } else if (getIntent().getData() == null) { // a payment's return (onStart) comes with no extras
            finish();
        }
        // PackInfo is comma separated: field 1 must be "10", field 2 is the pay-method bit mask
        // and field 3 holds the packs joined by "%". For example, "x,10,1,5&skuA&a&Gold&50000"
        // gives one pack and mask 1. Fewer than four fields stops setup before the payment
        // connection is made or any pay button gets a listener, and a non-numeric field 2 makes
        // parseInt throw.
        String[] packinfos = packinfo.split(",");
        if (packinfos.length < 4)
            return;
        String appAccess = "10";
        if (!packinfos[1].equals(appAccess))
            return;
        int payAccess = Integer.parseInt(packinfos[2]);
        String filledPacks = packinfos[3];
        String[] packs = filledPacks.split("%");
        RadioGroup ll = (RadioGroup) findViewById(R.id.payList);

        LinearLayout.LayoutParams layoutParamsLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLL.weight = 1.0f;

        // each pack is "id&sku&...&title&price"
        for (String pack : packs) {
            String[] packitems = pack.split("&");
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            params.weight = 1;

            RadioButton radioButton1 = new RadioButton(this);
            // The first field becomes the view id, so it must be an integer and distinct among
            // packs for getCheckedRadioButtonId and findViewById to find the right button. The
            // second field, kept as the tag, is what both pay paths send as the pack's identifier,
            // and the fourth is the shown label.
            radioButton1.setId(Integer.parseInt(packitems[0]));
            radioButton1.setTag(packitems[1]);
            radioButton1.setText(packitems[3]);
            radioButton1.setTypeface(G.fontDefault);
            radioButton1.setPadding(5, 5, 5, 5);
            radioButton1.setLayoutParams(params);
            if (packitems.length < 100 || Integer.parseInt(packitems[4]) <= 6000000 || G.ALLOW_ACTIVE_DIRECT)
                ll.addView(radioButton1);
        }

        boolean debugMode=true;
        // SecurityCheck.Enable with the key makes the library verify signatures; the Payment built
        // from it serves connect, purchaseProduct, onActivityResult and consumeProduct below.
        PaymentConfiguration paymentConfiguration = new PaymentConfiguration(
                new SecurityCheck.Enable(rsa_public_key), debugMode
        );

        payment = new Payment(getApplicationContext(), paymentConfiguration);

        // The connection is opened once per creation and kept, because pay1 starts a purchase only
        // while its state is Connected. The callbacks only log, and each lambda returns null to
        // satisfy the Kotlin Unit-returning function type.
        paymentConnection = payment.connect(connectionCallback -> {

            connectionCallback.connectionSucceed(() -> {
                Log.d("POOOOOOLaki",
                        getString(R.string.general_service_connection_connected_text));
                return null;
            });

            connectionCallback.connectionFailed(throwable -> {
                Log.d("POOOOOOLaki",
                        getString(R.string.general_service_connection_failed_text));
                return null;
            });

            connectionCallback.disconnected(() -> {
                Log.d("POOOOOOLaki",
                        getString(R.string.general_service_connection_not_connected_text));
                return null;
            });

            return null;
        });





        Button pay1 = (Button) findViewById(R.id.pay1);
        Button pay2 = (Button) findViewById(R.id.pay2);
        // At most one button shows: pay1 needs bit 1 of the mask and G.ALLOW_ACTIVE_DIRECT false,
        // while pay2 needs bit 2 and the flag true. With mask 3 and the flag false only pay1 is
        // visible; with mask 1 and the flag true neither is.
        pay1.setVisibility((((payAccess & 1) == 1) && !G.ALLOW_ACTIVE_DIRECT) ? View.VISIBLE : View.GONE);
        pay2.setVisibility((((payAccess & 2) == 2) && G.ALLOW_ACTIVE_DIRECT) ? View.VISIBLE : View.GONE);
        FN = ((TextView) findViewById(R.id.GiftFullName));
        MB = ((TextView) findViewById(R.id.GiftMobile));


        // One-element arrays let the anonymous listeners write these locals, which must stay
        // effectively final.
        final String[] FullName = new String[1];
        final String[] Mobile = new String[1];
        final RadioGroup finalPayGroup = (RadioGroup) findViewById(R.id.payList);

        pay1.setOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FullName[0] = FN.getText().toString();
                        Mobile[0] = MB.getText().toString();
                        // The name needs at least five characters and the mobile exactly eleven;
                        // the same checks guard pay2.
                        if (FullName[0].length() < 5) {
                            Utills.ShowDialog(GiftPayShow.this, getString(R.string.هدیه_تکمیل_اطلاعات), false);
                            return;
                        } else if (Mobile[0].length() != 11) {
                            Utills.ShowDialog(GiftPayShow.this, getString(R.string.هدیه_ورود_موبایل), false);
                            return;
                        }

                        try {
                            // The in-app path needs the store app installed, checked by its
                            // package name, before the dialog or the connection is touched.
                            boolean isInstalledBazzar = Utills.isPackageInstalled("com.farsitel.bazaar");
                            if (!isInstalledBazzar) {
                                Utills.ShowDialog(GiftPayShow.this, getString(R.string.نصب_نبودن_بازار), false);
                                return;
                            }
                            RadioButton chk;
                            int id1 = finalPayGroup.getCheckedRadioButtonId();
                            chk = (RadioButton) findViewById(id1);
                            // getCheckedRadioButtonId gives -1 when nothing is checked,
                            // findViewById then returns null, and the user is asked to pick a
                            // pack.
                            String Paymentname1 = chk != null ? chk.getText().toString() : null;
                            if (Paymentname1 == null) {
                                Utills.ShowDialog(GiftPayShow.this, getString(R.string.هدیه_انتخاب_بسته), false);
                                return;
                            }
                            SKU_PREMIUM = chk.getTag().toString();
                            // Shown here and hidden by the flow callbacks once the store's screen
                            // opens or fails to open.
                            dialog.show();


                            if (paymentConnection.getState() == ConnectionState.Connected.INSTANCE) {
                                // The purchase outcome arrives through onActivityResult with
                                // PURCHASE_REQUEST_CODE, not in this callback, which only learns
                                // whether the flow started.
                                payment.purchaseProduct(
                                        GiftPayShow.this,
                                        new PurchaseRequest(SKU_PREMIUM, PURCHASE_REQUEST_CODE, payload, dynamicPrice),
                                        purchaseFlow -> {

                                            purchaseFlow.purchaseFlowBegan(() -> {
                                                dialog.hide();
                                                Log.d("POOOOOOLaki",
                                                        getString(R.string.general_purchase_flow_began_message));
                                                return null;
                                            });

                                            purchaseFlow.failedToBeginFlow(throwable -> {
                                                dialog.hide();
                                                Log.d("POOOOOOLaki",
                                                        getString(R.string.general_purchase_failed_message));
                                                return null;
                                            });

                                            return null;
                                        });

                            }

                        } catch (Exception ex) {
                            // Any exception on this path, from the install check through the
                            // purchase call, ends in a generic purchase-error dialog.
                            Utills.ShowDialog(GiftPayShow.this, getString(R.string.خطا_در_فرآیند_خرید), false);
                        }

                    }
                });
        pay2.setOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FullName[0] = FN.getText().toString();
                        Mobile[0] = MB.getText().toString();
                        if (FullName[0].length() < 5) {
                            Utills.ShowDialog(GiftPayShow.this, getString(R.string.هدیه_تکمیل_اطلاعات), false);
                            return;
                        } else if (Mobile[0].length() != 11) {
                            Utills.ShowDialog(GiftPayShow.this, getString(R.string.هدیه_ورود_موبایل), false);
                            return;
                        }


                        RadioButton chk;
                        int id1 = finalPayGroup.getCheckedRadioButtonId();
                        chk = (RadioButton) findViewById(id1);
                        String Paymentname1 = chk != null ? chk.getText().toString() : null;
                        if (Paymentname1 == null) {
                            Utills.ShowDialog(GiftPayShow.this, getString(R.string.هدیه_انتخاب_بسته), false);
                            return;
                        }

                        // The web-service argument joins tag, name and mobile with "$", including
                        // a trailing one, e.g. "skuA$abcde$01234567890$".
                        new PayRequestWS().execute(chk.getTag().toString() + "$" + FN.getText().toString() + "$" + MB.getText().toString() + "$");

                        // Name and mobile are locked once sent, so the shown values match what the
                        // payment request carried.
                        FN.setEnabled(false);
                        MB.setEnabled(false);

                    }
                });


    }

    public class PayRequestWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String resultWS = "";
            // Runs off the UI thread: it sends the product, device and additional data held in G
            // together with the joined pack string, and returns the raw response.
            resultWS = CallWebSerices.PayRequest(G.ProdID, G.DeviceID, G.AdditionalData, params[0]);

            return resultWS;
        }

        @Override
        protected void onPostExecute(String result) {

            // Only a response starting with "106,10" continues. Its third comma field is the
            // authority code put into the payment page address, the browser is opened and this
            // screen closes. The page's return comes back as intent data read in onStart. Any
            // other response leaves the screen as it is, with the fields still disabled.
            if (result.startsWith("106,10")) {

                String[] columnsSplit = result.split(",");
                String authorityCode = columnsSplit[2];

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(android.net.Uri.parse("http://license.payment.example/Pay.aspx?MID=1&CID=" + authorityCode));
                startActivity(intent);
                finish();


            }

        }
    }


    public class SetGiftInfoWS extends AsyncTask<String, String, String> {
        String[] columnsSplit = null;

        @Override
        protected String doInBackground(String... params) {
            String resultWS = "";


            // The first parameter is parsed as an int and the second is passed as text. onStart
            // sends "10" with the returned reference, and onActivityResult sends "0" with tag,
            // token, name and mobile joined by "&".
            resultWS = CallWebSerices.SetGiftInfo(G.ProdID, G.DeviceID, Integer.parseInt(params[0]), params[1], G.AdditionalData);

            return resultWS;
        }

        @Override
        protected void onPostExecute(String result) {
            // This function is called when WS is completed and runs on UI thread
            columnsSplit = result.split(",");
            dialog.dismiss();
            // Field 1 of the response is the status. 11, 15 or 22 carry the gift id in field 2,
            // which opens the gift data screen with it under "GID" and closes this one. 26 only
            // closes, and any other status keeps the screen open with the dialog dismissed.
            if (columnsSplit[1].equals("11") || columnsSplit[1].equals("15") || columnsSplit[1].equals("22")) {
                int GiftId = Integer.parseInt(columnsSplit[2]);

                Intent gift_enter_data = new Intent(GiftPayShow.this, GiftEnterDataSplashActivity.class);
                gift_enter_data.putExtra("GID", GiftId);
                startActivityForResult(gift_enter_data, 200);
                finish();
            } else if (columnsSplit[1].equals("26")) {
                finish();
            }

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Intent paymentRes = getIntent();
        // The dialog is made once, on the first onStart, which runs before any click so the
        // listeners can show it.
        if (dialog == null) {
//                    creating process dialog
            dialog = new ProgressDialogEx(GiftPayShow.this);
            dialog.setMessage(getString(R.string.صبر_کنید));
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
        }
        // Data is present only when the web payment returns into this activity; its "result" query
        // parameter picks the outcome and "q" carries the reference.
        Uri data = paymentRes.getData();
        if (data != null) {
            String result_param = data.getQueryParameter("result");
            String refid_param = data.getQueryParameter("q");
            if (result_param != null) {
                Log.d("Payyy", result_param);
                if (result_param.equals("0") && refid_param != null) {
                    dialog.show();

                    // The reference arrives with plus signs written as "^PLUS^", which are
                    // restored before reporting, e.g. "ab^PLUS^cd" becomes "ab+cd".
                    new SetGiftInfoWS().execute("10", refid_param.replace("^PLUS^", "+"));
                } else if (result_param.equals("1")) {
                    Utills.ShowDialog(this, getString(R.string.هدیه_خرید_اشکال), true);
                } else if (result_param.equals("2")) {
                    Utills.ShowDialog(this, getString(R.string.هدیه_خرید_تکمیل_نشد), true);
                } else if (result_param.equals("3")) {
                    Utills.ShowDialog(this, getString(R.string.هدیه_خرید_خطا), true);
                } else {
                    Utills.ShowDialog(this, getString(R.string.هدیه_خرید_نامشخص), true);
                }
            }
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so every view inflated here passes through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hands the result to the library, which reports success, cancel or failure through these
        // callbacks; cancel and failure close the screen.
        payment.onActivityResult(requestCode, resultCode, intent, purchaseResult -> {

            purchaseResult.purchaseSucceed(purchaseInfo -> {

                // Consuming the token lets the same product be bought again for another gift.
                consumePurchasedItem(purchaseInfo.getPurchaseToken());

                Log.d("POOOOOOLaki",
                        getString(R.string.general_purchase_succeed_message));

                final RadioGroup finalG1 = ((RadioGroup) findViewById(R.id.payList));
                // The report reads the tag of the pack still checked in the list, so the selection
                // made before the purchase is what gets reported with the token, name and mobile.
                new SetGiftInfoWS().execute("0", findViewById(finalG1.getCheckedRadioButtonId()).getTag().toString() + "&" + purchaseInfo.getPurchaseToken() + "&" + FN.getText().toString() + "&" + MB.getText().toString());
                dialog.dismiss();

                return null;
            });

            purchaseResult.purchaseCanceled(() -> {

                Log.d("POOOOOOLaki",
                        getString(R.string.general_purchase_cancelled_message));
                finish();

                return null;
            });


            purchaseResult.purchaseFailed(throwable -> {

                Log.d("POOOOOOLaki",
                        getString(R.string.general_purchase_failed_message));
                finish();

                return null;
            });


            return null;
        });

    }

    /**
     * Asks the library to consume the purchase; both outcomes are only logged, and the gift report
     * in onActivityResult is sent without waiting for this.
     */
    private void consumePurchasedItem(String purchaseToken) {

        payment.consumeProduct(purchaseToken,
                consumeCallback -> {

                    consumeCallback.consumeSucceed(() -> {

                        Log.d("POOOOOOLaki",
                                getString(R.string.general_consume_succeed_message));

                        return null;
                    });

                    consumeCallback.consumeFailed(throwable -> {

                        Log.d("POOOOOOLaki",
                                getString(R.string.general_consume_failed_message));

                        return null;
                    });

                    return null;
                });


    }

}
