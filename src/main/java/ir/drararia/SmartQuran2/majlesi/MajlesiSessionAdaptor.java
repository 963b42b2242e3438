/*
 * Lists recitation sessions: each row shows the reciter, duration and size, a quality icon, a
 * favorite toggle, tappable passages, and either a download or a play button depending on whether
 * the session's mp3 is on local storage. The type string steers display and navigation: "Sure:N"
 * sets the preferred sura, "Session:N" the highlighted session, "Reciter" hides the reciter
 * header, and any type containing "Session" sends choices back to the hosting activity as a result
 * instead of opening PageActivity. Downloads go through FileDownloader, reporting into one shared
 * progress dialog and a cancel flag; a finished download rebuilds the rows so the play button
 * appears. getFilter narrows the shown list to sessions whose list text contains the query.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.LinkTouch;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.QuranWord;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Session;
import ir.drararia.SmartQuran2.model.SessionTiming;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.io.File;
import java.util.ArrayList;

public class MajlesiSessionAdaptor extends ArrayAdapter<Session> implements Filterable {
    Activity activity;
    public ArrayList<Session> session;
    /**
     * Holds the same list object given to the constructor; publishResults only reassigns session,
     * so each filter searches this list rather than the previous result.
     */
    public ArrayList<Session> sessionBackup;
    /**
     * Session to highlight; overwritten in getView when type holds "Session:N".
     */
    private int currenctSessionId;
    /**
     * One dialog for the whole adapter; each download click replaces it, and the listener
     * callbacks act on whatever dialog this field holds at that time.
     */
    private ProgressDialogEx pDialog;
    /**
     * Raised by the dialog's cancel button and polled in onDownloading, where it triggers
     * dow.cancel(); cleared just before each new download.
     */
    public boolean downloadCanceled = false;
    /**
     * Cleared in onDownloadStart and read in onDownloadCompelete to choose between the failure and
     * success messages.
     */
    public boolean downloadFailed = false;
    private String type;
    /**
     * Sura number parsed from a "Sure:N" type, -1 otherwise; it picks the timing the play button
     * starts from and is passed to getSessionListSpan.
     */
    private int sure = -1;


    /**
     * type is kept as given and parsed again in getView; the list is stored by reference as both
     * the shown and the backup list.
     */
    public MajlesiSessionAdaptor(Activity activity, int resource, ArrayList<Session> session, int currenctSessionId, String type) {
        super(activity, resource);

        this.activity = activity;
        this.session = session;
        this.sessionBackup = session;
        this.currenctSessionId = currenctSessionId;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list, which a null filter constraint produces, shows as zero rows.
        if (session == null) {
            return 0;
        }
        return session.size();
    }


    /**
     * Dropdown rows reuse the normal row.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2) {

        // A fresh row is inflated on every call and the recycled view is ignored, so every
        // listener below is bound to this pos.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View row = inflater.inflate(R.layout.majlesi_session_row, arg2, false);
        TextView title = (TextView) row.findViewById(R.id.txtReciterRowTitle);
        TextView size = (TextView) row.findViewById(R.id.txtFileDuraion);
        final ImageView imgDownloadRow = (ImageView) row.findViewById(R.id.imgDownloadRow);
        final ImageView imgPlayRow = (ImageView) row.findViewById(R.id.imgPlayRow);

        // Size is divided by 1024, rounded to one decimal and stripped of ".0": 2560 gives "2.5",
        // 3072 gives "3.0" and then "3".
        String s = String.valueOf(Utills.round((double) session.get(pos).size / 1024d, 1)).replace(".0", "");

        size.setText(session.get(pos).duration + " " + G.context.getString(R.string.دقیقه) + "\n" + s + " " + G.context.getString(R.string.مگابایت));

        ImageView qualityIcon = (ImageView) row.findViewById(R.id.imgQuality);
        // Qualities 1 to 3 get their icon; any other value keeps the layout's default image.
        switch (session.get(pos).quality) {
            case 1:
                qualityIcon.setImageResource(R.drawable.quality1);
                break;
            case 2:
                qualityIcon.setImageResource(R.drawable.quality2);
                break;
            case 3:
                qualityIcon.setImageResource(R.drawable.quality3);
                break;
        }
        final ToggleButton tg = (ToggleButton) row.findViewById(R.id.tglFav);

        // The state is set before the listener is attached, so restoring a saved favorite does not
        // call addFavorite again or show a message.
        tg.setChecked(session.get(pos).favorite);
        tg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    session.get(pos).addFavorite();
                    Crouton.makeText(activity, R.string.نشان_شد, G.INFO_STYLE).show();
                } else {
                    session.get(pos).clearFavorite();
                    Crouton.makeText(activity, R.string.نشان_حذف_شد, G.INFO_STYLE).show();
                }
            }
        });

        // The divider is hidden under the last row only.
        row.findViewById(R.id.panDivider).setVisibility((pos != getCount() - 1) ? View.VISIBLE : View.GONE);
        title.setText(session.get(pos).reciterName);
        // Parsed on every getView call; for example "Sure:12" sets sure to 12 and "Session:45"
        // sets the highlighted session to 45.
        if (type.contains("Sure:")) {
            sure = Integer.valueOf(type.split(":")[1]);
        }
        if (type.contains("Session:")) {
            currenctSessionId = Integer.valueOf(type.split(":")[1]);
        }


        final TextView txtDes = (TextView) row.findViewById(R.id.txtTexts);
        // Passes the sure value parsed just above, so the passage spans are built for the selected
        // sura.
        txtDes.setText(session.get(pos).getSessionListSpan(activity, sure));
        txtDes.setLinksClickable(true);
        // LinkTouch reports taps on the passage spans as QuranWord objects.
        LinkTouch lt = new LinkTouch(activity);
        lt.OnLinkTouchListener = new LinkTouch.LinkTouchListener() {

            @Override
            public void onShortClick(TextView tv, QuranWord qw) {
                // Here the tapped QuranWord carries the sura in wordType, the aye in unicode and
                // the session timing id in wordId.
                if (qw != null) {
                    final int sura = qw.wordType;
                    final int aye = qw.unicode;
                    final int sessionTimingId = qw.wordId;
                    qw.isPressed = true;
                    // Recolors the tapped range with the accent color before navigating away.
                    SpannableString spannableString = new SpannableString(tv.getText());
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAccent)), qw.start, qw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(spannableString);
                    // Under a Session type the position and timing go back to the caller through
                    // setResult; otherwise PageActivity opens at that aye with request code 8787.
                    if (type.contains("Session")) {
                        Intent intent = new Intent();
                        intent.putExtra("SessionTimingId", sessionTimingId);
                        intent.putExtra("Suraye", QuranAye.SureAye2suraye(sura, aye));
                        activity.setResult(activity.RESULT_OK, intent);
                        activity.finish();
                    } else {

                        Intent intent = new Intent(activity, PageActivity.class);
                        intent.putExtra("Pos", QuranAye.SureAye2suraye(sura, aye));
                        intent.putExtra("SessionTimingId", sessionTimingId);
                        intent.putExtra("Select", true);
                        activity.startActivityForResult(intent, 8787);
                        activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                    }
                }
            }

            @Override
            public void onLongClick(TextView tv, QuranWord qw) {
            }

            @Override
            public void onDoubleTap(TextView tv, QuranWord qw) {

            }
        };
        txtDes.setMovementMethod(lt);


        CircleButton imgIcon = (CircleButton) row.findViewById(R.id.imgReciter);
        // Loads the reciter picture into the round button; its click is redirected further down.
        imgIcon.setImageBitmap(Reciter.GetReciterBitmap(session.get(pos).reciterPic));
        // The Reciter listing hides each row's reciter picture and name.
        if (type.equals("Reciter")) {
            imgIcon.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            imgIcon.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
        }

        // Highlights the row whose sessionId equals the current session.
        if (currenctSessionId == session.get(pos).sessionId) {
            row.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryLight));
        }

        imgPlayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start with the first timing, prefer the last one of the selected sure
                ArrayList<SessionTiming> sessionTimings = session.get(pos).getSessionTimings();
                SessionTiming sessionTiming = sessionTimings.get(0);
                // Later matches overwrite earlier ones, so the last timing of the selected sura
                // wins.
                for (int j = 0; j < sessionTimings.size(); j++) {
                    if (sessionTimings.get(j).sure == sure) {
                        sessionTiming = sessionTimings.get(j);
                    }
                }

                // Same two outcomes as a passage tap, starting at the chosen timing's first aye.
                if (type.contains("Session")) {
                    Intent intent = new Intent();
                    intent.putExtra("SessionTimingId", sessionTiming.id);
                    intent.putExtra("Suraye", QuranAye.SureAye2suraye(sessionTiming.sure, sessionTiming.startAye));
                    activity.setResult(activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, PageActivity.class);
                    intent.putExtra("Pos", QuranAye.SureAye2suraye(sessionTiming.sure, sessionTiming.startAye));
                    intent.putExtra("SessionTimingId", sessionTiming.id);
                    intent.putExtra("Select", true);
                    activity.startActivityForResult(intent, 8787);
                    activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                }

            }
        });

        // A null from fileExist means the mp3 was not found under /SmartQuran/Majlesi/ on the
        // listed storages, so the row offers download; tapping the reciter picture presses
        // whichever button is shown.
        if (Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Majlesi/", session.get(pos).sessionFile + ".mp3") == null) {
            imgDownloadRow.setVisibility(View.VISIBLE);
            imgPlayRow.setVisibility(View.GONE);
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgDownloadRow.performClick();
                }
            });
        } else {
            imgDownloadRow.setVisibility(View.GONE);
            imgPlayRow.setVisibility(View.VISIBLE);
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgPlayRow.performClick();
                }
            });
        }

        imgDownloadRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog per click; back does not close it, and its cancel button only
                // raises downloadCanceled.
                pDialog = new ProgressDialogEx(activity);
                pDialog.setMessage(activity.getString(R.string.آماده_سازی_دانلود));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgress(0);
                pDialog.setCancelable(false);

                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


                pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downloadCanceled = true;
                    }
                });

                pDialog.show();
                // Cleared after show() so a cancel left over from an earlier download does not
                // stop this one.
                downloadCanceled = false;
                // Fetches G.DownloadPath plus "Majlesi/<sessionFile>.mp3" into
                // /SmartQuran/Majlesi/ on the local storages, the same place fileExist checks.
                final FileDownloader dow = new FileDownloader(activity,
                        1,
                        G.DownloadPath + "Majlesi/" + session.get(pos).sessionFile + ".mp3",
                        G.loaclSDCards.getList(),
                        "/SmartQuran/Majlesi/",
                        session.get(pos).sessionFile + ".mp3");
                dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                    @Override
                    public void onDownloading(long maxSize, long progress) {
                        // Bytes become megabytes with one decimal, and the percent is
                        // progress*100/maxSize: 5242880 of 20971520 bytes shows 5.0MB of 20.0MB at
                        // 25.
                        final double downloadCompletedSize = Utills.round(progress / (double) (1024 * 1024), 1);
                        final double downloadTotalSize = Utills.round(maxSize / (double) (1024 * 1024), 1);
                        int downloadAyeProgress = (int) ((progress * 100) / maxSize);

                        pDialog.setProgress(downloadAyeProgress);

                        // The message update and the cancel check run on the UI thread, so a
                        // cancel takes effect at the next progress report after the button press.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                pDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + downloadCompletedSize + "MB " + activity.getString(R.string.از) + downloadTotalSize + "MB");
                                if (downloadCanceled) {
                                    dow.cancel();
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadStart() {
                        // downloadFailed is cleared per start; the dialog is shown again unless
                        // the user already canceled.
                        downloadFailed = false;
                        if (!downloadCanceled) {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onDownloadError(final String errMessage) {
                        // An error closes the dialog and shows the downloader's message.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                pDialog.dismiss();
                                Utills.ShowDialog(activity, errMessage, false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadCompelete(int totalSize, File file) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A canceled download shows no message here.
                                if (!downloadCanceled) {
                                    if (downloadFailed) {
                                        pDialog.dismiss();
                                        Utills.ShowDialog(activity, activity.getString(R.string.دانلود_ناموفق), false);
                                    } else {
                                        pDialog.dismiss();
                                        Utills.ShowDialog(activity, activity.getString(R.string.دانلود_موفق), false);
                                        // Rebuilding the rows lets fileExist find the new mp3,
                                        // swapping the download button for play.
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        });

                    }
                };
                // Starts the transfer; all feedback arrives through the listener set above.
                dow.start();
            }
        });
        return (row);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter whose orig starts from sessionBackup.
        return new Filter() {
            ArrayList<Session> orig = sessionBackup;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults oReturn = new FilterResults();
                final ArrayList<Session> results = new ArrayList<>();

                // Falls back to the currently shown list when there is no backup.
                if (orig == null) {
                    orig = session;
                }

                // With a null constraint values stays null, so publishResults sets session to null
                // and the list shows no rows.
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final Session g : orig) {
                            // Only the query is upper-cased; it is matched as is against whatever
                            // getSessionListString returns.
                            if (g.getSessionListString().contains(constraint.toString().toUpperCase()))
                                results.add(g);
                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replaces the shown list; sessionBackup is untouched, so a later filter starts
                // again from the full list.
                session = (ArrayList<Session>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
