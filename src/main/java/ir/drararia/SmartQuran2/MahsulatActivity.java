/*
 * Shows a list of companion products under a header that holds the activation controls, and runs
 * the in-app activation flow for this app. Either purchase button first asks a web service which
 * activation mode this device last used. Depending on the answer, the code opens
 * ActivationActivity, re-activates through PreCheckWS, or queries one store's purchases through
 * one of three IabHelper variants or the Poolakey Payment connection. An owned SKU is sent to
 * MarketIsValidateWS, and a success runs through setActive, SetDeviceActiveMode2WS and the static
 * updateMainUI, which hides the purchase controls and stores the premium flag in G.preferences.
 * LastActiveCheckWS sets isNew, hasData, FullName and Mobile before StartActivity reads them, and
 * one ProgressDialogEx is shown and hidden across all these async steps.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluejamesbond.text.DocumentView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.ConnectionState;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.callback.ConnectionCallback;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.Purchase.PurchaseDrarariaActivity;
import ir.drararia.Purchase.PurchaseUtils;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Mahsul;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import util.google.IabHelper;
import util.google.IabResult;
import util.google.Inventory;

/**
 * A saved CartID found at creation makes onCreate start AsyncCallWS to finish an interrupted
 * direct sale; everything else here is driven by the two purchase buttons and a hidden tap
 * counter.
 */
public class MahsulatActivity extends Activity {
    Activity activity = this;
    /**
     * Holds the most recently created instance, assigned in onCreate, so the static updateMainUI
     * has a context for its Crouton.
     */
    public static Activity m;
    /**
     * While true, the next inventory reply from any IabHelper listener consumes the purchases
     * instead of validating them; each listener sets it back to false when it takes that branch.
     */
    public static boolean isConsume=false;
    static  int flags;
    static String ShareText = "";
    /**
     * These views are static so the static updateMainUI can hide them; they point at the views of
     * the latest onCreate, not necessarily at those of the instance that started a task.
     */
    static DocumentView txtProfileLabel;
    static TextView txtReagentCountLabel;
    static TextView txtReagentCodeLabel;
    static TextView txtActivationLabel;
    static TextView txtActivationDetailLabel;
    static Button btnPurchaseNow;
    static Button btnPurchaseLast;
    LinearLayout pRight;
    LinearLayout pLeft;
    LinearLayout pUp;
    LinearLayout pBottom;
    /**
     * One dialog shared by every web-service task and store query; its message is swapped per step
     * and reset to the default text after a store result.
     */
    public ProgressDialogEx dialog;
    /**
     * True after btnPurchaseNow and false after btnPurchaseLast. It decides whether an empty or
     * failed store query opens ActivationActivity or shows a failure, and it is passed to
     * ActivationActivity as an extra.
     */
    boolean isNew=true;
    /**
     * Set when the last-active-mode reply has exactly four fields; only then are FullName and
     * Mobile forwarded to ActivationActivity.
     */
    boolean hasData = false;
    /**
     * Collects one character per tap on txtForConsume2 and is not cleared, so checkForConsume
     * tests the whole tap history each time.
     */
    String dataForConsume="";
    String FullName = "", Mobile = "";

    /**
     * Store helpers for modes 5, 9 and 8 in that order; each is created only when its mode is
     * reached and is released and nulled through disposHelper.
     */
    IabHelper GmHelper;
    util.charkhoone.IabHelper CmHelper;
    util.myket.IabHelper MmHelper;

    MahsulatAdaptor mahsuladptr;
    ArrayList<Mahsul> Mahsulat;

    private static final int PURCHASE_REQUEST_CODE = 1000;
    /**
     * Created in bInitService for mode 4; paymentConnection is read in the connected callback to
     * confirm the state before querying.
     */
    private Payment payment;
    private Connection paymentConnection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set on the window before setContentView inflates the layout.
        if(G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mahsulat_activity);
        // Every web-service call below passes G.DeviceID, so it is loaded first when it is still
        // null.
        if(G.DeviceID == null)
            SplashActivity.loadDeviceInfo();
        m = this;
        // The dialog is built once per instance and cannot be cancelled by the user, so each task
        // must hide it itself.
        if(dialog == null){
            dialog = new ProgressDialogEx(this);
            dialog.setMessage(getString(R.string.صبر_کنید));
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
        }

        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);

        // Each Mahsul gets an image name, a package name (a web address for the first entry) and
        // two display strings; MahsulatAdaptor renders them in this order.
        Mahsulat = new ArrayList<>();
        Mahsulat.add(new Mahsul("logo_sd", "http://shop.example/Cart2.aspx",
                "\u0628\u0633\u062a\u0647 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0647\u0645\u0631\u0627\u0647\u061b \u06a9\u0627\u0631\u062a \u062d\u0627\u0641\u0638\u0647 (MicroSD)",
                "\u062a\u0645\u0627\u0645 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u0635\u0648\u062a\u06cc \u0627\u0646\u062f\u0631\u0648\u06cc\u062f\u06cc \u0646\u06cc\u0627\u0632\u0645\u0646\u062f \u062f\u0627\u0646\u0644\u0648\u062f \u062d\u062c\u0645\u06cc \u0627\u0632 \u0641\u0627\u06cc\u0644 \u0647\u0627 \u0647\u0633\u062a\u0646\u062f. \u0627\u0632 \u0633\u0648\u06cc \u062f\u06cc\u06af\u0631\u060c \u0627\u06cc\u0646 \u0641\u0627\u06cc\u0644 \u0647\u0627 \u0641\u0636\u0627\u06cc \u0642\u0627\u0628\u0644 \u062a\u0648\u062c\u0647\u06cc \u0631\u0627 \u0646\u06cc\u0632 \u0628\u0647 \u062e\u0648\u062f \u0627\u062e\u062a\u0635\u0627\u0635 \u0645\u06cc \u062f\u0647\u0646\u062f. \u00ab\u0627\u067e \u0646\u0645\u0648\u0646\u0647\u00bb \u0628\u0627 \u0645\u062d\u0635\u0648\u0644\u06cc \u062c\u062f\u06cc\u062f\u060c \u0627\u06cc\u0646 \u0632\u062d\u0645\u062a \u0647\u0627 \u0648 \u0645\u0634\u06a9\u0644\u0627\u062a \u0627\u062d\u062a\u0645\u0627\u0644\u06cc \u0622\u0646 \u0631\u0627 \u0627\u0632 \u067e\u06cc\u0634 \u0631\u0648\u06cc \u0634\u0645\u0627 \u0628\u0631\u062f\u0627\u0634\u062a\u0647 \u0627\u0633\u062a \u0648 \u0647\u0632\u06cc\u0646\u0647 \u0647\u0627\u06cc \u0634\u0645\u0627 \u0631\u0627 \u0646\u06cc\u0632 \u06a9\u0627\u0647\u0634 \u0686\u0634\u0645\u06af\u06cc\u0631\u06cc \u062f\u0627\u062f\u0647 \u0627\u0633\u062a \u0648 \u062f\u06cc\u06af\u0631 \u0646\u06cc\u0627\u0632\u06cc \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0647\u0645 \u0646\u062e\u0648\u0627\u0647\u06cc\u062f \u062f\u0627\u0634\u062a.\n\n\u0627\u0632 \u0627\u06cc\u0646 \u067e\u0633 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0647\u0645\u06c0 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0631\u0627 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627 \u0635\u0648\u062a \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0622\u0646\u0647\u0627 \u0628\u0647 \u0635\u0648\u0631\u062a \u06cc\u06a9\u062c\u0627\u060c \u0628\u0631 \u0631\u0648\u06cc \u06cc\u06a9 \u062d\u0627\u0641\u0638\u06c0 \u062c\u0627\u0646\u0628\u06cc \u0648 \u0628\u0627 \u0642\u06cc\u0645\u062a\u06cc \u0628\u0627\u0648\u0631\u0646\u06a9\u0631\u062f\u0646\u06cc \u062a\u0647\u06cc\u0647 \u06a9\u0646\u06cc\u062f. \u062e\u0631\u06cc\u062f \u0622\u0633\u0627\u0646 \u0628\u0627 \u06cc\u06a9 \u067e\u0631\u062f\u0627\u062e\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc..."
        ));
        Mahsulat.add(new Mahsul("logo_mafatih","ir.drararia.SmartMafatih",
                "\u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0645\u0646\u062a\u062e\u0628 \u0645\u0641\u0627\u062a\u06cc\u062d",
                " \u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0645\u06c0 \u0642\u0633\u0645\u062a \u0647\u0627\u06cc \u0645\u0639\u0631\u0648\u0641 \u0648 \u067e\u0631\u0627\u0633\u062a\u0641\u0627\u062f\u06c0 \u06a9\u062a\u0627\u0628 \u0634\u0631\u06cc\u0641 \u0645\u0641\u0627\u062a\u06cc\u062d \u0627\u0644\u062c\u0646\u0627\u0646 \u0628\u0647 \u0635\u0648\u0631\u062a \u0635\u0648\u062a\u06cc \u0648 \u0628\u0627 \u0648\u06cc\u0698\u06af\u06cc \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u062f\u0631 \u0627\u062e\u062a\u06cc\u0627\u0631 \u0634\u0645\u0627 \u0642\u0631\u0627\u0631 \u062f\u0627\u0631\u062f. \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0628\u06cc\u0634 \u0627\u0632 360 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u0627\u0632 50 \u0645\u062f\u0627\u062d\u060c \u062a\u0646\u0648\u0639 \u0648 \u0642\u062f\u0631\u062a \u0627\u0646\u062a\u062e\u0627\u0628 \u0628\u0627\u0644\u0627\u06cc\u06cc \u0628\u0647 \u0634\u0645\u0627 \u0645\u06cc \u062f\u0647\u062f. \n\u062a\u0645\u0627\u0645 \u0635\u0648\u062a \u0647\u0627 \u0628\u0627 \u0645\u062a\u0646 \u0627\u0635\u0644\u06cc \u0647\u0645\u0627\u0647\u0646\u06af \u0627\u0646\u062f \u0648 \u0628\u0627 \u0644\u0645\u0633 \u06a9\u0631\u062f\u0646 \u0647\u0631 \u0639\u0628\u0627\u0631\u062a\u060c \u0635\u0648\u062a \u062f\u0639\u0627 \u0627\u0632 \u0627\u0648\u0644 \u0641\u0631\u0627\u0632 \u0622\u0646 \u0639\u0628\u0627\u0631\u062a \u067e\u062e\u0634 \u0645\u06cc \u0634\u0648\u062f\u061b \u0648 \u062f\u0631 \u067e\u0627\u06cc\u06cc\u0646 \u0635\u0641\u062d\u0647\u060c \u062a\u0631\u062c\u0645\u06c0 \u0641\u0631\u0627\u0632 \u062f\u0631 \u062d\u0627\u0644 \u067e\u062e\u0634 \u0631\u0627 \u0645\u06cc \u0628\u06cc\u0646\u06cc\u062f.  \n- \u0635\u0648\u062a \u0645\u0646\u062a\u062e\u0628 \u0628\u06cc\u0634 \u0627\u0632 150 \u062f\u0639\u0627 \u0648 \u0632\u06cc\u0627\u0631\u062a \u0627\u0632 \u06a9\u062a\u0627\u0628 \u0634\u0631\u06cc\u0641 \u0645\u0641\u0627\u062a\u06cc\u062d \u0627\u0644\u062c\u0646\u0627\u0646\n-  \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0628\u06cc\u0634 \u0627\u0632 360 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u0627\u0632 50 \u0645\u062f\u0627\u062d\n-  \u0627\u062f\u0639\u06cc\u0647 \u0627\u06cc\u0627\u0645 \u0647\u0641\u062a\u0647\u060c \u0645\u0646\u0627\u062c\u0627\u062a\u060c \u0632\u06cc\u0627\u0631\u062a \u0648 \u0635\u0644\u0648\u0627\u062a \u0627\u0647\u0644 \u0628\u06cc\u062a \u0639\u0644\u06cc\u0647\u0645 \u0627\u0644\u0633\u0644\u0627\u0645 \n-  \u0627\u062f\u0639\u06cc\u0647 \u0645\u0627\u0647\u200c\u0647\u0627\u06cc \u0631\u0645\u0636\u0627\u0646\u060c \u0631\u062c\u0628\u060c \u0634\u0639\u0628\u0627\u0646 \u0648 \u0630\u06cc\u200c\u0627\u0644\u062d\u062c\u0647 \n-  \u0628\u062e\u0634 \u0648\u06cc\u0698\u0647 \u0627\u0645\u0627\u0645 \u0632\u0645\u0627\u0646 (\u0639\u062c\u0644 \u0627\u0644\u0644\u0647 \u062a\u0639\u0627\u0644\u06cc \u0641\u0631\u062c\u0647 \u0627\u0644\u0634\u0631\u06cc\u0641)\n-  \u0627\u0645\u06a9\u0627\u0646 \u0627\u06cc\u062c\u0627\u062f \u0641\u0647\u0631\u0633\u062a \u0634\u062e\u0635\u06cc"));

        Mahsulat.add(new Mahsul("logo_nahj","ir.drararia.SmartNahjAlbalaghe",
                " \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0646\u0647\u062c \u0627\u0644\u0628\u0644\u0627\u063a\u0647",
                " \u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0645\u062a\u0646 \u06a9\u0627\u0645\u0644 (\u0639\u0631\u0628\u06cc \u0648 \u062a\u0631\u062c\u0645\u0647 \u0641\u0627\u0631\u0633\u06cc) \u06a9\u062a\u0627\u0628 \u06af\u0631\u0627\u0646\u0642\u062f\u0631 \u0646\u0647\u062c \u0627\u0644\u0628\u0644\u0627\u063a\u0647 \u0634\u0627\u0645\u0644: \u062e\u0637\u0628\u0647 \u0647\u0627\u060c \u0646\u0627\u0645\u0647 \u0647\u0627 \u0648 \u062d\u06a9\u0645\u062a \u0647\u0627\u06cc \u0627\u0645\u06cc\u0631\u0627\u0644\u0645\u0624\u0645\u0646\u06cc\u0646(\u0639) \u0628\u0647 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0634\u0645\u0627\u0633\u062a. \n\u0627\u0645\u06a9\u0627\u0646 \u062f\u06cc\u06af\u0631 \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0635\u0648\u062a \u0645\u062a\u0646 \u0639\u0631\u0628\u06cc \u0648 \u062a\u0631\u062c\u0645\u06c0 \u06af\u0648\u06cc\u0627 (\u0627\u0633\u062a\u0627\u062f \u062f\u0634\u062a\u06cc) \u0628\u0631\u0627\u06cc \u062a\u0645\u0627\u0645 \u0645\u062a\u0648\u0646 \u0628\u0627 \u0648\u06cc\u0698\u06af\u06cc \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0627\u0633\u062a. \u0628\u0647 \u06af\u0648\u0646\u0647 \u0627\u06cc \u06a9\u0647 \u0628\u0627 \u0644\u0645\u0633 \u0645\u062a\u0646 \u0647\u0631 \u0642\u0633\u0645\u062a\u060c \u0635\u0648\u062a \u0639\u0631\u0628\u06cc \u0648 \u062a\u0631\u062c\u0645\u0647 \u0641\u0627\u0631\u0633\u06cc \u0622\u0646 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u067e\u062e\u0634 \u0645\u06cc \u06af\u0631\u062f\u062f.\n- \u0627\u0645\u06a9\u0627\u0646 \u0627\u06cc\u062c\u0627\u062f \u0648 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0641\u0647\u0631\u0633\u062a \u0628\u0631\u06af\u0632\u06cc\u062f\u0647 \u0647\u0627\u06cc \u0634\u062e\u0635\u06cc\n- \u0627\u0645\u06a9\u0627\u0646 \u062c\u0633\u062a\u062c\u0648 \u062f\u0631 \u0639\u0646\u0627\u0648\u06cc\u0646 \u0647\u0631 \u0628\u062e\u0634\n- \u0627\u0645\u06a9\u0627\u0646 \u067e\u062e\u0634 \u067e\u06cc\u0648\u0633\u062a\u0647 \u0635\u0648\u062a \u0639\u0631\u0628\u06cc \u0648 \u06cc\u0627 \u062a\u0631\u062c\u0645\u06c0 \u0641\u0627\u0631\u0633\u06cc\n- \u0646\u0645\u0627\u06cc\u0634 \u0647\u0645\u0632\u0645\u0627\u0646 \u062a\u0631\u062c\u0645\u0647 \u0641\u0627\u0631\u0633\u06cc \u0639\u0628\u0627\u0631\u062a\n- \u0627\u0645\u06a9\u0627\u0646 \u0646\u0645\u0627\u06cc\u0634 \u0645\u062a\u0646 \u0639\u0631\u0628\u06cc \u0628\u0627 \u0631\u0633\u0645 \u0627\u0644\u062e\u0637 \u0648 \u0631\u0646\u06af \u0647\u0627\u06cc \u0645\u062e\u062a\u0644\u0641\n- \u0627\u0645\u06a9\u0627\u0646 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u062c\u0632\u0627\u06cc \u0635\u0648\u062a \u0642\u0633\u0645\u062a \u062f\u0644\u062e\u0648\u0627\u0647"));

        Mahsulat.add(new Mahsul("logo_sahife","ir.drararia.SmartSahife",
                " \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0635\u062d\u06cc\u0641\u0647 \u0633\u062c\u0627\u062f\u06cc\u0647",
                " \u062f\u0639\u0627\u0647\u0627\u06cc \u06af\u0631\u0627\u0646\u0642\u062f\u0631\u06cc \u06a9\u0647 \u0627\u0632 \u062c\u0627\u0646\u0628 \u0627\u0645\u0627\u0645 \u0633\u062c\u0627\u062f(\u0639) \u0631\u0648\u0627\u06cc\u062a \u0634\u062f\u0647 \u0627\u0646\u062f \u0631\u0627 \u062f\u0631 \u06cc\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0628\u0627 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0648 \u0648\u06cc\u0698\u06af\u06cc \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0648 \u0647\u0645\u0631\u0627\u0647  \u0628\u0627 \u062a\u0631\u062c\u0645\u0647 \u06af\u0648\u06cc\u0627\u06cc \u0641\u0627\u0631\u0633\u06cc \u062f\u0631 \u0627\u062e\u062a\u06cc\u0627\u0631 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u06cc\u062f.\n- \u0645\u062a\u0646 \u06a9\u0627\u0645\u0644 \u0635\u062d\u06cc\u0641\u0647 \u0633\u062c\u0627\u062f\u06cc\u0647 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627 \u062a\u0631\u062c\u0645\u0647 \u0634\u06cc\u0648\u0627\u06cc \u0627\u0633\u062a\u0627\u062f \u062d\u0633\u06cc\u0646 \u0627\u0646\u0635\u0627\u0631\u06cc\u0627\u0646\n- \u0645\u062a\u0646 \u06a9\u0627\u0645\u0644 \u0645\u0646\u0627\u062c\u0627\u062a \u062e\u0645\u0633\u0647 \u0639\u0634\u0631+\u0627\u062f\u0639\u06cc\u0647 \u0627\u06cc\u0627\u0645 \u0647\u0641\u062a\u0647 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627 \u062a\u0631\u062c\u0645\u0647\n- \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0635\u0648\u062a \u06a9\u0627\u0645\u0644 \u062a\u0645\u0627\u0645\u06cc \u062f\u0639\u0627\u0647\u0627 \u0628\u0627 \u0635\u062f\u0627\u06cc \u0633\u0647 \u0645\u062f\u0627\u062d\n- \u062a\u0631\u062c\u0645\u06c0 \u06af\u0648\u06cc\u0627(\u0635\u0648\u062a\u06cc) \u0628\u0631\u0627\u06cc \u062a\u0645\u0627\u0645\u06cc \u062f\u0639\u0627\u0647\u0627\n- \u0627\u0645\u06a9\u0627\u0646 \u067e\u062e\u0634 \u067e\u06cc\u0648\u0633\u062a\u0647 \u0635\u0648\u062a \u062f\u0639\u0627 \u0648 \u062a\u0631\u062c\u0645\u06c0 \u0641\u0631\u0627\u0632 \u0645\u0634\u062e\u0635 \u0634\u062f\u0647\u060c \u0641\u0642\u0637 \u0635\u0648\u062a \u062f\u0639\u0627 \u0648 \u06cc\u0627 \u0641\u0642\u0637 \u062a\u0631\u062c\u0645\u0647"));

        Mahsulat.add(new Mahsul("logo_wordbyword","ir.drararia.AmmaJoz",
                " \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0642\u0631\u0622\u0646\u06cc (\u06a9\u0644\u0645\u0647 \u0628\u0647 \u06a9\u0644\u0645\u0647) ",
                "\u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0643\u0647 \u0628\u0647 \u0646\u0648\u0639\u06cc \u062e\u0648\u062f\u0622\u0645\u0648\u0632 \u0631\u0648\u062e\u0648\u0627\u0646\u06cc \u0648 \u0631\u0648\u0627\u0646\u062e\u0648\u0627\u0646\u06cc \u06a9\u0644 \u0642\u0631\u0622\u0646 \u0643\u0631\u06cc\u0645 \u0647\u0645 \u0647\u0633\u062a \u0628\u0627 \u0644\u0645\u0633 \u0643\u0631\u062f\u0646 \u0647\u0631 \u0643\u0644\u0645\u0647 \u062f\u0631 \u0645\u062a\u0646\u060c \u0642\u0631\u0622\u0646 \u0628\u0627 \u0642\u0631\u0627\u0626\u062a \u0635\u062d\u06cc\u062d \u067e\u062e\u0634 \u0645\u06cc\u06af\u0631\u062f\u062f. \u0627\u0632 \u0627\u06cc\u0646 \u0648\u06cc\u0698\u06af\u06cc \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0631\u0627\u06cc \u062a\u0635\u062d\u06cc\u062d \u0642\u0631\u0627\u0626\u062a \u062e\u0648\u062f \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0648 \u062e\u0648\u062f\u062a\u0627\u0646 \u0642\u0631\u0622\u0646 \u0631\u0627 \u062a\u0644\u0627\u0648\u062a \u0643\u0646\u06cc\u062f \u0648 \u0647\u0631\u0643\u062c\u0627 \u0628\u0627 \u0645\u0634\u0643\u0644 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f\u06cc\u062f \u0628\u0631 \u0631\u0648\u06cc \u0622\u0646 \u0643\u0644\u0645\u0647 \u0636\u0631\u0628\u0647 \u0628\u0632\u0646\u06cc\u062f \u0648 \u062f\u06cc\u06af\u0631 \u0646\u06cc\u0627\u0632\u06cc \u0646\u06cc\u0633\u062a \u0627\u0632 \u0627\u0628\u062a\u062f\u0627 \u062a\u0627 \u0627\u0646\u062a\u0647\u0627\u06cc \u0622\u06cc\u0647 \u0631\u0627 \u0628\u0631\u0627\u06cc \u0631\u0633\u06cc\u062f\u0646 \u0628\u0647 \u0643\u0644\u0645\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0635\u0628\u0631 \u0643\u0646\u06cc\u062f. \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0647 \u0635\u0648\u0631\u062a \u0647\u0648\u0634\u0645\u0646\u062f \u0643\u0644\u0645\u0627\u062a\u06cc \u0643\u0647 \u0627\u0644\u0632\u0627\u0645\u0627 \u0628\u0647 \u0635\u0648\u0631\u062a \u0648\u0635\u0644 \u0628\u0647 \u0643\u0644\u0645\u0627\u062a \u0642\u0628\u0644\u06cc \u06cc\u0627 \u0628\u0639\u062f\u06cc \u0628\u0627\u06cc\u062f \u062e\u0648\u0627\u0646\u062f\u0647 \u0634\u0648\u0646\u062f (\u0627\u062f\u063a\u0627\u0645\u060c \u0647\u0645\u0632\u0647 \u0648\u0635\u0644 \u0648 ...) \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0643\u0644\u0645\u0627\u062a \u0628\u0633\u06cc\u0627\u0631 \u0633\u0627\u062f\u0647 \u06cc\u0627 \u0643\u0648\u062a\u0627\u0647 \u0645\u0627\u0646\u0646\u062f \u00ab\u0648\u00bb \u060c \u00ab\u0644\u0627\u00bb \u0648 ... \u0631\u0627 \u0628\u0647 \u0635\u0648\u0631\u062a \u06cc\u0643 \u0639\u0628\u0627\u0631\u062a \u067e\u06cc\u0648\u0633\u062a\u0647 \u0642\u0631\u0627\u0626\u062a \u0645\u06cc\u0643\u0646\u062f. "));

        Mahsulat.add(new Mahsul("logo_quran30","ir.drararia.Quran30",
                "\u0622\u0634\u0646\u0627\u06cc\u06cc \u0628\u0627 \u0642\u0631\u0622\u0646 (\u062c\u0632 \u0633\u06cc)",
                "\u062a\u0627 \u0686\u0647 \u0627\u0646\u062f\u0627\u0632\u0647 \u0628\u0627 \u0642\u0631\u0622\u0646 \u0648 \u0633\u0648\u0631\u0647\u200c\u0647\u0627\u06cc \u0642\u0631\u0622\u0646 \u0622\u0634\u0646\u0627 \u0647\u0633\u062a\u06cc\u062f\u061f \u0622\u06cc\u0627 \u0645\u0634\u062a\u0627\u0642 \u0628\u0647 \u062f\u0627\u0646\u0633\u062a\u0646 \u0647\u0633\u062a\u06cc\u062f \u0627\u0645\u0627 \u062f\u0631 \u0637\u0648\u0644 \u0631\u0648\u0632 \u0641\u0631\u0635\u062a \u0645\u0637\u0627\u0644\u0639\u0647 \u0646\u062f\u0627\u0631\u06cc\u062f\u061f\n\u0645\u0627 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0645\u062c\u0645\u0648\u0639\u0647 \u0635\u0648\u062a\u06cc \u0622\u0634\u0646\u0627\u06cc\u06cc \u0628\u0627 \u0633\u0648\u0631\u0647\u200c\u0647\u0627\u06cc \u0642\u0631\u0622\u0646 \u0631\u0627 \u0622\u0645\u0627\u062f\u0647 \u0643\u0631\u062f\u0647\u200c\u0627\u06cc\u0645. \u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0634\u0645\u0627 \u0628\u0627 \u0627\u062e\u062a\u0635\u0627\u0635 \u0632\u0645\u0627\u0646 \u0643\u0648\u062a\u0627\u0647\u06cc (\u062d\u062f\u0648\u062f 10 \u062a\u0627 15 \u062f\u0642\u06cc\u0642\u0647 \u0628\u0631\u0627\u06cc \u0647\u0631 \u0633\u0648\u0631\u0647) \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0627 \u0645\u062d\u062a\u0648\u0627\u06cc \u0643\u0644\u06cc \u0647\u0631\u06cc\u0643 \u0627\u0632 \u0633\u0648\u0631\u0647 \u0647\u0627\u06cc \u062c\u0632 \u0633\u06cc \u0642\u0631\u0622\u0646 \u0622\u0634\u0646\u0627 \u0634\u0648\u06cc\u062f."));

        Mahsulat.add(new Mahsul("logo_student","ir.drararia.SmartQuranStudent",
                " \u0645\u062f\u0631\u0633\u0647 \u0647\u0648\u0634\u0645\u0646\u062f \u0642\u0631\u0622\u0646 (\u0622\u0645\u0648\u0632\u0634 \u0646\u0648\u062c\u0648\u0627\u0646) ",
                " \u0645\u0627 \u06cc\u0647 \u0645\u062f\u0631\u0633\u0647 \u06cc \u0642\u0631\u0622\u0646\u06cc \u062f\u0627\u0631\u06cc\u0645 \u06a9\u0647 \u062a\u0648\u06cc \u06a9\u0644\u0627\u0633 \u0647\u0627\u0634 \u062e\u0648\u0646\u062f\u0646 \u0648 \u062d\u0641\u0638 \u0642\u0631\u0622\u0646 \u06a9\u0631\u06cc\u0645 \u0631\u0648 \u062a\u0645\u0631\u06cc\u0646 \u0645\u06cc \u06a9\u0646\u06cc\u0645. \n- \u0622\u0645\u0648\u0632\u0634 \u0631\u0648\u062e\u0648\u0627\u0646\u06cc\u060c \u0631\u0648\u0627\u0646\u062e\u0648\u0627\u0646\u06cc \u0648 \u062d\u0641\u0638 \u062c\u0632 \u0633\u06cc \u0642\u0631\u0622\u0646 \u06a9\u0631\u06cc\u0645\n- 8 \u062f\u0648\u0631\u0647 \u062a\u0631\u062a\u06cc\u0644 \u0642\u0627\u0631\u06cc\u0627\u0646 \u0646\u0648\u062c\u0648\u0627\u0646 \u0648 \u0642\u0631\u0627\u0626\u062a \u0627\u0633\u062a\u0627\u062f \u0648 \u0634\u0627\u06af\u0631\u062f\n- \u062a\u0631\u062c\u0645\u0647 \u06af\u0648\u06cc\u0627\u06cc \u0641\u0627\u0631\u0633\u06cc \u0648 \u0646\u0645\u0627\u06cc\u0634 \u0647\u0645\u0632\u0645\u0627\u0646 \u0645\u062a\u0646 \u062a\u0631\u062c\u0645\u0647\n- \u0627\u0645\u06a9\u0627\u0646 \u0636\u0628\u0637 \u0635\u0648\u062a \u06a9\u0627\u0631\u0628\u0631 \u0648 \u0645\u0642\u0627\u06cc\u0633\u0647 \u0628\u0627 \u0635\u062f\u0627\u06cc \u0642\u0627\u0631\u06cc\n- \u062e\u0648\u062f \u0622\u0632\u0645\u0627\u06cc\u06cc \u0648 \u062a\u0645\u0631\u06cc\u0646 \u062f\u0631 \u0686\u0647\u0627\u0631 \u06a9\u0644\u0627\u0633\n- \u0627\u0645\u06a9\u0627\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0647\u0645\u0632\u0645\u0627\u0646 \u0686\u0646\u062f \u06a9\u0627\u0631\u0628\u0631 \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647"));
        Mahsulat.add(new Mahsul("logo_salatkid", "ir.drararia.SalatKid",
                "\u0628\u06cc\u0627 \u0646\u0645\u0627\u0632 \u0628\u062e\u0648\u0646\u06cc\u0645",
                "\u00ab\u0628\u06cc\u0627 \u0646\u0645\u0627\u0632 \u0628\u062e\u0648\u0646\u06cc\u0645\u00bb \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc\u0633\u062a \u0628\u0631\u0627\u06cc \u0622\u0645\u0648\u0632\u0634 \u0648 \u062a\u0634\u0648\u06cc\u0642 \u0643\u0648\u062f\u0643\u0627\u0646 \u0628\u0647 \u0646\u0645\u0627\u0632 \u062e\u0648\u0627\u0646\u062f\u0646! \n\u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u0645\u0643\u0627\u0646 \u0627\u0646\u062a\u062e\u0627\u0628 \u0647\u0631 \u06cc\u0643 \u0627\u0632 \u067e\u0646\u062c \u0648\u0642\u062a \u0646\u0645\u0627\u0632 \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f \u0643\u0647 \u0628\u0627 \u062a\u0648\u062c\u0647 \u0628\u0647 \u0646\u0645\u0627\u0632 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647 \u0645\u062a\u0646 \u0648 \u062a\u0631\u062c\u0645\u0647 \u062a\u0643 \u062a\u0643 \u0645\u0631\u0627\u062d\u0644 \u0646\u0645\u0627\u0632 \u0628\u0647 \u0643\u0648\u062f\u0643\u0627\u0646 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f\u060c \u0647\u0645\u0686\u0646\u06cc\u0646 \u0628\u0647 \u0647\u0645\u0631\u0627\u0647 \u0646\u0645\u0627\u06cc\u0634 \u0645\u062a\u0646 \u0628\u0647 \u0635\u0648\u0631\u062a \u0647\u0645\u0632\u0645\u0627\u0646 \u0635\u0648\u062a \u0647\u0631 \u0645\u0631\u062d\u0644\u0647 \u067e\u062e\u0634 \u0634\u062f\u0647 \u0648 \u062d\u0627\u0644\u062a \u0622\u0646 \u0646\u06cc\u0632 \u0628\u0647 \u0643\u0648\u062f\u0643 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u0634\u0648\u062f. \u062f\u0631 \u0648\u0627\u0642\u0639 \u0634\u062e\u0635\u06cc\u062a\u0647\u0627\u06cc \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u06cc\u0643 \u0646\u0645\u0627\u0632 \u0643\u0627\u0645\u0644 \u0631\u0627 \u0627\u0632 \u0634\u0631\u0648\u0639 \u062a\u0627 \u067e\u0627\u06cc\u0627\u0646 \u0628\u0647 \u0643\u0648\u062f\u0643 \u0628\u0647 \u0635\u0648\u0631\u062a \u0639\u0645\u0644\u06cc \u0622\u0645\u0648\u0632\u0634 \u0645\u06cc \u062f\u0647\u0646\u062f. \u062f\u0631 \u0647\u0631 \u0645\u0631\u062d\u0644\u0647 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u062f\u0643\u0645\u0647 \u0647\u0627\u06cc \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u067e\u0627\u06cc\u06cc\u0646 \u0635\u0641\u062d\u0647 \u0631\u0643\u0639\u062a \u0648 \u0646\u0645\u0627\u0632 \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0645\u0631\u062d\u0644\u0647 \u0627\u06cc \u0627\u0632 \u0646\u0645\u0627\u0632 \u0643\u0647 \u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u062c\u0627\u0645 \u0647\u0633\u062a \u0631\u0627 \u0646\u06cc\u0632 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0648\u062f."));

        Mahsulat.add(new Mahsul("logo_correct", "ir.drararia.correctOnline",
                "\u0642\u064e\u0644\u062a \u0646\u062e\u0648\u0627\u0646\u06cc\u0645!",
                "\u0622\u06cc\u0627 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f \u062a\u0648\u06cc \u0646\u0645\u0627\u0632 \u06a9\u0644\u0645\u0647 \u0647\u0627 \u0631\u0627 \u0628\u0627 \u062d\u0631\u0648\u0641 \u0627\u0634\u062a\u0628\u0627\u0647 \u062a\u0644\u0641\u0638 \u0646\u0645\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u0628\u0647 \u0627\u0635\u0637\u0644\u0627\u062d \u063a\u0644\u0637 \u0631\u0627 \u0628\u0627 \u0642\u0644\u062a \u062c\u0627\u0628\u062c\u0627 \u0646\u0645\u06cc\u06af\u06cc\u062f\u061f\n\u062f\u0631\u06cc\u0627\u0641\u062a \u0648 \u06af\u0648\u0634 \u0643\u0631\u062f\u0646 \u0628\u0647 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u062d\u062a\u06cc \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0643\u0647 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f \u0642\u0631\u0627\u0626\u062a \u0646\u0645\u0627\u0632\u062a\u0627\u0646 \u0635\u062d\u06cc\u062d \u0627\u0633\u062a \u062a\u0648\u0635\u06cc\u0647 \u0645\u06cc\u0643\u0646\u06cc\u0645 (\u062d\u062f\u0627\u0642\u0644 \u0642\u0633\u0645\u062a \u0646\u0643\u0627\u062a \u0648 \u0638\u0631\u0627\u06cc\u0641 \u0631\u0627 \u0628\u0627 \u062f\u0642\u062a \u06af\u0648\u0634 \u0643\u0646\u06cc\u062f) \u0686\u0648\u0646 \u062d\u062a\u06cc \u06cc\u0643 \u062f\u0631\u0635\u062f \u0647\u0645 \u0645\u0645\u0643\u0646 \u0627\u0633\u062a \u0627\u0646\u0633\u0627\u0646 \u0686\u06cc\u0632\u06cc \u0631\u0627 \u0643\u0647 \u06cc\u0643 \u0639\u0645\u0631 \u0641\u0643\u0631 \u0645\u06cc\u0643\u0631\u062f\u0647 \u062f\u0631\u0633\u062a \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u062f\u0627\u062f\u0647 \u0627\u0634\u062a\u0628\u0627\u0647 \u0628\u0627\u0634\u062f \u0648 \u0634\u0627\u06cc\u062f \u0648\u0642\u062a\u06cc \u0645\u062a\u0648\u062c\u0647 \u0622\u0646 \u0634\u0648\u06cc\u0645 \u0643\u0647 \u062c\u0628\u0631\u0627\u0646 \u0622\u0646 \u0633\u062e\u062a \u06cc\u0627 \u063a\u06cc\u0631\u0645\u0645\u0643\u0646 \u0628\u0627\u0634\u062f. \u062c\u0644\u0648 \u0636\u0631\u0631 \u0631\u0627 \u0627\u0632 \u0647\u0631\u062c\u0627\u06cc\u06cc \u0643\u0647 \u0628\u06af\u06cc\u0631\u06cc\u062f \u0645\u0646\u0641\u0639\u062a \u0627\u0633\u062a."));

        ListView lv =(ListView)findViewById(R.id.listViewMahsulat);
        LayoutInflater inflater = getLayoutInflater();
        // Passing lv as the parent with attachToRoot false gives the header ListView layout params
        // without adding it twice.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.mahsulat_header, lv,	false);
        // The header is added as not selectable, so its taps are not reported as item clicks;
        // adapter rows therefore start at list position 1.
        lv.addHeaderView(header, null, false);
        // The header is added before setAdapter because older platform versions reject
        // addHeaderView after an adapter is set.
        lv.setAdapter(mahsuladptr = new MahsulatAdaptor(this, R.id.listViewMahsulat, Mahsulat));

        btnPurchaseNow = (Button) findViewById(R.id.btnPurchaseNow);
        btnPurchaseLast = (Button) findViewById(R.id.btnPurchaseLast);
        txtActivationLabel = (TextView) findViewById(R.id.txtActivationLabel);
        txtActivationDetailLabel = (TextView) findViewById(R.id.txtActivationDetailLabel);

        // A hidden tap target: each tap appends "0" to dataForConsume and rechecks the consume
        // code.
        TextView txtForConsume = (TextView)findViewById(R.id.txtForConsume2);
        txtForConsume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForConsume("0");
            }
        });

        btnPurchaseNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No task starts offline; the user only gets a toast.
                if (!ConnectionDetector.isConnected(G.context)) {
                    Toast.makeText(G.context, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
                    return;
                }
                // isNew must be set before the task runs, because its result path reads it to
                // choose between ActivationActivity and a failure dialog.
                isNew = true;
                // The "1" or "2" comes back as vals[0] of the reply string; onPostExecute reads
                // only the fields after it.
                new LastActiveCheckWS().execute(new String[]{"1"});
            }
        });
        btnPurchaseLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectionDetector.isConnected(G.context)) {
                    Toast.makeText(G.context, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
                    return;
                }
                isNew = false;
                new LastActiveCheckWS().execute(new String[]{"2"});
            }
        });

        // The premium flag lives under the key "SALAM", written by updateMainUI; when it is set,
        // the activation controls are hidden right away.
        G.mIsPremium = G.preferences.getBoolean("SALAM", false);
        if(G.mIsPremium){
            txtActivationDetailLabel.setVisibility(View.GONE);
            txtActivationLabel.setVisibility(View.GONE);
            btnPurchaseNow.setVisibility(View.GONE);
            btnPurchaseLast.setVisibility(View.GONE);
        }

        // ReagentProfileWS returns the reply to onPostExecute, which only hides the dialog, so
        // this call does not change the screen.
        if(G.mIsPremium && ConnectionDetector.isConnected(G.context)) {
            dialog.show();
            new ReagentProfileWS().execute();
        }

        // A non-empty CartID means a direct sale was left unfinished; the stored tempUserInfo is
        // sent as the user name and the cart ID gets a "Recover:" prefix. AsyncCallWS removes both
        // keys once the server answers.
        String CartID = G.preferences.getString("CartID", "");
        if(CartID.length()>0){
            dialog.show();
            String UserName = G.preferences.getString("tempUserInfo", "");
            new AsyncCallWS().execute(new String[]{UserName, "Recover:" + CartID});
        }
    }
    // Taps are accumulated; a matching code sequence starts consuming the Myket purchases
    private void checkForConsume(String calledFrom){
        // Example: if CONSUME_CODE[8] were "0000", the fourth tap would start the helper, and
        // every tap after that would start it again. If the history also contains CONSUME_CODE[4],
        // the check fails from then on.
        dataForConsume += calledFrom;
        if(!dataForConsume.contains(PurchaseUtils.CONSUME_CODE[4]) && dataForConsume.contains(PurchaseUtils.CONSUME_CODE[8])){
            // The key index 8 matches mode 8, the same entry LastActiveCheckWS uses for this
            // helper.
            MmHelper = new util.myket.IabHelper(this, PurchaseUtils.Base64EncodedPublicKey[8]);
            MmHelper.startSetup(new util.myket.IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(util.myket.IabResult result) {
                    // isConsume is set before the query so that MmGotInventoryListener takes its
                    // consume branch and passes the inventory to PurchaseUtils.mConsuming.
                    isConsume = true;
                    MmHelper.queryInventoryAsync(true, new ArrayList<>(Arrays.asList(PurchaseUtils.MYKET_SKUS)), MmGotInventoryListener);
                }
            });
        }
    }
    /**
     * m is the activation mode; any value above 0 counts as active. The parameter hides the static
     * field of the same name, so the Crouton call names MahsulatActivity.m explicitly.
     */
    public static void updateMainUI(int m){
        if(m>0){
            Crouton.makeText(MahsulatActivity.m, R.string.برنامه_فعال_شد, G.INFO_STYLE).show();
            txtActivationDetailLabel.setVisibility(View.GONE);
            txtActivationLabel.setVisibility(View.GONE);
            btnPurchaseNow.setVisibility(View.GONE);
            btnPurchaseLast.setVisibility(View.GONE);
            // SmartShortActionID is raised from 0 to 1 and stored only the first time; a non-zero
            // value is kept.
            if(G.SmartShortActionID==0){
                G.SmartShortActionID = 1;
                G.preferences.edit().putInt("SmartShortActionID", G.SmartShortActionID).apply();
            }
        }
        // yyyyMM is parsed as an int, so a date in month 3 of year Y gives Y*100+3, a six-digit
        // number stored as ProfileDate.
        int Today = Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date()));
        // SALAM is written on every call, so updateMainUI(0) stores false. AllowProfileCounter and
        // ProfileDate are refreshed regardless of m.
        G.preferences.edit().putBoolean("SALAM", m>0).putBoolean("AllowProfileCounter", true).putInt("ProfileDate", Today).apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setBackgroundResource returns early when given the id already set, so clearing it to 0
        // first makes the same drawable reload for the new configuration; the same is done for
        // each of the four panels.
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
        // ViewPump has to wrap the base context here, before any view is inflated, so that its
        // inflation interceptors apply to this activity's layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides a dialog left showing when the user returns, for example from ActivationActivity
        // opened mid-flow.
        dialog.hide();
    }

    /**
     * Mode codes only turn into messages after btnPurchaseLast (isNew false): -1 means activation
     * through that store is switched off, and 4, 5, 7, 8 and 9 each have their own message
     * resource. Any other code, or any code after btnPurchaseNow, opens ActivationActivity.
     * Example: mode 8 with its store missing gives a dialog after btnPurchaseLast, but opens
     * ActivationActivity after btnPurchaseNow.
     */
    private void StartActivity(int m){
        if(!isNew) {
            if(m==-1){
                Utills.ShowDialog(this, getString(R.string.عدم_دسترسی_مارکت2), false);
                return;
            }
            if(m==4){
                Utills.ShowDialog(this, getString(R.string.نصب_نبودن_بازار), false);
                return;
            }
            if(m==5){
                Utills.ShowDialog(this, getString(R.string.نصب_نبودن_پلی), false);
                return;
            }
            if(m==7){
                Utills.ShowDialog(this, getString(R.string.نصب_نبودن_ایران_اپس), false);
                return;
            }
            if(m==8){
                Utills.ShowDialog(this, getString(R.string.نصب_نبودن_مایکت), false);
                return;
            }
            if(m==9){
                Utills.ShowDialog(this, getString(R.string.نصب_نبودن_چارخونه), false);
                return;
            }
        }
        Intent intent = new Intent(this, ActivationActivity.class);
        intent.putExtra("isNew", isNew);
        // Name and mobile from the last-active-mode reply are passed on only when that reply had
        // all four fields.
        if(hasData) {
            intent.putExtra("FullName", FullName);
            intent.putExtra("Mobile", Mobile);
        }
        startActivity(intent);
    }
    /**
     * params is the array from CallWebSerices.MarketIsValidate: [1] is parsed as the mode, [2] as
     * the amount paid, and [3] equal to "3" means reagent accepted. A non-numeric [1] or [2]
     * throws here on the UI thread.
     */
    private void setActive(String[] params){
        G.mIsPremium = true;
        int m = Integer.parseInt(params[1]);
        // The fixed literal is stored as ReagentCode, so an accepted reagent always reports that
        // literal.
        G.preferences.edit()
                .putInt("setResult", m)
                .putBoolean("AcceptReagent", params[3].equals("3"))
                .putString("ReagentCode", "ناشناس")
                .putLong("CostPaid", Long.parseLong(params[2]))
                .apply();
        // setResult is read back and removed at once, so within this call it equals m, and the key
        // never survives to a later call.
        int setResult = G.preferences.getInt("setResult", 0);
        G.preferences.edit().remove("setResult").apply();
        // Only a positive mode is reported. The third argument is "CartID,CostPaid,ReagentCode",
        // for example "C1,50000," when the reagent flag is false and ReagentCode stays empty.
        if (setResult > 0) {
            String ReagentCode = "";
            if (G.preferences.getBoolean("AcceptReagent", false))
                ReagentCode = G.preferences.getString("ReagentCode", "");
            new SetDeviceActiveMode2WS().execute(
                    new String[]{String.valueOf(setResult), "2",
                            G.preferences.getString("CartID", "") + "," + G.preferences.getLong("CostPaid", 0) + "," + ReagentCode});
        }
        // updateMainUI(m) stores SALAM as m>0 and, for a positive mode, hides the purchase
        // controls.
        updateMainUI(m);
    }

    /**
     * Inventory reply for mode 5. The loop checks SKUs 0 to 2 in order and validates the first one
     * owned; reaching i==3 means none is owned. For SKU i it sends values[i*2+1] as the amount and
     * i+1 as the rank, so owning only sku[1] sends values[3] and "2".
     */
    IabHelper.QueryInventoryFinishedListener GmGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query leaves the decision to checkMarket: ActivationActivity after
            // btnPurchaseNow, a failure dialog after btnPurchaseLast.
            if (result.isFailure()) {
                dialog.hide();
                checkMarket(5);
            } else {
                if(!isConsume) {
                    String[] sku = PurchaseUtils.PLAY_SKUS;
                    String[] values = PurchaseUtils.gGetAmount(inventory);
                    for (int i = 0; i < 4; i++) {
                        if (i < 3 && inventory.hasPurchase(sku[i])) {
                            // The helper is released before validation starts, because from here
                            // on only the token travels to the server.
                            disposHelper(5);
                            new MarketIsValidateWS().execute(new String[]{String.valueOf(5), getPackageName(), sku[i], inventory.getPurchase(sku[i]).getToken(), values[i * 2 + 1], String.valueOf(i + 1)});
                            break;
                        } else {
                            // No owned SKU: after btnPurchaseLast, updateMainUI(0) also stores
                            // SALAM as false.
                            if (i == 3) {
                                disposHelper(5);
                                dialog.hide();
                                dialog.setMessage(getString(R.string.صبر_کنید));
                                if(isNew)
                                    StartActivity(0);
                                else {
                                    Utills.ShowDialog(activity, getString(R.string.توضیحات_ناموفق_مارکت), false);
                                    updateMainUI(0);
                                }
                            }
                        }
                    }
                }else{
                    // Consume path: the flag is cleared first so the next query on any helper
                    // validates again.
                    isConsume = false;
                    PurchaseUtils.gConsuming(GmHelper, inventory);
                }
            }
        }
    };
    /**
     * Shared handler for a failed store query or connection; the market code does not change the
     * outcome, only isNew does.
     */
    private void checkMarket(int market){
        if(isNew)
            StartActivity(0);
        else
            Utills.ShowDialog(this, getString(R.string.توضیحات_ناموفق_مارکت), true);

    }
    /**
     * Releases store helpers by mode: 0 releases all three, 5, 8 and 9 release one each, and other
     * values do nothing. Nulling the field makes a later flow build a new helper instead of
     * reusing a disposed one.
     */
    private void disposHelper(int market){
        switch(market){
            case 0:
                if(GmHelper != null) GmHelper.dispose();
                if(MmHelper != null) MmHelper.dispose();
                if(CmHelper != null) CmHelper.dispose();
                GmHelper = null;
                MmHelper = null;
                CmHelper = null;
                break;
            case 5:
                if(GmHelper != null) GmHelper.dispose();
                GmHelper = null;
                break;
            case 8:
                if(MmHelper != null) MmHelper.dispose();
                MmHelper = null;
                break;
            case 9:
                if(CmHelper != null) CmHelper.dispose();
                CmHelper = null;
                break;
        }
    }
    /**
     * Same decision as GmGotInventoryListener, for mode 8 with MYKET_SKUS and
     * PurchaseUtils.mGetAmount. This listener also serves the consume path started by
     * checkForConsume.
     */
    util.myket.IabHelper.QueryInventoryFinishedListener MmGotInventoryListener = new util.myket.IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(util.myket.IabResult result, util.myket.Inventory inventory) {
            if (result.isFailure()) {
                dialog.hide();
                checkMarket(8);
            } else {
                if(!isConsume) {
                    String[] sku = PurchaseUtils.MYKET_SKUS;
                    String[] values = PurchaseUtils.mGetAmount(inventory);
                    for (int i = 0; i < 4; i++) {
                        if (i < 3 && inventory.hasPurchase(sku[i])) {
                            // Releases the mode 8 helper before sending the first owned SKU's
                            // token and amount to the server.
                            disposHelper(8);
                            new MarketIsValidateWS().execute(new String[]{String.valueOf(8), getPackageName(), sku[i], inventory.getPurchase(sku[i]).getToken(), values[i * 2 + 1], String.valueOf(i + 1)});
                            break;
                        } else {
                            if (i == 3) {
                                disposHelper(8);
                                dialog.hide();
                                dialog.setMessage(getString(R.string.صبر_کنید));
                                if(isNew)
                                    StartActivity(0);
                                else {
                                    Utills.ShowDialog(activity, getString(R.string.توضیحات_ناموفق_مارکت), false);
                                    updateMainUI(0);
                                }
                            }
                        }
                    }
                }else{
                    // Clears isConsume and hands the inventory to PurchaseUtils.mConsuming with
                    // the helper still open, since disposHelper is not called on this branch.
                    isConsume = false;
                    PurchaseUtils.mConsuming(MmHelper, inventory);
                }
            }
        }
    };
    /**
     * Same decision again, for mode 9 with CHARKHOONE_SKUS and PurchaseUtils.cGetAmount.
     */
    util.charkhoone.IabHelper.QueryInventoryFinishedListener CmGotInventoryListener = new util.charkhoone.IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(util.charkhoone.IabResult result, util.charkhoone.Inventory inventory) {
            if (result.isFailure())
            {
                dialog.hide();
                checkMarket(9);
            } else {
                if(!isConsume) {
                    String[] sku = PurchaseUtils.CHARKHOONE_SKUS;
                    String[] values = PurchaseUtils.cGetAmount(inventory);
                    for (int i = 0; i < 4; i++) {
                        if (i < 3 && inventory.hasPurchase(sku[i])) {
                            // Releases the mode 9 helper before the validation task runs.
                            disposHelper(9);
                            new MarketIsValidateWS().execute(new String[]{String.valueOf(9), getPackageName(), sku[i], inventory.getPurchase(sku[i]).getToken(), values[i * 2 + 1], String.valueOf(i + 1)});
                            break;
                        } else {
                            if (i == 3) {
                                disposHelper(9);
                                dialog.hide();
                                dialog.setMessage(getString(R.string.صبر_کنید));
                                if(isNew)
                                    StartActivity(0);
                                else {
                                    Utills.ShowDialog(activity, getString(R.string.توضیحات_ناموفق_مارکت), false);
                                    updateMainUI(0);
                                }
                            }
                        }
                    }
                }else{
                    // The consume branch here is reached only if isConsume is still true when a
                    // mode 9 query returns.
                    isConsume = false;
                    PurchaseUtils.cConsuming(CmHelper, inventory);
                }
            }
        }
    };


    /**
     * Asks the server for this device's last activation mode and branches on it. The button code
     * and the server reply are joined with the separator "ɋ", so a reply of "8ɋNameɋNumber"
     * becomes "1ɋ8ɋNameɋNumber", which gives mode 8 and hasData true.
     */
    private class LastActiveCheckWS  extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; G.ProdID and G.DeviceID must already be set, which onCreate
            // makes sure of for the device ID.
            return strings[0] + "ɋ" + CallWebSerices.GetActiveMode(G.ProdID, G.DeviceID);
        }
        @Override
        protected void onPostExecute(String s) {
            dialog.hide();
            try{
                // Fields after the separator: [1] mode, and [2] and [3] name and mobile when
                // present. A reply of two or three fields leaves hasData false and keeps any
                // earlier FullName and Mobile.
                String[] vals = s.split("ɋ");
                int LastActiveMode = Integer.parseInt(vals[1]);
                hasData = vals.length == 4;
                if(hasData){
                    FullName = vals[2];
                    Mobile = vals[3];
                }
                // 0 goes straight to ActivationActivity; 1 to 3 re-activate through PreCheckWS
                // with the mode as a string; 4 uses the Poolakey connection; 8 and 9 use their
                // IabHelper. A value with no case, such as 5 or 7, only leaves the dialog hidden.
                switch (LastActiveMode){
                    case 0:
                        StartActivity(0);
                        break;
                    case 1:
                        dialog.setMessage(getString(R.string.صبر_کنید_صباپ));
                        dialog.show();
                        new PreCheckWS().execute(new String[]{"1"});
                        break;
                    case 2:
                        dialog.setMessage(getString(R.string.صبر_کنید_مستقیم));
                        dialog.show();
                        new PreCheckWS().execute(new String[]{"2"});
                        break;
                    case 3:
                        dialog.setMessage(getString(R.string.صبر_کنید_آپ));
                        dialog.show();
                        new PreCheckWS().execute(new String[]{"3"});
                        break;
                    case 4:
                        // A store switched off in G gives StartActivity(-1), which shows a message
                        // only after btnPurchaseLast.
                        if(!G.ALLOW_ACTIVE_BAZAAR){
                            StartActivity(-1);
                            break;
                        }
                        // If the store's package is not installed, StartActivity gets mode 4 and
                        // shows that store's not-installed message after btnPurchaseLast.
                        String MarketName = Utills.isPackageInstalled("com.farsitel.bazaar") ? "com.farsitel.bazaar" : "";
                        if(MarketName.isEmpty()){
                            StartActivity(LastActiveMode);
                            break;
                        }
                        dialog.setMessage(getString(R.string.صبر_کنید_بازار));
                        dialog.show();
                        // bInitService connects asynchronously; its callbacks decide what happens
                        // next and hide the dialog.
                        bInitService();
                        break;
                    case 8:
                        if(!G.ALLOW_ACTIVE_MYKET){
                            StartActivity(-1);
                            break;
                        }
                        String MYKET = Utills.isPackageInstalled("ir.mservices.market") ? "ir.mservices.market" : "";
                        if(MYKET.isEmpty()){
                            StartActivity(LastActiveMode);
                            break;
                        }
                        dialog.setMessage(getString(R.string.صبر_کنید_مایکت));
                        dialog.show();
                        // The helper is kept in the field so that MmGotInventoryListener can
                        // release it through disposHelper(8) or pass it to mConsuming.
                        MmHelper = new util.myket.IabHelper(MahsulatActivity.this, PurchaseUtils.Base64EncodedPublicKey[LastActiveMode]);
                        MmHelper.startSetup(new util.myket.IabHelper.OnIabSetupFinishedListener() {
                            @Override
                            public void onIabSetupFinished(util.myket.IabResult result) {
                                // The setup result is not checked here; the query itself reports
                                // failure to the listener, which then calls checkMarket(8).
                                MmHelper.queryInventoryAsync(true, new ArrayList<>(Arrays.asList(PurchaseUtils.MYKET_SKUS)), MmGotInventoryListener);
                            }
                        });
                        break;
                    case 9:
                        if(!G.ALLOW_ACTIVE_CHARKHOONE){
                            StartActivity(-1);
                            break;
                        }
                        String CHARKHOONE = Utills.isPackageInstalled("net.jhoobin.jhub.charkhune") ? "net.jhoobin.jhub.charkhune" : "";
                        if(CHARKHOONE.isEmpty()){
                            StartActivity(LastActiveMode);
                            break;
                        }
                        dialog.setMessage(getString(R.string.صبر_کنید_چارخونه));
                        dialog.show();
                        // Mode 9 uses Base64EncodedPublicKey[9], following the same mode-as-index
                        // rule as mode 8.
                        CmHelper = new util.charkhoone.IabHelper(MahsulatActivity.this, PurchaseUtils.Base64EncodedPublicKey[LastActiveMode]);
                        CmHelper.startSetup(new util.charkhoone.IabHelper.OnIabSetupFinishedListener() {
                            @Override
                            public void onIabSetupFinished(util.charkhoone.IabResult result) {
                                CmHelper.queryInventoryAsync(true, new ArrayList<>(Arrays.asList(PurchaseUtils.CHARKHOONE_SKUS)), CmGotInventoryListener);
                            }
                        });
                        break;
                }
            }catch (Exception e){ dialog.hide(); }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog while the mode lookup runs; onPostExecute hides it before deciding
            // the next step.
            dialog.show();

        }
    }
    /**
     * Finishes an interrupted direct sale in three server steps: request, verify, submit. Replies
     * are comma-separated, field 1 must be "10" or "11" to continue, and field 2 of the first
     * reply is the activation code reused by the next two steps.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String AdditionalData = G.AdditionalData;
            // All three steps send the same tagged AdditionalData so the server can tell a
            // recovery from a normal sale.
            String AdditionalData2 = "recover lose direct sale&&&" + AdditionalData;

            String mResult = CallWebSerices.requestDirectActive(G.ProdID, params[0], params[1], G.DeviceID, AdditionalData2);
            // A null reply keeps CartID and tempUserInfo, so the next onCreate tries the recovery
            // again.
            if (mResult == null) return false;
            // Once any reply arrives, the saved cart is dropped, so a rejected recovery is not
            // retried.
            G.preferences.edit().remove("CartID").remove("tempUserInfo").apply();
            // A reply not starting with "110," is shown as the fixed result "110,20,". showResult
            // returns an array whose element 0 is the Boolean success flag.
            if (!mResult.startsWith("110,")){
                return (boolean) PurchaseDrarariaActivity.showResult("110,20,", MahsulatActivity.this)[0];
            }
            String ActiveCode = "";
            String[] pResult = mResult.split(",");
            // Example: "110,10,ABC" continues with ABC as the active code; "110,30" stops, and
            // showResult handles that reply.
            if (!pResult[1].equals("10") && !pResult[1].equals("11")) {
                return (boolean) PurchaseDrarariaActivity.showResult(mResult, MahsulatActivity.this)[0];
            }
            ActiveCode = pResult[2];
            mResult = CallWebSerices.verifyActive(G.ProdID, params[0], G.DeviceID, AdditionalData2, ActiveCode);
            pResult = mResult.split(",");
            if (!pResult[1].equals("10") && !pResult[1].equals("11")) {
                return (boolean) PurchaseDrarariaActivity.showResult(mResult, MahsulatActivity.this)[0];
            }
            mResult = CallWebSerices.submitActive(G.ProdID, params[0], G.DeviceID, AdditionalData2, ActiveCode);
            return (boolean) PurchaseDrarariaActivity.showResult(mResult, MahsulatActivity.this)[0];
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // On success the mode saved under currentMarket (0 if absent) is read, removed, and
            // passed to updateMainUI before the activity closes.
            if(result) {
                dialog.hide();
                G.mIsPremium = true;
                int LastActiveMode = G.preferences.getInt("currentMarket", 0);
                G.preferences.edit().remove("currentMarket").apply();
                updateMainUI(LastActiveMode);
                finish();
            }
        }
    }
    /**
     * Fetches the reagent profile for this device; the reply is not used, and onPostExecute only
     * hides the dialog.
     */
    private class ReagentProfileWS extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return CallWebSerices.ReagentProfile(G.ProdID, G.DeviceID);
        }

        @Override
        protected void onPostExecute(String mResult) {
            dialog.hide();
        }
    }
    /**
     * Reports an activation mode to the server. params are the mode, the profile mode and a
     * comma-joined detail string. A reply starting with "0" counts as success, and '^' and '@'
     * both act as separators.
     */
    private class SetDeviceActiveMode2WS extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            int mMode = Integer.parseInt(params[0]), ProfileMode = Integer.parseInt(params[1]);
            String mResult = CallWebSerices.SetDeviceActiveModeByProfile(G.ProdID, G.DeviceID, mMode, ProfileMode, params[2]);
            if (mResult.startsWith("0")) {
                // Example: "0^X" becomes "0@X" and splits to {"0","X"}, so the task returns
                // {mode,"X"}. A reply without a separator returns just {mode}.
                mResult = mResult.replace("^", "@");
                String[] result = mResult.split("@");
                return result.length > 1 ? new String[]{params[0], result[1]} : new String[]{params[0]};
            }
            // Any other reply returns {"0"}, so onPostExecute calls updateMainUI(0) and stores
            // SALAM as false.
            return new String[]{"0"};
        }

        @Override
        protected void onPostExecute(String[] result) {
            // result[0] is either the mode echoed from params[0] or "0" on failure.
            updateMainUI(Integer.parseInt(result[0]));
            dialog.hide();
        }
    }
    /**
     * Sends store, package, SKU, purchase token, amount and SKU rank to the server for validation.
     * result[0] equal to "0" means the purchase is accepted; the rest is the layout setActive
     * reads.
     */
    private class MarketIsValidateWS extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            return CallWebSerices.MarketIsValidate(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            dialog.hide();
            if (result[0].equals("0")) {
                // setActive stores the mode and amount and may start its own
                // SetDeviceActiveMode2WS. The call below also reports mode 4 with the second
                // result field placed between commas.
                setActive(result);
                new SetDeviceActiveMode2WS().execute(new String[]{"4", "2", "," + result[1] + ",ناشناس"});
                // The activity closes while both report tasks still run; their updateMainUI works
                // on the static view fields.
                finish();
            } else {
                // A rejected purchase opens ActivationActivity after btnPurchaseNow; after
                // btnPurchaseLast it only shows a Crouton.
                if(isNew)
                    StartActivity(0);
                else {
                    dialog.setMessage(getString(R.string.صبر_کنید));
                    Crouton.makeText(m, R.string.بازار_خطا, G.INFO_STYLE).show();
                }
            }
        }
    }
    /**
     * Re-activation for modes 1 to 3: result[0] carries the mode through and result[1] is the
     * server reply.
     */
    private class PreCheckWS extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            return new String[]{params[0], CallWebSerices.ReActive(G.ProdID, G.DeviceID, G.AdditionalData)};
        }

        @Override
        protected void onPostExecute(String[] result) {
            dialog.hide();
            dialog.setMessage(getString(R.string.صبر_کنید));
            // A reply starting with "93,10" marks the device active again and stores the mode
            // through updateMainUI. Any other reply opens ActivationActivity as a returning user,
            // whichever button was pressed.
            if (result[1].startsWith("93,10")) {
                G.mIsPremium = true;
                new ReagentProfileWS().execute(new String[]{});
                updateMainUI(Integer.parseInt(result[0]));
            } else {
                Intent intent = new Intent(MahsulatActivity.this, ActivationActivity.class);
                intent.putExtra("isNew", false);
                startActivity(intent);
            }
        }
    }

    /**
     * Kotlin Function1 callbacks are built by hand for the Poolakey API. The untyped invoke casts
     * and calls the typed overload, then returns Unit.INSTANCE as Kotlin expects.
     */
    private Function1 handlePurchaseQueryCallback() {
        return new Function1() {
            public Object invoke(Object arg) {
                invoke((PurchaseQueryCallback) arg);
                return Unit.INSTANCE;
            }

            public void invoke(PurchaseQueryCallback callback) {
                // On success, SKUs 0 to 2 of BAZAAR_SKUS are checked in order; the first one owned
                // is validated, and i==3 means none was found.
                callback.querySucceed(purchases -> {
                    Log.d("POOOOOOLaki", "purchased items: " + purchases.size());
                    String[] sku = PurchaseUtils.BAZAAR_SKUS;
                    for (int i = 0; i < 4; i++) {
                        // Ownership is detected from the list's string form containing
                        // "productId=<sku>,", so this check depends on how the purchase objects
                        // print themselves.
                        if (i < 3 && purchases.toString().contains("productId=" + sku[i] + ",")) {
                            int j = 0;
                            // Finds which list entry holds that SKU so its token is sent; if no
                            // single entry matches, j falls back to 0 and the first purchase's
                            // token is used.
                            for (; j < purchases.size(); j++) {
                                if (purchases.get(j).toString().contains("productId=" + sku[i] + ",")) {
                                    Log.d("POOOOOOLaki", sku[i] + "--" + getString(R.string.general_user_purchased_item_message));
                                    break;
                                }
                            }
                            if (j >= purchases.size())
                                j = 0;
                            disposHelper(4);
                            // Mode 4 sends the fixed amount "11111" instead of an amount read from
                            // the store, with i+1 as the SKU rank.
                            new MarketIsValidateWS().execute(new String[]{String.valueOf(4), getPackageName(), sku[i], purchases.get(j).getPurchaseToken(), "11111", String.valueOf(i + 1)});
                            break;
                        } else {
                            if (i == 3) {
                                disposHelper(4);
                                dialog.hide();
                                dialog.setMessage(getString(R.string.صبر_کنید));
                                if(isNew)
                                    StartActivity(0);
                                else {
                                    Utills.ShowDialog(activity, getString(R.string.توضیحات_ناموفق_مارکت), false);
                                    updateMainUI(0);
                                }
                            }
                        }
                    }
                    return null;
                });
                // A failed purchase query calls StartActivity(0); code 0 has no message, so
                // ActivationActivity opens after either button.
                callback.queryFailed(new Function1() {
                    public Object invoke(Object it) {
                        invoke((Throwable) it);
                        return Unit.INSTANCE;
                    }

                    public void invoke(Throwable it) {
                        Log.d("POOOOOOLaki", getString(R.string.general_query_purchased_items_failed_message));
                        disposHelper(4);
                        dialog.hide();
                        dialog.setMessage(getString(R.string.صبر_کنید));
                        StartActivity(0);
                    }
                });
            }
        };
    }

    /**
     * Opens the Poolakey connection for mode 4 with signature checking on, using key entry 4. The
     * connected callback starts the purchase query, and a failed connection falls back to
     * checkMarket.
     */
    private void bInitService() {
        PaymentConfiguration config = new PaymentConfiguration(new SecurityCheck.Enable(PurchaseUtils.Base64EncodedPublicKey[4]), true);
        // The application context is passed, and the connection is kept in a field so its state
        // can be checked in the callback.
        payment = new Payment(getApplicationContext(), config);
        paymentConnection = payment.connect(new Function1() {
            public Object invoke(Object arg) {
                invoke((ConnectionCallback) arg);
                return Unit.INSTANCE;
            }

            void invoke(ConnectionCallback callback) {
                callback.connectionSucceed(new Function0() {
                    public Object invoke() {
                        Log.d("POOOOOOLaki", getString(R.string.general_service_connection_connected_text));
                        // Purchases are requested only if the connection reports Connected when
                        // the success callback runs.
                        if (paymentConnection.getState() == ConnectionState.Connected.INSTANCE) {
                            payment.getPurchasedProducts(handlePurchaseQueryCallback());
                        }
                        return Unit.INSTANCE;
                    }
                });
                callback.connectionFailed(new Function1() {
                    public Object invoke(Object it) {
                        invoke((Throwable) it);
                        return Unit.INSTANCE;
                    }

                    // The dialog is hidden before checkMarket(4), which opens ActivationActivity
                    // or shows a failure dialog depending on isNew.
                    public void invoke(Throwable it) {
                        dialog.hide();
                        checkMarket(4);
                        Log.d("POOOOOOLaki", getString(R.string.general_service_connection_failed_text));
                    }
                });
                // A later disconnect is only logged; a flow already waiting on the purchase query
                // is not told about it.
                callback.disconnected(new Function0() {
                    public Object invoke() {
                        Log.d("POOOOOOLaki", getString(R.string.general_service_connection_not_connected_text));
                        return Unit.INSTANCE;
                    }

                });
            }

        });

    }

}
