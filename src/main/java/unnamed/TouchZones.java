/*
 * Hit-tests one rectangle, optionally shifted by a Dimensioned's width and height, against the
 * first two pointers of the game framework. setBounds must run before any query. computeZone
 * copies bounds into scratch afresh on every call, so offsets do not pile up. Index queries return
 * the matching pointer index, or -2147483647 when none matches.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;

import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;

public final class TouchZones {
	public Rect scratch = null;
	public Rect bounds = null;
	/**
	 * Width is the x shift and height the y shift, truncated: bounds (10,10,50,50) with 5.7 by
	 * -3.2 becomes (15,7,55,47).
	 */
	public Dimensioned scroll = null;

	private Rect computeZone() {
		scratch.set(bounds);
		if (scroll != null) {
			scratch.offset((int) scroll.getWidth(),
					(int) scroll.getHeight());
		}
		return scratch;
	}

	/**
	 * Only pointers 0 and 1 are checked; any other index gives null.
	 */
	public static Point getPos(int index) {
		return index < 0 || index >= 2 ? null
				: AbstractActivity.gameFramework.pointers[index].pos;
	}

	public static Point getEndPos(int index) {
		return index < 0 || index >= 2 ? null
				: AbstractActivity.gameFramework.pointers[index].endPos;
	}

	public final int findFirstTouch() {
		GameFramework gf = AbstractActivity.gameFramework;
		Rect zone = computeZone();
		TouchState touch = gf.pointers[0];
		boolean released = touch.isReleased() && zone.contains(touch.pos.x, touch.pos.y);
		// -2147483647 means that no pointer matched
		return (released) ? 0 : -2147483647;
	}

	/**
	 * Returns the lower index of a dragging pointer whose pos and endPos both lie in the zone.
	 */
	public final int findTouchingIndex() {
		GameFramework gf = AbstractActivity.gameFramework;
		Rect zone = computeZone();
		for (int index = 0; index < 2; ++index) {
			TouchState touch = gf.pointers[index];
			if (touch.isDragging() && zone.contains(touch.pos.x, touch.pos.y)
					&& zone.contains(touch.endPos.x, touch.endPos.y)) {
				return index;
			}
		}
		return -2147483647;
	}

	public final void setBounds(int left, int top, int right, int bottom) {
		// Both rects are created together on the first call and reused afterwards.
		if (bounds == null) {
			scratch = new Rect();
			bounds = new Rect();
		}
		bounds.set(left, top, right, bottom);
	}

	/**
	 * A released pointer counts when pos is in the zone and, if its pressed state also holds,
	 * startPos is in the zone too. A press begun outside and released inside is therefore ignored.
	 */
	public final boolean isAnyTouched() {
		GameFramework gf = AbstractActivity.gameFramework;
		Rect zone = computeZone();
		int index = Integer.MIN_VALUE;
		for (int pointerIndex = 0; pointerIndex < 2; ++pointerIndex) {
			TouchState touch = gf.pointers[pointerIndex];
			if (touch.isReleased()) {
				if (zone.contains(touch.pos.x, touch.pos.y)) {
					if (touch.isPressed()) {
						if (zone.contains(touch.startPos.x, touch.startPos.y)) {
							index = pointerIndex;
							break;
						}
					} else {
						index = pointerIndex;
						break;
					}
				}
			}
		}
		return index >= 0;
	}

	/**
	 * Needs a squared delta of at least 900, that is a move of 30 or more, and at most 700 between
	 * start and end times; delta (18,24) gives 324+576=900 and passes.
	 */
	public final int getSwipeStart() {
		GameFramework gf = AbstractActivity.gameFramework;
		Rect zone = computeZone();
		TouchState touch = gf.pointers[0];
		return (touch.isDragging() && zone.contains(touch.pos.x, touch.pos.y)
				&& (touch.delta.x * touch.delta.x)
						+ (touch.delta.y * touch.delta.y) >= 900.0f
				&& (touch.endTime - touch.startTime <= 700)) ? 0 : -2147483647;
	}

	/**
	 * Applies the isAnyTouched test to pointer 0 only.
	 */
	public final boolean isTapping() {
		GameFramework gf = AbstractActivity.gameFramework;
		TouchState touch = gf.pointers[0];
		boolean result = false;
		if (touch.isReleased()) {
			Rect zone = computeZone();
			if (zone.contains(touch.pos.x, touch.pos.y)) {
				result = !touch.isPressed() || zone.contains(touch.startPos.x, touch.startPos.y);
			}
		}
		return result;
	}

	public final boolean isPressingInZone() {
		TouchState touch = AbstractActivity.gameFramework.pointers[0];
		boolean result = false;
		if (touch.isDragging()) {
			Rect zone = computeZone();
			if (zone.contains(touch.pos.x, touch.pos.y)) {
				result = zone.contains(touch.endPos.x, touch.endPos.y);
			}
		}
		return result;
	}

	/**
	 * Same test as findTouchingIndex, plus at most 180 between startTime and endTime.
	 */
	public final boolean isQuickTapInZone() {
		GameFramework gf = AbstractActivity.gameFramework;
		Rect zone = computeZone();
		boolean result = false;
		for (int index = 0; index < 2; ++index) {
			TouchState touch = gf.pointers[index];
			if (touch.isDragging() && zone.contains(touch.pos.x, touch.pos.y)
					&& zone.contains(touch.endPos.x, touch.endPos.y)
					&& ((touch.endTime - touch.startTime) <= 180)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
