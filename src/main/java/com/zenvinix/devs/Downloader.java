package com.zenvinix.devs;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads data over network and gives the input stream to the
 * registered listener
 */
public class Downloader implements Runnable {
	/**
	 * Downloader url
	 */
	String url;
	/**
	 * Downloader Listener
	 */
	DownloadListener listener;

	// Extra objects passed back to the listener
	Object[] arrObj;

	public Downloader(String url, DownloadListener listener, Object[] arrObj) {
		this.url = url;
		this.listener = listener;
		this.arrObj = arrObj;
	}

	/**
	 * Looper.prepare lets the listener create Handlers on this worker thread. It throws if the
	 * thread already has a Looper, so each run needs a fresh thread. Errors always report code 1.
	 */
	@Override
	public void run() {
		InputStream is;
		try {
			Looper.prepare();
			is = (InputStream) new URL(url).getContent();
			if (listener != null) {
				listener.onFinished(is, arrObj);
			}
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(1, e.getMessage());
			}
		}

	}

}
