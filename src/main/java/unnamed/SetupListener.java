package unnamed;

/**
 * Told the outcome of billing setup, whatever it is; it records it and ends the manager's
 * busy state so the game start (start action 3) can go on.
 */
public final class SetupListener implements IabHelper.SetupFinishedListener {

  final BillingManager owner;

  public SetupListener(BillingManager owner) {
    this.owner = owner;
    owner.listener = this;
  }

  @Override
  public final void onSetupFinished(BillingResult result) {
    owner.setupResult = result;
    owner.finish();
  }
}
