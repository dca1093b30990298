package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

import java.util.Map;
import java.util.Set;

public final class LayerGroup extends LayerSet {

    private static final int[][] emptyLayouts = {};

    public LayerGroup(GameEventListener listener)
    {
        super(0x51000);
        this.initLayout(0x00, listener, emptyLayouts);
    }

    @Override
    public final void setActive(boolean isActive)
    {
        byte saveByte = delusionvoice.saveData.bytes[0x22];
        for (Map.Entry entry : (Set<Map.Entry>) this.buttons.entrySet()) {
            ButtonSprite button = (ButtonSprite) entry.getValue();
            if (isActive) {
                switch (button.key) {
                    default:
                        button.lock();
                        break;
                    case 0x51001:
                        if ((saveByte & 0x03) == 0x03) {
                            button.unlock();
                        } else {
                            button.lock();
                        }
                        break;
                    case 0x51003:
                        if ((saveByte & 0x10) != 0) {
                            button.unlock();
                        } else {
                            button.lock();
                        }
                        break;
                    case 0x51004:
                        if ((saveByte & 0x20) != 0) {
                            button.unlock();
                        } else {
                            button.lock();
                        }
                        break;
                }
            } else {
                button.disable();
            }
        }
    }

    @Override
    public final void start()
    {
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
