package unnamed;

import java.util.Map;

/**
 * 层集合 - 管理多个按钮精灵的显示和动画
 * 功能：创建和管理一组按钮精灵，处理它们的启动、淡入淡出等状态
 */
public class LayerSet extends TreeNode {

    /**
     * Phase flow: createButtons and start set 1, which becomes 2 (isDone) after 16 updates. close sets 4,
     * which becomes 5 after 16 updates. isFinished then moves 5 to 6 once every child has
     * finished.
     */
    protected int phase;      // 当前阶段状态
    protected int timer;      // 定时器，用于控制阶段延迟
    protected int count;      // 子节点数量
    protected int[][] cells;  // 单元格数据数组

    /**
     * 构造函数
     * @param id 节点ID
     */
    public LayerSet(int id) {
        super(id);
        this.phase = 0;
        this.timer = 0;
    }

    /**
     * 设置当前阶段并启动定时器
     * @param phase 目标阶段
     */
    private void setPhase(int phase) {
        this.phase = phase;
        // The timer counts onUpdate calls. After 16 calls, onUpdate advances phase by one and
        // clears the flags.
        this.timer = 16;  // 设置默认定时器时间
        setFlags(1);      // 设置可更新标志
    }

    /**
     * 启动动画（依次启动所有子节点）
     * 功能：按顺序启动所有按钮精灵
     */
    public final void start() {
        // 遍历所有子节点，按索引延迟启动
        for (int i = 0; i < this.count; i++) 
        {
            // 获取按钮精灵并启动，延迟时间为索引的2倍
            ButtonSprite.get(this, this.cells[i][0]).startDelayed(i << 1);
        }
        // Buttons start 2 updates apart, so index 3 waits 6.
        setPhase(1);  // 设置阶段为1
    }

    /**
     * 初始化层集合
     * @param order 节点层级
     * @param gameEventListener 游戏事件监听器
     * @param cells 单元格数据数组
     */
    protected final void createButtons(int order, GameEventListener gameEventListener, int[][] cells) {
        // 设置节点层级
        setOrder(order);
        // 保存单元格数据
        this.cells = cells;
        // 获取子节点数量
        this.count = cells.length;
        
        // 遍历所有单元格，创建按钮精灵
        for (int i = 0; i < this.count; i++) {
            // Each row needs at least 10 ints: the id, four values for ButtonSprite, then five
            // frame ids. An empty cells array adds no children.
            int[] cellData = this.cells[i];
            
            // 创建按钮精灵
            ButtonSprite buttonSprite = new ButtonSprite(cellData[0], cellData[1], 
                                                       cellData[2], cellData[3], cellData[4]);
            // 设置事件监听器
            buttonSprite.setListener(gameEventListener);
            // 清除动画
            buttonSprite.resetAnimation();
            // 设置各状态的帧
            buttonSprite.setFrames(cellData[5], cellData[6], cellData[7], cellData[8], cellData[9]);
            
            // 添加为子节点
            addChild(buttonSprite);
        }
        
        // 设置阶段1
        setPhase(1);
    }

    /**
     * 重置所有按钮精灵
     * 功能：根据参数重置按钮或将其设为非活动状态
     */
    public void setActive(boolean active) {
        // 遍历所有子节点
        for (Object obj : this.children.entrySet()) {
            TouchButton button = (TouchButton) ((Map.Entry) obj).getValue();
            
            // true re-arms each button to idle. false stops it, which keeps its frame but
            // makes it inactive.
            if (active) {
                button.start();   // 重置按钮
            } else {
                button.stop();  // 设为非活动状态
            }
        }
    }

    public void refreshState() {
        // 空实现
    }

    /**
     * 检查是否完成（阶段2）
     * @return 如果完成返回true
     */
    public final boolean isDone() {
        return this.phase == 2;
    }

    /**
     * 执行淡出效果
     * 功能：播放所有按钮的关闭动画
     */
    public final void close() {
        // 如果当前阶段小于4，执行淡出
        if (this.phase < 4) {
            // 遍历所有按钮，播放关闭动画
            for (Object obj : this.children.entrySet()) {
                ((ButtonSprite) ((Map.Entry) obj).getValue()).startClose();
            }
            // The phase < 4 guard makes repeated calls do nothing once closing has begun.
            setPhase(4);  // 设置阶段为4
        }
    }

    /**
     * 检查是否完成所有动画
     * @return 如果所有按钮动画完成返回true
     */
    public final boolean isFinished() {
        // 阶段6表示完全完成
        if (this.phase == 6) {
            // After phase 6 is reached, this returns true without checking the children again.
            return true;
        }
        
        // 阶段5表示正在最终阶段
        if (this.phase != 5) {
            return false;
        }
        
        // 检查所有子节点是否完成
        boolean allFinished = true;
        for (Object obj : this.children.entrySet()) {
            if (!((ButtonSprite) ((Map.Entry) obj).getValue()).isFinished()) {
                allFinished = false;
                break;
            }
        }
        
        // 如果所有子节点都完成，进入下一阶段
        if (allFinished) {
            // Side effect: the first call that finds every child finished moves phase from 5 to 6.
            // With no children, it is true at once.
            this.phase++;
        }
        
        return allFinished;
    }

    /**
     * 每帧更新方法
     * 功能：处理阶段定时器逻辑
     */
    @Override 
    protected final void onUpdate() {
        // 如果定时器大于0，递减定时器
        if (this.timer > 0 && --this.timer <= 0) {
            setFlags(0);  // 清除可更新标志
            this.phase++;  // 进入下一阶段
        }
    }
}
