/*
 * Three-choice layer set whose buttons 397313–397315 map to indexes 0–2. refreshState unlocks the
 * button matching save byte 20 and starts the others.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

import java.util.Map;
import java.util.Set;

public final class ChoiceGroup extends LayerSet {
    private static final int[][] choiceLayouts = {
            {397313, 244, 236, 150, 150, 28, 30, 28, 30, 84},
            {397314, 80, 520, 150, 150, 29, 31, 29, 31, 84},
            {397315, 408, 520, 150, 150, 27, 32, 27, 32, 84}
    };

    public ChoiceGroup(GameEventListener listener) {
        super(397312);
        createButtons(0, listener, choiceLayouts);
    }

    @Override
    public final void refreshState() {
        byte selected = delusionvoice.saveData.bytes[20];
        for (Map.Entry entry : (Set<Map.Entry>) children.entrySet()) {
            ButtonSprite value = (ButtonSprite) entry.getValue();
            // Example: byte 2 unlocks 397315, while a value outside 0–2 unlocks none and starts
            // all three.
            if (value.key.intValue() - 397313 == selected) {
                value.unlock();
            } else {
                value.start();
            }
        }
    }
}
