/*
 * A root node that ticks each direct child on update and sorts a range of the static pool by node
 * order. The pool, poolTop and dirty are shared with TreeNode: its collect fills the pool, and its
 * state changes set dirty.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class NodePool extends TreeNode {
	public int[] indexStack;
	public int pendingCount;
	public static TreeNode[] pool;
	public static int poolTop;
	public static boolean dirty;
	private int cursor;
	private int lastLeft;
	private int lastRight;
	private int gap;
	private int cachedCount;
	private int phase;
	private int depth;

	public NodePool() {
		super(0);
		flags = 0;
		// These statics are reset on every construction, so a second NodePool replaces the shared
		// array and clears poolTop and dirty.
		pool = new TreeNode[4096];
		pendingCount = 0;
		poolTop = 0;
		cursor = 0;
		indexStack = new int[8];
		lastLeft = 0;
		lastRight = 0;
		gap = 0;
		cachedCount = 0;
		phase = 0;
		depth = 0;
		dirty = false;
		children = new ConcurrentHashMap();
	}

	public final void update() {
		for (Object v : children.values())
			((TreeNode) v).tick();
	}

	@Override
	public final TreeNode addChild(TreeNode child) {
		return super.addChild(child, false);
	}

	@Override
	public final TreeNode addChild(TreeNode child, boolean replace) {
		return super.addChild(child, replace);
	}

    /**
     * Sorts pool[lo..hi] inclusive by ascending order with Hoare partitioning around the middle
     * slot. It recurses on the left part and loops on the right, and every slot in the range must
     * be filled.
     */
    public final void quickSort(int lo, int hi) {
        while (lo < hi) {
            int pivot = pool[(lo + hi) >> 1].order;
            int right = hi, left = lo;
            do {
                while (pivot > pool[left].order) left++;
                while (pivot < pool[right].order) right--;
                if (left <= right) {
                    TreeNode tmp = pool[left];
                    pool[left++] = pool[right];
                    pool[right--] = tmp;
                }
            } while (left <= right);
            if (right > lo) quickSort(lo, right);
            if (left >= hi) break;
            lo = left;
        }
    }
}
