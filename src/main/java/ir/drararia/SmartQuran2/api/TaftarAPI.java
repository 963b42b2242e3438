/*
 * Holds the parsed taftar/all reply for Gson: a list of inner data objects whose fields are bound
 * by @SerializedName to JSON keys of the same name. Nothing converts or checks the strings, so
 * callers compare mode, type and version as text.
 */
package ir.drararia.SmartQuran2.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the translation and tafsir list response (taftar/all). Every value is kept as a
 * string, like in ReciterAPI.
 */
public class TaftarAPI {

    /**
     * Stays null if the reply has no "data" key, and getData then returns null.
     */
    private List<data> data = null;

    public List<TaftarAPI.data> getData() {
        return data;
    }

    /**
     * One translation or tafsir: mode "1" = active; type "2" = tafsir, else translation; db_name =
     * the database (and its zip) name; reciter_id = its voice (G.MTarjome_GID).
     */
    public class data {

        @SerializedName("mode")
        @Expose
        private String mode;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("db_name")
        @Expose
        private String db_name;
        @SerializedName("titleFA")
        @Expose
        private String titleFA;
        @SerializedName("version")
        @Expose
        private String version;
        @SerializedName("reciter_id")
        @Expose
        private String reciter_id;

        public String getMode() {
            return mode;
        }

        public String getType() {
            return type;
        }

        public String getDb_name() {
            return db_name;
        }

        public String getTitleFA() {
            return titleFA;
        }

        public String getVersion() {
            return version;
        }

        public String getReciter_id() {
            return reciter_id;
        }
    }
}
