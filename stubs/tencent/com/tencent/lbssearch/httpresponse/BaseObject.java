/*
 * Stand-in for the Tencent geocoding web service, written for this project from AddressActivity's
 * calls: it resolves addresses against a short list of places, both ways.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
