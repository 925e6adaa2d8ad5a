// Stand-in for the Bluefin SDK's UniMagSwiper: reads a raw UniMag swipe as ASCII track data.
package com.bluefin.swiper;

import com.bluefin.models.SwipedCard;
import com.bluefin.models.Tender;
import com.bluefin.swiper.unimag.CardData;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

public final class UniMagSwiper {

    /** Track 1 ("%B" number "^" ... "?") or track 2 (";" number "=" ... "?"). */
    private static final Pattern TRACK = Pattern.compile("%B\\d{12,19}\\^[^?]*\\?|;\\d{12,19}=[^?]*\\?");

    private UniMagSwiper() {
    }

    /** A SwipedCard for readable track data, else null (a failed swipe). */
    public static Tender from(CardData cardData) {
        byte[] raw = cardData.getRawData();
        if (raw == null) {
            return null;
        }
        String tracks = new String(raw, Charset.forName("US-ASCII")).trim();
        return TRACK.matcher(tracks).find() ? new SwipedCard(tracks) : null;
    }
}
