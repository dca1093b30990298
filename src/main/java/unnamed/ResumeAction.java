package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

public final class ResumeAction implements Runnable {
    final delusionvoice activity;
    final int slot;

    @Override // java.lang.Runnable
    public final void run() {
        // The constructor fixes slot at -1, so every run passes -1 to removeStretchView.
        this.activity.removeStretchView(this.slot);
    }

    public ResumeAction(delusionvoice activity) {
        this.activity = activity;
        this.slot = -1;
    }
}
