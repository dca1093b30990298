/*
 * A hard line in a linked list; releaseRuns clears text from its first run to the end of the chain
 * and returns next.
 */
package unnamed;

public final class TextLine {
	public int width;
	public TextLine next;
	public int softLineCount;
	public TextRun runs;

	public TextLine() {
	}

	public TextLine(TextRun runs) {
		this.runs = runs;
	}

	public final TextLine releaseRuns() {
		while (runs != null)
			runs = runs.releaseAndNext();
		return next;
	}
}
