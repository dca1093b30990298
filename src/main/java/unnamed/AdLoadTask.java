package unnamed;

import com.cytezo.system.AbstractActivity;

/**
 * Posted when an ad has loaded: the load is over, and the banner stays attached while it is
 * still wanted (displayState > 0), otherwise it is taken off.
 */
public final class AdLoadTask implements Runnable {
    final AbstractActivity activity;

    @Override
    public final void run() {
        activity.loading = false;
        if (activity.displayState > 0) {
            activity.onAdAttached(activity.adView);
        } else {
            activity.onAdDetached(activity.adView);
        }
    }

    public AdLoadTask(AbstractActivity activity) {
        this.activity = activity;
    }
}
