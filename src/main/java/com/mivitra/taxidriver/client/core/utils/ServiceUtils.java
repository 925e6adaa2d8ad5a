/*
 * Builds the JSON request bodies that the driver app sends to its services, with one static
 * builder per request. Every public builder makes a new JSONObject, puts values under the key
 * constants declared below, prints and swallows any JSONException, and returns the object, which
 * may be only partly filled if a put failed. The class holds no state apart from these constants,
 * so the builders can be called in any order and from any thread. The settlement and report
 * builders also attach the device's default time zone ID, URL-encoded twice through the private
 * encode helper.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.library.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	//FleetID
	public static final String PARAM_FLEET_ID = "fleetId";
	//CorporateID
	public static final String PARAM_CORPORATE_ID = "corporateId";
	// Phone
	public static final String PARAM_PHONE = "phone";
	// Country
	public static final String PARAM_COUNTRY = "country";
	// Number
	public static final String PARAM_NUMBER = "number";
	// Password
	public static final String PARAM_PASSWORD = "password";
	// Device Token
	public static final String PARAM_DEVICE_TOKEN = "deviceToken";
    // Get Revision
    public static final String PARAM_REVISION = "rv";
    //get app type
    public static final String PARAM_APP_TYPE = "appType";
    /**
     * Value sent under appType by the authorise and inbox-list builders; getJSONSendMessage does
     * not use it and sends its own appType value instead.
     */
    public static final String APP_TYPE = "driver";
    //Timezone
    public static final String PARAM_TIMEZONE = "timezone";
    //Vehicletype
    public static final String PARAM_VEHICLE_TYPE = "vehicleType";
    //get Platform
    public static final String PARAM_PLATFORM = "platform";
    /**
     * Sent under platform only by getJSONAuthorise.
     */
    public static final String PLATFORM = "android";

    //get app name
    public static final String PARAM_APP_NAME = "appName";
    // get ime
    public static final String PARAM_IME = "ime";

    //put limit
    public static final String PARAM_LIMIT = "limit";
    //put skip
    public static final String PARAM_SKIP = "skip";

    // get old Password
    public static final String PARAM_OLD_PASSWORD = "oldPw";
    // get New Password
    public static final String PARAM_NEW_PASSWORD = "newPw";

	// get book_id
	public static final String PARAM_BOOK_ID = "bookId";
	// get user_id
	public static final String PARAM_USER_ID = "userId";
	// Get id
	public static final String PARAM_ID = "id";
	// Get type
	public static final String TYPE = "type";
	// Get Data encode
	public static final String PARAM_DATA_ENCODE = "dataObjEncode";

    //get listInbox
	public static final String PARAM_LIST_INBOX = "listInbox";
	//get start
	public static final String PARAM_START = "start";
	//get end
	public static final String PARAM_END = "end";

	// Queue id
	public static final String PARAM_QUEUE_ID = "queueId";
	// Latitude
	public static final String PARAM_LAT = "lat";
	// Longitude
	public static final String PARAM_LON = "lon";

	// Status
	public static final String PARAM_STATUS = "status";
	// Number
	public static final String PARAM_NUM = "num";
	// Is Driver
	public static final String PARAM_IS_DRIVER = "isDriver";
	// Payment Type
	public static final String PARAM_PAYMENT_TYPE = "paymentType";

	// Start Date
	public static final String PARAM_START_DATE = "startDate";
	// End Date
	public static final String PARAM_END_DATE = "endDate";

    // Body
    public static final String PARAM_BODY = "body";
    // Email
    public static final String EMAIL = "email";

    // Manual
    public static final String PARAM_MANUAL = "manual";
	// GoogleDistance
	public static final String PARAM_DISTANCE_BY_GOOGLE = "distanceGG";
	// Report Time Zone
	public static final String PARAM_TIMEZONE_REPORT = "timeZone";
	//Data
	public static final String PARAM_DATA = "data";

    public static final String PARAM_RESERVATION = "reservation";
	// Like
	public static final String PARAM_LIKE = "like";
	// Comment
	public static final String PARAM_COMMENT = "comment";
	// Passenger ID
	public static final String PARAM_PASSENGER_ID = "passengerId";

	/**
	 * Passes the paging integers through unchanged, so limit 20 and skip 40 give
	 * {"limit":20,"skip":40}.
	 */
	public static JSONObject getJSONGetListTrip(int limit, int skip) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_LIMIT, limit);
			obj.put(PARAM_SKIP, skip);
		} catch (JSONException e) {
			// Only JSONException is caught here; on failure the caller still gets the object with
			// whatever keys were put before the error.
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONChangePass(String currentPass, String newPass) {
		JSONObject obj = new JSONObject();
		try {
			// With org.json, put with a null value removes the key, so a null password leaves
			// oldPw or newPw out of the body instead of sending null. The other builders behave
			// the same way.
			obj.put(PARAM_OLD_PASSWORD, currentPass);
			obj.put(PARAM_NEW_PASSWORD, newPass);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONReadInbox(String id, String userId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_ID, id);
			obj.put(PARAM_USER_ID, userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The whole list of IDs goes out as one JSON array under listInbox, in list order, so deleting
	 * several messages takes one request.
	 */
	public static JSONObject getJSONDeleteInbox(ArrayList<String> id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_LIST_INBOX, new JSONArray(id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Unlike getJSONReadInbox, this body also carries appType "driver" and the start/end range
	 * bounds.
	 */
	public static JSONObject getJSONGetListInbox(String fleetId, String userId, int start, int end) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_APP_TYPE, APP_TYPE);
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_USER_ID, userId);
			obj.put(PARAM_START, start);
			obj.put(PARAM_END, end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The phone is nested as {"country":..,"number":..} under phone. userInfo and its phone format
	 * must be non-null, because a NullPointerException is not caught by the JSONException handler.
	 */
	public static JSONObject getJSONAuthorise(UserInfo userInfo, Context context) {
		JSONObject obj = new JSONObject();
		try {
			JSONObject phone = new JSONObject();
			phone.put(PARAM_COUNTRY, userInfo.getPhoneFormat().getCountry());
			phone.put(PARAM_NUMBER, userInfo.getPhoneFormat().getNumber());
			obj.put(PARAM_PHONE, phone);
			obj.put(PARAM_PASSWORD, userInfo.getPassword());
			obj.put(PARAM_FLEET_ID, userInfo.getFleetId());
			obj.put(PARAM_DEVICE_TOKEN, userInfo.getDeviceToken());
			obj.put(PARAM_APP_TYPE, APP_TYPE);
            obj.put(PARAM_PLATFORM, PLATFORM);
            // The revision is a fixed literal that matches the version text built in
            // AboutFragment. Changing the app version means editing both.
            obj.put(PARAM_REVISION, "4.6.0");
            obj.put(PARAM_APP_NAME, BuildConfig.APP_ID);
            // DeviceUtils.getDeviceId needs the caller's Context, which is the only reason this
            // builder takes one.
            obj.put(PARAM_IME, DeviceUtils.getDeviceId(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetListReceipt(int start, String userId, String fleetId, int status, int num) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_START, start);
			obj.put(PARAM_USER_ID, userId);
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_STATUS, status);
			obj.put(PARAM_NUM, num);
			// isDriver is always true here, so receipts are always requested from the driver side.
			obj.put(PARAM_IS_DRIVER, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetListSettlement(int start, int num) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_START, start);
			obj.put(PARAM_NUM, num);
			// Reads the device's default zone when the method is called, so a zone change takes
			// effect on the next request.
			String timeZone = TimeZone.getDefault().getID();
			// Encoding is applied twice. For example, "America/New_York" becomes
			// "America%2FNew_York" and then "America%252FNew_York", so it takes two decodes to
			// recover the ID.
			timeZone = encode(timeZone);
			timeZone = encode(timeZone);
			obj.put(PARAM_TIMEZONE, timeZone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetReport(String startDate, String endDate) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_START_DATE, startDate);
			obj.put(PARAM_END_DATE, endDate);
			String timeZone = TimeZone.getDefault().getID();
			timeZone = encode(timeZone);
			timeZone = encode(timeZone);
			obj.put(PARAM_TIMEZONE, timeZone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONAddSignature(String data, String bookId) {
		JSONObject obj = new JSONObject();
		try {
			// The image type is fixed to "png". data is sent exactly as the caller gives it.
			obj.put(TYPE, "png");
			obj.put(PARAM_DATA, data);
			obj.put(PARAM_BOOK_ID, bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Uses the same lat/lon keys as getJSONGetJoinQueue, but is scoped by fleetId instead of
	 * queueId.
	 */
	public static JSONObject getJSONGetListQueue(String fleetId, double lat, double lng) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_LAT, lat);
			obj.put(PARAM_LON, lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetJoinQueue(String queueId, double lat, double lng) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_QUEUE_ID, queueId);
			obj.put(PARAM_LAT, lat);
			obj.put(PARAM_LON, lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetLeaveQueue(String queueId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_QUEUE_ID, queueId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * The driverId argument is sent under the userId key, and the type argument under paymentType.
	 */
	public static JSONObject getJSONGetListReport(String fleetId, String driverId, String startDate,
			String endDate, int type, int start, int num) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_USER_ID, driverId);
			obj.put(PARAM_START_DATE, startDate);
			obj.put(PARAM_END_DATE, endDate);
			obj.put(PARAM_START, start);
			obj.put(PARAM_NUM, num);
			obj.put(PARAM_PAYMENT_TYPE, type);
			String timeZone = TimeZone.getDefault().getID();
			timeZone = encode(timeZone);
			timeZone = encode(timeZone);
			obj.put(PARAM_TIMEZONE, timeZone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the null result from the catch path
	 * is not expected in practice.
	 */
	private static String encode(String value) {
		String result = null;
		try {
			result = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * appType must be non-null because equals is called on it. Only "mDispatcher" is kept as
     * given; any other value, such as "driver", is sent as "passenger".
     */
    public static JSONObject getJSONSendMessage(String userId, String fleetId, String bookId, String phone, String body,
                                                String id, String appType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PARAM_BOOK_ID, bookId);
            obj.put(PARAM_USER_ID, userId);
            obj.put(PARAM_FLEET_ID, fleetId);
            obj.put(PARAM_PHONE, phone);
            obj.put(PARAM_BODY, body);
            obj.put(PARAM_APP_TYPE, appType.equals("mDispatcher") ? "mDispatcher" : "passenger");
            obj.put(PARAM_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getJSONSendReceipt(String email, String bookId, boolean isManual) {
        JSONObject obj = new JSONObject();
        try {
            // The emailed requests share the "type" key: receipt uses 2, agree uses 1 and report
            // uses 3, so the code must stay distinct per builder.
            obj.put(TYPE, 2);
            obj.put(EMAIL, email);
            obj.put(PARAM_MANUAL, isManual);
            obj.put(PARAM_BOOK_ID, bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

	/**
	 * Sends the already-encoded passenger data string under dataObjEncode without changing it.
	 */
	public static JSONObject getJSONUpdatePassengerInfo(String dataEncode) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_DATA_ENCODE, dataEncode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

    public static JSONObject getJSONSendAgree(String email) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(TYPE, 1);
            obj.put(EMAIL, email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getJSONSendReport(String email, String startDate, String endDate,
                                               int paymentType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(TYPE, 3);
            obj.put(EMAIL, email);
            obj.put(PARAM_START_DATE, startDate);
            obj.put(PARAM_END_DATE, endDate);
            obj.put(PARAM_PAYMENT_TYPE, paymentType);

            String timeZone = TimeZone.getDefault().getID();
			timeZone = encode(timeZone);
			timeZone = encode(timeZone);
            // The report email uses the key "timeZone" with a capital Z, while the settlement and
            // report-list builders use "timezone".
            obj.put(PARAM_TIMEZONE_REPORT, timeZone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

	public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_VEHICLE_TYPE, vehicleType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * corporateId is optional. When it is null or "", the corporateId key is left out entirely.
	 */
	public static JSONObject getJSONGetFleetInfo(String fleetId, String vehicleType, String corporateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_VEHICLE_TYPE, vehicleType);
			if (!TextUtils.isEmpty(corporateId))
				obj.put(PARAM_CORPORATE_ID, corporateId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getTokenMap(String deviceToken) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_DEVICE_TOKEN, deviceToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONLike(String bookId, boolean isLike, String comment, String passengerId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_BOOK_ID, bookId);
			// The like flag goes out as a JSON boolean. A null comment or passengerId drops that
			// key, because put removes a key given null.
			obj.put(PARAM_LIKE, isLike);
			obj.put(PARAM_COMMENT, comment);
			obj.put(PARAM_PASSENGER_ID, passengerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
