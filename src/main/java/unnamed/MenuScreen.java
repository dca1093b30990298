/*
 * Runs the menu as a state machine that runSmachine-style polling advances: states 0-1 load
 * sprites on a worker thread, 20 is idle, 30 means a popup view is open and taking clicks, 50-61
 * run purchase and restore, 70-90 show dialogs or close the popup, and 10-12 return to the title.
 * A menu button event calls switchLayout, which pauses the layers and posts a view load. The bind
 * methods take the inflated view, attach the listeners and return openListener, whose animation
 * end sets state 30. Settings live in save bytes: 16-17 sleep time, 18-19 reset time, 29-34 next
 * reset date and daily flags.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.cytezo.delusionvoice.R;
import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;
import com.cytezo.system.oal.ALDevice;

import java.net.URLEncoder;
import java.util.Calendar;

public final class MenuScreen extends BaseScreen implements GameEventListener
{
/**
 * Sprite ids queued for the worker thread in state 0.
 */
private static final short[] spriteIds = { 10, 11 };
/**
 * Written both by runStateMachine and by the view listeners, which act only when it is 30.
 */
protected int state;
/**
 * State (20 or 30) that state 110 restores after the exit dialog opened from it.
 */
protected int savedState;
/**
 * The popup view currently bound, or null; state 90 posts the close animation only when it is set.
 */
protected View view;
protected View contentView;
protected boolean purchaseSuccess;
protected Animation.AnimationListener openListener = new ScreenAnimationListener(this);
protected Animation.AnimationListener closeListener = new AnimationCleanupListener(this);
/**
 * Snapshot of save bytes 39-40 taken in state 60 and compared in state 61.
 */
protected byte[] savedBytes = new byte[2];
/**
 * Restore dialogs use this formatted text, while purchase dialogs use titleRes and messageRes.
 */
String message;
int titleRes;
int messageRes;
public String shareText;
/**
 * Sleep time being edited, seeded from bytes 16-17 and updated by TimeChangeListener.
 */
protected int hour;
protected int minute;
/**
 * Reset time seeded from bytes 18-19 by bindResetTimeView.
 */
protected int resetHour;
protected int resetMinute;

/**
 * Store view binder: one ButtonClickListener serves all three buttons, and the store clip is
 * queued after any playing voice has been cancelled.
 */
private final Animation.AnimationListener bindButtons(View view)
{
this.view = view;
ButtonClickListener listener = new ButtonClickListener(this);
view.findViewById(R.id.close_button).setOnClickListener(listener);
view.findViewById(R.id.buy_button).setOnClickListener(listener);
view.findViewById(R.id.restore_button).setOnClickListener(listener);
final VoicePlayer player = delusionvoice.voicePlayer;
// Cancelling and then waiting keeps the queued clip from overlapping a voice still in progress;
// exceptions while waiting are ignored.
if (player.isBusy())
{
player.cancel();
try
{
player.awaitFinish();
}
catch (Exception ignored) {}
}
player.queueQuery(9, "file_name=?", new String[] { "system32.mp3" }, true);
return openListener;
}

/**
 * Binds the close button and gives the main pager a fresh adapter from the activity's fragment
 * manager.
 */
static Animation.AnimationListener bindMainPager(MenuScreen screen, View view)
{
screen.view = view;
ActionButtonListener listener = new ActionButtonListener(screen);
view.findViewById(R.id.close_button).setOnClickListener(listener);
((ViewPager) view.findViewById(R.id.main_view_pager)).setAdapter(new MainPageAdapter(AbstractActivity.instance.getSupportFragmentManager()));
return screen.openListener;
}

/**
 * Writes the sleep time to bytes 16-17; with save false the write stays in memory, and with true
 * both bytes are written to file.
 */
static void storeTime(int hour, int minute, boolean save)
{
SaveData saveData = delusionvoice.saveData;
saveData.setByte(16, hour);
saveData.setByte(17, minute);
if (save)
{
saveData.saveToFile(16, 2);
}
}

/**
 * Queues the clip by file name without cancelling what is playing, unlike playTrack.
 */
public static final void playSound(String name)
{
delusionvoice.voicePlayer.queueQuery(9, "file_name=?", new String[] { name }, true);
}

static Animation.AnimationListener bindExtraPager(MenuScreen screen, View view)
{
screen.view = view;
ActionButtonListenerSecond listener = new ActionButtonListenerSecond(screen);
view.findViewById(R.id.close_button).setOnClickListener(listener);
((ViewPager) view.findViewById(R.id.view_pager)).setAdapter(new PageAdapter(AbstractActivity.instance.getSupportFragmentManager()));
return screen.openListener;
}

/**
 * Loads the store layout through the same handler path as switchLayout, but without pausing the
 * layers first.
 */
static void loadSubLayout(MenuScreen screen)
{
screen.loadLayout(R.layout.store);
}

static Animation.AnimationListener bindVolumeView(MenuScreen screen, View view)
{
screen.view = view;
ActionButtonListenerThird clickListener = new ActionButtonListenerThird(screen);
VolumeSeekListener seekListener = new VolumeSeekListener(screen);
view.findViewById(R.id.close_button).setOnClickListener(clickListener);
SeekBar seekBar = (SeekBar) view.findViewById(R.id.volume_seek_bar);
// The bar starts at the stored volume before its listener is attached, so this initial setProgress
// does not reach VolumeSeekListener.
seekBar.setProgress(delusionvoice.saveData.getVolume());
seekBar.setOnSeekBarChangeListener(seekListener);
return screen.openListener;
}

/**
 * Sleep-timer binder: uses a 24-hour picker and attaches TimeChangeListener, so edits are clamped
 * before ConfirmClickListener saves them.
 */
static Animation.AnimationListener bindTimeView(MenuScreen screen, View view)
{
screen.view = view;
ConfirmClickListener clickListener = new ConfirmClickListener(screen);
TimeChangeListener timeListener = new TimeChangeListener(screen);
SaveData saveData = delusionvoice.saveData;
screen.hour = saveData.bytes[16];
screen.minute = saveData.bytes[17];
// Rewrites the same values unsaved, so the file is written only when the view closes.
storeTime(screen.hour, screen.minute, false);
TimePicker picker = (TimePicker) view.findViewById(R.id.sleep_time_picker);
picker.setIs24HourView(true);
picker.setCurrentHour(screen.hour);
picker.setCurrentMinute(screen.minute);
picker.setOnTimeChangedListener(timeListener);
view.findViewById(R.id.close_button).setOnClickListener(clickListener);
return screen.openListener;
}

/**
 * Reset-time binder: unlike the sleep timer, the picker is 12-hour and has no change listener, so
 * any time can be saved.
 */
static Animation.AnimationListener bindResetTimeView(MenuScreen screen, View view)
{
screen.view = view;
AlarmTimeClickListener clickListener = new AlarmTimeClickListener(screen);
SaveData saveData = delusionvoice.saveData;
screen.resetHour = saveData.bytes[18];
screen.resetMinute = saveData.bytes[19];
storeResetTime(screen.resetHour, screen.resetMinute, false);
TimePicker picker = (TimePicker) view.findViewById(R.id.reset_time_picker);
picker.setIs24HourView(false);
picker.setCurrentHour(screen.resetHour);
picker.setCurrentMinute(screen.resetMinute);
view.findViewById(R.id.close_button).setOnClickListener(clickListener);
return screen.openListener;
}

static Animation.AnimationListener bindStoreView(MenuScreen screen, View view)
{
return screen.bindButtons(view);
}

/**
 * Pauses the four layers that exist. The stage scene is also deactivated, with a hold state of 1
 * or less reset to 0, and the touch scene stops taking input.
 */
final void pauseLayers()
{
TreeNode node = getChild(196608);
if (node != null)
{
node.pause();
}
node = getChild(262144);
if (node != null)
{
node.pause();
}
node = getChild(327680);
if (node != null)
{
StageScene scene = (StageScene) node;
scene.active = false;
// A hold state above 1 is kept, and lower values are cleared to 0.
if (scene.holdState <= 1)
{
scene.holdState = 0;
}
node.pause();
}
node = getChild(393216);
if (node != null)
{
TouchScene scene = (TouchScene) node;
scene.inputEnabled = false;
node.pause();
}
}

/**
 * Inflation happens later on the activity handler; the dispatcher gets this screen and the layout
 * id.
 */
final void loadLayout(int layoutId)
{
delusionvoice activity = delusionvoice.getInstance();
AnimationEndDispatcher dispatcher = new AnimationEndDispatcher(this, layoutId);
activity.handler.post(new ViewLoader(activity, layoutId, dispatcher));
}

public final void switchLayout(int layoutId)
{
// Layers are paused before the new layout starts loading.
pauseLayers();
loadLayout(layoutId);
}

/**
 * Sets a flag bit in byte 34 once. On the first flag of a cycle it also stamps tomorrow as the
 * reset date: month index year*12+month in bytes 29-32 and the day in byte 33.
 */
public static void setDailyFlag(int flag)
{
SaveData saveData = delusionvoice.saveData;
byte[] bytes = saveData.bytes;
byte previous = bytes[34];
// A bit that is already set causes no write at all.
if ((previous & flag) == 0)
{
bytes[34] = (byte) (bytes[34] | flag);
// A previous value of 0 means no flag was set since the last reset, so the whole date block 29-34
// is saved; otherwise only byte 34 is saved.
if (previous == 0)
{
Calendar calendar = Calendar.getInstance();
calendar.add(Calendar.DATE, 1);
int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
saveData.setResetMonth(month);
saveData.setByte(33, calendar.get(Calendar.DAY_OF_MONTH));
saveData.saveToFile(29, 6);
}
else
{
saveData.saveToFile(34, 1);
}
}
}

/**
 * Resumes the four layers that pauseLayers paused, but it does not set StageScene.active or
 * TouchScene.inputEnabled back.
 */
private final void resumeLayers()
{
TreeNode node = getChild(196608);
if (node != null)
{
node.resume();
}
node = getChild(262144);
if (node != null)
{
node.resume();
}
node = getChild(327680);
if (node != null)
{
node.resume();
}
node = getChild(393216);
if (node != null)
{
node.resume();
}
}

private static void clearConditionSix()
{
delusionvoice.voicePlayer.queueQuery(9, "condition=?", new String[] { "6" }, false);
}

/**
 * True while a popup view is bound.
 */
public final boolean hasContentView()
{
return view != null;
}

/**
 * The first call adds the button menu and the share button; later calls restart the existing
 * children instead of adding new ones.
 */
public final void showHomeLayers()
{
ButtonMenu menu = (ButtonMenu) getChild(524288);
if (menu == null)
{
menu = new ButtonMenu(this);
addChild(menu);
}
else
{
menu.reset();
menu.start();
}
ButtonSprite button = (ButtonSprite) getChild(266244);
if (button == null)
{
button = new ButtonSprite(266244, 8, 702, 64, 64);
button.setListener(this);
button.setFrames(0x4D, 0x4D, 0x4D, 0x4D, 0x00);
addChild(button);
}
else
{
button.start();
button.startDelayed(0);
}
}

/**
 * Counterpart of showHomeLayers: the menu is closed and the share button faded out, each only when
 * present.
 */
public final void hideHomeLayers()
{
ButtonMenu menu = (ButtonMenu) getChild(524288);
if (menu != null)
{
menu.close();
}
ButtonSprite button = (ButtonSprite) getChild(266244);
if (button != null)
{
button.startFadeOut();
}
}

public final void setSoundOn(boolean soundOn)
{
ButtonMenu menu = (ButtonMenu) getChild(524288);
if (menu != null)
{
// The sprite is cast without a null check, so the menu must already hold child 524290.
ButtonSprite button = (ButtonSprite) menu.getChild(524290);
if (soundOn)
{
button.start();
}
else
{
button.disable();
}
}
}

/**
 * Menu keys 524289-524293 open the five popup layouts through switchLayout; key 266244 is the
 * share button.
 */
@Override
public final void onEvent(TouchButton event)
{
switch (event.key)
{
case 524289:
switchLayout(R.layout.main_pager);
break;
case 524290:
switchLayout(R.layout.extra_pager);
break;
case 524291:
switchLayout(R.layout.volume);
break;
case 524292:
switchLayout(R.layout.sleep_timer);
break;
case 524293:
switchLayout(R.layout.reset_time);
break;
case 266244:
// The text is shareText, a space and the hashtag, URL-encoded; for example "a b" becomes
// "a+b+%23anmin_hizamakura".
StringBuilder sb = new StringBuilder();
if (shareText != null)
{
sb.append(shareText);
sb.append(" ");
}
sb.append("#anmin_hizamakura");
// Fallback used if encoding throws.
String url = "#anmin_hizamakura";
try
{
url = URLEncoder.encode(sb.toString(), "UTF-8");
}
catch (Exception ignored) {}
AbstractActivity.openUrl("https://twitter.com/intent/tweet?text=" + url);
event.start();
break;
}
}

@Override
public final boolean isFinished()
{
return true;
}

@Override
protected final void drawScreen()
{
AbstractActivity.gameFramework.setOrthography();
}

public final void returnToTitle()
{
// States below 20 (initial load and a return already under way) ignore the request.
if (state >= 20)
{
state = 10;
}
}

/**
 * Drops the references to the views, listeners, texts and snapshot buffer.
 */
@Override
protected final void releaseResources()
{
contentView = null;
view = null;
closeListener = null;
openListener = null;
shareText = null;
message = null;
savedBytes = null;
}

/**
 * Each call handles one step; the wait states (1, 11, 51, 61) poll until a thread, a fade or a
 * billing operation has finished.
 */
@Override
protected final void runStateMachine()
{
switch (state)
{
case 0:
{
// The sprite items are handed to taskRunner and its counters are reset before its thread starts;
// state 1 polls that thread.
addItems(spriteIds, spriteIds.length);
taskRunner.tasks.addAll(items);
TaskRunner task = taskRunner;
task.index = 0;
task.total = task.tasks.size();
task.elapsedTime = 0L;
task.startTime = System.currentTimeMillis();
task.thread = new Thread(task);
task.thread.start();
state++;
break;
}
case 1:
{
TaskRunner task = taskRunner;
boolean stopped;
// Stopped when the thread has ended or was never created; the ended thread reference is cleared.
if (task.thread != null)
{
if (task.thread.isAlive())
{
stopped = false;
}
else
{
task.thread = null;
stopped = true;
}
}
else
{
stopped = true;
}
if (stopped)
{
boolean showNotice = false;
// EndScreen is added and volume applied only when every sprite was loaded.
if (task.getProcessed() >= task.total)
{
showNotice = true;
}
if (taskRunner != null)
{
taskRunner.release();
taskRunner = null;
}
if (showNotice)
{
applyVolume();
SplashScene2.firstRun = true;
addChild(new EndScreen());
}
// State 20 is reached even when loading fell short, and only the volume and EndScreen are skipped.
state = 20;
}
break;
}
case 10:
{
if (view != null)
{
// Views are detached here and ClearStretchViews runs on the handler.
contentView = null;
view = null;
delusionvoice activity = delusionvoice.getInstance();
activity.handler.post(new ClearStretchViews(activity));
}
// Reuses fade 589830 if it exists, otherwise creates it; state 11 waits for the fade-in to finish.
FadeEffect fade = FadeEffect.getFade(this, 589830);
if (fade == null)
{
fade = new FadeEffect(589830, 4352, 0);
addChild(fade);
}
fade.setSpeed(2048);
fade.fadeIn(0);
state++;
break;
}
case 11:
{
FadeEffect fade = FadeEffect.getFade(this, 589830);
// Once the screen is covered, everything except the fade is marked dirty and the activity state is
// reset; state 12 then adds the intro and title and fades back out.
if (fade.isDone())
{
propagateDirtyExcept(fade);
delusionvoice activity = delusionvoice.getInstance();
activity.resetState();
activity.showPseudoAdView(false);
state++;
}
break;
}
case 12:
addChild(new IntroScreen());
addChild(new TitleScene());
FadeEffect.getFade(this, 589830).fadeOut();
state = 20;
break;
case 50:
{
// Without a network, the purchase flow is skipped in favour of the state 70 dialog.
if (Downloader.isNetworkAvailable())
{
playSound("system26.mp3");
BillingManager billingManager = delusionvoice.billingManager;
billingManager.prepare();
if (billingManager.purchaseListener == null)
{
billingManager.purchaseListener = new PurchaseCallback(billingManager);
}
// Each purchase attempt takes a new request code, which is stored on the helper for matching the
// activity result.
billingManager.requestCode++;
try
{
IabHelper helper = billingManager.iabHelper;
Activity hostActivity = AbstractActivity.instance;
int requestCode = billingManager.requestCode;
IabHelper.PurchaseFinishedListener listener = billingManager.purchaseListener;
helper.checkSetup("launchPurchaseFlow");
helper.startAsync("launchPurchaseFlow");
if ("inapp".equals("subs") && !helper.subscriptionsSupported)
{
BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
if (listener != null)
{
listener.onPurchaseFinished(result, null);
}
}
else
{
try
{
// Requests a buy intent for the single in-app item; a non-zero response reports failure to the
// listener without launching anything.
Bundle buyIntent = helper.billingService.getBuyIntent(3, helper.context.getPackageName(),
"com.cytezo.delusionvoice.extras1", "inapp", "payload");
int response = IabHelper.getResponseCode(buyIntent);
if (response != 0)
{
BillingResult result = new BillingResult(response, "Unable to buy item");
if (listener != null)
{
listener.onPurchaseFinished(result, null);
}
}
else
{
// Response 0: the pending intent is launched for result with the stored code, listener and item
// type.
PendingIntent pendingIntent = (PendingIntent) buyIntent.getParcelable("BUY_INTENT");
helper.requestCode = requestCode;
helper.pendingListener = listener;
helper.purchasingItemType = "inapp";
hostActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
}
}
catch (IntentSender.SendIntentException e)
{
e.printStackTrace();
BillingResult result = new BillingResult(-1004, "Failed to send intent.");
if (listener != null)
{
listener.onPurchaseFinished(result, null);
}
}
catch (RemoteException e)
{
e.printStackTrace();
BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
if (listener != null)
{
listener.onPurchaseFinished(result, null);
}
}
}
}
catch (Exception e)
{
// Any other exception is stored as setupResult code 5, and finish() ends the billing operation so
// that state 51 can proceed.
billingManager.setupResult = new BillingResult(5, e.toString());
billingManager.finish();
}
// Advances even after a failure, since state 51 reads the stored result.
state++;
}
else
{
state = 70;
}
break;
}
// Waits until billing is idle; result -1005 goes back to the open store view in state 30 with no
// dialog, and other results post a dialog and hold state 80.
case 51:
{
BillingManager billingManager = delusionvoice.billingManager;
if (!billingManager.isBusy())
{
purchaseSuccess = false;
state = 80;
int billingResponse = billingManager.setupResult.responseCode;
if (billingResponse == -1005)
{
state = 30;
}
else
{
titleRes = 0;
messageRes = 0;
// A successful purchase clears the daily flags in byte 34 and saves that byte before playing the
// clip.
if (billingManager.setupResult.isSuccess())
{
purchaseSuccess = true;
titleRes = R.string.purchase_done_title;
messageRes = R.string.purchase_done_message;
SaveData saveData = delusionvoice.saveData;
saveData.setByte(34, 0);
saveData.saveToFile(34, 1);
playTrack("system25.mp3");
}
else
{
titleRes = R.string.purchase_failed_title;
messageRes = R.string.purchase_failed_message;
clearConditionSix();
}
AbstractActivity.postToUiThread(new ShowErrorDialog(this));
}
}
break;
}
// Bytes 39-40 are copied under the save-data lock before the inventory refresh starts on its own
// thread, so that state 61 can see what the refresh changed.
case 60:
{
if (Downloader.isNetworkAvailable())
{
SaveData saveData = delusionvoice.saveData;
byte[] bytes = saveData.lockBytes();
int i = 0;
for (int j = 39; j < 41; i++, j++)
{
savedBytes[i] = bytes[j];
}
saveData.unlock();
BillingManager billingManager = delusionvoice.billingManager;
billingManager.prepare();
if (billingManager.inventoryListener == null)
{
billingManager.inventoryListener = new InventoryHandler(billingManager);
}
try
{
IabHelper helper = billingManager.iabHelper;
IabHelper.InventoryListener listener = billingManager.inventoryListener;
helper.checkSetup("queryInventory");
helper.startAsync("refresh inventory");
// The refresh runs off this thread; state 61 polls billingManager.isBusy for it to finish.
new Thread(new RefreshTask(helper, listener)).start();
}
catch (Exception e)
{
billingManager.purchaseResult = new BillingResult(5, e.toString());
billingManager.finish();
}
state++;
}
else
{
state = 70;
}
break;
}
// Same flow as state 51, but it reads purchaseResult and builds the message text itself.
case 61:
{
BillingManager billingManager = delusionvoice.billingManager;
if (!billingManager.isBusy())
{
purchaseSuccess = false;
state = 80;
int billingResponse = billingManager.purchaseResult.responseCode;
if (billingResponse == -1005)
{
state = 30;
}
else
{
titleRes = 0;
message = null;
if (billingManager.purchaseResult.isSuccess())
{
SaveData saveData = delusionvoice.saveData;
byte[] bytes = saveData.lockBytes();
// Count the entries that changed to a non-zero value since the query started
int newParts = 0;
int j = 39;
for (int i = 0; j < 41; j++, i++)
{
if (savedBytes[i] != bytes[j] && bytes[j] != 0)
{
newParts++;
}
}
saveData.unlock();
titleRes = R.string.restore_title;
// For example, snapshot {0,0} and current {1,0} give newParts 1, the count message and
// purchaseSuccess true; {1,0} to {1,0} gives the nothing message.
if (newParts <= 0)
{
message = AbstractActivity.getAppString(R.string.restore_nothing);
}
else
{
purchaseSuccess = true;
message = String.format(AbstractActivity.getAppString(R.string.restore_count), newParts);
}
playTrack("system25.mp3");
}
else
{
titleRes = R.string.restore_failed_title;
message = AbstractActivity.getAppString(R.string.restore_failed_message);
clearConditionSix();
}
AbstractActivity.postToUiThread(new ShowWarningDialog(this));
}
}
break;
}
// Reached from states 50 and 60 without a network: this shows a dialog and holds state 80.
case 70:
purchaseSuccess = false;
state = 80;
AbstractActivity.postToUiThread(new ShowConfirmDialog(this));
playTrack("system11.mp3");
break;
// Closing a popup: state 20 is set before the close animation is posted, so the click listeners,
// which need 30, ignore further taps.
case 90:
{
resumeLayers();
state = 20;
if (view != null)
{
AbstractActivity.postToUiThread(new AnimationEndRunnable(this, closeListener));
}
break;
}
// Leaving the exit dialog: layers resume and the state saved from 20 or 30 returns.
case 110:
resumeLayers();
state = savedState;
break;
case 20:
case 30:
// A newly pressed key with bit 0x400000 stores the state, pauses the layers and opens the exit
// dialog in state 100; the sound plays only when no voice is busy.
if ((KeyguardState.instance.newlyPressedKeys & 0x400000) != 0)
{
savedState = state;
state = 100;
pauseLayers();
if (!delusionvoice.voicePlayer.isBusy())
{
playSound("system10.mp3");
}
AbstractActivity.postToUiThread(new ShowExitDialog(this));
}
break;
}
}

/**
 * Interrupts any voice in progress and waits for it, then queues the named file.
 */
private static void playTrack(String name)
{
VoicePlayer player = delusionvoice.voicePlayer;
if (player.isBusy())
{
player.cancel();
try
{
player.awaitFinish();
}
catch (Exception ignored) {}
}
player.queueQuery(9, "file_name=?", new String[] { name }, true);
}

// Once the stored date and time have passed, moves the next reset to tomorrow and clears the daily flags
public static boolean checkAndReschedule()
{
// Compares in order the month index (year*12+month, bytes 29-32), the day (byte 33), the hour
// (byte 18) and the minute (byte 19). For example, with the same date and a stored 7:30, 7:30
// counts as passed and 7:29 does not.
boolean rescheduled = false;
Calendar calendar = Calendar.getInstance();
int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
SaveData saveData = delusionvoice.saveData;
int resetMonth = LittleEndianReader.readInt(saveData.bytes, 29);
boolean afterDate = false;
if (month >= resetMonth)
{
if (month > resetMonth)
{
afterDate = true;
}
else
{
byte resetDay = saveData.bytes[33];
int day = calendar.get(Calendar.DATE);
if (day >= resetDay)
{
if (day > resetDay)
{
afterDate = true;
}
else
{
byte resetHour = saveData.bytes[18];
int hour = calendar.get(Calendar.HOUR_OF_DAY);
if (hour >= resetHour)
{
if (hour > resetHour)
{
afterDate = true;
}
else
{
byte resetMinute = saveData.bytes[19];
if (calendar.get(Calendar.MINUTE) >= resetMinute)
{
afterDate = true;
}
}
}
}
}
}
}
// Tomorrow becomes the new reset date, byte 34 is cleared and bytes 29-34 are saved; the result
// reports whether this happened.
if (afterDate)
{
calendar.add(Calendar.DATE, 1);
month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
saveData.setResetMonth(month);
saveData.setByte(33, calendar.get(Calendar.DATE));
saveData.setByte(34, 0);
saveData.saveToFile(29, 6);
rescheduled = true;
}
return rescheduled;
}

/**
 * Writes the reset time to bytes 18-19; only with save true are the two bytes written to file.
 */
static void storeResetTime(int hour, int minute, boolean save)
{
SaveData saveData = delusionvoice.saveData;
saveData.setByte(18, hour);
saveData.setByte(19, minute);
if (save)
{
saveData.saveToFile(18, 2);
}
}

public static final void clearConditionSeven()
{
delusionvoice.voicePlayer.queueQuery(9, "condition=?", new String[] { "7" }, false);
}

/**
 * Byte 14 non-zero mutes. Otherwise the volume is scaled by 0.01, so 75 gives gain 0.75 on sources
 * 0-2.
 */
public static void applyVolume()
{
SaveData saveData = delusionvoice.saveData;
float gain;
if (saveData.bytes[14] != 0)
{
gain = 0.0f;
}
else
{
gain = saveData.getVolume();
}
// Gain is scaled to 0.0-1.0 after the mute check, so a muted setting gives 0.
gain *= 0.01f;
ALDevice device = ALDevice.m_this;
device.get_source(0).set_gain(gain);
device.get_source(1).set_gain(gain);
device.get_source(2).set_gain(gain);
}
}
