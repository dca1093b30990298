/*
 * Close helpers that skip null and swallow IOException. closeDescriptor and closeSilently always
 * return null, so a caller can close and clear a field in one assignment.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {

	public static final AssetFileDescriptor closeDescriptor(AssetFileDescriptor fd) {
		if(fd != null) {
			try {
				fd.close();
			} catch(IOException ignore) {
			}
		}
		return null;
	}

	public static final Object closeSilently(Closeable c) {
		closeQuietly(c);
		return null;
	}

	public static final void closeQuietly(Closeable c) {
		if(c != null) {
			try {
				c.close();
			} catch(IOException ignore) {
			}
		}
	}
}
