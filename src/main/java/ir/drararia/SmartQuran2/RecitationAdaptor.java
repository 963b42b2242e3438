/*
 * Binds a list of Reciter objects to rows for two kinds of picker. With pageMode 1 a tap stores
 * the choice under ReciterID2 and G.CurrentReciter; with any other mode it uses GoTarjomeID2 and
 * G.CurrentGTranslate. When isFromDownload is true, a tap opens DownloadSureListActivity instead.
 * Each row also has a sample play/stop toggle and a delete button, which confirms and then deletes
 * the reciter's folder files in a background task while a progress dialog counts up. Filtering
 * replaces Recitations, while RecitationsBackup keeps the constructor list. The delete dialog and
 * the task share pDialog and deleteCanceled, and every adapter instance shares the static
 * mpSample.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ir.drararia.SmartQuran2.download.DownloadSureListActivity;
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.Reciter;

import java.io.File;
import java.util.ArrayList;

public class RecitationAdaptor extends ArrayAdapter<Reciter> implements Filterable {
  /**
   * The filter searches this list, so each new constraint starts from the full list rather than
   * from the last filtered result.
   */
  public ArrayList<Reciter> RecitationsBackup;
  Activity activity;
  /**
   * Set by the progress dialog's cancel button and polled by deleteFiles before each file, so a
   * cancel stops the loop at the next file.
   */
  boolean deleteCanceled = false;
  private int pageMode;
  public ArrayList<Reciter> Recitations;
  private Dialog deleteFileConfirmDialog;
  /**
   * A value of -1 means no sample is playing. getView shows the stop icon on the row whose
   * position equals this value.
   */
  private int playingPos = -1;
  /**
   * Static, so one player is shared by all instances. It is stopped and released before a new one
   * is created.
   */
  public static MediaPlayer mpSample;
  private ProgressDialogEx pDialog;
  private boolean isFromDownload;

  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public int getCount() {
    // performFiltering leaves values null for a null constraint, so Recitations can become null,
    // and the count is then 0.
    return Recitations == null ? 0 : Recitations.size();
  }

  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // Drop-down entries use the same row layout and listeners as the normal rows.
    return getView(position, convertView, parent);
  }

  //--------------------------------------------------------------------------------------------------------------------
  public RecitationAdaptor(Activity activity, int textViewResourceId, ArrayList<Reciter> Recititons, int pageMode, boolean isFromDownload) {
    // ArrayAdapter keeps this same list, but getCount and getView read Recitations, which the
    // filter may later replace.
    super(activity, textViewResourceId, Recititons);
    this.activity = activity;
    this.pageMode = pageMode;
    this.Recitations = Recititons;
    this.RecitationsBackup = Recititons;
    this.isFromDownload = isFromDownload;

  }

  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public View getView(final int pos, View view, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(this.activity);
    // A new row is inflated on every call, so all the listeners below are bound again for each
    // position.
    View rowView = inflater.inflate(R.layout.recitations_row, parent, false);
    // The tag carries the Reciter, and clickListener reads the id back from whichever view was
    // tapped.
    rowView.setTag(Recitations.get(pos));
    ImageView imgBitrate1 = (ImageView) rowView.findViewById(R.id.imgBitrate1);
    ImageView imgBitrate2 = (ImageView) rowView.findViewById(R.id.imgBitrate2);
    ImageView imgBitrate3 = (ImageView) rowView.findViewById(R.id.imgBitrate3);

    // Each of the three bitrate badges is visible only when the matching Urls slot is non-null.
    if (Recitations.get(pos).Urls[0] == null)
      imgBitrate1.setVisibility(View.INVISIBLE);
    else
      imgBitrate1.setVisibility(View.VISIBLE);
    if (Recitations.get(pos).Urls[1] == null)
      imgBitrate2.setVisibility(View.INVISIBLE);
    else
      imgBitrate2.setVisibility(View.VISIBLE);
    if (Recitations.get(pos).Urls[2] == null)
      imgBitrate3.setVisibility(View.INVISIBLE);
    else
      imgBitrate3.setVisibility(View.VISIBLE);

    // The key is built from the reciter id: for id 7 it is "R7_Sel". The default 0 selects the
    // first bitrate.
    int selectedBitrate = G.preferences.getInt("R" + Recitations.get(pos).id + "_Sel", 0);
    // highlight the selected bitrate
    switch (selectedBitrate) {
      // The selected badge gets drawable b<quality>b and the others b<quality>a. For example,
      // selection 1 with Qualitys[1] = 64 gives b64b on the middle badge. Any value other than 0
      // to 2 leaves the layout's default images.
      case 0:
        if (imgBitrate1.getVisibility() == View.VISIBLE)
          imgBitrate1.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[0] + "b", "drawable", G.context.getPackageName())));
        if (imgBitrate2.getVisibility() == View.VISIBLE)
          imgBitrate2.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[1] + "a", "drawable", G.context.getPackageName())));
        if (imgBitrate3.getVisibility() == View.VISIBLE)
          imgBitrate3.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[2] + "a", "drawable", G.context.getPackageName())));
        break;
      case 1:
        if (imgBitrate1.getVisibility() == View.VISIBLE)
          imgBitrate1.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[0] + "a", "drawable", G.context.getPackageName())));
        if (imgBitrate2.getVisibility() == View.VISIBLE)
          imgBitrate2.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[1] + "b", "drawable", G.context.getPackageName())));
        if (imgBitrate3.getVisibility() == View.VISIBLE)
          imgBitrate3.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[2] + "a", "drawable", G.context.getPackageName())));
        break;
      case 2:
        if (imgBitrate1.getVisibility() == View.VISIBLE)
          imgBitrate1.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[0] + "a", "drawable", G.context.getPackageName())));
        if (imgBitrate2.getVisibility() == View.VISIBLE)
          imgBitrate2.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[1] + "a", "drawable", G.context.getPackageName())));
        if (imgBitrate3.getVisibility() == View.VISIBLE)
          imgBitrate3.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/b" + Recitations.get(pos).Qualitys[2] + "b", "drawable", G.context.getPackageName())));
        break;
    }

    // download click
    final View.OnClickListener downloadRecitationClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The row position is passed as the request code, so the result can be matched back to
        // this row.
        Intent returnIntent = new Intent(activity, DownloadSureListActivity.class);
        returnIntent.putExtra("ReciterID", Recitations.get(pos).id);
        activity.startActivityForResult(returnIntent, pos);
      }
    };

    // select click
    final View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reciter.Load fetches the full Reciter by the tagged id, and the id comparisons below use
        // this loaded object.
        Reciter Selected = Reciter.Load(activity, ((Reciter) (v.getTag())).id);

        // The preference is written on every tap. The current reciter and Reciter.isChanged change
        // only when the id differs from the one already chosen.
        if (pageMode == 1) {

          SharedPreferences.Editor editor = G.preferences.edit();
          editor.putInt("ReciterID2", ((Reciter) (v.getTag())).id);
          editor.apply();
          //if this not same before reciter
          if (Selected.id != G.CurrentReciter.id) {
            G.CurrentReciter = Selected;
            Reciter.isChanged = true;
          }

        } else {
          SharedPreferences.Editor editor = G.preferences.edit();
          editor.putInt("GoTarjomeID2", ((Reciter) (v.getTag())).id);
          editor.apply();
          //if this not same before reciter
          if (Selected.id != G.CurrentGTranslate.id) {
            G.CurrentGTranslate = Selected;
            Reciter.isChanged = true;
          }
        }
        // Finishing the activity closes the picker right after a choice is made.
        activity.finish();
      }
    };
    ImageView imgMode = (ImageView) rowView.findViewById(R.id.imgMode);
    // A mode of zero or more picks drawable rt<mode>, for example rt2 for mode 2; a negative mode
    // clears the image.
    if (Recitations.get(pos).mode >= 0)
      imgMode.setImageDrawable(G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/rt" + Recitations.get(pos).mode, "drawable", G.context.getPackageName())));
    else
      imgMode.setImageDrawable(null);

    imgBitrate1.setOnClickListener(downloadRecitationClick);
    imgBitrate2.setOnClickListener(downloadRecitationClick);
    imgBitrate3.setOnClickListener(downloadRecitationClick);
    // In download mode the whole row and the circle button open the download list, so selecting is
    // not possible there.
    if (isFromDownload)
      rowView.setOnClickListener(downloadRecitationClick);
    else
      rowView.setOnClickListener(clickListener);
    // set image and text
    CircleButton circleButtonShape = (CircleButton) rowView.findViewById(R.id.cbtRecitation);
    circleButtonShape.setTag(Recitations.get(pos));
    if (isFromDownload)
      circleButtonShape.setOnClickListener(downloadRecitationClick);
    else
      circleButtonShape.setOnClickListener(clickListener);
    TextView txtVw = (TextView) rowView.findViewById(R.id.txtRecitation);
    txtVw.setText(Recitations.get(pos).Name);
    circleButtonShape.setImageBitmap(Recitations.get(pos).bitmapImage);
    circleButtonShape.setColor(Color.WHITE);

    //set as selected
    if (!isFromDownload && (((pageMode == 1) && (G.CurrentReciter.id == Recitations.get(pos).id)) || ((pageMode == 2) && (G.CurrentGTranslate.id == Recitations.get(pos).id)))) {
      int color = ContextCompat.getColor(activity, R.color.colorPrimary);
      rowView.setBackgroundColor(color);
      txtVw.setTextColor(Color.parseColor("#FFFFFF"));
    } else {
      rowView.setBackgroundColor(Color.parseColor("#00000000"));
      txtVw.setTextColor(activity.getResources().getColorStateList(R.color.black_text));
    }
    ImageView imgPlaySample = (ImageView) rowView.findViewById(R.id.imgPlaySample);
    if (playingPos == pos)
      imgPlaySample.setImageResource(R.drawable.btn_stop43);
    else
      imgPlaySample.setImageResource(R.drawable.btn_play43);

    imgPlaySample.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the playing row stops it. Tapping another row loads the raw resource "k<id>" (id
        // 12 gives k12), after releasing any earlier player.
        if (playingPos == pos) {
          mpSample.stop();
          playingPos = -1;
        } else {
          playingPos = pos;
          int ResID = G.context.getResources().getIdentifier("k" + Recitations.get(playingPos).id, "raw", G.context.getPackageName());
          if (mpSample != null) {
            mpSample.stop();
            mpSample.release();
          }
          mpSample = MediaPlayer.create(G.context, ResID);
          mpSample.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
              // When playback finishes, playingPos is reset and the list is redrawn, so the icon
              // returns to play.
              playingPos = -1;
              notifyDataSetChanged();
            }
          });
          mpSample.start();
        }
        // Redrawing swaps the play/stop icons on the old and new rows.
        notifyDataSetChanged();
      }
    });

    ImageView imgDownloadBatch = (ImageView) rowView.findViewById(R.id.imgDownloadBatch);
    circleButtonShape.setImageBitmap(Recitations.get(pos).bitmapImage);
    imgDownloadBatch.setImageResource(R.drawable.btn_download_round);
    imgDownloadBatch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent returnIntent = new Intent(activity, DownloadSureListActivity.class);
        returnIntent.putExtra("ReciterID", Recitations.get(pos).id);
        activity.startActivityForResult(returnIntent, pos);
      }
    });
    ImageView imgDeleteFile = (ImageView) rowView.findViewById(R.id.imgDeleteFile);
    // The delete button is shown only when the SmartQuran folder under G.DEFAULT_PATH is writable.
    if (Utills.checkWriteAbility(G.DEFAULT_PATH + "/SmartQuran/"))
      imgDeleteFile.setVisibility(View.VISIBLE);
    else
      imgDeleteFile.setVisibility(View.GONE);
    imgDeleteFile.setImageResource(R.drawable.btn_delete);
    imgDeleteFile.setOnClickListener(v -> {
      deleteFileConfirmDialog = new Dialog(activity);
      deleteFileConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      deleteFileConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      deleteFileConfirmDialog.setContentView(R.layout.custom_yesno_dialog);
      // Files are gathered from the reciter's folder in each location returned by
      // G.loaclSDCards.getList().
      final ArrayList<File> files = Utills.loadDirsFile(G.loaclSDCards.getList(), "/SmartQuran/" + Recitations.get(pos).folder, "");
      // With no files, no dialog is shown; the list is only redrawn.
      if (files == null || files.size() <= 0){
        notifyDataSetChanged();
        return;
      }
      TextView txtvwDetailText = (TextView) deleteFileConfirmDialog.findViewById(R.id.txtDetailText);
      // The confirm text is filled with the file count and the reciter's name.
      txtvwDetailText.setText(activity.getString(R.string.پیام_اطمینان_حذف,""+files.size(),Recitations.get(pos).Name));
      Button btnOk = (Button) deleteFileConfirmDialog.findViewById(R.id.btnOK);
      btnOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            deleteFileConfirmDialog.dismiss();
          // The flag is reset before each run, so a cancel from an earlier delete does not stop
          // this one.
          deleteCanceled = false;
          pDialog = new ProgressDialogEx(activity);
          pDialog.setMessage(activity.getString(R.string.درحال_حذف));
          pDialog.setIndeterminate(false);
          // The maximum equals the number of files listed here, and onPostExecute compares
          // progress against it.
          pDialog.setMax(files.size());
          pDialog.setProgress(0);
          // Back cannot dismiss the dialog; the negative button only sets deleteCanceled, and the
          // task ends the loop itself.
          pDialog.setCancelable(false);
          pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              deleteCanceled = true;
            }
          });

          pDialog.show();
            new deleteFiles().execute(Recitations.get(pos));
        }
      });
      Button btnCancel = (Button) deleteFileConfirmDialog.findViewById(R.id.btnCancel);
      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteFileConfirmDialog.dismiss();
        }
      });
      deleteFileConfirmDialog.show();
    });
    return rowView;

  }

  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public Filter getFilter() {
    return new Filter() {

      // orig captures RecitationsBackup when the filter is created, and performFiltering falls
      // back to Recitations if it is null.
      ArrayList<Reciter> orig = RecitationsBackup;

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        final FilterResults oReturn = new FilterResults();
        final ArrayList<Reciter> results = new ArrayList<>();
        if (orig == null)
          orig = Recitations;
        if (constraint != null) {
          if (orig != null && orig.size() > 0) {
            for (final Reciter g : orig) {
              // A reciter is kept when its Name contains the upper-cased constraint. An empty
              // constraint is contained in every name, so it keeps them all.
              if (g.Name.contains(constraint.toString().toUpperCase()))
                results.add(g);
            }
          }
          // Values are set only for a non-null constraint; otherwise publishResults receives null.
          oReturn.values = results;
        }
        return oReturn;
      }

      // Invoked in the UI thread to publish the filtering results in the user interface
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {

        // Only the displayed list is replaced; RecitationsBackup and the list held by ArrayAdapter
        // stay as they were.
        Recitations = (ArrayList<Reciter>) results.values;
        notifyDataSetChanged();

      }
    };
  }

  //--------------------------------------------------------------------------------------------------------------------
  public Bitmap toGrayscale(Bitmap bmpOriginal, float sat) {
    // A null bitmap returns null. Otherwise a new ARGB_8888 bitmap of the same size is drawn
    // through a saturation filter, where 0 gives grey scale and 1 keeps the colours.
    if (bmpOriginal == null)
      return null;

    // a saturation of 0 gives grey scale
    int width, height;
    height = bmpOriginal.getHeight();
    width = bmpOriginal.getWidth();

    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmpGrayscale);
    Paint paint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(sat);
    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    paint.setColorFilter(f);
    c.drawBitmap(bmpOriginal, 0, 0, paint);

    return bmpGrayscale;
  }

  //--------------------------------------------------------------------------------------------------------------------
  class deleteFiles extends AsyncTask<Reciter, Integer, Reciter> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }


    @Override
    protected void onPostExecute(Reciter b) {
      // The dialog closes only when progress reached the maximum or the user cancelled.
      // existFileCount is then recounted from disk, and the success toast is shown only when there
      // was no cancel.
      if(pDialog.getProgress() == pDialog.getMax() || deleteCanceled) {
        pDialog.dismiss();
        pDialog.setProgress(0);
        b.existFileCount= Utills.loadDirsFileCount(G.loaclSDCards.getList(), "/SmartQuran/" + b.folder);
        notifyDataSetChanged();
        if(!deleteCanceled)
          Toast.makeText(G.context, G.context.getString(R.string.با_موفقیت_حذف_شد), Toast.LENGTH_SHORT).show();
      }
      super.onPostExecute(b);
    }

    @Override
    protected Reciter doInBackground(Reciter... params) {
        // The folder is listed again on the background thread, using the same path the confirm
        // dialog used.
        final ArrayList<File> files = Utills.loadDirsFile(G.loaclSDCards.getList(), "/SmartQuran/" + params[0].folder, "");
        for (int i = 0; i < files.size(); i++) {
          if(deleteCanceled)
            break;
            files.get(i).delete();
            // Setting progress to i+1 makes it equal the maximum after the last file, which is the
            // condition onPostExecute checks.
            pDialog.setProgress(i+1);
        }
        return params[0];
    }

  }
}
