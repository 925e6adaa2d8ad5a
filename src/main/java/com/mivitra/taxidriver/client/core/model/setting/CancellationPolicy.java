/*
 * Read-only policy values: there are no setters, so only the three-argument constructor or
 * reflection sets them. The no-argument constructor leaves value 0.0 and times and duration 0.
 */
package com.mivitra.taxidriver.client.core.model.setting;

/**
 * The fleet's cancellation policy inside "fleetFare.cancellationPolicy".
 */
public class CancellationPolicy {
    private double value;
    private int times;
    private int duration;

    public CancellationPolicy() {
    }

    public CancellationPolicy(double value, int times, int duration) {
        this.value = value;
        this.times = times;
        this.duration = duration;
    }

    public double getValue() {
        return value;
    }

    public int getTimes() {
        return times;
    }

    public int getDuration() {
        return duration;
    }
}
