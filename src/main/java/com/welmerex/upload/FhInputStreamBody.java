/*
 * Multipart body that copies its input stream to the request output in SendInfo.BUF_LEN chunks. It
 * adds each chunk's length to a shared SendInfo, so the caller can tell how far a failed upload
 * got, and it closes the input afterwards in every case.
 */
package com.welmerex.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class FhInputStreamBody extends InputStreamBody {
	private final SendInfo sendInfo;

	public FhInputStreamBody(final InputStream in, final String filename,
			SendInfo sendinfo) {
		super(in, filename);
		this.sendInfo = sendinfo;
	}

	/**
	 * 重写InputStreamBody的writeTo方法-writeTo方法将数据写入(post)到服务端。
	 */
	@Override
	public void writeTo(final OutputStream out) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		final InputStream ins = super.getInputStream();
		try {
			final byte[] tmp = new byte[SendInfo.BUF_LEN];
			int l;
			while ((l = ins.read(tmp)) != -1) {
				out.write(tmp, 0, l);
				// Counted only after the write returns, so a chunk whose write throws is not
				// counted.
				sendInfo.add(l);
			}
			out.flush();
		} finally {
			ins.close();
		}
	}
}
