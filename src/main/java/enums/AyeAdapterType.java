/*
 * Plain enum with no fields or methods, so only its constant names and order carry meaning.
 */
package enums;

/**
 * What the rows of an AyeAdapter list are: marked ayat (note, bookmark, tag) or search hits.
 */
public enum AyeAdapterType {
    NOTE, BOOKMARK, TAG, SEARCH_QURAN, SEARCH_TARJOME, SEARCH_TAFSIR
}
