/*
 * Holds the four edges of a rectangle as plain mutable integer fields.
 */
package unnamed;

public final class Bounds {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
