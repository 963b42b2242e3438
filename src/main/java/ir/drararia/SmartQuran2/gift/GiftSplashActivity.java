/*
 * Shows a timed gift preview splash. onCreate applies the full-screen setting, starts G.PlaySplash
 * and fills the panels, then a Timer closes the screen after 13 seconds. When extras are present,
 * the gift's name and image replace the default picture, with the image coming from a local file
 * or else a download. G.breakSplash is reset to false on creation and set true when the user backs
 * out.
 */
package ir.drararia.SmartQuran2.gift;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

import java.util.Timer;
import java.util.TimerTask;

public class GiftSplashActivity extends AppCompatActivity {


    LinearLayout pLeft;
    LinearLayout pRight;
    LinearLayout pUp;
    LinearLayout pBottom;
    LinearLayout pMain;
    private String PACKAGENAME = "";
    SharedPreferences preferences = null;

    /**
     * setBackgroundResource skips a call with the id already set, so each panel is first cleared
     * to 0 to force its drawable to load again for the new configuration. This needs the panels
     * assigned in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_8);
        pMain.setBackgroundResource(0);
        pMain.setBackgroundResource(R.drawable.bg5_5);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences load before G.isFullscreen is read, and the window flag must be set before
        // setContentView.
        G.loadPrefrences(GiftSplashActivity.this);
        if (G.isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        new G.PlaySplash().execute("demo");
        setContentView(R.layout.gift_splash);

        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        pMain = (LinearLayout) findViewById(R.id.pan_main);
        preferences = getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
        PACKAGENAME = getClass().getName();

        TextView lblVersion = (TextView) findViewById(R.id.txtVersionName);
        lblVersion.setText(getString(R.string.هدیه_پیش_نمایش));

        //===== raise the music volume to 1 if it is muted ======//
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // A muted music stream is raised to level 1; flags 0 change it without showing the volume
        // UI.
        if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        //===============================================//


        ImageView imgTitle = (ImageView) findViewById(R.id.imgTitle);
        ImageView imgFree = (ImageView) findViewById(R.id.imgFree);
        TextView txtFree = (TextView) findViewById(R.id.txtFree);
        imgTitle.setImageResource(R.drawable.title_img);
        ImageView imgRahl = (ImageView) findViewById(R.id.imgRahl);
        imgRahl.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.zoomin));
        LinearLayout panFree = (LinearLayout) findViewById(R.id.panFree);
        // Reset on each creation so a Back press from an earlier splash does not carry over.
        G.breakSplash = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String Name = bundle.getString("Name");
            String image = bundle.getString("Image", "");
            String imageurl = bundle.getString("ImageUrl", "");
            txtFree.setText(Name);

            // A local image path wins over a URL; decodeFile returns null for an unreadable file,
            // which leaves the view empty.
            if (!image.equals("")) {
                Bitmap myBitmap = BitmapFactory.decodeFile(image);
                imgFree.setImageBitmap(myBitmap);
            } else if (!imageurl.equals("")) {
                G.DownloadImageTask dl = new G.DownloadImageTask((ImageView) findViewById(R.id.imgFree), false);
                // Runs on the thread pool so the download does not queue behind other AsyncTasks
                // on the default serial executor.
                dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageurl);
            }
            imgFree.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.zoomin));
            // With extras, the gift panel replaces the zoomed default image.
            panFree.setVisibility(View.VISIBLE);
            imgRahl.setVisibility(View.GONE);
        }

        // Closes the screen 13000 ms after creation; the timer is not cancelled when Back closes
        // it earlier.
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                    }
                },
                13000
        );
    }

@Override
public void onBackPressed() {
    // Marks that the user left the splash early before closing it.
    G.breakSplash = true;
    finish();
}

@Override
protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
}
}
