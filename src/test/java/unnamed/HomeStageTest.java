/*
 * Robolectric tests that boot the whole game through StartApp, drive it with taps, swipes, tilts
 * and frames, and check its behaviour through log lines such as "clip:", "scene:" and "save:" and
 * through the scene tree's children. Others are rule tests that build single parts directly: a
 * bare GameFramework with two TouchStates, a StageScene, a ButtonSprite, TextLayout,
 * GlTextureCache and the voice and word workers. The booting tests keep their StartApp in the app
 * field, and the @After hook pauses it. The rule tests instead replace static state such as
 * AbstractActivity.gameFramework, delusionvoice.saveData and ALDevice.m_this, so each sets what it
 * reads before using it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;
import com.cytezo.system.oal.ALDevice;

import host.ShadowALSource;
import host.StartApp;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Home, entering a stage, the stage menu and its stages, body taps and the lap view; their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class HomeStageTest {
    /**
     * Stays null in tests that never boot, because only home() and the subtitle test create it.
     */
    private StartApp app;

    @After
    public void pause() throws Exception {
        // Without this check, the rule tests, which leave app null, would fail in teardown.
        if (app != null) app.run("pause");
    }

    /** Boots to home; save byte 35 says the first meeting is done. */
    private MenuScreen home() throws Exception {
        // A new StartApp for each boot, so no frames or log lines carry over from an earlier test.
        app = new StartApp();
        app.boot();
        assertTrue(app.until("scene: MenuScreen[TitleScene IntroScreen]", 1000));
        delusionvoice.saveData.bytes[35] = 1;
        tapButton(196609, 200);
        assertTrue(app.until("scene: MenuScreen[ScenePlay", 300));
        // Child key 1 of the sprite manager is cast to MenuScreen, the node that later lookups by
        // key, such as 262144 and 327680, are made on.
        return (MenuScreen) app.game.spriteManager.getChild(1);
    }

    /** Waits until the button takes taps, then taps its middle. */
    private ButtonSprite tapButton(int key, int max) throws Exception {
        // One frame passes after each failed check, so max counts frames. The key is looked up
        // again each time because the button may appear only after some frames.
        for (int n = 0; n < max; n++, app.frame()) {
            TreeNode node = app.game.spriteManager.getChild(key);
            if (node instanceof ButtonSprite) {
                ButtonSprite b = (ButtonSprite) node;
                // A tap is sent only when all these hold at once: phase 10, state 4, flag bit 1,
                // isActive() and every ancestor awake. A tap sent earlier could be ignored, and
                // the test would then wait on the wrong thing.
                if (b.phase == 10 && b.state == 4 && (b.flags & 1) != 0 && b.isActive() && parentsAwake(b)) {
                    // The tap goes to the centre of the shape's bounds, so a button's position
                    // need not be known.
                    app.tap(b.shape.bounds.centerX(), b.shape.bounds.centerY());
                    return b;
                }
            }
        }
        // fail throws, so the null return is there only to satisfy the compiler.
        fail("button " + key + " never took taps");
        return null;
    }

    private static boolean parentsAwake(TreeNode n) {
        // Walks up to the root but does not check it, because the loop stops at the node whose
        // parent is null. A node under a root in any state still counts as awake if the nodes
        // between are in state 4.
        for (; n.parent != null; n = n.parent) if (n.state != 4) return false;
        return true;
    }

    /** A quick tap: down for one frame, then up. */
    private void quickTap(float x, float y) throws Exception {
        // Down and up share one down time, so they form a single gesture. One frame between them
        // keeps the press short, well under the 200 ms that the zone rule below rejects as too
        // slow.
        long down = SystemClock.uptimeMillis();
        app.touch(down, MotionEvent.ACTION_DOWN, x, y);
        app.frame();
        app.touch(down, MotionEvent.ACTION_UP, x, y);
        app.frame();
    }

    /** The subtitle SpeechScene holds: a message not yet taken, or the text laid out. */
    private static String subtitle(MenuScreen menu) {
        SpeechScene s = SpeechScene.fromHost(menu);
        // The text and the layout are read together under the SpeechScene's monitor. A message not
        // yet taken wins over the laid-out text.
        synchronized (s) {
            return s.text != null ? s.text : text(s.layout);
        }
    }

    private static String text(TextLayout layout) {
        // firstLine is private, so it is read by reflection. A null line gives an empty string,
        // and runs with null text are skipped.
        TextLine line = ReflectionHelpers.getField(layout, "firstLine");
        StringBuilder b = new StringBuilder();
        // Only the first line's runs are joined, so text that wraps or breaks with <p> shows only
        // its first line here.
        for (TextRun r = line == null ? null : line.runs; r != null; r = r.next) if (r.text != null) b.append(r.text);
        return b.toString();
    }

    private static ShadowALSource voice() {
        // Source 0 carries the voice, and its shadow records the gain and position that the test
        // checks.
        return Shadow.extract(ALDevice.m_this.get_source(0));
    }

    @Test
    public void homeGreetsSpeaksOnTapAndIdleFollowsTiltAndMutes() throws Exception {
        MenuScreen menu = home();
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        // The greeting prefix is v11_ on 1 January at any hour, v13_ from 6:00 to 10:59, and v10_
        // otherwise. For example, 8:30 on 3 March gives v13_, whose second clip is then not
        // awaited.
        String greet = c.get(Calendar.MONTH) == 0 && c.get(Calendar.DAY_OF_MONTH) == 1 ? "v11_" : h >= 6 && h <= 10 ? "v13_" : "v10_";
        assertTrue(app.until("clip: " + greet + "1.mp3", 300));
        if (!greet.equals("v13_")) assertTrue(app.until("clip: " + greet + "2.mp3", 300));
        ScenePlay play = (ScenePlay) menu.getChild(262144);
        // The tap is held back until the transition reaches phase 30, so it counts as a tap on an
        // idle home.
        assertTrue(app.until(() -> play.transition.phase == 30, 200));
        app.tap(320, 350);
        assertTrue(app.until("clip: v12_", 300));
        assertTrue(app.until(() -> play.transition.phase == 30, 200));
        play.transition.timer = 1; // the rest of the 660 idle frames
        assertTrue(app.until("clip: v02_", 300));
        // tilt: a roll held for a second, 29 filter steps of 33 ms each blending in 3.3%
        app.run("tilt 25 0");
        // Worked through: 0.967^29 ≈ 0.378, so 1 − 0.378 = 0.622, and −0.5 × 0.622 ≈ −0.311 is the
        // expected tiltX.
        assertEquals(-0.5 * (1 - Math.pow(1 - 0.033, 29)), play.tiltX, 1e-3);
        // status bar: clock and mute box
        IntroScreen bar = (IntroScreen) menu.getChild(2147483644);
        assertNotNull(bar.timer);
        Calendar now = Calendar.getInstance(), before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1); // the minute may just have turned
        // Either the current minute or the one before is accepted, so a turn of the minute between
        // the bar's update and this check does not fail the test.
        assertTrue(bar.minuteText, bar.minuteText.equals(TextUtils2.formatNumber(now.get(Calendar.MINUTE), 16))
            || bar.minuteText.equals(TextUtils2.formatNumber(before.get(Calendar.MINUTE), 16)));
        // The box at (30,30) toggles save byte 14. When muted, the voice gain is 0. When unmuted,
        // the gain is the volume over 100; a volume of 80, for example, gives 0.8.
        app.tap(30, 30);
        assertEquals(1, delusionvoice.saveData.bytes[14]);
        assertEquals(0f, voice().gain, 0f);
        app.tap(30, 30);
        assertEquals(0, delusionvoice.saveData.bytes[14]);
        assertEquals(delusionvoice.saveData.getVolume() / 100f, voice().gain, 1e-4f);
    }

    @Test
    public void enterPansFirstThenGoesStraightIn() throws Exception {
        MenuScreen menu = home();
        // The first entry from home shows the SplashScene pan before the stage's scene list
        // appears.
        tapButton(266243, 400);
        assertTrue(app.until("SplashScene", 60));
        assertTrue(app.until("scene: MenuScreen[ButtonSprite StageScene TouchScene ButtonMenu", 400));
        // Back to home: the stage node 327680 goes and the ScenePlay 262144 returns.
        tapButton(589828, 200);
        assertTrue(app.until(() -> menu.getChild(327680) == null && menu.getChild(262144) != null, 200));
        // Only log lines after this mark are checked, so the pan from the first entry is not
        // counted against the second.
        int seen = app.log.size();
        tapButton(266243, 400);
        assertTrue(app.until(() -> menu.getChild(327680) != null && menu.getChild(393216) != null, 200));
        for (String line : app.log.subList(seen, app.log.size())) assertFalse(line, line.contains("SplashScene"));
    }

    /** Home, then into the stage without the pan; returns the stage. */
    private StageScene stage(MenuScreen menu) throws Exception {
        // restartPending is static, so it is cleared here rather than relying on a new scene
        // instance.
        ScenePlay.restartPending = false;
        tapButton(266243, 400);
        // The stage is ready once child 331776 exists, and asStageScene then finds it from the
        // menu.
        assertTrue(app.until(() -> menu.getChild(331776) != null, 200));
        return StageScene.asStageScene(menu);
    }

    @Test
    public void stageMenuRunsStagesThreeFiveSixAndSeven() throws Exception {
        MenuScreen menu = home();
        stage(menu);
        tapButton(331777, 100);
        assertTrue(app.until("clip: system04.mp3", 30));
        tapButton(335873, 100);
        assertTrue(app.until(() -> TextScene.asTextScene(menu) != null, 30));
        tapButton(471040, 400);
        assertTrue(app.until("clip: v03_1.mp3", 300));
        // shareText takes the stage 3 line, which is also what the subtitle shows.
        assertTrue(app.until(() -> "(stage 3 line)".equals(menu.shareText), 30));
        assertEquals("(stage 3 line)", subtitle(menu));
        tapButton(331779, 300);
        assertTrue(app.until("clip: v05_1.mp3", 300));
        assertTrue(app.until("clip: v05_2.mp3", 300));
        assertTrue(app.until(() -> "(story, part 2)".equals(subtitle(menu)), 30));
        tapButton(331780, 300);
        assertTrue(app.until(() -> menu.getChild(2) instanceof ActionEvent, 60));
        assertNotNull(menu.getChild(462848)); // the flash
        assertTrue(app.until(() -> DialogScene.of(menu) != null, 30));
        assertTrue(app.until("clip: v06_", 300));
        assertTrue(app.log.stream().anyMatch(l -> l.matches("clip: v06_._center.mp3")));
        // The session is the ActionEvent at child 2. Its endTime before and after the dialog's
        // close_button proves that OK restarted it.
        ActionEvent session = (ActionEvent) menu.getChild(2);
        long before = session.endTime;
        tapButton(524292, 100); // the sleep timer view; its OK restarts the session
        assertTrue(app.until(() -> menu.state == 30, 100));
        app.click("close_button");
        assertTrue(session.endTime > before);
        assertTrue(app.until(() -> menu.state == 20, 100));
        // Setting endTime to now lets the session end on a later frame, after which the session,
        // the dialog and the return of 331776 to the stage menu are awaited.
        session.endTime = System.currentTimeMillis(); // the sleep-timer length has passed
        assertTrue(app.until(() -> menu.getChild(2) == null && DialogScene.of(menu) == null && menu.getChild(331776) != null, 100));
        tapButton(331778, 300);
        assertTrue(app.until("clip: v07_", 300));
        assertTrue(app.log.stream().anyMatch(l -> l.matches("clip: v07_._center.mp3")));
    }

    @Test
    public void bodyTapPlaysTheZoneLineWithSubtitle() throws Exception {
        MenuScreen menu = home();
        StageScene stage = stage(menu);
        // Taps are sent only once sceneState is 50.
        assertTrue(app.until(() -> stage.sceneState == 50, 100));
        // (320,650) is the point the zone rule test maps to zone 16, so the only clips allowed are
        // v08_16 and v08_any.
        quickTap(320, 650);
        assertTrue(app.until("clip: v08_", 300));
        // Every v08_ line in the whole log is checked, not just the first one.
        assertTrue(app.log.stream().filter(l -> l.startsWith("clip: v08_")).allMatch(l -> l.equals("clip: v08_16.mp3") || l.equals("clip: v08_any.mp3")));
        assertTrue(app.until(() -> subtitle(menu).startsWith("(touch"), 30));
    }

    @Test
    public void lapViewMovesTheVoiceAndTakesZoneTaps() throws Exception {
        MenuScreen menu = home();
        StageScene stage = stage(menu);
        TouchScene lap = (TouchScene) menu.getChild(393216);
        assertTrue(app.until(() -> stage.sceneState == 50, 100));
        // The upward swipe comes before button 397314, whose tap is expected to write save byte 20
        // = 1 and move the voice to x = z = -0.5.
        app.run("swipe 320 700 320 500");
        tapButton(397314, 100);
        assertTrue(app.until("save: 20=1", 30));
        assertEquals(-0.5f, voice().x, 0f);
        assertEquals(-0.5f, voice().z, 0f);
        assertTrue(app.until(() -> lap.overlay.isFinished() || lap.inputEnabled, 60));
        quickTap(320, 150);
        assertTrue(app.until("clip: v08_", 300));
        assertTrue(app.until(() -> !delusionvoice.voicePlayer.isBusy() && lap.inputEnabled, 100));
        // The downward swipe closes the lap view, shown by the stage coming back to state 4 and
        // sceneState 50.
        app.run("swipe 320 500 320 700");
        assertTrue(app.until(() -> stage.state == 4 && stage.sceneState == 50, 100));
    }

    // ---- rules ----

    private static TouchState pointer() {
        // Installs a bare GameFramework as the static AbstractActivity.gameFramework, replacing
        // any earlier one, so code that reads the pointers sees these two TouchStates. Pointer 0
        // is returned.
        GameFramework gf = new GameFramework(RuntimeEnvironment.getApplication());
        gf.pointers = new TouchState[] {new TouchState(), new TouchState()};
        AbstractActivity.gameFramework = gf;
        return gf.pointers[0];
    }

    /** Pointer 0 went down at (x0,y0) at time 0 and up at (x,y) after ms: released this frame. */
    private static void release(TouchState t, int x0, int y0, int x, int y, long ms) {
        // Flag 4 marks a release in this frame, the same bit the two-finger test checks after
        // POINTER_UP. The press lasts ms, from startTime 1 to endTime 1 + ms.
        t.flags = 4;
        t.startTime = 1;
        t.endTime = 1 + ms;
        t.pos.set(x0, y0);
        t.endPos.set(x, y);
    }

    @Test
    public void stageZoneHitPicksTheFirstZoneOfAQuickStillTap() throws Exception {
        TouchState t = pointer();
        delusionvoice.saveData = new SaveData();
        AbstractActivity.sprites = new Sprite[91];
        StageScene stage = new StageScene(0);
        stage.speech = new SpeechScene();
        // tryBeginTouch is private, so it is called by reflection and its boolean compared.
        Method hit = StageScene.class.getDeclaredMethod("tryBeginTouch");
        hit.setAccessible(true);
        // Each case is x, y and the expected zone bit. (20,20) hits no zone, so the call returns
        // false and hitTarget stays 0.
        int[][] cases = {{320, 650, 16}, {300, 250, 1}, {400, 470, 8}, {150, 700, 64}, {200, 450, 2}, {320, 800, 32}, {20, 20, 0}};
        for (int[] c : cases) {
            // Both fields are cleared for each case, so one hit cannot decide the next.
            stage.holdState = 0;
            stage.hitTarget = 0;
            release(t, c[0], c[1], c[0], c[1], 100);
            assertEquals(c[2] != 0, hit.invoke(stage));
            assertEquals(c[0] + "," + c[1], c[2], stage.hitTarget);
        }
        stage.holdState = 0;
        // Both releases are rejected and holdState stays 0: the first drifted 10 px in 100 ms, and
        // the second stayed still but lasted 200 ms.
        release(t, 320, 640, 320, 650, 100); // drifted 10 px: a swipe
        assertEquals(false, hit.invoke(stage));
        release(t, 320, 650, 320, 650, 200); // too slow
        assertEquals(false, hit.invoke(stage));
        assertEquals(0, stage.holdState);
    }

    /** A frame after one event of pointers ids[i] at (xy[2i], xy[2i+1]); the action is on pointer index. */
    private static void touch(long time, int action, int index, int[] ids, int... xy) {
        PointerProperties[] p = new PointerProperties[ids.length];
        PointerCoords[] c = new PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            p[i] = new PointerProperties();
            p[i].id = ids[i];
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // The pointer index goes into the action's upper bits. For example, POINTER_DOWN (5) on
        // index 1 gives 5 | 1 << 8 = 261.
        int masked = action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        AbstractActivity.gameFramework.onTouchEvent(MotionEvent.obtain(0, time, masked, ids.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        // A frame is run after each event, so the per-frame flags and deltas the test reads are up
        // to date.
        AbstractActivity.gameFramework.onDrawFrame(null);
    }

    @Test
    public void twoFingersEachKeepTheirOwnPressMoveAndRelease() {
        TouchState first = pointer(), second = AbstractActivity.gameFramework.pointers[1];
        // A scale of 1 keeps coordinates as sent, so the move from y 300 to 400 gives a delta of
        // exactly 100.
        TouchState.scale = 1;
        touch(1000, MotionEvent.ACTION_DOWN, 0, new int[] {0}, 100, 100);
        touch(1100, MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, 100, 100, 300, 300);
        assertEquals(1000, first.startTime); // still the first finger's press
        touch(1200, MotionEvent.ACTION_POINTER_UP, 0, new int[] {0, 1}, 100, 100, 300, 300);
        assertEquals(4, first.flags & 4);
        assertEquals(0, second.flags & 4);
        touch(1300, MotionEvent.ACTION_MOVE, 0, new int[] {1}, 300, 400);
        assertEquals(1, second.flags & 1);
        assertEquals(100, second.delta.y);
    }

    @Test
    public void tiltAfterMoreThanASecondTakesTheNewReading() {
        delusionvoice a = Robolectric.buildActivity(delusionvoice.class).create().get();
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The timestamps are in nanoseconds. The expected 25 shows the new reading was taken
        // whole; blended at 3.3% it would be about 0.8.
        for (long t : new long[] {1000000000L, 3000000000L}) { // 2 s apart, as across a pause
            a.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(t).setValues(new float[] {0, 0, 25}).build());
        }
        assertEquals(25, a.getFilterValues()[0], 1e-3);
    }

    @Test
    public void cancelledVoiceAndWordWorkersTakeTheirLockInTurn() throws Exception {
        Robolectric.buildActivity(delusionvoice.class).create();
        // A new ALDevice and a words database, since the workers below play clips and query words.
        ALDevice.m_this = new ALDevice();
        delusionvoice.wordsDatabase = new WordsDatabaseHelper(RuntimeEnvironment.getApplication());
        // The voice worker is cancelled while it waits for the lock another thread holds.
        VoicePlayer player = new VoicePlayer();
        int clips = ShadowALSource.played.size();
        // Spinning until a clip is played ensures the worker is running before the lock is taken.
        player.queueQuery(9, "file_name=?", new String[] { "system10.mp3" }, true);
        while (ShadowALSource.played.size() == clips) Thread.yield();
        // The test holds the semaphore, waits until the worker queues on it, then interrupts it.
        // After the join, exactly one permit must remain, so the cancelled worker neither kept nor
        // added one.
        player.lock.acquire();
        while (!player.lock.hasQueuedThreads()) Thread.yield();
        player.worker.interrupt();
        player.lock.release();
        player.worker.join();
        assertEquals(1, player.lock.availablePermits());
        // The word worker is cancelled while it waits for the database another thread holds.
        WordQuery query = new WordQuery();
        Thread worker;
        // Holding the database's monitor leaves the word worker BLOCKED. An interrupt does not end
        // a monitor wait, so the worker goes on once this block exits, and its semaphore must
        // still end with one permit.
        synchronized (delusionvoice.wordsDatabase) {
            query.start(0, "item_class=?", new ArrayList<>(Arrays.asList("9")));
            worker = query.worker;
            while (worker.getState() != Thread.State.BLOCKED) Thread.yield();
            worker.interrupt();
        }
        worker.join();
        assertEquals(1, query.lock.availablePermits());
    }

    @Test
    public void buttonFiresOnlyOnReleaseInside() {
        TouchState t = pointer();
        ALDevice.m_this = new ALDevice();
        int[] events = {0};
        boolean[] ready = {true};
        // The button is 50 by 50 at (100,100), so a press at (120,120) is inside and a release at
        // x = 300 is outside.
        ButtonSprite b = new ButtonSprite(7, 100, 100, 50, 50);
        b.setListener(new GameEventListener() {
            public void onEvent(TouchButton e) { events[0]++; }
            public boolean isFinished() { return ready[0]; }
        });
        b.phase = 10;
        for (int round = 0; round < 3; round++) {
            b.start();
            // Flag 2 with endTime 0 is a press still held, which puts the button into mode 1 with
            // a pressed state bit.
            t.flags = 2; t.startTime = 5; t.endTime = 0; t.pos.set(120, 120); // press
            b.onUpdate();
            assertEquals(1, b.mode);
            assertTrue((b.buttonState & 0x60) != 0);
            // Only round 2's listener reports busy. Its release inside fires nothing, so the count
            // stays at round 0's single event.
            ready[0] = round != 2;
            release(t, 120, 120, round == 1 ? 300 : 120, 120, 50); // round 1 leaves the button
            b.onUpdate();
            b.onUpdate();
            assertEquals(1, events[0]); // round 1 left the button, round 2's listener was busy
            assertEquals(round == 0, b.finished);
            assertEquals(0, b.buttonState & 0x60);
        }
        assertEquals(1, events[0]);
    }

    @Test
    public void textLayoutParsesTags() throws Exception {
        TextLayout t = new TextLayout(38);
        t.parse("ab<p>cde");
        assertEquals(1, t.lineNo);
        t.advance(0);
        // Positions count in steps of 1 << 12, so 2 << 12 is 8192.
        assertEquals(2 << 12, t.position);
        t = new TextLayout(38);
        // "<<" yields a literal "<". The <c=255> and <u> tags add no text, and the unknown <zz> is
        // dropped, leaving "a<bcde".
        t.parse("a<<b<c=255>c</c><u>d</u><zz>e");
        assertEquals("a<bcde", text(t));
        assertEquals(0, t.lineNo);
        t.advance(0);
        assertEquals(6 << 12, t.position); // "a<bcde"
        t = new TextLayout(38);
        t.parse("<w=7>ab");
        t.setViewport(0, 3);
        assertEquals(0, t.advance(1));
        assertEquals(7, t.anchorId);
        // A width of 4 forces wraps, yet lineNo stays 0.
        t = new TextLayout(4);
        t.parse("abcdefg<b>h");
        assertEquals(0, t.lineNo); // wraps and <b> are soft breaks on one line
        t = new TextLayout(38);
        t.parse("<u>ab</u><w=7>c");
        t.setViewport(0, 3);
        t.advance(1);
        assertEquals(0, t.anchorId); // the anchor waits until "ab" is passed
        t = new TextLayout(38);
        t.parse("ab<"); // a lone '<' ends the text
        assertEquals("ab", text(t));
        t = new TextLayout(400);
        t.parse("\u00e9".repeat(150)); // 300 bytes before the first wrap
        assertEquals("\u00e9".repeat(150), text(t));
        t = new TextLayout(38);
        // Sets seekOffset to 1 and calls reset before parsing, after which advance(0) reports 1 <<
        // 12.
        t.seekOffset = 1;
        t.reset();
        t.parse("ab<p>c");
        t.advance(0);
        assertEquals(1 << 12, t.position); // back on the kept line
    }

    @Test
    public void subtitleDrawsUnderlinedAndCentredText() throws Exception {
        app = new StartApp();
        app.boot();
        // Drawing each string with the subtitle font must add the underlined ß and the <h> ¿ to
        // its glyph cache.
        TextRenderer font = app.game.textPanels[1];
        for (String s : new String[] {"a<u>\u00df</u>", "<h>\u00bf</h>"}) {
            TextLayout t = new TextLayout(38);
            t.parse(s);
            t.setViewport(0, 3);
            t.advance(0);
            t.draw(45, 85);
        }
        assertTrue(font.glyphs.containsKey('\u00df'));
        assertTrue(font.glyphs.containsKey('\u00bf'));
    }

    @Test
    public void tintThenResetSetEachTheirBlend() {
        GlTextureCache cache = new GlTextureCache();
        cache.commandList.setTint(0x8000);
        cache.commandList.resetState();
        List<String> blends = new ArrayList<>();
        // The proxy records only glBlendFunc and returns null for every call. The expected pairs
        // are GL_SRC_ALPHA with GL_ONE_MINUS_SRC_ALPHA for the tint, then GL_ONE with
        // GL_ONE_MINUS_SRC_ALPHA after the reset.
        cache.executeCommands((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (p, m, a) -> { if (m.getName().equals("glBlendFunc")) blends.add(a[0] + "," + a[1]); return null; }));
        assertEquals(List.of("770,771", "1,771"), blends);
    }

    @Test
    public void signedZeroPaddedNumberKeepsItsTens() {
        // With format 0x11, the sign comes before both digits, and the tens digit is kept.
        assertEquals("-42", TextUtils2.formatNumber(-42, 0x11));
    }
}
