/*
 * Runs a memory card game on a square board of cells that hold card face indices, each face placed
 * twice. Key presses move a cursor and pick up to two cards. The second pick sets pairPending and
 * wakes the worker thread in run, which pauses, shows a blink for a match, calls checkMatch,
 * clears the picks and asks mainCanvas to repaint. The key-handling thread and the worker share
 * board, the pick fields, pairPending, previewing and hideCards. paint draws the board and status,
 * and once finished is set it stops the worker and passes the score to mainCanvas. newGame
 * reshuffles and starts a new worker that first shows every face for two seconds.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main canvas that does the actual game display and animation
public class MemoryGameCanvas extends Canvas implements Runnable {

    private long startTime;
    private Display display;
    private boolean finished;
    public boolean introShown;
    private boolean solvedFlag;
    private Image cardImages[], cardBack, selectorImage;
    /**
     * Indexed board[col][row]. Holds a face index, or -1 once that card's pair has been matched.
     */
    private int board[][];
    /**
     * A first or second pick is absent while its col and row are -1.
     */
    private int firstCol, firstRow, secondCol, secondRow, cursorCol, cursorRow;
    private int offsetX, offsetY, boardWidth, boardPixels;
    private int labelX, labelY, labelWidth, spareCounter;
    private int matchCount, moves;
    private Font font;
    private int cellSize, cellPadding;
    private boolean previewing, hideCards;
    /**
     * Monitor for the wait/notify hand-off between selectCard and run.
     */
    private Boolean lock = new Boolean(false);
    private boolean pairPending = false;
    private Image overlayImage = null;

    private MainCanvas mainCanvas;

    private Thread thread;

    private String[] localeStrings;        // <-- local strings

    public MemoryGameCanvas(MainCanvas mainCanvas, int gridSize) throws IOException {
        this.mainCanvas = mainCanvas;

        // Load locale strings into an array for easy access
        localeStrings = GMIDlet.readStrings(getClass().getResourceAsStream("/sde"));

        // There is one face per two cells: gridSize 4 gives 16 cells and 8 faces.
        cardImages = new Image[(gridSize * gridSize) >> 1];
        for (int i = 0; i < cardImages.length; ++i)
            cardImages[i] = Image.createImage("/c" + i + ".png");
        cardBack = Image.createImage("/b.png");
        try {
            // The selector image is optional. When it is null, drawBoard draws the cursor as a
            // filled rectangle instead.
            selectorImage = Image.createImage("/bn.png");
        } catch (IOException e) {
        }
        board = new int[gridSize][gridSize];

        shuffleCards();

        clearSelection();
        // Padding is one eighth of the card width. A 32 px card gives 4 px padding and a 36 px
        // cell.
        cellPadding = cardImages[0].getWidth() >> 3;
        cellSize = cardImages[0].getWidth() + cellPadding;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        boardPixels = boardWidth = cellSize * gridSize;
        // Centers the board vertically. With 4 cells of 36 px (144 px) on a 208 px tall canvas,
        // offsetY is 32.
        offsetY = (mainCanvas.getHeight() - boardPixels) >> 1;

        labelWidth = font.stringWidth("00");
        offsetX = (mainCanvas.getWidth() - boardWidth) / 2;
        labelX = ((mainCanvas.getWidth() - offsetX - boardWidth) >> 1) + (boardWidth);
        labelY = (mainCanvas.getHeight() >> 1) - offsetY;

        newGame();
    }

    /**
     * Uses rejection sampling. It draws random faces until it finds one used fewer than two times,
     * so with twice as many cells as faces, every face ends up on exactly two cells.
     */
    public void shuffleCards() {
        int counters[] = new int[cardImages.length];

        Random rnd = new Random();

        for (int i = 0; i < board.length; ++i) {
            for (int j = 0; j < board[0].length; ++j) {
                int r = 0;
                do {
                    r = Math.abs(rnd.nextInt()) % counters.length;
                } while (counters[r] > 1);
                ++counters[r];
                board[i][j] = r;
            }
        }
    }

    /**
     * The corner keys are returned unchanged so the diagonal cases in keyPressed match them.
     * 2/4/6/8/5 become game actions, and any other key goes through getGameAction.
     */
    public int mapKey(int keyCode) {
        switch (keyCode) {
            // NumPad
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                return keyCode;

            // Arrows
            case Canvas.KEY_NUM2:
                return Canvas.UP;
            case Canvas.KEY_NUM4:
                return Canvas.LEFT;
            case Canvas.KEY_NUM6:
                return Canvas.RIGHT;
            case Canvas.KEY_NUM8:
                return Canvas.DOWN;

            case Canvas.KEY_NUM5:
                return Canvas.FIRE;
        }

        return getGameAction(keyCode);
    }

    protected void keyPressed(int keyCode) {
        // The first board index is drawn along x, so cursorCol moves left and right and cursorRow
        // moves up and down.
        switch (mapKey(keyCode)) {
            // NumPad - moves diagonal
            case Canvas.KEY_NUM7:
                if (cursorCol > 0)
                    --cursorCol;
                if (cursorRow < board[0].length - 1)
                    ++cursorRow;
                break;
            case Canvas.KEY_NUM9:
                if (cursorCol < board.length - 1)
                    ++cursorCol;
                if (cursorRow < board[0].length - 1)
                    ++cursorRow;
                break;
            case Canvas.KEY_NUM1:
                if (cursorCol > 0)
                    --cursorCol;
                if (cursorRow > 0)
                    --cursorRow;
                break;
            case Canvas.KEY_NUM3:
                if (cursorCol < board.length - 1)
                    ++cursorCol;
                if (cursorRow > 0)
                    --cursorRow;
                break;

                // Arrow keys - moves only horizontal and vertical
            case Canvas.UP:
                if (cursorRow > 0)
                    --cursorRow;
                break;
            case Canvas.LEFT:
                if (cursorCol > 0)
                    --cursorCol;
                break;
            case Canvas.DOWN:
                if (cursorRow < board[0].length - 1)
                    ++cursorRow;
                break;
            case Canvas.RIGHT:
                if (cursorCol < board.length - 1)
                    ++cursorCol;
                break;
            case Canvas.FIRE:
                selectCard();
                break;
        }
    }

    protected void paint(Graphics g) {
        // draw box around title
        g.setColor(0, 64, 0); // dark green
        g.drawRoundRect(24, 7, 129, 21, 10, 10);
        g.setColor(0, 192, 0); // light green
        g.drawRoundRect(23, 6, 129, 21, 10, 10);

        // Draw game title
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0, 64, 0); // dark green
        g.drawString("Remember 2 Win", 31, 13, 0);
        g.setColor(255, 255, 0); // yellow
        g.drawString("Remember 2 Win", 30, 12, 0);

        drawBoard(g);
        drawStatus(g);

        // Example: 8 faces, 12 moves and 60 s give 5000 - 200 + 5000 + 2600 = 12400. Interrupting
        // thread and setting it to null stops run.
        if (finished) {
            if (thread != null)
                thread.interrupt();
            thread = null;
            // Fewer moves and less time both raise the score. A result below zero is clamped, and
            // showResult's first argument is true only for a positive score.
            int score = 5000 + ((cardImages.length - moves) * 50);
            int timeDiff = (int) (System.currentTimeMillis() - startTime) / 1000;
            score += (5000 + ((320 - timeDiff) * 10));
            if (score < 0)
                score = 0;

            mainCanvas.showResult(score > 0, score, timeDiff, moves);
        }
    }

    /**
     * Cancels drawBoard's translate, so the status text uses screen coordinates. It must run after
     * drawBoard, and during the preview it shows nothing.
     */
    private void drawStatus(Graphics g) {
        g.translate(-offsetX, -offsetY + 3);
        final int yPos = 179;

        if (previewing)
            return;

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

        g.setColor(0, 64, 0); // dark green
        g.drawString(localeStrings[0] + " " + matchCount, 22, yPos, 0);
        g.setColor(255, 255, 0); // yellow
        g.drawString(localeStrings[0] + " " + matchCount, 21, yPos - 1, 0);

        g.setColor(0, 64, 0); // dark green
        g.drawString(localeStrings[1] + " " + moves, 107, yPos, 0);
        g.setColor(255, 255, 0); // yellow
        g.drawString(localeStrings[1] + " " + moves, 106, yPos - 1, 0);
    }

    /**
     * Cell (i, j) starts at (i*cellSize, j*cellSize) from the board origin. With no selector
     * image, the cursor is a black square one padding wider on each side, green inside for a
     * removed card. With a selector image, the image replaces the card back on the cursor cell,
     * except on picked cards.
     */
    private void drawBoard(Graphics g) {
        g.translate(offsetX, offsetY - 3);

        for (int i = 0; i < board.length; ++i) {
            for (int j = 0; j < board[0].length; ++j) {
                // draw the cursor
                if (i == cursorCol && j == cursorRow && !previewing) {
                    if (selectorImage == null) {
                        g.setGrayScale(0);
                        g.fillRect((i * cellSize), (j * cellSize),
                                cardBack.getWidth() + (cellPadding << 1), cardBack.getHeight() + (cellPadding << 1));
                        if (board[i][j] == -1) {
                            g.setColor(0, 128, 0); // dark green
                            g.fillRect((i * cellSize) + cellPadding, (j * cellSize) + cellPadding,
                                    cardBack.getWidth(), cardBack.getHeight());
                        }
                    } else {
                        if (board[i][j] == -1) {
                            g.setGrayScale(0);
                            g.fillRect((i * cellSize) + cellPadding, (j * cellSize) + cellPadding,
                                    cardBack.getWidth(), cardBack.getHeight());
                            g.setColor(0, 128, 0);
                            g.fillRect((i * cellSize) + (cellPadding << 1), (j * cellSize) + (cellPadding << 1),
                                    cardBack.getWidth() - (cellPadding << 1), cardBack.getHeight() - (cellPadding << 1));
                        } else if (!((i == firstCol && j == firstRow) || (i == secondCol && j == secondRow)))
                            g.drawImage(selectorImage, (i * cellSize) + cellPadding, (j * cellSize) + cellPadding,
                                    Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Faces show for every cell during the preview and for the picked cells afterward.
                // While hideCards is set, they are left blank. Removed cells get no card back.
                if (previewing || (i == firstCol && j == firstRow) || (i == secondCol && j == secondRow)) {
                    if (!hideCards)
                        g.drawImage(cardImages[board[i][j]], (i * cellSize) + cellPadding, (j * cellSize) + cellPadding, Graphics.TOP | Graphics.LEFT);
                } else if (board[i][j] >= 0 && (i != cursorCol || j != cursorRow || selectorImage == null))
                    g.drawImage(cardBack, (i * cellSize) + cellPadding, (j * cellSize) + cellPadding, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void clearSelection() {
        firstCol = firstRow = secondCol = secondRow = -1;
    }

    /**
     * Removed cells can't be picked. The second pick must be a different cell, and further presses
     * are ignored until run clears the picks. moves counts pairs, not single picks.
     */
    public void selectCard() {
        if (board[cursorCol][cursorRow] == -1)
            return;

        if (firstCol < 0) {
            firstCol = cursorCol;
            firstRow = cursorRow;
        } else if (secondCol < 0 && (cursorCol != firstCol || cursorRow != firstRow)) {
            secondCol = cursorCol;
            secondRow = cursorRow;
            ++moves;
            pairPending = true;
            // notify needs the monitor held, and run waits on the same object.
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    public void checkMatch() {
        // Only called by run after both picks are set.
        if (board[firstCol][firstRow] == board[secondCol][secondRow]) {
            board[firstCol][firstRow] = board[secondCol][secondRow] = -1;
            ++matchCount;

            // The game ends once every face has been matched.
            if (matchCount == cardImages.length) {
                finished = true;
                solvedFlag = true;
            }
        }
    }

    /**
     * The preview lasts two seconds. An interrupt during it ends the thread before any timing.
     * startTime is set after the preview, so preview time doesn't count toward the score.
     */
    public void run() {
        if (!introShown) {
            try {
                Thread.sleep(2000);
                previewing = false;
                mainCanvas.repaint();
            } catch (InterruptedException ie) {
                return;
            }
            introShown = true;
        }

        startTime = System.currentTimeMillis();
        try {
            // The loop ends when paint sets thread to null at the finish, or on an interrupt.
            while (thread != null) {
                synchronized (lock) {
                    while (!pairPending)
                        lock.wait();
                }
                // A matched pair blinks: it is blanked for 600 ms, then shown for 600 ms. A
                // mismatched pair stays face up for 600 ms, and only then is it judged and
                // cleared.
                Thread.sleep(300);
                if (board[firstCol][firstRow] == board[secondCol][secondRow]) {
                    hideCards = true;
                    mainCanvas.repaint();
                    Thread.sleep(600);
                    hideCards = false;
                    mainCanvas.repaint();
                    Thread.sleep(600);
                } else
                    Thread.sleep(600);

                checkMatch();
                pairPending = false;
                clearSelection();
                mainCanvas.repaint();
            }
        } catch (InterruptedException ie) {
        }
    }

    public void newGame() {
        introShown = false;
        moves = matchCount = 0;
        shuffleCards();
        clearSelection();
        // Clearing pairPending makes the new worker wait for a fresh pair.
        finished = pairPending = false;

        if (!introShown) {
            previewing = true;
            // The last game's run stops, even while it judges a pair.
            if (thread != null)
                thread.interrupt();
            thread = new Thread(this);
            thread.start();
        }
        mainCanvas.repaint();
    }
}
