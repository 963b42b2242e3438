/*
 * Shows one Quran khatm record as a row. q_init inflates khatm_row into this RelativeLayout,
 * points a KhatmQuranDB at the record named by niat, and fills the date, texts and a percent
 * circle from it. The buttons act through the hosting AppCompatActivity. Delete removes the record
 * after confirmation and hides the row. Gheraat and edit start other activities with
 * KhatmShakhsiActivity.REQUESTCODE, so the host receives their results. Content is built only when
 * type equals "quran", ignoring case.
 */
package dev.jalvirex.khatm.View.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dev.jalvirex.khatm.Alarm.GheraatActivity;
import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.Quran.EditQuranYadAvariActivity;
import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;
import dev.jalvirex.khatm.View.Gheraat.GheraatList;

import ir.drararia.SmartQuran2.R;

public class KhatmView extends RelativeLayout{
	
	private TextView txt_niat;
	private TextView txt_zekr;
	private TextView txt_persent;
	private Button btn_delete;
	private Button btn_edit;
	private Button btn_share;
	private Button btn_gheraat;
	private ProgressBar circleP_percent;
	
	/**
	 * Set to this view itself, because init inflates khatm_row with this as the attached parent;
	 * every child lookup goes through it.
	 */
	private View rootView;
	private String niat;
	private String type;
	private Dialog deleteFileConfirmDialog;
	private KhatmQuranDB qdb;
	private AppCompatActivity activity;
	
	public KhatmView(AppCompatActivity activity, String niat, String type) {
		super(activity);
		this.niat = niat;
		this.type = type;
		this.activity = activity;
		if(type.equalsIgnoreCase("quran")) {
			q_init();
		}
	}
	public KhatmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if("quran".equalsIgnoreCase(type)) {
			q_init();
		}
	}
	public KhatmView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if("quran".equalsIgnoreCase(type)) {
			q_init();
		}
	}

	private void init() {
		this.rootView = inflate(getContext(),R.layout.khatm_row , this);

		txt_niat = (TextView) rootView.findViewById(R.id.txt_niat);
		circleP_percent = (ProgressBar) rootView.findViewById(R.id.circleP_percent);
		txt_persent = (TextView) rootView.findViewById(R.id.txt_persent);
		btn_gheraat = (Button) rootView.findViewById(R.id.btn_gheraat);
		btn_delete = (Button) rootView.findViewById(R.id.btn_delete);
		btn_edit = (Button) rootView.findViewById(R.id.btn_edit);
		btn_share = (Button) rootView.findViewById(R.id.btn_share);
		txt_zekr = (TextView) rootView.findViewById(R.id.txtTitle);

		circleP_percent.setMax(100);
	}
	private void q_init() {
		// init must come first because every view field used below is assigned there, and
		// setKhatm(niat) is called before the getters that fill the row.
		init();
		qdb = new KhatmQuranDB(getContext());
		qdb.setKhatm(niat);
		PersianDate date = new PersianDate(qdb.getStartDate()) ;
		TextView tv=(TextView) rootView.findViewById(R.id.txt_day);
		// Only the last two digits of the year are shown, followed by month and day without zero
		// padding.
		tv.setText((date.getYear()%100)+"/"+date.getMonth()+"/"+date.getDay());

		// When setSafhe returns true, the progress block is hidden and only the fixed text stays.
		if( setSafhe()) {
			findViewById(R.id.progressLayout).setVisibility(GONE);
		}
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog is built on every click and kept in the field so the OK and Cancel
				// listeners can dismiss it.
				deleteFileConfirmDialog = new Dialog(activity);
				deleteFileConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				deleteFileConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				deleteFileConfirmDialog.setContentView(R.layout.custom_yesno_dialog);
				((TextView) deleteFileConfirmDialog.findViewById(R.id.txtDetailText)).setText(R.string.آیا_حذف_شود);
				((Button) deleteFileConfirmDialog.findViewById(R.id.btnOK)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteFileConfirmDialog.dismiss();

						// The record is deleted by niat and the row is only hidden with GONE, not
						// removed from its parent.
						qdb.delete(niat);
						setVisibility(GONE);
					}
				});
				((Button) deleteFileConfirmDialog.findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteFileConfirmDialog.dismiss();
					}
				});
				deleteFileConfirmDialog.show();
			}
		});
		btn_gheraat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), GheraatActivity.class);
				intent.putExtra("niat", niat);
				intent.putExtra("type", 0);
				activity.startActivityForResult(intent, KhatmShakhsiActivity.REQUESTCODE);
			}
		});
		txt_niat.setText(qdb.getNiat());
		// Integer arithmetic truncates: 7 of 30 gives 700/30 = 23, and multiplying before dividing
		// keeps small ratios from becoming 0.
		circleP_percent.setProgress(qdb.getNumber()*100/qdb.getTotal());
		txt_persent.setText(qdb.getNumber()*100/qdb.getTotal()+"");
		
		btn_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getContext(),EditQuranYadAvariActivity.class);
				i.putExtra("niat", qdb.getNiat());
				activity.startActivityForResult(i, KhatmShakhsiActivity.REQUESTCODE);
			}
		});
	}
	/**
	 * Returns true when getAccording is empty, after writing a fixed text into txt_zekr; otherwise
	 * writes GheraatList.getGheraat for this niat and returns false.
	 */
	private boolean setSafhe() {
		if(qdb.getAccording().equalsIgnoreCase("")) {
			txt_zekr.setText("زمانی برای تدبر");
			return true;
		}
		txt_zekr.setText(GheraatList.getGheraat(getContext(), niat));
		return false;
	}

	/**
	 * Opens the same confirmation dialog as tapping delete, so deletion still needs the OK;
	 * btn_delete is assigned only in init, reached through q_init.
	 */
	public void delete(){
		btn_delete.callOnClick();
	}
}
