/*
 * Holds four strings as a plain record. Each starts as empty, but the constructor overwrites it,
 * even with null.
 */
package ir.drararia.SmartQuran2.cls;

public class Mahsul {
    public String AxEsm = "";
    public String URL = "";
    public String Titr = "";
    public String Matn = "";

    public Mahsul(String AxEsm, String URL, String Titr, String Matn) {
        this.AxEsm = AxEsm;
        this.URL = URL;
        this.Titr = Titr;
        this.Matn = Matn;
    }
}
