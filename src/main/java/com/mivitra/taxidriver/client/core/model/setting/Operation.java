package com.mivitra.taxidriver.client.core.model.setting;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The driver's operation state: duty status (1 on duty, 2 off duty), likes, time zone, vehicle
 * and shift. Also posted on the bus when the duty status changes.
 */
public class Operation {
    private static final int STATUS_BOOK_IN = 1;
    private static final int STATUS_BOOK_OFF = 2;

    private int status = STATUS_BOOK_OFF;
    private String timezone;
    private int liked;
    private int disLiked;
    private boolean isIgnoreJob;
    private Vehicle vehicle;
    private Shift shift;

    public Operation() {
    }

    public Operation(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The server's status word: "bookOff" (or none) is off duty; "bookIn" and the booking
     * statuses ("booked", "engaged"...) are on duty.
     */
    public void setStatus(String status) {
        if (status == null || status.isEmpty() || "bookOff".equals(status)) {
            this.status = STATUS_BOOK_OFF;
        } else {
            this.status = STATUS_BOOK_IN;
        }
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getDisLiked() {
        return disLiked;
    }

    public void setDisLiked(int disLiked) {
        this.disLiked = disLiked;
    }

    /**
     * True when the change came from the server, so the screen shows no toast for it.
     */
    public boolean isIgnoreJob() {
        return isIgnoreJob;
    }

    public void setIsIgnoreJob(boolean isIgnoreJob) {
        this.isIgnoreJob = isIgnoreJob;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Shift getShift() {
        return shift;
    }

    /**
     * Reads "operation" of the getDriverInfo reply: {status, timezone, liked, disliked,
     * vehicle{vehicleId, type, plateNumber, vhcId, hwMetered}, shift{shiftId, name, full, mon..sun}}.
     * Missing keys read as empty; vehicle and shift are never null.
     */
    public static class OperationTypeAdapter implements JsonDeserializer<Operation> {

        @Override
        public Operation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            Operation operation = new Operation();
            operation.setStatus(getString(object, "status"));
            operation.setTimezone(getString(object, "timezone"));
            operation.setLiked(getInt(object, "liked"));
            operation.setDisLiked(getInt(object, "disliked"));

            JsonElement vehicle = object.get("vehicle");
            if (vehicle != null && vehicle.isJsonObject()) {
                operation.vehicle = new Gson().fromJson(vehicle, Vehicle.class);
            } else {
                operation.vehicle = new Vehicle();
            }

            Shift shift = new Shift();
            JsonElement shiftElement = object.get("shift");
            if (shiftElement != null && shiftElement.isJsonObject()) {
                JsonObject jsonShift = shiftElement.getAsJsonObject();
                shift.setShiftId(getString(jsonShift, "shiftId"));
                shift.setName(getString(jsonShift, "name"));
                JsonElement full = jsonShift.get("full");
                if (full != null && full.isJsonPrimitive()) {
                    // Either a boolean or a number.
                    if (full.getAsJsonPrimitive().isBoolean()) {
                        shift.setFull(full.getAsBoolean() ? 1 : 0);
                    } else {
                        shift.setFull(full.getAsInt());
                    }
                }
                shift.setMon(getString(jsonShift, "mon"));
                shift.setTue(getString(jsonShift, "tue"));
                shift.setWed(getString(jsonShift, "wed"));
                shift.setThu(getString(jsonShift, "thu"));
                shift.setFri(getString(jsonShift, "fri"));
                shift.setSat(getString(jsonShift, "sat"));
                shift.setSun(getString(jsonShift, "sun"));
            }
            operation.shift = shift;
            return operation;
        }

        private static String getString(JsonObject object, String key) {
            JsonElement element = object.get(key);
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }

        private static int getInt(JsonObject object, String key) {
            JsonElement element = object.get(key);
            return element == null || element.isJsonNull() ? 0 : element.getAsInt();
        }
    }
}
