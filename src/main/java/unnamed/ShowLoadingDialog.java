/*
 * Runnable that shows a loading dialog built from the loading layout and the LoadingDialog style,
 * and stores it in the activity's dialog field. While a dialog is stored, creation is skipped, so
 * repeated posts still show one dialog. The dialog is not cancelable, so the back key cannot close
 * it; DismissLoadingDialog dismisses it and clears the field.
 */
package unnamed;

import android.app.Dialog;

import com.cytezo.delusionvoice.R;
import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

/**
 * 加载对话框 - 显示一个自定义布局、不可取消的对话框
 */
public final class ShowLoadingDialog implements Runnable {
    final delusionvoice activity;  // 主Activity引用

    @Override 
    public final void run() {
        // 只在对话框未显示时创建新对话框
        if (this.activity.dialog == null) {
            // 创建自定义样式的对话框
            this.activity.dialog = new Dialog(AbstractActivity.instance, R.style.LoadingDialog);
            // 设置对话框内容视图
            this.activity.dialog.setContentView(R.layout.loading);
            // 设置不可取消
            this.activity.dialog.setCancelable(false);
            // 显示对话框
            this.activity.dialog.show();
        }
    }

    /**
     * 构造函数
     * @param activity 主Activity引用
     */
    public ShowLoadingDialog(delusionvoice activity) {
        this.activity = activity;
    }
}
