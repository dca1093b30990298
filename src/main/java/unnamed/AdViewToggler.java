/*
 * Runnable that fades the activity's pseudo ad view in or out, chosen by the fadeIn flag given at
 * construction. Fading in creates the view and adds it to the ad container if none exists, then
 * starts an alpha animation whose listener reveals it. Fading out hands removal to
 * AdFadeOutListener when its animation ends. Because it adds, removes and animates views, it needs
 * to run on the UI thread.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.delusionvoice.view.PseudoAdView;
import com.cytezo.system.AbstractActivity;

public final class AdViewToggler implements Runnable {
    final delusionvoice activity;
    final boolean fadeIn;

    @Override
    public final void run() {
        if (this.fadeIn) {
            if (this.activity.pseudoAdView == null) {
                this.activity.pseudoAdView = new PseudoAdView(this.activity.getApplicationContext());
                // The view starts invisible and stays hidden until AdFadeInListener shows it when
                // the animation starts.
                this.activity.pseudoAdView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = delusionvoice.getWrapLayoutParams();
                // Center horizontally, and align the bottom with the game surface view.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, AbstractActivity.gameFramework.getId());
                // The top margin is surfaceHeight minus surfaceHeight*100/960, using integer
                // division. For a 960-pixel surface this gives 960 - 100 = 860, and for 1280 it
                // gives 1280 - 133 = 1147.
                layoutParams.setMargins(0, AbstractActivity.gameFramework.surfaceHeight - ((AbstractActivity.gameFramework.surfaceHeight * 100) / 960), 0, 0);
                this.activity.adContainer.addView(this.activity.pseudoAdView, layoutParams);
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(840L);
            // With fill enabled, fillBefore holds alpha at 0 until the animation starts and
            // fillAfter keeps it at 1 after the end, so the view never flashes at full opacity.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setFillBefore(true);
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setAnimationListener(new AdFadeInListener(this));
            this.activity.pseudoAdView.startAnimation(alphaAnimation);
        } else if (this.activity.pseudoAdView != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(900L);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setFillBefore(true);
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setAnimationListener(new AdFadeOutListener(this));
            this.activity.pseudoAdView.startAnimation(alphaAnimation);
        }
    }

    public AdViewToggler(delusionvoice activity, boolean fadeIn) {
        this.activity = activity;
        this.fadeIn = fadeIn;
    }
}
