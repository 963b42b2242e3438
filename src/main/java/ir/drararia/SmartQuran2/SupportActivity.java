/*
 * Builds the support screen. It loads preferences and switches to fullscreen when the preference
 * is set, then inflates the layout, makes the links in the about text tappable and shows the
 * version. It then wires nine text views to actions: opening external apps, a dial screen, a mail
 * or share chooser, or the FAQ screen. The four frame panels are looked up in onCreate and kept in
 * fields so that onConfigurationChanged can reload their backgrounds later. Every base context the
 * activity receives is wrapped by ViewPump in attachBaseContext.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.Utills;

import java.io.File;

public class SupportActivity extends Activity {

    /**
     * These are the frame's side panels. They are set in onCreate and used again in
     * onConfigurationChanged, which the lifecycle only calls after onCreate has run.
     */
    LinearLayout pRight, pLeft, pUp, pBottom;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reload the frame backgrounds for the new configuration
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Preferences are loaded before G.isFullscreen is read below and before the layout is
        // inflated.
        G.loadPrefrences(this);
		if (G.isFullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.support_activity);

        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
		TextView txt = (TextView) findViewById(R.id.txtAbout);
		// Turns web addresses, phone numbers and email addresses found in the about text into
		// tappable links.
		Linkify.addLinks(txt, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);

		TextView txtVersion = (TextView) findViewById(R.id.txtTitr3);
		// Shows the version label followed by G.versionName, after passing the name through
		// Utills.ReplaceAdadLocal.
		txtVersion.setText((getString(R.string.نسخه) + " "
				+ Utills.ReplaceAdadLocal(G.versionName)));

		final TextView txtRate = (TextView) findViewById(R.id.txtRate);
		final TextView txtShare = (TextView) findViewById(R.id.txtShare);
		final TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);
		final TextView txtMail = (TextView) findViewById(R.id.txtMail);
		final TextView txtTel = (TextView) findViewById(R.id.txtTel);
		final TextView txtSupport = (TextView) findViewById(R.id.txtSupport);
		final TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		final TextView txtFaq = (TextView) findViewById(R.id.txtFaq);
		final TextView txtTelegram = (TextView) findViewById(R.id.txtTelegram);

		txtTelegram.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://t.me/ExampleChannel"));
				startActivity(intent);
			}
		});
		txtRate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the store page for this app's own package through a market: URI. When no
				// app handles that scheme, the failure is only logged and the user sees nothing.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Log.e("RateApp", "error");
				}
			}
		});
		txtTel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number taken from the view's own text, so
				// changing the displayed number changes what is dialed. No call is placed until
				// the user confirms.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + txtTel.getText()));
				startActivity(intent);
			}
		});
		txtMail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle mail. The
				// recipient is the view's own text and the subject is the app name. If no app can
				// take the mail, a toast is shown instead of an exception escaping.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { txtMail.getText().toString() });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				try {
					startActivity(Intent.createChooser(emailIntent,
							getString(R.string.ارسال_ایمیل)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(SupportActivity.this,
							R.string.بدون_برنامه_برای_ارسال_پیام,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		txtWebsite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The address opened is whatever the website view displays, parsed as a URI.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(txtWebsite.getText().toString()));
				startActivity(browserIntent);
			}
		});

		txtFaq.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The FAQ screen opens only when there is a connection. Otherwise a long toast is
				// shown and the handler returns.
				if (!ConnectionDetector.isConnected(G.context)) {
					Toast.makeText(G.context,
							getString(R.string.عدم_اتصال_به_اینترنت),
							Toast.LENGTH_LONG).show();
					return;
				} else {
					Intent intent = new Intent(SupportActivity.this, FaqActivity.class);
					startActivity(intent);
					// The transition is overridden right after startActivity so that it applies to
					// this launch.
					overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
				}
			}
		});

		txtMessage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// The share text comes from a format string resource whose argument is the website
				// view's text.
				sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(
						getString(R.string.پیشنهاد_به_دوستان), txtWebsite.getText()
								.toString()));
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.معرفی_از_طریق)));
			}
		});
		txtSupport.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://eitaa.com/ExampleChannel"));
				startActivity(intent);
			}
		});

		txtShare.setOnClickListener(new View.OnClickListener() {

			// Share the installed APK file
			public void onClick(View v) {
				try {
					// Looks up the path of this app's installed package file and offers it through
					// a chooser as an APK stream. Any exception during the lookup or the launch is
					// only logged.
					ApplicationInfo app = getPackageManager().getApplicationInfo(
							getPackageName(), 0);
					File file = new File(app.publicSourceDir);

					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("application/vnd.android.package-archive");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					startActivity(Intent.createChooser(shareIntent,
							getString(R.string.ارسال_برنامه_با)));
				} catch (Exception e) {
					Log.e("ShareApp", "error");
				}

			}
		});

	}
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
