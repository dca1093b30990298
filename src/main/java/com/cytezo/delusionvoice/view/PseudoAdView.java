/*
 * Shows a fixed image in place of a banner ad, and opens a web page when tapped. Each constructor
 * runs the same setup, which sets the image and registers the view as its own click listener.
 * Measuring forces the view to the full offered width, with a height scaled from that width.
 */
package com.cytezo.delusionvoice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;
import android.widget.ImageView;

import com.cytezo.delusionvoice.R;
import com.cytezo.system.AbstractActivity;

/**
 * 広告非表示時に表示する疑似広告View
 */
public final class PseudoAdView extends ImageView implements View.OnClickListener
{
  /* コンストラクタ */
  public PseudoAdView( Context context )
  {
    super( context );
    initView();
  }

  /* コンストラクタ */
  public PseudoAdView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    initView();
  }

  /* コンストラクタ */
  public PseudoAdView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
    initView();
  }

  /**
   * 初期化
   */
  private void initView()
  {
    // Every constructor ends here, so the image and the click handling are the same whether the
    // view is built in code or inflated from layout XML.
    setImageResource( R.drawable.pseudo_ad );
    setOnClickListener( this );
  }

  /**
   * ファイナライザ
   */
  @Override
  protected final void finalize()
  {
    // Drops the drawable reference when the view is finalized, for example during the
    // runFinalization step of AbstractActivity.collectGarbage.
    setImageDrawable( null );
  }

  /*--------------------------------------------------*/
  /*  override android.view.OnClickListener           */
  /*--------------------------------------------------*/

  /**
   * クリック
   *
   * @param view View
   */
  @Override
  public final void onClick( View view )
  {
    // Depends on AbstractActivity.instance being set, so a tap opens the page only while an
    // activity sits between its onCreate and onDestroy.
    AbstractActivity.openUrl( "http://www.amazon.co.jp/%E3%81%82%E3%81%AA%E3%81%9F%E3%81%AF%E3%81%AA%E3%81%9C%E3%83%91%E3%82%BA%E3%83%89%E3%83%A9%E3%81%AB%E3%83%8F%E3%83%9E%E3%81%A3%E3%81%9F%E3%81%AE%E3%81%8B-%E3%82%BD%E3%83%BC%E3%82%B7%E3%83%A3%E3%83%AB%E3%82%B2%E3%83%BC%E3%83%A0%E3%81%AE%E4%BD%9C%E3%82%8A%E6%89%8B%E3%81%8C%E6%98%8E%E3%81%8B%E3%81%99%E8%88%9E%E5%8F%B0%E8%A3%8F-%E9%88%B4%E5%B1%8B%E4%BA%8C%E4%BB%A3%E7%9B%AE/dp/4575307238" );
  }

  /*--------------------------------------------------*/
  /*  override android.view.View                      */
  /*--------------------------------------------------*/

  /**
   * サイズ計測
   *
   * @param widthSpec  Width measure specs
   * @param heightSpec Height measure specs
   */
  @Override
  protected final void onMeasure( int widthSpec, int heightSpec )
  {
    final float viewWidth  = MeasureSpec.getSize( widthSpec );
    MeasureSpec.getSize( heightSpec );
    final float designHeight = 960; // 仮想画面の高さ
    final float designWidth  = 640; // 仮想画面の幅
    // Example: a 1080 px offer gives ceil(1080 × 960 / 640) = 1620.
    final float unitHeight   = FloatMath.ceil( viewWidth * designHeight / designWidth );

    // 幅をviewWidthに合わせ、高さは幅から比率で算出する
    final int width  = (int)viewWidth;
    // Takes 100 units of the 960-unit design height. A width of 1080 px gives (int)(100 × 1620 /
    // 960) = 168 px, and a width of 640 px gives exactly 100 px.
    final int height = (int)( 100.0f * unitHeight / designHeight );

    // Both specs are EXACTLY, so the image view takes this computed size instead of sizing itself
    // to its drawable.
    super.onMeasure(
      MeasureSpec.makeMeasureSpec( width,  MeasureSpec.EXACTLY ),
      MeasureSpec.makeMeasureSpec( height, MeasureSpec.EXACTLY ));
  }
}
