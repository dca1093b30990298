/*
 * Runs a splash overlay. onUpdate moves a phase machine that fades alpha in, plays a greeting
 * through the shared voice player, then loops between waiting for voice to end and waiting for a
 * touch or a 660-update timeout. Alpha is fixed point, with 1 << 16 as fully opaque; fadeOut jumps
 * to the fade-out phase. Apart from the phase, a countdown walks the intervals table to animate
 * frameIndex, which onDraw maps through sparkFrames onto sprite 36. The static firstRun is shared
 * by every instance, so only the first splash to finish phase 1 plays the greeting.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Splash scene. Its phase runs fade-in, a greeting voice and a touch-or-timeout loop, while a spark
 * overlay blinks on a fixed frame schedule.
 */
public final class SplashScene2 extends TreeNode {
    public static long startTime = 0L;
    /**
     * Cleared by the first instance to finish its short delay in phase 1; being static, it stays
     * false for every later instance in the same process.
     */
    public static boolean firstRun = true;

    /**
     * Update counts between overlay animation steps, walked cyclically; an entry at an odd index
     * opens the overlay toward frame 2 and one at an even index closes it toward frame 0.
     */
    private static final int[] intervals = {80, 4, 140, 3, 5, 11, 120, 18};
    /**
     * Sprite indices looked up by frameIndex; the value 0 means no overlay frame is drawn.
     */
    private static final int[] sparkFrames = {0, 37, 38};

    protected int timer;
    protected int soundId;
    protected int phase;
    protected float speed;
    protected int alpha;
    protected int interval;
    protected int intervalIndex;
    protected int frameIndex;
    protected int flashTimer;
    protected int flashPhase;
    protected Random random;
    protected TouchZones touchArea;

    public SplashScene2() {
        super(270336);

        this.setOrder(2);
        this.phase = 0;
        this.speed = 1.0F;
        // Starts at 24576 of 65536, so phase 0 reaches full opacity after (65536 - 24576) / 2048 =
        // 20 updates.
        this.alpha = 24576;
        // The first animation step comes 20 updates in; later waits come from intervals.
        this.interval = 20;
        this.intervalIndex = 0;
        this.frameIndex = 0;
        this.flashTimer = 0;
        this.flashPhase = 0;

        this.random = new Random();
        this.touchArea = new TouchZones();
        // Covers the whole screen at first, so any touch during the greeting counts; it is
        // narrowed to 176,146 to 476,550 before the wait loop.
        this.touchArea.setBounds(0, 0, 640, 960);
    }

    public final void fadeOut() {
        this.phase = 50;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final boolean isFullyVisible() {
        return this.alpha >= (1 << 16);
    }

    /**
     * True in phases 20 and 30, after the greeting has been queued, while the scene waits on voice
     * or touch.
     */
    public final boolean isWaiting() {
        return this.phase == 20 || this.phase == 30;
    }

    public final boolean isHidden() {
        return this.alpha <= 0;
    }

    @Override
    protected final void onDispose() {
        this.touchArea = null;
        this.random = null;
    }

    @Override
    protected final void onUpdate() {
        switch (this.phase) {
            case 0: {
                this.alpha = Math.min(this.alpha + 2048, 1 << 16);
                if (this.isFullyVisible()) {
                    // A 10-update pause follows before phase 1 acts.
                    this.timer = 10;
                    this.phase++;
                }
                break;
            }
            case 1: {
                this.timer--;
                if (this.timer <= 0) {
                    VoicePlayer player = delusionvoice.voicePlayer;
                    // Stops any queued voice before choosing what to play next.
                    player.cancel();
                    VoicePlayer.positionVoice(false, false);

                    if (firstRun) {
                        firstRun = false;
                        this.soundId = 10;

                        SaveData saves = delusionvoice.saveData;
                        // Greeting choice: 1 on first launch, 11 on 1 January, 13 from hour 6 to
                        // 10, otherwise 10.
                        boolean firstLaunch = saves.bytes[35] == 0;
                        // Save byte 35 stays 0 until phase 10 sets it, so the first-launch
                        // greeting wins over the date checks.
                        if (firstLaunch) {
                            this.soundId = 1;
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            if (calendar.get(Calendar.MONTH) == Calendar.JANUARY
                                    && calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                                this.soundId = 11;
                            } else {
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                // Hours 6 through 10 inclusive, by the device's local calendar.
                                if (hour >= 6 && hour <= 10) {
                                    this.soundId = 13;
                                }
                            }
                        }

                        String[] args = {"1"};
                        // Queues the part of the greeting whose condition is 1; phase 10 queues
                        // the condition-2 part for the same sound id.
                        player.queueQuery(this.soundId, "condition=?", args, true);
                        this.phase = 10;
                    } else {
                        // Later instances skip the greeting, narrow the touch area and start the
                        // 660-update idle timer.
                        this.touchArea.setBounds(176, 146, 476, 550);
                        this.timer = 660;
                        this.phase = 30;
                    }
                }
                break;
            }
            case 10: {
                VoicePlayer player = delusionvoice.voicePlayer;
                // Moves on when the first part ends or when the screen is touched, so a touch
                // skips ahead without waiting for the voice.
                if (!player.isBusy() || this.touchArea.isAnyTouched()) {
                    this.touchArea.setBounds(176, 146, 476, 550);
                    // Sound 13 is chosen only when byte 35 is already nonzero, so skipping this
                    // block saves nothing extra; it also queues no condition-2 part.
                    if (this.soundId != 13) {
                        SaveData saves = delusionvoice.saveData;
                        if (saves.bytes[35] == 0) {
                            // Records the first launch as done in memory and on disk, so later
                            // runs choose among 10, 11 and 13.
                            saves.setByte(35, 1);
                            saves.saveToFile(35, 1);
                        }
                        String[] args = {"2"};
                        player.queueQuery(this.soundId, "condition=?", args, true);
                    }
                    this.phase = 20;
                }
                break;
            }
            case 20: {
                VoicePlayer player = delusionvoice.voicePlayer;
                if (!player.isBusy()) {
                    this.timer = 660;
                    this.phase = 30;
                }
                break;
            }
            case 30: {
                VoicePlayer player = delusionvoice.voicePlayer;
                // A touch in the narrowed area cancels current voice, queues sound 12 and waits in
                // phase 20 for it to end, which then restarts the 660-update timer.
                int touchIndex = this.touchArea.findTouchingIndex();
                if (touchIndex >= 0) {
                    player.cancel();
                    player.queueQuery(12, null, null, false);
                    this.phase = 20;
                    break;
                }

                this.timer--;
                // After 660 updates with no touch, queues sound 2 once voice is idle; the timer is
                // held at 0 so this fires as soon as the player frees up.
                if (this.timer <= 0) {
                    this.timer = 0;
                    if (!player.isBusy()) {
                        player.queueQuery(2, null, null, false);
                        this.phase = 20;
                    }
                }
                break;
            }
            case 40: {
                this.alpha = Math.min(this.alpha + (int) (this.speed * 4096.0F), 1 << 16);
                break;
            }
            case 50: {
                // At speed 1 this takes 16 updates from full opacity; voice is cancelled once
                // alpha reaches 0.
                this.alpha = Math.max(this.alpha - (int) (this.speed * 4096.0F), 0);
                if (this.alpha <= 0) {
                    delusionvoice.voicePlayer.cancel();
                }
                break;
            }
        }

        // flashTimer 0 means no animation is running; otherwise it counts down and steps
        // frameIndex once every 2 updates.
        if (this.flashTimer > 0) {
            this.flashTimer--;
            if (this.flashTimer <= 0) {
                this.flashTimer = 2;
                // flashPhase 0 steps toward frame 0 and 1 toward frame 2; reaching either end
                // stops the timer.
                if (this.flashPhase == 0) {
                    this.frameIndex--;
                    if (this.frameIndex <= 0) {
                        this.frameIndex = 0;
                        this.flashTimer = 0;
                    }
                } else {
                    this.frameIndex++;
                    if (this.frameIndex > 2) {
                        this.frameIndex = 2;
                        this.flashTimer = 0;
                    }
                }
            }
        }

        // Example: the first expiry after 20 updates moves intervalIndex to 1, so flashPhase is 1
        // and the overlay opens; 4 updates later index 2 closes it for 140 updates. Index 0 is
        // reached only after wrapping from 7.
        this.interval--;
        if (this.interval <= 0) {
            this.intervalIndex++;
            if (this.intervalIndex >= intervals.length) {
                this.intervalIndex = 0;
            }
            this.interval = intervals[this.intervalIndex];
            this.flashPhase = this.intervalIndex & 1;
            // Setting 1 makes the next update take the first step at once.
            this.flashTimer = 1;
        }
    }

    @Override
    protected final void onDraw() {
        GlCommandQueue gl = GlCommandQueue.instance;
        boolean needsState = false;
        if (this.alpha > 0) {
            Sprite spark = AbstractActivity.sprites[36];
            if (spark != null) {
                // Color and blend are set only while partly transparent, and only then reset after
                // drawing.
                needsState = this.alpha < (1 << 16);
                if (needsState) {
                    gl.setColor(1 << 16, 1 << 16, 1 << 16, this.alpha);
                    gl.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                }

                gl.bindTexture(spark.textureId);
                gl.pushMatrix();
                gl.translate(107.0F, 149.0F);
                gl.drawQuad(spark.positionBuffer, spark.texCoordBuffer);
                // The overlay frame is drawn only at full opacity and is translated inside the
                // sprite's own matrix, so its 134,126 offset is relative to 107,149.
                if (this.alpha >= (1 << 16)) {
                    int frameId = sparkFrames[this.frameIndex];
                    if (frameId != 0) {
                        Sprite frame = AbstractActivity.sprites[frameId];
                        gl.pushMatrix();
                        gl.translate(134.0F, 126.0F);
                        gl.drawQuad(frame.positionBuffer, frame.texCoordBuffer);
                        gl.popMatrix();
                    }
                }
                gl.popMatrix();
            }
        }

        if (needsState) {
            gl.resetState();
        }
    }
}
