/*
 * Builds four buttons from buttonLayouts. Whenever the group is activated or refreshed, it decides
 * for each button whether to unlock it or start it normally, using bits of save byte 0x22. Keys
 * 0x51001, 0x51003 and 0x51004 each depend on their own bits, while 0x51002 is always started.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

import java.util.Map;
import java.util.Set;

public final class LayerGroup extends LayerSet {

    /**
     * One row per button. The first column is the key matched in setActive and refreshState
     * (331777 is 0x51001); the remaining columns go unchanged to createButtons.
     */
    private static final int[][] buttonLayouts = {
            {331777, 5, 60, 150, 150, 12, 19, 12, 12, 84},
            {331778, 165, 60, 150, 150, 13, 20, 13, 13, 84},
            {331779, 325, 60, 150, 150, 14, 21, 14, 14, 84},
            {331780, 485, 60, 150, 150, 15, 22, 15, 15, 84}
    };

    public LayerGroup(GameEventListener listener)
    {
        super(0x51000);
        this.createButtons(0x00, listener, buttonLayouts);
    }

    @Override
    public final void setActive(boolean isActive)
    {
        byte saveByte = delusionvoice.saveData.bytes[0x22];
        // Every child is cast to ButtonSprite, so the group must hold nothing else; deactivation
        // stops each one.
        for (Map.Entry entry : (Set<Map.Entry>) this.children.entrySet()) {
            ButtonSprite button = (ButtonSprite) entry.getValue();
            if (isActive) {
                switch (button.key) {
                    default:
                        button.start();
                        break;
                    case 0x51001:
                        // Needs both low bits: 0x01 or 0x02 alone still only starts the button.
                        if ((saveByte & 0x03) == 0x03) {
                            button.unlock();
                        } else {
                            button.start();
                        }
                        break;
                    case 0x51003:
                        if ((saveByte & 0x10) != 0) {
                            button.unlock();
                        } else {
                            button.start();
                        }
                        break;
                    case 0x51004:
                        if ((saveByte & 0x20) != 0) {
                            button.unlock();
                        } else {
                            button.start();
                        }
                        break;
                }
            } else {
                button.stop();
            }
        }
    }

    @Override
    public final void refreshState()
    {
        // Only unlocks; a cleared bit here does not relock a button that is already unlocked.
        byte saveByte = delusionvoice.saveData.bytes[0x22];
        if ((saveByte & 0x03) == 0x03) {
            ButtonSprite.get(this, 0x51001).unlock();
        }
        if ((saveByte & 0x10) != 0) {
            ButtonSprite.get(this, 0x51003).unlock();
        }
        if ((saveByte & 0x20) != 0) {
            ButtonSprite.get(this, 0x51004).unlock();
        }
    }
}
