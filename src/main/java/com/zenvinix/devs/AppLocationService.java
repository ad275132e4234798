package com.zenvinix.devs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's position for the weather: the last fix LocationManager knows from GPS, else from
 * the network. With none yet it asks for updates, and the first fix that arrives is kept.
 * getLocation() is null when there is no fix or location access is not granted.
 */
public class AppLocationService implements LocationListener {

    private final LocationManager locationManager;
    private Location location;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        // GPS is tried first. The loop stops at the first provider that has a fix, so the network
        // is only asked when GPS gives none.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (location != null)
                break;
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                    // With no cached fix, updates are requested at most every 60 s or 10 m. A fix
                    // arrives later through onLocationChanged, so this call can still return null.
                    if (location == null)
                        locationManager.requestLocationUpdates(provider, 60000, 10, this);
                }
            } catch (SecurityException e) {
                // Without location permission the provider is skipped and the result may stay
                // null.
                e.printStackTrace();
            }
        }
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Updates stop after the first fix. Later calls keep returning it and never refresh it.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
