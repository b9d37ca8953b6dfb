package com.hojy.hremotelib;

/**
 * Replacement of the air conditioner status of the hremotelib IR code engine (an outside
 * library no registry serves): the state an AC remote keeps between keys. Codes as the app uses
 * them: power "on"/"off", mode r/h/a/d/w, temperature "16".."30", speed "0".."3", swing and
 * position "0"/"1".
 */
public class AirRemoteStatus {
    public String powerStatus;
    public String airMode;
    public String airTemperature;
    public String windySpeed;
    public String airSwing;
    public String swingPosition;

    public AirRemoteStatus(String power, String mode, String temperature, String speed, String swing, String position) {
        this.powerStatus = power;
        this.airMode = mode;
        this.airTemperature = temperature;
        this.windySpeed = speed;
        this.airSwing = swing;
        this.swingPosition = position;
    }

    public void setPower(String power) {
        this.powerStatus = power;
    }

    public String getTemperature() {
        return this.airTemperature;
    }

    public void setTemperature(String temperature) {
        this.airTemperature = temperature;
    }

    public String getSpeed() {
        return this.windySpeed;
    }

    public void setSpeed(String speed) {
        this.windySpeed = speed;
    }

    public String getSwing() {
        return this.airSwing;
    }

    public void setSwing(String swing) {
        this.airSwing = swing;
    }

    public String getPosition() {
        return this.swingPosition;
    }

    public void setPosition(String position) {
        this.swingPosition = position;
    }
}
