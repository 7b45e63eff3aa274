// Stand-in for the AMap navigation SDK (not available here): a drive route as straight legs from start through the waypoints to the end, with its straight-line length and a time estimate.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<AMapNaviStep> steps;
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(List<AMapNaviStep> steps, int allLength, int allTime) {
        this.steps = steps;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    /** Metres, along the straight legs. */
    public int getAllLength() {
        return allLength;
    }

    /** Seconds, estimated. */
    public int getAllTime() {
        return allTime;
    }
}
