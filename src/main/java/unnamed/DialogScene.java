package unnamed;

import com.cytezo.system.AbstractActivity;

public final class DialogScene
extends TreeNode
{
    protected int timer;
    protected int phase;
    protected int scrollOffset;
    protected boolean closeWhenDone;
    protected TextLayout textRenderer;
    protected int lineX;
    protected int lineY;
    protected int textStatus;
    protected int scrollY;
    protected int fontFrame;
    protected String text;
    protected int boxWidth;
    protected int targetWidth;
    protected int frameCounter;

    public DialogScene()
    {
        super(589827);
        this.setOrder(1024);
        this.phase = 0;
        this.scrollOffset = 0;
        this.closeWhenDone = false;
        this.textRenderer = new TextLayout(32);
        this.lineX = 0;
        this.lineY = 3;
        this.textStatus = -1;
        this.scrollY = 0;
        this.fontFrame = 0;
        this.text = null;
        this.boxWidth = 768;
        this.targetWidth = 768;
        this.frameCounter = 0;
        this.setFlags(0);
    }

    public static final DialogScene of(TreeNode parent)
    {
        return (DialogScene)parent.getChild(589827);
    }

    private final void resetRenderer()
    {
        this.textRenderer.reset();
        this.scrollY = 0;
        this.lineY = 3;
        this.lineX = 0;
    }

    public final void setText()
    {
        this.text = "\u304b\u304d\u304b\u304d\u30fb\u30fb\u30fb\u304b\u304d\u304b\u304d\u30fb\u30fb\u30fb\u3000";
        this.targetWidth = 352;
    }

    public final void open()
    {
        this.closeWhenDone = true;
        this.textStatus = -1;
        this.setFlags(5);
        this.phase = 10;
    }

    public final void close()
    {
        this.closeWhenDone = false;
        this.timer = 0;
        int visibleFlag = (this.scrollOffset > 0) ? 4 : 0;
        this.setFlags(visibleFlag | 1);
        this.phase = 40;
    }

    @Override
    protected final void onDispose()
    {
        this.text = null;
        if (this.textRenderer != null) {
            this.textRenderer.reset();
            this.textRenderer = null;
        }
    }

    @Override
    protected final void onUpdate()
    {
        int currentBoxWidth;
        int anchor;

        switch (this.phase)
        {
            case 10:
            {
                this.scrollOffset = Math.min(this.scrollOffset + 8192, 65536);
                if (this.scrollOffset < 65536) break;
                this.phase = 30;
                this.fontFrame = AbstractActivity.gameFramework
                        .textPanels[0x01].padding;
                break;
            }

            case 30:
            {
                String incoming = this.text;
                if (incoming != null) {
                    this.resetRenderer();
                    if (incoming.length() > 0) {
                        this.textRenderer.parse(incoming);
                        this.textRenderer.setViewport(this.lineX, this.lineY);
                        this.textStatus = 0;
                    }
                    this.text = null;
                }

                this.boxWidth = this.targetWidth;
                anchor = this.textRenderer.anchorId;
                if (anchor > 0) {
                    this.textRenderer.anchorId = anchor - 1;
                }

                this.frameCounter++;

                boolean keepGoing = (this.textStatus == 0) && (this.lineY <= 3);
                if (keepGoing) {
                    currentBoxWidth = this.boxWidth;
                    anchor = this.textRenderer.advance(currentBoxWidth);
                    this.textStatus = anchor;
                    if (anchor == 1) {
                        this.lineY++;
                    }
                } else if ((this.textStatus == 2) && this.closeWhenDone) {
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
                if (--this.timer <= 0) {
                    this.resetRenderer();
                    this.textStatus = 2;
                    int nextState = this.phase + 1;
                    this.phase = nextState;
                }
                break;
            }

            case 41:
            {
                this.scrollOffset = Math.max(this.scrollOffset - 6144, 0);
                if (this.scrollOffset <= 0) {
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
        gl.setRect(65536, 65536, 65536, this.scrollOffset);
        gl.setDimensions(770, 771);

        Sprite[] effects = AbstractActivity.effects;
        Sprite overlay = effects[64];
        gl.bindTexture(overlay.textureId);
        overlay.drawAt(gl, 20, 680);

        Sprite caret = ((this.frameCounter & 0x10) == 0) ? 
                effects[62] : 
                    effects[63];
        caret.drawAt(gl, 38, 688);

        Label label = Label.instance;
        label.fontIndex = 1;
        label.drawBar(118, 702, 36);
        this.textRenderer.draw(156, 702 - this.scrollY);
        label.drawBox();

        gl.setDimensions(0x01, 771);
        gl.resetState();
    }
}
