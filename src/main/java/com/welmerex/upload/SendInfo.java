/*
 * Running byte total for one upload, seeded with the resume offset and raised by each written
 * chunk.
 */
package com.welmerex.upload;

public class SendInfo {
	public static final int BUF_LEN = 4096;// 4K
	private long totalSend = 0;

	public void add(long l) {
		totalSend += l;
	}

	public long getTotalSend() {
		return totalSend;
	}
}
