package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cytezo.delusionvoice.delusionvoice;

import host.BillingStandIn;
import host.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The store: billing setup, Buy, Restore, no network and the result dialogs, against the unpaid stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StoreTest {
    static final String EXTRAS = "com.cytezo.delusionvoice.extras1";
    private final StartApp app = new StartApp();

    @After
    public void pause() throws Exception {
        if (app.activity != null) app.run("pause");
    }

    /** Boots to home (store button shown) and opens the store; the store waits in state 30. */
    static MenuScreen openStore(StartApp app) throws Exception {
        if (app.activity == null) {
            app.boot();
            assertTrue(app.until("scene: MenuScreen[TitleScene IntroScreen]", 600));
            app.run("wait 45; tap 320 680");
            assertTrue(app.until("ButtonMenu", 600));
        }
        MenuScreen menu = null;
        for (Object node : app.game.spriteManager.children.values()) {
            if (node instanceof MenuScreen) menu = (MenuScreen) node;
        }
        app.tap(69, 125);
        for (int n = 0; n < 90 && !(menu.state == 30 && menu.hasContentView()); n++) app.frame();
        assertTrue(menu.state == 30 && menu.hasContentView());
        return menu;
    }

    /** Closes the latest dialog with its button and checks the state it leads to; 90 closes the store. */
    static void close(StartApp app, MenuScreen menu, int state) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the button's click reaches its listener through the looper
        assertEquals(state, menu.state);
        if (state == 90) {
            app.frame();
            assertFalse(menu.hasContentView());
        }
    }

    /** An activity without a surface (no game thread), with its words database and voice player. */
    static delusionvoice bare() throws Exception {
        delusionvoice a = Robolectric.buildActivity(delusionvoice.class).create().get();
        a.runStartAction(1);
        while (!a.runStartAction(2)) Thread.sleep(10);
        return a;
    }

    @Test
    public void setupBindsServiceAndReleasesStartup() throws Exception {
        // None resolves: setup ends at once with 3, and action 3 (startup step 5) goes on.
        delusionvoice a = bare();
        BillingManager m = delusionvoice.billingManager;
        assertEquals(3, m.setupResult.responseCode);
        assertTrue(a.runStartAction(3));
        // The stand-in resolves: busy until the connection reports, without blocking.
        BillingStandIn service = BillingStandIn.register(RuntimeEnvironment.getApplication());
        m = delusionvoice.billingManager = new BillingManager(a);
        a.runStartAction(1);
        assertFalse(a.runStartAction(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.runStartAction(3));
        assertTrue(m.iabHelper.setupDone);
        assertEquals(List.of("isBillingSupported inapp", "isBillingSupported subs"), service.calls);
        // A null binder still ends setup.
        m = new BillingManager(a);
        m.prepare();
        new BillingServiceConnection(m.iabHelper, new SetupListener(m)).onServiceConnected(null, null);
        assertFalse(m.isBusy());
        assertEquals(3, m.setupResult.responseCode);
    }

    @Test
    public void buyFailsUnpaidAndCancelStaysInStore() throws Exception {
        MenuScreen menu = openStore(app);
        BillingManager m = delusionvoice.billingManager;
        // A launched flow cancelled in the purchase screen (-1005) returns to the store, no dialog.
        m.prepare();
        m.iabHelper.startAsync("launchPurchaseFlow");
        m.iabHelper.requestCode = 99;
        m.iabHelper.pendingListener = new PurchaseCallback(m);
        menu.state = 51;
        shadowOf(app.activity).callOnActivityResult(99, Activity.RESULT_CANCELED, new Intent());
        app.frame();
        assertEquals(30, menu.state);
        assertFalse(app.log.stream().anyMatch(l -> l.startsWith("dialog: \"")));
        // Buy: the stand-in answers unpaid.
        int from = app.log.size();
        app.click("buy_button");
        assertTrue(app.until(from, "dialog: \"Purchase failed\" \"The purchase could not be completed.\"", 60));
        BillingStandIn service = (BillingStandIn) m.iabHelper.billingService;
        assertTrue(service.calls.contains("getBuyIntent inapp " + EXTRAS));
        assertTrue(app.until(from, "clip: system26.mp3", 60));
        assertTrue(app.until(from, "clip: v09_c6.mp3", 300)); // the voice worker thread
        assertEquals(0, delusionvoice.saveData.bytes[39]);
        close(app, menu, 90);
        // The failed launch left no operation running.
        m.iabHelper.startAsync("next");
    }

    @Test
    public void restoreFindsNothingNewThenRefusesUnverified() throws Exception {
        MenuScreen menu = openStore(app);
        BillingStandIn service = (BillingStandIn) delusionvoice.billingManager.iabHelper.billingService;
        app.click("restore_button");
        assertTrue(app.until("dialog: \"Restore purchases\" \"There was nothing new to restore.\"", 300)); // RefreshTask's thread
        assertTrue(service.calls.contains("getPurchases inapp"));
        close(app, menu, 90);
        // An owned item whose signature cannot be verified is refused: the failure dialog, byte 39 stays 0.
        service.own(EXTRAS, "{\"productId\":\"" + EXTRAS + "\"}", "c2lnbmF0dXJl");
        menu = openStore(app);
        app.click("restore_button");
        assertTrue(app.until("dialog: \"Restore failed\" \"Your purchases could not be restored.\"", 300));
        assertEquals(0, delusionvoice.saveData.bytes[39]);
        close(app, menu, 90);
    }

    @Test
    public void noNetworkShowsDialogAndClosesStore() throws Exception {
        MenuScreen menu = openStore(app);
        app.run("network off");
        for (String button : new String[] { "buy_button", "restore_button" }) {
            int from = app.log.size();
            app.click(button);
            assertTrue(app.until(from, "dialog: \"No network\" \"Connect to the network to use the store.\"", 30));
            assertTrue(app.until(from, "clip: system11.mp3", 30));
            close(app, menu, 90);
            if (button.startsWith("buy")) menu = openStore(app);
        }
    }

    @Test
    public void successDialogsGoToTitle() throws Exception {
        MenuScreen menu = openStore(app);
        BillingManager m = delusionvoice.billingManager;
        // A purchase reported successful (state 51) thanks, clears the daily flags, and OK goes to the title.
        m.setupResult = new BillingResult(0, null);
        menu.state = 51;
        assertTrue(app.until("dialog: \"Thank you\"", 30));
        close(app, menu, 10);
    }

    @Test
    public void responseCodeRules() {
        Bundle b = new Bundle();
        assertEquals(0, IabHelper.getResponseCode(b));
        b.putInt("RESPONSE_CODE", 7);
        assertEquals(7, IabHelper.getResponseCode(b));
        b.putLong("RESPONSE_CODE", 4L);
        assertEquals(4, IabHelper.getResponseCode(b));
    }

    @Test
    public void purchaseResultRules() {
        IabHelper h = new IabHelper(RuntimeEnvironment.getApplication(), "");
        h.setupDone = true;
        h.requestCode = 5;
        List<BillingResult> results = new ArrayList<>();
        h.pendingListener = (r, p) -> results.add(r);
        assertFalse(h.handleActivityResult(4, Activity.RESULT_OK, new Intent()));
        h.startAsync("launchPurchaseFlow");
        assertTrue(h.handleActivityResult(5, Activity.RESULT_CANCELED, new Intent()));
        h.startAsync("launchPurchaseFlow"); // the result ended the operation
        assertTrue(h.handleActivityResult(5, Activity.RESULT_OK, null));
        assertTrue(h.handleActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)));
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
            .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + EXTRAS + "\"}")
            .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        assertTrue(h.handleActivityResult(5, Activity.RESULT_OK, paid));
        assertEquals(-1005, results.get(0).responseCode);
        assertEquals(-1002, results.get(1).responseCode);
        assertEquals(-1008, results.get(2).responseCode);
        assertEquals(-1003, results.get(3).responseCode);
    }

    @Test
    public void restoreCountsChangedBytes() throws Exception {
        bare();
        MenuScreen menu = new MenuScreen();
        BillingManager m = delusionvoice.billingManager;
        m.purchaseResult = new BillingResult(0, null);
        // Byte 39 was already set before the query: nothing new.
        delusionvoice.saveData.setByte(39, 1);
        menu.savedBytes = new byte[] { 1, 0 };
        menu.state = 61;
        menu.runStateMachine();
        assertEquals("There was nothing new to restore.", menu.message);
        assertFalse(menu.purchaseSuccess);
        // Bytes 39 and 40 both went from 0 to set: two restored.
        delusionvoice.saveData.setByte(40, 1);
        menu.savedBytes = new byte[] { 0, 0 };
        menu.state = 61;
        menu.runStateMachine();
        assertEquals("2 item(s) restored.", menu.message);
        assertTrue(menu.purchaseSuccess);
    }
}
