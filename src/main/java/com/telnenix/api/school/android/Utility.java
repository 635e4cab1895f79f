/*
 * openUrl copies the caller's parameters, takes out the "pic" path and, when a token is given,
 * uses the form that OAuth2AccessTokenHeader rebuilds. It then encodes the form by method, sends
 * it with the shared headers, and reads the reply through readStream, which read also uses for
 * HttpClient replies. Every failure reaches the caller as a ClientException.
 */
package com.telnenix.api.school.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP helper of the client. openUrl sends the parameters as a form (query string for GET,
 * urlencoded body for POST, multipart when a "pic" file is given), signed with the access token
 * when one is given, and returns the body of a 200 reply.
 */
public class Utility {
	public static final String USER_AGENT = "Android";
	private static final String BOUNDARY = "7cd4a6d158c";
	/**
	 * Milliseconds, so connecting and each read give up after 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	/** Headers sent with every request made by openUrl. */
	private static Map<String, String> sRequestHeaders = new LinkedHashMap<String, String>();

	/**
	 * Stores into one map shared by every later call; LinkedHashMap keeps the order names were
	 * first set, and setting a name again replaces its value.
	 */
	public static void setRequestHeader(String name, String value) {
		sRequestHeaders.put(name, value);
	}

	public static String openUrl(Context context, String url, String method,
			ClientParameters params, Token token) throws ClientException {
		// Works on a copy, so removing "pic" leaves the caller's parameters as they were.
		ClientParameters form = new ClientParameters();
		form.addAll(params);
		// the picture goes as a file part and is left out of the signature
		String file = form.getValue("pic");
		form.remove("pic");
		if (token != null) {
			form = new OAuth2AccessTokenHeader().getAuthHeaderMap(form, token);
		}
		HttpURLConnection conn = null;
		try {
			if ("GET".equals(method) && form.size() > 0) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + encodeUrl(form);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			conn.setRequestProperty("User-Agent", USER_AGENT);
			// Applied after User-Agent, so a User-Agent set through setRequestHeader wins, while
			// the Content-Type set below comes later and wins over one set here.
			for (Map.Entry<String, String> h : sRequestHeaders.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if ("POST".equals(method)) {
				byte[] body;
				// A picture path switches the whole body to multipart, with the other fields as
				// plain parts ahead of the file.
				if (file != null) {
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);
					body = multipart(form, file);
				} else {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					body = encodeUrl(form).getBytes("UTF-8");
				}
				conn.setDoOutput(true);
				// The body is built in memory first, so its length is known before anything is
				// written.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// Replies of 400 and above are read from the error stream so that their body reaches
			// the exception; a missing stream reads as an empty string.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// getContentEncoding may return null, and equalsIgnoreCase(null) is false, so such a
			// reply is read without unpacking.
			String result = in == null ? "" : readStream(in,
					"gzip".equalsIgnoreCase(conn.getContentEncoding()));
			// Any status other than 200, even another 2xx such as 201, throws with the body as the
			// message and the status as the code.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ClientException(result, status);
			}
			return result;
		} catch (IOException e) {
			// Only I/O failures are wrapped here, with status -1; the ClientException thrown above
			// is not an IOException and passes through as it is.
			throw new ClientException(e);
		} finally {
			if (conn != null) {
				// Runs on every path, after the reply has been read or has failed.
				conn.disconnect();
			}
		}
	}

	/**
	 * Form encoding through URLEncoder turns spaces into "+", so "a b&c" under key q gives
	 * "q=a+b%26c". Values are never null, because ClientParameters.add refuses nulls.
	 */
	private static String encodeUrl(ClientParameters params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(params.getValue(i), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Writes each field as its own part, then the file part, then the closing boundary. Names and
	 * values are written as they are, and the whole file is held in memory.
	 */
	private static byte[] multipart(ClientParameters params, String file)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"")
					.append(params.getKey(i)).append("\"\r\n\r\n");
			sb.append(params.getValue(i)).append("\r\n");
		}
		String name = new File(file).getName();
		// Guessed from the file name's extension alone; an unknown one falls back to
		// application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(name);
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\"")
				.append(name).append("\"\r\n");
		sb.append("Content-Type: ")
				.append(type != null ? type : "application/octet-stream")
				.append("\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The leading CRLF ends the file's bytes, and the trailing "--" marks the last boundary.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/**
	 * The context is not used, and each call returns a new client.
	 */
	public static HttpClient getNewHttpClient(Context context) {
		return new DefaultHttpClient();
	}

	/** Reads the body of an HttpClient reply, unpacking it if it came gzipped. */
	public static String read(HttpResponse response) throws IOException {
		// Unpacks only when the first Content-Encoding header is gzip, in any letter case.
		Header encoding = response.getFirstHeader("Content-Encoding");
		return readStream(response.getEntity().getContent(), encoding != null
				&& "gzip".equalsIgnoreCase(encoding.getValue()));
	}

	/**
	 * Closes the stream it is given, through the GZIP wrapper when there is one, and decodes the
	 * bytes as UTF-8 whatever charset the reply names.
	 */
	private static String readStream(InputStream in, boolean gzip)
			throws IOException {
		if (gzip) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 4096-byte chunks until read returns -1 and leaves both streams open for the
		// caller.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
