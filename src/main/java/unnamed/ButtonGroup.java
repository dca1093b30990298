/*
 * Two-button layer set whose buttons 335873 and 335874 are unlocked or started according to bits
 * 0x1 and 0x2 of save byte 34. setActive turns every child on or off, and those bits decide how
 * each button is turned on. refreshState only unlocks, so it leaves locked buttons as they are.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

import java.util.Map;
import java.util.Set;

public final class ButtonGroup extends LayerSet {
    private static final int[][] buttonLayouts = {
            {335873, 5, 60, 150, 150, 16, 23, 16, 16, 84},
            {335874, 165, 60, 150, 150, 17, 24, 17, 17, 84}
    };

    public ButtonGroup(GameEventListener listener) {
        super(335872);
        createButtons(0, listener, buttonLayouts);
    }

    @Override
    public final void setActive(boolean on) {
        byte flags = delusionvoice.saveData.bytes[34];
        for (Map.Entry entry : (Set<Map.Entry>) children.entrySet()) {
            ButtonSprite value = (ButtonSprite) entry.getValue();
            if (on) {
                // Children with any other key are left as they are when turning on, while every
                // child is stopped when turning off.
                switch (value.key) {
                    case 335873:
                        if ((flags & 0x1) != 0) {
                            value.unlock();
                        } else {
                            value.start();
                        }
                        break;
                    case 335874:
                        if ((flags & 0x2) != 0) {
                            value.unlock();
                        } else {
                            value.start();
                        }
                        break;
                }
            } else {
                value.stop();
            }
        }
    }

    @Override
    public final void refreshState() {
        // Nothing here calls start, so a button whose bit is clear keeps whatever state it already
        // had.
        byte flags = delusionvoice.saveData.bytes[34];
        if ((flags & 0x1) != 0) {
            ButtonSprite.get(this, 335873).unlock();
        }
        if ((flags & 0x2) != 0) {
            ButtonSprite.get(this, 335874).unlock();
        }
    }
}
