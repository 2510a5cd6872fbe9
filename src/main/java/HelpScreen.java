/*
 * Draws a help page: a fixed title in a two-tone rounded frame, then a list of mixed items laid
 * out downward from (centerX, startY). The Graphics translation acts as a moving cursor, so each
 * item is drawn at the current origin and then the origin moves past it. Strings and Images
 * advance the cursor, int[] pairs shift it, Font entries change the font for later strings, and
 * any other object is skipped.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends Canvas {

    /**
     * Order matters: a Font entry only affects the Strings after it, and an int[] entry must hold
     * at least two values, an x and a y shift.
     */
    public Object items[];
    public int textIndent;
    public int itemSpacing;
    public int centerX;
    public int startY;
    /**
     * TOP | HCENTER centers each string and image on the cursor's x.
     */
    public int anchor = Graphics.TOP | Graphics.HCENTER;
    private Command backCommand;

    private Display display;
    private Displayable returnScreen;

    public HelpScreen(Display display, Displayable returnScreen, Object items[]) {
        this.display = display;
        this.items = items;
        this.returnScreen = returnScreen;

        centerX = getWidth() / 2;        // centered horizontally on the screen
        startY = 40;
    }

    protected void showNotify() {
    }

    protected void paint(Graphics g) {
        // draw box around title
        g.setColor(0, 64, 0); // dark green
        g.drawRoundRect(24, 7, 129, 21, 10, 10);
        g.setColor(0, 192, 0); // light green
        g.drawRoundRect(23, 6, 129, 21, 10, 10);

        // Draw screen title
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0, 64, 0); // dark green
        g.drawString("Memory Cards", 38, 12, 0);
        g.setColor(255, 255, 0); // yellow
        g.drawString("Memory Cards", 37, 11, 0);

        if (items != null && items.length > 0) {
            // Removes any translation already on g, so the layout starts from the screen origin.
            // The translate calls below add up.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setGrayScale(255);
            g.translate(centerX, startY);
            for (int i = 0; i < items.length; ++i) {
                Object obj = items[i];

                if (obj instanceof String) {
                    g.drawString((String) obj, 0, 0, anchor);
                    // Each string also moves the cursor right by textIndent, so indents build up.
                    // With a 15 px font and itemSpacing 4, the next item starts 19 px lower.
                    g.translate(textIndent, g.getFont().getHeight() + itemSpacing);
                } else if (obj instanceof Image) {
                    g.drawImage((Image) obj, 0, 0, anchor);
                    g.translate(0, ((Image) obj).getHeight() + itemSpacing);
                } else if (obj instanceof int[]) {
                    // pair of x,y coordinates
                    g.translate(((int[]) obj)[0], ((int[]) obj)[1]);
                } else if (obj instanceof Font) {
                    g.setFont((Font) obj);
                }
            }
        }
    }

}
