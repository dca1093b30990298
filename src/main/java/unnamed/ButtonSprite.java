/*
 * Touch button sprite driven by a phase machine: an optional delay, a fade-in that grows and
 * brightens the sprite, then normal touch handling. From there a close shrinks it and resets its
 * values with phase 30 for isFinished, or a fade-out shrinks it and marks it dirty. onUpdate
 * advances the phase and hands touches to TouchButton, and onDraw turns brightness into both a
 * colour tint and a draw scale. startDelayed, startClose and startFadeOut pick the phase and call
 * setFlags(5).
 */
package unnamed;

import com.cytezo.system.AbstractActivity;

import javax.microedition.khronos.opengles.GL10;

public final class ButtonSprite extends TouchButton {
    protected int phase;
    /**
     * fade, scaleValue and brightness all treat 65536 as full, and brightness also serves as the
     * draw scale.
     */
    protected int fade;
    protected int scaleValue;
    protected int brightness;
    protected int delay;

    public ButtonSprite(int key, int x, int y, int width, int height) {
        super(key, x, y, width, height);
        this.phase = 0;
        this.fade = 49152;
        this.scaleValue = 65536;
        this.brightness = 0;
        this.delay = 0;
    }

    public static final ButtonSprite get(TreeNode parent, int key) {
        return (ButtonSprite) parent.getChild(key);
    }

    /**
     * fade and brightness are not reset here, so the fade-in starts from whatever the constructor
     * or the last close left, for example fade 49152.
     */
    public final void startDelayed(int delay) {
        this.delay = delay;
        phase = 0;
        setFlags(5);
    }

    public final boolean isFinished() {
        return phase == 30;
    }

    @Override
    protected final void onUpdate() {
        switch (phase) {
            case 0: // waiting for delay
                // Example: delay 3 waits three updates and enters the fade-in on the fourth.
                if (delay > 0) {
                    --delay;
                    break;
                }
                phase = 1;
                // falls through
            case 1: { // fading in
                boolean active = isActive();
                // Touch is only handled once the button is half bright. Reaching mode 2 during
                // fade-in ends the fade at once.
                if (active && this.brightness >= 32768) {
                    super.onUpdate();
                    if (mode == 2) {
                        fade = 0;
                    }
                }

                // From 49152 the fade goes 29491, 17694, 10616 and so on, reaching 0 after 21
                // updates. Brightness is 36045 after the first of them, so touches are handled
                // from the second update on.
                fade = (int) (fade * 0.6f);
                if (fade <= 0) {
                    fade = 0;
                    scaleValue = 65536;
                    brightness = 65536;
                    phase = 10;
                    // An inactive button switches to flags 4 here, while an active one keeps its
                    // flags and carries on in phase 10.
                    if (!active) {
                        setFlags(4);
                    }
                } else {
                    this.brightness = 65536 - fade;
                }
                break;
            }
            case 10: // normal touch handling
                super.onUpdate();
                break;
            case 20: // closing
                // From 65536 the scale goes 42598, 27688, 17997, 11698, so closing takes four
                // updates.
                scaleValue = (int)(scaleValue * 0.65f);
                if (this.scaleValue <= 16384) {
                    this.scaleValue = 65536;
                    fade = 49152;
                    phase = 30;
                    setFlags(0);
                    this.brightness = 0;
                    break;
                }
                this.brightness = this.scaleValue;
                break;
            case 40: // fading out
                // Same four-step shrink as closing, but the phase stays 40, so the scale keeps
                // shrinking if updates continue after markDirty.
                this.brightness = scaleValue = (int)(scaleValue * 0.65f);
                if (this.scaleValue <= 16384) {
                    markDirty();
                }
                break;
        }
    }

    @Override
    protected final void onDraw() {
        boolean needsReset = false;
        // The low four bits of buttonState index frames, and a zero texture id there draws nothing
        // at all.
        boolean glowPass = (this.buttonState & 32) != 0;
        int frameIndex = (this.buttonState & 15);
        int textureId = this.frames[frameIndex];
        if (textureId == 0) {
            return;
        }

        int x = this.getX();
        int y = this.getY();
        GlCommandQueue queue = GlCommandQueue.instance;
        Sprite[] sprites = AbstractActivity.sprites;
        Sprite sprite = sprites[textureId];

        int shadowId = this.frames[4]; // drawn beneath the main sprite
        // At full brightness no colour state is touched. Otherwise setColor tints the sprite and
        // needsReset records that state needs resetting.
        if (this.brightness >= 65536) {
            if (shadowId != 0) {
                Sprite shadow = sprites[shadowId];
                queue.bindTexture(shadow.textureId);
                shadow.drawAt(queue, x, y);
            }
            queue.bindTexture(sprite.textureId);
            sprite.drawAt(queue, x, y);
        } else {
            // All four channels get brightness, so a half-faded button is also half transparent
            // and drawn at half scale.
            queue.setColor(this.brightness, this.brightness, this.brightness, this.brightness);
            needsReset = true;
            if (shadowId != 0) {
                Sprite shadow = sprites[shadowId];
                queue.bindTexture(shadow.textureId);
                shadow.drawScaled(queue, x, y, this.brightness, this.brightness);
            }
            queue.bindTexture(sprite.textureId);
            sprite.drawScaled(queue, x, y, this.brightness, this.brightness);
        }

        if (glowPass) {
            // Adds the sprite again at quarter alpha with additive blending, which brightens it.
            queue.setColor(65536, 65536, 65536, 16384);
            queue.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            if (this.brightness >= 65536) {
                sprite.drawAt(queue, x, y);
            } else {
                sprite.drawScaled(queue, x, y, this.brightness, this.brightness);
            }
            needsReset = true;
        }

        if (needsReset) {
            queue.resetState();
        }
    }

    public final void startClose() {
        this.phase = 20;
        setFlags(5);
    }

    public final void startFadeOut() {
        this.phase = 40;
        setFlags(5);
    }
}
