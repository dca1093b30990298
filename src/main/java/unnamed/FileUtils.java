/*
 * Opens, reads and writes named assets and files in the app's private files directory, and turns
 * every failure into a null or false result instead of an exception. The read and write methods
 * close their own streams. The open methods hand the stream or descriptor to the caller to close.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.cytezo.system.AbstractActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class FileUtils {

	public static final AssetFileDescriptor openAssetFd(String name) {
		AssetFileDescriptor ret = null;
		try {
			ret = AbstractActivity.instance.getAssets().openFd(name);
		} catch(IOException e) {
		}
		return ret;
	}
	
	private static File getFile(String name) {
		return new File(AbstractActivity.instance.getFilesDir(), name);
	}

	public static final InputStream openAsset(String name) {
		InputStream in = null;
		try {
			in = AbstractActivity.instance.getAssets().open(name,
					AssetManager.ACCESS_STREAMING);
		} catch (IOException ignore) {
		}

		return in;
	}
	
	/**
	 * Mode "rw" creates the file when it is missing, and writing at a startPos past the current
	 * end grows the file to fit. Returns false on any exception.
	 */
	public static final boolean writeBytes(
			String name,
			int startPos,
			byte[] data,
			int offset,
			int len) {
		boolean ret = false;
		RandomAccessFile fileWriter = null;
		try {
			fileWriter = new RandomAccessFile(getFile(name), "rw");
			fileWriter.seek(startPos);
			fileWriter.write(data, offset, len);
			ret = true;
		} catch (Exception ignore) {
		} finally {
			StreamUtils.closeSilently(fileWriter);
		}
		return ret;
	}
	
	/**
	 * Reads exactly the first 45 bytes; returns false if the file is shorter or data holds fewer
	 * than 45 bytes.
	 */
	public static final boolean readHeader(
			String name,
			byte[] data) {
		boolean ret = false;
		RandomAccessFile fileReader = null;
		try {
			fileReader = new RandomAccessFile(getFile(name), "r");
			fileReader.seek(0);
			fileReader.readFully(data, 0, 45);
			ret = true;
		} catch (Exception ignore) {
		} finally {
			StreamUtils.closeSilently(fileReader);
		}
		return ret;
	}

	/**
	 * Reads a whole asset, not a private file, and returns null on failure, including when the
	 * asset cannot be opened.
	 */
	public static final byte[] readAll(String name) {
		byte[] buffer = null;

		ByteArrayOutputStream result = null;
		InputStream in = null;

		try {
			result = new ByteArrayOutputStream();
			in = new BufferedInputStream(FileUtils.openAsset(name), 8192);

			// Each read asks for at most min(8192, available()) bytes; with 300 available at the
			// start, every read requests 300.
			int total = 8192;
			int available = in.available();
			if (available <= total) {
				total = available;
			}

			byte[] data = new byte[8192];
			int num;
			while ((num = in.read(data, 0, total)) > 0) {
				result.write(data, 0, num);
			}

			StreamUtils.closeQuietly(result);
			buffer = result.toByteArray();
		} catch (Exception ignore) {
			StreamUtils.closeQuietly(result);
		} finally {
			StreamUtils.closeSilently(in);
		}

		return buffer;
	}

	public static final InputStream openFile(String name) {
		InputStream in = null;
		try {
			in = new FileInputStream(getFile(name));
		} catch(IOException ignore) {
		}
		return in;
	}

}
