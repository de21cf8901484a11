// Stand-in for ThinkAndroid's file download handler (com.ta.util.http.FileHttpResponseHandler): the body is
// written to the file; the callbacks come on the main thread.
package com.ta.util.http;

public class FileHttpResponseHandler {
	private final String filePath;
	private volatile boolean interrupt;

	public FileHttpResponseHandler(String filePath) {
		this.filePath = filePath;
	}

	String getFilePath() {
		return filePath;
	}

	/** True stops a download under way; the partial file is deleted and no callback follows. */
	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	boolean isInterrupt() {
		return interrupt;
	}

	/** speed is in bytes per second. */
	public void onProgress(long totalSize, long currentSize, long speed) {
	}

	public void onFailure(Throwable error) {
	}

	public void onSuccess(String content) {
	}

	/** Called when the file is complete; the body is in the file, so binaryData is empty. */
	public void onSuccess(byte[] binaryData) {
	}
}
