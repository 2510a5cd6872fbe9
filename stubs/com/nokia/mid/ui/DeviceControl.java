/*
 * Stand-in for the Nokia UI API's DeviceControl: the phone's vibra motor is a device that
 * MicroEmulator lacks, so starting and stopping it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }
}
