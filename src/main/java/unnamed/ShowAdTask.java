package unnamed;

import com.google.android.gms.ads.AdRequest;
import com.cytezo.system.AbstractActivity;

/**
 * Posted by showBanner: attaches the banner to the activity and, unless a load is already under
 * way, asks for an ad. The loaded/failed callbacks then post AdLoadTask or AdFailTask.
 */
public final class ShowAdTask implements Runnable {
    final AbstractActivity activity;

    @Override
    public final void run() {
        if (activity.adView != null) {
            activity.onAdAttached(activity.adView);
            if (!activity.loading) {
                activity.loading = true;
                activity.adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    public ShowAdTask(AbstractActivity activity) {
        this.activity = activity;
    }
}
