package com.mivitra.taxidriver.client.core.maps;

import com.mivitra.taxidriver.client.core.model.book.BookingLocation;

import java.util.List;

/**
 * Answer of the address-from-location calls, shaped like Google's geocoding JSON:
 * {status, results[{formatted_address, geometry{location{lat, lng}}, address_components}]}.
 */
public class PlaceDetailResponse {
    private String status;
    private List<PlaceResult> results;

    /**
     * "OK" when an address was found.
     */
    public String getStatus() {
        return status;
    }

    /**
     * The first address as a booking location, or null when there is none.
     */
    public BookingLocation getSearchDetail() {
        if (results == null || results.isEmpty()) {
            return null;
        }
        return results.get(0).toBookingLocation();
    }
}
