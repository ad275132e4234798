package com.zenvinix.devs;

import java.io.InputStream;

/**
 * Callback for the results of a {@link Downloader}.
 */
public interface DownloadListener {

	/**
	 * Called when the content has been downloaded.
	 * 
	 * @param is
	 *            InputStream returned from the server
	 * @param objList
	 *            Objects passed to the downloader
	 */
	public void onFinished(InputStream is, Object[] objList)throws Exception;

	/**
	 * Called when the download failed.
	 * 
	 * @param errorCode
	 *            Error code
	 * @param message
	 *            Output error message
	 */
	public void onError(int errorCode, String message);

}
