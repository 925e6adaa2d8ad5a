package com.mivitra.taxidriver.client.core.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Answer of the fleet code check: {"returnCode": 200 when the fleet exists, "password": whether
 * drivers sign in with a password}.
 */
public class FleetResponse {
    private int returnCode;
    private boolean password;

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isPassword() {
        return password;
    }

    /**
     * Reads the keys by name, whatever field naming the Gson it is registered with uses.
     */
    public static class FleetResponseTypeAdapter implements JsonDeserializer<FleetResponse> {

        @Override
        public FleetResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            FleetResponse response = new FleetResponse();
            JsonElement returnCode = object.get("returnCode");
            if (returnCode != null && !returnCode.isJsonNull()) {
                response.returnCode = returnCode.getAsInt();
            }
            JsonElement password = object.get("password");
            if (password != null && !password.isJsonNull()) {
                response.password = password.getAsBoolean();
            }
            return response;
        }
    }
}
