/*
 * A plain holder of one colour and the character range it applies to; its fields are public and
 * mutable.
 */
package ir.drararia.SmartQuran2.model;

/**
 * A colour for the text range [start, end) of a Quran row.
 */
public class SpanColor {
    public int start;
    public int end;
    public int color;

    public SpanColor(int start, int end, int color) {
        this.start = start;
        this.end = end;
        this.color = color;
    }
}
