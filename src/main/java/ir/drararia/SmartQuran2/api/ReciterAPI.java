/*
 * Holds the parsed reciter-list response. Gson fills a top-level data list with inner data
 * records, whose fields are matched to JSON keys by @SerializedName. Every field is a String, so
 * numeric JSON values arrive as their text. The getters for the url, size and quality fields turn
 * the literal text "null" into a real null, so callers need only one null test. Every other getter
 * returns its field unchanged, and every setter stores exactly what it is given.
 */
package ir.drararia.SmartQuran2.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReciterAPI {

    /**
     * Stays null when the response has no data key, so getData can return null and callers must
     * check before iterating.
     */
    private List<data> data = null;

    /**
     * Returns the held list itself, not a copy, so changes made through it are seen by every
     * holder of this object.
     */
    public List<ReciterAPI.data> getData() {
        return data;
    }

    /**
     * One reciter record. As a non-static inner class, each instance belongs to an enclosing
     * ReciterAPI.
     */
    public class data {

        @SerializedName("r_id")
        @Expose
        private String r_id;
        @SerializedName("r_img")
        @Expose
        private String r_img;
        @SerializedName("r_folder")
        @Expose
        private String r_folder;
        @SerializedName("r_nameEN")
        @Expose
        private String r_nameEN;
        @SerializedName("r_nameAR")
        @Expose
        private String r_nameAR;
        @SerializedName("r_nameFA")
        @Expose
        private String r_nameFA;
        @SerializedName("r_time")
        @Expose
        private String r_time;
        /**
         * The url, size and quality fields come in three numbered groups (1, 2, 3), and each of
         * their getters below filters the text "null".
         */
        @SerializedName("r_url1")
        @Expose
        private String r_url1;
        @SerializedName("r_size1")
        @Expose
        private String r_size1;
        @SerializedName("r_quality1")
        @Expose
        private String r_quality1;
        @SerializedName("r_url2")
        @Expose
        private String r_url2;
        @SerializedName("r_size2")
        @Expose
        private String r_size2;
        @SerializedName("r_quality2")
        @Expose
        private String r_quality2;
        @SerializedName("r_url3")
        @Expose
        private String r_url3;
        @SerializedName("r_size3")
        @Expose
        private String r_size3;
        @SerializedName("r_quality3")
        @Expose
        private String r_quality3;
        @SerializedName("r_withBesm")
        @Expose
        private String r_withBesm;
        @SerializedName("r_ord")
        @Expose
        private String r_ord;
        @SerializedName("r_mode")
        @Expose
        private String r_mode;
        @SerializedName("r_type")
        @Expose
        private String r_type;

        public String getR_id() {
            return r_id;
        }

        public void setR_id(String r_id) {
            this.r_id = r_id;
        }

        public String getR_img() {
            return r_img;
        }

        public void setR_img(String r_img) {
            this.r_img = r_img;
        }

        public String getR_folder() {
            return r_folder;
        }

        public void setR_folder(String r_folder) {
            this.r_folder = r_folder;
        }

        public String getR_nameEN() {
            return r_nameEN;
        }

        public void setR_nameEN(String r_nameEN) {
            this.r_nameEN = r_nameEN;
        }

        public String getR_nameAR() {
            return r_nameAR;
        }

        public void setR_nameAR(String r_nameAR) {
            this.r_nameAR = r_nameAR;
        }

        public String getR_nameFA() {
            return r_nameFA;
        }

        public void setR_nameFA(String r_nameFA) {
            this.r_nameFA = r_nameFA;
        }

        public String getR_time() {
            return r_time;
        }

        public void setR_time(String r_time) {
            this.r_time = r_time;
        }

        /**
         * Returns null both when the field is null and when the server sent the string "null". For
         * example, "r_url1":"null" and "r_url1":null both give null, while "" is returned as is,
         * because only the exact text "null" is matched.
         */
        public String getR_url1() {
            if(r_url1 != null && !r_url1.equals("null")){
                return r_url1;
            }else {
                return null;
            }

        }

        /**
         * Stores the value unfiltered, so setting "null" still reads back as null through the
         * getter.
         */
        public void setR_url1(String r_url1) {
            this.r_url1 = r_url1;
        }

        /**
         * The comparison is case-sensitive, so "NULL" is returned unchanged.
         */
        public String getR_size1() {
            if(r_size1 != null && !r_size1.equals("null")){
                return r_size1;
            }else {
                return null;
            }
        }

        public void setR_size1(String r_size1) {
            this.r_size1 = r_size1;
        }

        public String getR_quality1() {
            if(r_quality1 != null && !r_quality1.equals("null")){
                return r_quality1;
            }else {
                return null;
            }

        }

        public void setR_quality1(String r_quality1) {
            this.r_quality1 = r_quality1;
        }

        /**
         * Group 2 repeats the group 1 filtering for its url, size and quality.
         */
        public String getR_url2() {
            if(r_url2 != null && !r_url2.equals("null")){
                return r_url2;
            }else {
                return null;
            }

        }

        public void setR_url2(String r_url2) {
            this.r_url2 = r_url2;
        }

        public String getR_size2() {
            if(r_size2 != null && !r_size2.equals("null")){
                return r_size2;
            }else {
                return null;
            }

        }

        public void setR_size2(String r_size2) {
            this.r_size2 = r_size2;
        }

        public String getR_quality2() {
            if(r_quality2 != null && !r_quality2.equals("null")){
                return r_quality2;
            }else {
                return null;
            }

        }

        public void setR_quality2(String r_quality2) {
            this.r_quality2 = r_quality2;
        }

        /**
         * Group 3 filters in the same way.
         */
        public String getR_url3() {
            if(r_url3 != null && !r_url3.equals("null")){
                return r_url3;
            }else {
                return null;
            }

        }

        public void setR_url3(String r_url3) {
            this.r_url3 = r_url3;
        }

        public String getR_size3() {
            if(r_size3 != null && !r_size3.equals("null")){
                return r_size3;
            }else {
                return null;
            }

        }

        public void setR_size3(String r_size3) {
            this.r_size3 = r_size3;
        }

        public String getR_quality3() {
            if(r_quality3 != null && !r_quality3.equals("null")){
                return r_quality3;
            }else {
                return null;
            }

        }

        public void setR_quality3(String r_quality3) {
            this.r_quality3 = r_quality3;
        }

        /**
         * From here on the getters apply no filtering, so a literal "null" sent for these keys
         * comes back as that text.
         */
        public String getR_withBesm() {
            return r_withBesm;
        }

        public void setR_withBesm(String r_withBesm) {
            this.r_withBesm = r_withBesm;
        }

        public String getR_type() {
            return r_type;
        }

        public void setR_type(String r_type) {
            this.r_type = r_type;
        }

        /**
         * Kept as a String like every other field, so any numeric use needs parsing by the caller.
         */
        public String getR_ord() {
            return r_ord;
        }

        public void setR_ord(String r_ord) {
            this.r_ord = r_ord;
        }

        public String getR_mode() {
            return r_mode;
        }

        public void setR_mode(String r_mode) {
            this.r_mode = r_mode;
        }
    }
}
