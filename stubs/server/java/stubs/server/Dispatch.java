// Stand-in (not part of the app) for the taxi dispatch server the driver app talks to over
// socket.io. Every client action is answered by emitting the same event name with one argument
// computed from the request and this server's state (fleets, drivers, bookings, queues, receipts,
// inbox, chat); the public methods send the server pushes (job offers, cancels, inbox, settings...)
// that tests and the command line ask for.
package stubs.server;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Dispatch {
    /** Every action the app sends. */
    static final List<String> ACTIONS = Arrays.asList(
            "register", "getDriverInfo", "getMyTrips", "logout", "agreement", "hwMeterStatus", "f1",
            "disableMeter", "rqJob", "busy", "ack", "received", "deny", "accept", "acceptPre", "startTrip",
            "arrive", "pickup", "noShow", "cancel", "getMaskedPhoneNumber", "drop", "getFleetFareForHW",
            "getFleetInfo", "updateBDestination", "getIconMapAndFactor", "cabHailing", "bookIn", "bookOff",
            "getListQueue", "joinQueue", "leaveQueue", "getPosition", "editProfile", "addSignature",
            "sendMailApp", "rating", "complete", "payForHardWare", "isShowZipCode", "ticketDetail",
            "reportReceiptPagination", "reportSettlement", "settlementHistory", "getBraintreeClientToken",
            "changePassword", "getListInbox", "readInbox", "deleteListInbox", "listTicketsByUserAndStatus",
            "getCars", "setVehicle", "updateDeviceToken", "getTokenMapProvider", "chat", "endShift");
    /** Pushes that go out as Firebase data messages while the driver's socket is not connected. */
    private static final List<String> FIREBASE_ACTIONS = Arrays.asList(
            "cancel", "incident", "complete", "accepted", "continue", "newInbox", "wrongPax", "assignedJob");
    /** Actions a client may send before it signed in. */
    private static final List<String> OPEN_ACTIONS = Arrays.asList("register", "sendMailApp");
    private static final Object NO_REPLY = new Object();

    protected final Map<String, Model.Fleet> fleets = new LinkedHashMap<>();
    protected final List<Model.Driver> drivers = new ArrayList<>();
    protected final Map<String, Model.Vehicle> vehicles = new LinkedHashMap<>();
    protected final List<Model.Passenger> passengers = new ArrayList<>();
    protected final List<Model.Place> places = new ArrayList<>();
    protected final Map<String, Model.Booking> bookings = new LinkedHashMap<>();
    /** Avatars uploaded with editProfile, served under imagesUrl. */
    protected final Map<String, byte[]> images = new LinkedHashMap<>();
    private final List<Model.LogEntry> received = new ArrayList<>();
    private final List<Model.LogEntry> sent = new ArrayList<>();
    /** Firebase data messages ({action, data}) sent to drivers whose socket was not connected. */
    private final List<Model.LogEntry> firebase = new ArrayList<>();
    /** Pushes with an id that the app has not acked yet: id -> event. */
    private final Map<String, String> unacked = new LinkedHashMap<>();
    private final Map<UUID, Model.Driver> sessions = new LinkedHashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in-timer");
        thread.setDaemon(true);
        return thread;
    });
    private final Random random = new Random();
    private int nextBookId = 1001;
    private int nextId = 1;
    private String imagesUrl = "";

    protected Dispatch(Model.Seed seed) {
        for (Model.Fleet fleet : seed.fleets) {
            fleets.put(fleet.fleetId, fleet);
        }
        for (Model.Vehicle vehicle : seed.vehicles) {
            vehicles.put(vehicle.vehicleId, vehicle);
        }
        drivers.addAll(seed.drivers);
        passengers.addAll(seed.passengers);
        places.addAll(seed.places);
        for (Model.SeedInbox message : seed.inbox) {
            for (Model.Driver driver : drivers) {
                if (driver.fleetId.equals(message.fleetId)
                        && (message.phone == null || message.phone.equals(driver.phone.full))) {
                    driver.inbox.add(0, inboxMessage(message.title, message.body));
                }
            }
        }
    }

    /** Listens to every action of the app on the server. */
    void attach(SocketIOServer server, String imagesUrl) {
        this.imagesUrl = imagesUrl;
        for (final String action : ACTIONS) {
            server.addEventListener(action, Object.class, (client, data, ackRequest) -> onEvent(client, action, data));
        }
        server.addConnectListener(client -> log("connected " + client.getRemoteAddress()));
        server.addDisconnectListener(this::onDisconnect);
    }

    void shutdown() {
        timer.shutdownNow();
    }

    private synchronized void onDisconnect(SocketIOClient client) {
        Model.Driver driver = sessions.remove(client.getSessionId());
        if (driver != null && driver.client == client) {
            driver.client = null;
        }
        log("disconnected " + (driver != null ? driver.phone.full : client.getRemoteAddress()));
    }

    private synchronized void onEvent(SocketIOClient client, String action, Object data) {
        Model.Driver driver = sessions.get(client.getSessionId());
        received.add(new Model.LogEntry(driver != null ? driver.phone.full : null, action, data));
        notifyAll();
        log("<- " + action + " " + Json.shortText(data) + (driver != null ? " (" + driver.phone.full + ")" : ""));
        if (driver == null && !OPEN_ACTIONS.contains(action)) {
            log("   " + action + " ignored: the client has not signed in");
            return;
        }
        Object reply;
        try {
            reply = answer(client, driver, action, data);
        } catch (RuntimeException e) {
            log("   " + action + " failed: " + e);
            e.printStackTrace(System.out);
            return;
        }
        if (reply != NO_REPLY) {
            send(client, driver != null ? driver : sessions.get(client.getSessionId()), action, reply);
        }
    }

    private Object answer(SocketIOClient client, Model.Driver driver, String action, Object data) {
        Map<String, Object> request = Json.obj(data);
        switch (action) {
            case "register":
                return register(client, request);
            case "getDriverInfo":
                return driverInfo(driver);
            case "getMyTrips":
                return myTrips(driver, request);
            case "logout":
                return logout(client, driver);
            case "agreement":
                driver.agreement = true;
                return Json.map("returnCode", 200);
            case "hwMeterStatus":
                driver.hwMeter = Json.bool(request, "status");
                return Json.map("code", 1, "status", driver.hwMeter);
            case "disableMeter":
                driver.hwMeter = false;
                return Json.map("code", 1, "status", false);
            case "f1":
                return location(driver, Json.list(data));
            case "rqJob":
                // The app's receipt of a reservation offer; an answer would read as a new offer.
                return NO_REPLY;
            case "ack":
                return ack(driver, data);
            case "received":
                return Json.map("code", ownBooking(driver, request) != null ? 1 : 0);
            case "deny":
                return Json.map("code", release(ownBooking(driver, request)) ? 1 : 0);
            case "busy":
                release(ownBooking(driver, Json.map("bookId", String.valueOf(data))));
                return NO_REPLY;
            case "accept":
                return accept(driver, request);
            case "acceptPre":
                return acceptReservation(driver, request);
            case "startTrip":
                return startTrip(driver, request);
            case "arrive":
                return arrive(driver, request);
            case "pickup":
                return pickup(driver, request);
            case "noShow":
                return noShow(driver, request);
            case "cancel":
                send(client, driver, "cancelResult", cancelByDriver(driver, request));
                return NO_REPLY;
            case "getMaskedPhoneNumber":
                Model.Fleet maskedFleet = fleets.get(String.valueOf(data));
                return maskedFleet != null ? maskedFleet.maskedPhoneNumbers : Collections.emptyList();
            case "drop":
                return drop(driver, request);
            case "getFleetFareForHW":
                return meterFare(driver, request);
            case "getFleetInfo":
                return Json.map("editDestination", Json.bool(fleet(driver).settings, "editDestination"),
                        "pobTimer", Json.bool(fleet(driver).settings, "pobTimer"));
            case "updateBDestination":
                return updateDestination(driver, request);
            case "getIconMapAndFactor":
                return iconAndFactor(driver, request);
            case "cabHailing":
                return cabHailing(driver, request);
            case "bookIn":
                if (driver.overShift) {
                    return 2;
                }
                driver.duty = "bookIn";
                return 1;
            case "bookOff":
                driver.duty = "bookOff";
                leaveQueue(driver);
                return 1;
            case "getListQueue":
                return queues(driver, request);
            case "joinQueue":
                return joinQueue(driver, request);
            case "leaveQueue":
                leaveQueue(driver);
                return Json.map("code", 1);
            case "getPosition":
                return position(driver);
            case "editProfile":
                return editProfile(driver, request);
            case "addSignature":
                return addSignature(driver, request);
            case "sendMailApp":
                return sendMail(driver, request);
            case "rating":
                Model.Booking rated = ownBooking(driver, request);
                if (rated != null && rated.ticket != null) {
                    rated.ticket.put("driverRating", Json.map("like", request.get("like"), "comment", request.get("comment")));
                }
                return NO_REPLY;
            case "complete":
            case "payForHardWare":
                send(client, driver, "completeResult", pay(driver, request, action));
                return NO_REPLY;
            case "isShowZipCode":
                return Json.bool(fleet(driver).settings, "showZipCode");
            case "ticketDetail":
                Model.Booking current = currentBooking(driver);
                if (current != null && current.receipt != null) {
                    return Json.map("returnCode", 200, "response", current.receipt);
                }
                return Json.map("returnCode", 404, "response", Json.map("message", "No trip waits for payment."));
            case "reportReceiptPagination":
                return reportPage(driver, request);
            case "reportSettlement":
                return reportSummary(driver, request);
            case "settlementHistory":
                return settlementHistory(driver, request);
            case "getBraintreeClientToken":
                // The client token is a random string made here, not one issued by Braintree, so
                // the Braintree SDK cannot use it with Braintree's servers.
                return Json.map("returnCode", 200, "response", Json.map("clientToken", "bt-" + UUID.randomUUID()));
            case "changePassword":
                return changePassword(driver, request);
            case "getListInbox":
                return inboxPage(driver, request);
            case "readInbox":
                return readInbox(driver, request);
            case "deleteListInbox":
                return deleteInbox(driver, request);
            case "listTicketsByUserAndStatus":
                return receiptPage(driver, request);
            case "getCars":
                return cars(driver);
            case "setVehicle":
                return setVehicle(driver, request);
            case "updateDeviceToken":
                return updateDeviceToken(driver, request);
            case "getTokenMapProvider":
                driver.mapToken = "map-" + UUID.randomUUID();
                return Json.map("code", 1, "tokenMapProvider", driver.mapToken);
            case "chat":
                return chatFromDriver(client, driver, request);
            case "endShift":
                driver.duty = "bookOff";
                leaveQueue(driver);
                return Json.map();
            default:
                return NO_REPLY;
        }
    }

    // ---------------------------------------------------------------- sign-in and settings

    private Object register(SocketIOClient client, Map<String, Object> request) {
        Map<String, Object> phone = Json.obj(request.get("phone"));
        Model.Fleet fleet = fleets.get(Json.str(request, "fleetId"));
        final Model.Driver driver = fleet == null ? null : findDriver(fleet, phone);
        if (fleet != null) {
            if (fleet.maintenance) {
                return Json.map("returnCode", 6);
            }
            if (isOlder(Json.str(request, "rv"), fleet.minRev)) {
                return Json.map("returnCode", 7);
            }
        }
        if (driver == null) {
            return Json.map("returnCode", 5);
        }
        if ("inactive".equals(driver.status)) {
            return Json.map("returnCode", 8);
        }
        if ("notOperating".equals(driver.status)) {
            return Json.map("returnCode", 4);
        }
        if (driver.message != null && !driver.message.isEmpty()) {
            return Json.map("returnCode", 10, "msg", driver.message);
        }
        String password = Json.str(request, "password");
        if (fleet.password) {
            if (password == null || password.isEmpty()) {
                return Json.map("returnCode", 9);
            }
            if (!password.equals(driver.password)) {
                return Json.map("returnCode", 11);
            }
        }
        String token = Json.str(request, "deviceToken");
        String code = Json.str(request, "verifyCode");
        if (code == null || code.isEmpty()) {
            driver.smsCode = String.format(Locale.US, "%04d", random.nextInt(10000));
            // No SMS goes out: the code is only printed and kept for lastSmsCode, so it reaches no
            // phone.
            System.out.println("SMS code for " + driver.phone.full + " : " + driver.smsCode);
            return Json.map("returnCode", 2);
        }
        if ("1".equals(code)) {
            // A stored sign-in: only a device that passed the SMS check before.
            if (!driver.devices.contains(token)) {
                return Json.map("returnCode", 2);
            }
        } else if (!code.equals(driver.smsCode)) {
            return Json.map("returnCode", 3);
        } else {
            driver.smsCode = null;
            if (!driver.devices.contains(token)) {
                driver.devices.add(token);
            }
        }
        // One session per driver: a sign-in from another socket takes the driver over.
        Model.Driver previous = sessions.remove(client.getSessionId());
        if (previous != null && previous.client == client) {
            previous.client = null;
        }
        sessions.values().removeIf(other -> other == driver);
        sessions.put(client.getSessionId(), driver);
        driver.client = client;
        driver.deviceToken = token;
        if (driver.mapToken == null) {
            driver.mapToken = "map-" + UUID.randomUUID();
        }
        Model.Booking current = currentBooking(driver);
        Map<String, Object> operation = Json.map(
                "status", current != null ? current.status : driver.duty,
                "currentBook", current != null ? bookJson(current) : Json.map(),
                "vehicle", vehicleJson(driver),
                "queueId", driver.queueId != null ? driver.queueId : "");
        if (driver.queueId != null) {
            operation.put("position", position(driver));
        }
        // A driver who has not accepted the licence agreement gets 19 with the same sign-in data.
        return Json.map("returnCode", driver.agreement ? 1 : 19, "info", userInfo(driver), "rvsSetting", revisions(driver, fleet),
                "currentRev", fleet.currentRev, "imagesUrl", imagesUrl, "tokenMapProvider", driver.mapToken,
                "loginPw", Json.map("driver", fleet.password), "operation", operation);
    }

    private Model.Driver findDriver(Model.Fleet fleet, Map<String, Object> phone) {
        String number = digits(Json.str(phone, "number"));
        for (Model.Driver candidate : drivers) {
            if (candidate.fleetId.equals(fleet.fleetId) && digits(candidate.phone.number).equals(number)
                    && candidate.phone.country.equalsIgnoreCase(String.valueOf(phone.get("country")))) {
                return candidate;
            }
        }
        return null;
    }

    private Object driverInfo(Model.Driver driver) {
        Model.Fleet fleet = fleet(driver);
        Model.Fare fare = fleet.fare;
        Model.Booking current = currentBooking(driver);
        Map<String, Object> fleetInfo = Json.map(
                "fleetId", fleet.fleetId,
                "name", fleet.name,
                "unitDistance", fleet.unitDistance,
                "driverAppAlert", Json.dbl(fleet.settings, "driverAppAlert", 0),
                "phone", fleet.phone,
                "currency", Json.map("symbol", fleet.currency.symbol, "iso", fleet.currency.iso),
                "arrive", Json.obj(fleet.settings.get("arrive")),
                "paymentClearanceHouses", fleet.payments,
                "fleetDeduction", Json.map("enableTransactionFee", Json.bool(fleet.settings, "enableTransactionFee")),
                "generalSetting", Json.map("switchMapProvider", false));
        for (String key : Arrays.asList("carHailing", "standInQueue", "hardwareMeter", "licensePlate", "editAvatar",
                "format24Hour", "showEnterCard", "driverSettlement")) {
            fleetInfo.put(key, Json.bool(fleet.settings, key));
        }
        fleetInfo.put("multipleOptions", Json.integer(fleet.settings, "multipleOptions", 0));
        fleetInfo.put("googleAddress", Json.integer(fleet.settings, "googleAddress", 0));
        if (fleet.stripeKey != null) {
            fleetInfo.put("stripe", Json.map("publicKey", fleet.stripeKey));
        }
        Map<String, Object> operation = Json.map(
                "status", current != null ? current.status : driver.duty,
                "timezone", fleet.timezone,
                "liked", driver.liked,
                "disliked", driver.disliked,
                "vehicle", vehicleJson(driver),
                "shift", driver.shift);
        Map<String, Object> fleetFare = Json.map(
                "rushHour", fare.rushHours.isEmpty() ? 0 : 1,
                "airportSurcharge", (int) Math.round(fare.airportSurcharge),
                "heavyTrafficSurcharge", (int) Math.round(fare.heavyTraffic),
                "rushHourSurcharge", (int) Math.round(fare.rushHour),
                "tips", fare.tip,
                "cancellationPolicy", fare.cancellation);
        return Json.map("fleetInfo", fleetInfo, "operation", operation, "fleetFare", fleetFare,
                "userInfo", userInfo(driver), "maskedPhoneNumber", fleet.maskedPhoneNumbers,
                "listVTConfig", fleet.vehicleTypes);
    }

    private Map<String, Object> userInfo(Model.Driver driver) {
        return Json.map(
                "userId", driver.userId,
                "firstName", driver.firstName,
                "lastName", driver.lastName,
                "email", driver.email,
                "avatar", driver.avatar,
                "fleetId", driver.fleetId,
                "phone", Json.map("country", driver.phone.country, "number", driver.phone.number, "full", driver.phone.full),
                "driverInfo", Json.map("driverLicenseNumber", driver.licenseNumber, "forceMeter", driver.forceMeter,
                        "company", Json.map("name", driver.company)),
                "agreement", driver.agreement);
    }

    private Map<String, Object> revisions(Model.Driver driver, Model.Fleet fleet) {
        Map<String, Object> fleetRevision = Json.map("fleetId", fleet.fleetId, "fleetFare", fleet.revision,
                "fleetInfo", fleet.revision, "fareNormal", fleet.revision, "vehicleType", fleet.revision,
                "fareFlat", fleet.revision, "fareLocation", fleet.revision);
        // The app shows "inbox" as the count of unread messages.
        long unread = driver.inbox.stream().filter(message -> !Boolean.TRUE.equals(message.get("isRead"))).count();
        return Json.map("userInfo", driver.userRevision, "inbox", (int) unread,
                "operation", driver.operationRevision, "maskedPhoneNumber", fleet.maskedPhoneNumbers.size(),
                "version", fleet.currentRev, "fleetInfo", Collections.singletonList(fleetRevision));
    }

    private Map<String, Object> vehicleJson(Model.Driver driver) {
        Model.Vehicle vehicle = vehicles.get(driver.vehicleId);
        if (vehicle == null) {
            return Json.map();
        }
        return Json.map("vehicleId", vehicle.vehicleId, "type", vehicle.type, "plateNumber", vehicle.plateNumber,
                "vhcId", vehicle.vhcId, "hwMetered", vehicle.hwMetered);
    }

    private Object logout(final SocketIOClient client, Model.Driver driver) {
        driver.duty = "bookOff";
        leaveQueue(driver);
        sessions.remove(client.getSessionId());
        driver.client = null;
        // The reply goes out first; then the socket is closed, as the app expects.
        timer.schedule(client::disconnect, 500, TimeUnit.MILLISECONDS);
        return Json.map("returnCode", 200);
    }

    private Object updateDeviceToken(Model.Driver driver, Map<String, Object> request) {
        String token = Json.str(request, "deviceToken");
        if (token == null || token.isEmpty()) {
            return Json.map("returnCode", 400);
        }
        if (driver.devices.contains(driver.deviceToken) && !driver.devices.contains(token)) {
            driver.devices.add(token);
        }
        driver.deviceToken = token;
        return Json.map("returnCode", 200);
    }

    private Object changePassword(Model.Driver driver, Map<String, Object> request) {
        String oldPassword = Json.str(request, "oldPw");
        String newPassword = Json.str(request, "newPw");
        if (!driver.password.equals(oldPassword == null ? "" : oldPassword)) {
            return Json.map("returnCode", 406, "response", Json.map("message", "The current password is wrong."));
        }
        if (newPassword == null || newPassword.length() < 4) {
            return Json.map("returnCode", 407, "response", Json.map("message", "The new password is too short."));
        }
        driver.password = newPassword;
        driver.userRevision++;
        return Json.map("returnCode", 200);
    }

    private Object cars(Model.Driver driver) {
        List<Map<String, Object>> plates = new ArrayList<>();
        for (Model.Vehicle vehicle : vehicles.values()) {
            if (vehicle.fleetId.equals(driver.fleetId)
                    && (driver.vehicles.isEmpty() || driver.vehicles.contains(vehicle.vehicleId))) {
                plates.add(Json.map("_id", vehicle.vehicleId, "plateNumber", vehicle.plateNumber,
                        "vhcId", vehicle.vhcId, "type", Json.map("name", vehicle.type)));
            }
        }
        return Json.map("returnCode", 200, "response", plates);
    }

    private Object setVehicle(Model.Driver driver, Map<String, Object> request) {
        Model.Vehicle vehicle = vehicles.get(Json.str(request, "vehicleId"));
        if (vehicle == null || !vehicle.fleetId.equals(driver.fleetId)
                || !driver.vehicles.isEmpty() && !driver.vehicles.contains(vehicle.vehicleId)) {
            return Json.map("returnCode", 404, "response", Json.map("message", "No such car for this driver."));
        }
        if (currentBooking(driver) != null) {
            return Json.map("returnCode", 409, "response", Json.map("message", "The driver has a trip."));
        }
        driver.vehicleId = vehicle.vehicleId;
        driver.operationRevision++;
        return Json.map("returnCode", 200);
    }

    private Object editProfile(Model.Driver driver, Map<String, Object> request) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(String.valueOf(request.get("dataObjEncode")));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return Json.map("returnCode", 400, "response", Json.map("message", "No image."));
        }
        String name = "avatar-" + driver.userId + "-" + (nextId++) + ".png";
        images.put(name, image);
        driver.avatar = name;
        driver.userRevision++;
        return Json.map("returnCode", 200, "response", Json.map("avatar", name));
    }

    private Object sendMail(Model.Driver driver, Map<String, Object> request) {
        String email = Json.str(request, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Json.map("returnCode", 400);
        }
        int type = Json.integer(request, "type", 0);
        String subject = type == 1 ? "the licence agreement"
                : type == 2 ? "the receipt of booking " + request.get("bookId")
                : "the report " + request.get("startDate") + " - " + request.get("endDate");
        // Nothing is mailed: the request is only written to the log, and any address that fits the
        // rough pattern above is answered 200.
        log("   mail to " + email + ": " + subject + (driver != null ? " (" + driver.phone.full + ")" : ""));
        return Json.map("returnCode", 200);
    }

    // ---------------------------------------------------------------- queues and location

    private Object location(Model.Driver driver, List<Object> point) {
        if (point.size() >= 2) {
            driver.lat = Json.number(point.get(0), 0);
            driver.lng = Json.number(point.get(1), 0);
            if (point.size() >= 3) {
                Model.Booking booking = bookings.get(String.valueOf(point.get(2)));
                if (booking != null && driver.userId.equals(booking.driverId) && "engaged".equals(booking.status)) {
                    booking.track.add(new double[]{driver.lat, driver.lng});
                }
            }
        }
        return Json.map("code", 1);
    }

    private Object queues(Model.Driver driver, Map<String, Object> request) {
        Model.Fleet fleet = fleet(driver);
        List<Map<String, Object>> result = new ArrayList<>();
        if (Json.bool(fleet.settings, "standInQueue")) {
            for (Model.Queue queue : fleet.queues) {
                double metres = Geo.distance(Json.dbl(request, "lat", queue.lat), Json.dbl(request, "lon", queue.lng),
                        queue.lat, queue.lng);
                result.add(Json.map("id", queue.id, "name", queue.name, "distance", Math.round(metres),
                        "drivers", queue.drivers.size()));
            }
        }
        return result;
    }

    private Object joinQueue(Model.Driver driver, Map<String, Object> request) {
        Model.Queue queue = queue(fleet(driver), Json.str(request, "queueId"));
        if (queue == null || !"bookIn".equals(driver.duty) || currentBooking(driver) != null) {
            return Json.map("code", 0);
        }
        if (request.containsKey("lat") && Geo.distance(Json.dbl(request, "lat", 0), Json.dbl(request, "lon", 0),
                queue.lat, queue.lng) > queue.radius) {
            return Json.map("code", 0);
        }
        leaveQueue(driver);
        queue.drivers.add(driver.userId);
        driver.queueId = queue.id;
        driver.queueJoinedAt = new Date();
        return Json.map("code", 1, "position", position(driver), "queueId", queue.id);
    }

    private void leaveQueue(Model.Driver driver) {
        for (Model.Queue queue : fleet(driver).queues) {
            queue.drivers.remove(driver.userId);
        }
        driver.queueId = null;
        driver.queueJoinedAt = null;
    }

    private String position(Model.Driver driver) {
        Model.Queue queue = queue(fleet(driver), driver.queueId);
        return queue == null ? "0" : String.valueOf(queue.drivers.indexOf(driver.userId) + 1);
    }

    private static Model.Queue queue(Model.Fleet fleet, String queueId) {
        for (Model.Queue queue : fleet.queues) {
            if (queue.id.equals(queueId)) {
                return queue;
            }
        }
        return null;
    }

    private Object iconAndFactor(Model.Driver driver, Map<String, Object> request) {
        String type = Json.str(request, "vehicleType");
        for (Map<String, Object> vehicleType : fleet(driver).vehicleTypes) {
            if (String.valueOf(vehicleType.get("ty")).equals(type)) {
                return Json.map("ft", Json.dbl(vehicleType, "factor", 1), "iconOnMap", Json.str(vehicleType, "icon"));
            }
        }
        return Json.map("ft", 1.0, "iconOnMap", "");
    }

    // ---------------------------------------------------------------- bookings

    private Model.Booking ownBooking(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = bookings.get(Json.str(request, "bookId"));
        return booking != null && driver.userId.equals(booking.driverId) ? booking : null;
    }

    /** The trip the driver is on (booked to droppedOff), if any. */
    private Model.Booking currentBooking(Model.Driver driver) {
        for (Model.Booking booking : bookings.values()) {
            if (driver.userId.equals(booking.driverId) && booking.isActive() && !"confirmed".equals(booking.status)) {
                return booking;
            }
        }
        return null;
    }

    /** An offer the driver denied, let pass or could not take goes back to the dispatcher. */
    private boolean release(Model.Booking booking) {
        if (booking == null || !"offered".equals(booking.status)) {
            return false;
        }
        booking.status = "pending";
        booking.driverId = null;
        return true;
    }

    private Object myTrips(Model.Driver driver, Map<String, Object> request) {
        List<Object> trips = new ArrayList<>();
        for (Model.Booking booking : bookings.values()) {
            if (driver.userId.equals(booking.driverId) && booking.isActive()) {
                trips.add(bookJson(booking));
            }
        }
        return page(trips, Json.integer(request, "skip", 0), Json.integer(request, "limit", 20));
    }

    private Object accept(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking == null || !"offered".equals(booking.status) || offerExpired(booking)) {
            release(booking);
            return 3;
        }
        if (booking.editedAt != null && booking.editedAt.after(booking.offeredAt)) {
            release(booking);
            return 2;
        }
        booking.status = booking.reservation ? "confirmed" : "booked";
        booking.acceptedAt = new Date();
        leaveQueue(driver);
        return 1;
    }

    private Object acceptReservation(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = bookings.get(Json.str(request, "bookId"));
        if (booking != null && booking.driverId != null && !driver.userId.equals(booking.driverId)) {
            return Json.map("code", 2);
        }
        if (booking == null || !"offered".equals(booking.status) || offerExpired(booking)) {
            release(booking);
            return Json.map("code", 3);
        }
        // The trip starts now when the pick-up is within half an hour.
        boolean start = booking.pickUpTime == null
                || booking.pickUpTime.getTime() - System.currentTimeMillis() <= 30 * 60 * 1000L;
        if (start && currentBooking(driver) != null) {
            start = false;
        }
        booking.status = start ? "booked" : "confirmed";
        booking.acceptedAt = new Date();
        if (start) {
            leaveQueue(driver);
        }
        return Json.map("code", 1, "start", start);
    }

    private static boolean offerExpired(Model.Booking booking) {
        return System.currentTimeMillis() > booking.offeredAt.getTime() + booking.offerInterval + 5000;
    }

    private Object startTrip(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking == null || !booking.isActive() || "engaged".equals(booking.status)
                || "droppedOff".equals(booking.status)) {
            return Json.map("code", 0);
        }
        if (!"bookIn".equals(driver.duty)) {
            return Json.map("code", 3);
        }
        Model.Booking current = currentBooking(driver);
        if (current != null && current != booking) {
            return Json.map("code", 2);
        }
        if ("confirmed".equals(booking.status)) {
            booking.status = "booked";
        }
        leaveQueue(driver);
        return Json.map("code", 1);
    }

    private Object arrive(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking == null || !"booked".equals(booking.status)) {
            return Json.map("code", 0);
        }
        booking.status = "arrived";
        booking.arrivedAt = new Date();
        return Json.map("code", 1);
    }

    private Object pickup(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking == null || !("booked".equals(booking.status) || "arrived".equals(booking.status))) {
            return 0;
        }
        booking.status = "engaged";
        booking.engagedAt = new Date();
        booking.pickupGeo = latLng(request.get("geo"), booking.pickup);
        return 1;
    }

    private Object noShow(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking == null || !("booked".equals(booking.status) || "arrived".equals(booking.status))) {
            return Json.map("code", 0, "onShift", "bookIn".equals(driver.duty));
        }
        close(booking, "noShow", "No show");
        return Json.map("code", 1, "onShift", "bookIn".equals(driver.duty));
    }

    /**
     * The answer to the driver's cancel: 1 the booking goes back to the dispatcher (a started
     * trip's stays the driver's until the dispatcher cancels it or refuses with continue), 2 it
     * was already gone, 3 too late (the passenger is met or on board; the driver must call the
     * fleet).
     */
    private Map<String, Object> cancelByDriver(Model.Driver driver, Map<String, Object> request) {
        String bookId = Json.str(request, "bookId");
        Model.Booking booking = ownBooking(driver, request);
        boolean onShift = "bookIn".equals(driver.duty);
        if (booking == null || booking.isClosed() || "pending".equals(booking.status)) {
            return Json.map("code", 2, "bookId", bookId, "onShift", onShift);
        }
        if ("arrived".equals(booking.status) || "engaged".equals(booking.status)
                || "droppedOff".equals(booking.status)) {
            return Json.map("code", 3, "bookId", bookId, "onShift", onShift);
        }
        if (!"booked".equals(booking.status)) {
            booking.status = "pending";
            booking.driverId = null;
        }
        booking.canceller = "driver";
        return Json.map("code", 1, "bookId", bookId, "onShift", onShift);
    }

    private Object drop(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking != null && "droppedOff".equals(booking.status) && booking.receipt != null) {
            return Json.map("returnCode", 200, "response", booking.receipt);
        }
        if (booking == null || !"engaged".equals(booking.status)) {
            return Json.map("returnCode", 404, "response", Json.map("message", "No trip on board with this id."));
        }
        Model.Location destination = location(request);
        if (destination != null) {
            booking.destination = destination;
        }
        booking.dropGeo = latLng(request.get("geo"), booking.destination);
        finishTrip(booking, Json.dbl(request, "distanceTour", 0), Double.NaN);
        return Json.map("returnCode", 200, "response", booking.receipt);
    }

    private Object meterFare(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking == null || !("engaged".equals(booking.status) || "droppedOff".equals(booking.status))) {
            return Json.map("code", 0);
        }
        if (booking.dropGeo == null) {
            booking.dropGeo = driver.lat != null ? new double[]{driver.lat, driver.lng} : latLng(null, booking.destination);
        }
        double meterFare = Json.dbl(request, "hwDFare", 0);
        finishTrip(booking, 0, meterFare > 0 ? meterFare : Double.NaN);
        return Json.map("code", 1, "data", booking.receipt);
    }

    /**
     * Drop-off: the distance is the app's distanceTour when sent, else the f1 track, else the
     * straight line from pick-up to drop-off; the fare comes from the fleet fare unless a meter
     * fare is given.
     */
    private void finishTrip(Model.Booking booking, double distanceTour, double meterFare) {
        double metres = distanceTour;
        if (metres <= 0) {
            for (int i = 1; i < booking.track.size(); i++) {
                double[] a = booking.track.get(i - 1);
                double[] b = booking.track.get(i);
                metres += Geo.distance(a[0], a[1], b[0], b[1]);
            }
        }
        if (metres <= 0 && booking.pickupGeo != null && booking.dropGeo != null) {
            metres = Geo.distance(booking.pickupGeo[0], booking.pickupGeo[1], booking.dropGeo[0], booking.dropGeo[1]);
        }
        booking.droppedAt = new Date();
        booking.distance = metres;
        booking.minutes = (booking.droppedAt.getTime() - booking.engagedAt.getTime()) / 60000.0;
        Model.Fleet fleet = fleets.get(booking.fleetId);
        double fare = Double.isNaN(meterFare) ? Money.fare(fleet.fare, metres, booking.minutes) : meterFare;
        booking.receipt = Money.receipt(booking, fleet, fare);
        booking.status = "droppedOff";
    }

    private Object updateDestination(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = currentBooking(driver);
        Model.Location destination = location(request);
        if (booking == null || destination == null) {
            return Json.map("returnCode", 404);
        }
        booking.destination = destination;
        return Json.map("returnCode", 200);
    }

    private Object cabHailing(Model.Driver driver, Map<String, Object> request) {
        Model.Fleet fleet = fleet(driver);
        if (!Json.bool(fleet.settings, "carHailing")) {
            return Json.map("code", -1);
        }
        if (!"bookIn".equals(driver.duty)) {
            return Json.map("code", 2);
        }
        Model.Location pickup = location(Json.obj(request.get("pickup")));
        if (pickup == null || currentBooking(driver) != null) {
            return Json.map("code", 0);
        }
        Model.Booking booking = newBooking(fleet, driver, pickup, location(Json.obj(request.get("destination"))));
        booking.bookFrom = "Car-hailing";
        booking.passenger = null;
        booking.status = "engaged";
        booking.engagedAt = new Date();
        booking.pickupGeo = new double[]{pickup.lat, pickup.lng};
        leaveQueue(driver);
        return Json.map("code", 1, "bookId", booking.bookId, "tip", booking.tip);
    }

    private Map<String, Object> pay(Model.Driver driver, Map<String, Object> request, String action) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking == null) {
            return payError(418, "Booking " + request.get("bookId") + " is not this driver's.");
        }
        if ("completed".equals(booking.status)) {
            return Json.map("returnCode", 425, "response", Json.map("ticket", booking.ticket,
                    "onShift", "bookIn".equals(driver.duty), "message", "Already paid."));
        }
        boolean meter = "payForHardWare".equals(action) && "engaged".equals(booking.status);
        if (!"droppedOff".equals(booking.status) && !meter) {
            return payError(418, "Booking " + booking.bookId + " is not waiting for payment.");
        }
        Model.Fleet fleet = fleets.get(booking.fleetId);
        int paymentType = Json.integer(request, "paymentType", 0);
        String method = Money.methodType(paymentType);
        if (method != null && !methodActive(fleet, method)) {
            return payError(418, "The fleet does not take " + method + " payments.");
        }
        double total = Json.dbl(request, "total", -1);
        if (total < 0 || Json.dbl(request, "fare", -1) < 0) {
            return payError(418, "The amounts are missing.");
        }
        boolean card = "credit".equals(method);
        if (card && paymentType != 1) {
            Object[] error = Money.cardError(request, new Date());
            if (error != null) {
                return payError((Integer) error[0], (String) error[1]);
            }
        }
        if (card && paymentType == 2 && Money.isSecureCard(request)) {
            // The card's bank asks for 3-D Secure: first its page, then the page's answer (data3ds).
            Object answer = request.get("data3ds");
            if (answer == null) {
                booking.secureCode = UUID.randomUUID().toString().substring(0, 8);
                // The 3-D Secure address is built on this server's own base URL rather than given
                // by the card's bank.
                return Json.map("returnCode", 200, "response", Json.map("3ds_url",
                        imagesUrl.replaceFirst("/images/$", "") + "/3ds?md=" + booking.secureCode));
            }
            if (booking.secureCode == null || !String.valueOf(answer).contains("md=" + booking.secureCode + "&result=Y")) {
                return payError(436, "The bank did not confirm the card.");
            }
        }
        if (paymentType == 8) {
            if (booking.passenger == null || booking.passenger.prepaid < total) {
                return payError(451, "The prepaid balance is less than the total.");
            }
            booking.passenger.prepaid = Json.round2(booking.passenger.prepaid - total);
        }
        if (request.get("destination") instanceof Map) {
            Model.Location destination = location(Json.obj(request.get("destination")));
            if (destination != null) {
                booking.destination = destination;
            }
        }
        booking.closedAt = new Date();
        booking.status = "completed";
        // No payment gateway is called: a card that passes Money.cardError is taken as paid, and a
        // random six-digit code is passed to Money.paidTicket.
        booking.ticket = Money.paidTicket(booking, fleet, request,
                card ? String.format(Locale.US, "%06d", random.nextInt(1000000)) : "");
        return Json.map("returnCode", 200, "response", Json.map("ticket", booking.ticket,
                "onShift", "bookIn".equals(driver.duty)));
    }

    private static Map<String, Object> payError(int code, String message) {
        return Json.map("returnCode", code, "response", Json.map("message", message));
    }

    private static boolean methodActive(Model.Fleet fleet, String type) {
        for (Map<String, Object> method : fleet.payments) {
            if (type.equals(method.get("type")) && Json.bool(method, "isActive")) {
                return true;
            }
        }
        return false;
    }

    private Object addSignature(Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking == null || request.get("data") == null) {
            return Json.map("returnCode", 404);
        }
        booking.signature = Json.str(request, "data");
        if (booking.ticket != null) {
            booking.ticket.put("travellerSignature", true);
        }
        return Json.map("returnCode", 200);
    }

    private void close(Model.Booking booking, String status, String paidBy) {
        booking.status = status;
        booking.closedAt = new Date();
        booking.ticket = Money.closedTicket(booking, fleets.get(booking.fleetId), paidBy);
    }

    // ---------------------------------------------------------------- reports

    private List<Map<String, Object>> tickets(Model.Driver driver, Date from, Date to, boolean paidOnly) {
        List<Model.Booking> closed = new ArrayList<>();
        for (Model.Booking booking : bookings.values()) {
            if (driver.userId.equals(booking.driverId) && booking.isClosed() && booking.ticket != null
                    && (!paidOnly || "completed".equals(booking.status))
                    && (from == null || !booking.closedAt.before(from)) && (to == null || !booking.closedAt.after(to))) {
                closed.add(booking);
            }
        }
        closed.sort(Comparator.comparing(booking -> booking.closedAt));
        List<Map<String, Object>> result = new ArrayList<>();
        for (Model.Booking booking : closed) {
            result.add(booking.ticket);
        }
        return result;
    }

    private Object reportPage(Model.Driver driver, Map<String, Object> request) {
        Model.Fleet fleet = fleet(driver);
        String zone = Json.str(request, "timezone");
        List<String> paidBy = Money.reportPaidBy(Json.integer(request, "paymentType", 0));
        List<Map<String, Object>> rows = new ArrayList<>();
        // The rows of the driver and fleet the request names; a driver reads only its own.
        Model.Driver named = driverById(Json.str(request, "userId"));
        boolean own = named == driver && driver.fleetId.equals(Json.str(request, "fleetId"));
        for (Map<String, Object> ticket : !own ? Collections.<Map<String, Object>>emptyList() : tickets(driver,
                Money.parseReportDate(Json.str(request, "startDate"), zone, fleet.timezone),
                Money.parseReportDate(Json.str(request, "endDate"), zone, fleet.timezone), false)) {
            if (paidBy == null || paidBy.contains(String.valueOf(ticket.get("paidBy")))) {
                rows.add(ticket);
            }
        }
        List<Object> page = page(new ArrayList<Object>(rows), Json.integer(request, "start", 0),
                Json.integer(request, "num", 20));
        return Json.map("returnCode", rows.isEmpty() ? 405 : 200,
                "response", Json.map("ticket", page, "total", Money.reportTotal(rows, fleet)));
    }

    private Object reportSummary(Model.Driver driver, Map<String, Object> request) {
        Model.Fleet fleet = fleet(driver);
        String zone = Json.str(request, "timezone");
        return Json.map("returnCode", 200, "response", Money.summary(tickets(driver,
                Money.parseReportDate(Json.str(request, "startDate"), zone, fleet.timezone),
                Money.parseReportDate(Json.str(request, "endDate"), zone, fleet.timezone), true)));
    }

    private Object settlementHistory(Model.Driver driver, Map<String, Object> request) {
        List<Map<String, Object>> settlements = Money.settlements(tickets(driver, null, null, true),
                fleet(driver).timezone);
        Collections.reverse(settlements);
        double total = 0;
        for (Map<String, Object> settlement : settlements) {
            total += Json.dbl(settlement, "paidAmount", 0);
        }
        List<Object> page = page(new ArrayList<Object>(settlements), Json.integer(request, "start", 0),
                Json.integer(request, "num", 20));
        return Json.map("returnCode", 200, "response",
                Json.map("settlement", page, "total", Json.map("totalAmount", Json.round2(total))));
    }

    private Object receiptPage(Model.Driver driver, Map<String, Object> request) {
        List<Object> receipts = new ArrayList<Object>(tickets(driver, null, null,
                Json.integer(request, "status", 1) == 1));
        Collections.reverse(receipts);
        return Json.map("returnCode", 200, "response",
                page(receipts, Json.integer(request, "start", 0), Json.integer(request, "num", 20)));
    }

    private static List<Object> page(List<Object> items, int start, int count) {
        int from = Math.max(0, Math.min(start, items.size()));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + Math.max(count, 0))));
    }

    // ---------------------------------------------------------------- inbox and chat

    private Map<String, Object> inboxMessage(String title, String body) {
        return Json.map("id", "inbox-" + (nextId++), "title", title, "body", body,
                "createdDate", Json.iso(new Date()), "isRead", false);
    }

    private Object inboxPage(Model.Driver driver, Map<String, Object> request) {
        int start = Json.integer(request, "start", 0);
        int end = Json.integer(request, "end", start + 20);
        return Json.map("returnCode", 200, "response", page(new ArrayList<Object>(driver.inbox), start, end - start));
    }

    private Object readInbox(Model.Driver driver, Map<String, Object> request) {
        for (Map<String, Object> message : driver.inbox) {
            if (message.get("id").equals(request.get("id"))) {
                message.put("isRead", true);
                return Json.map("returnCode", 200);
            }
        }
        return Json.map("returnCode", 404);
    }

    private Object deleteInbox(Model.Driver driver, Map<String, Object> request) {
        List<Object> ids = Json.list(request.get("listInbox"));
        int before = driver.inbox.size();
        driver.inbox.removeIf(message -> ids.contains(message.get("id")));
        return Json.map("returnCode", before > driver.inbox.size() ? 200 : 404);
    }

    private Object chatFromDriver(SocketIOClient client, Model.Driver driver, Map<String, Object> request) {
        Model.Booking booking = ownBooking(driver, request);
        if (booking != null) {
            booking.chat.add(Json.map("id", request.get("id"), "from", "driver", "body", request.get("body"),
                    "time", Json.iso(new Date())));
            // The message reached the passenger: acked by its id.
            send(client, driver, "ack", Json.map("id", request.get("id")));
        }
        return NO_REPLY;
    }

    private Object ack(Model.Driver driver, Object data) {
        String id = data instanceof Map ? Json.str(Json.obj(data), "id") : String.valueOf(data);
        unacked.remove(id);
        for (Model.Booking booking : bookings.values()) {
            for (Map<String, Object> message : booking.chat) {
                if (String.valueOf(message.get("id")).equals(id)) {
                    message.put("delivered", true);
                }
            }
        }
        return NO_REPLY;
    }

    // ---------------------------------------------------------------- JSON of bookings

    private Model.Booking newBooking(Model.Fleet fleet, Model.Driver driver, Model.Location pickup,
                                     Model.Location destination) {
        Model.Booking booking = new Model.Booking();
        booking.bookId = String.valueOf(nextBookId++);
        booking.fleetId = fleet.fleetId;
        booking.driverId = driver.userId;
        booking.pickup = pickup;
        booking.destination = destination;
        Model.Vehicle vehicle = vehicles.get(driver.vehicleId);
        booking.vehicleType = vehicle != null ? vehicle.type : "";
        booking.tip = fleet.fare.tip;
        booking.type = pickup.airport ? 1 : 0;
        if (!passengers.isEmpty()) {
            booking.passenger = passengers.get((nextBookId - 1) % passengers.size());
        }
        bookings.put(booking.bookId, booking);
        return booking;
    }

    /** The app's Book JSON (Book.BookTypeAdapter). */
    private Map<String, Object> bookJson(Model.Booking booking) {
        Model.Fleet fleet = fleets.get(booking.fleetId);
        Map<String, Object> request = Json.map(
                "note", booking.note,
                "tip", booking.tip,
                "psgFleetId", booking.fleetId,
                "pickup", locationJson(booking.pickup, fleet),
                "vehicleTypeRequest", booking.vehicleType,
                "type", booking.pickup.airport ? 1 : booking.destination != null && booking.destination.airport ? 2 : 0);
        if (booking.destination != null) {
            request.put("destination", locationJson(booking.destination, fleet));
        }
        if (booking.pickUpTime != null) {
            request.put("pickUpTime", Json.iso(booking.pickUpTime));
        }
        if (booking.pickup.airport) {
            request.put("moreInfo", Json.map("flightInfo", Json.map("flightNumber", "SA " + booking.bookId,
                    "airline", "Stand-in Air", "type", booking.type)));
        }
        if (booking.destination != null) {
            double metres = Geo.distance(booking.pickup.lat, booking.pickup.lng, booking.destination.lat,
                    booking.destination.lng);
            request.put("estimate", Json.map("fare", Json.map("etaFare",
                    Math.max(fleet.fare.minimum, Money.fare(fleet.fare, metres, Geo.seconds(metres) / 60.0)))));
        }
        Map<String, Object> book = Json.map(
                "bookId", booking.bookId,
                "fleetId", booking.fleetId,
                "status", booking.status,
                "offerInterval", String.valueOf(booking.offerInterval),
                "bookFrom", booking.bookFrom,
                "reservation", booking.reservation,
                "request", request,
                "offeredInfo", Json.map("estimateValue", booking.offerEta, "distanceValue", Math.round(booking.offerDistance)));
        if (booking.engagedAt != null) {
            book.put("engagedInfo", Json.map("duration",
                    (int) ((System.currentTimeMillis() - booking.engagedAt.getTime()) / 60000)));
        }
        if (booking.passenger != null) {
            book.put("psgInfo", Json.map("firstName", booking.passenger.firstName, "lastName", booking.passenger.lastName,
                    "phone", booking.passenger.phone, "userId", booking.passenger.userId, "avatar", "",
                    "rank", booking.passenger.rank));
        }
        return book;
    }

    /** The app's BookingLocation JSON; geo is [lng, lat]. */
    private static Map<String, Object> locationJson(Model.Location location, Model.Fleet fleet) {
        return Json.map("address", location.address, "geo", Arrays.asList(location.lng, location.lat),
                "zipCode", location.zip, "businessName", location.name, "city", location.city,
                "vicinity", location.city, "timezone", fleet.timezone);
    }

    /** A BookingLocation JSON as a location, or null without a geo. */
    private static Model.Location location(Map<String, Object> json) {
        List<Object> geo = Json.list(json.get("geo"));
        if (geo.size() < 2) {
            return null;
        }
        Model.Location location = new Model.Location();
        location.lng = Json.number(geo.get(0), 0);
        location.lat = Json.number(geo.get(1), 0);
        location.address = Json.str(json, "address");
        location.name = Json.str(json, "businessName");
        location.city = Json.str(json, "city");
        location.zip = Json.str(json, "zipCode");
        return location;
    }

    /** A geo [lng, lat] as {lat, lng}, or the location's point when the geo is missing. */
    private static double[] latLng(Object geo, Model.Location fallback) {
        List<Object> point = Json.list(geo);
        if (point.size() >= 2) {
            return new double[]{Json.number(point.get(1), 0), Json.number(point.get(0), 0)};
        }
        return fallback != null ? new double[]{fallback.lat, fallback.lng} : null;
    }

    // ---------------------------------------------------------------- pushes (public API)

    /**
     * Offers a new booking to a signed-in driver (rqJob, or rqJobPre for a reservation two hours
     * ahead): from the seed place nearest the driver to another seed place, with the next seed
     * passenger. Returns the booking id.
     */
    public synchronized String offerBooking(String phone, boolean reservation) {
        Model.Driver driver = signedIn(phone);
        Model.Booking booking = plannedBooking(driver, reservation);
        booking.status = "offered";
        booking.offeredAt = new Date();
        booking.offerInterval = Json.integer(fleet(driver).settings, "offerSeconds", 30) * 1000L;
        final String bookId = booking.bookId;
        timer.schedule(() -> {
            synchronized (Dispatch.this) {
                if (release(bookings.get(bookId))) {
                    log("   offer " + bookId + " timed out");
                }
            }
        }, booking.offerInterval + 5000, TimeUnit.MILLISECONDS);
        push(driver, reservation ? "rqJobPre" : "rqJob", bookJson(booking));
        return bookId;
    }

    public String offerBooking(String phone) {
        return offerBooking(phone, false);
    }

    /**
     * The dispatcher gives a reservation to the driver directly (assignedJob); a driver without a
     * socket gets it as a Firebase message.
     */
    public synchronized String assignBooking(String phone) {
        Model.Driver driver = driver(phone);
        Model.Booking booking = plannedBooking(driver, true);
        booking.status = "confirmed";
        booking.offeredAt = new Date();
        booking.acceptedAt = booking.offeredAt;
        // The app shows an assigned job for the fleet's offer time too.
        booking.offerInterval = Json.integer(fleet(driver).settings, "offerSeconds", 30) * 1000L;
        push(driver, "assignedJob", Json.map("id", pushId("assignedJob"), "info", bookJson(booking)));
        return booking.bookId;
    }

    /**
     * The dispatcher books a reservation for a driver, signed in or not, without a push: it waits
     * in the driver's trips (getMyTrips). Returns the booking id.
     */
    public synchronized String planReservation(String phone) {
        Model.Booking booking = plannedBooking(driver(phone), true);
        booking.status = "confirmed";
        booking.offeredAt = new Date();
        booking.acceptedAt = booking.offeredAt;
        return booking.bookId;
    }

    private Model.Booking plannedBooking(Model.Driver driver, boolean reservation) {
        if (places.size() < 2) {
            throw new IllegalStateException("the seed needs two places to plan a trip");
        }
        Model.Place pickup = places.get(0);
        if (driver.lat != null) {
            for (Model.Place place : places) {
                if (Geo.distance(driver.lat, driver.lng, place.lat, place.lng)
                        < Geo.distance(driver.lat, driver.lng, pickup.lat, pickup.lng)) {
                    pickup = place;
                }
            }
        }
        int index = places.indexOf(pickup);
        Model.Place destination = places.get((index + 1 + nextBookId % (places.size() - 1)) % places.size());
        if (destination == pickup) {
            destination = places.get((index + 1) % places.size());
        }
        Model.Booking booking = newBooking(fleet(driver), driver, Model.Location.of(pickup), Model.Location.of(destination));
        booking.reservation = reservation;
        if (reservation) {
            booking.pickUpTime = new Date(System.currentTimeMillis() + 2 * 3600 * 1000L);
        }
        if (driver.lat != null) {
            booking.offerDistance = Geo.distance(driver.lat, driver.lng, pickup.lat, pickup.lng);
            booking.offerEta = Geo.seconds(booking.offerDistance);
        }
        return booking;
    }

    /** The dispatcher cancels a booking (canceller "CC", "Partner", "mDispatcher"...). */
    public synchronized boolean cancelBooking(String bookId, String canceller) {
        Model.Booking booking = booking(bookId);
        if (booking.isClosed()) {
            return false;
        }
        String driverId = booking.driverId;
        close(booking, "canceled", "Canceled");
        booking.canceller = canceller;
        return driverId != null && push(driverById(driverId), "cancel",
                Json.map("id", pushId("cancel"), "info", Json.map("bookId", bookId, "canceller", canceller)));
    }

    public boolean cancelBooking(String bookId) {
        return cancelBooking(bookId, "CC");
    }

    /** Another driver took the booking (accepted). */
    public synchronized boolean acceptedByOtherDriver(String bookId) {
        Model.Booking booking = booking(bookId);
        Model.Driver driver = driverById(booking.driverId);
        booking.driverId = "another-driver";
        booking.status = booking.reservation ? "confirmed" : "booked";
        return push(driver, "accepted", Json.map("id", pushId("accepted"), "bookId", bookId));
    }

    /**
     * Tells the driver the booking goes on with its present status (continue), refusing the
     * driver's cancel request if one waits.
     */
    public synchronized boolean continueBooking(String bookId) {
        Model.Booking booking = booking(bookId);
        booking.canceller = null;
        return push(driverById(booking.driverId), "continue",
                Json.map("id", pushId("continue"), "bookId", bookId, "status", booking.status));
    }

    /** The dispatcher closes the booking as an incident. */
    public synchronized boolean incident(String bookId) {
        Model.Booking booking = booking(bookId);
        if (booking.isClosed()) {
            return false;
        }
        close(booking, "incident", "Incident");
        return push(driverById(booking.driverId), "incident",
                Json.map("id", pushId("incident"), "info", Json.map("bookId", bookId)));
    }

    /** The passenger says the driver picked up someone else (wrongPax). */
    public synchronized boolean wrongPassenger(String bookId) {
        Model.Booking booking = booking(bookId);
        return push(driverById(booking.driverId), "wrongPax", Json.map("id", pushId("wrongPax"),
                "info", Json.map("bookId", bookId, "bookInfo", bookJson(booking))));
    }

    /** The dispatcher takes the payment of a dropped-off trip (complete push). */
    public synchronized boolean completeByDispatcher(String bookId, String paidBy) {
        Model.Booking booking = booking(bookId);
        if (booking.isClosed() || booking.driverId == null) {
            return false;
        }
        Model.Fleet fleet = fleets.get(booking.fleetId);
        if (booking.receipt == null) {
            booking.engagedAt = booking.engagedAt != null ? booking.engagedAt : new Date();
            finishTrip(booking, 0, Double.NaN);
        }
        booking.closedAt = new Date();
        booking.status = "completed";
        Map<String, Object> payment = new LinkedHashMap<>(booking.receipt);
        payment.put("tip", Json.round2(Json.dbl(booking.receipt, "subTotal", 0) * booking.tip / 100));
        payment.put("paymentType", 1);
        booking.ticket = Money.paidTicket(booking, fleet, payment, "");
        booking.ticket.put("paidBy", paidBy);
        Model.Driver driver = driverById(booking.driverId);
        return push(driver, "complete", Json.map("id", pushId("complete"), "info", Json.map("ticket", booking.ticket,
                "onShift", driver != null && "bookIn".equals(driver.duty))));
    }

    /**
     * A trip of the signed-in driver from one seed place to the next, dropped off and paid with the
     * app's paymentType (0 cash, 1 stored card, 3 fleet card) as the app's "complete" is answered,
     * then moved daysAgo days back; the bookId, or null when the payment fails.
     */
    public synchronized String paidBooking(String phone, int paymentType, int daysAgo) {
        Model.Driver driver = signedIn(phone);
        Model.Booking booking = plannedBooking(driver, false);
        booking.acceptedAt = new Date();
        booking.engagedAt = booking.acceptedAt;
        booking.status = "engaged";
        finishTrip(booking, Geo.distance(booking.pickup.lat, booking.pickup.lng, booking.destination.lat,
                booking.destination.lng), Double.NaN);
        Map<String, Object> payment = new LinkedHashMap<>(booking.receipt);
        payment.put("tip", Json.round2(Json.dbl(booking.receipt, "subTotal", 0) * booking.tip / 100));
        payment.put("paymentType", paymentType);
        if (Json.integer(pay(driver, payment, "complete"), "returnCode", 0) != 200) {
            return null;
        }
        long back = daysAgo * 24 * 3600 * 1000L;
        booking.engagedAt = new Date(booking.engagedAt.getTime() - back);
        booking.closedAt = new Date(booking.closedAt.getTime() - back);
        booking.ticket.put("pickupTime", Json.iso(booking.engagedAt));
        booking.ticket.put("completedTime", Json.iso(booking.closedAt));
        return booking.bookId;
    }

    /** The dispatcher edits the booking: a new note and, when given, a seed place as destination. */
    public synchronized boolean editBooking(String bookId, String note, String destinationPlace) {
        Model.Booking booking = booking(bookId);
        Map<String, Object> changes = Json.map("note", note);
        booking.note = note;
        if (destinationPlace != null) {
            booking.destination = Model.Location.of(place(destinationPlace));
            changes.put("destination", locationJson(booking.destination, fleets.get(booking.fleetId)));
        }
        booking.editedAt = new Date();
        return push(driverById(booking.driverId), "editBooking", Json.map("id", pushId("editBooking"),
                "info", Json.map("bookId", bookId, "dt", Json.map("request", changes))));
    }

    public synchronized boolean editNote(String bookId, String note) {
        Model.Booking booking = booking(bookId);
        booking.note = note;
        return push(driverById(booking.driverId), "editNoteBooking", Json.map("bookId", bookId, "note", note));
    }

    /** The passenger (or the dispatcher) moves the destination to a seed place. */
    public synchronized boolean changeDestination(String bookId, String placeName, boolean byPassenger) {
        Model.Booking booking = booking(bookId);
        booking.destination = Model.Location.of(place(placeName));
        return push(driverById(booking.driverId), byPassenger ? "updateDestinationPsg" : "updateDestinationMD",
                Json.map("bookId", bookId, "destination", locationJson(booking.destination, fleets.get(booking.fleetId))));
    }

    /** A chat message from the booking's passenger. */
    public synchronized boolean chatFromPassenger(String bookId, String text) {
        Model.Booking booking = booking(bookId);
        String id = pushId("chat");
        booking.chat.add(Json.map("id", id, "from", "passenger", "body", text, "time", Json.iso(new Date())));
        return push(driverById(booking.driverId), "chat", Json.map("bookId", bookId, "body", text, "id", id));
    }

    /** The passenger rates the driver. */
    public synchronized boolean rateDriver(String phone, boolean like) {
        Model.Driver driver = driver(phone);
        if (like) {
            driver.liked++;
        } else {
            driver.disliked++;
        }
        return push(driver, "rating", Json.map("like", like));
    }

    public synchronized boolean newInbox(String phone, String title, String body) {
        Model.Driver driver = driver(phone);
        Map<String, Object> message = inboxMessage(title, body);
        driver.inbox.add(0, message);
        return push(driver, "newInbox", message);
    }

    public synchronized boolean endShift(String phone) {
        Model.Driver driver = driver(phone);
        driver.duty = "bookOff";
        leaveQueue(driver);
        return push(driver, "endShift", Json.map());
    }

    public synchronized boolean unavailable(String phone) {
        Model.Driver driver = driver(phone);
        driver.duty = "bookOff";
        leaveQueue(driver);
        return push(driver, "unavailable", Json.map());
    }

    public synchronized boolean kickOutQueue(String phone) {
        Model.Driver driver = driver(phone);
        leaveQueue(driver);
        return push(driver, "kickOutQueue", Json.map());
    }

    public synchronized boolean forceUpdate(String phone, String minRevSupport) {
        return push(driver(phone), "forceUpdate", Json.map("minRevSupport", minRevSupport));
    }

    /** The account signed in elsewhere: the app wipes its data and disconnects. */
    public synchronized boolean duplicatedAccount(String phone) {
        Model.Driver driver = driver(phone);
        boolean sent = push(driver, "duplicatedAccount", Json.map());
        unbind(driver);
        return sent;
    }

    /** doAnything kickOut; code "inActive" also deactivates the driver (next sign-in: 8). */
    public synchronized boolean kickOut(String phone, String code) {
        Model.Driver driver = driver(phone);
        if ("inActive".equals(code)) {
            driver.status = "inactive";
        }
        Map<String, Object> payload = Json.map("action", "kickOut");
        if (code != null) {
            payload.put("code", code);
        }
        boolean sent = push(driver, "doAnything", payload);
        unbind(driver);
        return sent;
    }

    /** Changes one fleet setting (carHailing, standInQueue, arrive...) and pushes changeConfigDrv. */
    public synchronized int changeConfig(String fleetId, String key, Object value) {
        Model.Fleet fleet = fleets.get(fleetId);
        fleet.settings.put(key, value);
        fleet.revision++;
        Map<String, Object> config = Json.map("arrive", Json.obj(fleet.settings.get("arrive")));
        for (String name : Arrays.asList("carHailing", "licensePlate", "standInQueue", "hardwareMeter",
                "format24Hour", "showEnterCard")) {
            config.put(name, Json.bool(fleet.settings, name));
        }
        config.put("multipleOptions", Json.integer(fleet.settings, "multipleOptions", 0));
        config.put("googleAddress", Json.integer(fleet.settings, "googleAddress", 0));
        return pushFleet(fleet, "changeConfigDrv", config);
    }

    /** Pushes the fleet's vehicle type settings (changeSettingVT). */
    public synchronized int changeVehicleTypes(String fleetId) {
        Model.Fleet fleet = fleets.get(fleetId);
        fleet.revision++;
        return pushFleet(fleet, "changeSettingVT", fleet.vehicleTypes);
    }

    /** Sets one setting of a vehicle type of the fleet (ch: car hailing...) and pushes changeSettingVT. */
    public synchronized int changeVehicleType(String fleetId, String type, String key, Object value) {
        for (Map<String, Object> vehicleType : fleets.get(fleetId).vehicleTypes) {
            if (type.equals(vehicleType.get("ty"))) {
                vehicleType.put(key, value);
            }
        }
        return changeVehicleTypes(fleetId);
    }

    /**
     * Sets one setting of a payment method of the fleet (isActive, gateway...) and pushes
     * changeSettingPayment.
     */
    public synchronized int changePayment(String fleetId, String type, String key, Object value) {
        Model.Fleet fleet = fleets.get(fleetId);
        for (Map<String, Object> method : fleet.payments) {
            if (type.equals(method.get("type"))) {
                method.put(key, value);
            }
        }
        fleet.revision++;
        return pushFleet(fleet, "changeSettingPayment", Json.map("paymentClearanceHouses", fleet.payments));
    }

    /** A new map provider token for the driver (getTokenMapProvider). */
    public synchronized boolean sendMapToken(String phone) {
        Model.Driver driver = driver(phone);
        driver.mapToken = "map-" + UUID.randomUUID();
        return push(driver, "getTokenMapProvider", Json.map("code", 1, "tokenMapProvider", driver.mapToken));
    }

    /** The driver's network drops: the server loses the socket, the session stays. */
    public synchronized boolean dropConnection(String phone) {
        Model.Driver driver = driver(phone);
        if (driver.client == null) {
            return false;
        }
        // The transport closes without a socket.io disconnect packet, as when the network drops.
        ((com.corundumstudio.socketio.transport.NamespaceClient) driver.client).getBaseClient().disconnect();
        return true;
    }

    /** Any event with any payload to the driver. */
    public synchronized boolean push(String phone, String event, Object payload) {
        return push(driver(phone), event, payload);
    }

    private int pushFleet(Model.Fleet fleet, String event, Object payload) {
        int count = 0;
        for (Model.Driver driver : drivers) {
            if (driver.fleetId.equals(fleet.fleetId) && driver.client != null && push(driver, event, payload)) {
                count++;
            }
        }
        return count;
    }

    private boolean push(Model.Driver driver, String event, Object payload) {
        if (driver != null && driver.client == null && driver.deviceToken != null && FIREBASE_ACTIONS.contains(event)) {
            // The app's push service gets what the socket would have carried: the info object,
            // or the whole payload where it has none; newInbox goes by its push name.
            Map<String, Object> message = Json.obj(payload);
            Object data = message.containsKey("info") ? message.get("info") : message;
            String action = event.equals("newInbox") ? "newInboxDrv" : event;
            // Nothing reaches Firebase Cloud Messaging: the message is only kept for
            // firebaseMessages and logged, so no device receives it from here.
            firebase.add(new Model.LogEntry(driver.phone.full, action, Json.map("action", action, "data", Json.text(data))));
            log("-> firebase " + event + " " + Json.shortText(data) + " (" + driver.phone.full + ")");
            return true;
        }
        if (driver == null || driver.client == null) {
            log("   " + event + " not sent: " + (driver == null ? "no driver" : driver.phone.full + " is not connected"));
            return false;
        }
        if (payload instanceof Map && Json.obj(payload).get("id") != null) {
            unacked.put(Json.str(Json.obj(payload), "id"), event);
        }
        send(driver.client, driver, event, payload);
        return true;
    }

    private String pushId(String event) {
        return event + "-" + (nextId++);
    }

    private void send(SocketIOClient client, Model.Driver driver, String event, Object payload) {
        sent.add(new Model.LogEntry(driver != null ? driver.phone.full : null, event, payload));
        notifyAll();
        log("-> " + event + " " + Json.shortText(payload) + (driver != null ? " (" + driver.phone.full + ")" : ""));
        if (client != null) {
            client.sendEvent(event, payload);
        }
    }

    private void unbind(Model.Driver driver) {
        Iterator<Map.Entry<UUID, Model.Driver>> iterator = sessions.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == driver) {
                iterator.remove();
            }
        }
        final SocketIOClient client = driver.client;
        driver.client = null;
        if (client != null) {
            timer.schedule(client::disconnect, 1000, TimeUnit.MILLISECONDS);
        }
    }

    // ---------------------------------------------------------------- state (public API)

    /** The driver with this phone: "+12025550101" or its national number. */
    public synchronized Model.Driver driver(String phone) {
        String wanted = digits(phone);
        for (Model.Driver driver : drivers) {
            if (digits(driver.phone.full).equals(wanted) || digits(driver.phone.number).equals(wanted)) {
                return driver;
            }
        }
        throw new IllegalArgumentException("no driver with phone " + phone);
    }

    /** The fleet with this id (its revisions, password and maintenance flags may be changed). */
    public synchronized Model.Fleet fleet(String fleetId) {
        return fleets.get(fleetId);
    }

    public synchronized boolean isSignedIn(String phone) {
        return driver(phone).client != null;
    }

    /** The SMS code last made for the driver, or null once used. */
    public synchronized String lastSmsCode(String phone) {
        return driver(phone).smsCode;
    }

    /** The password made by the last password reset of the driver. */
    public synchronized String lastResetPassword(String phone) {
        return driver(phone).resetPassword;
    }

    /** Lets the device sign in with the stored credentials (verifyCode "1") without an SMS. */
    public synchronized void trustDevice(String phone, String deviceToken) {
        Model.Driver driver = driver(phone);
        if (!driver.devices.contains(deviceToken)) {
            driver.devices.add(deviceToken);
        }
    }

    public synchronized List<Model.Booking> bookings() {
        return new ArrayList<>(bookings.values());
    }

    public synchronized Model.Booking booking(String bookId) {
        Model.Booking booking = bookings.get(bookId);
        if (booking == null) {
            throw new IllegalArgumentException("no booking " + bookId);
        }
        return booking;
    }

    /** Tickets of closed bookings (paid, canceled, no show, incident), oldest first. */
    public synchronized List<Map<String, Object>> tickets() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Model.Driver driver : drivers) {
            result.addAll(tickets(driver, null, null, false));
        }
        return result;
    }

    /** Every event the clients sent, oldest first. */
    public synchronized List<Model.LogEntry> requests() {
        return new ArrayList<>(received);
    }

    public synchronized List<Model.LogEntry> requests(String action) {
        return filter(received, action);
    }

    /** Every event this server sent (replies and pushes), oldest first. */
    public synchronized List<Model.LogEntry> sent() {
        return new ArrayList<>(sent);
    }

    public synchronized List<Model.LogEntry> sent(String event) {
        return filter(sent, event);
    }

    /** Firebase data messages sent to the driver's device token, oldest first: {action, data}. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, String>> firebaseMessages(String phone) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Model.LogEntry entry : firebase) {
            if (entry.phone.equals(driver(phone).phone.full)) {
                result.add((Map<String, String>) (Map<?, ?>) entry.payload);
            }
        }
        return result;
    }

    /** Push ids the app has not acked yet, with their event. */
    public synchronized Map<String, String> unackedPushes() {
        return new LinkedHashMap<>(unacked);
    }

    /** Waits until a client has sent the action n times in all (n from 1); null on timeout. */
    public synchronized Model.LogEntry awaitRequest(String action, int n, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (filter(received, action).size() < n) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return filter(received, action).get(n - 1);
    }

    private static List<Model.LogEntry> filter(List<Model.LogEntry> entries, String action) {
        List<Model.LogEntry> result = new ArrayList<>();
        for (Model.LogEntry entry : entries) {
            if (entry.action.equals(action)) {
                result.add(entry);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- REST (Http)

    /** POST /api/fleet/verify {fleetId} -> {returnCode, password}. */
    synchronized Map<String, Object> verifyFleet(Map<String, Object> body) {
        Model.Fleet fleet = fleets.get(Json.str(body, "fleetId"));
        return fleet == null ? Json.map("returnCode", 404, "password", false)
                : Json.map("returnCode", 200, "password", fleet.password);
    }

    /** POST /api/driver/resetPassword {phone, fleetId, appType} -> {code: 1 sent, -1 unknown}. */
    synchronized Map<String, Object> resetPassword(Map<String, Object> body) {
        Model.Driver driver;
        try {
            driver = driver(Json.str(body, "phone"));
        } catch (IllegalArgumentException e) {
            return Json.map("code", -1);
        }
        if (!driver.fleetId.equals(Json.str(body, "fleetId"))) {
            return Json.map("code", -1);
        }
        driver.password = String.format(Locale.US, "%06d", random.nextInt(1000000));
        driver.resetPassword = driver.password;
        // No SMS is sent with the new password; it is only printed and kept for lastResetPassword.
        System.out.println("SMS new password for " + driver.phone.full + " : " + driver.password);
        return Json.map("code", 1);
    }

    /** An uploaded image, or a vehicle type's map icon (getIconMapAndFactor) from resources/icons. */
    synchronized byte[] image(String name) {
        byte[] image = images.get(name);
        if (image == null) {
            try (InputStream icon = Dispatch.class.getResourceAsStream("/icons/" + name)) {
                return icon != null ? ByteStreams.toByteArray(icon) : null;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return image;
    }

    synchronized List<Model.Place> places() {
        return new ArrayList<>(places);
    }

    // ---------------------------------------------------------------- helpers

    private Model.Driver signedIn(String phone) {
        Model.Driver driver = driver(phone);
        if (driver.client == null) {
            throw new IllegalStateException(driver.phone.full + " is not signed in");
        }
        return driver;
    }

    private Model.Driver driverById(String userId) {
        for (Model.Driver driver : drivers) {
            if (driver.userId.equals(userId)) {
                return driver;
            }
        }
        return null;
    }

    private Model.Fleet fleet(Model.Driver driver) {
        return fleets.get(driver.fleetId);
    }

    private Model.Place place(String name) {
        for (Model.Place place : places) {
            if (place.name.equalsIgnoreCase(name)) {
                return place;
            }
        }
        throw new IllegalArgumentException("no place " + name);
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    /** True when version a is older than b ("4.6.0" < "4.10.0"). */
    private static boolean isOlder(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? (int) Json.number(x[i], 0) : 0;
            int q = i < y.length ? (int) Json.number(y[i], 0) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    static void log(String line) {
        System.out.println("[dispatch] " + line);
    }
}
