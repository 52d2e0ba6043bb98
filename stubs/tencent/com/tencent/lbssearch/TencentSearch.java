/*
 * Stand-in for the Tencent geocoding web service, written for this project from AddressActivity's
 * calls: it resolves addresses against a short list of places, both ways.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

/**
 * Answers on the main thread, as the service's client does. A position resolves to the nearest
 * place; an address resolves to the first place whose address contains it.
 */
public class TencentSearch {
	private static final String[] PLACES = { "河北省石家庄市长安区中山东路39号", "河北省石家庄市桥西区自强路88号",
			"河北省石家庄市裕华区槐安东路136号", "天津市和平区南京路189号", "江西省萍乡市安源区跃进北路12号", "江苏省淮安市清江浦区淮海东路5号",
			"江苏省泰州市海陵区鼓楼南路60号", "江苏省盐城市亭湖区建军中路27号" };
	private static final float[][] POSITIONS = { { 38.0436f, 114.5223f }, { 38.0380f, 114.4900f },
			{ 38.0140f, 114.5470f }, { 39.1200f, 117.1980f }, { 27.6290f, 113.8540f }, { 33.6000f, 119.0200f },
			{ 32.4550f, 119.9230f }, { 33.3480f, 120.1610f } };

	private final Handler handler = new Handler(Looper.getMainLooper());

	public TencentSearch(Context context) {
	}

	public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
		int nearest = 0;
		for (int i = 1; i < PLACES.length; i++) {
			if (distance(i, param.location) < distance(nearest, param.location)) {
				nearest = i;
			}
		}
		Geo2AddressResultObject object = new Geo2AddressResultObject();
		object.result = new Geo2AddressResultObject.ReverseAddressResult();
		object.result.address = PLACES[nearest];
		answer(listener, object);
	}

	public void address2geo(Address2GeoParam param, HttpResponseListener listener) {
		for (int i = 0; i < PLACES.length; i++) {
			if (PLACES[i].contains(param.address.trim())) {
				Address2GeoResultObject object = new Address2GeoResultObject();
				object.result = new Address2GeoResultObject.AddressResult();
				object.result.location = new Location().lat(POSITIONS[i][0]).lng(POSITIONS[i][1]);
				answer(listener, object);
				return;
			}
		}
		answer(listener, null);
	}

	private static double distance(int place, Location location) {
		return Math.hypot(POSITIONS[place][0] - location.lat, POSITIONS[place][1] - location.lng);
	}

	/**
	 * Delivers the object, or a failure when there is none.
	 */
	private void answer(final HttpResponseListener listener, final BaseObject object) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (object != null) {
					listener.onSuccess(200, null, object);
				} else {
					listener.onFailure(404, null, "no place matches", null);
				}
			}
		});
	}
}
