package unnamed;

import static org.junit.Assert.assertTrue;

import host.StartApp;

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

    @Test
    public void launchReachesTitleAndStartReachesHome() throws Exception {
        StartApp app = new StartApp();
        app.boot();
        assertTrue(app.until("clip: v00_01.mp3", 1000));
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
