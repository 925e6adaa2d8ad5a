// Stand-in for Google Maps' Marker: a marker held by the stand-in map (library.map.QUpMap),
// which is told through onChange to draw again.
package com.google.android.gms.maps.model;

public final class Marker {

    private final Runnable mOnChange;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAlpha = 1.0f;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private String mTitle;
    private boolean mInfoWindowShown;
    private boolean mRemoved;

    public Marker(LatLng position, Runnable onChange) {
        mPosition = position;
        mOnChange = onChange;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOnChange.run();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mOnChange.run();
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        mOnChange.run();
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
        mOnChange.run();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
        mOnChange.run();
    }

    /**
     * The flag never goes back to false, not even on remove(). In Google Maps only one info window
     * shows at a time, so showing another marker's hides this one.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
        mOnChange.run();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mRemoved = true;
        mOnChange.run();
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
