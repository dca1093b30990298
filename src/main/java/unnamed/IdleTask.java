package unnamed;

import com.cytezo.system.AbstractActivity;

/**
 * Posted by AbstractActivity.queueIdleTask when the player confirms the exit dialog: finishes the
 * activity on the main thread.
 */
public final class IdleTask implements Runnable {
    @Override
    public final void run() {
        AbstractActivity.instance.finish();
    }
}
