package host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the device's GL10 renderer context, which Robolectric does not have: a Proxy
 * whose glGenTextures writes fresh non-zero names and whose glGetError gives 0 (no error).
 * Every other call draws nothing and gives its type's default.
 */
public final class GL10StandIn {
    private GL10StandIn() {
    }

    public static GL10 create() {
        int[] next = { 1 };
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                case "glGenTextures":
                    int n = (Integer) args[0];
                    for (int i = 0; i < n; i++) {
                        if (args[1] instanceof IntBuffer) {
                            ((IntBuffer) args[1]).put(next[0]++);
                        } else {
                            ((int[]) args[1])[(Integer) args[2] + i] = next[0]++;
                        }
                    }
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "GL10StandIn";
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                if (type == long.class) return 0L;
                return null;
            });
    }
}
