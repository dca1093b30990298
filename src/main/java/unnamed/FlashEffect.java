/*
 * Flash overlay kept as child 462848 of a parent. It brightens sprite 71 in steps of 4096, holds
 * it for three seconds, then fades it out and marks itself dirty. startFlash creates or restarts
 * it, finishFlash forces the fade-out, and remaining counts the holds before fading.
 */
package unnamed;

import com.cytezo.system.AbstractActivity;

public final class FlashEffect extends TreeNode {
    protected long startTime;
    protected int phase;
    protected int brightness;
    protected int remaining;

    public FlashEffect() {
        super(462848);
        setOrder(896);
        this.phase = 10;
        this.brightness = 0;
        this.remaining = 1;
    }

    public static final void finishFlash(TreeNode parent) {
        FlashEffect flash = (FlashEffect) parent.getChild(462848);
        if (flash != null) {
            flash.remaining = 0;
            flash.phase = 30;
        }
    }

    public static final void startFlash(TreeNode parent, boolean repeat) {
        FlashEffect flash = (FlashEffect) parent.getChild(462848);
        if (flash != null) {
            flash.phase = 10;
        } else {
            flash = new FlashEffect();
            parent.addChild(flash);
        }
        // A new flash has remaining 1 and fades after one hold. False sets 2, so after the first
        // hold the phase moves to 21, which no case handles, and the flash stays lit until
        // finishFlash or another startFlash. Restarting keeps brightness, and keeps remaining when
        // repeat is true.
        if (!repeat) {
            flash.remaining = 2;
        }
    }

    @Override
    protected final void onUpdate() {
        switch (this.phase) {
            case 10: // flash in
                // Takes 16 updates to go from 0 to full.
                this.brightness = Math.min(this.brightness + 4096, 65536);

                if (this.brightness >= 65536) {
                    this.startTime = System.currentTimeMillis();
                    this.phase = 20;
                }
                break;
            case 20: // hold
                if (System.currentTimeMillis() - this.startTime >= 3000) {
                    this.phase++;

                    if (--this.remaining <= 0) {
                        this.phase = 30;
                    }
                }
                break;
            case 30: // fade out
                // finishFlash enters here from whatever brightness the flash had.
                this.brightness = Math.max(this.brightness - 4096, 0);
                if (this.brightness <= 0) {
                    markDirty();
                }
                break;
        }
    }

    @Override
    protected final void onDraw() {
        GlCommandQueue queue = GlCommandQueue.instance;
        queue.setColor(this.brightness, this.brightness, this.brightness, this.brightness);
        Sprite sprite = AbstractActivity.sprites[71];
        queue.bindTexture(sprite.textureId);
        sprite.drawAt(queue, 70, 480);
        queue.resetState();
    }
}
