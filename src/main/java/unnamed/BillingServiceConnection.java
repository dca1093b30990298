package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the Play billing service. Once connected it asks whether in-app billing
 * (and subscriptions) are supported, marks the helper set up, and always tells the listener
 * the outcome.
 */
public final class BillingServiceConnection implements ServiceConnection {

  final IabHelper helper;
  final IabHelper.SetupFinishedListener listener;

  public BillingServiceConnection(IabHelper helper, IabHelper.SetupFinishedListener listener) {
    this.helper = helper;
    this.listener = listener;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    BillingResult result;
    helper.billingService = IInAppBillingService.Stub.asInterface(service);
    if (helper.billingService == null) {
      // No binder, or none this app can talk to.
      result = new BillingResult(3, "Billing service unavailable on device.");
    }
    else {
      try {
        String packageName = helper.context.getPackageName();
        int response = helper.billingService.isBillingSupported(3, packageName, "inapp");
        if (response != 0) {
          helper.subscriptionsSupported = false;
          result = new BillingResult(response, "In-app billing v3 is not supported.");
        }
        else {
          helper.subscriptionsSupported = helper.billingService.isBillingSupported(3, packageName, "subs") == 0;
          helper.setupDone = true;
          result = new BillingResult(0, "Setup successful.");
        }
      } catch (RemoteException e) {
        result = new BillingResult(-1001, "Remote exception while setting up billing.");
      }
    }
    listener.onSetupFinished(result);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    helper.billingService = null;
  }
}
