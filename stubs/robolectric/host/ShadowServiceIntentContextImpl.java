package host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stands in for the device's rule on implicit service intents: Android refuses to bind or start
 * a service by an implicit intent only for apps that target Lollipop (21) or later; older
 * targets (this app targets 19) only get a log warning. Robolectric's ContextImpl refuses them
 * whatever the target, which would stop the app's billing bind.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceIntentContextImpl extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
