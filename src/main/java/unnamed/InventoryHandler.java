package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

/**
 * Told the restored inventory on the UI thread. If the verified inventory holds the extras,
 * they are unlocked (save byte 39), as PurchaseCallback does for a purchase.
 */
public final class InventoryHandler implements IabHelper.InventoryListener {

  final BillingManager owner;

  public InventoryHandler(BillingManager owner) {
    this.owner = owner;
  }

  @Override
  public final void onInventoryReceived(BillingResult result, Inventory inventory) {
    owner.purchaseResult = result;
    if (result.isSuccess() && inventory.purchaseMap.containsKey("com.cytezo.delusionvoice.extras1")) {
      delusionvoice.saveData.setByte(39, 1);
      delusionvoice.saveData.saveToFile(39, 1);
    }
    owner.finish();
  }
}
