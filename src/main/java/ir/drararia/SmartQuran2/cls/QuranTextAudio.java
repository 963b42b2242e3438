/*
 * Stores one verse's audio-related values as given: translation text, verse and row numbers, audio
 * file name, sure number, and the Joz, Hizb and HizbStart values.
 */
package ir.drararia.SmartQuran2.cls;

public class QuranTextAudio {

    public String tarjome;
    public int Aye;
    public int Radif;
    public String AudioFileName;
    public int SooreNumber;

    public int Joz;
    public int Hizb;
    public int HizbStart;

    public QuranTextAudio(String tarjome, int Aye, int Radif, String AudioFileName, int SooreNumber, int Joz, int Hizb, int HizbStart) {

        this.tarjome = tarjome;
        this.Aye = Aye;
        this.Radif = Radif;
        this.AudioFileName = AudioFileName;
        this.SooreNumber = SooreNumber;
        this.Joz = Joz;
        this.Hizb = Hizb;
        this.HizbStart = HizbStart;
    }
}
