/*
 * Stand-in for com.amap.api.services.route.RouteSearch of the AMap search SDK (AMap's routing web
 * service, not to be had here). It computes the route itself: a straight path from the start
 * through the points to pass by to the target. The answer comes back later on the main thread
 * with the code this generation of the SDK uses for success, 0.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

    /** Success, as the old route search reported it. */
    private static final int CODE_SUCCESS = 0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    /** Where a route starts and ends. */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A driving route to compute: the ends, the mode and the points to pass by. */
    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;

        /**
         * Areas and the road to avoid are taken but not used: a straight path has no roads to
         * choose between.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
        }

        @Override
        public String toString() {
            return "DriveRouteQuery[" + fromAndTo.from + " -> " + fromAndTo.to + ", mode=" + mode
                    + "]";
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored here. The real RouteSearch uses it to reach AMap's routing service.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The mode leaves the path unchanged here, while AMap's service chooses the route
                // by it.
                List<LatLonPoint> points = new ArrayList<LatLonPoint>();
                points.add(query.fromAndTo.from);
                if (query.passedByPoints != null) {
                    points.addAll(query.passedByPoints);
                }
                points.add(query.fromAndTo.to);
                List<DrivePath> paths = new ArrayList<DrivePath>();
                paths.add(new DrivePath(points));
                if (listener != null) {
                    listener.onDriveRouteSearched(new DriveRouteResult(query.fromAndTo.from,
                            query.fromAndTo.to, paths), CODE_SUCCESS);
                }
            }
        });
    }
}
