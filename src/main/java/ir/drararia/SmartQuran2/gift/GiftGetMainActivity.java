/*
 * Shows gift records parsed from a comma-separated server reply, and lets the user filter them and
 * cancel an active gift. onCreate takes the reply from the "fillData" extra and hands it to
 * LoadList. LoadList builds one map per record for GetAdaptor and wires the search box to the
 * adapter's filter. Two AsyncTasks share the dialog field. GetMyGiftWS fetches a fresh reply using
 * the values held in G and feeds it back through LoadList. InActiveWS cancels the gift on the
 * server, clears the stored gift data and then starts GetMyGiftWS. A result code of 100 from a
 * launched activity also starts that refetch.
 */
package ir.drararia.SmartQuran2.gift;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GiftGetMainActivity extends AppCompatActivity {
	/**
	 * It is shown before each background call and dismissed on every path through LoadList and
	 * GetMyGiftWS.onPostExecute.
	 */
	public ProgressDialogEx dialog;
	GetAdaptor adapter;
	ListView list;
	LinearLayout pRight, pLeft, pUp, pBottom;
	public ArrayList<Integer> LoadedPicFromServerIDs = new ArrayList<Integer>();


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(G.isFullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.gift_get_main);

		pRight = (LinearLayout) findViewById(R.id.panRight);
		pLeft = (LinearLayout) findViewById(R.id.panLeft);
		pUp = (LinearLayout) findViewById(R.id.panUp);
		pBottom = (LinearLayout) findViewById(R.id.panBottom);
		
		dialog = new ProgressDialogEx(
				GiftGetMainActivity.this);
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.صبر_کنید));
		dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		String fillData="";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fillData= extras.getString("fillData", "");
		}
		else
		{
			// Returning keeps LoadList from running without data after finish().
			finish();
			return;
		}
	
		LoadList(fillData);
		
		
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Setting the resource to 0 first matters because View skips a call with the same resource
        // id. Clearing it makes the drawable resolve again for the new configuration.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);

        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);

        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);

        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_8);
    }

    /**
     * fillData must hold at least four comma-separated fields, with the second and third numeric,
     * or parsing throws. For example, "103,10,2,e1%e2" gives Status 10, UnActiveCount 2 and the
     * entries e1 and e2. Text after a fourth comma is never read, so entries cannot contain
     * commas.
     */
    private void LoadList(String fillData)
	{
		Button btnInActive = (Button)findViewById(R.id.button);
		// The cancel button appears only while G.ActiveGift is set; clicking it shows the dialog
		// and runs InActiveWS.
		btnInActive.setVisibility(G.ActiveGift?View.VISIBLE:View.GONE);
		btnInActive.setText("لغو هدیه دریافت شده");
		btnInActive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				new InActiveWS().execute();
			}
		});
		String[] GiftArray=fillData.split(",");
		
		int Status=Integer.parseInt(GiftArray[1]);
		// Only status 11 stops here; statuses 10 and 15 fall through like any other value.
		if(Status==10||Status==11||Status==15)
		{
			if(Status==11)
			{
				dialog.dismiss();
				TextView noGift=(TextView)findViewById(R.id.noGift);
				noGift.setVisibility(View.VISIBLE);
				noGift.setText(getString(R.string.هدیه_خالی2));
				
				return;
			}
		}
		int UnActiveCount=Integer.parseInt(GiftArray[2]);
		//Add,Status,UnActiveCount,List;

		String[] AlldG;
		// A list field of "0" marks an empty gift list.
		if(GiftArray[3].equals("0"))
		{
	
			dialog.dismiss();
			TextView noGift=(TextView)findViewById(R.id.noGift);
        	noGift.setVisibility(View.VISIBLE);
			noGift.setText(getString(R.string.هدیه_خالی2));
			return;
		}
		else
		{
			AlldG=GiftArray[3].split("%");
		
		}
    
		ArrayList<HashMap<String, String>> hash_infolist = new ArrayList<HashMap<String, String>>();
		boolean hasGift=false;
			for(String aG:AlldG)
            {
				String[] spG=aG.split("&");
				// Entries without exactly 14 "&" fields are skipped silently. Because split drops
				// trailing empty strings, an entry whose last fields are empty also fails this
				// check.
				if(spG.length==14)
				{
					HashMap<String, String> hash_line = new HashMap<String, String>();
					hash_line.put("G_ID", spG[0]);
					hash_line.put("G_AName", spG[1]);
					hash_line.put("G_ASubject", spG[2]);
					hash_line.put("G_AFullName", spG[3]);
					hash_line.put("G_AMobile", spG[4]);
					hash_line.put("G_Mode", spG[5]);
					hash_line.put("G_Status", spG[6]);
					hash_line.put("Qty_Name", spG[7]);
					hash_line.put("Qty_AllCount", spG[8]);
					hash_line.put("Qty_UseCount", spG[9]);
					hash_line.put("P_ID", spG[10]);
					hash_line.put("G_ADescription", spG[11]);
					hash_line.put("G_Image", spG[12]);
					hash_line.put("G_LastGetUpdate", spG[13]);
					hash_infolist.add(hash_line);
					hasGift=true;
				}
				
            }
		
		
		// The header is shown only if at least one entry passed the 14-field check.
		if(hasGift)
			((TextView)findViewById(R.id.textView39)).setVisibility(View.VISIBLE);
		
		list = (ListView) findViewById(R.id.list);
	    // UnActiveCount goes to the adapter together with the parsed rows.
	    adapter = new GetAdaptor(this,UnActiveCount, hash_infolist);
		list.setAdapter(adapter);

		EditText inputSearch=(EditText)findViewById(R.id.inputSearch);
		inputSearch.addTextChangedListener(new TextWatcher() {

		    // Every text change re-filters the adapter with the whole current search text.
		    @Override
		    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		        // When user changed the Text
		    	adapter.getFilter().filter(cs);   
		    	
		    }

		    @Override
		    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
		            int arg3) {
		        
		    }

		    @Override
		    public void afterTextChanged(Editable arg0) {
		    }
		});	
		
		if(AlldG.length>0)
		{
			LinearLayout laySearch=(LinearLayout)findViewById(R.id.hasGift);
			laySearch.setVisibility(View.VISIBLE);
			
		}
		else
		{
			TextView noGift=(TextView)findViewById(R.id.noGift);
			noGift.setVisibility(View.VISIBLE);
			noGift.setText(getString(R.string.هدیه_خالی2));
		}
		dialog.dismiss();
		// Keeps the keyboard hidden when the list first appears, even though the search box is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 shows a notice and reloads the list from the server.
        if(resultCode==100)
        {
        	Crouton.makeText(this, R.string.هدیه_فعالسازی, G.INFO_STYLE).show();
			dialog.show();
			new GetMyGiftWS().execute();
        }
    }
	@Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

	/**
	 * Refetches the gift list and either reloads the screen or reports why it could not.
	 */
	private class GetMyGiftWS extends AsyncTask<ArrayList<Integer>, String, String>
	{

	    @Override
	    @SafeVarargs
		protected final String doInBackground(ArrayList<Integer>... params)
        {
	    	return MenuGiftActivity.GetGiftList(G.ProdID, G.DeviceID, G.AdditionalData);
        }
	
	
		@Override
		protected void onPostExecute(String Gifts) {
			super.onPostExecute(Gifts);
			
			if(Gifts==null)
			{
				dialog.dismiss();
				Utills.ShowDialog(GiftGetMainActivity.this, getString(R.string.عدم_اتصال_به_اینترنت), true);
			}
			else
			{
				String[] GiftArray=Gifts.split(",");
				// A reply with fewer than two fields is treated the same as no connection.
				if(GiftArray.length<2)
				{
					dialog.dismiss();
					Utills.ShowDialog(GiftGetMainActivity.this, getString(R.string.عدم_اتصال_به_اینترنت), true);
				}
				else
				{
					// Only replies whose first field is "103" are parsed; any other code is
					// reported as a server error.
					if(GiftArray[0].equals("103"))
					{
						int Status=Integer.parseInt(GiftArray[1]);
						// Statuses 98 and 99 show a device message instead of the list.
						if(Status==98||Status==99)
						{

							dialog.dismiss();
							Utills.ShowDialog(GiftGetMainActivity.this, getString(R.string.هدیه_دستگاه), true);
							
						}
						else
						{
							// LoadList parses the whole reply again and dismisses the dialog on
							// each of its paths.
							LoadList(Gifts);
							dialog.dismiss();
						}
					}
					else
					{
						dialog.dismiss();
						Utills.ShowDialog(GiftGetMainActivity.this, getString(R.string.هدیه_اشکال_سرور), true);
					}
				}
			}
	
		}
	}
	/**
	 * Cancels the active gift on the server; only the replies "94,10" and "94,93" count as
	 * success.
	 */
	public class InActiveWS extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params) 
		{
			return CallWebSerices.InActive(G.ProdID, G.DeviceID, G.AdditionalData);
		}
		@Override
	    protected void onPostExecute(String result) 
		{
			if(result!=null)
			{
				// On success, the gift flag and every stored Free* field are cleared and saved
				// together with apply().
				if(result.equals("94,10")||result.equals("94,93"))
				{
					G.ActiveGift=false;
		            SharedPreferences.Editor editor = G.preferences.edit();
		            editor.putString("FreeTitle", "");
		            editor.putString("FreeText", "");
		            editor.putString("FreeImageUrl", "");
		            editor.putString("FreeFullName", "");
		            editor.putString("FreeMobile", "");
		            editor.putString("FreeDescription", "");
		            editor.putBoolean("ActiveGift", G.ActiveGift);
		            editor.apply();

					// The cached splash.jpg in the app's files directory is deleted along with the
					// stored gift data.
					File dir = new File(G.context.getFilesDir().getAbsolutePath());
					if(dir.isDirectory())
					{
						File file = new File(dir, "splash.jpg");
						if (file.exists())
		                {
		                    file.delete();
		                }
					}

					// The list is refetched so the screen reflects the cancelled gift; the dialog
					// stays shown until that task finishes.
					new GetMyGiftWS().execute();


				}
			}
		}
	}
}
