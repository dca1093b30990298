/*
 * Drives the app's Android overlay screens under Robolectric, checking MenuScreen state codes,
 * pager pages, save bytes, audio gains and dialogs. The helpers chain together. title() boots and
 * waits for MenuScreen state 20, and home() builds on it by tapping start until the side-menu
 * button reaches phase 10. open() switches to a layout and waits for state 30, and closed()
 * expects state 90, then waits for the return to 20 with nothing left in the stretch container.
 * Only title() sets the app field, which the @After hook checks; the last two tests build their
 * objects directly and never boot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.oal.ALDevice;
import com.cytezo.system.view.StretchViewGroup;

import host.ShadowALSource;
import host.StartApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/** The Android screens over the game: side-menu pages, volume, timers, store, exit, locked content. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class ScreensTest {
    private StartApp app;

    @After
    public void pause() throws Exception {
        if (app != null) app.run("pause");
    }

    private MenuScreen screen() {
        // Looked up again on every call, so the polled lambdas see the sprite manager's current
        // child 1; the cast assumes that child is the MenuScreen.
        return (MenuScreen) app.game.spriteManager.getChild(1);
    }

    /** Boots to the title, where MenuScreen idles in state 20. */
    private MenuScreen title() throws Exception {
        app = new StartApp();
        app.boot();
        assertTrue(app.until(() -> screen().state == 20, 600));
        return screen();
    }

    /** Boots to home, with the side menu armed. */
    private MenuScreen home() throws Exception {
        title();
        assertTrue(app.until("scene: MenuScreen[TitleScene IntroScreen]", 300));
        app.run("wait 45; tap 320 680");
        // Both conditions sit in one lambda so a missing child 524288 short-circuits to false
        // instead of throwing while the button is still being built.
        assertTrue(app.until(() -> screen().getChild(524288) != null
            && ((ButtonSprite) screen().getChild(524288).getChild(524289)).phase == 10, 1000));
        return screen();
    }

    /** Opens a layout as the side menu does; the screen takes clicks in state 30. */
    private View open(MenuScreen screen, int layout) throws Exception {
        // Switching directly skips the side-menu tap; one extra frame runs after state 30 before
        // the view is handed back.
        screen.switchLayout(layout);
        assertTrue(app.until(() -> screen.state == 30, 30));
        app.frame();
        return screen.view;
    }

    private void closed(MenuScreen screen) throws Exception {
        // The close click must already have moved the screen to state 90; only then does the wait
        // for a null view and state 20 follow, and the activity's stretchContainer must end up
        // with no children.
        assertEquals(90, screen.state);
        assertTrue(app.until(() -> screen.view == null && screen.state == 20, 30));
        assertEquals(0, app.activity.stretchContainer.getChildCount());
    }

    @Test
    public void mainPagesTurnOwnPagerAndClose() throws Exception {
        MenuScreen screen = home();
        // The tap at (600, 818) opens the page layout through the side menu itself, unlike open(),
        // which the other tests use.
        app.tap(600, 818);
        assertTrue(app.until(() -> screen.state == 30, 30));
        ViewPager pager = (ViewPager) screen.view.findViewById(0x7f07001a);
        app.click("next_button");
        assertEquals(1, pager.getCurrentItem());
        app.frame();
        app.click("prev_button");
        assertEquals(0, pager.getCurrentItem());
        app.click("close_button");
        closed(screen);
        app.tap(600, 578); // the side menu is armed again: volume opens
        assertTrue(app.until(() -> screen.state == 30, 30));
        assertNotNull(screen.view.findViewById(0x7f070031));
    }

    @Test
    public void extraPagesTurnOwnPagerAndClose() throws Exception {
        MenuScreen screen = title();
        View view = open(screen, 0x7f030008);
        ViewPager pager = (ViewPager) view.findViewById(0x7f07002e);
        app.click("next_button");
        assertEquals(1, pager.getCurrentItem());
        app.click("prev_button");
        assertEquals(0, pager.getCurrentItem());
        app.click("close_button");
        closed(screen);
    }

    @Test
    public void volumeSetsGainLiveAndSavesByte12OnRelease() throws Exception {
        MenuScreen screen = title();
        SeekBar bar = (SeekBar) open(screen, 0x7f03000f).findViewById(0x7f070031);
        // The gesture presses at half the bar's width and moves to 80% without releasing, so the
        // checks that follow read values set during the drag.
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f, y, 0));
        int live = bar.getProgress();
        assertTrue(live > 60);
        // While the finger is still down, saveData's volume already equals the progress and each
        // of sources 0 to 2 has gain progress / 100; a progress of 80 gives 0.8 within 0.001.
        assertEquals(live, delusionvoice.saveData.getVolume());
        for (int i = 0; i < 3; i++) {
            ShadowALSource source = Shadow.extract(ALDevice.m_this.get_source(i));
            assertEquals(live / 100f, source.gain, 0.001f);
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, y, 0));
        // The save file is read only after ACTION_UP; masking byte 12 with 255 compares it
        // unsigned, so a progress above 127 still matches.
        byte[] file = Files.readAllBytes(new File(app.activity.getFilesDir(), "delusionvoice.sav").toPath());
        assertEquals(bar.getProgress(), file[12] & 255);
        app.click("close_button");
        closed(screen);
    }

    @Test
    public void sleepTimerSavesBytes16And17() throws Exception {
        MenuScreen screen = title();
        TimePicker picker = (TimePicker) open(screen, 0x7f030007).findViewById(0x7f07002d);
        picker.setCurrentHour(9); // past 7:59 wraps to 0
        assertEquals(0, (int) picker.getCurrentHour());
        picker.setCurrentHour(1);
        picker.setCurrentMinute(15);
        app.click("close_button");
        // The close click alone writes the picked hour and minute into bytes 16 and 17, before
        // closed() runs.
        assertEquals(1, delusionvoice.saveData.bytes[16]);
        assertEquals(15, delusionvoice.saveData.bytes[17]);
        closed(screen);
    }

    @Test
    public void resetTimeSavesBytes18And19OnlyForFreeUsers() throws Exception {
        MenuScreen screen = title();
        // Child 524293 of a freshly built ButtonMenu follows save byte 39: present here, absent
        // once byte 39 is set to 1 below.
        assertNotNull(new ButtonMenu(screen).getChild(524293));
        TimePicker picker = (TimePicker) open(screen, 0x7f030006).findViewById(0x7f07002b);
        picker.setCurrentHour(18);
        picker.setCurrentMinute(45);
        app.click("close_button");
        assertEquals(18, delusionvoice.saveData.bytes[18]);
        assertEquals(45, delusionvoice.saveData.bytes[19]);
        closed(screen);
        delusionvoice.saveData.bytes[39] = 1;
        assertNull(new ButtonMenu(screen).getChild(524293));
    }

    @Test
    public void backOpensExitDialogCancelResumesQuitFinishes() throws Exception {
        MenuScreen screen = title();
        open(screen, 0x7f03000f);
        // Back is sent only after the voice player is idle; the dialog then holds the screen in
        // state 100 and clip system10.mp3 is logged.
        assertTrue(app.until(() -> !delusionvoice.voicePlayer.isBusy(), 300));
        app.run("back");
        assertTrue(app.until("dialog: \"", 30));
        assertEquals(100, screen.state);
        assertTrue(app.until("clip: system10.mp3", 30));
        app.run("dialog negative");
        // The negative answer returns to state 30 with the view kept; a second back answered
        // positively finishes the activity.
        assertTrue(app.until(() -> screen.state == 30, 30));
        assertNotNull(screen.view);
        app.run("back; wait 2; dialog positive; wait 2");
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void lockedStageButtonOffersStoreAndRearms() throws Exception {
        MenuScreen screen = home();
        delusionvoice.saveData.bytes[34] = 0x10; // stage 331779 used up today
        app.tap(322, 609);
        // The null checks run in order, so the poll stays false until scene 327680, its current
        // step and button 331779 in phase 10 all exist.
        assertTrue(app.until(() -> screen.getChild(327680) != null
            && ((StageScene) screen.getChild(327680)).currentStep != null
            && ((ButtonSprite) ((StageScene) screen.getChild(327680)).currentStep.getChild(331779)).phase == 10, 600));
        LayerSet step = ((StageScene) screen.getChild(327680)).currentStep;
        app.tap(400, 135);
        assertTrue(app.until("dialog: \"", 30));
        assertEquals(16, ((TouchButton) step.getChild(331777)).buttonState & 16); // pressing disarmed the step
        app.run("dialog positive");
        // After the positive answer, clip system32.mp3 is logged and bit 16 of button 331777's
        // buttonState is clear again.
        assertTrue(app.until("clip: system32.mp3", 60));
        assertEquals(0, ((TouchButton) step.getChild(331777)).buttonState & 16);
        assertTrue(((TouchButton) step.getChild(331779)).isPressed()); // re-armed, still used up
    }

    @Test
    public void timeChangeClampsTo001Through759() {
        // Built without booting: onTimeChanged is called directly, and the listener writes the
        // clamped time into screen.hour and screen.minute and back into the picker.
        MenuScreen screen = new MenuScreen();
        TimePicker picker = new TimePicker(RuntimeEnvironment.getApplication());
        TimeChangeListener listener = new TimeChangeListener(screen);
        listener.onTimeChanged(picker, 8, 30);
        // 8:30 lies past 7:59 and wraps the hour to 0, while 23:30 ends as hour 7.
        assertEquals(0, screen.hour);
        assertEquals(0, (int) picker.getCurrentHour());
        listener.onTimeChanged(picker, 23, 30);
        assertEquals(7, screen.hour);
        listener.onTimeChanged(picker, 0, 0); // from 0:30 down to 0:00
        assertEquals(1, screen.minute);
        listener.onTimeChanged(picker, 0, 0); // from 0:01 down: wraps to 0:59
        assertEquals(59, screen.minute);
        assertEquals(59, (int) picker.getCurrentMinute());
    }

    @Test
    public void stretchGroupScalesItselfOnceHoweverOftenMeasured() {
        // Padding and layout params are scaled once at 1280 by 1920: 100 wide becomes 200 and
        // padding 10 becomes 20, not 800 and 80 as three compounding passes would give.
        StretchViewGroup group = new StretchViewGroup(RuntimeEnvironment.getApplication());
        group.setLayoutParams(new ViewGroup.LayoutParams(100, 150));
        group.setPadding(10, 10, 10, 10);
        for (int i = 0; i < 3; i++) { // twice the design size
            group.requestLayout();
            group.measure(MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        }
        assertEquals(200, group.getLayoutParams().width);
        assertEquals(20, group.getPaddingLeft());
    }
}
