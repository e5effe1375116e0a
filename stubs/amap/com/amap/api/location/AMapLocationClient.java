// Stand-in for the AMap location SDK's AMapLocationClient (its location library is Android-native
// and cannot load here): while started, it reads the device's last known fix from
// android.location.LocationManager every option interval on the main looper and reports it as an
// AMapLocation (error 0); without location permission (12) or without any fix (4) it reports an
// AMapLocation with that error code and its info.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_FIX = 4;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            AMapLocation report = read();
            if (listener != null) {
                listener.onLocationChanged(report);
            }
            if (started) {
                handler.removeCallbacks(this);
                // Only the option's interval, floored at 1 ms, is read in this stub. Removing the
                // callback first keeps a single tick pending.
                handler.postDelayed(this, Math.max(1, option.interval));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** The first read is posted at once, then one every option interval until stopLocation. */
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The newest last-known fix over the providers, or a report with an error code. */
    private AMapLocation read() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return error(ERROR_NO_PERMISSION, "缺少定位权限");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                } catch (SecurityException | IllegalArgumentException ignored) {
                    // this provider is not available or not allowed; try the next one
                }
            }
        }
        if (best == null) {
            return error(ERROR_NO_FIX, "暂无定位结果");
        }
        // This stub only copies the newest last-known fix and never asks the device for a new one,
        // unlike the AMap SDK, which runs its own positioning.
        return new AMapLocation(best);
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
