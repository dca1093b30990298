/*
 * Runs when the confirm dialog is cancelled rather than closed by a button. It re-enables the
 * owning LayerSet's buttons the same way the close button does.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 确认对话框取消监听器 - 处理对话框被取消的情况
 * 功能：对话框被取消时，执行默认的取消操作
 */
final class ConfirmCancelListener implements DialogInterface.OnCancelListener {
    final ShowConfirmDialog2 owner;  // 外部类引用

    /**
     * 构造函数
     * @param owner 外部ShowConfirmDialog2实例
     */
    ConfirmCancelListener(ShowConfirmDialog2 owner) {
        this.owner = owner;
    }

    @Override 
    public final void onCancel(DialogInterface dialogInterface) {
        // 对话框被取消时，执行回调，重置所有按钮
        this.owner.callback.setActive(true);
    }
}
