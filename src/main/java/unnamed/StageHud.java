package unnamed;

/**
 * Fade state of the stage overlay: fades in from the start alpha, follows setVisible, and fades
 * out for good on close. startedCount counts the voice items started since the voice last went
 * idle (StageScene zeroes it then). Alpha is 16.16 fixed point, 4096 a frame.
 */
public final class StageHud extends TreeNode {
    public int startedCount;
    protected int alpha;
    protected int target;
    protected boolean closing;

    public StageHud(int alpha) {
        super(327681);
        setFlags(1);
        this.startedCount = 0;
        this.alpha = alpha;
        this.target = 65536;
        this.closing = false;
    }

    public final void setVisible(boolean visible) {
        if (!this.closing) {
            this.target = visible ? 65536 : 0;
        }
    }

    public final void onMessage(ItemRecord record) {
        this.startedCount++;
    }

    public final boolean isShown() {
        return this.alpha >= 65536;
    }

    /**
     * True once the current fade, in or out, has reached its target.
     */
    public final boolean isComplete() {
        return this.alpha == this.target;
    }

    public final void close() {
        this.closing = true;
        this.target = 0;
    }

    public final boolean isDone() {
        return this.closing && this.alpha <= 0;
    }

    @Override
    protected final void onUpdate() {
        if (this.alpha < this.target) {
            this.alpha = Math.min(this.alpha + 4096, this.target);
        } else if (this.alpha > this.target) {
            this.alpha = Math.max(this.alpha - 4096, this.target);
        }
    }
}
