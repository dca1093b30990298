/*
 * Shows a text box that fades in, reveals queued text through a TextLayout, holds, clears and
 * fades out. open() and close() only set flags and choose a phase. onUpdate steps through the
 * phases each frame: 10 fades in, 30 reveals text, 40 counts down the hold and 41 fades out.
 * onDraw paints the box, a blinking caret and the layout at the current alpha. setText() stores a
 * string that phase 30 parses on its next frame, so text can be queued before or while the box is
 * open.
 */
package unnamed;

import com.cytezo.system.AbstractActivity;

import javax.microedition.khronos.opengles.GL10;

public final class DialogScene
extends TreeNode
{
    protected int timer;
    protected int phase;
    /**
     * Opacity in 16.16 fixed point, where 65536 is fully opaque, as passed to setColor in onDraw.
     */
    protected int alpha;
    protected boolean closeWhenDone;
    protected TextLayout layout;
    protected int viewportStart;
    /**
     * Starts at 3 and grows by one each time advance returns 1; revealing continues only while it
     * is at most 3, so a single such return stops it.
     */
    protected int lineCount;
    /**
     * -1 before any text and 0 while revealing; otherwise it holds the last value returned by
     * layout.advance. The hold countdown also forces 2, and 2 is the value that lets phase 30
     * start closing.
     */
    protected int status;
    protected int scrollY;
    protected int scrollLimit;
    protected String text;
    /**
     * currentSpeed is copied from targetSpeed on every phase-30 frame and passed to advance, so a
     * new targetSpeed takes effect on the next frame.
     */
    protected int currentSpeed;
    protected int targetSpeed;
    protected int frameCounter;

    public DialogScene()
    {
        // The same key that of() looks up in the parent.
        super(589827);
        this.setOrder(1024);
        this.phase = 0;
        this.alpha = 0;
        this.closeWhenDone = false;
        this.layout = new TextLayout(32);
        this.viewportStart = 0;
        this.lineCount = 3;
        this.status = -1;
        this.scrollY = 0;
        this.scrollLimit = 0;
        this.text = null;
        this.currentSpeed = 768;
        this.targetSpeed = 768;
        this.frameCounter = 0;
        this.setFlags(0);
    }

    public static final DialogScene of(TreeNode parent)
    {
        // A child of another type under this key makes the cast throw.
        return (DialogScene)parent.getChild(589827);
    }

    private final void resetLayout()
    {
        this.layout.reset();
        this.scrollY = 0;
        this.lineCount = 3;
        this.viewportStart = 0;
    }

    public final void setText()
    {
        this.text = "\u304b\u304d\u304b\u304d\u30fb\u30fb\u30fb\u304b\u304d\u304b\u304d\u30fb\u30fb\u30fb\u3000";
        this.targetSpeed = 352;
    }

    public final void open()
    {
        // Lets phase 30 move to the hold countdown once status reaches 2; the fade-in starts from
        // whatever alpha is current.
        this.closeWhenDone = true;
        this.status = -1;
        this.setFlags(5);
        this.phase = 10;
    }

    public final void close()
    {
        this.closeWhenDone = false;
        // With the timer at 0, phase 40 ends on its first frame; flag 4 is kept only while the box
        // is still visible.
        this.timer = 0;
        int visibleFlag = (this.alpha > 0) ? 4 : 0;
        this.setFlags(visibleFlag | 1);
        this.phase = 40;
    }

    @Override
    protected final void onDispose()
    {
        this.text = null;
        if (this.layout != null) {
            this.layout.reset();
            this.layout = null;
        }
    }

    @Override
    protected final void onUpdate()
    {
        int anchor;

        switch (this.phase)
        {
            case 10:
            {
                // Adding 8192 per frame reaches 65536 in 8 frames from zero.
                this.alpha = Math.min(this.alpha + 8192, 65536);
                if (this.alpha < 65536) break;
                this.phase = 30;
                // Line height of text panel 1, read once the box is fully opaque.
                this.scrollLimit = AbstractActivity.gameFramework
                        .textPanels[0x01].lineHeight;
                break;
            }

            case 30:
            {
                String incoming = this.text;
                // The text is cleared after parsing so it is parsed only once; an empty string
                // only resets the layout and leaves status unchanged.
                if (incoming != null) {
                    this.resetLayout();
                    if (incoming.length() > 0) {
                        this.layout.parse(incoming);
                        this.layout.setViewport(this.viewportStart, this.lineCount);
                        this.status = 0;
                    }
                    this.text = null;
                }

                this.currentSpeed = this.targetSpeed;
                anchor = this.layout.anchorId;
                // anchorId counts down by one per frame and stops at 0.
                if (anchor > 0) {
                    this.layout.anchorId = anchor - 1;
                }

                this.frameCounter++;

                // Example: with status 0 and lineCount 3, advance returns 1, so lineCount becomes
                // 4 and status 1; later frames neither advance nor close.
                boolean keepGoing = (this.status == 0) && (this.lineCount <= 3);
                if (keepGoing) {
                    anchor = this.layout.advance(this.currentSpeed);
                    this.status = anchor;
                    if (anchor == 1) {
                        this.lineCount++;
                    }
                } else if ((this.status == 2) && this.closeWhenDone) {
                    // 0x1E holds the finished text for 30 frames before clearing it.
                    this.timer = 0x1E;
                    this.phase = 40;
                }
                break;
            }

            case 31:
            {
                this.frameCounter++;
                break;
            }

            case 40:
            {
                // Pre-decrement: a timer of 30 gives 30 frames, and the 0 set by close() gives
                // one.
                if (--this.timer <= 0) {
                    this.resetLayout();
                    this.status = 2;
                    this.phase++;
                }
                break;
            }

            case 41:
            {
                // Subtracting 6144 per frame takes 11 frames to go from 65536 to 0.
                this.alpha = Math.max(this.alpha - 6144, 0);
                if (this.alpha <= 0) {
                    this.markDirty();
                }
                break;
            }
        }
    }

    @Override
    protected final void onDraw()
    {
        GlCommandQueue gl = GlCommandQueue.instance;
        gl.setColor(65536, 65536, 65536, this.alpha);
        gl.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        Sprite[] sprites = AbstractActivity.sprites;
        Sprite frame = sprites[64];
        gl.bindTexture(frame.textureId);
        frame.drawAt(gl, 20, 680);

        // Bit 0x10 of frameCounter flips every 16 frames, so the caret alternates between sprites
        // 62 and 63 on a 32-frame cycle; the counter advances only in phases 30 and 31.
        Sprite caret = ((this.frameCounter & 0x10) == 0) ? 
                sprites[62] : 
                    sprites[63];
        caret.drawAt(gl, 38, 688);

        Label label = Label.instance;
        label.fontIndex = 1;
        // Text is clipped to the box and shifted up by scrollY.
        label.setClip(118, 702, 36);
        this.layout.draw(156, 702 - this.scrollY);
        label.resetClip();

        // Restores the GL_ONE source factor after drawing with alpha.
        gl.setBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.resetState();
    }
}
