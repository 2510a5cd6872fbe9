/*
 * Keeps a table of five high scores, each with an optional name, sorted from highest to lowest,
 * and draws it as a screen. The constructor decodes the table from a byte array at a given offset,
 * writeTo encodes it back in the same fixed layout, and recordSize gives the length of that block,
 * so the caller can embed it inside a larger saved record. addScore inserts a new result into the
 * sorted table and remembers it, so paint can highlight the matching row.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Class for storing and displaying high scores
 */
public class HighScoreCanvas extends Canvas {
 private String[] labels;
        public Displayable returnScreen;
        private Display display;
        /**
         * Only ENTRY_COUNT drives the loops in this class.
         */
        private static final int VISIBLE_ROWS = 5;
        private static final int ENTRY_COUNT = 5;
        private Command backCommand;
        private int[] scores;
        private String[] names;
        /**
         * Last score accepted by addScore; zero means none, and paint then highlights no row.
         */
        private int lastScore = 0;

        public HighScoreCanvas(Display display, byte[] data, int start) {
            this.display = display;
            labels = GMIDlet.readStrings(getClass().getResourceAsStream("/hl"));
            backCommand = new Command(labels[0], Command.EXIT, 0);
            scores = new int[ENTRY_COUNT];
            names = new String[ENTRY_COUNT];

            if (data != null) {
              for(int i = 0; i < ENTRY_COUNT; i++) {
                  // Each slot is a 2-byte big-endian score followed by 10 name bytes; bytes 0x01
                  // and 0x2C decode to 300. A name is read only when the score is positive, so
                  // empty slots keep a null name.
                  scores[i] = ((data[start++]&0xff)<<8) | ((data[start++]&0xff)<<0);
                  if (scores[i] > 0) {
                      names[i] = new String(data, start, 10).trim();
                  }
                  // The offset always advances by the full 10 name bytes, whether or not a name
                  // was read.
                  start+=10;
            }
            }
        }



        public static final int recordSize() {
            // Five slots of 2 score bytes plus 10 name bytes, which is 60 bytes.
            return ENTRY_COUNT * (2+10);
        }


        public void writeTo(byte[] buffer, int start) {
            for(int i = 0; i < ENTRY_COUNT; i++) {
                // Only the low 16 bits of a score are stored, so 70000 would read back as 4464.
                buffer[start++] = (byte)((scores[i]>>>8) & 0xff);
                buffer[start++] = (byte)((scores[i]>>>0) & 0xff);
                // A null name writes no bytes, so that slot's name area keeps whatever the buffer
                // already held.
                if (names[i] != null) {
                    byte[] d = names[i].getBytes();
                    System.arraycopy(d, 0, buffer, start, d.length);
                }
                start+=10;
            }
        }



        /**
         * The new score must be strictly greater than the lowest entry, so a tie with the fifth
         * score is rejected. The loop carries a value down the list and swaps whenever it is
         * larger: adding 350 to [500,400,300,200,100] swaps at positions 2, 3 and 4, giving
         * [500,400,350,300,200] and dropping 100. A name of five spaces travels with the new
         * score.
         */
        public boolean addScore(int score) {
            if (score > scores[ENTRY_COUNT-1]) {
                lastScore = score;
                int s = score;
                String n = "     ";

                for (int i = 0; i < ENTRY_COUNT; i++) {
                    if (s > scores[i]) {
                        int t = scores[i]; scores[i] = s; s = t;
                        String tn = names[i]; names[i] = n; n = tn;
                    }
                }

                return true;
            }

            return false;
        }

        public void paint(Graphics g) {

            // Draw title:
            g.setColor(0x004000);
            g.drawRoundRect(24, 7, 129, 21, 10, 10);
            g.setColor(0x00c000);
            g.drawRoundRect(23, 6, 129, 21, 10, 10);

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)); // In case some dialog font is restored
            g.setColor(0x004000);

            // Moving the origin to the horizontal centre lets each HCENTER string be drawn at x =
            // 0.
            g.translate(getWidth() / 2, 11);

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)); // In case some dialog font is restored

            g.setColor(0xffff00);
            g.drawString(labels[1], 0, 0, Graphics.TOP | Graphics.HCENTER);


            g.translate(0, g.getFont().getHeight() + 15);

            for (int i = 0; i < ENTRY_COUNT; i++) {
                // Every row whose score equals the last added score is highlighted, so equal
                // scores all light up.
                if (lastScore == scores[i] && lastScore != 0) {
                    g.setColor(0xffff00);
                } else {
                    g.setColor(0xffffff);
                }

                g.drawString((Integer.toString(i + 1) + "   -   " + scores[i]), 0, 0, Graphics.TOP | Graphics.HCENTER);
                g.translate(0, g.getFont().getHeight() + 10);
            }

            // Undoes the accumulated translation so later drawing uses absolute coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setColor(0xff0000);
            g.drawString("", 88, 180, Graphics.TOP | Graphics.HCENTER);
        }

        public void summarize() {
            StringBuffer b = new StringBuffer();
            b.append(labels[1]);
            b.append(";"); // Title

            for (int i = 0; i < ENTRY_COUNT; i++) {
                if (names[i] != null) {
                    b.append(" ");
                    b.append(Integer.toString(i+1));
                    b.append(" - ");
                    b.append(scores[i]);
                    b.append(";");
                }
            }

        }

}
