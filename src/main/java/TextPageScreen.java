/*
 * Shows a scrollable page of text on a full-screen canvas, where each line ends with ';'. Up and
 * down presses scroll one line per press, and the -6 or -7 key codes or fire return to
 * previousScreen. drawText finds the start of the first visible line by counting separators and
 * draws up to linesPerPage lines. It also counts the remaining lines into lineCount, which
 * updateScroll uses as its scroll limit and which sizes the scrollbar. Text after the last ';' is
 * never drawn.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class  TextPageScreen extends FullCanvas
{

	private static final int LEFT_MARGIN = 10;
	
	private static final int TOP_MARGIN = 2;

	private static final int SCROLL_MARGIN = 4;
	
	private static final Font textFont;
	
	/** the display */
	private final Display display;
	
	/** the Screen we have to go back */
	private final Displayable previousScreen;
	
	/** the page text, lines separated by ';' */
	private final String pageText;
	
	/**
	 * Holds 35 px back at the bottom. A 208 px canvas with 13 px text gives (208-2-35)/13 = 13
	 * lines.
	 */
	private final int linesPerPage;
	
	private final int charsPerLine;
	
	/**
	 * Index of the first line shown.
	 */
	private int scrollOffset = 0;
	
	private volatile Thread thread = null;
	
	private int tick = 0;
	
	private boolean upPressed = false;

	private boolean downPressed = false;
	
	/**
	 * Set during paint, so the scroll limit follows the last paint. Before the first paint it is
	 * 0, and down presses do nothing.
	 */
	int lineCount = 0;

	private int lineNumber = 1;

	private boolean autoScroll = false;
	


	
	static
	{
		textFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	}
	
	TextPageScreen(Display display, Displayable previousScreen, String pageText)
	{
		
		this.display = display;
		this.previousScreen = previousScreen;
		this.pageText = pageText;
		
		int textHeight = TextPageScreen.textFont.getHeight();
		
		linesPerPage = (this.getHeight() - TOP_MARGIN - 35) / textHeight;
		charsPerLine = (this.getWidth() - LEFT_MARGIN - SCROLL_MARGIN) / textFont.stringWidth("W");
		
		updateScroll();
	}
	
	/**
	 * Both flags are false when the constructor calls this, so that call only repaints. Down stops
	 * at lineCount-1, so the last line stays visible.
	 */
	private void updateScroll()
	{
		if(upPressed)
		{
			if(--scrollOffset < 0)
			{
				scrollOffset = 0;
			}
		}
		else if(downPressed)
		{
			if(pageText != null)
			{
				if(scrollOffset + 1 < lineCount)
				{
					scrollOffset++;
				}
			}
		}
		
		repaint();
	}
	
	public void paint(Graphics g)
	{
		g.setClip(0,0,getWidth(),getHeight());


		// Draw page background
		
		g.setGrayScale(0); // black
		g.fillRect(0,0,getWidth(),getHeight());
		
		g.setColor(0, 64, 0);
		g.fillRoundRect(1, 12, 174, 195, 32, 32);
		g.setColor(0, 128, 0);
		g.fillRoundRect(1, 1, 174, 195, 32, 32);	
		g.setColor(0, 64, 0);
		g.drawRoundRect(4, 4, 169, 190, 30, 30);
		g.setColor(0, 192, 0);
		g.drawRoundRect(3, 3, 169, 190, 30, 30);

		// Draw page text

		drawText(g, pageText, scrollOffset);

	}
	
	public void keyPressed(int keyCode) {

		// Raw key codes are checked before the game action mapping.
		if ((keyCode == -6 || keyCode == -7)) {
			display.setCurrent(previousScreen);
			return;
		}
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			upPressed = true;
			downPressed = false;
			break;

		case Canvas.DOWN:
			downPressed = true;
			upPressed = false;
			break;
			
		case Canvas.FIRE:
			// pressing fire should get us back
			display.setCurrent(previousScreen);
		}
		// Scrolling happens once per press. keyReleased only clears the flags.
		updateScroll();
	}
	
    public void keyReleased(int keyCode) {
    	switch (getGameAction(keyCode)) {
        case Canvas.UP:
            upPressed = false;
            break;
        case Canvas.DOWN:
            downPressed = false;
            break;
    	}
    }
	
	private void drawScrollbar(Graphics g, int topLineOffset, int totalLines)
	{
		int x = this.getWidth() - SCROLL_MARGIN - 1;

		int r = 2;
		int maxHeight = 6;
		int h = this.getHeight() - maxHeight - r - 2;
		
		int cur = r;
		if(topLineOffset != 0 && totalLines != 0)
		{
			cur = r + (h * topLineOffset / totalLines);
		}
		
		// black
		g.setColor(0x000000);

		g.drawLine(x+1, cur, x+1, cur+maxHeight);
		g.drawLine(x+2, 0, x+2, this.getHeight());
		g.drawLine(x+3, cur, x+3, cur+maxHeight);
		g.setColor(0xffffff);
		g.drawLine(x+2, cur, x+2, cur+maxHeight);
	}
	
	private void drawText(Graphics g, String str, int lineOffset)
	{
		int pos = 0;
		int y = 0;
		String lineText = null;

		if(str != null)
		{
			if(lineOffset < str.length())
			{
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		
				pos = 0;
				
				// Offset 0 skips the search, since pos already points at the text start.
				if(lineOffset > 0)
				{
					for(int i = 0; i < str.length(); i++)
					{
						if(str.charAt(i) == ';')
						{
							pos++;
						}
						
						// pos counts separators until the wanted line is reached, then holds its start
						if(pos == lineOffset)
						{       
							pos = i + 1;
							break;
						}
						
					}
				}
				
				
				// Starting from lineOffset means that after the loop lineCount holds the total
				// number of lines. For example, offset 2 plus 10 more separators gives 12.
				lineCount = lineOffset;
				for(int i = pos; i < str.length(); i++)
				{
					if(str.charAt(i) == ';')
					{
						lineText = pageText.substring(pos, i);
												
						// Lines past the page are still counted, so the scroll limit and scrollbar
						// see every line.
						if(lineCount - lineOffset < linesPerPage)
						{
							// y starts at 0, so the first line is at TOP_MARGIN.
							g.drawString(lineText, LEFT_MARGIN,
									TOP_MARGIN + y++ * textFont.getHeight(),
									Graphics.TOP | Graphics.LEFT);
						}
						
						pos = i + 1;

						lineCount++;									
					}
				}
				
				// The scrollbar shows only when the lines overflow one page.
				if(lineCount > linesPerPage)
				{
					drawScrollbar(g, lineOffset, lineCount);
				}



				// draw OK button at middle bottom of the screen
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				g.setColor(255, 0, 0); // red
				g.drawString("OK", 88, 180, Graphics.TOP|Graphics.HCENTER);
			}
		}
	}
}
