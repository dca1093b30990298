/*
 * Runs one HTTP request on a fresh client and, for statuses 200 to 399, streams the body into the
 * caller's buffer while the gate allows it. Reading stops at end of stream, on a gate refusal,
 * when the running thread is interrupted or when cancelled is set. Exceptions are swallowed. The
 * stream and client are closed in finally, and then the request and thread references are cleared
 * under this object's lock.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cytezo.system.AbstractActivity;

import java.io.BufferedInputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Reads request's body into buffer on the thread that calls run, asking gate before the body and
 * after each read.
 */
public final class Downloader implements Runnable {
	
	private volatile boolean running;
	private Thread thread;
	private HttpRequestBase request;
	private HttpClient client;
	
	/**
	 * Each read fills this array from index 0 and the next read overwrites it, so only the latest
	 * chunk is held when canContinue is asked.
	 */
	private byte[] buffer;
	
	/**
	 * Reset to zero by each run; the chunk read just before a gate refusal is not added.
	 */
	private long bytesRead;
	private long contentLength;
	
	private DownloadGate gate;
	
	private volatile boolean cancelled;

	public Downloader(HttpRequestBase request, DownloadGate gate, byte[] buffer) {
		this.request = request;
		this.gate = gate;
		this.buffer = buffer;
	}

	/**
	 * Shuts down the connection manager and nulls client, so the second call from finally does
	 * nothing once the loop has already closed it.
	 */
	private final void closeClient() {
		if(client!=null) {
			ClientConnectionManager ccm = client.getConnectionManager();
			if(ccm != null) {
				ccm.shutdown();
			}
			client = null;
		}
	}
	
	/**
	 * Reports false when there is no active network or when any exception occurs.
	 */
	public static final boolean isNetworkAvailable() {
		boolean ret = false;
		try {
			ConnectivityManager mgr = (ConnectivityManager)
					AbstractActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mgr.getActiveNetworkInfo();
			if(info != null) {
				ret = info.isConnected();
			}
		} catch(Exception ignore) {
		}
		return ret;
	}

	@Override
	public final void run() {
		BufferedInputStream in = null;
		
		thread = Thread.currentThread();
		contentLength = 0;
		bytesRead = 0;
		
		try {
			client = new DefaultHttpClient();
			
			HttpParams params = client.getParams();
			
			params.setParameter(CoreProtocolPNames.USER_AGENT, new StringBuilder("")
				.append(Build.MODEL)
				.append('(')
				.append("Android/")
				.append(Locale.getDefault().toString())
				.append(')')
				.append(' ')						
				.append(AbstractActivity.instance.getPackageName()).toString());
			
			// One 15-second value covers connecting, each socket read and waiting for a pooled
			// connection.
			int timeoutMillis = 15000;
			HttpConnectionParams.setConnectionTimeout(params,timeoutMillis);
			HttpConnectionParams.setSoTimeout(params,timeoutMillis);
			ConnManagerParams.setTimeout(params,timeoutMillis);
			
			final HttpResponse response;
			synchronized(this) {
				response = client.execute(request);
			}
			
			int code = response.getStatusLine().getStatusCode();

			// Statuses 200 to 399 go on to the body; 4xx and 5xx end the run without reading it.
			if(code >= HttpStatus.SC_OK && code < HttpStatus.SC_BAD_REQUEST) {
				HttpEntity entity = response.getEntity();
				contentLength = entity.getContentLength();

				if(gate.canStart()) {
					in = new BufferedInputStream(entity.getContent(),512);
					while((!thread.isInterrupted()) && (!cancelled)) {
						
						int count = -1;
						try {
							count = in.read(buffer);
						} catch(Exception ignore) {
						}
						// A failed read leaves count at -1 and ends the loop the same way as end
						// of stream.
						if(count < 0 || !gate.canContinue()) {
							closeClient();
							break;
						}
						bytesRead += count;
					}
				}
			}
		} catch(Exception ignore) {
		} finally {
			StreamUtils.closeSilently(in);
			
			closeClient();
		}

		synchronized(this) {
			request = null;
			
			thread = null;
			
			running = false;
		}
	}
}
