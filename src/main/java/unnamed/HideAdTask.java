package unnamed;

import com.cytezo.system.AbstractActivity;

/**
 * Posted by hideBanner: takes the banner off the activity's layout.
 */
public final class HideAdTask implements Runnable {
    final AbstractActivity activity;

    @Override
    public final void run() {
        if (activity.adView != null) {
            activity.onAdDetached(activity.adView);
        }
    }

    public HideAdTask(AbstractActivity activity) {
        this.activity = activity;
    }
}
