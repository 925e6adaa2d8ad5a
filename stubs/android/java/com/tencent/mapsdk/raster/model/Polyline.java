// Stand-in for Tencent's map SDK Polyline. The app's map (library.map.QUpMap) draws with the
// Google types, so no Tencent line is ever made; the app only tests for this type.
package com.tencent.mapsdk.raster.model;

public final class Polyline {

    private Polyline() {
    }

    public void remove() {
    }
}
