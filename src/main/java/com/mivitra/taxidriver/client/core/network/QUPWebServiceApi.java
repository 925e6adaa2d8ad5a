package com.mivitra.taxidriver.client.core.network;

import com.mivitra.taxidriver.client.core.mapprovider.DirectionResponse;
import com.mivitra.taxidriver.client.core.maps.PlaceDetailResponse;
import com.mivitra.taxidriver.client.core.maps.SearchDetailResponse;
import com.mivitra.taxidriver.client.core.model.FleetResponse;
import com.mivitra.taxidriver.client.core.model.ResetPasswordResponse;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The REST calls of the app. The fleet calls go to the dispatch server (DeviceDB.getServer()),
 * the "GG" calls to Google's map API (Constants.GOOGLE_URL), the others to the location server
 * (DeviceDB.getServerLocation()), which asks the map provider named by "provider".
 */
public interface QUPWebServiceApi {

    /** {fleetId} */
    @POST("/api/fleet/verify")
    void verifyFleetCode(@Body HashMap<String, Object> body, Callback<FleetResponse> callback);

    /** {phone, fleetId, appType} */
    @POST("/api/driver/resetPassword")
    void resetPassword(@Body HashMap<String, Object> body, Callback<ResetPasswordResponse> callback);

    /** The address of a point "lat,lng". */
    @GET("/location/address")
    void addressFromLocation(@Query("fleetId") String fleetId, @Query("token") String token,
                             @Query("latlng") String latLng, @Query("from") String from,
                             @Query("provider") String provider, Callback<PlaceDetailResponse> callback);

    @GET("/geocode/json")
    void addressFromLocationGG(@Query("latlng") String latLng, Callback<PlaceDetailResponse> callback);

    /** The route between two points "lat,lng"; waypoints may be null. */
    @GET("/location/directions")
    void directions(@Query("fleetId") String fleetId, @Query("token") String token,
                    @Query("origin") String origin, @Query("destination") String destination,
                    @Query("waypoints") String waypoints, @Query("from") String from,
                    @Query("sensor") boolean sensor, @Query("provider") String provider,
                    Callback<DirectionResponse> callback);

    @GET("/directions/json")
    void directionsGG(@Query("origin") String origin, @Query("destination") String destination,
                      @Query("sensor") boolean sensor, Callback<DirectionResponse> callback);

    /** Places matching a text, near a point "lat,lng" (may be empty). */
    @GET("/location/search")
    void searchPlace(@Query("fleetId") String fleetId, @Query("token") String token,
                     @Query("input") String input, @Query("location") String near,
                     @Query("from") String from, @Query("provider") String provider,
                     Callback<List<SearchDetailResponse>> callback);
}
