/*
 * Declares callbacks that mirror Android's location-listener methods: a new Location fix, a
 * provider being disabled or enabled, and a provider status change.
 */
package baidu.location;

import android.location.Location;
import android.os.Bundle;

/**
 * 位置监听接口
 */
public interface BDLocationListener{
    
    public void onLocationChanged(Location location);
    
    public void onProviderDisabled(String provider);
    
    public void onProviderEnabled(String provider);
    
    public void onStatusChanged(String provider, int status, Bundle extras);
}
