package com.nordelix.soyaosong.http;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 服务器API请求
 */
public class ServiceAPIHttp {

	protected static final int CONNECTTIMEOUT = 20000;

	protected static final int SOTIMEOUT = 20000;
	
	/**
	 * 发送服务器API请求
	 * @param mContext
	 * @param postJsonParam POST请求Json参数
	 * @param path 请求路径
	 * @return 响应内容
	 */
	public static String sendHttpRequest(String postJsonParam,String path,Context mContext) {
		return sendHttpRequest(postJsonParam, path, mContext,CONNECTTIMEOUT, SOTIMEOUT);
	}

	/**
	 * 发送服务器API请求
	 * @param mContext
	 * @param postJsonParam POST请求Json参数
	 * @param path 请求路径
	 * @param connectTimeout 连接超时
	 * @param soTimeout 请求超时
	 * @return 响应内容
	 */
	public static String sendHttpRequest(String postJsonParam,String path,Context mContext,int connectTimeout, int soTimeout) {
		// 初始化HttpClient
		HttpClient httpclient = APIHttpClient.getThreadSafeHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				soTimeout);
		httpclient.getParams().setParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		try {
			// POST请求
			HttpPost httpPost = getDefaultPost(path, mContext);
				// 设置Json请求参数
			if (postJsonParam != null) {
				StringEntity s = new StringEntity(postJsonParam);
				s.setContentEncoding(HTTP.UTF_8);
				s.setContentType("application/json");// 发送json数据需要设置contentType
				httpPost.setEntity(s);
			}
			HttpResponse response = httpclient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String retSrc = EntityUtils.toString(resEntity); // 把HttpEntity转换成字符串
					httpPost.abort();
					return retSrc.trim();
				}
			}
			// Any other reply is dropped, so its connection goes back to the shared client's pool.
			httpPost.abort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpPost getDefaultPost(String url, Context context) {
		HttpPost post = new HttpPost(url);
		return post;
	}
}
