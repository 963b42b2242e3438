/*
 * Shows a titled list built from the launching Intent's extras. The "fillData" extra is split into
 * entries on "%", and each entry is split on "&" into a "Number" and a "DateTime" value. The
 * resulting rows are handed to ClientAdaptor for the ListView.
 */
package ir.drararia.SmartQuran2.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftClientActivity extends Activity {
	ClientAdaptor adapter;
	ListView list;
	TextView titleView;
	public ProgressDialogEx dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// G.isFullscreen is read right below, so preferences must be loaded before the window
		// flags are chosen.
		G.loadPrefrences(this);
		if(G.isFullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.gift_client);
		String title="",fillData="";
	
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Both extras default to "", so a missing key never yields null.
				title= extras.getString("title","");
				fillData= extras.getString("fillData", "");
			}
			else
			finish();
			
			String[] AlldG;
			// An empty fillData still gives one entry, so the list shows a single row whose Number
			// and DateTime are both empty.
			if(fillData.equals(""))
			{
				AlldG=new String[1];
				AlldG[0]=fillData;
				
			}
			else
			{
				// For example, "5&10:00%7" gives two entries; the second has no "&", so its
				// DateTime becomes "".
				AlldG=fillData.split("%");
			
			}
        
			ArrayList<HashMap<String, String>> hash_infolist = new ArrayList<HashMap<String, String>>();
				for(String aG:AlldG)
	            {
					HashMap<String, String> hash_line = new HashMap<String, String>();
					// An entry without "&" has no second field, so its DateTime is left empty.
					String[] fields = aG.split("&");
					hash_line.put("Number", fields[0]);
					hash_line.put("DateTime", fields.length > 1 ? fields[1] : "");
	
					hash_infolist.add(hash_line);
	            }
			titleView=findViewById(R.id.title);
			titleView.setText(title);
		list = (ListView) findViewById(R.id.list);
	    adapter = new ClientAdaptor(this, hash_infolist);
		list.setAdapter(adapter);
		
	}
	
	@Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
