/*
 * Stand-in for the Tencent location SDK (a device), written for this project from AddressActivity's
 * calls: it reports one fixed position to its listener.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
