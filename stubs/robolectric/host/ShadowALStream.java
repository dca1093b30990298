package host;

import com.cytezo.system.oal.ALStream;
import com.cytezo.system.oal.AbstractLoadHelper;
import com.cytezo.system.oal.AssetLoadHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the native OpenAL prepared stream (libopenalx's ALStream) under Robolectric:
 * factory reads the whole clip through its loader and keeps its name and length, which
 * ALSource.play_prepared plays.
 */
@Implements(ALStream.class)
public class ShadowALStream {
    String name;
    long bytes;

    @Implementation
    protected static ALStream factory(String name, AssetLoadHelper loader, boolean loop) {
        ALStream stream = new ALStream();
        ShadowALStream shadow = Shadow.extract(stream);
        shadow.name = name;
        shadow.bytes = drain(loader);
        return stream;
    }

    /** Reads the clip as the native side does, a chunk at a time until read() gives null. */
    static long drain(AbstractLoadHelper loader) {
        long total = 0;
        byte[] chunk;
        while ((chunk = loader.read()) != null) {
            total += chunk.length;
        }
        return total;
    }
}
