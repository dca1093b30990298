/*
 * Splash node driven by a phase state machine in onUpdate. It counts down, fades in the first
 * icon, and starts a worker thread that loads the resource table and preloads sprites. It then
 * holds, fades out, swaps to the second icon, fades in, holds again and fades out. Once the worker
 * has ended, it adds IntroScreen, TitleScene and a fade effect to its parent. progress is the icon
 * alpha written by onUpdate and read by onDraw, in 16.16 fixed point where 65536 is 1.0.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;

import javax.microedition.khronos.opengles.GL10;

/**
 * 启动画面 - 依次显示两张图标，同时在后台预加载精灵
 * 功能：加载完成后添加介绍画面、标题画面和淡入效果，并移除自身
 */
public final class EndScreen extends TreeNode implements Runnable {

    // 本画面显示的精灵ID
    // Only these two icons are released in onDispose.
	private static final short[] SPLASH_SPRITES = {10, 11};

    // 后台预加载的精灵ID
    private static final short[] PRELOAD_SPRITES = {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
		24,25 ,26 ,27,28 ,29 ,30 ,31,32 ,33 ,34 ,35,56,57
,58 ,59 ,60 ,61,62 ,63 ,64 ,65,66 ,67 ,68 ,69,70,71,72,
73,74,75,76,79,80,77,81,82,83,84,85,1,3,4,8,2,5,6,7,9,
36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,
54,55,86,87,90,88,89};

    /**
     * Decreases by speed on each update: 12 updates at speed 1, or 4 if pressing starts on the
     * first update (12, 9, 6, 3, 0).
     */
    protected float countdown;
    protected int phase;
    protected int progress;
    protected TouchZones hitbox;
    protected int iconId;
    protected int iconX;
    protected int iconY;
    /**
     * Step multiplier for countdown and progress. A press in phase 0 sets it to 3, and it is reset
     * to 1 when phases 0, 20 and 50 end.
     */
    protected float speed;
    protected long startTime;
    /**
     * Loader thread started once the first icon is fully shown. Phase 300 waits for it to end, and
     * onDispose interrupts it.
     */
    protected Thread worker;

    /**
     * 构造函数 - 初始化画面
     */
    public EndScreen() {
        super(131072);                     // 设置节点ID
        setOrder(4608);                    // 设置画面层级
        this.phase = 0;                   // 初始状态为0 - 倒计时等待
        this.speed = 1.0f;                // 初始速度
        this.countdown = 12.0f;           // 倒计时帧数
        this.progress = 0;                // 进度为0
        this.iconId = 10;                 // 初始图标显示
        this.iconX = 203;                 // 图标X位置
        this.iconY = 334;                 // 图标Y位置
        this.worker = null;               // 工作线程为空
        this.hitbox = new TouchZones();    // 创建触摸区域
        // The zone covers the whole 640x960 layout, so a press anywhere counts.
        this.hitbox.setBounds(0, 0, 640, 960); // 设置触摸边界
    }

    @Override
    protected final void onDispose() {
        // 释放工作线程
        if (this.worker != null) {
            // interrupt sets the flag that the loop in run tests before each sprite load.
            this.worker.interrupt();
            this.worker = null;
        }
        
        this.hitbox = null;                // 释放触摸区域
        
        // 释放精灵引用
        Sprite[] spriteArr = AbstractActivity.sprites;
        for (int i = SPLASH_SPRITES.length; --i >= 0;) {
            Sprite sprite = spriteArr[SPLASH_SPRITES[i]];
            if (sprite != null) {
                sprite.releaseRef();
            }
        }
        
        // 释放所有精灵效果
        AbstractActivity.releaseSprites();
    }

    @Override
    protected final void onUpdate() {
    	  switch (this.phase){
          case 0:
              if (speed == 1f && hitbox.isPressingInZone()) {
                  speed = 3f;
              }
              countdown -= speed;
              if (countdown <= 0f) { 
                  speed = 1f;
              	phase = 10;
              }
              break;
          case 10:
              // Each fade-in step adds speed*4096, capped at 65536, so at speed 1 it takes 16
              // updates (16 x 4096 = 65536).
              progress = Math.min(progress + (int) (speed * 4096f), 65536);
              if (progress >= 65536) {
                  GlTextureCache.instance.setReloadPending(false);
              	// The thread runs this object's run method, so loading starts only after the first
              	// icon is fully visible.
              	worker = new Thread(this);
                  worker.start();
                  startTime = System.currentTimeMillis();
                  phase = 20;
              }
              break;
          case 20:
        	  {
                  // A tap multiplies an epoch-millisecond startTime by 0.8. This moves it far into
                  // the past, so elapsed passes 2000 on this same update and the hold ends.
                  if (hitbox.isTapping()) {
                      startTime = (long) (startTime * 0.8f);
                  }
                  long elapsed = System.currentTimeMillis() - startTime;
                  // Without a tap, the hold lasts 2000 ms of wall-clock time rather than a frame
                  // count.
                  if (elapsed >= 2000L) { 
                      speed = 1f;
                  	phase = 30;
                  }
              }
              break;
          case 30:
        	  {
            	  // Each fade-out step subtracts speed*6144, so 65536 reaches 0 in 11 updates (10
            	  // x 6144 = 61440, and the 11th step clamps to 0).
            	  progress = Math.max(progress - (int) (speed * 6144f), 0);
	              if (progress <= 0) {
	                  // The icon is swapped only while alpha is 0, so the change to the second
	                  // icon is never seen mid-fade.
	                  iconId = 11;    
	                  iconX = 158;
	                  iconY = 435;
	                  phase = 40;
	              }
              }
              break;
          case 40:
        	  progress = Math.min(progress + (int) (speed * 6144f), 65536);
              if (progress >= 65536) {
                  startTime = System.currentTimeMillis();
                  phase = 50;
              }
              break;
          case 50:
        	  {
                  if (hitbox.isTapping()) {
                      startTime = (long) (startTime * 0.8f);
                  }
                  long elapsed = System.currentTimeMillis() - startTime;
                  if (elapsed >= 2000L) { 
                      speed = 1f;
                  	phase = 200;
                  }
              }
              break;
          case 200:
        	  progress = Math.max(progress - (int) (speed * 6144f), 0);
              if (progress <= 0) {
                  GlTextureCache.instance.setReloadPending(true);
              	phase = 201;
              }
              break;
          case 201:
          	phase = 300;
              break;
          case 300:
        	  // The screen stays on the blank background until the loader thread has ended.
        	  // Because run swallows exceptions, a failed load also reaches this point.
        	  if (!this.worker.isAlive()) { 
                  this.worker = null;
              	delusionvoice.voicePlayer.queueQuery(0, null, null, true);
              	phase = 301;
              }
              break;
          case 301:
        	  {
                  this.parent.addChild(new IntroScreen());
                  this.parent.addChild(new TitleScene());
                  FadeEffect fadeEffect = new FadeEffect(589830, 4352, 65536);
                  fadeEffect.setSpeed(2048);
                  fadeEffect.fadeOut();
                  this.parent.addChild(fadeEffect);
              	phase = 302;
              }
              break;
          case 302:
        	  markDirty();
              break;
    	  }
	 }

    @Override 
    protected final void onDraw() {
    	   GlCommandQueue glCommandQueue = GlCommandQueue.instance;
           Sprite[] spriteArr = AbstractActivity.sprites;
           glCommandQueue.beginColorFill();
           glCommandQueue.fillScreenQuad();
           glCommandQueue.fillColors(16, 65536, 65536, 65536, 65536);
           glCommandQueue.drawStrip(); 
           // At zero alpha the icon is skipped. Otherwise it is tinted by progress and blended
           // with ONE, ONE_MINUS_SRC_ALPHA over the background quad.
           if (progress > 0) {
               glCommandQueue.setTint(progress);
               glCommandQueue.setBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
               Sprite sprite = spriteArr[iconId];
               glCommandQueue.bindTexture(sprite.textureId);
               sprite.drawAt(glCommandQueue, iconX, iconY);
           }
           glCommandQueue.resetState();	
    	}
    
    /**
     * Loads the resource table, then requests each PRELOAD_SPRITES entry in order. It stops early
     * when the thread is interrupted or when getSprite returns null. Any exception ends the thread
     * quietly.
     */
    @Override
    public final void run() {
        GameFramework gameFramework;
        try {
            gameFramework = AbstractActivity.gameFramework;
            gameFramework.loadResourceTable();
            int length = PRELOAD_SPRITES.length;
            int i = 0;
            while (i < length && !this.worker.isInterrupted() && gameFramework.getSprite(PRELOAD_SPRITES[i]) != null) {
                i++;
            }
        } catch (Exception e) {
        }
    }
}
