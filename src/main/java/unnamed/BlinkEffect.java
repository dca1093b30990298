/*
 * Blinking overlay node (key 466944, order 896) that draws sprite 59 at (190, 820), timing the
 * blink by counting its own draw calls.
 */
package unnamed;

import com.cytezo.system.AbstractActivity;

public final class BlinkEffect extends TreeNode {
    protected int frame;

    public BlinkEffect() {
        super(466944);
        setOrder(896);
        this.frame = 0;
        setFlags(4);
    }

    @Override
    protected final void onDraw() {
        this.frame += 1;
        // Hidden while frame mod 64 is 0–15 and shown for 16–63, so the sprite is visible on 48 of
        // every 64 draws.
        if ((this.frame & 48) != 0) {
            Sprite sprite = AbstractActivity.sprites[59];
            GlCommandQueue queue = GlCommandQueue.instance;
            queue.bindTexture(sprite.textureId);
            sprite.drawAt(queue, 190, 820);
        }
    }
}
