/*
 * Base game activity that ties the native audio device, the GL rendering framework, sprite
 * storage, Back/Menu key state and a banner ad to the Android lifecycle. onCreate publishes the
 * activity in the static instance and creates the UI-thread handler that the static helpers and ad
 * callbacks post through. onPostCreate then builds the shared singletons and the ad view, onStop
 * halts rendering and frees GL-side resources, and onDestroy tears down the rest and clears
 * instance and handler. Subclasses supply the game start, resume, readiness and ad attach/detach
 * hooks.
 */
package com.cytezo.system;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cytezo.system.oal.ALDevice;

import unnamed.AdDestroyTask;
import unnamed.IdleTask;
import unnamed.ShowAdTask;
import unnamed.HideAdTask;
import unnamed.AdFailTask;
import unnamed.AdLoadTask;
import unnamed.KeyguardState;
import unnamed.TouchState;
import unnamed.TextRenderer;
import unnamed.GlTextureCache;
import unnamed.GlCommandQueue;
import unnamed.Label;
import unnamed.Sprite;
import unnamed.NodePool;

/**
 * ゲームのActivity
 *
 * 広告表示にGoogle Play Servicesを使用
 */
public abstract class AbstractActivity extends FragmentActivity
{
  /**
   * インスタンス
   */
  public static AbstractActivity instance = null;

  /**
   * ゲームフレームワーク
   */
  public static GameFramework gameFramework = null;

  /**
   * スプライトリソース
   */
  public static Sprite[] sprites = null;

  /* スプライトリソース解放要求 */
  public static boolean spriteReleasePending = false;

  /* Back キーのビット */
  private static final int KEY_MODE_BACK = 0x400000;

  /* Menu キーのビット */
  private static final int KEY_MODE_MENU = 0x200000;

  static
  {
    // Loads the native library once, when the class is first initialized, before any method of
    // this activity runs.
    System.loadLibrary( "openalx" );
  }

  /*--------------------------------------------------*/
  /*  公共                                            */
  /*--------------------------------------------------*/

  /**
   * アプリケーションのリソースにある文字列を取得
   * 
   * @param id 文字列の識別子
   *
   * @return アプリケーションのリソースにある文字列
   */
  public static final String getAppString( int id )
  {
    // Reads the static instance, so this and the other static helpers need an activity between
    // onCreate, which sets it, and onDestroy, which clears it; otherwise they throw
    // NullPointerException.
    return instance.getString( id );
  }

  /**
   * UIスレッドにJob追加
   *
   * @param job Job
   */
  public static final void postToUiThread( Runnable job )
  {
    // The handler was created on the UI thread in onCreate, so jobs posted from any thread run
    // there, in the order they were posted.
    instance.handler.post( job );
  }

  /**
   * URLを開く
   * 
   * @param url URL
   */
  public static final void openUrl( String url )
  {
    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ));
    // The intent is started from the activity rather than the application context, so it needs no
    // new-task flag.
    instance.startActivity( intent );
  }

  /**
   * スプライトリソース解放
   */
  public static final void releaseSprites()
  {
    // Does nothing unless a release was requested. The flag is cleared first, so one request gives
    // one pass.
    if ( spriteReleasePending )
    {
      spriteReleasePending = false;

      if ( sprites != null )
      {
        // Walks slots 90 down to 0, the same 91 slots that onPostCreate allocates.
        for ( int i = 91; --i >= 0; )
        {
          final Sprite sprite = sprites[ i ];

          // Releases only sprites whose refCount is zero or below; sprites still referenced stay
          // in their slots until a later request.
          if (( sprite != null ) && ( 0 >= sprite.refCount ))
          {
            if ( sprites[ i ] != null )
            {
              sprites[ i ].release();
              // Clearing the slot lets the collectGarbage call that follows reclaim the sprite
              // object.
              sprites[ i ] = null;
            }
          }
        }
      }

      // This runs even when sprites is null.
      collectGarbage();
    }
  }

  /**
   * ガベージコレクション実行
   */
  public static final void collectGarbage()
  {
    // The first gc finds unreachable objects, and runFinalization then runs their finalizers. The
    // second gc can reclaim what those finalizers let go. The yields give other threads a turn
    // between the steps.
    System.gc();

    Thread.yield();
    System.runFinalization();
    Thread.yield();

    System.gc();

    Thread.yield();
  }

  /**
   * アイドルタスクをUIスレッドにpost
   */
  public static final void queueIdleTask()
  {
    // Always posted rather than run inline, so IdleTask runs on the UI thread after the jobs
    // already queued.
    postToUiThread( new IdleTask());
  }

  /**
   * リソース読込とフレームワークへの通知
   */
  public abstract void onGameStart();

  /**
   * アプリケーション再開時の事後処理
   */
  public abstract void onGameResume();

  /**
   * 広告View接続時の事後処理
   *
   * @param adView Ad View
   */
  public abstract void onAdAttached( AdView adView );

  /**
   * 広告View切断時の事後処理
   *
   * @param adView Ad View
   */
  public abstract void onAdDetached( AdView adView );

  /**
   * 広告表示
   */
  public final void showBanner()
  {
    // adState and displayState become 1 (visible) at once, so readers see the new state even
    // before ShowAdTask runs on the UI thread.
    loading      = false;
    adState      = 1;
    displayState = 1;

    handler.post( new ShowAdTask( this ));
  }

  /**
   * 準備完了
   *
   * @return 準備完了の場合true
   */
  public abstract boolean isGameReady();

  /**
   * 起動処理
   *
   * @param action 処理番号
   *
   * @return 処理した場合true
   */
  public abstract boolean runStartAction( int action );

  /**
   * 広告非表示
   */
  public final void hideBanner()
  {
    // Both states become -1 immediately, while the view work happens later in HideAdTask on the UI
    // thread.
    adState      = -1;
    displayState = -1;

    handler.post( new HideAdTask( this ));
  }

  /**
   * ハードキーディスパッチ
   *
   * @param event キーイベント
   *
   * @return Back/Menu キーを処理した場合はtrue, それ以外は上位クラスの結果
   */
  @Override
  public boolean dispatchKeyEvent( KeyEvent event )
  {
    // With mode 0, ~mode keeps every bit, so the down branch simply ORs the key bit into
    // keyguard.heldKeys.
    final int mode      = 0;
    final int keyCode   = event.getKeyCode();
    final int action    = event.getAction();
    boolean   handled   = false;
    int       intention = 0; // 解釈

    KeyguardState keyguard = KeyguardState.instance;

    switch ( action )
    {
      // This branch consumes Back and Menu presses; any other key press falls through to the
      // framework default.
      case KeyEvent.ACTION_DOWN:
        switch ( keyCode )
        {
          case KeyEvent.KEYCODE_BACK: intention = KEY_MODE_BACK; break;
          case KeyEvent.KEYCODE_MENU: intention = KEY_MODE_MENU; break;
        }

        if ( intention != 0 )
        {
          // pressedKeys is only ever ORed here, so it keeps every Back/Menu press. heldKeys loses the
          // bit on key up, so it holds the keys currently down.
          keyguard.pressedKeys |= intention;
          // Example: with Menu held (0x200000), pressing Back gives heldKeys 0x600000.
          keyguard.heldKeys = ( keyguard.heldKeys & ~mode ) | intention;
          handled = true;
        }

        if ( handled )
        {
          return true;
        }

        break;

      case KeyEvent.ACTION_UP:
        switch ( keyCode )
        {
          // Key releases store the complement, so the AND below clears only that key's bit;
          // 0xFFFFFFFF marks any other key as not handled here.
          case KeyEvent.KEYCODE_BACK: intention = ~KEY_MODE_BACK; break;
          case KeyEvent.KEYCODE_MENU: intention = ~KEY_MODE_MENU; break;
          default:                    intention = 0xFFFFFFFF;     break;
        }

        if ( intention != 0xFFFFFFFF )
        {
          // Example: with heldKeys at 0x600000, releasing Back gives 0x600000 & ~0x400000 =
          // 0x200000.
          keyguard.heldKeys &= intention;
          handled = true;
        }

        if ( handled )
        {
          return true;
        }

        break;
    }

    // Other keys, and actions other than down and up, end here.
    return super.dispatchKeyEvent( event );
  }

  /*--------------------------------------------------*/
  /*  フィールド                                      */
  /*--------------------------------------------------*/

  /* メインスレッドのハンドラ */
  public Handler handler;

  /**
   * 広告View
   */
  public AdView adView;

  /**
   * 広告View表示状態
   * 0: not yet
   * 1: visible
   * < 0: invisible
   */
  public int adState;

  /**
   * 二重読込防止
   */
  public boolean loading;

  /* 広告表示状態 */
  public int displayState;

  /* 広告読込結果 */
  protected int adStatus;

  /*--------------------------------------------------*/
  /*  android.support.v4.app.FragmentActivity         */
  /*--------------------------------------------------*/

  /**
   * ウィンドウ接続
   */
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Asks for a 32-bit RGBA window surface once the window exists.
    getWindow().setFormat( PixelFormat.RGBA_8888 );
  }

  /**
   * 構成変更
   *
   * @param newConfig 新しい構成
   */
  @Override
  public void onConfigurationChanged( Configuration newConfig )
  {
    super.onConfigurationChanged( newConfig );
  }

  /**
   * オプションメニュー生成
   *
   * @param menu Menu
   *
   * @return メニューを表示する場合true
   */
  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    return super.onCreateOptionsMenu( menu );
  }

  /**
   * オプションメニュー選択
   *
   * @param item MenuItem
   *
   * @return 処理した場合true
   */
  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    return super.onOptionsItemSelected( item );
  }

  /**
   * このインテントをアクティビティへ引き渡す
   *
   * @param intent Intent
   */
  @Override
  public void onNewIntent( Intent intent )
  {
    super.onNewIntent( intent );
  }

  /**
   * 起動完了
   *
   * @param savedInstanceState 復帰用データ
   */
  @Override
  public void onPostCreate( Bundle savedInstanceState )
  {
    // Runs before super.onPostCreate, so all these shared objects exist before the framework's own
    // post-create work.
    KeyguardState.instance = new KeyguardState();

    // 91 slots; releaseSprites and onDestroy loop over the same fixed count.
    sprites = new Sprite[ 91 ];

    // The device object is published in m_this before startUp is called.
    ALDevice.m_this = new ALDevice();
    ALDevice.startUp();

    GlTextureCache.instance = new GlTextureCache();
    Label.instance = null;

    gameFramework = new GameFramework( getApplicationContext());
    gameFramework.frameInterval = 33L;
    gameFramework.rendering     = false;
    gameFramework.pointers      = new TouchState[ 2 ];

    // Both touch slots are filled here, while the three textPanels slots are left null.
    for ( int i = 0; i < 2; i++ )
    {
      gameFramework.pointers[ i ] = new TouchState();
    }

    gameFramework.textPanels    = new TextRenderer[ 3 ];
    gameFramework.spriteManager = new NodePool();

    gameFramework.setEGLConfigChooser( false );
    // The framework registers itself as both the surface holder callback and the renderer, so
    // surface events and frames reach the same object.
    gameFramework.getHolder().addCallback( gameFramework );
    gameFramework.setRenderer( gameFramework );

    GameFramework.doNothing();

    loading = false;

    // Create the adView
    adView = new AdView( getApplicationContext());
    adView.setAdUnitId( "ca-app-pub-0000000000000000/0000000000" );
    adView.setAdSize( AdSize.SMART_BANNER );
    // The listener is an inner class, so its callbacks update this activity's ad fields and post
    // through this activity's handler.
    adView.setAdListener( new AdEventListener());

    super.onPostCreate( savedInstanceState );
  }

  /**
   * レジューム完了
   */
  @Override
  public void onPostResume()
  {
    super.onPostResume();
  }

  /**
   * 生成
   *
   * @param savedInstanceState 復帰データ
   */
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    // Forces a collection before the superclass runs, so unreachable objects are finalized and
    // freed before the new activity allocates its own.
    collectGarbage();
    super.onCreate( savedInstanceState );

    instance = this;
    handler = new Handler();

    Window l_window = getWindow();
    l_window.clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
    l_window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
    // requestFeature must come before any content view is set, so subclasses have to call this
    // onCreate before setContentView.
    l_window.requestFeature( Window.FEATURE_NO_TITLE );

    // adView stays null until onPostCreate builds it, which is why onResume, onPause and onDestroy
    // check it.
    adView       = null;
    adState      = 0;
    displayState = 0;
    adStatus     = 0;
    loading      = false;
  }

  /**
   * 開始
   *
   * onCreate または onRestart の後で呼ばれる
   */
  @Override
  public void onStart()
  {
    super.onStart();
    // Hardware volume keys then adjust the music stream while this activity is in front.
    setVolumeControlStream( AudioManager.STREAM_MUSIC );

    // gameFramework is static and is first built in onPostCreate, which follows onStart on a fresh
    // launch, so it can be null here.
    if ( gameFramework != null )
    {
      gameFramework.doNothing();
    }
  }

  /**
   * フォーカスを受けたら呼ばれる
   */
  @Override
  public void onResume()
  {
    super.onResume();
    // Published again so that the static helpers point at the activity in front.
    instance = this;

    if ( adView != null )
    {
      adView.resume();
    }
  }

  /**
   * 再起動
   *
   * onStop の後、onStart の前に呼ばれる
   */
  @Override
  public void onRestart()
  {
    super.onRestart();
  }

  /**
   * 復帰データ保存
   *
   * @param outState 復帰データ
   */
  @Override
  public void onSaveInstanceState( Bundle outState )
  {
    super.onSaveInstanceState( outState );
  }

  /**
   * 復帰データ復帰
   *
   * @param savedInstanceState 復帰データ
   */
  @Override
  public void onRestoreInstanceState( Bundle savedInstanceState )
  {
    super.onRestoreInstanceState( savedInstanceState );
  }

  /*
   * フォーカス損失
   *
   * ユーザが Activity を離れるときなどに呼ばれる
   */
  @Override
  public void onPause()
  {
    // Set before the ad and the superclass are paused.
    KeyguardState.instance.locked = true;

    if ( adView != null )
    {
      adView.pause();
    }

    super.onPause();
  }

  /**
   * 停止
   */
  @Override
  public void onStop()
  {
    if ( gameFramework != null )
    {
      GameFramework gf = gameFramework;

      // The flags are cleared and waiters on gf are woken under its monitor, so a thread waiting
      // on gf sees rendering and resumed as false when it wakes.
      synchronized ( gf )
      {
        gf.rendering = false;
        gf.resumed   = false;
        gf.notify();
      }

      // Blocks until two permits are taken, so the teardown below waits for acquirePermits to
      // return; the permits are handed back at the end of the second block.
      gf.acquirePermits( 2 );
      gf.renderThread = null;

      synchronized ( gf )
      {
        // Drops the command queue, then releases texture buffers using the old GL handle before
        // clearing that handle, all under the gf monitor.
        GlCommandQueue.instance = null;
        GlTextureCache.instance.releaseBuffers( GameFramework.gl );
        GameFramework.gl = null;

        gf.clearResources( false );
        gf.closeVoiceFile( false );

        gf.releasePermits( 2 );
      }
    }

    // super.onStop runs last, after rendering has been halted.
    super.onStop();
  }

  /**
   * アプリケーションの終了を受けのリソース解放
   */
  // 必ずしも呼ばれるとは限らない
  @Override
  public void onDestroy()
  {
    if ( adView != null )
    {
      // Destroyed at once, so no ad callback in flight meets the handler cleared below.
      new AdDestroyTask( this ).run();
    }

    if ( Label.instance != null )
    {
      Label.clearInstance();
      Label.instance = null;
    }

    if ( GlCommandQueue.instance != null )
    {
      GlCommandQueue.instance.release();
      GlCommandQueue.instance = null;
    }

    // Texture slots are walked from slotCount - 1 down to 0, and each non-null texture is
    // destroyed and its slot cleared before the arrays are dropped.
    if ( GlTextureCache.instance != null )
    {
      GlTextureCache textureCache = GlTextureCache.instance;

      if ( textureCache.commandList != null )
      {
        textureCache.commandList.release();
        textureCache.commandList = null;
      }

      if ( textureCache.textures != null )
      {
        for ( int i = textureCache.slotCount; --i >= 0; )
        {
          if ( textureCache.textures[ i ] != null )
          {
            textureCache.textures[ i ].destroy();
            textureCache.textures[ i ] = null;
          }
        }

        textureCache.textures   = null;
      }

      textureCache.textureIds = null;
      GlTextureCache.instance = null;
      GlTextureCache.instance = null;
    }

    // The audio device is shut down before its static reference is cleared.
    ALDevice.shutdown();
    ALDevice.m_this = null;

    // Unlike releaseSprites, this releases every non-null sprite regardless of refCount, then
    // drops the array.
    if ( sprites != null )
    {
      for ( int i = 91; --i >= 0; )
      {
        if (( sprites[ i ] != null ) && ( sprites[ i ] != null ))
        {
          sprites[ i ].release();
          sprites[ i ] = null;
        }
      }

      sprites = null;
    }

    if ( KeyguardState.instance != null )
    {
      KeyguardState.instance.keyguardManager = null;
      KeyguardState.instance = null;
      KeyguardState.instance = null;
    }

    // Cleared last, after everything that might post through or read them; from here the static
    // helpers throw NullPointerException until the next onCreate.
    handler  = null;
    instance = null;

    super.onDestroy();
  }

  /**
   * ユーザ操作の通知
   */
  @Override
  public void onUserInteraction() { }

  /**
   * ユーザがアプリを離れる (ホーム キーなど) ことの通知
   */
  @Override
  public void onUserLeaveHint() { }

  /*--------------------------------------------------*/
  /*  局所                                            */
  /*--------------------------------------------------*/

  /**
   * 広告イベントリスナ
   */
  public final class AdEventListener extends AdListener
  {
    /*------------------------------------------------------------*/
    /*  com.google.android.gms.ads.AdListener                     */
    /*------------------------------------------------------------*/

    /** {@inheritDoc} */
    @Override
    public final void onAdClosed()
    {
    }

    /** {@inheritDoc} */
    @Override
    public final void onAdFailedToLoad( int errorCode )
    {
      // A failure sets both the load result and the visibility state to -1, then hands the rest to
      // AdFailTask on the UI thread.
      adStatus     = -1;
      adState      = -1;
      handler.post( new AdFailTask( AbstractActivity.this ));
    }

    /** {@inheritDoc} */
    @Override
    public final void onAdLeftApplication()
    {
    }

    /** {@inheritDoc} */
    @Override
    public final void onAdLoaded()
    {
      // A success records only the load result; adState is left for showBanner to change.
      adStatus = 1;
      handler.post( new AdLoadTask( AbstractActivity.this ));
    }

    /** {@inheritDoc} */
    @Override
    public final void onAdOpened()
    {
    }
  }
}
