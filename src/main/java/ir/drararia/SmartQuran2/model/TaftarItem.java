/*
 * Plain holder pairing a display title and a database name with selected and enabled flags, all
 * set by the constructor and left public.
 */
package ir.drararia.SmartQuran2.model;

public class TaftarItem {
    public String Title;
    public boolean Selected;
    public boolean Enabled;
    public String dbname;

    public TaftarItem(String title, String dbname, boolean selected, boolean enabled) {
        Title = title;
        Selected = selected;
        Enabled = enabled;
        this.dbname = dbname;
    }

}
