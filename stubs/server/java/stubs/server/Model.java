// Stand-in (not part of the app): the data of the stand-in dispatch and location servers. The
// seed file (stubs/server/resources/standin-seed.json) is read into these classes; the runtime
// fields hold what the servers learn while they run (sessions, bookings, payments, inbox, chat).
package stubs.server;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Model {

    private Model() {
    }

    /** The seed file. */
    public static class Seed {
        public List<Fleet> fleets = new ArrayList<>();
        public List<Driver> drivers = new ArrayList<>();
        public List<Vehicle> vehicles = new ArrayList<>();
        public List<Passenger> passengers = new ArrayList<>();
        public List<Place> places = new ArrayList<>();
        public List<SeedInbox> inbox = new ArrayList<>();
    }

    public static class Fleet {
        public String fleetId;
        public String name;
        /** Drivers of this fleet sign in with a password. */
        public boolean password;
        public String phone;
        public String timezone = "UTC";
        public String unitDistance = "km";
        public Currency currency = new Currency();
        public Fare fare = new Fare();
        /** {type, gateway, isActive}, as the app's PaymentMethod. */
        public List<Map<String, Object>> payments = new ArrayList<>();
        /** carHailing, standInQueue, hardwareMeter, licensePlate, arrive{value,isLimited}... */
        public Map<String, Object> settings = new LinkedHashMap<>();
        public List<Queue> queues = new ArrayList<>();
        /** The app's VehicleType keys (ty, hideDesRV, ch, hideDesOD, eb, ea) plus factor, icon. */
        public List<Map<String, Object>> vehicleTypes = new ArrayList<>();
        public List<String> maskedPhoneNumbers = new ArrayList<>();
        public String currentRev = "4.6.0";
        /** Apps older than this get returnCode 7. */
        public String minRev = "0.0.0";
        /** Sign-in answers returnCode 6 while true. */
        public boolean maintenance;
        public String stripeKey;
        /** Bumped on every settings change (rvsSetting.fleetInfo). */
        public int revision = 1;
    }

    public static class Currency {
        public String symbol = "$";
        public String iso = "USD";
    }

    /** Fare: base + perKm * km + perMinute * minutes, never under minimum (applied by the app). */
    public static class Fare {
        public double base;
        public double perKm;
        public double perMinute;
        public double minimum;
        /** Default tip percent. */
        public double tip;
        /** Tax percent; 0 means no tax. */
        public double tax;
        public double techFee;
        public double airportSurcharge;
        public double heavyTraffic;
        public double rushHour;
        /** Local "HH:mm-HH:mm" ranges where the rush hour surcharge applies. */
        public List<String> rushHours = new ArrayList<>();
        public double meetDriverFee;
        public double partnerCommission;
        /** Percent of card payments kept by the fleet. */
        public double transactionFee;
        public Map<String, Object> cancellation = new LinkedHashMap<>();
    }

    public static class Queue {
        public String id;
        public String name;
        public double lat;
        public double lng;
        /** Metres around the queue point where a driver may join. */
        public double radius = 5000;
        public final List<String> drivers = new ArrayList<>();
    }

    public static class Phone {
        /** ISO country code, e.g. "US". */
        public String country;
        /** National number, digits only. */
        public String number;
        /** "+" country calling code and number. */
        public String full;
    }

    public static class Driver {
        public String userId;
        public String fleetId;
        public Phone phone = new Phone();
        public String firstName;
        public String lastName;
        public String email;
        public String password = "";
        /** "active", "inactive" (returnCode 8) or "notOperating" (returnCode 4). */
        public String status = "active";
        /** A message the server answers the sign-in with (returnCode 10). */
        public String message;
        public boolean agreement = true;
        public String licenseNumber;
        public String company;
        public boolean forceMeter;
        /** bookIn answers 2 (over shift) while true. */
        public boolean overShift;
        /** Vehicle ids the driver may drive (getCars); empty means every car of the fleet. */
        public List<String> vehicles = new ArrayList<>();
        public String vehicleId;
        public Map<String, Object> shift = new LinkedHashMap<>();
        public int liked;
        public int disliked;
        /** Device tokens that passed the SMS check; they may sign in again with verifyCode "1". */
        public List<String> devices = new ArrayList<>();

        // Runtime state.
        public String duty = "bookOff";
        public String smsCode;
        public String resetPassword;
        public String deviceToken;
        public String mapToken;
        public String avatar = "";
        public Double lat;
        public Double lng;
        public String queueId;
        public Date queueJoinedAt;
        public boolean hwMeter;
        public int userRevision = 1;
        public int operationRevision = 1;
        public final List<Map<String, Object>> inbox = new ArrayList<>();
        public transient SocketIOClient client;

        public String name() {
            return firstName + " " + lastName;
        }
    }

    public static class Vehicle {
        public String vehicleId;
        public String fleetId;
        public String plateNumber;
        public String vhcId;
        public String type;
        public boolean hwMetered;
    }

    public static class Passenger {
        public String userId;
        public String firstName;
        public String lastName;
        public String phone;
        public String email;
        public int rank;
        /** Prepaid balance for paymentType 8. */
        public double prepaid;
    }

    public static class Place {
        public String name;
        public String address;
        public String city;
        public String zip;
        public double lat;
        public double lng;
        public boolean airport;
    }

    public static class SeedInbox {
        public String fleetId;
        /** Full phone of one driver, or null for every driver of the fleet. */
        public String phone;
        public String title;
        public String body;
    }

    /** A point of a booking: the app's BookingLocation (geo is [lng, lat]). */
    public static class Location {
        public String address;
        public String name;
        public String city;
        public String zip;
        public double lat;
        public double lng;
        public boolean airport;

        public static Location of(Place place) {
            Location location = new Location();
            location.address = place.address;
            location.name = place.name;
            location.city = place.city;
            location.zip = place.zip;
            location.lat = place.lat;
            location.lng = place.lng;
            location.airport = place.airport;
            return location;
        }
    }

    public static class Booking {
        public String bookId;
        public String fleetId;
        /** userId of the driver it is offered to or driven by; null while unassigned. */
        public String driverId;
        public Passenger passenger;
        /**
         * offered, confirmed (accepted reservation), booked, arrived, engaged, droppedOff, then
         * completed; or pending (back with the dispatcher), canceled, noShow, incident.
         */
        public String status;
        public boolean reservation;
        public Date pickUpTime;
        public Location pickup;
        public Location destination;
        public String vehicleType;
        public String note = "";
        public double tip;
        public String bookFrom = "CC";
        /** 0 on curb, 1 meet and greet. */
        public int type;
        /** How the booking is paid (the receipt's paymentType): 1 at the car, 5 direct billing, 7 prepaid. */
        public int paymentType = 1;
        public long offerInterval;
        /** Metres and seconds from the driver to the pick-up when offered. */
        public double offerDistance;
        public long offerEta;
        public Date offeredAt;
        public Date editedAt;
        public Date acceptedAt;
        public Date arrivedAt;
        public Date engagedAt;
        public Date droppedAt;
        public Date closedAt;
        public double[] pickupGeo;
        public double[] dropGeo;
        /** f1 points [lat, lng] sent while engaged. */
        public final List<double[]> track = new ArrayList<>();
        public double distance;
        public double minutes;
        /** The receipt offered at drop-off. */
        public Map<String, Object> receipt;
        /** The closed ticket (payment, cancel, no-show, incident). */
        public Map<String, Object> ticket;
        public String canceller;
        public String signature;
        /** The 3-D Secure check the card's bank page was opened with. */
        public String secureCode;
        public final List<Map<String, Object>> chat = new ArrayList<>();

        public boolean isActive() {
            return "booked".equals(status) || "arrived".equals(status) || "engaged".equals(status)
                    || "droppedOff".equals(status) || "confirmed".equals(status);
        }

        public boolean isClosed() {
            return "completed".equals(status) || "canceled".equals(status) || "noShow".equals(status)
                    || "incident".equals(status);
        }
    }

    /** One socket event, received from or sent to a client. */
    public static class LogEntry {
        public final Date time = new Date();
        public final String phone;
        public final String action;
        public final Object payload;

        public LogEntry(String phone, String action, Object payload) {
            this.phone = phone;
            this.action = action;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return action + " " + Json.shortText(payload) + (phone != null ? " (" + phone + ")" : "");
        }
    }
}
