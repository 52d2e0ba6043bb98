/*
 * Lazily builds one HttpClient through Connectivity.newHttpClient and gives that same instance to
 * every caller. The method is synchronized, so two first calls cannot each build a client.
 */
package com.nordelix.soyaosong.http;

import com.nordelix.soyaosong.manager.Connectivity;

import org.apache.http.client.HttpClient;

/**
 * 线程安全的共用HttpClient
 */
public class APIHttpClient {

	private static HttpClient httpClient;

	public static synchronized HttpClient getThreadSafeHttpClient() {
		if (httpClient == null) {
			httpClient = Connectivity.newHttpClient();
		}
		return httpClient;
	}
}
