/*
 * Boots the whole app once and checks launch through its view tree and its log. The content view's
 * first child must be adContainer holding the game view, and the loading dialog must use theme
 * 0x7f050006 with a ProgressBar. Log lines are then awaited in order: the first voice clip, then
 * the title scene, then after the start tap the play scene and its two greeting clips. The @After
 * hook pauses only if boot set the activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cytezo.delusionvoice.delusionvoice;

import host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Launch: loading dialog, boot logos with the preload, title with its voice; the start tap reaches home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StartFlowTest {
    private final StartApp app = new StartApp();

    @After
    public void pause() throws Exception {
        if (app.activity != null) app.run("pause");
    }

    @Test
    public void launchReachesTitleAndStartReachesHome() throws Exception {
        app.boot();
        delusionvoice a = app.activity;
        assertSame(a.adContainer, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(app.game, a.adContainer.getChildAt(0));
        assertEquals(0x7f050006, ((ContextThemeWrapper) a.dialog.getContext()).getThemeResId());
        assertTrue(((ViewGroup) a.dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertTrue(app.until("clip: v00_01.mp3", 1000));
        // These are checked with contains, not awaited: both dialog lines and the EndScreen scene
        // must already be in the log once clip v00_01.mp3 is logged.
        assertTrue(app.log.contains("dialog: Dialog") && app.log.contains("dialog closed: Dialog"));
        assertTrue(app.log.contains("scene: MenuScreen[EndScreen]"));
        assertTrue(app.until("scene: MenuScreen[TitleScene IntroScreen]", 300));
        app.run("wait 45; tap 320 680");
        assertTrue(app.until("scene: MenuScreen[ScenePlay", 1000));
        assertTrue(app.until("clip: v01_1.mp3", 1000));
        // The greeting's second line is queued only once the player is idle after the first.
        assertTrue(app.until("clip: v01_2.mp3", 300));
    }
}
