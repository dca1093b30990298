/*
 * Scales a layout designed for a 640 by 960 canvas to the space the parent gives. onMeasure
 * derives a frame with that 2:3 shape, computes per-axis factors, and walks the view tree,
 * multiplying the sizes, margins, padding and text size of each view not yet scaled. laidOut
 * records finished views so repeated measures do not scale them again, and requestLayout rebuilds
 * it from the current tree.
 */
package com.cytezo.system.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class StretchViewGroup extends RelativeLayout {

  /**
   * Frame size in pixels from the last measure pass.
   */
  private int designWidth;
  private int designHeight;

  /**
   * Pixels per design unit on each axis; a 1280-pixel-wide frame gives 2.0.
   */
  private float scaleX;
  private float scaleY;

  /**
   * Views already scaled; contains uses equals, which for views is identity.
   */
  private ArrayList laidOut;

  public StretchViewGroup(Context context) {
    super(context);
    init();
  }

  public StretchViewGroup(Context context, AttributeSet attribs) {
    super(context, attribs);
    init();
  }

  public StretchViewGroup(Context context, AttributeSet attribs, int defStyle) {
    super(context, attribs, defStyle);
    init();
  }

  private void init() {
    setGravity(Gravity.CENTER);
    // Clipping is off so scaled children that spill past this group's bounds are still drawn.
    setClipChildren(false);
    setClipToPadding(false);

    laidOut = new ArrayList();
  }

  private void scaleView(View v) {
    // Each view is scaled only once; without this check every measure pass would compound the
    // factors.
    if (laidOut.contains(v) == false) {
      ViewGroup.LayoutParams lprm = v.getLayoutParams();

      // Only explicit pixel sizes are scaled: MATCH_PARENT and WRAP_CONTENT are negative and 0
      // stays 0. Ceil rounds up, so 101 at 1.5 gives 152.
      if (lprm.width > 0) {
        lprm.width = (int) FloatMath.ceil(scaleX * lprm.width);
      }
      if (lprm.height > 0) {
        lprm.height = (int) FloatMath.ceil(scaleY * lprm.height);
      }
      if (lprm instanceof MarginLayoutParams) {
        MarginLayoutParams mlprm = (MarginLayoutParams) lprm;
        mlprm.leftMargin = Math.round(scaleX * mlprm.leftMargin);
        mlprm.topMargin = Math.round(scaleY * mlprm.topMargin);
        mlprm.rightMargin = Math.round(scaleX * mlprm.rightMargin);
        mlprm.bottomMargin = Math.round(scaleY * mlprm.bottomMargin);
      }
      if (v instanceof TextView) {
        TextView tv = (TextView) v;
        // Text uses the mean of both factors; 20 px at factors 1.5 and 2.0 becomes 35 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.5f * (scaleX + scaleY) * tv.getTextSize());
      }
      v.setPadding(
                    Math.round(scaleX * v.getPaddingLeft())
                  , Math.round(scaleY * v.getPaddingTop())
                  , Math.round(scaleX * v.getPaddingRight())
                  , Math.round(scaleY * v.getPaddingBottom())
                  );
      v.setLayoutParams(lprm);
      laidOut.add(v);
    }
    // Recursion continues through views already scaled, so children added beneath them later are
    // still found.
    if (v instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) v;
      int n = vg.getChildCount();
      for (int i = 0; i < n; ++i) {
        View ch = vg.getChildAt(i);
        scaleView(ch);
      }
    }
  }

  /**
   * Depth-first collection that descends only through groups already scaled, so an unscaled
   * subtree is skipped as a whole.
   */
  private void collectScaledChildren(ArrayList scaled, ViewGroup vg) {
    int n = vg.getChildCount();
    for (int i = 0; i < n; ++i) {
      View v = vg.getChildAt(i);
      if (laidOut.contains(v) == true) {
        scaled.add(v);
        if (v instanceof ViewGroup) {
          collectScaledChildren(scaled, (ViewGroup) v);
        }
      }
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float w = MeasureSpec.getSize(widthMeasureSpec);
    float h = MeasureSpec.getSize(heightMeasureSpec);

    // Landscape keeps the height and derives the width at 2:3; otherwise the width is kept, so a
    // portrait width of 720 gives a height of ceil(720 * 1.5) = 1080.
    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      w = FloatMath.ceil(h * 640.0f / 960.0f);
    }
    else {
      h = FloatMath.ceil(w * 960.0f / 640.0f);
    }

    designWidth = (int) w;
    designHeight = (int) h;

    // Both factors come from the same 2:3 frame, so they differ only by the rounding of the
    // derived side.
    scaleX = w / 640.0f;
    scaleY = h / 960.0f;

    // Scaling starts with this group itself and runs before the super call, so children are
    // measured with their scaled params.
    scaleView(this);

    // Both sizes are forced exactly whatever the parent's mode, so the derived side may exceed the
    // space offered.
    super.onMeasure(MeasureSpec.makeMeasureSpec((int) w, MeasureSpec.EXACTLY)
                  , MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY)
                  );
  }

  @Override
  public final void requestLayout() {

    ArrayList newLaidOut = new ArrayList();
    // laidOut is null for any request made before init creates it; collectScaledChildren reads it
    // only when children exist.
    if (laidOut != null && laidOut.contains(this)) {
      newLaidOut.add(this);
    }
    // Only views still in the tree are kept, so a removed view drops out and is scaled afresh if
    // added back.
    collectScaledChildren(newLaidOut, this);
    laidOut = null;
    laidOut = newLaidOut;

    super.requestLayout();
  }

}
