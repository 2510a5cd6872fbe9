/*
 * Drives the game end to end through MicroEmulator. Each test starts a fresh MIDlet with Phone,
 * sends key codes to the MainCanvas, and then checks one of three things: the canvas's state
 * number, the strings a paint draws and their colours, or fields read by reflection. Key 5 acts as
 * fire throughout, and the highlighted menu item is the last string drawn in red. Phone.turnPair
 * returns only once the game has judged the pair.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test for each job of the game, through the MIDlet as MicroEmulator runs it. */
public class JobsTest {

    /**
     * These are 0xRRGGBB values, compared with what Graphics.getColor returned when each string
     * was drawn.
     */
    private static final int RED = 0xff0000, YELLOW = 0xffff00;

    /**
     * Read with GMIDlet.readStrings, so the expected text is the text the game loads; tests use
     * these by index only.
     */
    private final String[] labels = Phone.strings("/ml");

    private final String[] status = Phone.strings("/sde");

    @Test
    public void startShowsTheSplashThenTheMenu() {
        MainCanvas canvas = Phone.canvas(Phone.start());
        // The canvas starts in state 11 and reaches the menu state -1 only after the splash, which
        // the check below shows lasts more than four seconds.
        assertEquals(11, canvas.state);
        long start = System.currentTimeMillis();
        Phone.waitUntil(() -> canvas.state == -1);
        assertTrue(System.currentTimeMillis() - start > 4000);
        Phone.Screen screen = Phone.paint(canvas);
        for (int item : new int[] {4, 9, 7, 8, 1}) {
            // All five menu labels are drawn, and labels[4], the first item, is the red one.
            assertTrue(labels[item], screen.strings.contains(labels[item]));
        }
        assertEquals(labels[4], screen.lastIn(RED));
    }

    @Test
    public void menuMovesTheRedItemAndFireOpensIt() {
        MainCanvas canvas = Phone.startToMenu();
        // DOWN is sent as the key code the canvas maps to that game action. One step moves the red
        // highlight to labels[9], and fire then opens state 1, the high-score table.
        Phone.press(canvas, canvas.getKeyCode(Canvas.DOWN));
        assertEquals(labels[9], Phone.paint(canvas).lastIn(RED));
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertEquals(1, canvas.state);
    }

    @Test
    public void playFindsAPairAndCountsIt() {
        MainCanvas canvas = Phone.startToMenu();
        MemoryGameCanvas game = Phone.newGame(canvas);
        int[][] board = Phone.get(game, "board");
        assertEquals(6, board.length);
        assertEquals(6, board[0].length);
        // The cards start face up, so the test waits for the preview to end before it turns a
        // pair.
        assertTrue(Phone.<Boolean>get(game, "previewing"));
        Phone.waitUntil(() -> !Phone.<Boolean>get(game, "previewing"));
        int[] pair = Phone.pairOf(board, board[0][0]);
        Phone.turnPair(canvas, game, pair);
        // Each card of a matched pair is replaced by -1 once judged.
        assertEquals(-1, board[pair[0]][pair[1]]);
        assertEquals(-1, board[pair[2]][pair[3]]);
        Phone.Screen screen = Phone.paint(canvas);
        assertTrue(screen.strings.contains(status[0] + " 1"));
        assertTrue(screen.strings.contains(status[1] + " 1"));
    }

    @Test
    public void findingEveryPairShowsTheScore() {
        MainCanvas canvas = Phone.startToMenu();
        MemoryGameCanvas game = Phone.newGame(canvas);
        int[][] board = Phone.get(game, "board");
        // Faces 0 to 17 fill the 36 slots. turnPair waits out the preview and each judgement, so
        // each face costs one move and the result shows 18.
        for (int face = 0; face < 18; face++) {
            Phone.turnPair(canvas, game, Phone.pairOf(board, face));
        }
        Phone.waitUntil(() -> canvas.state == 10);
        Object[] page = canvas.resultScreen.items;
        assertEquals(labels[12], page[2]);
        String counts = labels[11] + " 18 " + labels[16] + " ";
        assertTrue(((String) page[6]).startsWith(counts));
        int seconds = Integer.parseInt(((String) page[6]).substring(counts.length()));
        // With 18 moves the score is 10000 plus ten points for each second under 320; for example,
        // 25 seconds gives 10000 + 295 × 10 = 12950.
        assertEquals(labels[17] + " " + (10000 + (320 - seconds) * 10), page[4]);
        Phone.press(canvas, Canvas.KEY_NUM0);
        assertEquals(1, canvas.state);
    }

    @Test
    public void highScoresShowTheBestWithTheNewestInYellow() {
        MainCanvas canvas = Phone.startToMenu();
        // showResult posts a score without play. Key 0 leaves the result page for the table, and a
        // second 0 returns to the menu.
        canvas.showResult(true, 1200, 100, 30);
        Phone.press(canvas, Canvas.KEY_NUM0, Canvas.KEY_NUM0);
        canvas.showResult(true, 900, 100, 30);
        Phone.press(canvas, Canvas.KEY_NUM0);
        assertEquals(1, canvas.state);
        Phone.Screen screen = Phone.paint(canvas);
        assertTrue(screen.strings.contains("1   -   1200"));
        // The newest score ranks second behind 1200 and is the row drawn in yellow.
        assertEquals("2   -   900", screen.lastIn(YELLOW));
        Phone.press(canvas, Canvas.KEY_NUM0);
        assertEquals(-1, canvas.state);
    }

    @Test
    public void scoresAreKeptForTheNextStart() throws Exception {
        GMIDlet midlet = Phone.start();
        MainCanvas canvas = Phone.toMenu(midlet);
        canvas.showResult(true, 1500, 100, 30);
        // Keys 0, 0 leave the result and the table. Key 2 then wraps the menu to its last item,
        // and fire saves and exits. The first byte of record 1 holds the sound settings.
        Phone.press(canvas, Canvas.KEY_NUM0, Canvas.KEY_NUM0, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        RecordStore store = RecordStore.openRecordStore("/mg", false);
        assertEquals(canvas.soundSettings.settings, store.getRecord(1)[0]);
        store.closeRecordStore();
        // The in-memory record store outlives the MIDlet, so the restarted game loads the saved
        // table, which keys 8 and 5 open from the menu's second item.
        MainCanvas next = Phone.toMenu(Phone.startAgain());
        Phone.press(next, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertTrue(Phone.paint(next).strings.contains("1   -   1500"));
    }

    @Test
    public void softKeyLeavesPlayAndContinueComesBack() throws Exception {
        MainCanvas canvas = Phone.startToMenu();
        MemoryGameCanvas game = Phone.newGame(canvas);
        int[][] board = Phone.get(game, "board");
        Phone.turnPair(canvas, game, Phone.pairOf(board, 0));
        // Soft key -6 leaves play with labels[6] highlighted. Fire returns to the same game object
        // with its one move kept.
        Phone.press(canvas, -6);
        assertEquals(-1, canvas.state);
        assertEquals(labels[6], Phone.paint(canvas).lastIn(RED));
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertEquals(0, canvas.state);
        assertSame(game, Phone.get(canvas, "playScreen"));
        assertEquals(1, (int) Phone.<Integer>get(game, "moves"));
        // New game while a pair is still being judged.
        Phone.pickPair(canvas, game, Phone.pairOf(board, 1));
        // After -7, five presses of 2 walk up to the first item, and fire deals again into this
        // same game object. The pairOf check shows that the board array it refilled holds no -1
        // slot.
        Phone.press(canvas, -7, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2,
                Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        assertEquals(0, (int) Phone.<Integer>get(game, "moves"));
        assertEquals(0, (int) Phone.<Integer>get(game, "matchCount"));
        assertEquals(-1, Phone.pairOf(board, -1)[0]);
        Phone.waitUntil(() -> !Phone.<Boolean>get(game, "previewing"));
        Thread.sleep(400);
        Phone.turnPair(canvas, game, Phone.pairOf(board, 1));
        assertEquals(1, (int) Phone.<Integer>get(game, "moves"));
    }

    @Test
    public void instructionsScrollAndAboutShowsItsText() {
        MainCanvas canvas = Phone.startToMenu();
        String[] instructions = Phone.strings("/in");
        Phone.press(canvas, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(2, canvas.state);
        // Waits for the page that the display's own paint opens, so that this test paints the same one.
        Phone.waitUntil(() -> Phone.get(canvas, "textPage") != null);
        assertEquals(instructions[0], Phone.paint(canvas).strings.get(0));
        Phone.press(canvas, Canvas.KEY_NUM8);
        assertEquals(instructions[1], Phone.paint(canvas).strings.get(0));
        Phone.press(canvas, canvas.getKeyCode(Canvas.UP));
        assertEquals(instructions[0], Phone.paint(canvas).strings.get(0));
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertEquals(-1, canvas.state);
        Phone.press(canvas, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        // The menu keeps its highlight on the third item, so one press of 8 reaches the fourth,
        // which opens state 3.
        assertEquals(3, canvas.state);
        assertEquals(Phone.strings("/ab")[0], Phone.paint(canvas).strings.get(0));
    }

    @Test
    public void exitSavesAndEndsTheMidlet() throws Exception {
        GMIDlet midlet = Phone.start();
        MainCanvas canvas = Phone.toMenu(midlet);
        // Key 2 wraps from the first item to the last, which saves one record and ends the MIDlet.
        Phone.press(canvas, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        assertEquals(1, RecordStore.openRecordStore("/mg", false).getNumRecords());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void resumeCarriesOnPlaying() throws Exception {
        GMIDlet midlet = Phone.start();
        MainCanvas canvas = Phone.toMenu(midlet);
        MemoryGameCanvas game = Phone.newGame(canvas);
        Phone.turnPair(canvas, game, Phone.pairOf(Phone.get(game, "board"), 0));
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Pausing and restarting through the emulator keeps play, the same game and its board. The
        // preview is not shown again, and a second pair brings moves to 2.
        access.pauseApp();
        access.startApp();
        assertEquals(0, canvas.state);
        assertSame(game, Phone.get(canvas, "playScreen"));
        Phone.turnPair(canvas, game, Phone.pairOf(Phone.get(game, "board"), 1));
        assertEquals(2, (int) Phone.<Integer>get(game, "moves"));
        assertFalse(Phone.<Boolean>get(game, "previewing"));
    }
}
