/*
 * Ends a billing purchase: the result is stored on the owner, a successful extras purchase sets
 * save byte 39 to 1 and writes that byte, and the owner finishes either way.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

public final class PurchaseCallback implements IabHelper.PurchaseFinishedListener {

  final BillingManager owner;
  
  public PurchaseCallback(BillingManager owner) {
    this.owner = owner;
  }

  @Override
  public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
    owner.setupResult = result;
    if (result.isFailure()) {
      owner.finish();
    }
    else {
      if (purchase.productId.equals("com.cytezo.delusionvoice.extras1") == true) {
        delusionvoice.saveData.setByte(39, 1);
        delusionvoice.saveData.saveToFile(39, 1);
      }
      
      owner.finish();
    }
  }    
}
