package unnamed;

import android.app.AlertDialog;

import com.cytezo.delusionvoice.R;
import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

/**
 * 确认对话框 - 显示确认对话框并处理用户选择
 * 功能：根据用户选择执行相应操作
 */
public final class ShowConfirmDialog2 implements Runnable {
    /**
     * Every outcome of this dialog re-arms the buttons of this LayerSet.
     */
    final delusionvoice activity;  // 主Activity引用
    final LayerSet callback;       // 回调处理对象

    /**
     * All three outcomes (positive, negative, and cancel by back key or outside touch) call
     * callback.setActive(true). Only the positive button also switches the menu layout.
     */
    @Override 
    public final void run() {
        // 创建按钮点击监听器
        ConfirmPositiveListener positiveListener = new ConfirmPositiveListener(this);
        ConfirmNegativeListener negativeListener = new ConfirmNegativeListener(this);
        ConfirmCancelListener cancelListener = new ConfirmCancelListener(this);
        
        // 创建并配置对话框构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(AbstractActivity.instance);
        builder.setTitle(R.string.dialog_title);                    // 设置标题
        builder.setMessage(R.string.locked_message);                  // 设置消息内容
        builder.setPositiveButton(R.string.store, positiveListener);  // 确定按钮
        builder.setNegativeButton(R.string.close, negativeListener);  // 取消按钮
        // Cancel is allowed, so the back key goes to cancelListener instead of either button
        // listener.
        builder.setCancelable(true);                     // 可取消
        builder.setOnCancelListener(cancelListener);     // 设置取消监听器
        
        // 显示对话框
        builder.show();
    }

    /**
     * 构造函数
     * @param activity Activity引用
     * @param callback 回调处理对象
     */
    public ShowConfirmDialog2(delusionvoice activity, LayerSet callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
