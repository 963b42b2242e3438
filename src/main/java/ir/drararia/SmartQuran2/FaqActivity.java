/*
 * Shows a web page in a WebView with JavaScript on, covering each load with a wait dialog. The
 * dialog is shown before the first load and again whenever a link is followed, and MyWebViewClient
 * dismisses it when a page finishes, so pd is shared between onCreate and the client.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.model.ProgressDialogEx;

public class FaqActivity extends Activity {

    LinearLayout pRight;
    LinearLayout pLeft;
    LinearLayout pBottom;
    LinearLayout pUp;
    ProgressDialogEx pd;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Same clear-then-set step as in the draw screen: clearing to 0 makes the same drawable id
        // load again after a configuration change.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // G is not loaded here, so the flag holds whatever value G already has.
        if(G.isFullscreen)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.faq_activity);

        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);


        WebView wv = (WebView) findViewById(R.id.webDetail);
        wv.getSettings().setJavaScriptEnabled(true);
        pd=new ProgressDialogEx(FaqActivity.this);
        pd.setMessage(getString(R.string.صبر_کنید));
        pd.show();
        wv.setWebViewClient(new MyWebViewClient());
        wv.loadUrl("https://goo.gl/FUXe8n");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this WebView and returning true keeps every followed link inside
            // this screen.
            view.loadUrl(url);
            if(!pd.isShowing())
                pd.show();
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Checked so a finish event that arrives while the dialog is already closed does
            // nothing.
            if(pd.isShowing())
                pd.dismiss();
        }
    }

    @java.lang.Override
    protected void attachBaseContext(android.content.Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }
}
