// Stand-in for the AMap navigation SDK (not available here): a navigation event type, only named in listener signatures; the stand-in never sends one.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
