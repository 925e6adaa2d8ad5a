// Stand-in for the Centrodyne meter SDK's MeterState: the states a taxi meter reports.
package ca.centrodyne.meter.enums;

public enum MeterState {
    VACANT(1), HIRED(2), TIME_OFF(3);

    private final int mValue;

    MeterState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
