/*
 * Shows an image centred on the owner canvas, with an optional title and subtitle beneath it, and
 * returns the owner to its menu after a delay. paint picks one of three layouts from the height
 * left over below the image. startTimer starts a thread that waits delayMillis and then calls
 * finish, which sets the owner's state to -1 and repaints it. The finished flag makes finish act
 * once per instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Splash Canvas is the first screen shown when the application
 * is loaded
 *
 */
public class SplashCanvas extends Canvas implements Runnable {

    protected Image image;
    private MainCanvas owner;
    private Font boldFont;
    private Font smallFont;

    protected int offsetX;
    protected int padding;
    protected int offsetY;

    protected int blockTop;
    protected int blockHeight;

    protected int subtitleY;
    protected int titleY = -1;
    private String subtitle = "";
    private String title;

    protected Thread thread;
    private int delayMillis;
    private boolean finished;

    private Display display;

    public SplashCanvas(MainCanvas owner, String imageName) {
       this.owner = owner;

       try {
           image = Image.createImage(imageName);
       } catch (Exception e) {
       }

       // A 1x1 image stands in when loading fails, so paint can still measure and draw it.
       image = image != null ? image : Image.createImage(1, 1);

       smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public void paint(Graphics g) {

        int remain = owner.getWidth() - image.getWidth();
        int remainY = owner.getHeight() - image.getHeight();

        // With less than 20 pixels to spare only the image is shown: remainY 12 gives padding 3
        // and centres a block 6 pixels taller than the image. At 50 or more with a title set,
        // title and subtitle both fit; otherwise only the subtitle is laid out.
        if (remainY < 20) {
            // No space at all
            subtitleY = -1; // Hide the subtitle
            padding = remainY / 4;
            blockHeight = image.getHeight() + 2 * padding;
            blockTop = (owner.getHeight() - blockHeight) / 2;
        } else if (remainY >= 50 && title != null) {
            // Space for title and sub-title
            boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            // Uses wider padding when more than 20 pixels remain after both text lines.
            if (remainY - boldFont.getHeight() - smallFont.getHeight() > 20) {
                padding = 4;
            } else {
                padding = 2;
            }
            blockHeight = image.getHeight() + 4 * padding + boldFont.getHeight() + smallFont.getHeight();
            blockTop = (owner.getHeight() - blockHeight) / 2;
            titleY = blockTop + image.getHeight() + 2 * padding;
            subtitleY = blockTop + image.getHeight() + boldFont.getHeight() + 3 * padding;
        } else {
            // Space for sub-title only
            boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            // Height left after one bold line decides the padding in the same way.
            remain = remainY - boldFont.getHeight();
            if (remain > 20) {
                padding = 4;
            } else {
                padding = 2;
            }
            blockHeight = image.getHeight() + 3 * padding + boldFont.getHeight();
            blockTop = (owner.getHeight() - blockHeight) / 2;
            subtitleY = blockTop + image.getHeight() + 2 * padding;
        }

        // Resets any translation left by the owner's paint so the layout uses absolute
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        g.drawImage(image, owner.getWidth()/2, blockTop+padding, Graphics.TOP | Graphics.HCENTER);

        g.setFont(boldFont);
        // titleY starts at -1 and is set only by the title layout, so the title is drawn only
        // then.
        if (titleY > 0) {
            g.drawString(title, owner.getWidth()/2, titleY, Graphics.TOP | Graphics.HCENTER);
            g.setFont(smallFont);
        }

        if (subtitleY > 0) {
            g.drawString(subtitle, owner.getWidth()/2, subtitleY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Synchronized with the flag check, so a second call does nothing even from another thread.
     */
    protected synchronized  void finish() {
        if (finished) return; // Already finished
        finished = true;
        owner.state = -1;  // Force title
        owner.repaint();
    }

    public void setDelay(int ms) {
        delayMillis = ms;
    }

    public void run() {
        try {
            synchronized (this) {
                // Waits up to delayMillis; an interrupt skips finish, so the splash stays up.
                wait(delayMillis);
            }
            finish();
        } catch (InterruptedException e) {
        }
    }

    protected void startTimer () {
       // A delay of zero or less starts no thread, so finish is never called by the timer.
       if (delayMillis > 0) {
            this.thread = new Thread(this);
            thread.start();
       }
    }


}
