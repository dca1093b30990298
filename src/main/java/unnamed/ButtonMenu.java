/*
 * Column of touch buttons at x 568 whose layout depends on save byte 39: zero gives five buttons,
 * and any other value drops button 524293. setActive starts or stops only the buttons that are not
 * already stopped.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

import java.util.Map;
import java.util.Set;

public final class ButtonMenu extends LayerSet {
    private static final int[][] defaultLayouts = { // all five buttons
            {524289, 568, 786, 64, 64, 79, 79, 79, 79, 82},
            {524293, 568, 706, 64, 64,76, 76, 76, 76, 82},
            {524292, 568, 626, 64, 64, 75, 75, 75, 75, 82},
            {524291, 568, 546, 64, 64, 74, 74, 74, 74, 82},
            {524290, 568, 466, 64, 64, 73, 73, 73, 80, 82}
    };
    /**
     * Each later button takes the y of the one before it, so the 80-pixel spacing down from 786
     * has no gap where 524293 was.
     */
    private static final int[][] compactLayouts = { // without button 524293
            {524289, 568, 786, 64, 64, 79, 79, 79, 79, 82},
            {524292, 568, 706, 64, 64, 75, 75, 75, 75, 82},
            {524291, 568, 626, 64, 64, 74, 74, 74, 74, 82},
            {524290, 568, 546, 64, 64, 73, 73, 73, 80, 82},
    };

    public ButtonMenu(GameEventListener listener) {
        super(524288);
        int[][] layouts = compactLayouts;
        if (delusionvoice.saveData.bytes[39] == 0) {
            layouts = defaultLayouts;
        }
        createButtons(512, listener, layouts);
    }

    @Override
    public final void setActive(boolean active) {
        for (Map.Entry entry : (Set<Map.Entry>) children.entrySet()) {
            TouchButton value = (TouchButton) entry.getValue();
            // A stopped button stays stopped whether active is true or false.
            if (!value.isStopped()) {
                if (active) {
                    value.start();
                } else {
                    value.stop();
                }
            }
        }
    }
}
