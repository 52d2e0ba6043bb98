/*
 * Stand-in for the Tencent geocoding web service, written for this project from AddressActivity's
 * calls: it resolves addresses against a short list of places, both ways.
 */
package com.tencent.lbssearch.object.param;

public class Address2GeoParam {
	public String address;
	public String region;

	public Address2GeoParam address(String address) {
		this.address = address;
		return this;
	}

	public Address2GeoParam region(String region) {
		this.region = region;
		return this;
	}
}
