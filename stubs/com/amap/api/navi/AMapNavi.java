// Stand-in for the AMap navigation SDK (not available here): drive "routes" are straight legs start -> waypoints -> end with their haversine length; results reach the listeners on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    /** Speed used for the time estimate: 30 km/h, in metres per second. */
    private static final double CITY_SPEED = 30 / 3.6;
    /** Error code sent when the start or the end is missing. */
    public static final int ERROR_NO_START_OR_END = -1;

    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private volatile AMapNaviPath naviPath;
    private int nextRouteId = 12;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi();
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Uses the first start and the first end; every waypoint in order between them. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : listeners) l.onCalculateRouteFailure(ERROR_NO_START_OR_END);
                }
            });
            return false;
        }
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from.get(0));
        if (wayPoints != null) points.addAll(wayPoints);
        points.add(to.get(0));

        List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
        double length = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            NaviLatLng a = points.get(i), b = points.get(i + 1);
            steps.add(new AMapNaviStep(Arrays.asList(a, b)));
            length += StandInPlaces.distanceMetres(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
        }
        final AMapNaviPath path = new AMapNaviPath(steps, (int) Math.round(length), (int) Math.round(length / CITY_SPEED));
        final int routeId = nextRouteId++;
        main.post(new Runnable() {
            @Override
            public void run() {
                naviPath = path;
                for (AMapNaviListener l : listeners) l.onCalculateRouteSuccess(new int[]{routeId});
            }
        });
        return true;
    }

    /** The last calculated route, or null. */
    public AMapNaviPath getNaviPath() {
        return naviPath;
    }
}
