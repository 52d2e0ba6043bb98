/*
 * Stand-in for the Tencent location SDK (a device), written for this project from AddressActivity's
 * calls: it reports one fixed position to its listener.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The device stands at 38.0430, 114.5210 (central Shijiazhuang). A request is answered once, on
 * the main thread, unless the listener was removed before that.
 */
public class TencentLocationManager {
	private static final TencentLocation POSITION = new TencentLocation() {
		@Override
		public double getLatitude() {
			return 38.0430;
		}

		@Override
		public double getLongitude() {
			return 114.5210;
		}
	};

	private static TencentLocationManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TencentLocationListener listener;

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		this.listener = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TencentLocationManager.this.listener == listener) {
					listener.onLocationChanged(POSITION, 0, "");
				}
			}
		});
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}
}
