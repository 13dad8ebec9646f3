/*
 * Stand-in for the Tencent location SDK, for runs and tests here: receives locations (error 0 is a
 * good fix) and status changes.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
