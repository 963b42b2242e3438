/*
 * Holds one footnote's text with its row and the start and end positions it spans.
 */
package ir.drararia.SmartQuran2.model;

public class Footnote {
    public int row;
    public int end;
    public int start;
    public String value;


    public Footnote(int row, int start, int end, String value) {
        this.row = row;
        this.start = start;
        this.end = end;
        this.value = value;
    }
}
