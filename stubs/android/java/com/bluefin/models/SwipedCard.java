// Stand-in for the Bluefin SDK's SwipedCard: a card read by a swiper, with its track data.
package com.bluefin.models;

public class SwipedCard extends Tender {

    private final String mTrackData;

    public SwipedCard(String trackData) {
        mTrackData = trackData;
    }

    public String getTrackData() {
        return mTrackData;
    }
}
