/*
 * Requests one device fix from the AMap location client and reverse-geocodes it with Android's
 * Geocoder. It posts the city name as an AnyEvent on the default EventBus. A failed fix, a
 * geocoder error or an empty city posts nothing, so subscribers may never hear back.
 */
package com.lorrato.guide.util;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorrato.guide.model.AnyEvent;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * Locates the device once and posts the city it is in as an AnyEvent on the EventBus.
 */
public class LocationUtils {

    public void getLocationAddr(Activity activity) {
        // The application context keeps the client and geocoder from holding the Activity after it
        // closes.
        final Context context = activity.getApplicationContext();
        final AMapLocationClient client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One-shot mode makes the listener fire a single time for this client.
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // The client is destroyed before the early return, so it is released on failure
                // too.
                client.onDestroy();
                if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    return;
                }
                String city = getCity(context, location.getLatitude(), location.getLongitude());
                if (!TextUtils.isEmpty(city)) {
                    EventBus.getDefault().post(new AnyEvent(city));
                }
            }
        });
        client.startLocation();
    }

    private static String getCity(Context context, double latitude, double longitude) {
        try {
            // Geocoder may need the network and can throw or find nothing; both end in null, as
            // can a result with no locality.
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
