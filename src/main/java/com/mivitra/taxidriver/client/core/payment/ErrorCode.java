/*
 * Maps the numeric returnCode of a payment reply to the string resource id of the message to show,
 * through one static switch.
 */
package com.mivitra.taxidriver.client.core.payment;

import com.mivitra.taxidriver.R;

/**
 * Message for a payment reply's returnCode.
 */
public final class ErrorCode {

    /**
     * The class only holds the static lookup, so it is never instantiated.
     */
    private ErrorCode() {
    }

    /**
     * A string resource. 404 is a reply without any code; other codes not listed here read as a
     * failed payment.
     */
    public static int getErrorCode(int returnCode) {
        // Codes are matched exactly, e.g. 421 gives error_card_number_invalid, while 423 to 428,
        // 438 to 447 and 200 fall to the default and give payment_fail.
        switch (returnCode) {
            case 404:
                return R.string.error_connection;
            case 415:
                return R.string.error_415;
            case 421:
                return R.string.error_card_number_invalid;
            case 422:
                return R.string.error_exp_date_invalid_format;
            case 429:
                return R.string.error_postal_code_invalid;
            case 430:
                return R.string.AVS_not_match;
            case 431:
                return R.string.AVS_not_verified;
            case 432:
                return R.string.cvv_invalid;
            case 433:
                return R.string.cvv_not_match;
            case 434:
                return R.string.cvv_not_veri;
            case 435:
                return R.string.cvv_not_participate;
            case 436:
                return R.string.card_error_436;
            case 437:
                return R.string.stripe_add_card_error;
            case 448:
                return R.string.card_error_448;
            case 555:
                return R.string.card_error_555;
            default:
                return R.string.payment_fail;
        }
    }
}
