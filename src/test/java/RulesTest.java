/*
 * Checks the game's rules one at a time inside a single MIDlet started once for the class. Most
 * tests build their own off-screen MainCanvas set straight to the menu, so no test waits for a
 * splash or shares a board or cursor with another. Others construct HighScoreCanvas or
 * TextPageScreen directly, or set a game's fields and paint it to reach the result page.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, each on a canvas of its own in one running MIDlet. */
public class RulesTest {

    private static GMIDlet midlet;

    private final String[] labels = Phone.strings("/ml");

    @BeforeClass
    public static void startPhone() {
        midlet = Phone.start();
    }

    /** A MainCanvas of this MIDlet's, off screen, at its menu. */
    private static MainCanvas menu() {
        MainCanvas canvas = new MainCanvas(midlet);
        // -1 is the menu state, so key presses act on the menu at once.
        canvas.state = -1;
        return canvas;
    }

    private static String cursor(MemoryGameCanvas game) {
        return Phone.get(game, "cursorCol") + "," + Phone.get(game, "cursorRow");
    }

    @Test
    public void highScoreTableKeepsTheFiveBestInOrder() {
        Display display = Display.getDisplay(midlet);
        HighScoreCanvas table = new HighScoreCanvas(display, null, 0);
        for (int score : new int[] {300, 100, 400, 200, 250}) {
            // Five scores fill the table. A further 100 only equals the lowest and is refused,
            // while 150 beats it and pushes 100 out.
            assertTrue(table.addScore(score));
        }
        assertFalse(table.addScore(100));
        assertTrue(table.addScore(150));
        assertArrayEquals(new int[] {400, 300, 250, 200, 150}, Phone.<int[]>get(table, "scores"));
        // The record is written at offset 3 and read back from the same offset, so the round trip
        // also checks that the offset is honoured.
        byte[] record = new byte[3 + HighScoreCanvas.recordSize()];
        table.writeTo(record, 3);
        assertArrayEquals(Phone.<int[]>get(table, "scores"), Phone.<int[]>get(new HighScoreCanvas(display, record, 3), "scores"));
    }

    @Test
    public void dealingPutsEveryFaceOnTheBoardTwice() {
        int[] count = new int[18];
        for (int[] column : Phone.<int[][]>get(Phone.newGame(menu()), "board")) {
            for (int face : column) {
                // Indexing by face also fails if any slot holds a value outside 0 to 17.
                count[face]++;
            }
        }
        int[] twice = new int[18];
        Arrays.fill(twice, 2);
        assertArrayEquals(twice, count);
    }

    @Test
    public void cursorStopsAtTheEdgesAndMovesDiagonally() {
        MainCanvas canvas = menu();
        MemoryGameCanvas game = Phone.newGame(canvas);
        // After 4, 2 and 1 push toward the top-left, key 3 gives 1,0: the row is held at its top
        // edge while the column still moves. Keys 9 and 7 then go down-right and down-left to 1,2.
        Phone.press(canvas, Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM1, Canvas.KEY_NUM3);
        assertEquals("1,0", cursor(game));
        Phone.press(canvas, Canvas.KEY_NUM9, Canvas.KEY_NUM7);
        assertEquals("1,2", cursor(game));
        for (int i = 0; i < 6; i++) {
            // Six steps right and down overrun the board, and 9 at the corner leaves the cursor at
            // 5,5.
            Phone.press(canvas, Canvas.KEY_NUM6, Canvas.KEY_NUM8);
        }
        Phone.press(canvas, Canvas.KEY_NUM9);
        assertEquals("5,5", cursor(game));
    }

    @Test
    public void aPairPickedDuringThePreviewIsJudgedAfterIt() {
        MainCanvas canvas = menu();
        MemoryGameCanvas game = Phone.newGame(canvas);
        // Fire, right, fire picks a pair during the preview. The move counts at once, but the pair
        // is judged only after the preview ends.
        Phone.press(canvas, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        assertTrue(Phone.<Boolean>get(game, "previewing"));
        assertEquals(1, (int) Phone.<Integer>get(game, "moves"));
        Phone.waitUntil(() -> Phone.<Integer>get(game, "firstCol") == -1);
        assertFalse(Phone.<Boolean>get(game, "previewing"));
    }

    @Test
    public void aMissTurnsBackAndAMatchLeavesAnEmptySlot() {
        MainCanvas canvas = menu();
        MemoryGameCanvas game = Phone.newGame(canvas);
        int[][] board = Phone.get(game, "board");
        int[] match = Phone.pairOf(board, board[0][0]);
        // Column 1 is used unless it matches column 0; then column 2 is used, which cannot also
        // match because each face appears twice.
        int[] miss = {0, 0, board[1][0] == board[0][0] ? 2 : 1, 0};
        Phone.turnPair(canvas, game, miss);
        assertEquals(0, (int) Phone.<Integer>get(game, "matchCount"));
        assertTrue(board[0][0] >= 0 && board[miss[2]][0] >= 0);
        Phone.turnPair(canvas, game, match);
        assertEquals(1, (int) Phone.<Integer>get(game, "matchCount"));
        assertEquals(-1, board[0][0]);
        assertEquals(-1, board[match[2]][match[3]]);
        // The cursor stands on an empty slot now: turning it is ignored, and so is the first card again.
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertEquals(-1, (int) Phone.<Integer>get(game, "firstCol"));
        Phone.moveTo(canvas, game, miss[2], 0);
        // The second fire on the same card is ignored, so no second card is set and moves counts
        // only the two judged pairs.
        Phone.press(canvas, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertEquals(-1, (int) Phone.<Integer>get(game, "secondCol"));
        assertEquals(2, (int) Phone.<Integer>get(game, "moves"));
    }

    @Test
    public void menuWrapsRoundFiveItemsOrSixWithContinue() {
        MainCanvas canvas = menu();
        Phone.press(canvas, Canvas.KEY_NUM2);
        assertEquals(4, (int) Phone.<Integer>get(canvas, "menuIndex"));
        Phone.press(canvas, Canvas.KEY_NUM8);
        assertEquals(0, (int) Phone.<Integer>get(canvas, "menuIndex"));
        Phone.newGame(canvas);
        // After -7 leaves a game, 8 lands on 0 and 2 from 0 wraps to 5, a sixth item.
        Phone.press(canvas, -7, Canvas.KEY_NUM8);
        assertEquals(0, (int) Phone.<Integer>get(canvas, "menuIndex"));
        Phone.press(canvas, Canvas.KEY_NUM2);
        assertEquals(5, (int) Phone.<Integer>get(canvas, "menuIndex"));
    }

    @Test
    public void scoreOfAFinishedGameAndItsFloor() {
        MainCanvas canvas = menu();
        MemoryGameCanvas game = Phone.newGame(canvas);
        Phone.waitUntil(() -> !Phone.<Boolean>get(game, "previewing"));
        // 20 moves in 100 seconds give 12100. That is 100 less than the 12200 that JobsTest's
        // 18-move formula gives for 100 seconds.
        finish(game, 20, 100);
        assertEquals(labels[12], canvas.resultScreen.items[2]);
        assertEquals(labels[17] + " 12100", canvas.resultScreen.items[4]);
        assertEquals(labels[11] + " 20 " + labels[16] + " 100", canvas.resultScreen.items[6]);
        // The score bottoms out at 0 and the headline changes to labels[13].
        finish(game, 400, 320);
        assertEquals(labels[13], canvas.resultScreen.items[2]);
        assertEquals(labels[17] + " 0", canvas.resultScreen.items[4]);
    }

    /** Paints the game as finished after so many moves and seconds. */
    private static void finish(MemoryGameCanvas game, int moves, int seconds) {
        Phone.set(game, "finished", true);
        Phone.set(game, "moves", moves);
        // The extra half second puts the start mid-second, so the short delay before paint reads
        // the clock still yields exactly the seconds given.
        Phone.set(game, "startTime", System.currentTimeMillis() - seconds * 1000L - 500);
        game.paint(new Phone.Screen());
    }

    @Test
    public void textPageShowsEachLineBeforeASemicolonAndScrollsWithinIt() {
        TextPageScreen page = new TextPageScreen(Display.getDisplay(midlet), menu(), "a;b;c;tail");
        Phone.Screen screen = new Phone.Screen();
        page.paint(screen);
        // Text after the last semicolon is not drawn, and an OK label closes the page.
        assertEquals(Arrays.asList("a", "b", "c", "OK"), screen.strings);
        for (int i = 0; i < 5; i++) {
            page.keyPressed(page.getKeyCode(Canvas.DOWN));
            page.paint(screen = new Phone.Screen());
            assertNotEquals("OK", screen.strings.get(0));
        }
        assertNotEquals("a", screen.strings.get(0));
        for (int i = 0; i < 5; i++) {
            page.keyPressed(page.getKeyCode(Canvas.UP));
        }
        page.paint(screen = new Phone.Screen());
        assertEquals("a", screen.strings.get(0));
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append(i).append(';');
        }
        page = new TextPageScreen(Display.getDisplay(midlet), menu(), text.toString());
        // The 45 presses outrun the 40 lines, and scrolling stops with the last line, 39, at the
        // top.
        for (int i = 0; i < 45; i++) {
            page.paint(screen = new Phone.Screen());
            page.keyPressed(page.getKeyCode(Canvas.DOWN));
        }
        page.paint(screen = new Phone.Screen());
        assertEquals("39", screen.strings.get(0));
    }

    @Test
    public void readStringsReadsACountThenThatManyStrings() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        out.writeUTF("one");
        out.writeUTF("two");
        assertArrayEquals(new String[] {"one", "two"}, GMIDlet.readStrings(new ByteArrayInputStream(bytes.toByteArray())));
        // A null stream gives null rather than an exception.
        assertNull(GMIDlet.readStrings(null));
    }
}
