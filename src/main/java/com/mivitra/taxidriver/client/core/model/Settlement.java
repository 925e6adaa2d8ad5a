package com.mivitra.taxidriver.client.core.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * One settlement paid to the driver: when it was settled, the period it covers and the amount.
 */
public class Settlement {
    private String settledDate;
    private String rangeFrom;
    private String rangeTo;
    private double paidAmount;

    public String getSettledDate() {
        return settledDate;
    }

    public String getRangeFrom() {
        return rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    /**
     * Reads an element of "settlement" by its JSON keys (settledDate, rangeFrom, rangeTo,
     * paidAmount); a missing or null amount reads as 0.
     */
    public static class SettlementModelTypeAdapter implements JsonDeserializer<Settlement> {

        @Override
        public Settlement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            Settlement settlement = new Settlement();
            settlement.settledDate = getString(object, "settledDate");
            settlement.rangeFrom = getString(object, "rangeFrom");
            settlement.rangeTo = getString(object, "rangeTo");
            JsonElement paid = object.get("paidAmount");
            if (paid != null && !paid.isJsonNull()) {
                settlement.paidAmount = paid.getAsDouble();
            }
            return settlement;
        }

        private static String getString(JsonObject object, String key) {
            JsonElement element = object.get(key);
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }
    }
}
