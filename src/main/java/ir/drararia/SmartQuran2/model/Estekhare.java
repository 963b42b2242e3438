/*
 * Looks up the Estekhare row for one page in the SmartQuran database and wraps its text columns in
 * an object.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;

import ir.drararia.SmartQuran2.libs.QuranDatabase;

public class Estekhare {
    public String makarem;
    public String koli;
    public String ezdevaj;
    public String moamele;
    public String natije;
    public int page;

    /**
     * Parameters come in page, makarem, koli, moamele, ezdevaj, natije order, which differs from
     * the field order; getResult passes them in this order.
     */
    public Estekhare(int page, String makarem, String koli, String moamele, String ezdevaj, String natije) {
        this.makarem = makarem;
        this.koli = koli;
        this.ezdevaj = ezdevaj;
        this.moamele = moamele;
        this.natije = natije;
        this.page = page;
    }

    public static Estekhare getResult(Activity activity, int page) {
        Estekhare res = null;
        // Pages outside 1 to 604 return null without opening the database; a page with no row also
        // returns null.
        if (page > 604 || page < 1)
            return res;
        QuranDatabase qd = new QuranDatabase(activity, "SmartQuran");
        Cursor ec = qd.getReadableDatabase().rawQuery("SELECT * from  Estekhare where e_page=" + page, null);
        if (ec.getCount() > 0) {
            // Only the first matching row is read.
            ec.moveToFirst();
            res = new Estekhare(ec.getInt(ec.getColumnIndex("e_page"))
                    , ec.getString(ec.getColumnIndex("e_makarm"))
                    , ec.getString(ec.getColumnIndex("e_koli"))
                    , ec.getString(ec.getColumnIndex("e_moamele"))
                    , ec.getString(ec.getColumnIndex("e_ezdevaj"))
                    , ec.getString(ec.getColumnIndex("e_natije")));
        }
        ec.close();
        qd.closeDataBase();
        return res;
    }
}
