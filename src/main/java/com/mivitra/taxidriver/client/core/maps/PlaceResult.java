package com.mivitra.taxidriver.client.core.maps;

import com.mivitra.taxidriver.client.core.model.book.BookingLocation;

import java.io.Serializable;
import java.util.List;

/**
 * One place of a geocoding or place-details answer, in the shape of Google's JSON:
 * formatted_address, name, vicinity, geometry.location{lat, lng} and address_components.
 */
class PlaceResult implements Serializable {
    private String formatted_address;
    private String name;
    private String vicinity;
    private Geometry geometry;
    private List<AddressComponent> address_components;

    /**
     * The place as a booking location: address, geo [lng, lat], zip code, city, business name
     * and vicinity.
     */
    BookingLocation toBookingLocation() {
        BookingLocation location = new BookingLocation(formatted_address);
        if (geometry != null && geometry.location != null) {
            location.setGeo(new double[]{geometry.location.lng, geometry.location.lat});
        }
        location.setZipCode(getComponent("postal_code"));
        location.setCity(getComponent("locality"));
        location.setBusinessName(name);
        location.setVicinity(vicinity);
        return location;
    }

    private String getComponent(String type) {
        if (address_components != null) {
            for (AddressComponent component : address_components) {
                if (component.types != null && component.types.contains(type)) {
                    return component.long_name;
                }
            }
        }
        return null;
    }

    static class Geometry implements Serializable {
        private Location location;
    }

    static class Location implements Serializable {
        private double lat;
        private double lng;
    }

    static class AddressComponent implements Serializable {
        private String long_name;
        private List<String> types;
    }
}
