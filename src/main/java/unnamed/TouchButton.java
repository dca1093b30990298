/*
 * Touch button node that polls its TouchZones on each update. Mode 0 is idle and mode 1 is a tap
 * being held. Mode 2 means an accepted press: the button clears its tap bits, marks itself
 * finished and calls the listener's onEvent. onDraw draws frames[3] while bit 0x20 is set,
 * otherwise the frame chosen by the low bits of buttonState, and adds a quarter-alpha additive
 * overlay for the pressed look. start, unlock, startAttack, disable and stop each clear finished
 * and set the flags and buttonState.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;
import com.cytezo.system.oal.ALDevice;
import com.cytezo.system.oal.ALSource;

import javax.microedition.khronos.opengles.GL10;

/**
 * A touch button drawn from five sprite frames. The low 4 bits of buttonState pick the frame and
 * bit 16 marks it inactive. Bits 0x20 and 0x40 are set and cleared together while a tap is held.
 */
public class TouchButton extends TreeNode {
    protected int mode;
    public boolean finished;
    protected int buttonState;
    protected int[] frames;
    protected int x;
    protected int y;
    protected int inset;
    protected TouchZones shape;
    protected GameEventListener listener;
    protected Dimensioned animation;

   
	
	/**
	 * A press is accepted when there is no listener or the listener reports isFinished. Otherwise
	 * the press is ignored and the mode does not change.
	 */
	private boolean canAct() {
        return this.listener == null || this.listener.isFinished();
    }

 
    /**
     * Static, so every button plays the same prepared sound-effect stream on the AL source at
     * index 2.
     */
    public static void playHitSound() {
        ALSource source = ALDevice.m_this.get_source(2);
        source.play_prepared(delusionvoice.seStream);
    }
    	
    	 /**
    	  * With an animation attached, its width is added to x as an offset; getY adds the height
    	  * to y the same way.
    	  */
    	 public final int getX() {
                return (this.animation == null ? this.x : ((int) this.animation.getWidth()) + this.x);
            }
    	 
    	  public final int getY() {
                 return this.animation == null ? this.y : ((int) this.animation.getHeight()) + this.y;
             }
    	  
    	  /**
    	   * start, unlock and startAttack differ only in the buttonState they set (0, 1, 2), which
    	   * selects frames 0, 1 and 2 when not pressed. All three reset mode to 0 and set flags 5.
    	   */
    	  public final void unlock() {
              finished = false;
              setFlags(5);
              mode = 0;
              buttonState = 1;
          }
    	  
    	  public final boolean isPressed() {
              return (buttonState & 15) == 1;
          }
    	  
    	  /**
    	   * 19 is 16 | 3: the inactive bit plus frame 3, so isStopped is true and isActive is
    	   * false. mode is left as it was.
    	   */
    	  public final void disable() {
              finished = false;
              setFlags(4);
              buttonState = 19;
          }
    	  
    	  public final void startAttack() {
              finished = false;
              setFlags(5);
              mode = 0;
              buttonState = 2;
          }
    	  
    	  public final boolean isStopped() {
              return (this.buttonState & 15) == 3;
          }
    	  
    	  public final boolean isActive() {
              return (buttonState & 16) == 0;
          }
    	  
    	  /**
    	   * The frame bits are kept, the tap bits are cleared and bit 16 is set. For example, 0x62
    	   * becomes 0x12, which is frame 2 and inactive.
    	   */
    	  public final void stop() {
              finished = false;
              setFlags(4);
              buttonState = (buttonState & ~0x60) | 16;
          }

    	
        @Override
        protected final void onDispose() {
            this.animation = null;
            this.listener = null;
            if (this.shape != null) {
                this.shape.scroll = null;
                this.shape.scratch = null;
                this.shape.bounds = null;
                this.shape = null;
            }
        }
    	 
    	@Override
    	protected void onUpdate() { 
    		 switch (this.mode) {
             case 0:
                 // A tap sets both bits 0x20 and 0x40 and moves to mode 1, where the state holds
                 // for as long as the tap continues.
                 if (this.shape.isTapping()) {
                     this.buttonState |= 0x60;
                     this.mode = 1;
                     return;
                 }
                 // The hit sound plays as soon as the press is accepted, but the listener is
                 // notified one update later, in mode 2.
                 if (this.shape.isPressingInZone() && canAct()) {
                     playHitSound();
                     this.mode = 2;
                     return;
                 }
                 return;
             case 1:
                 if (this.shape.isTapping()) {
                     return;
                 }
                 if (this.shape.isPressingInZone() && canAct()) {
                     playHitSound();
                     this.mode = 2;
                     return;
                 }
                 // The tap ended without an accepted press, so the bits are cleared and the button
                 // returns to idle.
                 this.buttonState &= ~0x60;
                 this.mode = 0;
                 return;
             case 2:
                 // Mode 2 lasts a single update. finished is set and flags 4 applied before
                 // onEvent, so the listener already sees the button as finished.
                 this.buttonState &= ~0x60;
                 this.mode = 0;
                 this.finished = true;
                 setFlags(4);
                 if (this.listener != null) {
                     this.listener.onEvent(this);
                     return;
                 }
                 return;
             default:
                 return;
         }
    	 }

    	 // 按下状态(0x20)时使用第3帧，并在需要时叠加半透明重绘
    	 @Override
    	 protected void onDraw() {
             int spriteId;
             // Frame 3 is used only while bit 0x20 is set.
             int frame = 3;
             boolean pressed = false;
             GlCommandQueue queue;
             Sprite sprite;
             int x;
             int y;
				// When frames 0 and 1 hold the same sprite, frames 1 and 2 draw after setColor(0.5,
				// 0.5, 0.5, 1.0) in 16.16 fixed point. In that case the pressed overlay also
				// requires bit 0x40.
				if(frames[1] == frames[0]) {
					if((buttonState & 0x20) != 0) {
						pressed = true;
					}
					// When not pressed, the frame is the low 4 bits of buttonState. For example,
					// state 0x12 left by stop draws frames[2].
					frame = !pressed ? buttonState & 0x0f : frame;
					spriteId = frames[frame];
					// A sprite id of 0 means this frame draws nothing.
					if(spriteId != 0) {
						x = getX();
						y = getY();
						(queue = GlCommandQueue.instance).bindTexture((sprite = AbstractActivity.sprites[spriteId]).textureId);
						if(frame == 1 || frame == 2) {
							queue.setColor(32768, 32768, 32768, 65536);
						}
						sprite.drawAt(queue, x, y);
						if((buttonState & 0x40) != 0) {
							if(pressed) {
								queue.setColor(65536,65536, 65536, 16384);
								queue.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
								sprite.drawAt(queue, x, y);
							}

							queue.resetState();
						}
					}
				}
				else {
					// When frames 0 and 1 differ, there is no darkening, and the pressed overlay
					// depends only on bit 0x20.
					if((buttonState & 0x20) != 0) {
						pressed = true;
					}
					frame = !pressed ? buttonState & 0x0F : frame;
					spriteId = frames[frame];
					if(spriteId != 0) {
						x = getX();
						y = getY();
						(queue = GlCommandQueue.instance).bindTexture((sprite = AbstractActivity.sprites[spriteId]).textureId);
						sprite.drawAt(queue, x, y);
						if(pressed) {
							queue.setColor(65536, 65536, 65536, 16384);
							queue.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
							sprite.drawAt(queue, x, y);
							queue.resetState();
						}
					}
				}			
							
    	 }
    	
		
    /**
     * Every button begins with five zero frame ids, a fresh touch zone and idle state 0 set
     * through start().
     */
    private TouchButton(int id) {
        super(id);
        this.finished = false;
        this.shape = new TouchZones();
        this.listener = null;
        this.animation = null;
        this.frames = new int[5];
        start();
    }

    private TouchButton(int id, byte flag) {
        this(id);
        setOrder(768);
    }

    public TouchButton(int id, int x, int y, int width, int height) {
        this(id, (byte) 0);
        this.x = x;
        this.y = y;
        this.inset = 2;
        // The zone gets x-2, y-2, x+width+4 and y+height+4. For example, x=100 and width=50 give
        // 98 and 154.
        this.shape.setBounds(this.x - this.inset, this.y - this.inset, this.x + width + 4, this.y + height + 4);
    }
    public final void start() {
        this.finished = false;
        setFlags(5);
        this.mode = 0;
        this.buttonState = 0;
    }

	/**
	 * With the animation removed, getX and getY return the plain x and y.
	 */
	public final void resetAnimation() {
		 this.animation = null;
         this.shape.scroll = null;		
	}
	
	public final void setListener(GameEventListener gameEventListener) {
        this.listener = gameEventListener;		
	}
	 /**
	  * Sprite ids for frames 0 to 4, indexed by the frame that onDraw selects. An entry of 0 draws
	  * nothing.
	  */
	 public final void setFrames(int frame0, int frame1, int frame2, int frame3, int frame4) {
	        this.frames[0] = frame0;
	        this.frames[1] = frame1;
	        this.frames[2] = frame2;
	        this.frames[3] = frame3;
	        this.frames[4] = frame4;
	}
}
