/*
 * Static HTTP helpers built on the Apache HttpClient. checkConnectivity records the active
 * network's type and extra info in static fields. newHttpClient later reads that type to decide
 * whether to route through the system default proxy, so the proxy choice reflects the last check.
 * httpGet and httpPost build a request and pass it to doHttpRequest. That method creates a fresh
 * client, adds headers, executes the request, copies response headers, unwraps gzip, streams the
 * body into the caller's stream and finally shuts the client down.
 */
package com.nordelix.soyaosong.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络连接类
 * 
 */
public class Connectivity {

	private static final String TAG = "Connectivity";

	/**
	 * 连接超时时间
	 */
	static final int CONNECT_TIMEOUT = 1000 * 30;// 30s

	/**
	 * 读取超时时间
	 */
	static final int READ_TIMEOUT = 1000 * 60 * 5;// 5min

	/**
	 * 网络连接类型 wifi
	 */
	public static final int TYPE_WIFI = 1;

	/**
	 * 网络连接类型 手机
	 */
	public static final int TYPE_MOBILE = 0;

	/**
	 * 网络连接类型
	 */
	static int type = TYPE_MOBILE;

	/**
	 * apn
	 */
	static String apn;

	/**
	 * 检测网络，如果连接则返回真，否则返回假
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network; type becomes -1, which matches neither TYPE
		// constant, so later clients use no proxy.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			type = -1;
			apn = null;
			return false;
		}
		// The TYPE_MOBILE and TYPE_WIFI values 0 and 1 equal ConnectivityManager's own constants,
		// so the raw type can be compared directly.
		type = ni.getType();
		apn = ni.getExtraInfo();
		return true;
	}

	/**
	 * GET 拉数据
	 * 
	 * @param url
	 *            URL地址
	 * @param headers
	 *            header属性
	 * @param out
	 *            输出流
	 * @return 返回状态码
	 * @throws Exception
	 */
	public static int httpGet(String url, Map<String, String> headers,
			OutputStream out) throws Exception {
		// Passes null response headers, so any headers returned by the server are discarded.
		return httpGet(url, headers, out, null);
	}

	/**
	 * GET 拉数据
	 * 
	 * @param url
	 *            URL地址
	 * @param headers
	 *            header属性
	 * @param out
	 *            输出流
	 * @param rspHeaders
	 *            响应Header属性
	 * @return 返回状态码
	 * @throws Exception
	 */
	public static int httpGet(String url, Map<String, String> headers,
			OutputStream out, Map<String, String> rspHeaders) throws Exception {
		HttpUriRequest get = new HttpGet(url);
		return doHttpRequest(get, headers, out, rspHeaders);
	}

	/**
	 * POST 发送数据
	 * 
	 * @param url
	 *            URL地址
	 * @param headers
	 *            header属性
	 * @param data
	 *            post数据
	 * @param out
	 *            输出流
	 * @return 返回状态码
	 * @throws Exception
	 */
	public static int httpPost(String url, Map<String, String> headers,
			byte[] data, OutputStream out) throws Exception {
		HttpUriRequest post = new HttpPost(url);
		// A null or empty body sends a POST with no entity.
		if (data != null && data.length > 0) {
			((HttpPost) post).setEntity(new ByteArrayEntity(data));
		}
		return doHttpRequest(post, headers, out, null);
	}

	/**
	 * 发正式的http请求
	 * 
	 * @param request
	 *            请求类型
	 * @param headers
	 *            header属性
	 * @param out
	 *            输出流
	 * @param rspHeaders
	 *            响应的header属性
	 * @return 响应状态码
	 * @throws java.io.IOException
	 * @throws java.security.GeneralSecurityException
	 */
	static int doHttpRequest(HttpUriRequest request,
			Map<String, String> headers, OutputStream out,
			Map<String, String> rspHeaders) throws IOException,
			GeneralSecurityException {
		// Stays -1 when execution fails with a non-IO exception before a status line is read.
		int status = -1;
		InputStream nis = null;
		// A new client and connection manager are created for each call, so no connections are
		// reused between requests.
		HttpClient httpClient = newHttpClient();
		if (headers != null) {
			Iterator<String> ite = headers.keySet().iterator();
			while (ite.hasNext()) {
				String name = ite.next();
				String value = headers.get(name);
				request.addHeader(name, value);
			}
		}
		try {
			HttpResponse resp = httpClient.execute(request);
			status = resp.getStatusLine().getStatusCode();
			for (Header hdr : resp.getAllHeaders()) {
				if (hdr == null) {
					continue;
				}
				String hdrN = hdr.getName();
				String hdrV = hdr.getValue();
				// Null names or values are skipped, and when the caller passed no map the loop
				// still runs but stores nothing.
				if ((hdrN == null) || (hdrV == null) || (rspHeaders == null)) {
					continue;
				}
				// Names are lowercased, so callers look up e.g. "content-type"; a header that
				// repeats keeps only its last value.
				rspHeaders.put(hdrN.toLowerCase(), hdrV);
			}
			String contentEnc = null;
			HttpEntity entity = resp.getEntity();
			Header contentEncHdr = entity.getContentEncoding();
			if (contentEncHdr != null) {
				contentEnc = contentEncHdr.getValue();
			}
			nis = entity.getContent();
			// Matching ignores case, so "GZIP" is also decoded; any other encoding is passed
			// through raw.
			if ((contentEnc != null) && (contentEnc.equalsIgnoreCase("gzip"))) {
				nis = new GZIPInputStream(nis);
			}
			dumpResponseEntity(nis, out, contentEnc);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Other errors are ignored; the status code gathered so far is returned
		} finally {
			if (nis != null) {
				try {
					nis.close();
				} catch (Exception e) {
				}
			}
			// Shutting down the manager closes this client's connections, which is why the client
			// cannot be reused after the call.
			httpClient.getConnectionManager().shutdown();
		}
		return status;
	}

	/**
	 * 新建HttpClient
	 * 
	 * @return
	 */
	public static HttpClient newHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// Connect timeout is 30,000 ms and the read timeout 300,000 ms, i.e. 30 s and 5 min.
		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
		httpParams.setBooleanParameter(
				"http.protocol.handle-redirects", true);

		// Don't send Expect: Continue but send content body immediately
		HttpProtocolParams.setUseExpectContinue(httpParams, false);

		HttpHost proxy = getProxy();
		// Only mobile connections use the proxy; Wi-Fi or no network (type -1) connects directly.
		if ((type == TYPE_MOBILE) && (proxy != null)) {
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the http scheme on port 80 is registered with this client.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		return new DefaultHttpClient(connectionManager,
				httpParams);
	}

	/**
	 * 获取代理
	 * 
	 * @return
	 */
	static HttpHost getProxy() {
		HttpHost proxy = null;
		String proxyHost = Proxy.getDefaultHost();
		// Proxy.getDefaultHost returns null when no system proxy is configured, leaving the proxy
		// null.
		if (proxyHost != null) {
			int port = Proxy.getDefaultPort();
			proxy = new HttpHost(proxyHost, port);
		}
		return proxy;
	}

	/**
	 * 返回大小
	 * 
	 * @param nis
	 * @param out
	 * @param contentEnc
	 * @return
	 * @throws IOException
	 */
	static int dumpResponseEntity(InputStream nis, OutputStream out,
			String contentEnc) throws IOException {
		// With no output stream the body is not read and 0 is returned.
		if (out != null) {
			int total = 0;
			int len = 0;
			byte[] buff = new byte[512];
			// Copies in 512-byte chunks; a 1300-byte body might arrive as 512 + 512 + 276, and
			// total ends at 1300.
			while ((len = nis.read(buff)) != -1) {
				total += len;
				out.write(buff, 0, len);
			}
			return total;
		}
		return 0;
	}
}
