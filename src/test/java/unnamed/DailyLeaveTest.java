package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.oal.ALDevice;
import com.cytezo.system.oal.ALSource;
import com.cytezo.system.oal.AssetLoadHelper;

import host.StartApp;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 4 jobs 6-10: the daily limit, leaving a stage and home, share, the auto-return to the
 * title and the sound's pause and resume; and the daily reset date across month and year ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class DailyLeaveTest {
    private final StartApp app = new StartApp();

    @After
    public void pause() throws Exception {
        if (app.activity != null) app.run("pause");
    }

    @Test
    public void dailyLimitMarksChosenStageAndLocksIt() throws Exception {
        stageMenu();
        int from = app.log.size();
        app.tap(400, 135); // 331779: stage 5
        assertTrue(app.until(from, "save: 34=16", 30));
        assertTrue(app.until(from, "clip: v05_1.mp3", 300));
        app.tap(91, 816); // 589828 abandons it
        assertTrue(app.until(() -> menuShown(app), 200));
        ButtonSprite five = ButtonSprite.get(stage(app).currentStep, 331779);
        assertEquals(1, five.buttonState & 15); // completed frame; tapping it: ScreensTest.lockedStageButton...
    }

    @Test
    public void backAbandonsStageLeavesItAndFromHomeSaysFarewell() throws Exception {
        stageMenu();
        int from = app.log.size();
        app.tap(400, 135);
        assertTrue(app.until(from, "clip: v05_1.mp3", 300));
        app.tap(91, 816); // abandon: back to the stage menu
        assertTrue(app.until(() -> menuShown(app), 200));
        assertEquals(-1, stage(app).selectedStage);
        app.tap(91, 816); // leave the stage for home
        assertTrue(app.until(() -> stage(app) == null && homeShown(app), 300));
        from = app.log.size();
        app.tap(91, 816); // farewell, fade to the title
        assertTrue(app.until(from, "clip: v09_c5.mp3", 300));
        assertTrue(app.until(from, "scene: MenuScreen[TitleScene", 200));
    }

    @Test
    public void shareOpensTweetWithLastTextAndWorksAgain() throws Exception {
        home();
        menu(app).shareText = "おやすみ 3"; // as StageScene.onMessage keeps a class-3/4 line
        String url = "url: https://twitter.com/intent/tweet?text="
            + URLEncoder.encode("おやすみ 3 #anmin_hizamakura", "UTF-8");
        int from = app.log.size();
        app.tap(40, 734);
        assertTrue(app.until(from, url, 30));
        from = app.log.size();
        app.tap(40, 734);
        assertTrue(app.until(from, url, 30));
    }

    @Test
    public void awayLongerThanTimerReturnsToTitle() throws Exception {
        home();
        MenuScreen menu = menu(app);
        delusionvoice.saveData.setByte(16, 0); // timer length 0:00, so ReminderTask fires at once
        delusionvoice.saveData.setByte(17, 0);
        app.run("pause");
        for (long end = System.currentTimeMillis() + 5000; menu.state != 10 && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
        assertEquals(10, menu.state);
        app.run("resume");
        int from = app.log.size();
        assertTrue(app.until(from, "scene: MenuScreen[FadeEffect]", 100));
        assertTrue(app.until(from, "scene: MenuScreen[TitleScene FadeEffect IntroScreen]", 100));
        assertTrue(app.until(from, "scene: MenuScreen[TitleScene IntroScreen]", 100));
    }

    @Test
    public void buttonClicksAndDeviceResumesOnceUnlocked() throws Exception {
        app.boot();
        assertTrue(app.until("scene: MenuScreen[TitleScene IntroScreen]", 600));
        app.run("wait 45; tap 320 680");
        assertTrue(app.until("clip: se_click02.mp3", 0));
        ALSource click = ALDevice.m_this.get_source(2);
        KeyguardManager keyguard = (KeyguardManager) app.activity.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        // A click sounding as the app goes away, however long the pause takes: clicked again until
        // the pause holds the device, which it does with the ResumeNode under the game's lock.
        Thread clicks = new Thread(() -> {
            try {
                while (true) {
                    synchronized (app.game) {
                        if (app.game.spriteManager.getChild(Integer.MAX_VALUE) != null) return;
                        TouchButton.playHitSound();
                    }
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                // the pause is over
            }
        });
        clicks.start();
        app.run("pause");
        clicks.interrupt();
        clicks.join();
        Thread.sleep(1500); // longer than the click, so only a held click still sounds
        assertTrue(click.is_playing()); // held by the paused device
        app.run("resume; wait 3");
        assertTrue(app.game.spriteManager.getChild(Integer.MAX_VALUE) instanceof ResumeNode);
        Thread.sleep(1500); // longer than the click, so only a held click still sounds
        assertTrue(click.is_playing());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        app.run("wait 2");
        assertNull(app.game.spriteManager.getChild(Integer.MAX_VALUE));
        for (long end = System.currentTimeMillis() + 5000; click.is_playing() && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
        assertFalse(click.is_playing()); // the resumed device plays the rest out
    }

    @Test
    public void clipLoaderGivesTheWholeClipThenNullAndStaysAtTheEnd() {
        Robolectric.buildActivity(delusionvoice.class).create(); // assets are read through it
        AssetLoadHelper clip = new AssetLoadHelper("se_click02.mp3");
        int total = 0, reads = 0;
        for (byte[] chunk; reads++ < 100 && (chunk = clip.read()) != null;) total += chunk.length;
        assertEquals(20016, total); // the asset's length
        assertNull(clip.read());
    }

    @Test
    public void dailyFlagStoresTomorrowOnlyForFirstFlag() {
        delusionvoice.saveData = new SaveData();
        byte[] b = delusionvoice.saveData.bytes;
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        MenuScreen.setDailyFlag(16);
        assertEquals(16, b[34]);
        assertStored(b, tomorrow);
        store(b, LocalDate.of(2000, 1, 1));
        MenuScreen.setDailyFlag(1);
        assertEquals(17, b[34]);
        assertStored(b, LocalDate.of(2000, 1, 1));
    }

    @Test
    public void dailyFlagsClearOncePastAcrossMonthAndYearEnds() {
        delusionvoice.saveData = new SaveData();
        byte[] b = delusionvoice.saveData.bytes;
        LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
        // Passed: the last day of last month or of last year, today at reset time 0:00.
        for (LocalDate past : new LocalDate[] {today.withDayOfMonth(1).minusDays(1), LocalDate.of(today.getYear() - 1, 12, 31), today}) {
            store(b, past);
            b[34] = 17;
            assertTrue(past.toString(), MenuScreen.checkAndReschedule());
            assertEquals(0, b[34]);
            assertStored(b, tomorrow);
        }
        // Not yet: tomorrow, the first of next month or of next year, today before the reset time.
        for (LocalDate next : new LocalDate[] {tomorrow, today.plusMonths(1).withDayOfMonth(1), LocalDate.of(today.getYear() + 1, 1, 1)}) {
            store(b, next);
            b[34] = 17;
            assertFalse(next.toString(), MenuScreen.checkAndReschedule());
            assertEquals(17, b[34]);
        }
        int hour = LocalTime.now().getHour();
        if (hour < 23) {
            store(b, today);
            b[18] = (byte) (hour + 1);
            assertFalse(MenuScreen.checkAndReschedule());
            assertEquals(17, b[34]);
        }
    }

    /** Writes a reset date as the game does: month index year*12+month in 29-32, day in 33; time 0:00. */
    private static void store(byte[] b, LocalDate date) {
        delusionvoice.saveData.setResetMonth(date.getYear() * 12 + date.getMonthValue() - 1);
        b[33] = (byte) date.getDayOfMonth();
        b[18] = b[19] = 0;
    }

    private static void assertStored(byte[] b, LocalDate date) {
        assertEquals(date.getYear() * 12 + date.getMonthValue() - 1, LittleEndianReader.readInt(b, 29));
        assertEquals(date.getDayOfMonth(), b[33]);
    }

    /** Boots and taps start on the title; returns once home's buttons are there. */
    private void home() throws Exception {
        app.boot();
        assertTrue(app.until("scene: MenuScreen[TitleScene IntroScreen]", 600));
        app.run("wait 45; tap 320 680");
        assertTrue(app.until(() -> homeShown(app), 600));
    }

    /** Home, then the stage button 266243; returns once the stage menu is shown. */
    private void stageMenu() throws Exception {
        home();
        app.tap(322, 609);
        assertTrue(app.until(() -> menuShown(app), 400));
    }

    private static MenuScreen menu(StartApp app) {
        return (MenuScreen) app.game.spriteManager.getChild(1);
    }

    private static StageScene stage(StartApp app) {
        return StageScene.asStageScene(menu(app));
    }

    private static boolean homeShown(StartApp app) {
        ScenePlay play = (ScenePlay) menu(app).getChild(262144);
        return play != null && play.stage == 10 && ButtonSprite.get(play, 589828).phase == 10;
    }

    private static boolean menuShown(StartApp app) {
        StageScene stage = stage(app);
        return stage != null && stage.currentStep instanceof LayerGroup && stage.currentStep.isDone();
    }
}
