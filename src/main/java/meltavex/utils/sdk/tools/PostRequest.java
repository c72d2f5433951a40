/*
 * Sends an HTTP form POST through HttpURLConnection on a background thread and reports the
 * response text, or an exception message, to a RequestCallback. startPost copies its arguments
 * into a fresh PostRequest, and that object's runnable calls sendPost and then one callback method
 * on the worker thread.
 */
package meltavex.utils.sdk.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Lazy singleton that posts on a new thread. Each post keeps its URL, body, callback and error in
 * an instance of its own, which its thread reads when it runs.
 */
public class PostRequest {
	private static PostRequest instance = null;
	private String postUrl;
	private String postBody;
	private String errMsg;
	private RequestCallback requestCallback;

	public interface RequestCallback {
		public void OnSucess(String msg);

		public void OnError(String msg);
	}

	protected PostRequest() {
	}

	public static PostRequest getInstance() {
		if (instance == null) {
			instance = new PostRequest();
		}
		return instance;
	}

	public void startPost(String url, String body, RequestCallback callBack) {
		PostRequest request = new PostRequest();
		request.postUrl = url;
		request.postBody = body;
		request.requestCallback = callBack;
		new Thread(request.runnable).start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Calls sendPost without a proxy. An empty result counts as failure, including one
			// left empty by an exception; it reports errMsg, which is then cleared. Both callbacks
			// run on the worker thread, not the caller's.
			String postResult = sendPost(postUrl,postBody, false);
			if (postResult != null && postResult.length() > 0) {
				requestCallback.OnSucess(postResult);
			} else {
				requestCallback.OnError(errMsg);
				errMsg = "";
			}
		}
	};

	static String proxyHost = "127.0.0.1";
	static int proxyPort = 8087;
	static boolean proxySet = false;

	/**
	 * Appends response lines without their line breaks, so a multi-line body arrives joined. On an
	 * exception it returns whatever was read so far and keeps the message in errMsg.
	 */
	private String sendPost(String url, String param, boolean isproxy) {
		String result = "";
		OutputStreamWriter out = null;
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn = null;
			if (isproxy) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						proxyHost, proxyPort));
				conn = (HttpURLConnection) realUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) realUrl.openConnection();
			}
			// 设置通用的请求属性
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// 建立实际的连接
			conn.connect();

			// The body is written as UTF-8 exactly as given, so the caller must already have
			// form-encoded it to match the Content-Type header.
			out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			// 发送请求参数
			out.write(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			errMsg = e.getMessage();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				// A failure while closing overwrites any earlier error message.
				errMsg = ex.getMessage();
			}
		}
		return result;
	}

}
