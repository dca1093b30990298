package unnamed;

import com.cytezo.system.AbstractActivity;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * 基础画面类 - 提供基本画面功能
 * 功能：管理画面资源和物品，提供画面基础框架
 */
public abstract class BaseScreen extends TreeNode {

    protected TaskRunner taskRunner;  // 资源管理器
    protected ArrayList items;      // 物品列表

    /**
     * 构造函数
     */
    public BaseScreen() {
        super(1);  // 设置默认ID为1
        this.items = new ArrayList();      // 初始化物品列表
        this.taskRunner = new TaskRunner();  // 初始化资源管理器
    }

    /**
     * 添加物品
     * @param ids 物品类型数组
     * @param count 物品数量
     */
    protected final void addItems(short[] ids, int count) {
        // 遍历创建物品并添加到列表
        for (int i = 0; i < count; i++) {
            // count must not exceed ids.length. Each entry becomes a Slot of that type.
            this.items.add(new Slot(ids[i]));
        }
    }

    @Override
    protected void onDispose() {
        // 关闭资源管理器
        if (this.taskRunner != null) {
            // The resource runner is shut down before any textures are released.
            this.taskRunner.release();
            this.taskRunner = null;
        }
        
        // 释放物品效果资源
        if (this.items != null) {
            Sprite[] spriteArr = AbstractActivity.sprites;
            // 遍历所有物品并释放纹理引用
            for (ListIterator listIterator = this.items.listIterator(); 
                 listIterator.hasNext();) {
                // Each Slot's type indexes AbstractActivity.sprites. A missing sprite is skipped.
                Sprite sprite = spriteArr[((Slot) listIterator.next()).type];
                if (sprite != null) {
                    sprite.releaseRef();
                }
            }
            // Nulling items makes a second dispose skip this release and the releaseSprites call.
            this.items = null;
            // 释放所有特效资源
            AbstractActivity.releaseSprites();
        }
        releaseResources();
    }

    protected abstract void runStateMachine();

    protected abstract void drawScreen();

    protected abstract void releaseResources();

    @Override
    protected void onUpdate() {
        runStateMachine();
    }

    @Override
    protected void onDraw() {
        drawScreen();
    }
}
