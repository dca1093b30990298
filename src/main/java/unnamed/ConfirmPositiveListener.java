/*
 * Handler for the confirm dialog's store button. It looks up the sprite manager's child with id 1,
 * switches it to the store layout if it exists, then dismisses the dialog and re-enables the
 * LayerSet's buttons.
 */
package unnamed;

import android.content.DialogInterface;

import com.cytezo.delusionvoice.R;
import com.cytezo.system.AbstractActivity;

/**
 * 确认对话框确定按钮监听器
 * 功能：切换ID为1的场景的布局，并重置所有按钮
 */
final class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    final ShowConfirmDialog2 owner;  // 外部类引用

    /**
     * 构造函数
     * @param owner 外部ShowConfirmDialog2实例
     */
    ConfirmPositiveListener(ShowConfirmDialog2 owner) {
        this.owner = owner;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        // 获取菜单场景（ID为1）
        TreeNode menuScene = AbstractActivity.gameFramework.spriteManager.getChild(1);
        // If no child with id 1 exists, the layout switch is skipped, but the buttons are still
        // re-enabled.
        if (menuScene != null) {
            // 切换到商店布局
            ((MenuScreen) menuScene).switchLayout(R.layout.store);
        }
        dialogInterface.dismiss();
        // 执行回调，重置所有按钮
        this.owner.callback.setActive(true);
    }
}
