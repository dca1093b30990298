package host;

import com.cytezo.system.oal.ALDevice;
import com.cytezo.system.oal.ALSource;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the native OpenAL device (libopenalx's ALDevice) under Robolectric. Only the
 * members Java calls: startUp, shutdown, pause, resume and get_source, which hands out one
 * ALSource per index. Pausing freezes what every source has left to play; resuming goes on.
 */
@Implements(ALDevice.class)
public class ShadowALDevice {
    private final Map<Integer, ALSource> sources = new HashMap<>();

    @Implementation
    protected static boolean startUp() {
        return true;
    }

    /** Stops every source of the current device. */
    @Implementation
    protected static void shutdown() {
        if (ALDevice.m_this != null) {
            ShadowALDevice device = Shadow.extract(ALDevice.m_this);
            for (ALSource source : device.all()) {
                source.stop();
            }
        }
    }

    @Implementation
    protected final void pause() {
        for (ALSource source : all()) {
            ((ShadowALSource) Shadow.extract(source)).hold();
        }
    }

    @Implementation
    protected final void resume() {
        for (ALSource source : all()) {
            ((ShadowALSource) Shadow.extract(source)).release();
        }
    }

    @Implementation
    protected final synchronized ALSource get_source(int n) {
        ALSource source = sources.get(n);
        if (source == null) {
            sources.put(n, source = new ALSource());
        }
        return source;
    }

    private synchronized ALSource[] all() {
        return sources.values().toArray(new ALSource[0]);
    }
}
