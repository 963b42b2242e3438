/*
 * Turns a list of TextDetail paragraphs into page_detail_row TextViews, styled by each entry's
 * numeric type and by the colour given to the constructor. Before display, each text has "▲"
 * removed, passes through Utills.ReplaceAdadLocal, and has every footnote written as "#...$"
 * collapsed to a "* " marker. Each marker becomes an enlarged orange span carrying a QuranWord
 * that holds the note. A LinkTouch movement method reports taps on these spans, and a short tap
 * shows the note in a Crouton for 30 seconds.
 */
package ir.drararia.SmartQuran2.page;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Footnote;
import ir.drararia.SmartQuran2.model.LinkTouch;
import ir.drararia.SmartQuran2.model.QuranWord;
import ir.drararia.SmartQuran2.model.TextDetail;

import java.util.ArrayList;

public class TextDetailAdaptor extends ArrayAdapter<TextDetail> implements Filterable {

    /**
     * Public and indexed directly by getCount and getView, so a null list shows no rows.
     */
    public ArrayList<TextDetail> textDetails;
    Activity activity;
    /**
     * Base colour for headings and emphasis. Types 100 and 1 use a darkened copy of it.
     */
    int color;

    public TextDetailAdaptor(Activity activity, int resourceId, ArrayList<TextDetail> textDetails, int color) {
        super(activity, resourceId);
        this.activity = activity;
        this.color = color;
        this.textDetails = textDetails;
    }

    @Override
    public int getCount() {
        if (textDetails == null)
            return 0;
        return textDetails.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }


    @Override
    public View getView(final int pos, View child, ViewGroup parent) {


        LayoutInflater inflater = LayoutInflater.from(activity);

        String text = Utills.ReplaceAdadLocal(textDetails.get(pos).text.replace("▲", ""));
        final ArrayList<Footnote> footnotes = new ArrayList<>();

        // Each "#...$" footnote is replaced by "* " and its span is recorded
        if (text.contains("#")) {
            String NewText = "";
            // Always equals the length of NewText before the next character is added, so it is the
            // index where a marker will start.
            int starFootnote = 0;
            String Footnote = "";
            String word = "";
            // Trace of "ab#x$c": after "ab" the index is 2, and the loop consumes "#x$" into
            // Footnote and records the span 2 to 4. NewText becomes "ab* ", and after "c" it is
            // "ab* c".
            while (text.length() > 0) {
                word = text.substring(0, 1);
                if (word.equals("#")) {
                    Footnote = "";
                    // Every "#" needs a later "$". Otherwise substring runs past the end of the
                    // text and throws.
                    while (!word.equals("$")) {
                        word = text.substring(0, 1);
                        Footnote += word;
                        text = text.substring(1);
                    }
                    // The span covers the two characters "* ". Setting the index to end-1 and then
                    // adding 1 below makes it equal the new length of NewText.
                    int endFootnote = starFootnote + 2;
                    footnotes.add(new Footnote(pos, starFootnote, endFootnote, Footnote));
                    starFootnote = endFootnote - 1;
                    word = "* ";
                }
                NewText += word;
                if (text.length() == 0)
                    break;
                // The marker was not read from text, because the "$" was already consumed, so text
                // is not advanced after it.
                if (!word.equals("* "))
                    text = text.substring(1);
                starFootnote++;
            }
            text = NewText;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness is scaled, by 0.8, for example from 1.0 to 0.8, so the hue stays the
        // same.
        hsv[2] *= 0.8f;
        int colorDarker = Color.HSVToColor(hsv);

        TextView txtPageDetailRow;
        View view = inflater.inflate(R.layout.page_detail_row, parent, false);

        // Handles types 100, 105, 0, 5, 4, 1 and 2, each in its own branch. Any other type keeps
        // the layout's defaults.
        int type = textDetails.get(pos).type;

        txtPageDetailRow = (TextView) view.findViewById(R.id.txtPageDetailRow);

        int pixel = (int) Utills.convertDpToPixel(10, G.context);

        if (type == 100) {
            txtPageDetailRow.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
            txtPageDetailRow.setTextColor(colorDarker);
            txtPageDetailRow.setPadding(pixel, pixel, pixel, 0);
            txtPageDetailRow.setTypeface(G.fontMatn, Typeface.BOLD);
        }

        if (type == 105) {
            txtPageDetailRow.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
            txtPageDetailRow.setTextColor(color);
            txtPageDetailRow.setPadding(pixel, pixel, pixel, pixel);
            txtPageDetailRow.setTypeface(G.fontMatn, Typeface.BOLD);
        }

        if (type == 0 || type == 5) {
            txtPageDetailRow.setTextColor(G.TextColor);
            txtPageDetailRow.setPadding(pixel, 0, pixel, 0);
            txtPageDetailRow.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
            txtPageDetailRow.setTypeface(G.fontMatn);
        }

        if (type == 4) {
            txtPageDetailRow.setPadding(pixel, 0, pixel, 0);
            txtPageDetailRow.setTextColor(color);
            txtPageDetailRow.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
            txtPageDetailRow.setTypeface(G.fontMatn, Typeface.BOLD);
        }

        if (type == 1) {
            txtPageDetailRow.setPadding(pixel, pixel, pixel, 0);
            float size = G.fontSizeTarjome + G.FONT_OFFSET_TARJOME;
            // Titles are 1.4 times the base size, truncated to an int, so a base of 17 gives 23.8
            // and then 23.
            size *= 1.4f;
            txtPageDetailRow.setTextSize((int) size);
            txtPageDetailRow.setTextColor(colorDarker);
            txtPageDetailRow.setTypeface(G.fontMatn, Typeface.BOLD);
        }

        if (type == 2) {
            txtPageDetailRow.setPadding(pixel, 0, pixel, 0);
            txtPageDetailRow.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
            txtPageDetailRow.setTypeface(G.fontMatn, Typeface.BOLD);
            txtPageDetailRow.setTextColor(color);
        }

        Spannable spannable = new SpannableString(text);

        for (int i = 0; i < footnotes.size(); i++) {
            if (footnotes.get(i).row == pos) {
                int s = footnotes.get(i).start;
                int e = footnotes.get(i).end;
                // Drops the first and last characters, so a stored "#x$" yields the note "x".
                String note = footnotes.get(i).value.
                        substring(1, footnotes.get(i).value.length() - 1);
                // The QuranWord keeps the note text and the span range, and LinkTouch passes it
                // back when that range is tapped.
                QuranWord qw = new QuranWord(i, "", note, s, e,
                        "", "", 0, 0, 0);

                ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.parseColor("#f4a62a"));
                // The colour, the QuranWord and the 1.8× size share one range, so the tap target
                // is exactly the visible marker.
                spannable.setSpan(fcsRed, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(qw, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new RelativeSizeSpan(1.8f), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        txtPageDetailRow.setText(spannable);
        txtPageDetailRow.setLinksClickable(true);

        LinkTouch lto = new LinkTouch(activity);
        lto.OnLinkTouchListener = new LinkTouch.LinkTouchListener() {

            @Override
            public void onShortClick(TextView textView, QuranWord qw) {
                if (qw != null) {
                    // Cancelling earlier croutons keeps a single note on screen. Tapping the
                    // crouton hides it before its 30000 ms run out.
                    Crouton.cancelAllCroutons();
                    final Crouton crouton = Crouton.makeText(activity, qw.text, G.FOOTNOTE_STYLE).setConfiguration(
                            new Configuration.Builder().setDuration(30000).
                                    build());
                    crouton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Crouton.hide(crouton);
                        }
                    });
                    crouton.show();
                }
            }

            @Override
            public void onDoubleTap(TextView textView, QuranWord qw) {

            }

            @Override
            public void onLongClick(TextView textView, QuranWord qw) {

            }
        };
        txtPageDetailRow.setMovementMethod(lto);

        return view;
    }

}
