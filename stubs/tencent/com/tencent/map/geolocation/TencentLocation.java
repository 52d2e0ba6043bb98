/*
 * Stand-in for the Tencent location SDK (a device), written for this project from AddressActivity's
 * calls: it reports one fixed position to its listener.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
	double getLatitude();

	double getLongitude();
}
