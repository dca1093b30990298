/*
 * Menu button handler: plays the hit sound and posts a ViewRemover for the sprite manager's child
 * 1, cast to MenuScreen, to the UI thread.
 */
package unnamed;

import android.view.View;

import com.cytezo.system.AbstractActivity;

final class MenuClickListener implements View.OnClickListener {
  
  final PageFragment owner;
  
  MenuClickListener(PageFragment owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(View v) {
    MenuScreen s = (MenuScreen) AbstractActivity.gameFramework.spriteManager.getChild(1);
    TouchButton.playHitSound();
    AbstractActivity.postToUiThread(new ViewRemover(s));
  }
}
