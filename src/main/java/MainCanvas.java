/*
 * Runs the whole game UI as a state machine on the int field state: 11 is the splash, -1 the main
 * menu, 0 play, 1 high scores, 2 and 3 text pages, 10 the result page. paint draws the screen for
 * the current state and keyPressed moves between states, handing keys to the play or text screen
 * when one is active. The constructor restores sound flags, mode, level, last score and high
 * scores from record 1 of a record store, and saveGame writes the same byte layout back. When a
 * game ends, showResult stores the score, tries to add it to the high scores and switches to the
 * result page.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This canvas is container for UI elements of the application.
 * The class provides the main menu, high scores, transitions of states
 * and other UI features
 *
 */
public class MainCanvas extends FullCanvas {

    /**
     * The current instance of the screen used for playing the game.
     * This screen is initialized at first request and kept, so after
     * returning to the menu, the play can continue.
     */
    private MemoryGameCanvas playScreen;

    /**
     * Underlined font
     */
    private Font underlineFont;
    private Font plainFont;

    protected int gameStage;
    protected int elapsedTime;
    protected int queueIndex;
    protected int optionIndex;
    protected int focusIndex;
    protected int lastKey;
    protected int selectedRow = -1;
    public Display display;
    GMIDlet midlet;
    /**
     * Counts the resume item, which is shown and reachable only while playScreen exists.
     */
    private static final int MENU_SIZE = 6;
    private Command playCommand, exitCommand, helpCommand, okCommand, retryCommand, menuCommand,quitCommand;
    private HighScoreCanvas highScores;
    public SoundSettings soundSettings;
    private String recordStoreName = "/mg";
    /**
     * Defaults that stay in place when no saved record is found.
     */
    private byte savedLevel = 4;
    private byte savedMode = 0;
    private int score;
    private String[] labels;
    private Command selectCommand = null;
    private Command cancelCommand = null;
    private int menuIndex = 0;
    /**
     * Starts in the splash state, so the first paint shows the splash screen.
     */
    public int state = 11;
    private int pendingAction = 0;
    HelpScreen resultScreen;
    private TextPageScreen textPage;



    /**
     * Constructor initializes the canvas and data required for the main menu.
     * In additiona to that restores the high scores and sound settings from
     * records, or initializes them by default in case there are no stored records.
     */
    public MainCanvas(GMIDlet midlet) {

            labels = GMIDlet.readStrings(getClass().getResourceAsStream("/ml"));

            display = Display.getDisplay(midlet);
            this.midlet = midlet;



            labels = GMIDlet.readStrings(getClass().getResourceAsStream("/ml"));

            soundSettings = new SoundSettings(display);

            RecordStore rs = null;

            try {
                // Passing false means a missing store throws RecordStoreException instead of
                // creating one, which sends control to the defaults below. Record layout: byte 0
                // sound flags, byte 1 mode, byte 2 level, bytes 3 and 4 the score, then the
                // 60-byte high score block.
                rs = RecordStore.openRecordStore(recordStoreName, false);
                byte[] recordData = rs.getRecord(1);
                rs.closeRecordStore();

                if (recordData != null) {
                   soundSettings.settings = recordData[0];
                   savedMode = recordData[1];
                   savedLevel = recordData[2];
                   // The score is big-endian: bytes 0x00 and 0xC8 give 200.
                   score = ((recordData[3]&0xff)<<8) + ((recordData[4]&0xff)<<0);
                   // The high score block starts right after the five header bytes.
                   highScores = new HighScoreCanvas(display, recordData, 5);
                }


            } catch (RecordStoreException e) {
                // Either there is no record store, or some other problem. Anyway
                // lets use defaults.
                highScores = new HighScoreCanvas(display, null, 0);
                // Closes the store if it was opened before the failure.
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (RecordStoreException e2) {

                }
            }

            plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            underlineFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);

     }


     public void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)); // In case some dialog font is restored
        final int CENTER_X = getWidth()/2;
        final int GAP = 10;

        // Resets the clip to the whole canvas, and gray 0 makes drawFrame clear the screen to
        // black.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setGrayScale(0);
        drawFrame(g);

        switch (state) {
            case -1:
                // Draw "title":
                g.setColor(0x004000);
                g.drawRoundRect(24, 7, 129, 21, 10, 10);
                g.setColor(0x00c000);
                g.drawRoundRect(23, 6, 129, 21, 10, 10);
                g.setColor(0x004000);
                // The title is drawn twice, first dark and offset one pixel right and down, then
                // yellow, to give a shadow.
                String title = "Remember 2 Win";
                g.drawString(title, 24+6+1, 7+6, 0);
                g.setColor(0xffff00);
                g.drawString(title, 24+6, 7+6-1, 0);
                // Draw menu items:
                g.translate(CENTER_X, 42);
                g.setColor(0x000000);
                // Each menu item is drawn in black offset by one pixel as a shadow, then in red if
                // selected or yellow otherwise. Items 0 to 5 use labels 4, 9, 7, 8, 1 and 6, in
                // the same order as the actions in keyPressed.
                g.drawString(labels[4], 1, 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(menuIndex == 0 ? 0xff0000 : 0xffff00);
                g.drawString(labels[4], 0, 0, Graphics.TOP | Graphics.HCENTER);
                g.translate(0, GAP + g.getFont().getHeight());
                g.setColor(0x000000);
                g.drawString(labels[9], 1, 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(menuIndex == 1 ? 0xff0000 : 0xffff00);
                g.drawString(labels[9], 0, 0, Graphics.TOP | Graphics.HCENTER);
                g.translate(0, GAP + g.getFont().getHeight());
                g.setColor(0x000000);
                g.drawString(labels[7], 1, 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(menuIndex == 2 ? 0xff0000 : 0xffff00);
                g.drawString(labels[7], 0, 0, Graphics.TOP | Graphics.HCENTER);
                g.translate(0, GAP + g.getFont().getHeight());
                g.setColor(0x000000);
                g.drawString(labels[8], 1, 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(menuIndex == 3 ? 0xff0000 : 0xffff00);
                g.drawString(labels[8], 0, 0, Graphics.TOP | Graphics.HCENTER);
                g.translate(0, GAP + g.getFont().getHeight());
                g.setColor(0x000000);
                g.drawString(labels[1], 1, 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(menuIndex == 4 ?  0xff0000 : 0xffff00);
                g.drawString(labels[1], 0, 0, Graphics.TOP | Graphics.HCENTER);
                g.translate(0, GAP + g.getFont().getHeight());

                // The sixth item, which resumes play, appears only while a game screen is kept.
                if(playScreen != null){
                    g.setColor(0x000000);
                    g.drawString(labels[6], 1, 1, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(menuIndex == 5 ?  0xff0000 : 0xffff00);
                    g.drawString(labels[6], 0, 0, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 0:
                playScreen.paint(g);
                break;
            case  1:
                highScores.paint(g);
                break;
            case 2:
                drawTextPage(g, "in");
                break;
            case 3:
                drawTextPage(g, "ab");
                break;
            case 10: // Result page
                resultScreen.paint(g);
                break;
            case 11:
                // A new splash is built on every repaint in this state; its timer fires after 5000
                // ms and finish sets state to -1.
                SplashCanvas sc = new SplashCanvas(this, "/sp.png");
                sc.setDelay(5000);
                sc.startTimer();
                sc.paint(g);
                break;
        }

    }


    /**
     * Fills the whole canvas in the current colour, then draws a rounded green frame at fixed
     * pixel positions, each shape once dark and offset as a shadow and once lighter.
     */
    private void drawFrame(Graphics g) {
        // Draw device and face shapes:
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x004000);
        g.fillRoundRect(1, 12, 174, 195, 32, 32);
        g.setColor(0x008000);
        g.fillRoundRect(1, 1, 174, 195, 32, 32);
        g.setColor(0x004000);
        g.drawRoundRect(4, 4, 169, 190, 30, 30);
        g.setColor(0x00c000);
        g.drawRoundRect(3, 3, 169, 190, 30, 30);
    }

    /**
     * Repaints whenever the canvas becomes visible again, for example after returning from another
     * screen.
     */
    protected void showNotify() {
        repaint();
    }

    protected void hideNotify() {

    }


    /**
     * Dropping playScreen removes the resume item from the menu, so the finished game can't be
     * resumed.
     */
    public void showResult(boolean win, int score, int seconds, int moves) {
        playScreen = null;
        this.score = score;
        Image img = null;

        try {
            img = Image.createImage("/t.png");
        } catch (Exception e) {

        }

        Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        resultScreen = new HelpScreen(display, this, new Object[] {
            img, new int[]{0, 2},
            win ? labels[12] : labels[13], new int[]{0, 1},
            labels[17] + " " + score, new int[]{0,1},
            labels[11] + " " + moves + " " + labels[16] + " " + seconds
        });

        /** If too much space, increase spacing */
        resultScreen.itemSpacing = (this.resultScreen.getHeight() - img.getHeight() - 2 * Font.getDefaultFont().getHeight() - bold.getHeight()) / 4;

        // The add score will return true if it qualifies to insert into
        // the high scores
        if (!highScores.addScore(score)) {
            // Clearing score makes the next key on the result page go to the menu rather than to
            // the high scores, and the cleared score is also what saveGame stores.
            this.score = 0;
        }

        state = 10; // The result page
        repaint();
    }



    /**
     * Builds the same record layout the constructor reads: five header bytes followed by the high
     * score block at offset 5.
     */
    public void saveGame() {
        byte[] data = new byte[5 + HighScoreCanvas.recordSize()];

        data[0] = soundSettings.settings;
        data[1] = savedMode;
        data[2] = savedLevel;
        // Only the low 16 bits of the score fit in these two bytes.
        data[3] = (byte)((score>>>8) & 0xff); // Save only low bits
        data[4] = (byte)((score>>>0) & 0xff);

        highScores.writeTo(data, 5);

        RecordStore rs = null;

        try {
            // Passing true creates the store if needed; the first save adds the record and later
            // saves overwrite record 1, which the constructor reads back.
            rs = RecordStore.openRecordStore(recordStoreName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e2) {

            }
        }

        // Called from exitGame just before the MIDlet is destroyed.
        soundSettings.dispose();
    }

    /**
     * Lets the keypad digits 2, 4, 5, 6 and 8 act as up, left, fire, right and down, and falls
     * back to the device's game action for any other key.
     */
    public int mapKey(int key) {

        switch(key) {
            case KEY_NUM2:
                return Canvas.UP;
            case KEY_NUM4:
                return Canvas.LEFT;
            case KEY_NUM5:
                return Canvas.FIRE;
            case KEY_NUM6:
                return Canvas.RIGHT;
            case KEY_NUM8:
                return Canvas.DOWN;
            default:
                return getGameAction(key);
        }
    }


    public void keyPressed(int key) {
        switch (state) {
            case -1:
                if (key == -6) key = -10;
                // Main menu:
                switch (mapKey(key)) {
                    case Canvas.UP:
                        // Moving up from the first item wraps to the last visible one: index 5
                        // when resume is shown, 4 otherwise.
                        menuIndex--;
                        if (menuIndex == -1) {
                            if(playScreen != null){
                                menuIndex = MENU_SIZE - 1;
                            }else{
                                menuIndex = MENU_SIZE - 2;
                            }
                        }
                        repaint();
                        break;
                    case Canvas.DOWN:
                        // Moving down past the last visible item wraps back to 0, using the same
                        // resume check as the up key.
                        menuIndex++;
                        if(playScreen != null){
                            if (menuIndex == MENU_SIZE) {
                                menuIndex = 0;
                            }
                        }else{
                             if(menuIndex == MENU_SIZE -1){
                                menuIndex = 0;
                            }
                        }
                        repaint();
                        break;
                    case Canvas.FIRE:
                        switch (menuIndex) {
                            case 0:
                                state = 0;
                                // The first game builds the play screen; later games restart on
                                // the existing one through newGame.
                                if (playScreen == null) {
                                    try {
                                        playScreen = new MemoryGameCanvas(this, 6);
                                    } catch (IOException e) {
                                    }
                                } else {
                                    playScreen.newGame();
                                }

                                break;
                            case 1:
                                state = 1;
                                break;
                            case 2:
                                state = 2;
                                repaint();
                                break;
                            case 3:
                                state = 3;
                                break;
                            case 4:
                                midlet.exitGame();
                                break;
                            case 5:
                                // Resume keeps the existing game and just returns to it.
                                menuIndex = 0;
                                state = 0;
                                break;
                        }
                        break;
                }
                break;
            case 0:
                // Key codes -6 and -7 leave play for the menu with the resume item focused,
                // leaving the game intact.
                if (key == -6 || key == -7) {
                    state = -1;
                    menuIndex = 5;
                    break;
                }
                playScreen.keyPressed(key);
                break;
            case 10:   // Cont on
                // score is still positive only when showResult found it qualified for the high
                // scores.
                if (score > 0) {
                    state = 1;
                    // Include in scores
                } else {
                    state = -1;
                }
                break;
            // The splash ignores keys and leaves only through its timer.
            case 11: // Nothing
                break;
            case 2:
            case 3:
                // Up and down scroll the text page by passing on the key code of the action; any
                // other key falls through to the default case and returns to the menu.
                int action = mapKey(key);
                if (action == Canvas.UP || action == Canvas.DOWN) {
                    textPage.keyPressed(getKeyCode(action));
                    break;
                }
                textPage = null; // Any other key leaves the page, which opens at the top next time.
            default:
                if (key == -6) key = -10;
                state = -1;
                repaint();
                break;
        }
        // Every key press ends with a repaint, whatever branch handled it.
        repaint();
    }


    /**
     * Loads the named resource, a short count followed by that many UTF strings, joins the strings
     * with ';' and caches the result as textPage. Pages 2 and 3 share the one cached textPage, so
     * it has to be cleared on leaving or the other page would show the old text. Any exception
     * leaves the page undrawn.
     */
    private void drawTextPage(Graphics g, String name) {
        try {
            if (textPage == null) {
                DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + name));
                int len = dis.readShort();
                // The initial capacity guesses about 15 characters per string.
                StringBuffer sb = new StringBuffer(len * 15);
                while (len-- > 0) {
                    sb.append(dis.readUTF());
                    sb.append(";");
                }
                dis.close();

                textPage = new TextPageScreen(display, this, sb.toString());
            }
            textPage.paint(g);
        } catch (Exception e) {
        }
    }


}
