package host;

import com.cytezo.system.oal.ALSource;
import com.cytezo.system.oal.ALStream;
import com.cytezo.system.oal.AbstractLoadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for a native OpenAL source (libopenalx's ALSource) under Robolectric. Only the
 * members Java calls. A clip plays once, whatever the loop flag says (the callers wait for its
 * end), from play_stream or play_prepared until the time it lasts at 128 kbit/s has passed or
 * stop() is called. Every clip played is kept, by name, in {@link #played}.
 */
@Implements(ALSource.class)
public class ShadowALSource {
    /** Names of the clips played, in order, by every source. */
    public static final List<String> played = Collections.synchronizedList(new ArrayList<>());

    private long endTime;
    private long heldFor = -1;
    public float gain = 1, x, y, z;

    @Resetter
    public static void reset() {
        played.clear();
    }

    @Implementation
    protected final boolean play_stream(String name, AbstractLoadHelper loader, boolean loop) {
        return play(name, ShadowALStream.drain(loader));
    }

    @Implementation
    protected final boolean play_prepared(ALStream stream) {
        if (stream == null) {
            return false;
        }
        ShadowALStream clip = Shadow.extract(stream);
        return play(clip.name, clip.bytes);
    }

    private synchronized boolean play(String name, long bytes) {
        if (bytes <= 0) {
            return false;
        }
        played.add(name);
        heldFor = -1;
        endTime = System.currentTimeMillis() + bytes * 8 / 128;
        return true;
    }

    @Implementation
    protected final synchronized boolean is_playing() {
        return heldFor > 0 || System.currentTimeMillis() < endTime;
    }

    @Implementation
    protected final synchronized void stop() {
        heldFor = -1;
        endTime = 0;
    }

    @Implementation
    protected final void set_gain(float gain) {
        this.gain = gain;
    }

    @Implementation
    protected final void set_position(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Device pause: keeps the time left to play. */
    synchronized void hold() {
        if (heldFor < 0) {
            heldFor = Math.max(0, endTime - System.currentTimeMillis());
            endTime = 0;
        }
    }

    /** Device resume: plays on for the time kept. */
    synchronized void release() {
        if (heldFor >= 0) {
            endTime = System.currentTimeMillis() + heldFor;
            heldFor = -1;
        }
    }
}
