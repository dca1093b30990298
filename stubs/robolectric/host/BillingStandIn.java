package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the Play store's in-app billing service (IInAppBillingService v3) under
 * Robolectric. It answers unpaid: billing is supported, every buy is cancelled (response 1, no
 * buy intent), the catalogue is empty, and the store owns nothing for this user. Only a test's
 * own call to own() gives it an owned item, which getPurchases then reports and getBuyIntent
 * answers with 7 (already owned). Each call is kept in calls, e.g. "getBuyIntent inapp sku".
 */
public final class BillingStandIn extends IInAppBillingService.Stub {
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> data = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    /** Makes the bind intent resolve to a new stand-in, and binding to it hand it out. */
    public static BillingStandIn register(Application app) {
        BillingStandIn service = new BillingStandIn();
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BIND), info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND), name, service);
        return service;
    }

    /** For tests only: the user owns sku, with that purchase data and signature. */
    public synchronized void own(String sku, String purchaseData, String signature) {
        skus.add(sku);
        data.add(purchaseData);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        calls.add("isBillingSupported " + type);
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        calls.add("getSkuDetails " + type);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        calls.add("getBuyIntent " + type + " " + sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", skus.contains(sku) ? 7 : 1);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        calls.add("getPurchases " + type);
        boolean inapp = "inapp".equals(type);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(inapp ? skus : List.of()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(inapp ? data : List.of()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(inapp ? signatures : List.of()));
        return answer;
    }
}
