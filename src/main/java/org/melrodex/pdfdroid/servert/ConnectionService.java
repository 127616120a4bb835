package org.melrodex.pdfdroid.servert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Talks to the signing server. A request with an XML body is POSTed, one without is a GET. The
 * reply comes back as text, or as one of the sentinels the callers turn into messages: "TIMEOUT"
 * when the server does not answer in time, "4" when it answers with an HTTP error, "1" when it
 * can't be reached at all.
 */
public class ConnectionService {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static String getOutputStreamexternal(String url, byte[] body) {
		return request(url, body, READ_TIMEOUT);
	}

	/**
	 * The same request for a document going up or down, which may take longer to answer.
	 */
	public static String downLoadORUploadPDFFile(String url, byte[] body) {
		return request(url, body, 4 * READ_TIMEOUT);
	}

	private static String request(String url, byte[] body, int readTimeout) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(readTimeout);
			if (body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "4";
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			return "TIMEOUT";
		} catch (IOException e) {
			return "1";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
