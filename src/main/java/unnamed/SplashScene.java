/*
 * Plays an opening sequence: fades in a pair of vertically stacked images, scrolls them over five
 * seconds, then adds a StageScene and a TouchScene to the parent and fades itself out. Phase 0
 * fades in, phase 10 scrolls by wall-clock time, and phase 20 fades out and marks the node once
 * the stage reports ready. The low two bits of save byte 0x18 choose the image pair; TouchScene
 * reads the same bits to pick its background.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

import javax.microedition.khronos.opengles.GL10;

public final class SplashScene
extends TreeNode
{
    protected long startTime;
    protected int phase;
    /**
     * Runs from -748 to 0. The top image is drawn at scrollY and the bottom one 748 below it, so
     * the pair moves down until the top image sits at 0.
     */
    protected float scrollY;
    /**
     * 16.16 fixed point, where 0x10000 is opaque.
     */
    protected int fadeAlpha;
    protected Sprite topImage;
    protected Sprite bottomImage;
    protected TouchZones touchArea;

    public SplashScene()
    {
        super(0x70000);
        this.setOrder(0x30);
        this.phase = 0;
        this.scrollY = -748.0f;
        this.fadeAlpha = 0;

        int imageTopId;
        int imageBottomId;

        Sprite[] sprites = AbstractActivity.sprites;
        SaveData saveData = delusionvoice.saveData;
        int saveValue = 0x3 & saveData.bytes[0x18];

        // A value of 0 selects sprites 8 and 1; any other value (1 to 3) selects 9 and 2.
        if (saveValue == 0) {
            imageTopId = 8;
            imageBottomId = 1;
        } else {
            imageTopId = 9;
            imageBottomId = 2;
        }

        this.topImage = sprites[imageTopId];
        this.bottomImage = sprites[imageBottomId];

        // The references taken here are released in onDispose.
        if (this.topImage != null) {
            this.topImage.addRef();
        }
        if (this.bottomImage != null) {
            this.bottomImage.addRef();
        }

        this.touchArea = new TouchZones();
        this.touchArea.setBounds(0, 0, 0x280, 0x3c0);
    }

    public final boolean isFadedIn()
    {
        return this.fadeAlpha >= 0x10000;
    }

    @Override
    protected final void onDispose()
    {
        this.touchArea = null;
        if (this.bottomImage != null) {
            this.bottomImage.releaseRef();
            this.bottomImage = null;
        }
        if (this.topImage != null) {
            this.topImage.releaseRef();
            this.topImage = null;
        }
    }

    @Override
    protected final void onUpdate()
    {
        switch (this.phase)
        {
            case 0:
                // Adding 0x800 per frame reaches 0x10000 after 32 frames.
                this.fadeAlpha = Math.min(this.fadeAlpha + 0x800, 0x10000);
                if (this.isFadedIn()) {
                    // The clock starts only once the fade-in is complete, so the scroll always
                    // gets its full time afterwards.
                    this.startTime = System.currentTimeMillis();
                    this.phase = 10;
                }
                break;

            case 10:
                // touching speeds up the scroll
                if (this.touchArea.isAnyTouched()) {
                    // Each touched frame moves the start 66 ms back, adding that much to the real
                    // elapsed time.
                    this.startTime -= 66L;
                }

                // Example: 2500 ms elapsed gives progress 0.5 and scrollY -374; from 5000 ms on,
                // scrollY stays at 0, which triggers the next phase.
                float elapsed = (float)(System.currentTimeMillis() - this.startTime) 
                        / 5000.0f;
                float progress = Math.min(elapsed, 1.0f);
                this.scrollY = progress * 748.0f - 748.0f;

                if (this.scrollY >= 0.0f) {
                    // Runs once, because the phase changes in the same step.
                    this.parent.addChild(new StageScene(65536));
                    this.parent.addChild(new TouchScene());
                    this.phase = 20;
                }
                break;

            case 20:
                // Subtracting 0x1000 per frame takes 16 frames; the value may drop below zero,
                // which onDraw treats as invisible.
                this.fadeAlpha = Math.min(this.fadeAlpha - 0x1000, 0x10000);
                if (this.fadeAlpha <= 0) {
                    StageScene stage = StageScene.asStageScene(this.parent);
                    // Marking waits on the stage, so the node stays, drawing nothing, until the
                    // stage is ready.
                    if (stage.isReady()) {
                        this.markDirty();
                    }
                }
                break;
        }
    }

    @Override
    protected final void onDraw()
    {
        if (this.fadeAlpha > 0) {
            GlCommandQueue gl = GlCommandQueue.instance;

            // Tint and blend are set, and later reset, only while partly faded, so the opaque draw
            // leaves the GL state untouched.
            if (this.fadeAlpha < 0x10000) {
                gl.setTint(this.fadeAlpha);
                gl.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }

            int yInt = (int) this.scrollY;
            gl.bindTexture(this.topImage.textureId);
            this.topImage.drawAt(gl, 0, yInt);

            gl.bindTexture(this.bottomImage.textureId);
            this.bottomImage.drawAt(gl, 0, yInt + 748);

            if (this.fadeAlpha < 0x10000) {
                gl.resetState();
            }
        }
    }
}
