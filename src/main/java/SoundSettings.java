/*
 * Holds the sound preferences in the settings byte and plays tones, loaded samples and vibration
 * only when the matching flag bit is set. showOptions shows bits 0 to 2 as three checkboxes on a
 * form, and commandAction writes the choices back before returning to the previous screen. Samples
 * are loaded on a background thread started by startLoading, whose run reads them with loadSound
 * into a growing array. MainCanvas saves and restores the settings byte as the first byte of its
 * record.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/**
 * This class is responsible for loading and playing sounds
 * required by the game and to provide hook for sound settings
 * screen
 */
public class SoundSettings implements CommandListener, Runnable {

    private Display display;
    private String[] labels;
    private Displayable previous;
    private Form form;
    private Command okCommand;

    private Sound[] sounds;
    private int soundCount;

    private static final byte FLAG_TONE     = 0x01;
    private static final byte FLAG_SAMPLE   = 0x02;
    private static final byte FLAG_VIBRA    = 0x04;
    private static final byte FLAG_EXTRA    = 0x08;


    /**
     * All four flags are on by default, which gives 0x0F.
     */
    protected byte settings = FLAG_TONE | FLAG_SAMPLE | FLAG_VIBRA | FLAG_EXTRA;

    private ChoiceGroup options;

    public SoundSettings(Display d) {
        display = d;
        labels = GMIDlet.readStrings(getClass().getResourceAsStream(""));
    }

    public void showOptions(Displayable previous) {
        this.previous = previous;

        if (form == null) {
           okCommand = new Command(labels[0], Command.BACK, 0);
           options = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[]{labels[2],labels[3],labels[4]}, null);
           form = new Form(labels[1], new Item[]{options});
           form.addCommand(okCommand);
           form.setCommandListener(this);
        }

        // Checkbox i maps to bit i, so option 0 is the tone flag, 1 the sample flag and 2 the
        // vibration flag.
        for(int i = 0; i < 3; i++) {
            options.setSelectedIndex(i, (settings & (1 << i)) > 0);
        }

        display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable d) {
        if (command == okCommand) {

            // Only bits 0 to 2 are rewritten, so FLAG_EXTRA keeps its value.
            for(int i = 0; i < 3; i++) {
                if (options.isSelected(i)) {
                    settings |= (1 << i);
                } else {
                    settings &= ~(1 << i);
                }
            }

            display.setCurrent(previous);

        }
    }




    public void release() {



    }

    public void dispose() {
    }



    public void vibrate(int ms) {

        if ((settings & FLAG_VIBRA) > 0) {
            try {
                DeviceControl.startVibra(50, ms);
            } catch (Exception e) {
            }
        }
    }

    public void vibrateForever() {
        if ((settings & FLAG_VIBRA) > 0) {
            try {
                // The longest possible duration keeps the device vibrating until stopVibrate is
                // called.
                DeviceControl.startVibra(50, Long.MAX_VALUE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops vibration whatever the flags say, so turning vibration off can't leave it running.
     */
    public void stopVibrate() {
        try {
            DeviceControl.stopVibra();
        } catch (Exception e) {
        }
    }


    public void playTone(int note, int length) {
        if ((settings & FLAG_TONE) > 0) {
            try {
                // Invalid note or length arguments are ignored and nothing plays.
                new Sound(note, length).play(1);
            } catch (IllegalArgumentException e) {
            }
        }
    }


    /**
     * Each sound is a short byte length followed by that many bytes of tone data. The array starts
     * with 3 slots and grows by 3 when full, so loading a fourth sound copies the first three into
     * a 6-slot array.
     */
    public void loadSound(DataInputStream dis) throws IOException {
        if (sounds == null) {
            sounds = new Sound[3];
        }

        int len = dis.readShort();
        byte[] soundBuf = new byte[len];
        dis.readFully(soundBuf, 0, len);

        if (sounds.length == soundCount) {
            Sound[] temp = new Sound[soundCount+3];
            System.arraycopy(sounds,0,temp,0,soundCount);
            sounds = temp;
        }

        sounds[soundCount] = new Sound(soundBuf, Sound.FORMAT_TONE);
        soundCount++;
    }

    public void playSample(int id) {
        // Ids outside 0 to soundCount-1 are ignored, which covers playing before loading has
        // finished.
        if ((settings & FLAG_SAMPLE) > 0 && sounds != null && id >= 0 && id < soundCount) {
            sounds[id].play(1);
        }
    }

    public void stopSounds() {
        for(int i = 0; i < soundCount; i++) {
            sounds[i].stop();
        }
    }

    public void startLoading() {
        (new Thread(this)).start();
    }

    public void run() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(""));
            if (dis == null) {
                return; // No sounds to load
            }
            // Reads a count of sounds, then each sound; an exception stops loading but keeps the
            // sounds already read.
            int msgLen = dis.readShort();
            while (msgLen-- > 0) {
                loadSound(dis);
            }
            dis.close();
        } catch (Exception e) {
        }
        // Will try to play one sound to initialize it.
        playSample(0);
    }

}
