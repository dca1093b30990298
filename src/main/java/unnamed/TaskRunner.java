package unnamed;

import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;

import java.util.ArrayList;

/**
 * Background preload for a screen: on its own thread, loads the resource table and then the
 * sprite of each queued Slot (its type is the sprite index), counting how many were loaded.
 */
public final class TaskRunner implements Runnable {
    public ArrayList tasks;
    public int index;
    public int total;
    public long startTime;
    public long elapsedTime;
    public Thread thread;

    public TaskRunner() {
        this.tasks = new ArrayList();
        this.index = 0;
        this.total = 0;
        this.thread = null;
    }

    public final int getProcessed() {
        return this.index;
    }

    public final void release() {
        if (this.thread != null) {
            this.thread.interrupt();
            try {
                this.thread.join();
            } catch (InterruptedException e) {
            }
            this.thread = null;
        }
        this.tasks.clear();
    }

    @Override
    public final void run() {
        // Loading stops at the first sprite that cannot be built or when release interrupts.
        try {
            GameFramework gameFramework = AbstractActivity.gameFramework;
            gameFramework.loadResourceTable();
            while (this.index < this.total && !Thread.currentThread().isInterrupted()
                    && gameFramework.getSprite(((Slot) this.tasks.get(this.index)).type) != null) {
                this.index++;
            }
        } catch (Exception e) {
        }
        this.elapsedTime = System.currentTimeMillis() - this.startTime;
    }
}
