package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Ads: the banner on home for free users, the house ad on the title, the ad view following the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class AdsTest {
    private final StartApp app = new StartApp();

    @After
    public void pause() throws Exception {
        if (app.activity != null) app.run("pause");
    }

    /** Draws frames until the view's parent is (or is not) the ad container; the parent at the end. */
    private static Object parentAfter(StartApp app, View view, boolean attached, int max) throws Exception {
        for (int n = 0; n < max && (view.getParent() == app.activity.adContainer) != attached; n++) app.frame();
        return view.getParent();
    }

    @Test
    public void bannerOnHomeDetachedOnFailureAndOnTheWayBackToTitle() throws Exception {
        app.boot();
        assertTrue(app.until("scene: MenuScreen[TitleScene IntroScreen]", 1000));
        delusionvoice a = app.activity;
        AdView ad = a.adView;
        assertNull(ad.getParent());
        app.run("wait 45; tap 320 680");
        assertTrue(app.until("scene: MenuScreen[ScenePlay", 1000));
        assertSame(a.adContainer, parentAfter(app, ad, true, 400));
        assertEquals(860, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).topMargin);
        assertNull(a.pseudoAdView);
        // A failed load takes it off; home asks for it again on a later frame.
        a.new AdEventListener().onAdFailedToLoad(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ad.getParent());
        assertSame(a.adContainer, parentAfter(app, ad, true, 30));
        // The auto-return (MenuScreen state 11, resetState) hides it; the title shows the house ad instead.
        a.onTimer();
        for (int n = 0; n < 300 && a.pseudoAdView == null; n++) app.frame();
        assertNotNull(a.pseudoAdView);
        app.run("wait 5");
        assertNull(ad.getParent());
    }

    @Test
    public void houseAdFadesInOpensItsUrlAndFadesOut() throws Exception {
        app.boot();
        assertTrue(app.until("IntroScreen", 1000));
        delusionvoice a = app.activity;
        for (int n = 0; n < 100 && a.pseudoAdView == null; n++) app.frame();
        View house = a.pseudoAdView;
        app.run("wait 30");
        assertSame(a.adContainer, house.getParent());
        assertEquals(860, house.getTop());
        assertEquals(960, house.getBottom());
        assertEquals(View.VISIBLE, house.getVisibility());
        app.tap(320, 910);
        assertTrue(app.until("url: http://www.amazon.co.jp/", 60));
        // As MenuScreen state 11 does on the way back to the title.
        a.resetState();
        a.showPseudoAdView(false);
        assertNull(parentAfter(app, house, false, 60));
        assertNull(a.pseudoAdView);
    }

    @Test
    public void purchaseKeepsTheBannerOff() throws Exception {
        app.boot();
        delusionvoice.saveData.setByte(39, 1);
        assertTrue(app.until("IntroScreen", 1000));
        delusionvoice a = app.activity;
        // Home's mode, as TitleScene sets it once the start transition is done.
        IntroScreen.cast(AbstractActivity.gameFramework.spriteManager.getChild(1)).setMode(1);
        app.run("wait 30");
        assertNull(a.adView.getParent());
        assertEquals(0, a.adState);
        assertNull(a.pseudoAdView);
    }

    @Test
    public void adAttachedCentredInTheBottomBandAndOnlyOnce() {
        delusionvoice a = Robolectric.buildActivity(delusionvoice.class).create().postCreate(null).get();
        AbstractActivity.gameFramework.surfaceHeight = 1280; // 960 is the banner test's; 1280 needs the exact integer band
        AdView ad = new AdView(a);
        int children = a.adContainer.getChildCount();
        a.onAdAttached(ad);
        a.onAdAttached(ad);
        assertEquals(children + 1, a.adContainer.getChildCount());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(1147, lp.topMargin);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(View.VISIBLE, ad.getVisibility());
        a.onAdDetached(ad);
        assertNull(ad.getParent());
    }

    @Test
    public void adLoadInFlightWhenTheActivityGoesIsDropped() {
        ActivityController<delusionvoice> c = Robolectric.buildActivity(delusionvoice.class).create().postCreate(null);
        shadowOf(Looper.getMainLooper()).idle();
        c.get().adView.loadAd(new AdRequest.Builder().build()); // its answer is still to come
        c.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().adView);
    }
}
