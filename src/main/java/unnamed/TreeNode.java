/*
 * Base for a keyed node tree stored in concurrent child maps, whose lifecycle state moves through
 * markDirty, tick, pause, sleep, resume, reset and destroy; most changes set NodePool.dirty. tick
 * updates state-4 subtrees and promotes state 0 to 4. collect destroys state-1 nodes and gathers
 * state 3 or 4 nodes flagged 4 or 16 into NodePool.pool. destroy leaves state -1, which markDirty,
 * sleep and resume skip.
 */
package unnamed;

import java.util.Map;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TreeNode implements Comparator {
	public int flags;
	public Integer key;
	public TreeNode parent;
	protected int state;
	protected int order;
	public ConcurrentHashMap children;

	public TreeNode() {
		order = 0;
		state = 0;
		flags = 5;
		parent = null;
		children = null;
	}

	public TreeNode(int id) {
		this();
		key = new Integer(id);
	}

	/**
	 * Returns this node for its own key, else a direct child with that key, else the first match
	 * of a depth-first search, or null; key must not be null.
	 */
	private TreeNode findChild(Integer key) {
		var child = this;

		if (!key.equals(this.key)) {
			if (children != null) {
				if (children.containsKey(key))
					child = (TreeNode) children.get(key);
				else {
					for (Object entry : children.entrySet()) {
						if ((child = ((TreeNode) ((Map.Entry) entry).getValue())
								.findChild(key)) != null)
							return child;
					}
					child = null;
				}
			} else
				child = null;
		}
		return child;
	}

	private void markByKey(Integer key) {
		var child = findChild(key);
		if (child != null)
			child.markDirty();
	}

	public final TreeNode getChild(int key) {
		return findChild(new Integer(key));
	}

	public TreeNode addChild(TreeNode node) {
		return addChild(node, false);
	}

	/**
	 * If the key is already present and replace is false, the existing child is returned and node
	 * is not attached. With replace, the old child is destroyed first, which removes it from this
	 * map.
	 */
	public TreeNode addChild(TreeNode node, boolean replace) {
		if (children == null)
			children = new ConcurrentHashMap();
		var child = node;
		if (children.containsKey(node.key)) {
			child = (TreeNode) children.get(node.key);
			if (!replace)
				return child;
			child.destroy();
		}
		// destroy later uses this parent link to unhook the node from the map.
		node.parent = this;
		children.put(node.key, node);
		return node;
	}

	public void markDirty() {
		// Skips destroyed (-1) and already dirty (1) nodes, so only the first call after a change
		// sets the global flag.
		if (state != -1 && state != 1) {
			state = 1;
			NodePool.dirty = true;
		}
	}

	/**
	 * Marks every descendant dirty except kept and its subtree. Each node's descendants are marked
	 * before the node itself.
	 */
	public final void propagateDirtyExcept(TreeNode kept) {
		if (children != null)
			for (Object k : children.keySet()) {
				var child = (TreeNode) children.get(k);
				if (child != kept) {
					child.propagateDirtyExcept(kept);
					child.markDirty();
				}
			}
	}

	public final void setOrder(int nOrder) {
		if (nOrder != order) {
			order = nOrder;
			NodePool.dirty = true;
		}
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		// Sorts ascending by order; e.g. orders 3 and 7 give -4.
		return ((TreeNode) lhs).order - ((TreeNode) rhs).order;
	}

	public final void setFlags(int n) {
		if (n != flags) {
			flags = n;
			NodePool.dirty = true;
		}
	}

	public final void markChildDirty(int id) {
		markByKey(new Integer(id));
	}

	protected void onDispose() {
	}

	protected void onUpdate() {
	}

	protected void onDraw() {
	}

	public final void draw() {
		onDraw();
	}

	public final void pause() {
		// State 3 is drawn but no longer updated.
		if (state > 3)
			state = 3;
	}

	public final void sleep() {
		// Only states 0 and 3 or above move to 2, which is neither updated nor drawn.
		if (state >= 3 || state == 0) {
			state = 2;
			NodePool.dirty = true;
		}
	}

	public final void resume() {
		// Only states 2 and 3 return to 4, the state that tick updates.
		if (state >= 2 && state <= 3) {
			state = 4;
			NodePool.dirty = true;
		}
	}

	public final void reset() {
		// Applies to every state below 3 except 2, including a destroyed node's -1.
		if (state < 3 && state != 2) {
			state = 0;
			NodePool.dirty = true;
		}
	}

	public final void tick() {
		// Children tick before this node's onUpdate, which needs flag bit 1; a node promoted from
		// 0 waits one tick before it updates.
		if (state == 4) {
			if (children != null)
				for (Object entry : children.entrySet())
					((TreeNode) ((Map.Entry) entry).getValue()).tick();
			if ((flags & 1) != 0)
				onUpdate();
		} else if (state == 0) {
			state = 4;
			NodePool.dirty = true;
		}
	}

	public final void destroy() {
		state = -1;
		// Children go first while the map is being iterated; each one removes itself through its
		// parent link, which a ConcurrentHashMap iterator tolerates.
		if (children != null)
			for (Object k : children.keySet())
				((TreeNode) children.get(k)).destroy();
		onDispose();
		if (parent != null && parent.children != null)
			parent.children.remove(key);
		// With key cleared after removal, a destroyed node no longer matches by key.
		children = null;
		key = null;
	}

	public final void collect() {
		// Only states 1, 3 and 4 act; subtrees under nodes in other states are not visited.
		switch (state) {
		case 1:
			destroy();
			break;
		case 3:
		case 4:
			if ((flags & 0x14) != 0)
				NodePool.pool[NodePool.poolTop++] = this;
			if (children != null)
				for (Object entry : children.entrySet())
					((TreeNode) ((Map.Entry) entry).getValue()).collect();
			break;
		}
	}
}
