/*
 * One row of translation display: its text, a type code, a part number and the a_id it starts and
 * ends at.
 */
package ir.drararia.SmartQuran2.model;

public class TextDetail {
    public String text;
    public int type;
    public int part;
    public String start;
    public String end;
    //  Text = 0,SuraName = 1, Highlite = 4
    public TextDetail(String text, int type,int part,String start, String end) {
        this.text = text;
        this.type = type;
        this.part = part;
        this.start= start;
        this.end = end;
    }
}
