/*
 * Stand-in for the Tencent location SDK, for runs and tests here: a place near a location fix.
 */
package com.tencent.map.geolocation;

public interface TencentPoi {
    String getUid();

    String getName();

    String getAddress();
}
