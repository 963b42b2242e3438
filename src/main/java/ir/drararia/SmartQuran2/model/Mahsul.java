/*
 * Holds four strings, set once by the constructor and read through public fields, with no other
 * behavior.
 */
package ir.drararia.SmartQuran2.model;

public class Mahsul {
    public String  AxEsm;
    public String  URL;
    public String  Titr;
    public String  Matn;

    public Mahsul(String AxEsm,String URL,String Titr,String Matn){
        this.AxEsm=AxEsm;
        this.URL=URL;
        this.Titr=Titr;
        this.Matn=Matn;
    }
}
