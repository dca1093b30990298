package com.cytezo.delusionvoice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.cytezo.delusionvoice.view.PseudoAdView;
import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;
import com.cytezo.system.oal.ALStream;
import com.cytezo.system.oal.AssetLoadHelper;
import com.cytezo.system.view.RelativeViewGroup;
import com.cytezo.system.view.StretchViewGroup;

import java.util.Arrays;
import java.util.Timer;

import unnamed.BillingManager;
import unnamed.BillingResult;
import unnamed.BillingServiceConnection;
import unnamed.DismissLoadingDialog;
import unnamed.ShowLoadingDialog;
import unnamed.IabHelper;
import unnamed.LayerSet;
import unnamed.MenuScreen;
import unnamed.AdViewToggler;
import unnamed.ShowConfirmDialog2;
import unnamed.FileUtils;
import unnamed.NodePool;
import unnamed.ReminderTask;
import unnamed.SaveData;
import unnamed.SetupListener;
import unnamed.SpeechScene;
import unnamed.TimerListener;
import unnamed.VoicePlayer;
import unnamed.WordsDatabaseHelper;

/**
 * main activity
 */
public final class delusionvoice extends AbstractActivity implements TimerListener, SensorEventListener, Runnable
{

	////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	////////////////////////////////////////////////////////////////

	private static final String SAVEDATA_FILENAME    = "delusionvoice.sav";
	private static final String SAVEDATA_VERSION     = "1.0.0";
	private static final int SAVEDATA_VERSION_SIZE   = 12;


	////////////////////////////////////////////////////////////////
	//
	// Variables
	//
	////////////////////////////////////////////////////////////////

	/**
	 * save data
	 */
	public static SaveData saveData = null;

	/**
	 * in-app billing
	 */
	public static BillingManager billingManager = null;

	/**
	 * words collection data
	 */
	public static WordsDatabaseHelper wordsDatabase = null;

	/**
	 * the voice player: plays the voice clips and queries the words database
	 */
	public static VoicePlayer voicePlayer = null;

	/**
	 * SE streaming output
	 */
	public static ALStream seStream = null;


	////////////////////////////////////////////////////////////////
	//
	// Variables for GUI
	//
	////////////////////////////////////////////////////////////////

	/**
	 * ad container
	 */
	public RelativeViewGroup adContainer;

	/**
	 * stretch container
	 */
	public StretchViewGroup stretchContainer;

	/**
	 * dialog
	 */
	public Dialog dialog;


	////////////////////////////////////////////////////////////////
	//
	// Variables initialized in onCreate
	//
	////////////////////////////////////////////////////////////////

	/**
	 * count of pending start notifications
	 */
	protected int waitCount;

	/**
	 * interval timer
	 */
	protected Timer reminderTimer;

	/**
	 * float values of sensor
	 */
	protected float[] filterValues;

	/**
	 * sensor setup flags
	 */
	protected int sensorFlags;

	/**
	 * sensor manager
	 */
	protected SensorManager sensorManager;

	/**
	 * pseudo AdView
	 */
	public PseudoAdView pseudoAdView;

	/**
	 * thread for init
	 */
	protected Thread initThread;

	/**
	 * last pause time
	 */
	public long lastPauseTime;

	/**
	 * last sensor event time
	 */
	protected long lastSensorTime;


	////////////////////////////////////////////////////////////////
	//
	// initializer
	//
	////////////////////////////////////////////////////////////////

	/**
	 * get resource XML
	 * @param res layout resource
	 * @param root root view
	 * @return inflated view
	 */
	public static View inflateView(final int res, final ViewGroup root)
	{
		// The root supplies layout params only; the inflated view is not attached to it.
		return instance.getLayoutInflater().inflate(res, root, false);
	}


	////////////////////////////////////////////////////////////////
	//
	// getter
	//
	////////////////////////////////////////////////////////////////

	/**
	 * filter value getter
	 * @return filter values
	 */
	public final float[] getFilterValues()
	{
		return filterValues;
	}

	/**
	 * return the instance object
	 * @return AbstractActivity instance
	 */
	public static final delusionvoice getInstance()
	{
		return (delusionvoice)instance;
	}


	////////////////////////////////////////////////////////////////
	//
	// instance methods
	//
	////////////////////////////////////////////////////////////////

	/**
	 * get window layout params
	 * @return layout params
	 */
	public static RelativeLayout.LayoutParams getWrapLayoutParams()
	{
		return newWrapLayoutParams();
	}

	/**
	 * get window layout params
	 * @return layout params
	 */
	private static RelativeLayout.LayoutParams newWrapLayoutParams()
	{
		return new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * cancel timer
	 */
	private final void cancelTimer()
	{
		if(reminderTimer != null)
		{
			reminderTimer.cancel();
			// purge drops the cancelled tasks so the timer holds no reference to this activity.
			reminderTimer.purge();
			reminderTimer = null;
		}
	}

	/**
	 * increment wait count and post start notification
	 */
	@Override
	public final void onGameStart()
	{
		waitCount++;
		handler.post(new ShowLoadingDialog(this));
	}

	/**
	 * decrement wait count, post resume notification when it reaches zero
	 */
	@Override
	public final void onGameResume()
	{
		// The resume notification goes out only on the call that takes the count from 1 to 0;
		// calls made while the count is already zero are ignored.
		if(waitCount > 0 && --waitCount <= 0)
			handler.post(new DismissLoadingDialog(this));
	}

	/**
	 * remove StretchView
	 * @param index index
	 */
	public final void removeStretchView(final int index)
	{
		// A negative index removes every child, and an index past the end removes nothing. Once
		// the stretch container is empty, it is detached from adContainer.
		if(index < 0)
			stretchContainer.removeAllViews();
		else if(index < stretchContainer.getChildCount())
			stretchContainer.removeViewAt(index);
		if(stretchContainer.getChildCount() <= 0)
			adContainer.removeView(stretchContainer);
	}

	/**
	 * post the confirm dialog
	 * @param layer layer whose buttons every outcome of the dialog re-arms
	 */
	public final void showConfirmDialog(final LayerSet layer)
	{
		handler.post(new ShowConfirmDialog2(this, layer));
	}

	/**
	 * ad dispatch notification
	 * @param view AdView
	 */
	@Override
	public final void onAdAttached(final AdView view)
	{
		//filter attached view
		for(int i = adContainer.getChildCount() - 1; i >= 0; --i)
		{
			// A view that is already a child is not added a second time.
			if(view == adContainer.getChildAt(i))
				return;
		}
		//attach view
		view.setVisibility(View.VISIBLE);
		view.requestLayout();
		RelativeLayout.LayoutParams lp = newWrapLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, gameFramework.getId());
		// The top margin leaves 100/960 of the surface height as the ad band. With a height of
		// 1920 it is 1920 - 192000/960 = 1720. Multiplying before dividing keeps the integer
		// result exact.
		lp.setMargins(0, gameFramework.surfaceHeight
			- (gameFramework.surfaceHeight * 100) / 960, 0, 0);
		adContainer.addView(view, lp);
	}

	/**
	 * ad detach notification
	 * @param view AdView
	 */
	@Override
	public final void onAdDetached(final AdView view)
	{
		//filter attached view
		for(int i = adContainer.getChildCount() - 1; i >= 0; --i)
		{
			if(view == adContainer.getChildAt(i))
			{
				view.destroyDrawingCache();
				view.setVisibility(View.INVISIBLE);
				adContainer.removeView(view);
				break;
			}
		}
	}

	/**
	 * post the fade-in (true) or fade-out of the pseudo AdView
	 * @param show true to show
	 */
	public final void showPseudoAdView(final boolean show)
	{
		handler.post(new AdViewToggler(this, show));
	}

	/**
	 * reset ad state on the way back to the title: hide the banner
	 */
	public final void resetState()
	{
		hideBanner();
	}

	/**
	 * prepare save data
	 * @return always true
	 */
	@Override
	public final boolean isGameReady()
	{
		//prepare save data
		boolean needsMigrate;
		// When no header can be read, the first 45 bytes are reset to defaults and the file is
		// rewritten with the current version.
		if(!FileUtils.readHeader(SAVEDATA_FILENAME, saveData.bytes))
		{
			//no file is found
			needsMigrate = true;
			//set default values
			Arrays.fill(saveData.bytes, 0, 45, (byte)0);
			// Offsets 12 and 17 lie just past the 12-byte version header.
			saveData.setByte(12, 50);
			saveData.setByte(17, 30);
		}
		else
		{
			//get version string
			final String version = new String(saveData.bytes, 0, SAVEDATA_VERSION_SIZE).trim();
			// trim() also strips the zero bytes padding the stored version, so "1.0.0" followed by
			// seven zeros compares equal.
			needsMigrate = !SAVEDATA_VERSION.equals(version);
		}
		//fill in version
		if(needsMigrate)
		{
			byte[] src = SAVEDATA_VERSION.getBytes();
			int size = src.length;
			// "1.0.0" fills bytes 0 to 4; bytes 5 to 11 are then zeroed, so the header is always
			// 12 bytes long.
			System.arraycopy(src, 0, saveData.bytes, 0, size);
			if(size < SAVEDATA_VERSION_SIZE)
				Arrays.fill(saveData.bytes, size, SAVEDATA_VERSION_SIZE, (byte)0);
		}
		// The file is written only when it was missing or held another version; a matching file is
		// left as it is.
		if(needsMigrate)
			saveData.saveToFile(0, 45);
		return true;
	}

	/**
	 * runs one of the start actions of GameFramework's start-up
	 * @param action action number
	 * @return done
	 */
	@Override
	public final boolean runStartAction(final int action)
	{
		// Returning false means the action is not done yet. Action 2 stays undone while the init
		// thread runs, and action 3 while billing is busy.
		switch(action)
		{
		case 1:
			{
				//start billing setup
				BillingManager manager = billingManager;
				manager.prepare();
				IabHelper helper = manager.iabHelper;
				IabHelper.SetupFinishedListener listener = new SetupListener(manager);
				// Billing setup can run only once per helper, so action 1 must not be run again
				// while this helper exists.
				if(helper.setupDone)
					throw new IllegalStateException("IAB helper is already set up.");
				helper.serviceConnection = new BillingServiceConnection(helper, listener);
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				// The service is bound only if some service resolves the intent. Otherwise the
				// listener is told at once, with result code 3.
				if(!helper.context.getPackageManager().queryIntentServices(intent, 0).isEmpty())
					helper.context.bindService(intent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
				else
					listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
			}
			// Loading of the words database and the click sound runs off the UI thread; action 2
			// waits for it to finish.
			initThread = new Thread(this);
			initThread.start();
		break;
		case 2:
			if(initThread.isAlive())
				return false;
			initThread = null;
			voicePlayer = new VoicePlayer();
		break;
		case 3:
			if(billingManager.isBusy())
				return false;
		break;
		case 4:
			onGameResume();
		break;
		default:
			return false;
		}
		return true;
	}


	////////////////////////////////////////////////////////////////
	//
	// AbstractActivity methods
	//
	////////////////////////////////////////////////////////////////

	/*
	 * final Activity.onActivityResult() -- delegated
	 */
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// The billing manager gets the first chance at every activity result.
		if(!billingManager.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * final Activity.onAttachedToWindow() -- delegated
	 */
	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	/*
	 * final Activity.onConfigurationChanged() -- delegated
	 */
	@Override
	public final void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * final Activity.onCreate() -- delegated
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		// Orientation is locked before super.onCreate so the window is created in portrait from
		// the start.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		//init variables
		this.waitCount = 0;
		// Leaves one pending start notification; the resume notification is posted only after a
		// matching onGameResume, which runStartAction runs for action 4.
		onGameStart();
		this.adContainer = new RelativeViewGroup(getApplicationContext());
		this.stretchContainer = new StretchViewGroup(getApplicationContext());
		this.saveData = new SaveData();
		this.billingManager = new BillingManager(this);
		this.reminderTimer = null;
		this.filterValues = new float[3];
		this.lastSensorTime = 0;
		this.sensorFlags = 0;
		this.sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		this.pseudoAdView = null;
		//set contentView
		setContentView(adContainer);
		//collect garbage
		collectGarbage();
	}

	/*
	 * final Activity.onCreateOptionsMenu() -- delegated
	 */
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu)
	{
		// result[1] is never set, so this always returns false and no options menu is shown.
		boolean[] result = new boolean[]{false, false};
		adContainer.getChildAt(0);
		if(result[1])
		{
			result[0] = super.onCreateOptionsMenu(menu);
		}
		return result[0];
	}

	/*
	 * final Activity.onDestroy() -- delegated
	 */
	@Override
	public final void onDestroy()
	{
		//release resources
		//terminate reminder timer
		cancelTimer();
		// The init thread is joined before wordsDatabase and seStream are cleared below, so run()
		// cannot assign them after cleanup. Interruption and join errors are ignored.
		if(initThread != null)
		{
			//join init thread
			try
			{
				initThread.interrupt();
				initThread.join();
			}
			catch(Exception e)
			{
			}
			initThread = null;
		}
		//release GameFramework
		if(gameFramework != null)
		{
			GameFramework framework = gameFramework;
			// Teardown holds the framework lock, the same lock onTimer takes, so a timer callback
			// never sees a half-disposed sprite tree.
			synchronized(framework)
			{
				if(framework.spriteManager != null)
				{
					NodePool pool = framework.spriteManager;
					pool.destroy();
					framework.spriteManager = null;
				}
				framework.closeVoiceFile(true);
				framework.clearResources(true);
			}
			gameFramework = null;
		}
		//unregister dialog
		if(dialog != null)
		{
			dialog = null;
		}
		//remove RelativeViewGroup
		if(stretchContainer != null)
		{
			stretchContainer.removeAllViews();
			stretchContainer = null;
		}
		if(adContainer != null)
		{
			adContainer.removeAllViews();
			adContainer = null;
		}
		//clear sensor manager
		sensorManager = null;
		filterValues = null;
		//destroy audio streams
		seStream = null;
		if(voicePlayer != null)
		{
			voicePlayer.shutdown();
			voicePlayer = null;
		}
		if(wordsDatabase != null)
		{
			wordsDatabase.close();
			wordsDatabase = null;
		}
		//release billing
		if(billingManager != null)
		{
			BillingManager manager = billingManager;
			if(manager.iabHelper != null)
			{
				IabHelper helper = manager.iabHelper;
				helper.setupDone = false;
				if(helper.serviceConnection != null)
				{
					if(helper.context != null)
					{
						// unbindService throws IllegalArgumentException when the connection is not
						// bound; that case is ignored.
						try
						{
							helper.context.unbindService(helper.serviceConnection);
						}
						catch(IllegalArgumentException e)
						{
						}
					}
					helper.serviceConnection = null;
					helper.billingService = null;
					helper.pendingListener = null;
				}
				manager.iabHelper = null;
			}
			manager.activity = null;
			manager.listener = null;
			billingManager = null;
		}
		saveData = null;
		//dispose
		super.onDestroy();
	}

	/*
	 * final Activity.onNewIntent() -- delegated
	 */
	@Override
	public final void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
	}

	/*
	 * final Activity.onOptionsItemSelected() -- delegated
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean[] result = new boolean[]{false, false};
		adContainer.getChildAt(0);
		if(result[1])
		{
			result[0] = super.onOptionsItemSelected(item);
		}
		return result[0];
	}

	/*
	 * final Activity.onPause() -- delegated
	 */
	@Override
	public final void onPause()
	{
		//pause game
		if(gameFramework != null)
		{
			gameFramework.pause();
		}
		//register interval timer
		if(reminderTimer == null)
		{
			// One-shot reminder after intervalMillis. It is created only if none is pending, and
			// onResume cancels it.
			ReminderTask reminder = new ReminderTask(this);
			reminderTimer = new Timer();
			reminderTimer.schedule(reminder, reminder.intervalMillis);
		}
		//disable sensor
		if(sensorFlags != 0 && sensorManager != null)
		{
			sensorManager.unregisterListener(this);
			sensorFlags = 0;
		}
		//get pause time
		lastPauseTime = System.currentTimeMillis();
		//dispose
		super.onPause();
	}

	/*
	 * final Activity.onPostCreate() -- delegated
	 */
	@Override
	public final void onPostCreate(final Bundle savedInstanceState)
	{
		//init
		super.onPostCreate(savedInstanceState);
		//add menu screen
		NodePool pool = gameFramework.spriteManager;
		MenuScreen menu = new MenuScreen();
		pool.addChild(menu);
		//set GameFramework into main panel
		GameFramework framework = gameFramework;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The ad container is emptied and the framework is put at index 0, so later ads stack
		// above it.
		adContainer.removeAllViews();
		adContainer.addView(framework, 0, newWrapLayoutParams());
	}

	/*
	 * final Activity.onPostResume() -- delegated
	 */
	@Override
	public final void onPostResume()
	{
		super.onPostResume();
	}

	/*
	 * final Activity.onRestart() -- delegated
	 */
	@Override
	public final void onRestart()
	{
		super.onRestart();
	}

	/*
	 * final Activity.onRestoreInstanceState() -- delegated
	 */
	@Override
	public final void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * final Activity.onResume() -- delegated
	 */
	@Override
	public final void onResume()
	{
		//terminate reminder timer
		cancelTimer();
		//garbage collection
		collectGarbage();
		super.onResume();
		SpeechScene scene = SpeechScene.fromHost(gameFramework.spriteManager);
		if(scene != null)
		{
			scene.boostSpeed();
		}
		//setup orientation sensor
		for(Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ORIENTATION))
		{
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			sensorFlags |= 3;
			break;
		}
		//resume game
		if(gameFramework != null)
		{
			gameFramework.resume();
		}
	}

	/*
	 * final Activity.onSaveInstanceState() -- delegated
	 */
	@Override
	public final void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/*
	 * final Activity.onStart() -- delegated
	 */
	@Override
	public final void onStart()
	{
		super.onStart();
	}

	/*
	 * final Activity.onStop() -- delegated
	 */
	@Override
	public final void onStop()
	{
		super.onStop();
	}

	/*
	 * final Activity.onUserInteraction() -- delegated
	 */
	@Override
	public final void onUserInteraction()
	{
	}

	/*
	 * final Activity.onUserLeaveHint() -- delegated
	 */
	@Override
	public final void onUserLeaveHint()
	{
	}

	/**
	 * callback for interval timer
	 */
	@Override
	public final void onTimer()
	{
		// Runs on the Timer thread, so it takes the framework lock before touching the sprite
		// tree. Child 1 is used only if present.
		synchronized(gameFramework)
		{
			NodePool pool = gameFramework.spriteManager;
			MenuScreen window = (MenuScreen)pool.getChild(1);
			if(window != null)
			{
				window.returnToTitle();
			}
		}
	}

	/*
	 * remove specified child view
	 * @param child
	 */
	public final void removeView(final View child)
	{
		stretchContainer.removeView(child);
		if(stretchContainer.getChildCount() <= 0)
			adContainer.removeView(stretchContainer);
	}

	/*
	 * final SensorEventListener.onAccuracyChanged() -- delegated
	 */
	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
	}

	/*
	 * final SensorEventListener.onSensorChanged() -- delegated
	 */
	@Override
	public final void onSensorChanged(final SensorEvent event)
	{
		switch(event.sensor.getType())
		{
		case Sensor.TYPE_ORIENTATION:
			//do filtering
			if(lastSensorTime > 0)
			{
				// Timestamps are in nanoseconds, so dt is in seconds, at most 1. The filter blends in
				// the new reading with weight dt; events 0.06 s apart give 94% old value and 6% new.
				final float dt = Math.min(1.0f, (float)(event.timestamp - lastSensorTime) * 0.000000001f);
				final float ft = 1.0f - dt;
				// Slot 0 takes values[2] and slot 1 takes values[1]; slot 2 is never written here.
				filterValues[0] = filterValues[0] * ft + event.values[2] * dt;
				filterValues[1] = filterValues[1] * ft + event.values[1] * dt;
			}
			//store last sensor time
			lastSensorTime = event.timestamp;
		break;
		default:
		break;
		}
	}

	/*
	 * thread running process
	 */
	@Override
	public final void run()
	{
		// Any failure is swallowed, so wordsDatabase or seStream may stay null after this thread
		// ends.
		try
		{
			wordsDatabase = new WordsDatabaseHelper(getApplicationContext());
			seStream = ALStream.factory(
				"se_click02.mp3",
				new AssetLoadHelper("se_click02.mp3"),
				false);
		}
		catch(Exception e)
		{
		}
	}
}
