/*
 * Full-screen overlay whose alpha moves by speed each update toward 0 (fadeOut) or 65536 (fadeIn),
 * then switches itself to flags 4. The quad uses grey level shade, so 65536 gives white. Callers
 * poll isDone to sequence steps after the fade. setSpeed belongs before the fade starts, because
 * speed begins at 0, which leaves brightness where it is.
 */
package unnamed;

public final class FadeEffect extends TreeNode {

    protected int speed;
    protected int brightness;
    protected int shade;
    protected int fadeState;

    public FadeEffect(int key, int order, int brightness) {
        super(key);
        setOrder(order);
        setFlags(0);
        this.brightness = brightness;
        this.shade = 65536;
        this.fadeState = 0;
    }

    public static final FadeEffect getFade(TreeNode parent, int key) {
        return (FadeEffect) parent.getChild(key);
    }

    public final void fadeOut() {
        this.fadeState = 10;
        setFlags(5);
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Tests bit 0x1 of flags: 5, passed when a fade starts, has that bit, while 4 and 0, passed
     * when a fade ends or is built, do not.
     */
    public final boolean isDone() {
        return (this.flags & 1) == 0;
    }

    public final void fadeIn(int shade) {
        this.shade = shade;
        this.fadeState = 20;
        setFlags(5);
    }

    @Override
    protected final void onUpdate() {
        switch (this.fadeState) {
            case 10: // fading out
                this.brightness = Math.max(this.brightness - this.speed, 0);
                if (this.brightness <= 0) {
                    setFlags(4);
                }
                break;
            case 20: // fading in
                // Example: speed 4096 from 0 reaches 65536 in 16 updates.
                this.brightness = Math.min(this.brightness + this.speed, 65536);
                if (this.brightness >= 65536) {
                    setFlags(4);
                }
                break;
        }
    }

    @Override
    protected final void onDraw() {
        if (this.brightness > 0) {
            GlCommandQueue queue = GlCommandQueue.instance;
            queue.beginColorFill();
            queue.fillScreenQuad();
            queue.fillColors(16, this.shade, this.shade, this.shade, Math.min(this.brightness, 65536));
            queue.drawStrip();
            queue.resetState();
        }
    }
}
