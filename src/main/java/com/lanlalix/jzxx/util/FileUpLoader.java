package com.lanlalix.jzxx.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件：multipart/form-data POST，文本字段加一个文件字段 "file"，返回应答正文
 */
public class FileUpLoader {

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";

	public static String upLoad(File file, Map<String, String> params, String url) throws Exception {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = HttpRequest.open(url);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", CHARSET);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ LINE_END + entry.getValue() + LINE_END).getBytes(CHARSET));
				}
			}
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					out.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			out.flush();
		} finally {
			out.close();
		}

		return HttpRequest.read(conn);
	}
}
