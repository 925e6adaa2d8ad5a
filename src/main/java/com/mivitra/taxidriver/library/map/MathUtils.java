package com.mivitra.taxidriver.library.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map helpers.
 */
public class MathUtils {

    private static final double CHINA_SOUTH = 18.0;
    private static final double CHINA_NORTH = 53.6;
    private static final double CHINA_WEST = 73.5;
    private static final double CHINA_EAST = 135.1;

    /**
     * Whether the point lies in mainland China, by its bounding box.
     */
    public static boolean contains(Context context, LatLng point) {
        return point.latitude >= CHINA_SOUTH && point.latitude <= CHINA_NORTH
                && point.longitude >= CHINA_WEST && point.longitude <= CHINA_EAST;
    }
}
