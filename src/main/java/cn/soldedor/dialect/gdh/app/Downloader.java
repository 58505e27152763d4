/*
 * Downloads a URL into a local file and keeps a percentage that another thread can poll. The file
 * size is first fetched in a separate request. The body is then read in 1 KB blocks and written
 * from offset zero until the size is reached, the stream ends or cancel is called.
 */
package cn.soldedor.dialect.gdh.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Downloader {
	/**
	 * volatile, since the poller thread reads the value that the download thread writes.
	 */
	private volatile int progress = 0;
	private volatile boolean cancelled = false; //停止下载

	//得到要下载文件的大小
	private static long getContentLength(final String address) throws IOException {
		final URL url = new URL(address);
		final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("User-Agent", "Internet Explorer");   
		final int code = conn.getResponseCode();
		// An error status gives -2, and a missing Content-Length header gives -1.
		if (code >= 400) {
			System.err.println("Error Code : " + code);
			conn.disconnect();
			return -2;
		}

		String key;
		long length = -1;
		// Header keys are read from index 1 because index 0 is the status line, whose key is null.
		for (int i = 1; (key = conn.getHeaderFieldKey(i)) != null; i++) {
			if (key.toLowerCase().equals("content-length")) {
				length = Integer.parseInt(conn.getHeaderField(key));
				break;
			}
		}
		conn.disconnect();

		return length;
	}
	
	public int getProgress() {
		return this.progress;
	}

	public void download(final String strUrl, final String filePath,
			String fileName) throws IOException {
		// 设置progress
		this.progress = 0;
		//记录已下载字节数
		int downLoadFileSize = 0;
		
		// 得到文件名
		final int index = strUrl.lastIndexOf("/");
		// A null name falls back to the last path segment of the URL.
		if (fileName == null) {
			fileName = strUrl.substring(index + 1).trim();
		}

		final URL url = new URL(strUrl);
		final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		final long fileSize = getContentLength(strUrl);//得到上述函数返回值
		final RandomAccessFile writer = new RandomAccessFile(filePath + "/" + fileName, "rw"); //文件操作权限
		writer.setLength(0); // a package left from an earlier download is written over from the start
		
		//原点连接
		conn.setRequestProperty("User-Agent", "Internet Explorer");   
		conn.setRequestProperty("RANGE", "bytes=0" + "-");   

		//每次读取1KB数据
		byte[] data = new byte[1024];
		//创建输入流
		final InputStream io = conn.getInputStream();

		try {
			while (!this.cancelled) {
				final int len = io.read(data, 0, data.length);
				// a size of -1 means the server gave none: the file ends with the stream
				if (len > 0 && (fileSize < 0 || downLoadFileSize < fileSize)) {
					writer.write(data, 0, len);
					downLoadFileSize += len;
					if (fileSize > 0) {
						// The long multiply keeps large files in range: 30,000,000 * 100 would
						// overflow an int.
						this.progress = (int) (downLoadFileSize * 100L / fileSize);
					}
				} else {
					// With a known size, progress stays at its last value here, and a stream that
					// ends early stays below 100.
					if (fileSize < 0) {
						this.progress = 100;
					}
					break;
				}
			}
		} finally {
			io.close();
			writer.close();
		}

		conn.disconnect();
	}
	
	/**
	 * The loop checks this flag before each read, so a cancel takes effect after the read in
	 * progress.
	 */
	public void cancel() {
		this.cancelled = true;
	}
}
