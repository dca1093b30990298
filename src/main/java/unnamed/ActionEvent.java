package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

/**
 * The session of stages 6 and 7 (tree key 2): runs for the sleep-timer length in save bytes 16
 * (hours) and 17 (minutes), plays that stage's voice lines while it runs, and opens the dialog box.
 * isRunning is true while the session runs; restart starts it again.
 */
public final class ActionEvent extends TreeNode {
    protected int stage;
    protected long endTime;
    protected boolean opening;

    public ActionEvent(int stage) {
        super(2);
        setFlags(1);
        this.stage = stage;
        restart();
    }

    public final boolean isRunning() {
        return System.currentTimeMillis() < this.endTime;
    }

    public final void restart() {
        SaveData saves = delusionvoice.saveData;
        this.endTime = System.currentTimeMillis() + 60000L * (saves.bytes[16] * 60 + saves.bytes[17]);
        this.opening = true;
    }

    @Override
    protected final void onUpdate() {
        // The dialog box is opened once per (re)start; an open one under the parent is reused.
        if (this.opening && this.parent != null) {
            DialogScene dialog = (DialogScene) this.parent.addChild(new DialogScene());
            dialog.setText();
            dialog.open();
            this.opening = false;
        }
        VoicePlayer player = delusionvoice.voicePlayer;
        if (isRunning() && !player.isBusy()) {
            player.queueQuery(this.stage, null, null, false);
        }
    }
}
