// Stand-in for AMap location SDK's AMapLocationListener (com.amap.api.location; not served by any
// registry): an Android LocationListener that also takes AMap fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
