/*
 * Stand-in for the Tencent location SDK, for runs and tests here: what a location request asks for.
 * The stand-in answers every level the same way.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    /** Position plus the administrative area (city, district). */
    public static final int REQUEST_LEVEL_GEO = 0;

    private int requestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
