// Stand-in for the Bluefin SDK's UniMag CardData: the raw data of one UniMag swipe.
package com.bluefin.swiper.unimag;

public class CardData {

    private final byte[] mRawData;

    public CardData(byte[] rawUniMagCardData) {
        mRawData = rawUniMagCardData;
    }

    public byte[] getRawData() {
        return mRawData;
    }
}
