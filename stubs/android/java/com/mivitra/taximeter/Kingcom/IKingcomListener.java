// Stand-in for the Kingcom taxi meter library (outside this app): what a meter tells the app.
package com.mivitra.taximeter.Kingcom;

public interface IKingcomListener {
    void onRideChanged(RideInfo rideInfo);

    /** connectStatus "txghw_not_c" means the meter is not connected. */
    void onCarChanged(CarInfo carInfo, String connectStatus);
}
