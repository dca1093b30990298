/*
 * Draws a game on a fixed 640x960 virtual screen by serving as its own GLSurfaceView renderer and
 * running a separate pacing thread. Resources come from a packed asset (a table of offset and size
 * entries) and from a texture-coordinate table, and sprites built from them are cached per index.
 * onSurfaceChanged rebuilds the GL texture cache, command queue and text panels, then starts
 * run(), which steps through startup actions and then calls requestRender at roughly 33 ms
 * intervals. onTouchEvent queues copies of events that onDrawFrame folds into two pointer slots
 * before updating, sorting and drawing nodes. A fair two-permit semaphore plus the object lock
 * keep pause, surface changes and the render thread from overlapping.
 */
package com.cytezo.system;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.cytezo.system.oal.ALDevice;

import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.FileUtils;
import unnamed.LittleEndianReader;
import unnamed.StreamUtils;
import unnamed.TextureInfo;
import unnamed.Bounds;
import unnamed.KeyguardState;
import unnamed.TouchState;
import unnamed.TextRenderer;
import unnamed.GlTextureCache;
import unnamed.GlCommandQueue;
import unnamed.Label;
import unnamed.Sprite;
import unnamed.MatrixStack;
import unnamed.RenderCommand;
import unnamed.Texture;
import unnamed.TreeNode;
import unnamed.ResumeNode;
import unnamed.NodePool;

public final class GameFramework extends GLSurfaceView implements GLSurfaceView.Renderer, Runnable {
    /**
     * Wall-clock milliseconds, seeded in startup step 3 and refreshed on every pass of run's frame
     * loop while rendering.
     */
    public static long lastFrameTime = 0;
    /**
     * scale is view width divided by 640. inverseScale is its reciprocal and is also copied into
     * TouchState.scale, so screen touches map into the 640-wide virtual space.
     */
    public static float inverseScale = 1, scale = 1;
    
    /**
     * Indexed by pointer id; onDrawFrame reads entries 0 and 1 without null checks, so both must
     * be set before the first frame is drawn.
     */
    public TouchState[] pointers;
    /**
     * Startup step for run(): counts up from 1 to 6, and 0 means startup is finished.
     */
    private int state = 1;
    
    public int surfaceWidth, surfaceHeight;
    /**
     * Minimum milliseconds between renders that run() requests; recomputed after each requested
     * frame.
     */
    long frameInterval;
    
    public NodePool spriteManager;
    /**
     * Two fair permits: the render thread holds one for its whole life, onSurfaceChanged holds one
     * while it sets up, and pause needs both, so pause waits until neither is active.
     */
    private Semaphore frameSemaphore;
    
    /**
     * Captured in onSurfaceChanged; pause uses this static copy to unload textures, because pause
     * does not run on the GL thread.
     */
    static GL10 gl;
    
    Thread renderThread;
    /**
     * Volatile because the UI thread writes them while the render thread polls them. Clearing
     * resumed ends both loops in run(); rendering chooses between frame pacing and the idle wait.
     */
    volatile boolean rendering, resumed;
    /**
     * After pause it holds whether voiceFile was open before pause closed it.
     */
    public boolean voiceOpen;
    RandomAccessFile voiceFile;
    public HashMap voiceCache;
    /**
     * Maps an Integer index to a TextureInfo; filled once by parseTextureTable during startup step
     * 3.
     */
    public HashMap textureInfos;
    /**
     * Bounds entries from loadResourceTable: left is the position in the list, top the byte
     * offset, right the byte length, bottom 0.
     */
    ArrayList resourceEntries;
    
    /**
     * Three slots; onSurfaceChanged indexes them without checking the array, so it must be a
     * three-element array before the first resumed surface change.
     */
    public TextRenderer[] textPanels;
    public int loadCount;
    
    public GameFramework(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    public GameFramework(Context context) {
        super(context);
        initialize();
    }
    
    /**
     * Table layout: a u16 entry count, then 18 bytes per entry of key, textureId, boundsIndex,
     * width, height, texLeft, texTop, texRight, texBottom. The last four are signed. For count 2, 2 + 36 =
     * 38 bytes are read. A repeated key replaces the earlier entry.
     */
    private void parseTextureTable(byte[] data) {
        int offset = 0;
        int count = LittleEndianReader.readUnsignedShort(data, offset);
        offset += 2;
        
        for (int i = 0; i < count; ++i) {
            TextureInfo info = new TextureInfo();
            // Boxed the same way getSprite boxes its lookup key, so Integer equality makes the two
            // match.
            Integer key = new Integer(LittleEndianReader.readUnsignedShort(data, offset));
            offset += 2;
            
            info.textureId = LittleEndianReader.readUnsignedShort(data, offset);
            offset += 2;
            
            info.boundsIndex = LittleEndianReader.readUnsignedShort(data, offset);
            offset += 2;
            
            info.width = LittleEndianReader.readUnsignedShort(data, offset);
            offset += 2;
            info.height = LittleEndianReader.readUnsignedShort(data, offset);
            offset += 2;
            info.texLeft = LittleEndianReader.readShort(data, offset);
            offset += 2;
            info.texTop = LittleEndianReader.readShort(data, offset);
            offset += 2;
            info.texRight = LittleEndianReader.readShort(data, offset);
            offset += 2;
            info.texBottom = LittleEndianReader.readShort(data, offset);
            offset += 2;
            
            textureInfos.put(key, info);
        }
    }
    
    public static void doNothing() {}
    
    /**
     * The index is a position in the list read by loadResourceTable; the list must be loaded, and
     * ArrayList throws for an index outside it.
     */
    public final Bounds getResource(int index) {
        return (Bounds)resourceEntries.get(index);
    }
    
    /**
     * Sprites are cached in AbstractActivity.sprites by index. A cache hit takes one more
     * reference instead of building a new sprite. Returns null for an unknown index or when the
     * texture's bytes cannot be loaded.
     */
    public final Sprite getSprite(int texCoordIndex) {
        Sprite sprite = AbstractActivity.sprites[texCoordIndex];
        if (sprite != null) {
            if (sprite != null) {
                sprite.addRef();
            }
            return sprite;
        }
        
        TextureInfo info = (TextureInfo)textureInfos.get(new Integer(texCoordIndex));
        
        if (info == null) {
            return null;
        }
        
        // A textureId of 0 builds a sprite with no texture, which skips loading entirely.
        if (info.textureId != 0) {
            Texture tex = GlTextureCache.instance.textures[info.textureId];
            
            // No texture in this slot yet, so its bytes are read from the packed asset through the
            // entry at boundsIndex and handed to the cache to load.
            if (tex == null) {
                Bounds resEntry = getResource(info.boundsIndex);
                
                byte[] data;
                if (resEntry != null && (data = readResourceBytes(resEntry)) != null) {
                    tex = GlTextureCache.instance.loadTexture(info.textureId, data, resEntry);
                } else {
                    tex = null;
                }
                
                if (tex == null) return null;
            } else if (tex != null) {
                tex.retain();
            }
            
            sprite = new Sprite(info.textureId);
        } else {
            sprite = new Sprite();
        }
        
        sprite.setRegion(info.width, info.height, info.texLeft, info.texTop, info.texRight, info.texBottom);
        // The new sprite is stored so that later calls for the same index take the cached branch
        // above.
        return AbstractActivity.sprites[texCoordIndex] = sprite;
    }
    
    /**
     * Reads resEntry.right bytes starting at byte offset resEntry.top of the packed asset. Any
     * exception, such as a negative size or a missing asset, yields null; the stream and
     * descriptor are closed in finally on both paths.
     */
    public static byte[] readResourceBytes(Bounds resEntry) {
        AssetFileDescriptor fd = null;
        FileInputStream stream = null;
        
        try {
            byte[] data = new byte[resEntry.right]; /* dataSize */
            
            fd = FileUtils.openAssetFd("delusionvoice.vvp");
            
            stream = fd.createInputStream();
            stream.skip(resEntry.top); /* dataOffset */
            stream.read(data, 0, resEntry.right);
            
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.closeSilently(stream);
            StreamUtils.closeDescriptor(fd);
        }
    }
    
    /**
     * Shared by both constructors. state starts at 1 so the first render thread runs every startup
     * step, and touchEvents gives a 64-slot queue for onTouchEvent.
     */
    private void initialize() {
        frameSemaphore = new Semaphore(2, true);
        state = 1;
        renderThread = null;
        touchEvents = new MotionEvent[64];
        touchCount = 0;
        gl = null;
    }
    
    /**
     * Blocks until count permits are free. An interrupt is caught and the method returns without
     * the permits.
     */
    final void acquirePermits(int count) {
        try {
            frameSemaphore.acquire(count);
        } catch (Exception e) {
            // Ignore
        }
    }
    
    /**
     * pause passes false, so the resource table survives a pause; only true drops it and forces a
     * reread.
     */
    public final void clearResources(boolean clearEntries) {
        if (clearEntries) {
            resourceEntries = null;
        }
    }
    
    /**
     * Returns true at once when the table is already loaded. Otherwise it reads an 8-byte header
     * whose bytes 4..7 give the table size, then the table: a count, then 12 bytes per entry of
     * offset, size and 4 skipped bytes. For count 3 that is 4 + 36 = 40 bytes. A short read leaves
     * the list null, and an exception clears it, so both return false.
     */
    public final boolean loadResourceTable() {
        AssetFileDescriptor fd = null;
        FileInputStream stream = null;
        
        if (resourceEntries == null) {
            try {
                fd = FileUtils.openAssetFd("delusionvoice.vvp");
                stream = fd.createInputStream();
                
                byte[] header = new byte[8];
                
                if (stream.read(header, 0, 8) == 8) {
                    byte[] tableData;
                    int tableSize;
                    
                    tableData = new byte[tableSize = LittleEndianReader.readInt(header, 4)];
                    
                    if (stream.read(tableData, 0, tableSize) == tableSize) {
                        resourceEntries = new ArrayList();
                        
                        int offset = 0;
                        int entryCount = LittleEndianReader.readInt(tableData, 0);
                        offset += 4;
                        
                        for (int i = 0; i < entryCount; ++i) {
                            Bounds entry = new Bounds();
                            entry.left = i;
                            entry.top = LittleEndianReader.readInt(tableData, offset);
                            offset += 4;
                            
                            entry.right = LittleEndianReader.readInt(tableData, offset);
                            offset += 4;
                            
                            offset += 4; // skip 4 bytes
                            
                            entry.bottom = 0;
                            resourceEntries.add(entry);
                        }
                    }
                }
            } catch (Exception e) {
                resourceEntries = null;
                clearResources(true);
            } finally {
                StreamUtils.closeSilently(stream);
                StreamUtils.closeDescriptor(fd);
            }
            
            if (resourceEntries == null) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * resumed is set under the lock before GLSurfaceView.onResume, so the onSurfaceChanged that
     * follows sees it and rebuilds resources and starts the render thread.
     */
    public final void resume() {
        synchronized (this) {
            resumed = true;
        }
        
        super.onResume();
    }
    
    final void releasePermits(int count) {
        try {
            frameSemaphore.release(count);
        } catch (Exception e) {
            // Ignore
        }
    }
    
    /**
     * voiceCache is dropped only when clearCache is true; pause passes false so the cache outlives
     * a pause.
     */
    public final void closeVoiceFile(boolean clearCache) {
        StreamUtils.closeSilently(voiceFile);
        
        voiceFile = null;
        voiceOpen = false;
        
        if (clearCache) {
            if (voiceCache != null) {
                voiceCache = null;
            }
        }
    }
    
    /**
     * True only when the file is open and a cache exists.
     */
    public final boolean isVoiceReady() {
        return voiceFile != null && voiceCache != null;
    }
    
    /**
     * Seeks to resEntry.top and reads exactly resEntry.right bytes. Any failure, including
     * voiceFile being null or the file ending early, returns null.
     */
    public final byte[] readVoiceBytes(Bounds resEntry) {
        try {
            byte[] data = new byte[resEntry.right]; /* dataSize */
            
            voiceFile.seek(resEntry.top); /* dataOffset */
            voiceFile.readFully(data, 0, resEntry.right);
            
            return data;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * GLSurfaceView.onPause runs first to stop frame callbacks. Clearing rendering and resumed
     * makes run() leave its loops, which can take up to 2 seconds if it is in wait(2000).
     * Acquiring both permits then blocks until the render thread's finally releases its permit and
     * no onSurfaceChanged is mid-setup. Teardown then runs with no other party touching shared
     * state.
     */
    public final void pause() {
        boolean wasVoiceOpen = false;
        
        super.onPause();
        
        synchronized (this) {
            wasVoiceOpen = voiceFile != null;
            rendering = false;
            resumed = false;
        }
        
        acquirePermits(2); /* Acquire render permit(s) */
        
        // Cleared so the next resumed onSurfaceChanged starts a fresh thread instead of calling
        // notify.
        renderThread = null;
        
        synchronized (this) {
            /* Free text panels */
            if (textPanels != null) {
                // Visits indices 2, 1, 0, releasing each panel's paints and destroying its page
                // before the slot is emptied.
                for (int i = 3; --i >= 0;) {
                    if (textPanels[i] != null) {
                        TextRenderer panel = textPanels[i];
                        panel.strokePaint = null;
                        panel.fillPaint = null;
                        if (panel.page != null) {
                            panel.page.destroy();
                            panel.page = null;
                        }
                        textPanels[i] = null;
                    }
                }
            }
            
            GlTextureCache.instance.unloadTextures(gl);
            
            closeVoiceFile(false);
            clearResources(false);
            
            // closeVoiceFile cleared voiceOpen, so it is set back to whether the file had been
            // open.
            voiceOpen = wasVoiceOpen;
            
            ALDevice.m_this.pause();
            
            // Added while both permits and the lock are held, so no frame or render thread can
            // touch spriteManager at the same time.
            spriteManager.addChild(new ResumeNode());
            
            releasePermits(2); /* Release render permit(s) */
        }
    }
    
    /**
     * Runs on the GL thread for each requested render. Pointers whose up was seen in the previous
     * frame (bit 4) are reset first, so an up stays visible for exactly one frame; the reset
     * copies endTime into startTime and downTime.
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        int i = 0;
        for (i = 0; i < 2; ++i) {
            TouchState touch = pointers[i];
            if ((touch.flags & 4) != 0) {
                touch.flags = 0;
                touch.delta.x = touch.delta.y = 0;
                touch.startTime = touch.downTime = touch.endTime;
            }
        }
        
        /* Handle touch event processing */
        synchronized (touchEvents) {
            for (i = 0; i < touchCount; ++i) {
                MotionEvent event = touchEvents[i];
                int pointerCount = event.getPointerCount();
                // Masking with 255 strips the pointer index from the action, so secondary pointer
                // downs and ups match their cases.
                switch (event.getAction() & 255) {
                case MotionEvent.ACTION_MOVE: { // 2
                        for (int j = 0; j < pointerCount; ++j) {
                            int pointerId = event.getPointerId(j);
                            if (pointerId < 0 || pointerId >= 2) {
                                continue;
                            }
                            
                            TouchState touch = pointers[pointerId];
                            touch.flags |= 1;
                            
                            // Screen pixels times TouchState.scale give virtual units: a view 1080
                            // wide gives 640/1080, so a touch at x 540 becomes 320.
                            int x = (int)(TouchState.scale * event.getX(j));
                            int y = (int)(TouchState.scale * event.getY(j));
                            
                            // startPos is overwritten with each new point, so delta sums the steps
                            // since the down. A down at (100,100), then moves to (110,105) and
                            // (120,100), gives delta (20,0).
                            touch.delta.x += x - touch.startPos.x;
                            touch.delta.y += y - touch.startPos.y;
                            
                            touch.startPos.x = x;
                            touch.startPos.y = y;
                            
                            touch.downTime = event.getEventTime();
                        }
                    } break;
                // Cancel clears flags and delta for every pointer in the event, not only the one
                // at the action index.
                case MotionEvent.ACTION_CANCEL: { // 3
                        for (int j = 0; j < pointerCount; ++j) {
                            int pointerId = event.getPointerId(j);
                            if (pointerId < 0 || pointerId >= 2) {
                                continue;
                            }
                            
                            TouchState touch = pointers[pointerId];
                            touch.flags = 0;
                            touch.delta.x = touch.delta.y = 0;
                        }
                    } break;
                case MotionEvent.ACTION_DOWN: case MotionEvent.ACTION_POINTER_DOWN: { // 0, 5
                        for (int j = 0; j < pointerCount; ++j) {
                            int pointerId = event.getPointerId(j);
                            // Only the pointer that changed, given by getActionIndex, is handled;
                            // other pointers in the event keep their state.
                            if (pointerId < 0 || pointerId >= 2 || j != event.getActionIndex()) {
                                continue;
                            }
                            
                            TouchState touch = pointers[pointerId];
                            
                            touch.flags |= 2;
                            
                            int x = (int)(TouchState.scale * event.getX(j));
                            int y = (int)(TouchState.scale * event.getY(j));
                            
                            touch.pos.x = touch.startPos.x = x;
                            touch.pos.y = touch.startPos.y = y;
                            
                            touch.delta.x = touch.delta.y = 0;
                            touch.startTime = event.getEventTime();
                        }
                    } break;
                // The up adds the last leg to delta and sets bit 4; the slot is reset at the start
                // of the next frame.
                case MotionEvent.ACTION_UP: case MotionEvent.ACTION_POINTER_UP: {
                        for (int j = 0; j < pointerCount; ++j) {
                            int pointerId = event.getPointerId(j);
                            if (pointerId < 0 || pointerId >= 2 || j != event.getActionIndex()) {
                                continue;
                            }
                            
                            TouchState touch = pointers[pointerId];
                            
                            touch.flags |= 4;
                            
                            int x = (int)(TouchState.scale * event.getX(j));
                            int y = (int)(TouchState.scale * event.getY(j));
                            
                            touch.endPos.x = x;
                            touch.endPos.y = y;
                            
                            touch.delta.x += x - touch.startPos.x;
                            touch.delta.y += y - touch.startPos.y;
                            
                            touch.endTime = event.getEventTime();
                        }
                    } break;
                }
            }
            
            touchCount = 0;
        }
        
        GlCommandQueue q = GlCommandQueue.instance;
        
        // The same lock guards pause and onSurfaceChanged, so a frame never draws while they tear
        // down or rebuild state.
        synchronized (this) {
            if (rendering) {
                spriteManager.update();
                
                /* Update text panels */
                for (i = 0; i < 3; ++i) {
                    // A panel with pageFull set is wiped: its bitmap is erased to transparent 0,
                    // its glyphs cleared and its cursor sent to 0,0, so it starts the frame with
                    // an empty page.
                    TextRenderer panel = textPanels[i];
                    if (panel == null || !panel.pageFull) continue;
                    
                    panel.pageFull = false;
                    
                    if (panel.page.bitmap != null) {
                        panel.page.bitmap.eraseColor(0);
                    }
                    
                    panel.glyphs.clear();
                    
                    panel.cursorX = 0;
                    panel.cursorY = 0;
                }
                
                /* Clear command queues for next frame */
                q.commandCount = 0;
                q.stride = 0;
                
                ((Buffer) q.quadVertices).rewind();
                ((Buffer) q.quadVertices).limit(q.quadVertices.capacity());
                
                ((Buffer) q.colorBuffer).rewind();
                ((Buffer) q.colorBuffer).limit(q.colorBuffer.capacity());
                
                ((Buffer) q.texCoordBuffer).rewind();
                ((Buffer) q.texCoordBuffer).limit(q.texCoordBuffer.capacity());
                
                GlCommandQueue.boundTexture = -1;
                GlCommandQueue.boundBuffer = -1;
                q.mode = -1;
                q.zOffset = -1;
                
                NodePool manager = spriteManager;
                
                // The draw list is rebuilt only when marked dirty: poolTop goes to 0, each child
                // collects itself into the pool, and the pool is sorted over 0..poolTop-1.
                // Otherwise the previous frame's sorted pool is drawn again.
                if (NodePool.dirty) {
                    NodePool.dirty = false;
                    
                    NodePool.poolTop = 0;
                    
                    for (Map.Entry e : (Set<Map.Entry>) manager.children.entrySet()) {
                        TreeNode node = (TreeNode)e.getValue();
                        if (node != null) {
                            node.collect();
                        }
                    }
                    
                    manager.quickSort(0, NodePool.poolTop - 1);
                }
                
                manager = spriteManager;
                manager.pendingCount = 0;
                
                // Draws the pool in sorted order; pendingCount records how far drawing has got.
                while (manager.pendingCount < NodePool.poolTop) {
                    NodePool.pool[manager.pendingCount].draw();
                    ++manager.pendingCount;
                }
                
                // After all draws an opcode 0 command is appended, and then the texture cache
                // executes the queue against this frame's gl.
                RenderCommand cmd = q.commands[q.commandCount++];
                cmd.opcode = 0;
                
                GlTextureCache.instance.executeCommands(gl);
                
                KeyguardState keyguard = KeyguardState.instance;
                // Keeps only the bits of heldKeys that were clear in the previous frame's value.
                // Example: previous 0b01, heldKeys 0b11 gives 0b10. previousHeldKeys then holds
                // heldKeys for the next frame.
                keyguard.newlyPressedKeys = (keyguard.previousHeldKeys ^ keyguard.heldKeys) & keyguard.heldKeys;
                keyguard.previousHeldKeys = keyguard.heldKeys;
                // pressedKeys is zeroed after each frame, so it only holds presses since the
                // previous frame.
                keyguard.pressedKeys = 0;
            }
        }
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width sets the scale and height is forced to 960 times it, keeping 2:3. A width of 720
        // gives scale 1.125, height 1080 and inverseScale 1/1.125.
        float width = View.MeasureSpec.getSize(widthMeasureSpec);
        scale = width / 640;
        float height = 960 * scale;
        TouchState.scale = inverseScale = 1 / scale;
        
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec((int)FloatMath.ceil(width), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec((int)FloatMath.ceil(height), View.MeasureSpec.EXACTLY));
    }
    
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // One permit is enough to keep pause, which needs both, from running during setup.
        acquirePermits(1); /* Acquire one permit */
        
        synchronized (this) {
            GameFramework.gl = gl;
            
            surfaceWidth = width;
            surfaceHeight = height;
            gl.glDisable(GL10.GL_SCISSOR_TEST);
            gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            
            if (resumed) {
                // Only index 1 has a nonzero text size, so only that panel is created, with a
                // 512x512 page; slots 0 and 2 stay null.
                int[] panelTextSizes = { 0, 29, 0 };
                int[] panelPageWidths = { 512, 512, 512 };
                int[] panelPageHeights = { 128, 512, 256 };
                
                GlTextureCache.instance.reinitialize();
                
                GlCommandQueue.instance = GlTextureCache.instance.commandList;
                
                GlTextureCache.instance.viewWidth = surfaceWidth;
                GlTextureCache.instance.viewHeight = surfaceHeight;
                
                /* Create the shared label */
                Label lbl = new Label(surfaceWidth, surfaceHeight, surfaceWidth, surfaceHeight);
                lbl.screenHeight = surfaceHeight;
                Label.instance = lbl;
                
                /* Create text panels if not already created */
                for (int i = 0; i < 3; ++i) {
                    if (textPanels[i] == null) {
                        int textSize = panelTextSizes[i];
                        if (textSize > 0) {
                            TextRenderer panel = new TextRenderer(i, panelPageWidths[i],
                                                                  panelPageHeights[i], Bitmap.Config.ARGB_4444);
                            
                            /* Initialize text panel */
                            panel.fillPaint.setARGB(255, 255, 255, 255);
                            // Panels draw white fill over a dark grey stroke. The metrics below
                            // are measured with the stroke paint at the same size as the fill.
                            panel.strokePaint.setARGB(255, 64, 64, 64);
                            float textSizef = textSize;
                            panel.fillPaint.setTextSize(textSizef);
                            panel.strokePaint.setTextSize(textSizef);
                            
                            // ascent is negative, so negating it gives the baseline distance from
                            // the top. lineHeight is ascent plus descent.
                            panel.baseY = (int)FloatMath.ceil(-panel.strokePaint.ascent());
                            panel.lineHeight = panel.baseY + (int)FloatMath.ceil(panel.strokePaint.descent());
                            panel.digitWidth = (int)FloatMath.ceil(panel.strokePaint.measureText("0"));
                            panel.dashWidth = (int)FloatMath.ceil(panel.strokePaint.measureText("\u2015"));
                            
                            /* Set field at index i in panels */
                            textPanels[i] = panel;
                        }
                    }
                }
                
                // With WHEN_DIRTY, frames are drawn only when requestRender is called, which is
                // how run() paces them.
                setRenderMode(RENDERMODE_WHEN_DIRTY);
                requestRender();
                
                /* Start render thread if not already started */
                if (renderThread == null) {
                    // This permit belongs to the new thread and is released in run's finally, so
                    // pause cannot take both permits while the thread lives.
                    acquirePermits(1); /* Acquire render permit */
                    
                    rendering = true;
                    renderThread = new Thread(this);
                    renderThread.start();
                } else { /* Else resume render thread */
                    // Wakes run() from its wait(2000) when it is idling with rendering false.
                    notify();
                }
            } else {
                requestRender();
            }
        }
        
        // Returns only the setup permit; a thread started above still holds its own.
        releasePermits(1); /* Release one permit */
    }
    
    /**
     * All GL setup happens in onSurfaceChanged, which runs after every surface creation.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Ignore
    }
    
    private MotionEvent[] touchEvents;
    private int touchCount;
    
    /**
     * obtainNoHistory takes a copy, because the framework may reuse the original after dispatch.
     * Once 64 events are queued the oldest is dropped by shifting the rest down. Always returns
     * true, so every touch is consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        synchronized (touchEvents) {
            if (touchCount < 64) {
                touchEvents[touchCount++] = MotionEvent.obtainNoHistory(event);
            } else {
                System.arraycopy(touchEvents, 1, touchEvents, 0, 63);
                
                touchEvents[63] = MotionEvent.obtainNoHistory(event);
            }
            
            return true;
        }
    }
    
    @Override
    public final void run() {
        try {
            long lastFrameStart = 0;
            
            // Startup steps run once per process: state reaches 0 at step 6 and stays there, so
            // later threads go straight to the frame loop. Steps 4 and 5 repeat until
            // runStartAction returns true.
            while (resumed && state > 0) {
                AbstractActivity activity = AbstractActivity.instance;
                
                switch (state) {
                    case 1: {
                            // The result is ignored; the step moves on regardless.
                            activity.isGameReady();
                            ++state;
                        }
                        break;
                    case 2: {
                            activity.runStartAction(1);
                            ++state;
                        } break;
                    case 3: {
                            // The texture table is parsed only if no map exists yet, so a later
                            // thread reuses it.
                            if (textureInfos == null) {
                                textureInfos = new HashMap(1024);
                                parseTextureTable(FileUtils.readAll("img_texcoord.bin"));
                            }
                            
                            lastFrameTime = System.currentTimeMillis();
                            
                            ++state;
                        } break;
                    case 4: {
                            if (activity.runStartAction(2)) {
                                ++state;
                            }
                        } break;
                    case 5: {
                            if (activity.runStartAction(3)) {
                                ++state;
                            }
                        } break;
                    case 6: {
                            activity.runStartAction(4);
                            state = 0;
                        } break;
                }
            }
            
            // Startup is finished, or resumed went false; a thread that leaves during startup
            // keeps state, so the next thread resumes at the same step.
            lastFrameStart = System.currentTimeMillis();
            
            while (resumed) {
                if (rendering) {
                    lastFrameTime = System.currentTimeMillis();
                    long frameDelay = lastFrameTime - lastFrameStart;
                    
                    // Because + binds tighter than >>, each branch halves a sum. A delay of 33 or
                    // more sets the interval to 66 >> 1 = 33; a shorter delay d sets it to (66 -
                    // d) >> 1. For example, with an interval of 23 a delay of 25 triggers a frame
                    // and sets the next interval to 20.
                    if (frameDelay >= frameInterval) {
                        if (frameDelay >= 33) {
                            if (frameDelay < 33) {
                                frameInterval = 33 + frameDelay >> 1;
                            } else {
                                frameInterval = 33 + 33 >> 1;
                            }
                        } else {
                            frameInterval = 33 + 33 - frameDelay >> 1;
                        }
                        
                        lastFrameStart = lastFrameTime;
                        requestRender();
                    }
                    
                    // Busy loop between frames; yield lets other threads run while the next frame
                    // time is awaited.
                    Thread.yield();
                } else {
                    // While not rendering, spriteManager still updates under the lock and the
                    // thread sleeps up to 2 seconds, or until onSurfaceChanged calls notify.
                    synchronized (this) {
                        spriteManager.update();
                        wait(2000);
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        } finally {
            // Runs on every exit, including an interrupt or exception, so pause's
            // acquirePermits(2) can complete.
            releasePermits(1); /* Release the render thread's permit */
        }
    }
    
    /**
     * Queues a viewport over the whole surface, a colour clear, and a projection from the 640x960
     * virtual screen, then resets the modelview to identity. 960 is passed as orthoM's bottom and
     * 0 as its top, so virtual y grows downward like touch coordinates.
     */
    public final void setOrthography() {
        GlCommandQueue q = GlCommandQueue.instance;
        
        int width = surfaceWidth;
        int height = surfaceHeight;
        
        /* Orthogonal parameters (fixed 640x960 virtual screen) */
        int left = 0;
        int bottom = 0;
        int right = 640;
        int top = 960;
        
        float zNear = -100;
        float zFar = 100;
        
        /* Push set viewport command on to stack */
        RenderCommand cmd1 = q.commands[q.commandCount++];
        
        cmd1.opcode = 122;
        cmd1.first = 0;
        cmd1.second = 0;
        cmd1.third = width;
        cmd1.fourth = height;
        
        /* Push clear command on to stack */
        RenderCommand cmd2 = q.commands[q.commandCount++];
        
        cmd2.opcode = 6;
        cmd2.first = GL10.GL_COLOR_BUFFER_BIT;
        
        q.setMatrixMode(GL10.GL_PROJECTION);
        Matrix.orthoM(q.matrixBuffer, q.stride, left, right, top, bottom, zNear, zFar);
        
        MatrixStack stack = q.currentStack;
        // The projection is also kept in the current matrix stack, so later matrix work on the CPU
        // side starts from the same values.
        System.arraycopy(q.matrixBuffer, q.stride, stack.values, stack.offset, 16);
        
        /* Push load matrix command on to stack */
        RenderCommand cmd = q.commands[q.commandCount++];
        
        cmd.opcode = 66;
        cmd.floatArgs = q.matrixBuffer;
        // The command refers to matrixBuffer at the current stride, and the stride then moves on
        // 16 floats so the next matrix written does not overwrite this one before the queue is
        // executed.
        cmd.first = q.stride;
        q.stride += 16;
        
        q.setMatrixMode(GL10.GL_MODELVIEW);
        
        /* Load identity into model view matrix */
        q.currentStack.loadIdentity();
        
        /* Push load identity matrix stack command on to stack */
        cmd = q.commands[q.commandCount++];
        cmd.opcode = 65;
    }
    
    /**
     * Passes straight to GLSurfaceView, which drives the renderer callbacks above.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }
    
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }
    
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }
    
}
