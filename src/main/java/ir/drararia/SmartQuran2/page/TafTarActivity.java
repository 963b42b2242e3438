/*
 * Shows a searchable list of tafsir or translation databases, chosen by the ACTIVE_TAB extra (0
 * for tafsir, 1 for translation), and saves the one the user picks. Each entry is built from
 * parallel title and name arrays in G. An entry is marked as current when its index equals the
 * saved ID, and it is enabled only when its .db3 file is found under /SmartQuran/Data/ on one of
 * the listed storage cards. Typing in the search box filters the adapter. Tapping an enabled entry
 * stores its index in G and in preferences and closes the screen, while tapping a disabled entry
 * shows a message dialog. On destroy the screen stops and frees the sample player held by
 * RecitationAdaptor.
 */
package ir.drararia.SmartQuran2.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.RecitationAdaptor;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.TaftarItem;

import java.io.File;
import java.util.ArrayList;

public class TafTarActivity extends Activity {

    ArrayList<Reciter>      Recitations;
    RecitationAdaptor	    adptr1;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        G.loadPrefrences(this);
        if (G.isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.taftar_activity);
        findViewById(R.id.pHeaderTitle).setVisibility(View.GONE);
        // Defaults to 0, so the tafsir list shows when no extras are passed. Any value other than
        // 0 or 1 leaves the list without an adapter.
        int activeTab = 0;
        Bundle extras = getIntent().getExtras();
        if(extras != null )
            activeTab = extras.getInt("ACTIVE_TAB");

        final TextView txtDialogHeader = (TextView) findViewById(R.id.txtDialogHeader);
        txtDialogHeader.setEnabled(true);

        switch (activeTab) {
            case 0:
                txtDialogHeader.setText(getString(R.string.انتخاب_تفسیر));
                String[] cmplTaftarsTitles = G.MTafsirTitles;
                final ArrayList<TaftarItem> taftarItemsAdaptor = new ArrayList<TaftarItem>();
                // G.MTafsirNames is read at the same index as the titles, so it must be at least
                // as long. Index i is the value later stored as G.MTafsirID, which is why the
                // entry whose index equals it is marked as current. An entry is enabled only when
                // fileExist finds its name plus .db3.
                for (int i = 0; i < cmplTaftarsTitles.length; i++) {
                    File existFile = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Data/", G.MTafsirNames[i] + ".db3");
                    boolean fileFile =  existFile != null;
                    taftarItemsAdaptor.add(new TaftarItem(cmplTaftarsTitles[i],	G.MTafsirNames[i], G.MTafsirID == i, fileFile));
                }

                final ListView lstTafTar = (ListView) findViewById(R.id.lstTafTar);
                final TaftarAdaptor adapter = new TaftarAdaptor(this, R.id.lstTafTar, taftarItemsAdaptor, false);

                EditText txtInputSearch = (EditText) findViewById(R.id.txtInputSearch);
                txtInputSearch.setHint(G.context.getString(R.string.جستجوی_تفسیر));
                // Each keystroke passes the whole search text to the adapter's filter, which
                // changes which entries the list shows and at which positions.
                txtInputSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        // When user changed the Text
                        adapter.getFilter().filter(cs.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

                    @Override
                    public void afterTextChanged(Editable arg0) { }
                });

                lstTafTar.setAdapter(adapter);

                // The position refers to the list as currently filtered, so indexOf on the
                // unfiltered list maps the tapped entry back to its index in G's arrays. For
                // example, if the search leaves one entry at position 0 and that entry is fourth
                // in the full list, the saved ID is 3.
                lstTafTar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {
                        if (adapter.getItem(position).Enabled){
                            // The tafsir's index in the full list is kept in memory and saved as
                            // MTafsirID2, the key used on later launches.
                            G.MTafsirID = taftarItemsAdaptor.indexOf(adapter.getItem(position));
                            Editor pref = G.preferences.edit();
                            pref.putInt("MTafsirID2", G.MTafsirID);
                            pref.apply();
                            finish();
                        } else
                            Utills.ShowDialog(activity, getString(R.string.تفسیر_باید_دانلود_شود), false);
                    }
                });

                break;
            case 1:
                txtDialogHeader.setText(getString(R.string.انتخاب_ترجمه));
                String[] cmplTarjomeTitles = G.MTarjomeTitles;
                final ArrayList<TaftarItem> tarjomeItemAdaptor = new ArrayList<TaftarItem>();
                // Built the same way as the tafsir list, using the translation arrays, with
                // G.MTarjomeID marking the current entry.
                for (int i = 0; i < cmplTarjomeTitles.length; i++) {
                    File existFile = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Data/", G.MTarjomeNames[i] + ".db3");
                    boolean fileFile =  existFile != null;
                    tarjomeItemAdaptor.add(new TaftarItem(cmplTarjomeTitles[i],G.MTarjomeNames[i], G.MTarjomeID == i, fileFile));
                }

                final ListView lstTarjome = (ListView) findViewById(R.id.lstTafTar);

                final TaftarAdaptor tarjomeAdap = new TaftarAdaptor(this, R.id.lstTafTar, tarjomeItemAdaptor, false);

                EditText txtTarjome = (EditText) findViewById(R.id.txtInputSearch);
                txtTarjome.setHint(G.context.getString(R.string.جستجوی_ترجمه));
                txtTarjome.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        // When user changed the Text
                        tarjomeAdap.getFilter().filter(cs.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

                    @Override
                    public void afterTextChanged(Editable arg0) { }
                });

                lstTarjome.setAdapter(tarjomeAdap);

                lstTarjome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {
                        // The translation's index in the full list becomes G.MTarjomeID and is saved
                        // as MTarjomeID2 only when the file exists.
                        if (tarjomeAdap.getItem(position).Enabled){
                            G.MTarjomeID = tarjomeItemAdaptor.indexOf(tarjomeAdap.getItem(position));
                            Editor pref = G.preferences.edit();
                            pref.putInt("MTarjomeID2", G.MTarjomeID);
                            pref.apply();
                            activity.finish();
                        } else
                            Utills.ShowDialog(activity, activity.getString(R.string.ترجمه_باید_دانلود_شود), false);
                    }
                });
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code serves as the index of the reciter whose folder under /SmartQuran/ is
        // recounted, and the adapter is then told to redraw with the new file count.
        int count = Utills.loadDirsFileCount(G.loaclSDCards.getList(), "/SmartQuran/" + Recitations.get(requestCode).folder);
        Recitations.get(requestCode).existFileCount = count;
        adptr1.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The sample player is static on RecitationAdaptor, so it outlives this screen unless it
        // is handled here. It is stopped only while playing, then released and set to null so the
        // next screen starts without one.
        if(RecitationAdaptor.mpSample != null)
        {
            if (RecitationAdaptor.mpSample.isPlaying())
                RecitationAdaptor.mpSample.stop();
            RecitationAdaptor.mpSample.release();
            RecitationAdaptor.mpSample = null;
        }
        super.onDestroy();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes view inflation for this screen through ViewPump, as PlayRangeActivity does.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
