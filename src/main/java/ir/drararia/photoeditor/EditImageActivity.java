/*
 * Builds a shareable picture of three texts taken from the launching intent, shown over a
 * wallpaper panel. onCreate fills the text views, then wires two horizontal pickers whose click
 * listeners change the panel in place: the font picker retypes all three texts and the wallpaper
 * picker swaps the panel background. The share button calls shareImage, which snapshots whatever
 * the panel shows at that moment. The panel and the three text views are fields set once in
 * onCreate and read later by setTextTypeface and shareImage.
 */
package ir.drararia.photoeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.photoeditor.adapters.FontPickerAdapter;
import ir.drararia.photoeditor.adapters.WallpaperAdapter;
import ir.drararia.photoeditor.tools.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * "Share as image": shows the aye text ("TEXT_AR"), its translation ("TEXT_FA") and its title
 * ("TEXT_SURAYE") on a wallpaper, lets the user pick the wallpaper and the font, and shares the
 * result as a PNG through the app's FileProvider.
 */
public class EditImageActivity extends AppCompatActivity {

    /**
     * Set only in onCreate after setContentView, so setTextTypeface and shareImage must not run
     * before it.
     */
    private LinearLayout pImage;
    private TextView txtTextAr, txtTextFa, txtTextSuraye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.edit_image_activity);

        pImage = (LinearLayout) findViewById(R.id.pImage);
        txtTextAr = (TextView) findViewById(R.id.txtTextAr);
        txtTextFa = (TextView) findViewById(R.id.txtTextFa);
        txtTextSuraye = (TextView) findViewById(R.id.txtTextSuraye);
        // Kept in a local because the same title is also the preview text every font row draws.
        String textSuraye = getIntent().getStringExtra("TEXT_SURAYE");
        txtTextAr.setText(getIntent().getStringExtra("TEXT_AR"));
        txtTextFa.setText(getIntent().getStringExtra("TEXT_FA"));
        txtTextSuraye.setText(textSuraye);

        // Each font row previews the title; the highlighted row is the font of all three texts.
        final FontPickerAdapter fontPickerAdapter = new FontPickerAdapter(this, textSuraye);
        // Applies the adapter's starting selection before any click, so the texts open in the font
        // the picker highlights.
        setTextTypeface(fontPickerAdapter.getActiveTypeFace(fontPickerAdapter.selected_pos));
        fontPickerAdapter.setOnFontPickerClickListener(new FontPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(Typeface typeface, View view, int position) {
                // The position is stored before the refresh, so rebinding every row clears the old
                // highlight and marks the new one.
                fontPickerAdapter.selected_pos = position;
                fontPickerAdapter.notifyDataSetChanged();
                setTextTypeface(typeface);
            }
        });
        RecyclerView rvFont = (RecyclerView) findViewById(R.id.rvFont);
        rvFont.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFont.setAdapter(fontPickerAdapter);

        WallpaperAdapter wallpaperAdapter = new WallpaperAdapter();
        wallpaperAdapter.setOnWallpaperClicked(new WallpaperAdapter.OnWallpaperClicked() {
            @Override
            public void onClick(Drawable wallpaper) {
                // The row's own drawable stays in the row; the image gets a copy of it.
                pImage.setBackground(wallpaper.getConstantState().newDrawable(getResources()));
            }
        });
        RecyclerView rvWallpaper = (RecyclerView) findViewById(R.id.rvWallpaper);
        rvWallpaper.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvWallpaper.setAdapter(wallpaperAdapter);

        Button btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
    }

    private void setTextTypeface(Typeface typeface) {
        txtTextAr.setTypeface(typeface);
        txtTextFa.setTypeface(typeface);
        txtTextSuraye.setTypeface(typeface);
    }

    /**
     * Draws the whole text panel, wallpaper included, cropped to what it drew, into a PNG in the
     * app's external files folder and offers it to other apps.
     */
    private void shareImage() {
        // ARGB_8888 keeps an alpha channel, which removeTransparency needs in order to find what
        // to crop; createBitmap needs a positive width and height, which the panel has once it is
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(pImage.getWidth(), pImage.getHeight(), Bitmap.Config.ARGB_8888);
        pImage.draw(new Canvas(bitmap));
        bitmap = BitmapUtil.removeTransparency(bitmap);
        // The name is fixed, so each share overwrites the previous picture rather than piling up
        // files.
        File file = new File(getExternalFilesDir(null), "aye.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // On a write failure the error dialog is shown and the method returns, so no chooser
            // is offered for a missing or partial file.
            Utills.ShowDialog(this, getString(R.string.خطای_نامشخص), false);
            return;
        }
        // The authority must match the provider declared for the app, and the file must lie in a
        // folder that provider exposes, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "ir.drararia.SmartQuran2.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without the read grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.اشتراک_گذاری_از_طریق)));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
