/*
 * Runnable that dismisses the activity's loading dialog if one is stored and then clears the
 * field, so ShowLoadingDialog can create a new one. Run with no dialog, it does nothing.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

/**
 * 关闭加载对话框 - 关闭当前显示的加载对话框
 * 功能：安全地关闭加载对话框并清理引用
 */
public final class DismissLoadingDialog implements Runnable {
    final delusionvoice activity;  // 主Activity引用

    @Override 
    public final void run() {
        // 只在对话框存在时关闭
        if (this.activity.dialog != null) {
            // 关闭对话框
            this.activity.dialog.dismiss();
            // 清空对话框引用
            this.activity.dialog = null;
        }
    }

    /**
     * 构造函数
     * @param activity 主Activity引用
     */
    public DismissLoadingDialog(delusionvoice activity) {
        this.activity = activity;
    }
}
