/*
 * Callback that Downloader asks before reading a response body and again after every read.
 */
package unnamed;

public interface DownloadGate {
	boolean canStart();
	boolean canContinue();
}
