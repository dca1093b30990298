/*
 * Per-pointer touch record. Each predicate needs its flag bit (1, 2 or 4) and a particular order
 * of the timestamps, so a set bit alone is not enough.
 */
package unnamed;

import android.graphics.Point;

public final class TouchState {
	public int flags = 0;
	public long downTime;
	public long startTime = 0;
	public long endTime = 0;
	public Point pos = new Point();
	public Point startPos = new Point();
	public Point endPos = new Point();
	public Point delta = new Point();
	public static float scale;

	public final boolean isReleased() {
		return ((flags & 2) != 0) && (startTime > endTime);
	}

	public final boolean isDragging() {
		return ((flags & 4) != 0) && (endTime >= startTime);
	}

	public final boolean isPressed() {
		return ((flags & 1) != 0) && (downTime >= startTime);
	}
}
