/*
 * Models one taxi booking as the driver client sees it and converts it to and from JSON through
 * Gson. The nested adapter's deserialize walks the server's nested objects (request, offeredInfo,
 * engagedInfo, psgInfo, drvCancel or drvConfirm, corporateInfo) and fills a new Book through its
 * setters. Setter side effects, such as those of the string form of setStatus, therefore also run
 * during parsing. Serialization writes only the pickup, an optional destination and a platform
 * tag. Equality and hashing rest only on bookId, which must be set before a Book is compared or
 * put in a hash-based collection.
 */
package com.mivitra.taxidriver.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.taxidriver.R;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Implements Serializable, so every field type here, including BookingLocation, must stay
 * Serializable too.
 */
public class Book implements Serializable {
    /**
     * Trip states held in status. The string form of setStatus maps server words onto OFFERED
     * through CONFIRM. STOPPED is only reachable through the int setter.
     */
    public static final int OFFERED = 1;
    public static final int BOOKED = 2;
    public static final int ENGAGED = 3;
    public static final int DROPPED_OFF = 4;
    public static final int CONFIRM = 5;
    public static final int STOPPED = 6;

    /**
     * These codes sit in a separate number space from the trip states: ADD (2) and REMOVE_ADD (1)
     * equal BOOKED and OFFERED. NONE (0) is also what the string form of setStatus stores for an
     * unknown state.
     */
    public static final int ADD = 2;
    public static final int REMOVE_ADD = 1;
    public static final int REMOVE = -1;
    public static final int NONE = 0;

    private String bookId;
    private String fleetId;
    private String psgFleetId;
    private String pickUpTime;
    private BookingLocation pickup;
    private BookingLocation destination;
    private String note;
    private String offerInterval;
    /**
     * Filled from request.estimate.fare.etaFare, not from a top-level fare key.
     */
    private double fare;
    private double tip;
    /**
     * From offeredInfo.distanceValue, read as a float and widened to double; estimate below comes
     * from estimateValue of the same object.
     */
    private double distance;
    /**
     * Filled from engagedInfo.duration, read as an int and widened to long.
     */
    private long duration;
    private float estimate;
    private int status;
    private String psgName;
    private String psgPhone;
    private String psgAvatar;
    private String vehicleType;
    private String flightNumber;
    private String airline;
    private String psgUserId;
    private String bookFrom;
    /**
     * Becomes 1 once the server sends a non-null driver cancel object carrying a status key;
     * otherwise it stays 0.
     */
    private int canceled = 0;
    private int updateStatus;
    private boolean isReservation;
    private String packageRateId;
    private String packageRateName;
    private int hourly;
    /**
     * Read from request.type, while type below is read from the flight info's type: the same JSON
     * key name in two different objects.
     */
    private int typeMode;
    private String corporateId;
    /**
     * Stays -1 when the flight info gives no type or gives JSON null.
     */
    private int type = -1;
    /**
     * Raised to true by the string setStatus for any trip past offer or confirm; that path never
     * sets it back to false.
     */
    private boolean isStartTrip;
    private boolean isArrived;
    private boolean isAssignedJob;
    private int rank;

    public String getCorporateId() {
        return corporateId;
    }

    public void setCorporateId(String corporateId) {
        this.corporateId = corporateId;
    }

    public int getCanceled() {
        return canceled;
    }

    public void setCanceled(int canceled) {
        this.canceled = canceled;
    }

    public boolean isStartTrip() {
        return isStartTrip;
    }

    public void setIsStartTrip(boolean isStartTrip) {
        this.isStartTrip = isStartTrip;
    }

    public boolean isArrived() {
        return isArrived;
    }

    public void setIsArrived(boolean isArrived) {
        this.isArrived = isArrived;
    }

    public boolean isAssignedJob() {
        return isAssignedJob;
    }

    public void setAssignedJob(boolean isAssignedJob) {
        this.isAssignedJob = isAssignedJob;
    }

    public String getPsgAvatar() {
        return psgAvatar;
    }

    public void setPsgAvatar(String psgAvatar) {
        this.psgAvatar = psgAvatar;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public float getEstimate() {
        return estimate;
    }

    public void setEstimate(float estimate) {
        this.estimate = estimate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPsgFleetId() {
        return psgFleetId;
    }

    public void setPsgFleetId(String psgFleetId) {
        this.psgFleetId = psgFleetId;
    }

    public String getPickUpTime() {
        // The literal "Now" is turned into null, so callers get null both for an absent time and
        // for "Now". The setter stores the raw string unchanged.
        return ("Now".equals(pickUpTime))? null: pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public BookingLocation getPickup() {
        return pickup;
    }

    public void setPickup(BookingLocation pickup) {
        this.pickup = pickup;
    }

    public BookingLocation getDestination() {
        return destination;
    }

    public void setDestination(BookingLocation destination) {
        this.destination = destination;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOfferInterval() {
        return offerInterval;
    }

    public void setOfferInterval(String offerInterval) {
        this.offerInterval = offerInterval;
    }

    public String getPsgName() {
        return psgName;
    }

    public void setPsgName(String psgName) {
        this.psgName = psgName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Maps a server status word onto the int constants. For example "arrived" stores BOOKED and
     * sets isArrived, so getStatusString later picks the arrived text. Any unknown word stores
     * NONE, and a null word throws from the switch.
     */
    public void setStatus(String status) {
        switch (status) {
            case "offered":
                setStatus(OFFERED);
                break;
            case "booked":
                setStatus(BOOKED);
                break;
            case "arrived":
                setIsArrived(true);
                setStatus(BOOKED);
                break;
            case "engaged":
                setStatus(ENGAGED);
                break;
            case "droppedOff":
                setStatus(DROPPED_OFF);
                break;
            case "confirmed":
                setStatus(CONFIRM);
                break;
            default:
                setStatus(NONE);
                break;
        }

        // Trace: "engaged" gives 3, which is none of 0, 1 or 5, so isStartTrip becomes true.
        // "confirmed" gives 5 and leaves the flag as it was. The flag is only ever raised here, so
        // a later lower status does not clear it.
        if (getStatus() != NONE && getStatus() != OFFERED && getStatus() != CONFIRM)
            setIsStartTrip(true);
    }

    /**
     * Returns an Android string resource id, not text. BOOKED splits on isArrived, DROPPED_OFF and
     * STOPPED share one text, and OFFERED, NONE and any other value fall to the pending text.
     */
    public int getStatusString() {
        int res;
        switch (status) {
            case BOOKED:
                res = isArrived()?R.string.arrived_waiting:R.string.driver_on_way;
                break;
            case ENGAGED:
                res = R.string.psg_on_board;
                break;
            case CONFIRM:
                res = R.string.confirm_reservation;
                break;
            case DROPPED_OFF:
            case STOPPED:
                res = R.string.dropped_off;
                break;
            default:
                res = R.string.pending;
                break;
        }
        return res;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getPsgPhone() {
        return psgPhone;
    }

    public void setPsgPhone(String psgPhone) {
        this.psgPhone = psgPhone;
    }

    public String getPsgUserId() {
        return psgUserId;
    }

    public void setPsgUserId(String psgUserId) {
        this.psgUserId = psgUserId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public String getAirlineAndFlight() {
        // Joins the parts only when both are non-empty, e.g. airline "XA" and flight "12" give "XA
        // - 12". With an empty flight number the airline is returned as is, which is null or empty
        // when neither is set, so check hasFlightInfo first.
        return TextUtils.isEmpty(flightNumber) ? airline : TextUtils.isEmpty(airline) ? flightNumber : String.format("%s - %s", airline, flightNumber);
    }

    public boolean hasFlightInfo() {
        return !TextUtils.isEmpty(airline) || !TextUtils.isEmpty(flightNumber);
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public boolean isReservation() {
        return isReservation;
    }

    public void setIsReservation(boolean reservation) {
        isReservation = reservation;
    }

    public int getHourly() {
        return hourly;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public String getPackageRateName() {
        return packageRateName;
    }

    public void setPackageRateName(String packageRateName) {
        this.packageRateName = packageRateName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }

    @Override
    public boolean equals(Object object) {
        // Two books are equal when their bookId strings match; this book's bookId must not be
        // null.
        return (object instanceof Book) && bookId.equals(((Book) object).bookId);
    }

    @Override
    public int hashCode() {
        // Parses bookId as a decimal int, so bookId must be a numeric string within int range or
        // NumberFormatException is thrown. Equal ids always give equal hashes, which keeps this
        // consistent with equals.
        return Integer.parseInt(bookId);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Gson adapter for Book whose two directions use different shapes: the output holds only
     * locations and a platform key, while the input reads the full server booking.
     */
    public static class BookTypeAdapter implements JsonDeserializer<Book>, JsonSerializer<Book> {

        @Override
        public JsonElement serialize(Book src, Type typeOfSrc, JsonSerializationContext context) {
            // A fresh Gson is used rather than the context, so each BookingLocation is written by
            // plain reflection over its fields.
            Gson gson = new Gson();
            JsonObject jsonBook = new JsonObject();
            // pickup is always added, even when null; destination is added only when set.
            jsonBook.add("pickup", gson.toJsonTree(src.pickup));

            if (src.destination != null)
                jsonBook.add("destination", gson.toJsonTree(src.destination));

            // Fixed tag written into every serialized book.
            jsonBook.addProperty("platform", "Android");

            return jsonBook;
        }

        @Override
        public Book deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // Starts from a default Book, so every missing key leaves its field at the default,
            // such as type -1 and canceled 0.
            Book book = new Book();
            JsonObject jsonBook = json.getAsJsonObject();

            if (jsonBook.has("bookId"))
                book.setBookId(jsonBook.get("bookId").getAsString());
            if (jsonBook.has("fleetId"))
                book.setFleetId(jsonBook.get("fleetId").getAsString());
            // Goes through setStatus(String), which also sets isArrived and isStartTrip;
            // drvConfirm further down can run it again and overwrite the status.
            if (jsonBook.has("status"))
                book.setStatus(jsonBook.get("status").getAsString());
            if (jsonBook.has("offerInterval"))
                book.setOfferInterval(jsonBook.get("offerInterval").getAsString());
            if (jsonBook.has("bookFrom"))
                book.setBookFrom(jsonBook.get("bookFrom").getAsString());

            // Most trip details live in the nested request object; when it is absent, note, fare,
            // locations and vehicle type stay unset.
            if (jsonBook.has("request")) {
                JsonObject jsonRequest = jsonBook.getAsJsonObject("request");

                if (jsonRequest.has("note"))
                    book.setNote(jsonRequest.get("note").getAsString());
                if (jsonRequest.has("tip"))
                    book.setTip(jsonRequest.get("tip").getAsDouble());
                if (jsonRequest.has("psgFleetId"))
                    book.setPsgFleetId(jsonRequest.get("psgFleetId").getAsString());
                if (jsonRequest.has("pickUpTime"))
                    book.setPickUpTime(jsonRequest.get("pickUpTime").getAsString());
                if (jsonRequest.has("pickup")) {
                    Gson gson = new Gson();
                    // The location object is turned back into text and parsed again by a fresh
                    // Gson into a BookingLocation.
                    BookingLocation locationPickUp = gson.fromJson(jsonRequest.get("pickup").getAsJsonObject().toString(), BookingLocation.class);
                    book.setPickup(locationPickUp);
                }
                if (jsonRequest.has("destination")) {
                    Gson gson = new Gson();
                    BookingLocation locationDestination = gson.fromJson(jsonRequest.get("destination").getAsJsonObject().toString(), BookingLocation.class);
                    book.setDestination(locationDestination);
                }
                // Takes only the first entry of the vehicleType array. The next step runs later
                // and wins when vehicleTypeRequest is also present.
                if (jsonRequest.has("vehicleType"))
                    book.setVehicleType(jsonRequest.get("vehicleType").getAsJsonArray().get(0).getAsString());
                if (jsonRequest.has("vehicleTypeRequest"))
                    book.setVehicleType(jsonRequest.get("vehicleTypeRequest").getAsString());
                if (jsonRequest.has("moreInfo")) {
                    JsonObject jsonMoreInfo = jsonRequest.getAsJsonObject("moreInfo");
                    if (jsonMoreInfo.has("flightInfo")) {
                        JsonObject jsonFlight = jsonMoreInfo.getAsJsonObject("flightInfo");
                        // Flight fields that are present but JSON null are skipped and stay unset,
                        // so hasFlightInfo stays false for them.
                        if (jsonFlight.has("flightNumber") && !jsonFlight.get("flightNumber").isJsonNull())
                            book.setFlightNumber(jsonFlight.get("flightNumber").getAsString());
                        if (jsonFlight.has("airline") && !jsonFlight.get("airline").isJsonNull())
                            book.setAirline(jsonFlight.get("airline").getAsString());
                        if (jsonFlight.has("type") && !jsonFlight.get("type").isJsonNull())
                            book.setType(jsonFlight.get("type").getAsInt());
                    }
                }
                if (jsonRequest.has("hourly") && !jsonRequest.get("hourly").isJsonNull())
                    book.setHourly(jsonRequest.get("hourly").getAsInt());
                if (jsonRequest.has("packageRateName") && !jsonRequest.get("packageRateName").isJsonNull())
                    book.setPackageRateName(jsonRequest.get("packageRateName").getAsString());
                // request.type goes to typeMode, not to type, which holds the flight info's type.
                if (jsonRequest.has("type") && !jsonRequest.get("type").isJsonNull())
                    book.setTypeMode(jsonRequest.get("type").getAsInt());
                if (jsonRequest.has("estimate")) {
                    JsonObject jsonEstimate = jsonRequest.getAsJsonObject("estimate");
                    if (jsonEstimate.has("fare")) {
                        JsonObject jsonFare = jsonEstimate.getAsJsonObject("fare");
                        if (jsonFare.has("etaFare"))
                            book.setFare(jsonFare.get("etaFare").getAsDouble());
                    }
                }
            }

            if (jsonBook.has("offeredInfo")) {
                JsonObject jsonOffer = jsonBook.getAsJsonObject("offeredInfo");
                if (jsonOffer.has("estimateValue"))
                    book.setEstimate(jsonOffer.get("estimateValue").getAsFloat());
                if (jsonOffer.has("distanceValue"))
                    book.setDistance(jsonOffer.get("distanceValue").getAsFloat());
            }
            if (jsonBook.has("engagedInfo")) {
                JsonObject jsonEngage = jsonBook.getAsJsonObject("engagedInfo");
                if (jsonEngage.has("duration"))
                    book.setDuration(jsonEngage.get("duration").getAsInt());
            }
            // Passenger fields are read inside a try, so a bad value only prints a stack trace.
            // Fields read before the failure stay set, and those after it stay unset.
            if (jsonBook.has("psgInfo")) {
                try {
                    JsonObject jsonPsgInfo = jsonBook.getAsJsonObject("psgInfo");
                    // With both names the result is "first last", e.g. "Ana" and "Lee" give "Ana
                    // Lee"; otherwise whichever one is present is used.
                    if (jsonPsgInfo.has("lastName") && jsonPsgInfo.has("firstName"))
                        book.setPsgName(String.format("%s %s", jsonPsgInfo.get("firstName").getAsString(), jsonPsgInfo.get("lastName").getAsString()));
                    else if (jsonPsgInfo.has("lastName"))
                        book.setPsgName(jsonPsgInfo.get("lastName").getAsString());
                    else if (jsonPsgInfo.has("firstName"))
                        book.setPsgName(jsonPsgInfo.get("firstName").getAsString());

                    if (jsonPsgInfo.has("phone"))
                        book.setPsgPhone(jsonPsgInfo.get("phone").getAsString());
                    if (jsonPsgInfo.has("userId"))
                        book.setPsgUserId(jsonPsgInfo.get("userId").getAsString());
                    if (jsonPsgInfo.has("avatar"))
                        book.setPsgAvatar(jsonPsgInfo.get("avatar").getAsString());
                    if (jsonPsgInfo.has("rank")) {
                        book.setRank(jsonPsgInfo.get("rank").getAsInt());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When the drvCancel key exists at all, even as JSON null, drvConfirm is never read. A
            // non-null cancel object with a status key sets canceled to 1, whatever that status
            // says.
            if (jsonBook.has("drvCancel")) {
                JsonElement jsonCancel = jsonBook.get("drvCancel");
                if (!jsonCancel.isJsonNull() && jsonCancel.getAsJsonObject().has("status")) {
                    book.setCanceled(1);
                }
            } else if (jsonBook.has("drvConfirm") && !jsonBook.get("drvConfirm").isJsonNull()){
                JsonObject jsonConfirm = jsonBook.getAsJsonObject("drvConfirm");
                if (jsonConfirm.has("status")) {
                    // The confirm status replaces the top-level status through the same string
                    // mapping, e.g. "confirmed" gives CONFIRM. isStartTrip and isArrived keep any
                    // true value set earlier.
                    book.setStatus(jsonConfirm.get("status").getAsString());
                }
            }
            if (jsonBook.has("corporateInfo")) {
                JsonObject jsonCorporate = jsonBook.getAsJsonObject("corporateInfo");
                if (jsonCorporate.has("corporateId")) {
                    book.setCorporateId(jsonCorporate.get("corporateId").getAsString());
                }
            }

            // A missing reservation key means not a reservation.
            book.setIsReservation(jsonBook.has("reservation") && jsonBook.get("reservation").getAsBoolean());

            return book;
        }
    }
}
