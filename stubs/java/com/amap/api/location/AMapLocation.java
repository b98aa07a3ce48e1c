// Stand-in for AMap location SDK's AMapLocation (com.amap.api.location; not served by any
// registry): an Android Location with the address of the place it is at.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    String address;
    String province;
    String city;
    String district;
    AMapLocException exception = new AMapLocException(0);

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
