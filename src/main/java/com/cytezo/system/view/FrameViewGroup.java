/*
 * FrameLayout whose three constructors, one per standard inflation signature, all set the
 * foreground gravity to center, so a foreground drawable is drawn centered in the frame.
 */
package com.cytezo.system.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public final class FrameViewGroup extends FrameLayout {
  
  public FrameViewGroup(Context ctx) {
    super(ctx);
    setForegroundGravity(Gravity.CENTER);
  }
  
  public FrameViewGroup(Context ctx, AttributeSet attribs) {
    super(ctx, attribs);
    setForegroundGravity(Gravity.CENTER);
  }
  
  public FrameViewGroup(Context ctx, AttributeSet attribs, int defStyle) {
    super(ctx, attribs, defStyle);
    setForegroundGravity(Gravity.CENTER);
  }
  
}
