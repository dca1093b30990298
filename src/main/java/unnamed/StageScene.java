/*
 * Runs the main menu as a state machine. Each onUpdate reads an upward swipe while active,
 * advances the tapped-zone hold through advanceState, then acts on sceneState. Button presses
 * reach onEvent, which records pendingState and moves to 40; 40 waits for the current step to
 * finish and 30 builds the next step, effects or text scene. This scene registers itself as the
 * voice player's listener, and speech is set in state 0 before tryBeginTouch or isResettable read
 * its flags. onDraw shifts the background by device filter values.
 */
package unnamed;

import android.graphics.Point;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Main menu scene. sceneState is the state code that onUpdate switches on, and holdState
 * tracks a tapped zone until its condition query comes back. Parallax for the background is drawn
 * in onDraw.
 */
public final class StageScene extends TreeNode implements GameEventListener, MessageListener {
    // Tap zones, five values each: left, top, right, bottom and the condition bit to query.
    private static final short[] buttonRects = {
        158, 573, 482, 725,
        16, 210, 749, 433,
        882, 32, 241, 395,
        405, 472, 8, 195,
        249, 450, 311, 1,
        190, 311, 453, 395,
        4, 221, 180, 416,
        249, 1, 120, 575,
        187, 882, 64, 458,
        575, 525, 882, 64,
        183, 394, 270, 548,
        2, 373, 394, 460,
        548, 2
    };
    /**
     * Indexed by save byte 20 in onMessage, which must hold 0, 1 or 2.
     */
    private static final String[] alignNames = {"center", "left", "right"};

    /**
     * Wall-clock start for the pauses that states 91 and 131 wait out.
     */
    protected long lastTickMillis;
    protected int sceneState;
    /**
     * State code chosen in case 30; 0 means none chosen yet since the last entry from 40.
     */
    protected int nextState;
    /**
     * Step requested by the last button press; -1 means none, and then the start button leads to
     * state 180 instead of restartLevel.
     */
    protected int pendingState;
    protected int queuedChoice;
    protected int selectedStage;
    /**
     * While true, onUpdate watches for an upward swipe; setActive resets phase whenever this value
     * changes.
     */
    public boolean active;
    /**
     * Swipe progress: 0 waits for a touch, 1 waits for it to end, 2 after a swipe has been
     * handled; onEvent ignores buttons above 1.
     */
    protected int phase;
    /**
     * Condition bit of the zone last tapped, used as the query argument in advanceState.
     */
    public int hitTarget;
    /**
     * 0 idle; 1 after a zone tap; 2 once the current step is closing; 3 while the zone's voice
     * query runs; 4 after a button cancels it; 5 while the step restarts.
     */
    public int holdState;
    protected Sprite background;
    protected int fadeAlpha;
    protected float offsetX;
    protected float offsetY;
    protected TouchZones touchTracker;
    protected ButtonSprite startButton;
    protected ButtonSprite menuButton;
    /**
     * Child step for the current pendingState; null between steps while state 40 waits.
     */
    protected LayerSet currentStep;
    protected StageHud hud;
    protected SpeechScene speech;

    /**
     * fadeAlpha is the starting opacity out of 65536, raised by state 0 and passed to the HUD.
     */
    public StageScene(int fadeAlpha) {
        super(327680);

        setOrder(16);
        this.sceneState = 0;
        this.nextState = 0;
        this.pendingState = -1;
        this.queuedChoice = -1;
        this.selectedStage = -1;
        this.active = false;
        this.phase = 0;
        this.hitTarget = 0;
        this.holdState = 0;

        SaveData saves = delusionvoice.saveData;
        // Background sprite 3 when the low two bits of save byte 24 are clear, otherwise 5; the
        // reference taken here is released in onDispose.
        int bgFile = (saves.bytes[24] & 0x03) == 0 ? 3 : 5;
        this.background = AbstractActivity.sprites[bgFile];
        if (this.background != null) {
            this.background.addRef();
        }

        this.fadeAlpha = fadeAlpha;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.touchTracker = new TouchZones();
        this.touchTracker.setBounds(0, 0, 640, 960);
        this.startButton = null;
        this.menuButton = null;
        this.currentStep = null;
        this.hud = null;
        this.speech = null;

        this.hud = new StageHud(fadeAlpha);
        addChild(this.hud);
    }

    public static final StageScene asStageScene(TreeNode node) {
        // Looks up the child under the same number this class passes to its superclass
        // constructor.
        return (StageScene) node.getChild(327680);
    }

    private final void setActive(boolean active) {
        // Only a real change resets swipe progress, so states 50 to 140 can call setActive(true)
        // every update without losing phase.
        if (active != this.active) {
            this.phase = 0;
        }
        this.active = active;
    }

    private final void restartLevel() {
        setActive(false);
        // A hold at state 3 or above takes priority: checkHoldRelease ends it and the restart is
        // skipped for this call; states 0 to 2 are cleared and the restart goes on.
        if (checkHoldRelease()) {
            return;
        }

        VoicePlayer player = delusionvoice.voicePlayer;
        player.cancel();
        // Flags the child under key 2, the key where case 140 looks for its ActionEvent.
        this.parent.markChildDirty(2);
        player.cancel();
        VoicePlayer.positionVoice(true, false);
        clearOverlays();

        StageHud stageHud = this.hud;
        stageHud.startedCount = 0;
        stageHud.setVisible(false);

        FlashEffect.finishFlash(this.parent);
        if (this.currentStep != null) {
            this.currentStep.close();
        }

        ((MenuScreen) this.parent).setSoundOn(true);

        if (this.queuedChoice != -1) {
            this.pendingState = -1;
            this.queuedChoice = -1;
        } else {
            this.pendingState = -1;
        }
        this.selectedStage = -1;
        // State 40 waits for the closed step to finish, then 30 builds the default step because
        // pendingState is -1.
        this.sceneState = 40;
    }

    private final void showSpeech() {
        if (this.speech != null) {
            this.speech.open(true);
        }
    }

    /**
     * Returns true only when a new quick tap lands in a zone, which arms holdState 1 with that
     * zone's condition bit. A busy speech box, or holdState 1 or 2, blocks every other path.
     */
    private final boolean tryBeginTouch() {
        if (this.speech.flags != 0) {
            return false;
        }

        int state = this.holdState;
        if (state != 0 && state <= 2) {
            return false;
        }

        // States 3 and up wait for voice to go idle: below 5 the step is started again and the
        // state becomes 5; at 5 or more it returns to 0 once the step reports done.
        if (state > 0) {
            if (!delusionvoice.voicePlayer.isBusy()) {
                this.hud.startedCount = 0;
                state = this.holdState;
                if (state < 5) {
                    this.holdState = 5;
                    LayerSet step = this.currentStep;
                    if (step != null) {
                        step.start();
                    }
                } else {
                    if (this.currentStep.isDone()) {
                        this.holdState = 0;
                    }
                }
            }
        } else if (this.touchTracker.isQuickTapInZone()) {
            Point endPos = TouchZones.getEndPos(0);
            int offset = 0;
            int remaining = buttonRects.length;
            while (offset < remaining) {
                if (endPos.x >= buttonRects[offset]
                    && endPos.y >= buttonRects[offset + 1]
                    && endPos.x < buttonRects[offset + 2]
                    && endPos.y < buttonRects[offset + 3]) {
                    Point startPos = TouchZones.getPos(0);
                    if (Math.abs(endPos.y - startPos.y) < 8) {
                        this.hitTarget = buttonRects[offset + 4];
                        this.holdState = 1;
                        return true;
                    }
                }
                offset += 5;
            }
        }
        return false;
    }

    /**
     * Asks the text scene, dialog scene and speech box to start their closing step, each only if
     * present.
     */
    private final void clearOverlays() {
        TextScene textScene = TextScene.asTextScene(this.parent);
        if (textScene != null) {
            textScene.close();
        }

        DialogScene dialogScene = DialogScene.of(this.parent);
        if (dialogScene != null) {
            dialogScene.close();
        }

        if (this.speech != null) {
            this.speech.close();
        }
    }

    /**
     * Returns false and clears holdState at 0 to 2, so callers carry on; from 3 up it returns
     * true, and at exactly 3 it also cancels voice and overlays and moves to 4.
     */
    private final boolean checkHoldRelease() {
        int state = this.holdState;
        if (state <= 2) {
            this.holdState = 0;
            return false;
        }

        if (state <= 3) {
            this.holdState = 4;
            VoicePlayer player = delusionvoice.voicePlayer;
            player.cancel();
            clearOverlays();
        }
        return true;
    }

    public final void beginTransition() {
        setActive(false);
        setFlags(5);
        // State 10 waits for the touch scene to fade in, then moves to 30 to rebuild the menu.
        this.sceneState = 10;
        resume();
    }

    @Override
    public final void onMessage(ItemRecord record) {
        this.hud.onMessage(record);
        if (this.speech != null) {
            this.speech.onMessage(record);
        }

        switch (record.itemClass) {
            case 3:
            case 4: {
                // The write to shareText holds the activity instance's monitor.
                synchronized (AbstractActivity.instance) {
                    ((MenuScreen) this.parent).shareText = record.tag;
                }
                break;
            }
            case 6:
            case 7: {
                int alignIdx = delusionvoice.saveData.bytes[20];
                // Example: with save byte 20 at 1, each %s in the file name becomes left.
                record.fileName = record.fileName.replace("%s", alignNames[alignIdx]);
                break;
            }
        }
    }

    @Override
    public final void onEvent(TouchButton control) {
        // These defaults survive only for keys that keep them: 331779 keeps state 5 and 335873
        // keeps daily flag 1.
        int requestedState = 5;
        int dailyFlag = 1;
        // After a swipe has been handled (phase 2), buttons are ignored until setActive resets
        // phase.
        if (this.phase > 1) {
            return;
        }

        setActive(false);

        int eventId = control.key;
        // While a hold is at state 3 or more, the start button only ends the hold and calls start
        // on the control.
        if (eventId == 589828 && checkHoldRelease()) {
            control.start();
            return;
        }

        // Any other handled press drops a pending zone hold and deactivates the step.
        this.holdState = 0;
        if (this.currentStep != null) {
            this.currentStep.setActive(false);
        }

        boolean dailyEnabled = delusionvoice.saveData.bytes[39] == 0;

        switch (eventId) {
            case 331777:
                // For each stage key, isPressed shows the confirmation dialog for the current step
                // and requests no state; otherwise the key picks its stage.
                if (control.isPressed()) {
                    delusionvoice.getInstance().showConfirmDialog(this.currentStep);
                    dailyFlag = 0;
                    requestedState = -1;
                } else {
                    MenuScreen.playSound("system04.mp3");
                    dailyFlag = 0;
                    requestedState = 0;
                }
                break;
            case 331778:
                if (control.isPressed()) {
                    delusionvoice.getInstance().showConfirmDialog(this.currentStep);
                    dailyFlag = 0;
                    requestedState = -1;
                } else {
                    MenuScreen.clearConditionSeven();
                    this.selectedStage = 7;
                    requestedState = 7;
                    dailyFlag = 0;
                }
                break;
            case 331779:
                if (control.isPressed()) {
                    delusionvoice.getInstance().showConfirmDialog(this.currentStep);
                    dailyFlag = 0;
                    requestedState = -1;
                } else {
                    MenuScreen.clearConditionSeven();
                    this.selectedStage = 5;
                    dailyFlag = 16;
                }
                break;
            case 331780:
                if (control.isPressed()) {
                    delusionvoice.getInstance().showConfirmDialog(this.currentStep);
                    dailyFlag = 0;
                    requestedState = -1;
                } else {
                    MenuScreen.clearConditionSeven();
                    this.selectedStage = 6;
                    dailyFlag = 32;
                    requestedState = 6;
                }
                break;
            case 335873:
                if (control.isPressed()) {
                    delusionvoice.getInstance().showConfirmDialog(this.currentStep);
                    dailyFlag = 0;
                    requestedState = -1;
                } else {
                    this.selectedStage = 3;
                    requestedState = 12;
                }
                break;
            case 335874:
                if (control.isPressed()) {
                    delusionvoice.getInstance().showConfirmDialog(this.currentStep);
                    dailyFlag = 0;
                    requestedState = -1;
                } else {
                    this.selectedStage = 4;
                    requestedState = 12;
                    dailyFlag = 2;
                }
                break;
            // The menu button made in state 120 fades out and state 130 winds the text scene down;
            // the fall-through requests no new step.
            case 471040:
                ((ButtonSprite) control).startFadeOut();
                this.menuButton = null;
                this.sceneState = 130;
                // fall through
            default:
                dailyFlag = 0;
                requestedState = -1;
                break;
            case 589828:
                if (this.currentStep != null) {
                    this.currentStep.close();
                }
                if (this.menuButton != null) {
                    this.menuButton.startFadeOut();
                    this.menuButton = null;
                }
                // With no pending step, the start button leaves the menu through states 180 to
                // 182; with one, restartLevel returns to the default step.
                if (this.pendingState == -1) {
                    this.sceneState = 180;
                    dailyFlag = 0;
                    requestedState = -1;
                    break;
                }
                restartLevel();
                dailyFlag = 0;
                requestedState = -1;
                break;
        }

        // Daily flags are recorded only while save byte 39 is 0.
        if (dailyFlag != 0 && dailyEnabled) {
            MenuScreen.setDailyFlag(dailyFlag);
        }

        // The step is closed so 40 can wait for it to finish before 30 builds the one for
        // pendingState; a chosen stage also turns the menu sound off.
        if (requestedState != -1) {
            this.pendingState = requestedState;
            if (this.currentStep != null) {
                this.currentStep.close();
            }

            if (this.selectedStage != -1) {
                ((MenuScreen) this.parent).setSoundOn(false);
            }

            this.sceneState = 40;
        }
    }

    public final boolean isReady() {
        // State 0 leaves only when both the scene fade and the HUD are done.
        return this.fadeAlpha >= (1 << 16) && this.hud.isShown();
    }

    public final void advanceState() {
        // Zone taps advance only while no button step is pending; otherwise the hold is dropped
        // every update.
        if (this.pendingState != -1) {
            this.holdState = 0;
            return;
        }

        switch (this.holdState) {
            // Closing the step at 1 lets state 2 wait for it to finish before the zone's voice
            // plays.
            case 1: {
                if (this.currentStep != null) {
                    this.currentStep.close();
                }
                this.holdState++;
                break;
            }
            case 2: {
                if (this.currentStep != null && !this.currentStep.isFinished()) {
                    break;
                }
                showSpeech();
                VoicePlayer player = delusionvoice.voicePlayer;
                player.setListener(this);
                String[] args = {Integer.toString(this.hitTarget)};
                // Example: hitTarget 16 queries sound 8 with argument "16", matching entries whose
                // condition has that bit set.
                player.queueQuery(8, "condition&?!=0", args, false);
                this.holdState++;
                break;
            }
        }
    }

    @Override
    public final boolean isFinished() {
        // Besides answering, it drops a hold still at 0 or 1.
        if (this.holdState <= 1) {
            this.holdState = 0;
        }
        return !((MenuScreen) this.parent).hasContentView();
    }

    /**
     * True only when the speech box is idle and holdState is 0. States 3 and above are cleared to
     * 0 once voice is idle, but still return false on that call.
     */
    public final boolean isResettable() {
        if (this.speech.flags != 0) {
            return false;
        }

        int state = this.holdState;
        if (state <= 2) {
            return state == 0;
        }

        if (!delusionvoice.voicePlayer.isBusy()) {
            this.hud.startedCount = 0;
            this.holdState = 0;
        }
        return false;
    }

    @Override
    protected final void onDispose() {
        VoicePlayer player = delusionvoice.voicePlayer;
        // Unregisters this scene, which several states set as the voice player's listener, before
        // dropping references.
        if (player != null) {
            player.setListener(null);
        }
        this.speech = null;
        this.hud = null;
        this.currentStep = null;
        this.menuButton = null;
        this.startButton = null;
        this.touchTracker = null;
        if (this.background != null) {
            this.background.releaseRef();
            this.background = null;
        }
    }

    @Override
    protected final void onUpdate() {
        // Swipe detection runs only while active; touchTracker is null after dispose.
        if (this.active && this.touchTracker != null) {
            int phase = this.phase;
            if (phase == 0) {
                int index = this.touchTracker.findFirstTouch();
                if (index >= 0) {
                    // A new touch cancels a zone tap armed at 1 before advanceState moves it to 2.
                    if (this.holdState == 1) {
                        this.holdState = 0;
                    }
                    this.phase++;
                }
            } else if (phase == 1 && !this.touchTracker.isTapping()) {
                int swipeIndex = this.touchTracker.getSwipeStart();
                if (swipeIndex >= 0) {
                    Point startPos = TouchZones.getPos(swipeIndex);
                    Point endPos = TouchZones.getEndPos(swipeIndex);
                    int deltaY = endPos.y - startPos.y;
                    // Only an upward, mostly vertical swipe counts. Example: (300, 800) to (310,
                    // 500) gives deltaY -300 against dx 10 and closes the menu.
                    if (deltaY < 0 && Math.abs(deltaY) > Math.abs(endPos.x - startPos.x)) {
                        if (this.currentStep != null && !this.currentStep.isFinished()) {
                            this.currentStep.close();
                        }
                        if (this.menuButton != null) {
                            this.menuButton.startClose();
                        }
                        if (this.startButton != null) {
                            this.startButton.startClose();
                        }
                        TouchScene touchScene = (TouchScene) this.parent.getChild(393216);
                        if (touchScene != null) {
                            int stage = this.selectedStage;
                            // Stages 6 and 7 ask the touch scene to skip.
                            touchScene.setSkipRequested(stage == 7 || stage == 6);
                            touchScene.begin();
                        }
                        // 20 waits for the step to finish and the touch scene alpha to drop to
                        // -0.2, then puts this scene to sleep.
                        this.sceneState = 20;
                        this.active = false;
                        this.phase++;
                    }
                }
            }
        }

        // Hold progress runs before the state switch on every update, whatever sceneState is.
        advanceState();
        boolean blocked = false;
        // Cases move forward by setting sceneState. Values with no case, such as 121, wait for
        // onEvent to set a new one.
        switch (this.sceneState) {
            case 0:
                // From alpha 0 this takes 16 updates of 4096.
                this.fadeAlpha = Math.min(this.fadeAlpha + 4096, 1 << 16);
                if (isReady()) {
                    this.speech = SpeechScene.fromHost(this.parent);
                    this.sceneState = 30;
                }
                break;
            case 10: {
                TouchScene touchScene = (TouchScene) this.parent.getChild(393216);
                if (touchScene != null && touchScene.isFadedIn()) {
                    this.sceneState = 30;
                }
                break;
            }
            case 20:
                blocked = this.currentStep != null && !this.currentStep.isFinished();
                if (!blocked) {
                    if (!(((TouchScene) this.parent.getChild(393216)).alpha <= -0.2F)) {
                        blocked = true;
                    }
                }
                if (!blocked) {
                    setFlags(4);
                    sleep();
                }
                break;
            // Runs once the HUD is complete. It restores the buttons, then builds or starts the
            // step for pendingState. nextState becomes the next state code.
            case 30: {
                if (this.hud != null && this.hud.isComplete()) {
                    if (this.startButton == null) {
                        // Key 589828 is handled by the start-button case in onEvent.
                        this.startButton = new ButtonSprite(589828, 8, 782, 166, 68);
                        this.startButton.setListener(this);
                        this.startButton.setFrames(56, 56, 0, 56, 81);
                        this.addChild(this.startButton);
                    } else {
                        this.startButton.reset();
                        this.startButton.startDelayed(0);
                    }

                    if (this.menuButton != null) {
                        this.menuButton.reset();
                        this.menuButton.startDelayed(0);
                    }

                    MenuScreen menuScreen = (MenuScreen) this.parent;
                    if (menuScreen != null) {
                        MenuScreen.checkAndReschedule();
                        menuScreen.showHomeLayers();
                    }

                    if (this.currentStep == null) {
                        LayerSet nextStep = null;
                        // Next state codes: step 0 → 60, 5 → 90, 6 → 140, 7 → 80, 12 → 120, others
                        // → 50. For 5, 6, 7 and 12 the code is set only while nextState is 0, so
                        // the effects start only once per entry from 40.
                        switch (this.pendingState) {
                            case 0:
                                nextStep = new ButtonGroup(this);
                                this.nextState = 60;
                                break;
                            case 5: {
                                VoicePlayer player = delusionvoice.voicePlayer;
                                player.setListener(this);
                                if (this.nextState == 0) {
                                    this.nextState = 90;
                                }
                                break;
                            }
                            case 6: {
                                VoicePlayer player = delusionvoice.voicePlayer;
                                player.setListener(this);
                                if (this.nextState == 0) {
                                    if (this.parent != null) {
                                        this.parent.addChild(new ActionEvent(this.selectedStage));
                                    }
                                    FlashEffect.startFlash(this.parent, true);
                                    this.nextState = 140;
                                }
                                break;
                            }
                            case 7: {
                                VoicePlayer player = delusionvoice.voicePlayer;
                                player.setListener(this);
                                if (this.nextState == 0) {
                                    if (this.parent != null) {
                                        this.parent.addChild(new ActionEvent(this.selectedStage));
                                    }
                                    FlashEffect.startFlash(this.parent, true);
                                    this.nextState = 80;
                                }
                                break;
                            }
                            case 12: {
                                if (this.nextState == 0) {
                                    TextScene textScene = new TextScene();
                                    if (this.parent != null) {
                                        this.parent.addChild(textScene);
                                        textScene.showText();
                                        textScene.open();
                                        this.hud.setVisible(true);
                                        this.nextState = 120;
                                    }
                                }
                                break;
                            }
                            default:
                                nextStep = new LayerGroup(this);
                                this.nextState = 50;
                                break;
                        }
                        if (nextStep != null) {
                            this.currentStep = nextStep;
                            this.addChild(nextStep);
                            SaveData saves = delusionvoice.saveData;
                            if (saves.bytes[39] == 0) {
                                this.currentStep.refreshState();
                            }
                        }
                    }

                    this.sceneState = this.nextState;
                    // A hold at 2 or 3 leaves the step unstarted for now; otherwise the hold is
                    // cleared and a new step is started, sending the scene to 50 or 60.
                    if (this.holdState <= 1 || this.holdState >= 4) {
                        this.holdState = 0;
                        this.hitTarget = 0;
                        if (this.currentStep != null) {
                            this.currentStep.start();
                            this.sceneState = this.pendingState == -1 ? 50 : 60;
                        }
                    }
                }
                break;
            }
            case 40: {
                // A null step counts as finished; resetting nextState to 0 lets case 30 choose a
                // fresh code and fire the one-time effects again.
                if (this.currentStep == null || this.currentStep.isFinished()) {
                    if (this.currentStep != null) {
                        this.currentStep.markDirty();
                        this.currentStep = null;
                    }
                    this.sceneState = 30;
                    this.nextState = 0;
                }
                break;
            }
            case 50: {
                // States 50 and 60 keep the scene active and check for zone taps while no content
                // view is open.
                if (this.parent != null) {
                    MenuScreen menuRef = (MenuScreen) this.parent;
                    if (!menuRef.hasContentView()) {
                        tryBeginTouch();
                        setActive(true);
                    }
                }
                break;
            }
            case 60: {
                if (this.parent != null) {
                    MenuScreen menuRef = (MenuScreen) this.parent;
                    if (!menuRef.hasContentView()) {
                        tryBeginTouch();
                        setActive(true);
                    }
                }
                break;
            }
            case 70:
            case 80:
            case 110: {
                if (this.parent != null) {
                    MenuScreen menuRef = (MenuScreen) this.parent;
                    if (!menuRef.hasContentView()) {
                        if ((this.speech == null || this.speech.flags == 0) && !delusionvoice.voicePlayer.isBusy()) {
                            this.hud.startedCount = 0;
                            // At 110, an idle speech box and idle voice end the stage. The break
                            // leaves the switch and skips setActive.
                            if (this.sceneState == 110) {
                                restartLevel();
                                break;
                            }
                        }
                        setActive(true);
                    }
                }
                break;
            }
            case 90: {
                VoicePlayer player = delusionvoice.voicePlayer;
                if (!player.isBusy()) {
                    // Timestamp for the 500 ms pause in 91; nextState goes from 90 to 91.
                    this.lastTickMillis = System.currentTimeMillis();
                    this.nextState++;
                    this.sceneState = this.nextState;
                }
                break;
            }
            case 91: {
                if (System.currentTimeMillis() - this.lastTickMillis >= 500L) {
                    showSpeech();
                    VoicePlayer player = delusionvoice.voicePlayer;
                    player.queueQuery(this.selectedStage, "relate_to IS NOT null", null, false);
                    this.nextState = 110;
                    this.sceneState = 110;
                }
                break;
            }
            // Waits for voice to end, then shows speech and queues the stage's sound with no
            // filter.
            case 100: {
                VoicePlayer player = delusionvoice.voicePlayer;
                if (!player.isBusy()) {
                    showSpeech();
                    player.queueQuery(this.selectedStage, null, null, false);
                    this.nextState = 110;
                    this.sceneState = 110;
                }
                break;
            }
            case 120: {
                if (this.parent != null) {
                    MenuScreen menuRef = (MenuScreen) this.parent;
                    if (!menuRef.hasContentView()) {
                        TextScene textScene = TextScene.asTextScene(this.parent);
                        if (textScene != null && textScene.isFinished()) {
                            if (this.menuButton == null) {
                                // Created once; key 471040 makes onEvent fade it and move to 130.
                                this.menuButton = new ButtonSprite(471040, 260, 550, 122, 123);
                                this.menuButton.setListener(this);
                                this.menuButton.setFrames(18, 18, 0, 18, 85);
                                this.addChild(this.menuButton);
                            }
                            this.sceneState++;
                        }
                        setActive(true);
                    }
                }
                break;
            }
            case 130: {
                if (this.parent != null) {
                    MenuScreen menuRef = (MenuScreen) this.parent;
                    if (!menuRef.hasContentView()) {
                        // Starts the 2000 ms pause that 131 waits out before queueing the stage's
                        // sound.
                        this.lastTickMillis = System.currentTimeMillis();
                        TextScene textScene = TextScene.asTextScene(this.parent);
                        if (textScene != null) {
                            textScene.close();
                        }
                        this.hud.setVisible(false);
                        this.sceneState++;
                        setActive(true);
                    }
                }
                break;
            }
            case 131: {
                if (this.parent != null) {
                    MenuScreen menuRef = (MenuScreen) this.parent;
                    if (!menuRef.hasContentView()) {
                        if (System.currentTimeMillis() - this.lastTickMillis >= 2000L) {
                            showSpeech();
                            VoicePlayer player = delusionvoice.voicePlayer;
                            player.setListener(this);
                            player.queueQuery(this.selectedStage, null, null, false);
                            this.nextState = 110;
                            this.sceneState = 110;
                        }
                        setActive(true);
                    }
                }
                break;
            }
            case 140: {
                if (this.parent != null) {
                    MenuScreen menuRef = (MenuScreen) this.parent;
                    if (!menuRef.hasContentView()) {
                        ActionEvent actionEvent = (ActionEvent) this.parent.getChild(2);
                        // Ends the stage when the action event is missing or its session has run out (isRunning false).
                        if (actionEvent == null || !actionEvent.isRunning()) {
                            this.hud.startedCount = 0;
                            restartLevel();
                            break;
                        }
                        setActive(true);
                    }
                }
                break;
            }
            case 180: {
                // Tears down voice, overlays, start button and step; then 181 closes the HUD and
                // adds a ScenePlay node, and 182 fades out.
                MenuScreen menuRef = (MenuScreen) this.parent;
                if (menuRef != null) {
                    menuRef.hideHomeLayers();
                    menuRef.markChildDirty(393216);
                }

                VoicePlayer player = delusionvoice.voicePlayer;
                player.cancel();
                if (menuRef != null) {
                    menuRef.markChildDirty(2);
                }
                player.cancel();
                clearOverlays();

                if (this.startButton != null) {
                    this.startButton.startFadeOut();
                }
                if (this.currentStep != null) {
                    this.currentStep.close();
                }
                menuRef.setSoundOn(true);
                this.sceneState++;
                break;
            }
            case 181: {
                this.hud.close();
                this.parent.addChild(new ScenePlay());
                this.sceneState++;
                break;
            }
            case 182: {
                // From full alpha, 16 updates reach 0; the node is marked dirty only once the step
                // and HUD have also finished.
                if (this.fadeAlpha > 0) {
                    this.fadeAlpha = Math.max(this.fadeAlpha - 4096, 0);
                }

                boolean done = this.fadeAlpha <= 0;
                if (done && this.currentStep != null) {
                    if (!this.currentStep.isFinished()) {
                        done = false;
                    }
                }
                if (done && !this.hud.isDone()) {
                    done = false;
                }
                if (done) {
                    markDirty();
                }
                break;
            }
        }
    }

    @Override
    protected final void onDraw() {
        GlCommandQueue gl = GlCommandQueue.instance;

        // offsetX = tilt0 × -0.02 and offsetY = (tilt1 + 90) × -0.02, each clamped to [-1, 1], so
        // tilts more than 50 from the rest point stop moving the image.
        float[] tilt = delusionvoice.getInstance().getFilterValues();
        this.offsetX = tilt[0] * -0.02F;
        this.offsetY = (tilt[1] + 90.0F) * -0.02F;

        if (this.offsetX < -1.0F) {
            this.offsetX = -1.0F;
        } else if (this.offsetX > 1.0F) {
            this.offsetX = 1.0F;
        }

        if (this.offsetY < -1.0F) {
            this.offsetY = -1.0F;
        } else if (this.offsetY > 1.0F) {
            this.offsetY = 1.0F;
        }

        // drawX spans -384 to 0 and drawY -64 to 0. Example: tilt (10, -90) gives offsetX -0.2, so
        // drawX = -38 - 192 = -230, and offsetY 0, so drawY = -32.
        int drawX = (int) (this.offsetX * 192.0F) - 192;
        int drawY = (int) (this.offsetY * 32.0F) - 32;

        boolean fading = this.fadeAlpha < (1 << 16);
        if (fading) {
            gl.setTint(this.fadeAlpha);
            // The blend function is set only while fading.
            gl.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }

        gl.bindTexture(background.textureId);
        background.drawAt(gl, drawX, drawY);

        if (fading) {
            gl.resetState();
        }
    }
}
