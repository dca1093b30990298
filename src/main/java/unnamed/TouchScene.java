/*
 * Full-screen node that covers the screen with a background image through a soft-edged vertical
 * wipe. It also hosts a ChoiceGroup overlay and turns taps and downward swipes into calls on the
 * parent's StageScene. The first update calls positionVoice and sleeps in phase 400 until begin()
 * builds the strip and resumes at phase 100, which wipes the image in from the bottom over 12
 * frames. Phase 200 shows the home layers and starts either a flash or the overlay, and phase 300
 * is the input loop. A downward swipe returns to phase 400, which wipes the image back out and
 * sleeps; phases 500 to 502 close the overlay and speech, add a ScenePlay and finally mark this
 * node.
 */
package unnamed;

import android.graphics.Point;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class TouchScene
extends TreeNode
implements GameEventListener
{
    protected int phase;
    /**
     * 0 waits for a touch and 1 waits for it to end; onEvent sets -1, which the next input-loop
     * frame replaces.
     */
    protected int subState;
    public  boolean inputEnabled;
    protected boolean skipRequested;
    /**
     * Position of the wipe, from 1.0 (the strip collapsed at the bottom, nothing drawn) down to
     * -0.2 (background fully covering the screen). The band between alpha and alpha + 0.2 runs
     * from transparent to opaque.
     */
    public  float alpha;
    protected ChoiceGroup overlay;
    protected Sprite background;
    protected TouchZones touchArea;
    protected ByteBuffer positionBuffer, texCoordBuffer, colorBuffer;
    protected CharBuffer indexBuffer;
    // Between the share button and the side menu, below the status bar and around the hit areas
    // of the three ChoiceGroup buttons, top to bottom in the order of StageScene's zone bits.
    private static final short[] touchRegions = {
        80, 60, 560, 234, 1,
        80, 234, 242, 390, 4,
        398, 234, 560, 390, 8,
        80, 390, 560, 518, 2,
        234, 518, 406, 674, 16,
        80, 674, 560, 780, 64,
        80, 780, 560, 900, 32
    };
    
    /**
     * Writes six vertices as a triangle strip of three rows: alpha*960 with colour alpha 0,
     * (alpha+0.2)*960 with alpha 1, and 960 with alpha 1. The image therefore fades in over a
     * 192-pixel band above a solid part. Example: alpha 0.5 gives rows at 480, 672 and 960, with v
     * coordinates 0.46875, 0.65625 and 0.9375. Only the upper bound is clamped, so a negative
     * alpha puts the top rows above the screen.
     */
    private final void updateQuads()
    {
        float a0 = alpha;
        float a1 = alpha + 0.2f;
        
        short y0 = (short)Math.min(a0 * 960.0f, 960.0f);
        short y1 = (short)Math.min(a1 * 960.0f, 960.0f);
        
        float v0 = Math.min(a0 * 0.9375f, 0.9375f);
        float v1 = Math.min(a1 * 0.9375f, 0.9375f);
        
        // Each as*Buffer view starts at the backing buffer's position 0, which no call moves, so
        // every call overwrites the same bytes from the start.
        ShortBuffer pb = positionBuffer.asShortBuffer();
        pb.put((short)640).put(y0)
          .put((short)0).put(y0)
          .put((short)640).put(y1)
          .put((short)0).put(y1)
          .put((short)640).put((short)960)
          .put((short)0).put((short)960);
        
        FloatBuffer tb = texCoordBuffer.asFloatBuffer();
        tb.put(0.625f).put(v0)
          .put(0.0f)  .put(v0)
          .put(0.625f).put(v1)
          .put(0.0f)  .put(v1)
          .put(0.625f).put(0.9375f)
          .put(0.0f)  .put(0.9375f);
        
        IntBuffer cb = colorBuffer.asIntBuffer();
        // 0x10000 is 1.0 in GL_FIXED, the type the colour pointer declares in onDraw; the first
        // two vertices get alpha 0.
        int opaqueWhite = 0x10000;
        cb.put(opaqueWhite).put(opaqueWhite).put(opaqueWhite).put(0)
          .put(opaqueWhite).put(opaqueWhite).put(opaqueWhite).put(0)
          .put(opaqueWhite).put(opaqueWhite).put(opaqueWhite).put(opaqueWhite)
          .put(opaqueWhite).put(opaqueWhite).put(opaqueWhite).put(opaqueWhite)
          .put(opaqueWhite).put(opaqueWhite).put(opaqueWhite).put(opaqueWhite)
          .put(opaqueWhite).put(opaqueWhite).put(opaqueWhite).put(opaqueWhite);
    }
    
    public TouchScene()
    {
        super(393216);
        this.setOrder(32);
        this.phase = 0;
        this.inputEnabled = false;
        this.subState = 0;
        
        int bgId, saveValue;
        // SplashScene reads the same bits, so this picks sprite 1 or 2 to match its lower image.
        saveValue = delusionvoice.saveData.bytes[24] & 0x3;
        if (saveValue == 0) {
            bgId = 1;
        } else {
            bgId = 2;
        }
        
        this.background = AbstractActivity.sprites[bgId];
        if (this.background != null) {
            this.background.addRef();
        }
        
        this.touchArea = new TouchZones();
        this.touchArea.setBounds(0, 0, 640, 960);
        
        this.overlay = null;
        this.skipRequested = false;
        
        // indices: 6 chars = 12 bytes
        this.indexBuffer = ByteBuffer.allocateDirect(12)
            .order(ByteOrder.nativeOrder()).asCharBuffer();
        
        char[] indices = {0, 1, 2, 3, 4, 5};
        this.indexBuffer.put(indices);
        // flip sets the limit to 6 and the position back to 0, so drawElements reads all six
        // indices.
        this.indexBuffer.flip();
        
        // position: 6 verts * 2 components * 2 bytes = 24 bytes
        this.positionBuffer = ByteBuffer.allocateDirect(24)
            .order(ByteOrder.nativeOrder());
        
        // texcoord: 6 verts * 2 components * 4 bytes = 48 bytes
        this.texCoordBuffer = ByteBuffer.allocateDirect(48)
            .order(ByteOrder.nativeOrder());
        
        // color: 6 verts * 4 components * 4 bytes = 96 bytes
        this.colorBuffer = ByteBuffer.allocateDirect(96)
            .order(ByteOrder.nativeOrder());
        
        // Starts with the strip collapsed at the bottom; the sleep in phase 0 keeps the node idle
        // until begin().
        this.alpha = 1.0f;
        this.setFlags(1);
    }
    
    public final void begin()
    {
        // The buffers are filled before the phase changes, so the first draw has valid vertices.
        this.updateQuads();
        this.setFlags(5);
        this.phase = 100;
        // Undoes the sleep taken in phase 0 or phase 400.
        this.resume();
    }
    
    @Override
    public final void onEvent(TouchButton event)
    {
        // Any event moves to the input loop with input off; the next loop frame sets subState to 0
        // and turns input back on.
        int choiceIndex = -1;
        this.inputEnabled = false;
        this.subState = -1;
        this.phase = 300;
        
        // Only the three overlay keys store a choice; other keys still reset the input state.
        if (event.key == 0x61001) {
            choiceIndex = 0;
        } else if (event.key == 0x61002) {
            choiceIndex = 1;
        } else if (event.key == 0x61003) {
            choiceIndex = 2;
        }
        
        if (choiceIndex >= 0) {
            SaveData saveData = delusionvoice.saveData;
            // The choice index goes to save byte 20, and that single byte is written out before
            // the overlay refreshes from it.
            saveData.setByte(20, choiceIndex);
            saveData.saveToFile(20, 1);
            this.overlay.refreshState();
            VoicePlayer.positionVoice(true, false);
        }
    }
    
    public final void setSkipRequested(boolean val)
    {
        this.skipRequested = val;
    }
    
    public final boolean isFadedIn()
    {
        return this.alpha >= 1.0f && 
               (this.overlay == null || this.overlay.isFinished());
    }
    
    @Override
    public final boolean isFinished()
    {
        // Turns input off as a side effect each time it is polled.
        this.inputEnabled = false;
        // True once the parent shows no content view.
        return !((MenuScreen)this.parent).hasContentView();
    }
    
    @Override
    protected final void onDispose()
    {
        this.overlay = null;
        this.touchArea = null;
        if (this.background != null) {
            this.background.releaseRef();
            this.background = null;
        }
        this.colorBuffer = null;
        this.texCoordBuffer = null;
        this.positionBuffer = null;
        this.indexBuffer = null;
    }
    
    @Override
    protected final void onUpdate()
    {
        switch (this.phase)
        {
            case 0:
            {
                VoicePlayer.positionVoice(true, false);
                this.phase = 400;
                this.sleep();
                break;
            }
            
            case 100:
            {
                // Subtracting 0.1 per frame takes 12 frames to go from 1.0 to -0.2; clamping to
                // exactly -0.2f lets the check below hold despite float rounding.
                this.alpha = Math.max(this.alpha - 0.1f, -0.2f);
                this.updateQuads();
                if (this.alpha <= -0.2f) {
                    this.phase = 200;
                }
                break;
            }
            
            case 200:
            {
                ((MenuScreen)this.parent).showHomeLayers();
                if (this.skipRequested) {
                    FlashEffect.startFlash(this.parent, false);
                } else {
                    // The overlay is created and added only once; later passes only restart it.
                    // When skipRequested is set, a flash is started instead.
                    if (this.overlay == null) {
                        this.overlay = new ChoiceGroup(this);
                        this.addChild(this.overlay);
                        this.overlay.refreshState();
                    }
                    this.overlay.start();
                }
                
                this.subState = 0;
                this.inputEnabled = true;
                this.phase = 300;
                break;
            }
            
            case 300:
            {
                // While the parent shows a content view, the stage is not advanced and input is
                // not read.
                if (((MenuScreen)this.parent).hasContentView()) {
                    break;
                }
                
                StageScene stage = StageScene.asStageScene(this.parent);
                stage.advanceState();
                
                if (this.inputEnabled) {
                    // A quick tap picks the first region whose half-open box contains the end
                    // point (left and top included, right and bottom excluded). The search stops
                    // at that region even if the drift test then fails.
                    if (stage.isResettable() && this.touchArea.isQuickTapInZone()) {
                        Point pos = TouchZones.getEndPos(0);
                        int len = touchRegions.length;
                        
                        // each region: left, top, right, bottom, target
                        for (int i = 0; i < len; i += 5) {
                            if (pos.x >= touchRegions[i] && pos.y >= touchRegions[i+1] &&
                                pos.x < touchRegions[i+2] && pos.y < touchRegions[i+3])
                            {
                                Point startPos = TouchZones.getPos(0);
                                // Vertical drift under 8 px counts as a tap. Example: start y 300
                                // and end y 306 set hitTarget to the region's fifth value.
                                if (Math.abs(pos.y - startPos.y) < 8) {
                                    stage.hitTarget = touchRegions[i+4];
                                    stage.holdState = 1;
                                }
                                break;
                            }
                        }
                    }
                    
                    switch (this.subState)
                    {
                        case 0:
                        {
                            int touchIdx = this.touchArea.findFirstTouch();
                            if (touchIdx >= 0) {
                                // A new touch clears a pending holdState of 1.
                                if (stage.holdState == 1) {
                                    stage.holdState = 0;
                                }
                                this.subState++;
                            }
                            break;
                        }
                        
                        case 1:
                        {
                            // Waits for the touch to end before judging it as a swipe.
                            if (this.touchArea.isTapping()) {
                                break;
                            }
                            this.subState = 0;
                            
                            int swipeIndex = this.touchArea.getSwipeStart();
                            if (swipeIndex >= 0) {
                                Point start = TouchZones.getPos(swipeIndex);
                                Point end = TouchZones.getEndPos(swipeIndex);
                                int deltaY = end.y - start.y;
                                
                                // Only a downward swipe that is more vertical than horizontal
                                // counts. Example: start (100,200) and end (120,400) give deltaY
                                // 200 against 20 and are accepted; an upward swipe never is.
                                if (deltaY > 0 && Math.abs(deltaY) > Math.abs(end.x - start.x)) {
                                    if (this.overlay != null) {
                                        this.overlay.close();
                                    }
                                    FlashEffect.finishFlash(this.parent);
                                    stage.beginTransition();
                                    // Input stops, and phase 400 wipes the image back out.
                                    this.phase = 400;
                                    this.inputEnabled = false;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    // With input off, after onEvent or an isFinished poll, one frame passes
                    // without reading touches before input resumes.
                    this.subState = 0;
                    this.inputEnabled = true;
                }
                break;
            }
            
            case 400:
            {
                // Takes 12 frames to go from -0.2 back to 1.0, clamped at 1.0.
                this.alpha = Math.min(this.alpha + 0.1f, 1.0f);
                this.updateQuads();
                
                // Sleeps only once the overlay, if there is one, has also finished.
                if ((this.overlay == null || this.overlay.isFinished()) && this.alpha >= 1.0f) {
                    this.setFlags(4);
                    this.sleep();
                }
                break;
            }
            
            case 500:
            {
                MenuScreen menu = (MenuScreen)this.parent;
                menu.hideHomeLayers();
                menu.markChildDirty(2);
                menu.markChildDirty(327680);
                
                SpeechScene speech = SpeechScene.fromHost(this.parent);
                if (speech != null) {
                    speech.close();
                }
                
                if (this.overlay != null) {
                    this.overlay.close();
                }
                this.phase++;
                break;
            }
            
            case 501:
            {
                // ScenePlay is added once, after the overlay has finished closing.
                if (this.overlay == null || this.overlay.isFinished()) {
                    this.parent.addChild(new ScenePlay());
                    this.phase++;
                }
                break;
            }
            
            case 502:
            {
                // Marks the node once the wipe is at 1.0 and the overlay is done.
                if (this.isFadedIn()) {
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
        gl.bindTexture(this.background.textureId);
        
        // Above -0.2 the strip is drawn; at -0.2 the plain sprite draw is used instead.
        if (this.alpha > -0.2f) {
            gl.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            // Commands are written straight into the queue's array, bumping commandCount each
            // time, so the array needs room for these four records.
            RenderCommand vertexStateCmd = gl.commands[gl.commandCount++];
            vertexStateCmd.opcode = 33;
            vertexStateCmd.first = GL10.GL_COLOR_ARRAY;
            
            // Smooth shading lets the per-vertex alpha blend across the band; flat shading is
            // restored afterwards.
            gl.setShadeModel(GL10.GL_SMOOTH);
            gl.setVertexPointer(this.positionBuffer);
            
            // Texture coordinates: 2 floats per vertex, tightly packed, read from texCoordBuffer.
            RenderCommand txCoordCmd = gl.commands[gl.commandCount++];
            txCoordCmd.opcode = 108;
            txCoordCmd.first = 2;
            txCoordCmd.second = GL10.GL_FLOAT;
            txCoordCmd.third = 0;
            txCoordCmd.pointer = this.texCoordBuffer;
            
            // Colours: 4 GL_FIXED values per vertex, read from colorBuffer.
            RenderCommand colorCmd = gl.commands[gl.commandCount++];
            colorCmd.opcode = 16;
            colorCmd.first = 4;
            colorCmd.second = GL10.GL_FIXED;
            colorCmd.third = 0;
            colorCmd.pointer = this.colorBuffer;
            
            RenderCommand drawCmd = gl.commands[gl.commandCount++];
            // The six indices 0 to 5 draw the three rows as four triangles.
            drawCmd.drawElements(GL10.GL_TRIANGLE_STRIP, 6, this.indexBuffer);
            
            gl.setShadeModel(GL10.GL_FLAT);
            gl.resetState();
        } else {
            this.background.drawAt(gl, 0, 0);
        }
    }
}
