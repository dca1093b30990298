/*
 * A chain link holding text or a flagged marker; releaseAndNext drops the text and returns next.
 */
package unnamed;

public final class TextRun {
    public String text;
    public int length;
    public int offset;
    public int softLine;
    public int flags;
    public int value;
    public TextRun next;
    public int index;
    public final TextRun releaseAndNext() { text = null; return this.next; }
}
