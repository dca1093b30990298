/*
 * Home scene that draws an accelerometer-driven background, owns a SplashScene2 transition and
 * walks a stage machine in onUpdate. Stage 0 waits for the transition and fade 589831, stage 1
 * adds the buttons, and their events in onEvent jump to stage 20 or 50. Stages 20–40 fade
 * everything out and hand over to a SplashScene or to a StageScene with a TouchScene, marking this
 * scene dirty once those are ready. Stages 50–51 fade to white, queue a voice query and start a
 * TitleScene. The parent is cast to MenuScreen throughout, and to IntroScreen in stage 51.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

public final class ScenePlay extends TreeNode implements GameEventListener {
    /**
     * Static flag, read and cleared in stage 21 to choose a SplashScene over a StageScene.
     */
    public static boolean restartPending = false;

    /**
     * Updates left before stage 20 starts the fade-outs; onEvent sets it to 8.
     */
    protected int countdown;
    /**
     * Stage 10 has no case, so the scene idles there until a button event arrives.
     */
    protected int stage;
    protected float speed;
    protected int mode; // 0 draws a single background layer, otherwise two layers
    protected float tiltX;
    protected float tiltY;
    protected TouchZones touchArea;
    protected SplashScene2 transition;

    public ScenePlay() {
        super(262144);
        setOrder(1);
        stage = 0;
        speed = 1.0f;
        // Only the low two bits of save byte 24 are kept.
        mode = delusionvoice.saveData.bytes[24] & 3;
        tiltX = 0.0f;
        tiltY = 0.0f;
        touchArea = new TouchZones();
        // Covers the whole 640 by 960 area, so a press anywhere on the background counts in stage
        // 0.
        touchArea.setBounds(0, 0, 640, 960);
        transition = new SplashScene2();
        addChild(transition);
    }

    /**
     * The transition runs at the same speed, so 3.0 speeds it up and 1.0 restores it.
     */
    public final void setSpeed(float speed) {
        this.speed = speed;
        transition.setSpeed(speed);
    }

    @Override
    public final void onEvent(TouchButton event) {
        switch (event.key) {
            // Events from the buttons added in stage 1 overwrite the stage directly.
            case 266243:
                countdown = 8;
                stage = 20;
                break;
            case 266245:
                ((MenuScreen) parent).switchLayout(2130903045);
                event.start();
                break;
            case 589828:
                stage = 50;
                break;
        }
    }

    /**
     * Checks if the transition is fully visible
     * @return true if the transition is fully visible
     */
    public final boolean isTransitionDone() {
        return transition.isFullyVisible();
    }

    /**
     * Checks if this scene is finished
     * @return true if the menu screen has no content view
     */
    @Override
    public final boolean isFinished() {
        return !((MenuScreen) parent).hasContentView();
    }

    @Override
    protected final void onDispose() {
        transition = null;
        touchArea = null;
    }

    @Override
    protected final void onUpdate() {
        switch (stage) {
            case 0:
                if (!(((MenuScreen) parent).hasContentView())) {
                    // speeds up when the background is touched at normal speed
                    if (speed == 1.0f && touchArea.isPressingInZone()) {
                        setSpeed(3.0f);
                    }
                    if (transition.isFullyVisible()) {
                        FadeEffect fade = FadeEffect.getFade(parent, 589831);
                        // The scene goes on when fade 589831 is absent or finished. A finished one
                        // is removed and the speed reset first.
                        if (fade == null || fade.isDone()) {
                            if (fade != null) {
                                fade.markDirty();
                            }
                            setSpeed(1.0f);
                            stage++;
                        }
                    }
                }
                break;
            case 1:
                MenuScreen menu = (MenuScreen) parent;
                if (!menu.hasContentView() && transition.isWaiting()) {
                    MenuScreen.checkAndReschedule();
                    menu.showHomeLayers();
                    ButtonSprite button = new ButtonSprite(589828, 8, 782, 166, 68);
                    button.setListener(this);
                    button.setFrames(56, 56, 0, 56, 81);
                    addChild(button);
                    button = new ButtonSprite(266243, 129, 568, 386, 82);
                    button.setListener(this);
                    button.setFrames(34, 34, 0, 34, 83);
                    addChild(button);

                    // Uses the same save byte 39 test that ButtonMenu uses for button 524293.
                    if (delusionvoice.saveData.bytes[39] == 0) {
                        button = new ButtonSprite(266245, 8, 64, 122, 122);
                        button.setListener(this);
                        button.setFrames(35, 35, 0, 35, 0);
                        addChild(button);
                    }

                    stage = 10;
                }
                break;
            case 20:
                // With countdown 8, the fade-out starts on the eighth update after the press.
                if (--this.countdown <= 0) {
                    ((MenuScreen) parent).hideHomeLayers();
                    ((ButtonSprite) getChild(589828)).startFadeOut();
                    ((ButtonSprite) getChild(266243)).startFadeOut();
                    // 266245 may be absent, since stage 1 adds it only when save byte 39 is 0.
                    TreeNode button = getChild(266245);
                    if (button != null) {
                        ((ButtonSprite) button).startFadeOut();
                    }
                    transition.fadeOut();
                    stage++;
                }
                break;
            case 21:
                // Adds the next scene without waiting for the transition; stages 30 and 40 do that
                // waiting.
                if (restartPending) {
                    restartPending = false;
                    parent.addChild(new SplashScene());
                    stage = 30;
                } else {
                    parent.addChild(new StageScene(0));
                    parent.addChild(new TouchScene());
                    stage = 40;
                }
                break;
            case 30:
                // Waits for the transition to be hidden and for the SplashScene at key 458752 to
                // finish fading in.
                if (transition.isHidden() && ((SplashScene) parent.getChild(458752)).isFadedIn()) {
                    markDirty();
                }
                break;
            case 40:
                if (transition.isHidden() && StageScene.asStageScene(parent).isReady()) {
                    markDirty();
                }
                break;
            case 50:
                ((MenuScreen) parent).hideHomeLayers();
                ((ButtonSprite) getChild(589828)).startFadeOut();
                ((ButtonSprite) getChild(266243)).startFadeOut();
                TreeNode button = getChild(266245);
                if (button != null) {
                    ((ButtonSprite) button).startFadeOut();
                }
                // Full-screen white fade 589830 at order 4352, rising 4096 per update, so it
                // covers the screen after 16 updates.
                FadeEffect fade = new FadeEffect(589830, 4352, 0);
                fade.setSpeed(4096);
                fade.fadeIn(65536);
                parent.addChild(fade);
                VoicePlayer player = delusionvoice.voicePlayer;
                player.cancel();
                player.queueQuery(9, "condition=?", new String[] {"5"}, false);
                stage++;
                break;
            case 51:
                fade = FadeEffect.getFade(parent, 589830);
                // Once fully white, the fade reverses at 2048 per update (32 updates). It stays on
                // the parent while the TitleScene is added and this scene is marked dirty.
                if (fade.isDone()) {
                    fade.setSpeed(2048);
                    fade.fadeOut();
                    parent.markChildDirty(589825);
                    IntroScreen intro = IntroScreen.cast(parent);
                    intro.hide();
                    intro.setMode(2);
                    parent.addChild(new TitleScene());
                    markDirty();
                }
                break;
        }
    }

    @Override
    protected final void onDraw() {
        delusionvoice activity = delusionvoice.getInstance();
        float[] accel = activity.getFilterValues();
        // Both tilts come from accel[0], so the two layers shift horizontally by different
        // amounts. tiltX saturates at an accel[0] magnitude of 50, tiltY at 125.
        this.tiltX = accel[0] * -0.02f;
        this.tiltY = accel[0] * -0.008f;

        if (this.tiltX < -1.0f) {
            this.tiltX = -1.0f;
        } else if (this.tiltX > 1.0f) {
            this.tiltX = 1.0f;
        }
        if (this.tiltY < -1.0f) {
            this.tiltY = -1.0f;
        } else if (this.tiltY > 1.0f) {
            this.tiltY = 1.0f;
        }
        // tiltX in −1..1 maps x to −384..0; for example, accel[0] 25 gives tiltX −0.5 and x −288.
        int x = (int) (this.tiltX * 192) - 192;
        GlCommandQueue queue = GlCommandQueue.instance;
        Sprite[] sprites = AbstractActivity.sprites;
        if (this.mode != 0) { // two layers
            // Sprite 6 takes its x from the smaller tiltY: for accel[0] 25, tiltY −0.2 gives −230.
            int y = (int) (this.tiltY * 192) - 192;
            Sprite sprite = sprites[6];
            queue.bindTexture(sprite.textureId);
            sprite.drawAt(queue, y, -32);
            sprite = sprites[7];
            queue.bindTexture(sprite.textureId);
            sprite.drawAt(queue, x, 444);
        } else { // single layer
            Sprite sprite = sprites[4];
            queue.bindTexture(sprite.textureId);
            sprite.drawAt(queue, x, -32);
        }
    }

}
