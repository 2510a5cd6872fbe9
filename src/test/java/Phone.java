import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Test helper: starts GMIDlet in MicroEmulator's Headless, as the phone's application manager
 * does, and reads what the game holds and draws.
 */
class Phone {

    static GMIDlet start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GMIDlet"});
        return (GMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** The MainCanvas on show, once the display has shown it. */
    static MainCanvas canvas(GMIDlet midlet) {
        Display display = Display.getDisplay(midlet);
        waitUntil(() -> display.getCurrent() != null);
        return (MainCanvas) display.getCurrent();
    }

    /** Starts the game again in the same phone, as its launcher does. */
    static GMIDlet startAgain() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return (GMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** The MainCanvas once it has waited out the splash. */
    static MainCanvas toMenu(GMIDlet midlet) {
        MainCanvas canvas = canvas(midlet);
        waitUntil(() -> canvas.state == -1);
        return canvas;
    }

    static MainCanvas startToMenu() {
        return toMenu(start());
    }

    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void press(MainCanvas canvas, int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
        }
    }

    static String[] strings(String resource) {
        return GMIDlet.readStrings(Phone.class.getResourceAsStream(resource));
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object object, String name, Object value) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A screen's graphics that also records each string drawn, and in which colour. */
    static class Screen extends J2SEDisplayGraphics {
        final List<String> strings = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();

        Screen() {
            this(new J2SEMutableImage(176, 220));
        }

        private Screen(J2SEMutableImage image) {
            super((Graphics2D) image.getImage().getGraphics().create(0, 0, 176, 220), image);
        }

        public void drawString(String text, int x, int y, int anchor) {
            strings.add(text);
            colors.add(getColor());
            super.drawString(text, x, y, anchor);
        }

        /** The last string drawn in this colour. */
        String lastIn(int color) {
            return strings.get(colors.lastIndexOf(color));
        }
    }

    static Screen paint(MainCanvas canvas) {
        Screen screen = new Screen();
        canvas.paint(screen);
        return screen;
    }

    /** Opens New game, the menu's first item, and gives the game on show. */
    static MemoryGameCanvas newGame(MainCanvas canvas) {
        press(canvas, Canvas.KEY_NUM5);
        return get(canvas, "playScreen");
    }

    /** Where the two cards of a face lie: {col, row, col, row}, or -1s where there are none. */
    static int[] pairOf(int[][] board, int face) {
        int[] pair = {-1, -1, -1, -1};
        int found = 0;
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 6; row++) {
                if (board[col][row] == face && found < 4) {
                    pair[found++] = col;
                    pair[found++] = row;
                }
            }
        }
        return pair;
    }

    /** Moves the cursor with the number keys. */
    static void moveTo(MainCanvas canvas, MemoryGameCanvas game, int col, int row) {
        while (Phone.<Integer>get(game, "cursorCol") != col) {
            press(canvas, Phone.<Integer>get(game, "cursorCol") < col ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        }
        while (Phone.<Integer>get(game, "cursorRow") != row) {
            press(canvas, Phone.<Integer>get(game, "cursorRow") < row ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        }
    }

    /** Turns the two cards at {col, row, col, row}. */
    static void pickPair(MainCanvas canvas, MemoryGameCanvas game, int[] pair) {
        moveTo(canvas, game, pair[0], pair[1]);
        press(canvas, Canvas.KEY_NUM5);
        moveTo(canvas, game, pair[2], pair[3]);
        press(canvas, Canvas.KEY_NUM5);
    }

    /** Turns the two cards at {col, row, col, row} and waits until they are judged. */
    static void turnPair(MainCanvas canvas, MemoryGameCanvas game, int[] pair) {
        pickPair(canvas, game, pair);
        waitUntil(() -> Phone.<Integer>get(game, "firstCol") == -1);
    }
}
