/*
 * Handler for the confirm dialog's close button. It dismisses the dialog and then re-enables the
 * owning LayerSet's buttons so the screen accepts touches again.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 确认对话框取消按钮监听器
 * 功能：关闭对话框并重置所有按钮
 */
final class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    final ShowConfirmDialog2 owner;  // 外部类引用

    /**
     * 构造函数
     * @param owner 外部ShowConfirmDialog2实例
     */
    ConfirmNegativeListener(ShowConfirmDialog2 owner) {
        this.owner = owner;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // 执行回调，重置所有按钮
        this.owner.callback.setActive(true);
    }
}
