/*
 * Mutable record whose type is set at creation; offset and flags start at zero.
 */
package unnamed;

public final class Slot {
	public int offset = 0;
	public int length;
	public int flags;
	public String label;
	public int type;

	public Slot(int type) {
		this.type = type;
		this.flags = 0;
		this.label = null;
	}
}
