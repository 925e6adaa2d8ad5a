package com.mivitra.taxidriver.client.core.maps;

import com.mivitra.taxidriver.client.core.model.book.BookingLocation;

import java.io.Serializable;

/**
 * Details of a searched place, shaped like Google's place-details JSON:
 * {status, result{formatted_address, name, vicinity, geometry{location{lat, lng}},
 * address_components}}. Passed back from the place search as the "searchResult" extra.
 */
public class SearchDetailResponse implements Serializable {
    private String status;
    private PlaceResult result;

    public String getStatus() {
        return status;
    }

    /**
     * The place as a booking location, or null when there is none.
     */
    public BookingLocation getSearchDetail() {
        return result == null ? null : result.toBookingLocation();
    }
}
