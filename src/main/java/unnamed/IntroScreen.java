package unnamed;

import android.graphics.Point;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

import java.util.Calendar;
import java.util.Timer;

/**
 * 介绍/标题画面 - 显示时间、声音开关和广告
 * 功能：显示小时、分钟、上午/下午、声音开关等信息
 */
public final class IntroScreen extends TreeNode implements TimerListener {

    protected TouchZones area;      // 触摸区域，包含声音开关等交互区域
    protected int offsetY;          // 垂直偏移值，用于画面滑动动画
    protected String hourText;      // 小时显示文本
    protected String minuteText;    // 分钟显示文本
    protected Timer timer;          // 定时器，用于更新时间显示
    protected int mode;             // 画面模式，影响广告显示
    protected int ampm;             // 上午/下午标识
    protected int frameCounter;     // 帧计数器，用于动画效果
    protected boolean hidden;       // 为真时不处理广告（根据保存数据决定）

    /**
     * 从树节点中获取IntroScreen实例
     * @param treeNode 树节点
     * @return IntroScreen实例
     */
    public static final IntroScreen cast(TreeNode treeNode) {
        // Finds this screen under a parent by the fixed id its constructor passes to super.
        return (IntroScreen) treeNode.getChild(0x7ffffffc);
    }

    /**
     * 构造函数 - 初始化介绍画面
     */
    public IntroScreen() {
        super(0x7ffffffc);
        setOrder(4096);                    // 设置画面层级
        setFlags(1);                       // 设置画面标志
        this.frameCounter = 0;             // 初始化帧计数器
        // Runs once before scheduling, so the text fields are set before the first draw.
        onTimer();                         // 立即更新一次时间显示
        this.timer = new Timer();          // 创建定时器
        
        // 设置定时器，每分钟更新一次时间
        Calendar calendar = Calendar.getInstance();
        // At 10:37:42 the first run is at 10:38:00, then every 60 s after that. Milliseconds are
        // left unchanged.
        calendar.set(Calendar.SECOND, 0);  // 将秒数设为0
        calendar.add(Calendar.MINUTE, 1);  // 加1分钟
        // 安排定时任务：从下一分钟开始，每60秒执行一次
        this.timer.schedule(new ReminderTask(this), calendar.getTime(), 60000L);
        
        // 初始化触摸区域（用于声音开关）
        this.area = new TouchZones();
        // A strip 640 wide and 58 high along the top. Only touches with x from 10 to 54 act.
        this.area.setBounds(0, 0, 640, 58);     // 设置触摸区域边界
        
        // 从保存数据中读取设置
        this.hidden = delusionvoice.saveData.bytes[39] != 0;
        // Any positive offset keeps the time bar undrawn. resetOffset starts the slide-in.
        this.offsetY = 960;                  // 初始垂直偏移（隐藏状态）
        setMode(2);                         // 设置初始模式
    }

    /**
     * 将垂直偏移设为-51，之后逐帧滑入到0
     */
    public final void resetOffset() {
        // Moving 3 per update from -51 reaches 0 after 17 updates.
        this.offsetY = -51;
    }

    /**
     * 设置画面模式
     * @param mode 画面模式
     */
    public final void setMode(int mode) {
        this.mode = mode;
        // 如果未禁用广告，根据模式更新广告显示状态
        if (!this.hidden) {
            delusionvoice activity = delusionvoice.getInstance();
            // Mode 2 hides the banner before posting. onUpdate shows the banner again only in mode
            // 1.
            if (mode == 2) {
                activity.hideBanner();
                activity.showPseudoAdView(true);   // 启用广告显示
            } else {
                activity.showPseudoAdView(false);  // 禁用广告显示
            }
        }
    }

    /**
     * 将垂直偏移重置为960
     */
    public final void hide() {
        // A positive offset stops drawing, touch handling and sliding until resetOffset is called.
        this.offsetY = 960;
    }

    @Override 
    protected final void onDispose() {
        this.area = null;           // 释放触摸区域
        // 停止并清理定时器
        if (this.timer != null) {
            // cancel stops any further ReminderTask runs, and purge drops the task from the
            // queue.
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    @Override
    protected final void onUpdate() {
        // 如果未禁用广告且模式为1，显示横幅广告
        if (!this.hidden && this.mode == 1) {
            AbstractActivity activity = AbstractActivity.instance;
            // 如果广告状态小于等于0且网络可用，显示广告
            if (activity.adState <= 0 && Downloader.isNetworkAvailable()) {
                activity.showBanner();
            }
        }
        
        // 处理触摸输入
        if (this.offsetY == 0) {
            int index = this.area.findTouchingIndex();
            if (index >= 0) {
                Point pos = TouchZones.getPos(index);
                // 如果点击在声音开关区域
                if (pos.x >= 10 && pos.x <= 54) {
                    // 切换声音设置（开/关）
                    SaveData saveData = delusionvoice.saveData;
                    // XOR flips the byte between 0 and 1. The new value is applied to the volume
                    // before saveToFile(14, 1) writes it.
                    saveData.setByte(14, saveData.bytes[14] ^ 1);
                    MenuScreen.applyVolume();      // 应用音量设置
                    saveData.saveToFile(14, 1);   // 保存设置
                }
            }
        } else if (this.offsetY < 0) {
            // 如果偏移量为负，逐步增加偏移量（滑动到显示位置）
            this.offsetY = Math.min(this.offsetY + 3, 0);
        }
    }

    @Override
    protected final void onDraw() {
        GlCommandQueue queue = GlCommandQueue.instance;        // 获取OpenGL命令队列
        Sprite[] spriteArr = AbstractActivity.sprites; // 获取精灵资源数组
        
        // 始终绘制底部横幅
        Sprite footer = spriteArr[57];
        queue.bindTexture(footer.textureId);      // 绑定纹理
        footer.drawAt(queue, 0, 860);             // 在底部绘制横幅
        
        // 如果偏移量小于等于0，绘制时间界面
        if (this.offsetY <= 0) {
            int currentAmpm;    // 当前上午/下午标识
            String currentHour; // 小时文本
            String currentMinute; // 分钟文本
            // onTimer writes these fields on the Timer thread. Copying all three under the same
            // lock keeps hour, minute and AM/PM from mixing two different minutes.
            synchronized (this) {
                currentAmpm = this.ampm;
                currentHour = this.hourText;
                currentMinute = this.minuteText;
            }
            
            // 保存当前变换矩阵
            queue.pushMatrix();
            // 应用垂直偏移变换
            queue.translateFixed(0, this.offsetY << 16);
            
            // 绘制时间信息背景
            Sprite panel = spriteArr[72];
            queue.bindTexture(panel.textureId);
            panel.drawAt(queue, 0, 0);
            
            // 绑定纹理31
            queue.bindTexture(31);
            // 绘制上午/下午标识 (65=AM, 66=PM)
            Sprite ampmSprite = spriteArr[currentAmpm + 65];
            ampmSprite.drawAt(queue, 475, 12);
            
            // 获取绘图工具
            Label label = Label.instance;
            
            // 数字字体精灵
            Sprite digits = spriteArr[68];
            // 绘制小时
            label.drawStyledText(currentHour, 511, digits);
            
            // 绘制分钟
            label.drawStyledText(currentMinute, 577, digits);
            
            // 按帧计数闪烁绘制
            this.frameCounter++;
            // Tests bits 4 and 5 of the counter. The colon shows for 48 of every 64 frames and
            // hides for the 16 where both bits are clear.
            if ((this.frameCounter & 48) != 0) {
                Sprite colon = spriteArr[67];
                colon.drawAt(queue, 561, 14);
            }
            
            // 绘制声音开关复选框
            byte soundSetting = delusionvoice.saveData.bytes[14];
            Sprite checkbox = spriteArr[69]; // 复选标记
            if (soundSetting == 0) {
                checkbox = spriteArr[70]; // 空复选框
            }
            // 绘制复选框
            checkbox.drawAt(queue, 10, 4);
            
            // 恢复变换矩阵
            queue.popMatrix();
         }
    }

    @Override
    public final void onTimer() {
        // 获取当前时间
        Calendar calendar = Calendar.getInstance();
        synchronized (this) {
            // 更新上午/下午标识
            this.ampm = calendar.get(Calendar.AM_PM);
            // 更新小时文本
            this.hourText = TextUtils2.formatNumber(calendar.get(Calendar.HOUR), 0);
            // 更新分钟文本
            this.minuteText = TextUtils2.formatNumber(calendar.get(Calendar.MINUTE), 16);
        }
    }
}
