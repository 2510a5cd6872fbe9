/*
 * Stand-in for the Nokia UI API's Sound: the phone's speaker is a device that MicroEmulator does
 * not offer through this API, so a sound is made and kept, and playing or stopping it is silent.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(int frequency, long duration) {
    }

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
