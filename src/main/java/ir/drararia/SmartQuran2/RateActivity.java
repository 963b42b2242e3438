/*
 * Sends the user to this package's page in an app store and then stores RATED as true. The
 * activity sets a layout but finishes inside onCreate, so it works only as a launch point for the
 * store intent.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RateActivity extends Activity {
  //--------------------------------------------------------------------------------------------------------------------
  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping the base context with ViewPump routes this activity's view inflation through
    // ViewPump's interceptors.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.support_activity);
    this.finish();
    Intent goMarket= G.ALLOW_ACTIVE_DRARARIA ?new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())):G.ALLOW_ACTIVE_BAZAAR? new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id="+getPackageName())):G.ALLOW_ACTIVE_MYKET? new Intent(Intent.ACTION_VIEW, Uri.parse("myket://comment?id="+getPackageName())):new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
    // If no installed app handles the URI, the exception is swallowed, and RATED is still written
    // below.
    try {
      startActivity(goMarket);
    } catch (Exception ignored) {
    }
    try {
      SharedPreferences.Editor editor = G.preferences.edit();
      editor.putBoolean("RATED", true);
      editor.apply();
    } catch (Exception ignored) {
    }

  }
}
