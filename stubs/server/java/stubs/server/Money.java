// Stand-in (not part of the app): the money side of the stand-in dispatch server: the fare and
// receipt of a drop-off, the card checks of a payment, the closed ticket, and the reports and
// settlements computed from closed bookings.
package stubs.server;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Money {

    private Money() {
    }

    /** The metered fare: base + per km + per minute (the app raises it to the minimum). */
    static double fare(Model.Fare fare, double metres, double minutes) {
        return Json.round2(fare.base + fare.perKm * metres / 1000 + fare.perMinute * minutes);
    }

    /** True when the time falls in one of the fleet's local rush-hour ranges "HH:mm-HH:mm". */
    static boolean isRushHour(Model.Fleet fleet, Date time) {
        if (time == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(fleet.timezone));
        calendar.setTime(time);
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        for (String range : fleet.fare.rushHours) {
            String[] parts = range.split("-");
            if (parts.length == 2 && minute >= minuteOfDay(parts[0]) && minute < minuteOfDay(parts[1])) {
                return true;
            }
        }
        return false;
    }

    private static int minuteOfDay(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    /**
     * The receipt of a drop-off, in the keys of the app's Receipt. "tip" and "taxValue" are
     * percents here; the amounts the server works out (subTotal, total...) follow the app's rule.
     */
    static Map<String, Object> receipt(Model.Booking booking, Model.Fleet fleet, double fareAmount) {
        Model.Fare fare = fleet.fare;
        boolean airport = booking.pickup.airport || booking.destination != null && booking.destination.airport;
        boolean rushHour = isRushHour(fleet, booking.engagedAt);
        boolean meetDriver = booking.type == 1;
        Map<String, Object> receipt = Json.map(
                "bookId", booking.bookId,
                "pickupTime", Json.iso(booking.engagedAt),
                "bookFrom", booking.bookFrom,
                "customerName", booking.passenger != null ? booking.passenger.firstName + " " + booking.passenger.lastName : "",
                "psgEmail", booking.passenger != null ? booking.passenger.email : "",
                "pickup", booking.pickup.address,
                "destination", booking.destination != null ? booking.destination.address : "",
                "timeZoneDestination", fleet.timezone,
                "currencyISO", fleet.currency.iso,
                "paymentType", booking.paymentType,
                "pricingType", 0,
                "fare", fareAmount,
                "distanceTour", Math.round(booking.distance),
                "minimum", fare.minimum,
                "airportSurcharge", fare.airportSurcharge,
                "airportActive", airport && fare.airportSurcharge > 0,
                "heavyTraffic", fare.heavyTraffic,
                "heavyTrafficActive", fare.heavyTraffic > 0,
                "rushHour", fare.rushHour,
                "rushHourActive", rushHour && fare.rushHour > 0,
                "meetDriverFee", fare.meetDriverFee,
                "meetDriverActive", meetDriver && fare.meetDriverFee > 0,
                "otherFees", 0,
                "otherFeeActive", true,
                "tollFee", 0,
                "tollFeeActive", true,
                "tip", booking.tip,
                "tipActive", true,
                "taxValue", fare.tax,
                "taxActive", fare.tax > 0,
                "techFeeType", "amount",
                "techFeeValue", fare.techFee,
                "techFeeActive", fare.techFee > 0,
                "partnerCommissionType", "amount",
                "partnerCommissionValue", fare.partnerCommission,
                "bookingFeeActive", fare.partnerCommission > 0,
                "promoCode", "",
                "couponType", "",
                "couponValue", 0,
                "promoAmount", 0,
                "editBasicFare", true,
                "editOtherFees", true,
                "editTip", true,
                "editTax", false,
                "addNote", true,
                "actualFare", false,
                "trackingLog", !booking.track.isEmpty(),
                "travellerSignature", false,
                "rating", booking.passenger != null);
        double subTotal = fareAmount;
        if (airport) {
            subTotal += fare.airportSurcharge;
        }
        if (rushHour) {
            subTotal += fare.rushHour;
        }
        if (meetDriver) {
            subTotal += fare.meetDriverFee;
        }
        int isMinimum = subTotal <= fare.minimum ? 1 : 0;
        subTotal = Math.max(subTotal, fare.minimum);
        double tip = subTotal * booking.tip / 100;
        double tax = subTotal * fare.tax / 100;
        receipt.put("subTotal", Json.round2(subTotal));
        receipt.put("tax", Json.round2(tax));
        receipt.put("techFee", fare.techFee);
        receipt.put("partnerCommission", fare.partnerCommission);
        receipt.put("total", Json.round2(subTotal + tip + tax + fare.techFee + fare.partnerCommission));
        receipt.put("isMinimum", isMinimum);
        return receipt;
    }

    /** paidBy of an app paymentType (PendingReceiptFragment and InputCCActivity). */
    static String paidBy(int paymentType) {
        switch (paymentType) {
            case 0:
                return "Cash";
            case 3:
                return "Fleet card";
            case 5:
            case 6:
                return "Direct billing";
            case 7:
                return "B2BTerminal";
            case 8:
                return "Prepaid";
            default:
                return "Personal card";
        }
    }

    /** The fleet payment method ("paymentClearanceHouses" type) a paymentType needs. */
    static String methodType(int paymentType) {
        switch (paymentType) {
            case 0:
                return "cash";
            case 3:
                return "fleetCard";
            case 7:
                return "B2BTerminal";
            case 1:
            case 2:
            case 4:
                return "credit";
            default:
                return null;
        }
    }

    /**
     * A card error {returnCode, message} for the card fields of a payment, or null when the card
     * is good. A gateway token or nonce stands for a checked card.
     */
    static Object[] cardError(Map<String, Object> payment, Date now) {
        if (payment.get("token") != null || payment.get("payment_method_nonce") != null) {
            return null;
        }
        String number;
        String expiry;
        if (Json.integer(payment, "paymentType", 0) == 4) {
            // Track 2 ";PAN=YYMM..." or track 1 "%BPAN^NAME^YYMM...".
            String tracks = String.valueOf(payment.get("cardTracks"));
            String[] fields = tracks.replace('^', '=').split("=");
            number = fields[0].replaceAll("\\D", "");
            String yymm = fields.length > 1 ? fields[fields.length > 2 ? 2 : 1].replaceAll("\\D", "") : "";
            expiry = yymm.length() >= 4 ? yymm.substring(2, 4) + "/" + yymm.substring(0, 2) : "";
        } else {
            number = String.valueOf(payment.get("cardNumber")).replaceAll("\\D", "");
            expiry = String.valueOf(payment.get("expiredDate"));
        }
        if (number.length() < 12 || number.length() > 19 || !luhn(number)) {
            return new Object[]{421, "The card number fails the check digit test."};
        }
        String[] parts = expiry.trim().split("/");
        int month;
        int year;
        try {
            month = Integer.parseInt(parts[0].trim());
            year = Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            return new Object[]{422, "The expiry date must read MM/YY."};
        }
        if (year < 100) {
            year += 2000;
        }
        if (month < 1 || month > 12) {
            return new Object[]{422, "The expiry month must be 01 to 12."};
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int thisMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + 1;
        if (year * 12 + month < thisMonth) {
            return new Object[]{448, String.format(Locale.US, "The card expired in %02d/%d.", month, year)};
        }
        Object cvv = payment.get("cvv");
        if (cvv != null && !String.valueOf(cvv).matches("\\d{3,4}")) {
            return new Object[]{432, "The security code must have 3 or 4 digits."};
        }
        return null;
    }

    /** Cards whose bank asks for 3-D Secure: the numbers 4000 0000 0000 3xxx. */
    static boolean isSecureCard(Map<String, Object> payment) {
        return String.valueOf(payment.get("cardNumber")).replaceAll("\\D", "").startsWith("4000000000003");
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /**
     * The closed ticket of a paid booking, from the amounts the app sent. It serves as the
     * receipt (listTicketsByUserAndStatus), the report row and the paid ticket.
     */
    static Map<String, Object> paidTicket(Model.Booking booking, Model.Fleet fleet, Map<String, Object> payment,
                                          String approvalCode) {
        int paymentType = Json.integer(payment, "paymentType", 0);
        String paidBy = paidBy(paymentType);
        Map<String, Object> ticket = closedTicket(booking, fleet, paidBy);
        for (String key : Arrays.asList("fare", "airportSurcharge", "heavyTraffic", "rushHour", "otherFees",
                "tollFee", "subTotal", "tip", "tax", "techFee", "partnerCommission", "promoAmount", "total")) {
            ticket.put(key, Json.round2(Json.dbl(payment, key, 0)));
        }
        boolean meetDriver = booking.type == 1 && fleet.fare.meetDriverFee > 0;
        ticket.put("meetDriverFee", meetDriver ? fleet.fare.meetDriverFee : 0);
        // The rows the receipt shows are those of the drop-off receipt; the app sends the airport
        // and rush-hour fees whether they applied or not, so only those that applied are kept.
        Map<String, Object> receipt = booking.receipt != null ? booking.receipt : Json.map();
        for (String flag : Arrays.asList("tipActive", "taxActive", "techFeeActive", "bookingFeeActive",
                "airportActive", "rushHourActive", "meetDriverActive", "otherFeeActive", "tollFeeActive")) {
            ticket.put(flag, Json.bool(receipt, flag));
        }
        ticket.put("heavyTrafficActive", Json.dbl(payment, "heavyTraffic", 0) > 0);
        if (!Json.bool(receipt, "airportActive")) {
            ticket.put("airportSurcharge", 0.0);
        }
        if (!Json.bool(receipt, "rushHourActive")) {
            ticket.put("rushHour", 0.0);
        }
        ticket.put("isMinimum", Json.integer(payment, "isMinimum", 0));
        ticket.put("promoCode", payment.get("promoCode"));
        ticket.put("receiptComment", payment.get("otherFeesDetails"));
        ticket.put("paymentType", paymentType);
        ticket.put("approvalCode", approvalCode);
        double total = Json.dbl(payment, "total", 0);
        boolean card = "credit".equals(methodType(paymentType));
        double transactionFee = card ? Json.round2(total * fleet.fare.transactionFee / 100) : 0;
        ticket.put("transactionFee", transactionFee);
        ticket.put("grossEarning", Json.round2(total));
        ticket.put("ridePayment", Json.round2(Json.dbl(payment, "subTotal", 0)));
        ticket.put("netEarning", Json.round2(total - transactionFee - Json.dbl(payment, "techFee", 0)
                - Json.dbl(payment, "partnerCommission", 0)));
        return ticket;
    }

    /** The ticket of a booking closed without payment (canceled, no show, incident) or paid. */
    static Map<String, Object> closedTicket(Model.Booking booking, Model.Fleet fleet, String paidBy) {
        Map<String, Object> ticket = Json.map(
                "bookId", booking.bookId,
                "completedTime", Json.iso(booking.closedAt),
                "pickupTime", Json.iso(booking.engagedAt != null ? booking.engagedAt : booking.pickUpTime),
                "timeZone", fleet.timezone,
                "timeZoneDestination", fleet.timezone,
                "bookFrom", booking.bookFrom,
                "customerName", booking.passenger != null ? booking.passenger.firstName + " " + booking.passenger.lastName : "",
                "customerId", booking.passenger != null ? booking.passenger.userId : "",
                "psgEmail", booking.passenger != null ? booking.passenger.email : "",
                "pickup", booking.pickup.address,
                "destination", booking.destination != null ? booking.destination.address : "",
                "currencyISO", fleet.currency.iso,
                "paidBy", paidBy,
                "distanceTour", Math.round(booking.distance),
                "rating", booking.passenger != null,
                // The fleet asks for the passenger's signature on the receipt (fleet setting).
                "travellerSignature", Json.bool(fleet.settings, "travellerSignature"));
        for (String key : Arrays.asList("fare", "airportSurcharge", "meetDriverFee", "heavyTraffic", "rushHour",
                "otherFees", "tollFee", "subTotal", "tip", "tax", "techFee", "partnerCommission", "promoAmount",
                "total", "transactionFee", "grossEarning", "ridePayment", "netEarning")) {
            ticket.put(key, 0.0);
        }
        return ticket;
    }

    /** The paidBy values of a report type (the spinner position of ReportActivity). */
    static List<String> reportPaidBy(int type) {
        switch (type) {
            case 1:
                return Collections.singletonList("Personal card");
            case 2:
                return Collections.singletonList("Cash");
            case 3:
                return Collections.singletonList("Canceled");
            case 4:
                return Collections.singletonList("No show");
            case 5:
                return Collections.singletonList("Incident");
            case 6:
                return Arrays.asList("Fleet card", "External card", "B2BTerminal");
            case 7:
                return Collections.singletonList("mDispatcher card");
            case 8:
                return Collections.singletonList("Corporate card");
            case 9:
                return Collections.singletonList("Direct billing");
            case 10:
                return Collections.singletonList("Corporate prepaid");
            default:
                return null;
        }
    }

    /** The sums of the report rows, in the keys of the app's ReportTotal. */
    static Map<String, Object> reportTotal(List<Map<String, Object>> rows, Model.Fleet fleet) {
        Map<String, Object> total = new LinkedHashMap<>();
        total.put("totalReceipts", rows.size());
        for (String key : Arrays.asList("fare", "partnerCommission", "promoAmount", "total", "subTotal", "netEarning",
                "grossEarning", "ridePayment", "transactionFee", "techFee", "rushHour", "otherFees", "heavyTraffic",
                "tax", "airportSurcharge", "meetDriverFee", "tip", "tollFee")) {
            double sum = 0;
            for (Map<String, Object> row : rows) {
                sum += Json.dbl(row, key, 0);
            }
            total.put(key, Json.round2(sum));
        }
        Model.Fare fare = fleet.fare;
        total.put("techFeeActive", fare.techFee > 0);
        total.put("rushHourActive", fare.rushHour > 0);
        total.put("otherFeeActive", true);
        total.put("heavyTrafficActive", fare.heavyTraffic > 0);
        total.put("taxActive", fare.tax > 0);
        total.put("airportActive", fare.airportSurcharge > 0);
        total.put("meetDriverActive", fare.meetDriverFee > 0);
        total.put("tipActive", true);
        total.put("tollFeeActive", true);
        return total;
    }

    /** The summary of ReportFragment ("reportSettlement") over paid tickets. */
    static Map<String, Object> summary(List<Map<String, Object>> paid) {
        double net = 0;
        double ridePayments = 0;
        double tip = 0;
        double gross = 0;
        double cash = 0;
        double transactionFee = 0;
        for (Map<String, Object> ticket : paid) {
            net += Json.dbl(ticket, "netEarning", 0);
            ridePayments += Json.dbl(ticket, "ridePayment", 0);
            tip += Json.dbl(ticket, "tip", 0);
            gross += Json.dbl(ticket, "grossEarning", 0);
            transactionFee += Json.dbl(ticket, "transactionFee", 0);
            if ("Cash".equals(ticket.get("paidBy"))) {
                cash += Json.dbl(ticket, "total", 0);
            }
        }
        return Json.map("netEarning", Json.round2(net), "totalRides", paid.size(),
                "ridePayments", Json.round2(ridePayments), "tip", Json.round2(tip),
                "grossEarning", Json.round2(gross), "totalCash", Json.round2(cash),
                "transactionFee", Json.round2(transactionFee));
    }

    /**
     * One settlement per local day with paid trips (oldest first): the fleet pays the net earning
     * of card trips and keeps its fees of cash trips.
     */
    static List<Map<String, Object>> settlements(List<Map<String, Object>> paid, String timezone) {
        Map<String, List<Map<String, Object>>> days = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone(timezone));
        for (Map<String, Object> ticket : paid) {
            Date time = parseIso(Json.str(ticket, "completedTime"));
            String key = day.format(time);
            if (!days.containsKey(key)) {
                days.put(key, new ArrayList<Map<String, Object>>());
            }
            days.get(key).add(ticket);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (List<Map<String, Object>> trips : days.values()) {
            double paidAmount = 0;
            for (Map<String, Object> ticket : trips) {
                double net = Json.dbl(ticket, "netEarning", 0);
                double total = Json.dbl(ticket, "total", 0);
                paidAmount += "Cash".equals(ticket.get("paidBy")) ? net - total : net;
            }
            String first = Json.str(trips.get(0), "completedTime");
            String last = Json.str(trips.get(trips.size() - 1), "completedTime");
            result.add(Json.map("settledDate", last, "rangeFrom", first, "rangeTo", last,
                    "paidAmount", Json.round2(paidAmount)));
        }
        return result;
    }

    static Date parseIso(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException | RuntimeException e) {
            return new Date(0);
        }
    }

    /**
     * A report date "yyyy-MM-dd HH:mm:ss" in the request's time zone, which the app URL-encodes
     * twice; null when it cannot be read.
     */
    static Date parseReportDate(String text, String encodedZone, String fallbackZone) {
        if (text == null) {
            return null;
        }
        String zone = fallbackZone;
        try {
            if (encodedZone != null) {
                zone = URLDecoder.decode(URLDecoder.decode(encodedZone, "UTF-8"), "UTF-8");
            }
        } catch (Exception ignored) {
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
