/*
 * Stand-in for the Tencent geocoding web service, written for this project from AddressActivity's
 * calls: it resolves addresses against a short list of places, both ways.
 */
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {
	void onSuccess(int statusCode, Header[] headers, BaseObject object);

	void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
