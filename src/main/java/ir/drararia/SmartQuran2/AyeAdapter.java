/*
 * Builds one list row per verse entry for bookmark, note, tag and search-result lists, choosing
 * which parts of the row to show from the adapter type and from the object type each type stores.
 * getView resolves each entry to a QuranAye, fills the sure name, verse number, tag chips,
 * bookmark/note icon and verse font, and wires row and icon clicks to bookmark toggling, tag and
 * note editors, sharing and opening the page reader. Search rows get their matches highlighted by
 * getSpannable, which finds the filter in a simplified text and maps the match onto the displayed
 * text. Deletions change the shared list and then call notifyDataSetChanged so the list redraws.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import enums.AyeAdapterType;

import ir.drararia.SmartQuran2.libs.Roozh;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.mark.NoteActivity;
import ir.drararia.SmartQuran2.mark.TagSelectActivity;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.Navigation;
import ir.drararia.SmartQuran2.model.NoteAye;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Sure;
import ir.drararia.SmartQuran2.model.Tag;
import ir.drararia.SmartQuran2.model.TagAye;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.util.ArrayList;
import java.util.Locale;

public class AyeAdapter extends ArrayAdapter<Object> implements Filterable {

    private Activity activity;
    /**
     * The caller's own list object, also handed to ArrayAdapter; the remove calls in the click
     * handlers and toogleBookmark shrink this same list, and getView casts its elements by adapter
     * type.
     */
    public ArrayList<Object> aye_ha;
    /**
     * Decides the element type of aye_ha: Bookmark for BOOKMARK, NoteAye for NOTE, TagAye for TAG,
     * and String[] for the three SEARCH types.
     */
    private AyeAdapterType ayeAdapterType;
    /**
     * Row limit used only by the search types; the other types always report the live list size.
     */
    private int count;

    /**
     * Search text used for highlighting and passed to the page reader when a search row has no
     * root word.
     */
    private String filter;

    public AyeAdapter(Activity activity, int textViewResourceId, ArrayList<Object> aye_ha, String filter, AyeAdapterType ayeAdapterType, int maxItemCount) {
        super(activity, textViewResourceId, aye_ha);
        this.activity = activity;
        this.filter = filter;
        this.aye_ha = aye_ha;
        this.ayeAdapterType = ayeAdapterType;
        // Note, bookmark and tag lists show every entry; search lists are capped, e.g.
        // maxItemCount 50 with 120 results gives count 50, while 30 results gives 30.
        if (ayeAdapterType == AyeAdapterType.NOTE || ayeAdapterType == AyeAdapterType.BOOKMARK || ayeAdapterType == AyeAdapterType.TAG) {
            this.count = aye_ha.size();
        } else {
            this.count = maxItemCount < aye_ha.size() ? maxItemCount : aye_ha.size();
        }
    }

    @Override
    public int getCount() {
        // Reading aye_ha.size() here rather than the stored count means a row removed by a click
        // handler disappears after notifyDataSetChanged.
        if (ayeAdapterType == AyeAdapterType.NOTE || ayeAdapterType == AyeAdapterType.BOOKMARK || ayeAdapterType == AyeAdapterType.TAG) {
            return aye_ha == null ? 0 : aye_ha.size();
        } else {
            return this.count;
        }
    }

    /**
     * Only changes what search-type lists report; a caller can raise it to show more of an already
     * loaded result list.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Drop-down rows reuse the full row layout, listeners included.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        QuranAye currentPosRes = null;
        // Also picks the bottom-sheet menu in the click handler below.
        int currentPageType = 0; // 0=suraye, 1= last read, 2= page

        View row = LayoutInflater.from(activity).inflate(R.layout.aye_list_row, parent, false);

        LinearLayout rowPage = (LinearLayout) row.findViewById(R.id.rowPage);
        rowPage.setVisibility(View.GONE);
        TextView txtRowPage = (TextView) row.findViewById(R.id.txtRowPage);
        ImageView imgRowPage = (ImageView) row.findViewById(R.id.imgRowPage);

        RelativeLayout rowAye = (RelativeLayout) row.findViewById(R.id.rowAye);
        rowAye.setVisibility(View.GONE);
        ImageView imgRowAye = (ImageView) row.findViewById(R.id.imgRowAye);
        TextView txtRowSureName = (TextView) row.findViewById(R.id.txtRowSureName);
        TextView txtRowAyeNumber = (TextView) row.findViewById(R.id.txtRowAyeNumber);
        TextView txtRowAyeIndex = (TextView) row.findViewById(R.id.txtRowAyeIndex);

        TextView txtRowResult = (TextView) row.findViewById(R.id.txtRowResult);
        TextView txtRowTag = (TextView) row.findViewById(R.id.txtRowTag);
        TextView txtRowNote = (TextView) row.findViewById(R.id.txtRowNote);
        TextView txtRowDate = (TextView) row.findViewById(R.id.txtRowDate);
        TextView txtRowRoot = (TextView) row.findViewById(R.id.txtRowRoot);
        txtRowRoot.setVisibility(View.GONE);

        // Stays null for non-bookmark types; only the page-bookmark actions read it.
        Bookmark currentPageRes = null;
        if (this.ayeAdapterType == AyeAdapterType.BOOKMARK) {
            currentPageRes = ((Bookmark) aye_ha.get(position));
            String suraye = currentPageRes.suraye;
            // A bookmark stored by page only has no suraye, so the suraye is derived from its page
            // through Navigation.setPage.
            if (suraye == null) suraye = Navigation.setPage(activity, currentPageRes.page).suraye;
            currentPosRes = QuranAye.getAye(activity, suraye);

            txtRowNote.setVisibility(View.GONE);
            txtRowResult.setText(currentPosRes.getAyeText());

            String date = currentPageRes.create;
            // Only strings longer than 10 characters reach createDate, which reads fixed positions
            // up to index 12.
            if (date.length() > 10) {
                txtRowDate.setText(Utills.ReplaceAdadLocal(createDate(date)));
                txtRowDate.setVisibility(View.VISIBLE);
            } else {
                txtRowDate.setVisibility(View.GONE);
            }

            // Page 605 selects currentPageType 1; its label shows the page of the bookmark's
            // suraye instead of the stored page number.
            if (currentPageRes.page == 605) {
                //آخرین مطالعه ما
                currentPageType = 1;

                rowAye.setVisibility(View.VISIBLE);
                imgRowAye.setVisibility(View.INVISIBLE);

                txtRowAyeIndex.setText(activity.getString(R.string.متن_آخرین_مطالعه_صفحه) + Navigation.setSuraye(activity, currentPageRes.suraye).page);
                txtRowAyeIndex.setTextSize(Utills.getSize(activity, R.dimen.font_size_12));

                txtRowResult.setVisibility(View.VISIBLE);
                txtRowResult.setMaxLines(1);
                txtRowResult.setEllipsize(TextUtils.TruncateAt.END);
            } else if (currentPageRes.page != null && currentPageRes.page != 0) {
                //نشانه صفحه
                currentPageType = 2;

                rowPage.setVisibility(View.VISIBLE);
                txtRowPage.setText(activity.getString(R.string.صفحه) + " " + currentPageRes.page);

                txtRowResult.setVisibility(View.VISIBLE);
                txtRowResult.setMaxLines(1);
                txtRowResult.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                //نشانه سوره
                txtRowAyeIndex.setVisibility(View.GONE);
                rowAye.setVisibility(View.VISIBLE);
                txtRowResult.setVisibility(View.VISIBLE);
                txtRowTag.setVisibility(View.VISIBLE);
            }
        }

        if (this.ayeAdapterType == AyeAdapterType.NOTE) {
            NoteAye myRes = (NoteAye) aye_ha.get(position);

            String suraye = myRes.suraye;
            // An entry without a suraye falls back to the fixed key "001001" so getAye still gets
            // a valid key.
            if (suraye == null) suraye = "001001";
            currentPosRes = QuranAye.getAye(activity, suraye);

            rowPage.setVisibility(View.GONE);

            rowAye.setVisibility(View.VISIBLE);
            txtRowAyeIndex.setVisibility(View.GONE);

            txtRowResult.setText(currentPosRes.getAyeText());
            txtRowResult.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            txtRowResult.setVisibility(View.VISIBLE);
            txtRowResult.setMaxLines(1);
            txtRowResult.setEllipsize(TextUtils.TruncateAt.END);

            txtRowNote.setVisibility(View.VISIBLE);
            txtRowNote.setText(myRes.note);
            txtRowTag.setVisibility(View.VISIBLE);

            String date = myRes.create;
            if (date.length() > 10) {
                txtRowDate.setText(Utills.ReplaceAdadLocal(createDate(date)));
                txtRowDate.setVisibility(View.VISIBLE);
            } else {
                txtRowDate.setVisibility(View.GONE);
            }
        }

        if (this.ayeAdapterType == AyeAdapterType.TAG) {
            TagAye myRes = (TagAye) aye_ha.get(position);

            String suraye = myRes.suraye;
            if (suraye == null) suraye = "001001";
            currentPosRes = QuranAye.getAye(activity, suraye);

            rowPage.setVisibility(View.GONE);

            rowAye.setVisibility(View.VISIBLE);
            txtRowAyeIndex.setVisibility(View.GONE);

            txtRowResult.setText(currentPosRes.getAyeText());
            txtRowResult.setVisibility(View.VISIBLE);
            txtRowTag.setVisibility(View.VISIBLE);

            String date = myRes.create;
            if (date.length() > 10) {
                txtRowDate.setText(Utills.ReplaceAdadLocal(createDate(date)));
                txtRowDate.setVisibility(View.VISIBLE);
            } else {
                txtRowDate.setVisibility(View.GONE);
            }
        }

        String filterword = "";
        if ((this.ayeAdapterType == AyeAdapterType.SEARCH_QURAN) || (this.ayeAdapterType == AyeAdapterType.SEARCH_TARJOME || (this.ayeAdapterType == AyeAdapterType.SEARCH_TAFSIR))) {
            // Search entries are String arrays: index 0 is the suraye key and index 1 the
            // simplified text searched by getSpannable; four-element entries add a root word at
            // index 2 and a value shown in parentheses at index 3.
            String[] myRes = (String[]) aye_ha.get(position);

            // Stays empty except for Quran search, which tells getSpannable to highlight the
            // simplified text itself instead of mapping into the displayed verse.
            String nazmeAye = "";
            Spannable spannable;
            currentPosRes = QuranAye.getAye(activity, myRes[0]);
            rowAye.setVisibility(View.VISIBLE);
            txtRowNote.setVisibility(View.GONE);
            txtRowTag.setVisibility(View.VISIBLE);
            // Shows a 1-based result number, e.g. position 0 shows 1.
            txtRowAyeIndex.setText(position + 1 + "");
            txtRowAyeIndex.setTextSize(Utills.getSize(activity, R.dimen.font_size_16));

            if (this.ayeAdapterType == AyeAdapterType.SEARCH_QURAN) {
                nazmeAye = currentPosRes.getAyeText();
            }

            // Root-word results highlight the normalized root rather than the typed filter.
            if (myRes.length == 4) {
                // unify letter forms, then strip diacritics and Quranic marks from the root word
                filterword = myRes[2].replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u06a9', '\u0643')
                        .replace("\u0625", "\u0627").replace("\u0623", "\u0627").replace("\u0622", "\u0627");
                // Removed one character at a time; the same set serves as harfe_tanvin in
                // getSpannable, so the root is compared in the same mark-free form as the
                // simplified text.
                String charsearch = "\u0640\u06db\u06d9\u06e6\u06d8\u06e5\u0654\u0653\u06e2\u064b\u06ec\u06dc\u06e3\u0655\u06e7\u06e8\u06ed\u06eb\u06ea\u06e9\u06df\u06e0\u064c\u064d\u064e\u064f\u0650\u0652\u0651\u0670\u06de\u06d6\u06d7\u06da";
                for (int i = 0; i < charsearch.length(); i++) {
                    String c = charsearch.substring(i, i + 1);
                    filterword = filterword.replace(c, "");
                }
                spannable = getSpannable(nazmeAye, myRes[1], filterword);
                txtRowRoot.setVisibility(View.VISIBLE);
                txtRowRoot.setText(myRes[2] + " (" + myRes[3] + ")");
                txtRowNote.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
            } else {
                // Plain text search highlights the typed filter.
                filterword = filter;
                spannable = getSpannable(nazmeAye, myRes[1], filterword);
            }

            if (this.ayeAdapterType == AyeAdapterType.SEARCH_QURAN) {
                txtRowResult.setText(spannable, TextView.BufferType.SPANNABLE);
                txtRowResult.setVisibility(View.VISIBLE);
            }

            // Translation and commentary searches show the highlighted match in the note line and
            // the verse itself as a one-line heading, hidden when the verse text is empty.
            if (this.ayeAdapterType == AyeAdapterType.SEARCH_TARJOME || this.ayeAdapterType == AyeAdapterType.SEARCH_TAFSIR) {
                txtRowNote.setText(spannable, TextView.BufferType.SPANNABLE);
                txtRowNote.setVisibility(View.VISIBLE);
                txtRowResult.setText(currentPosRes.getAyeText());
                txtRowResult.setMaxLines(1);
                txtRowResult.setEllipsize(TextUtils.TruncateAt.END);
                txtRowResult.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                if (currentPosRes.getAyeText().equals("")) {
                    txtRowResult.setVisibility(View.GONE);
                } else {
                    txtRowResult.setVisibility(View.VISIBLE);
                }
            }
        }

        //region قالب بندی
        txtRowSureName.setText(Sure.SureUnicode[0] + " " + Sure.SureUnicode[currentPosRes.sure]);
        txtRowSureName.setTextSize(Utills.getSize(activity, R.dimen.font_size_24));
        txtRowSureName.setTypeface(G.fontBESM);

        // An aye of 0 shows no number; otherwise the label reads " (aye/sure)", e.g. aye 5 of sure
        // 2 gives " (5/2)".
        txtRowAyeNumber.setText(currentPosRes.aye == 0 ? ("") : (" (" + currentPosRes.aye + "/" + currentPosRes.sure + ")"));
        txtRowAyeNumber.setTextSize(Utills.getSize(activity, R.dimen.font_size_16));

        //region Tags
        Spannable tagged = Tag.getTagSpanable(Tag.getTagedList(currentPosRes.suraye));
        if (tagged.length() > 0) {
            txtRowTag.setText(tagged);
            txtRowTag.setTypeface(G.fontMatn);
            txtRowTag.setTextColor(Color.WHITE);
            txtRowTag.setTextSize(Utills.getSize(activity, R.dimen.font_size_10));
        } else {
            txtRowTag.setVisibility(View.GONE);
        }
        //endregion
        txtRowPage.setTextSize(Utills.getSize(activity, R.dimen.font_size_16));

        txtRowNote.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
        txtRowNote.setTypeface(G.fontMatn);

        // Picks one of four icons from two checks: whether the suraye is bookmarked and whether
        // its stored note is non-empty.
        if (Bookmark.checkBookmark(currentPosRes.suraye)) {
            if (NoteAye.loadNote(currentPosRes.suraye).equals("")) {
                imgRowAye.setImageResource(R.drawable.bookmark_nonote);
            } else {
                imgRowAye.setImageResource(R.drawable.bookmark_note);
            }
        } else {
            if (NoteAye.loadNote(currentPosRes.suraye).equals("")) {
                imgRowAye.setImageResource(R.drawable.nobookmar_nonote);
            } else {
                imgRowAye.setImageResource(R.drawable.nobookmar_note);
            }
        }

        int font_name_index = G.FontNameID;
        // Index 0 of FontNames is not loaded as a font; it is replaced by index 1.
        if (font_name_index == 0) {
            font_name_index = 1;
        }

        // The verse font is created from assets on every getView call.
        Typeface font = Typeface.createFromAsset(activity.getAssets(),
                "fonts/" + activity.getResources().getStringArray(R.array.FontNames)[font_name_index]);
        txtRowResult.setTypeface(font);
        // Only the font at G.TAHA_FONTNAME_ID with OsmanTahaView on uses the translation font
        // size; every other case uses the main Quran size.
        if (G.FontNameID == G.TAHA_FONTNAME_ID && G.OsmanTahaView) {
            txtRowResult.setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME);
        } else {
            txtRowResult.setTextSize(G.fontSize + G.FONT_OFFEST);
        }
        //endregion;

        final String finalFilterwordresult = filterword;
        // Copies into final locals so the anonymous listeners below can capture them.
        final QuranAye finalCurrentPosRes = currentPosRes;
        final int finalCurrentPageType = currentPageType;
        final Bookmark finalCurrentPageRes = currentPageRes;
        //region element click
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // One listener serves every menu; the switch only reacts to item ids present in
                // the sheet that was chosen below.
                BottomSheet.Builder builder = new BottomSheet.Builder(activity).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent;
                        final String suraye;
                        ArrayList<String> suraye_ha;
                        switch (which) {

                            case R.id.itemBookmarkAye:
                                // Toggles through the same method as the icon tap, so bookmark
                                // lists drop the row.
                                toogleBookmark(finalCurrentPosRes, position);
                                break;
                            case R.id.itemTagAye:
                                intent = new Intent(activity, TagSelectActivity.class);
                                intent.putExtra("Suraye", finalCurrentPosRes.suraye);
                                intent.putExtra("TagsStr", Tag.getTagedCVS(finalCurrentPosRes.suraye));
                                // The suraye and its tags as comma-separated text go to the tag
                                // picker; 4020 is the request code the hosting activity receives
                                // back.
                                activity.startActivityForResult(intent, 4020);
                                break;
                            case R.id.itemNoteAye:
                                intent = new Intent(activity, NoteActivity.class);
                                intent.putExtra("Suraye", finalCurrentPosRes.suraye);
                                intent.putExtra("Note", NoteAye.loadNote(finalCurrentPosRes.suraye));
                                // Passes the current note text so the editor opens prefilled;
                                // result comes back under request code 4010.
                                activity.startActivityForResult(intent, 4010);
                                break;
                            case R.id.itemDeletePageBookmark:
                                // Deletes the page bookmark from storage, then removes the row
                                // from the shared list and redraws.
                                Bookmark.removePageBookmark(activity, finalCurrentPageRes.page);

                                Crouton.cancelAllCroutons();
                                Crouton.makeText(activity, R.string.نشانه_صفحه_حذف_شد, G.INFO_STYLE).show();

                                aye_ha.remove(position);
                                notifyDataSetChanged();
                                break;
                            case R.id.itemShareAye:
                                suraye_ha = new ArrayList<>();
                                suraye_ha.add(finalCurrentPosRes.suraye);

                                // The third argument of shareText follows the list type: 2 for
                                // translation search, 3 for commentary search, 1 for every other
                                // type.
                                switch (ayeAdapterType) {
                                    case SEARCH_TARJOME:
                                        QuranAye.shareText(activity, suraye_ha, 2);
                                        break;
                                    case SEARCH_TAFSIR:
                                        QuranAye.shareText(activity, suraye_ha, 3);
                                        break;
                                    default:
                                        QuranAye.shareText(activity, suraye_ha, 1);
                                        break;
                                }
                                break;
                            case R.id.itemGotoQuran:
                                suraye = finalCurrentPosRes.suraye;

                                intent = new Intent(activity, PageActivity.class);
                                // When the entry has aye 0 the reader starts at aye 1 of that
                                // sure, built with SureAye2suraye.
                                String startsuraye = finalCurrentPosRes.aye == 0 ? QuranAye.SureAye2suraye(finalCurrentPosRes.sure, 1) : suraye;
                                // The filter or normalized root word is passed so the reader can
                                // mark the searched text.
                                intent.putExtra("Search", finalFilterwordresult);
                                intent.putExtra("Pos", startsuraye);
                                intent.putExtra("Select", true);
                                activity.startActivityForResult(intent, 6010);
                                break;
                        }
                    }
                });
                // Keys ending in "000" always get the last-read menu, without a title; otherwise
                // the menu follows the row type, then whether the verse is bookmarked.
                if (finalCurrentPosRes.suraye.endsWith("000")) {
                    builder.sheet(R.menu.bookmark_menu_lastread);
                } else {
                    if (finalCurrentPageType == 1) {
                        //آخرین مطالعه ما
                        builder.sheet(R.menu.bookmark_menu_lastread);
                        // Last-read and verse-bookmark sheets are titled from the suraye, page
                        // bookmarks from the page.
                        builder.title(QuranAye.getSurayeTitle(activity, finalCurrentPosRes.suraye));
                    } else if (finalCurrentPageType == 2) {
                        //نشانه صفحه
                        builder.sheet(R.menu.bookmark_menu_page);
                        builder.title(QuranAye.getPageTitle(activity, finalCurrentPosRes.suraye));
                    } else if (Bookmark.checkBookmark(finalCurrentPosRes.suraye)) {
                        builder.sheet(R.menu.bookmark_menu_marked);
                        builder.title(QuranAye.getSurayeTitle(activity, finalCurrentPosRes.suraye));
                    } else {
                        builder.sheet(R.menu.bookmark_menu);
                        builder.title(QuranAye.getSurayeTitle(activity, finalCurrentPosRes.suraye));
                    }
                }
                builder.show();
            }
        });

        // Long press skips the menu and opens the reader with the same extras as itemGotoQuran.
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final String suraye = finalCurrentPosRes.suraye;

                Intent intent = new Intent(activity, PageActivity.class);
                String startSuraye = finalCurrentPosRes.aye == 0 ? QuranAye.SureAye2suraye(finalCurrentPosRes.sure, 1) : suraye;
                intent.putExtra("Search", finalFilterwordresult);
                intent.putExtra("Pos", startSuraye);
                intent.putExtra("Select", true);
                activity.startActivityForResult(intent, 6010);

                return true;
            }
        });

        // Tapping the icon toggles the bookmark directly without the bottom sheet.
        imgRowAye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleBookmark(finalCurrentPosRes, position);
            }
        });

        // Long press on the icon opens the note editor directly, with the same extras and request
        // code as itemNoteAye.
        imgRowAye.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(activity, NoteActivity.class);
                intent.putExtra("Suraye", finalCurrentPosRes.suraye);
                intent.putExtra("Note", NoteAye.loadNote(finalCurrentPosRes.suraye));
                activity.startActivityForResult(intent, 4010);

                return true;
            }
        });

        // The page strip's icon deletes the page bookmark; this strip is visible only for
        // currentPageType 2 rows, where currentPageRes is set.
        imgRowPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bookmark.removePageBookmark(activity, finalCurrentPageRes.page);

                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, R.string.نشانه_صفحه_حذف_شد, G.INFO_STYLE).show();

                aye_ha.remove(position);
                notifyDataSetChanged();
            }
        });

        //endregion

        return row;
    }

    /**
     * In a bookmark list the tap always means removal, so the bookmark is deleted and its row
     * leaves the list; in other lists the bookmark is toggled and the row stays. The
     * notifyDataSetChanged call makes getView run again, so the icon picks up the new state either
     * way.
     */
    public void toogleBookmark(QuranAye quranAye, int position) {
        if (ayeAdapterType == AyeAdapterType.BOOKMARK) {
            Bookmark.removeBookmark(quranAye.suraye);

            // Cancels any toast still showing so repeated taps don't queue messages.
            Crouton.cancelAllCroutons();
            Crouton.makeText(activity, R.string.نشانه_حذف_شد, G.INFO_STYLE).show();
            aye_ha.remove(position);
        } else {
            if (Bookmark.checkBookmark(quranAye.suraye)) {
                Bookmark.removeBookmark(quranAye.suraye);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, R.string.نشانه_حذف_شد, G.INFO_STYLE).show();
            } else {
                Bookmark.addBookmark(quranAye.suraye);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, R.string.نشانه_ثبت_شد, G.INFO_STYLE).show();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reads a compact timestamp by position: characters 0-3 year, 4-5 month, 6-7 day, 9-10 hour
     * and 11-12 minute, with index 8 skipped. Roozh converts the Gregorian day to the Persian
     * calendar, and the result is that date text followed by " HH:MM".
     */
    private String createDate(String s) {
        int year = Integer.valueOf(s.substring(0, 4));
        int month = Integer.valueOf(s.substring(4, 6));
        int day = Integer.valueOf(s.substring(6, 8));

        Roozh r = new Roozh();
        r.GregorianToPersian(year, month, day);
        return r.toString() + " " + s.substring(9, 11) + ":" + s.substring(11, 13);
    }

    /**
     * Returns the displayed text with each occurrence of filterword highlighted in yellow. Matches
     * are searched in the lowercased ayetextsimple; when ayetext is non-empty they are mapped onto
     * it by counting only characters that are not marks, so positions in the simplified text line
     * up with positions in the marked text. When ayetext is empty the lowercased simple text
     * itself is displayed and the mapping is one to one.
     */
    private Spannable getSpannable(String ayetext, String ayetextsimple, String filterword) {
        Spannable spannableNazm;
        String nazm, nazmsimplify, filtersimplify;
        String harfe_tanvin = "";
        String harfe_kam = "";

        // Both sides are lowercased with Locale.US so Latin text in translations matches
        // regardless of case.
        nazm = ayetextsimple.toLowerCase(Locale.US);
        filtersimplify = filterword.toLowerCase(Locale.US);

        if (ayetext.equals("")) {
            // With empty mark lists the counter rises on every character, so span positions equal
            // match positions.
            nazmsimplify = nazm;
        } else {
            nazmsimplify = ayetext;
            // marks that take no letter position in the simplified text
            harfe_tanvin = "\u0640\u06db\u06d9\u06e6\u06d8\u06e5\u0654\u0653\u06e2\u064b\u06ec\u06dc\u06e3\u0655\u06e7\u06e8\u06ed\u06eb\u06ea\u06e9\u06df\u06e0\u064c\u064d\u064e\u064f\u0650\u0652\u0651\u0670\u06de\u06d6\u06d7\u06da";
            // marks that additionally pull the position count back by one
            harfe_kam = "\u06d9\u0640\u06db\u06d6\u06d7\u06d8\u06da";
        }
        // Spans are added to this object; any exception below discards them and returns the
        // unhighlighted text.
        spannableNazm = new SpannableString(nazmsimplify);

        try {
            // matches are found in the simplified text and mapped onto the displayed text
            int starti = nazm.indexOf(filtersimplify);
            // Each pass searches again from one past the previous match start, so overlapping and
            // repeated occurrences each get a span.
            for (int soffset = 0; soffset < nazm.length() && starti != -1; soffset = starti + 1) {
                starti = nazm.indexOf(filtersimplify, soffset);
                int endi = starti + filtersimplify.length();

                if (starti == -1) {
                    return spannableNazm;
                }

                int counter = 0;
                int spanStart = 0;
                int spanEnd = 0;

                // Walks the displayed text, with counter holding the simplified position. Example:
                // simplified "abcd", filter "bc" gives starti 1 and endi 3; for displayed "a'bc'd"
                // where ' is a mark, spanStart ends at 2 and spanEnd at 4, covering "bc" but not
                // the mark before it.
                for (int i2 = 0; i2 < nazmsimplify.length() - 1; i2++) {
                    // Checked before reading the character, so a mark right after the match is
                    // excluded from the span.
                    if (counter == endi) {
                        spanEnd = i2;
                        break;
                    }
                    String charnaz = nazmsimplify.substring(i2, i2 + 1);
                    // This one character moves both match bounds one position later.
                    if (charnaz.equals("\u06de")) {
                        starti = starti + 1;
                        endi = endi + 1;
                    }
                    int tashtostart = harfe_tanvin.indexOf(charnaz);
                    // A run of marks keeps counter equal to starti, and each one reassigns
                    // spanStart, so the span begins at the last of them, on the real letter.
                    if (counter == starti) {
                        spanStart = i2;
                    } else if (counter == endi) {
                        spanEnd = i2;
                        break;
                    }

                    if (tashtostart == -1) {
                        counter++;
                    }
                    // Characters in harfe_kam are also in harfe_tanvin, so they move the count one
                    // step back instead of leaving it unchanged.
                    if (harfe_kam.indexOf(charnaz) >= 0) {
                        counter--;
                    }
                }

                // A match that reaches the end never sets spanEnd inside the loop, because the
                // loop stops one character early; it then ends at the last index.
                if (spanEnd == 0) {
                    spanEnd = nazmsimplify.length() - 1;
                }
                // Skips empty or reversed ranges rather than letting setSpan throw.
                if (spanStart != -1 && spanStart < spanEnd) {
                    spannableNazm.setSpan(new BackgroundColorSpan(0xffffff00), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        } catch (Exception e) {
            spannableNazm = new SpannableString(nazmsimplify);
        }
        return spannableNazm;
    }
}
