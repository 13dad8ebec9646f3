/*
 * Stand-in for the Tencent location SDK, for runs and tests here: one location fix.
 */
package com.tencent.map.geolocation;

import java.util.List;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getCity();

    List<TencentPoi> getPoiList();
}
