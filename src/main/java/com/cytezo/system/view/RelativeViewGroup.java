/*
 * RelativeLayout whose three constructors all set gravity to center, so children without their own
 * placement rules are centered as a group.
 */
package com.cytezo.system.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

public final class RelativeViewGroup extends RelativeLayout {

  public RelativeViewGroup(Context ctx) {
    super(ctx);
    setGravity(Gravity.CENTER);
  }

  public RelativeViewGroup(Context ctx, AttributeSet attribs) {
    super(ctx, attribs);
    setGravity(Gravity.CENTER);
  }

  public RelativeViewGroup(Context ctx, AttributeSet attribs, int defStyle) {
    super(ctx, attribs, defStyle);
    setGravity(Gravity.CENTER);
  }

}
