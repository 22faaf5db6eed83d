/*
 * Builds the news reader on the first startApp and shows it. That call creates one
 * ArticleListCanvas, makes this MIDlet its listener, gives it the empty-list message and fills it
 * from /news.txt; later startApp calls only put the same canvas back on the display. Key requests
 * come back through onAction, which changes the selection, font size, bookmark count or page mode,
 * or removes an item. The static onZeroKey and onZeroKeyHeld toggle full screen and end the MIDlet
 * through the app field that startApp sets.
 */
package GMJnews;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ArticleListCanvas;
import unnamed.LayoutConfig;
import unnamed.TextWrapper;

/**
 * The news reader's MIDlet: shows the items of /news.txt on an ArticleListCanvas and carries out
 * what its keys ask for.
 */
public class CNewsViewApp extends MIDlet implements AppActionListener
{
	/**
	 * Static, so these flags outlive any one canvas and keep their values until something sets
	 * them again.
	 */
	public static boolean
		fullScreen= false,
		keysLocked= false;

	/**
	 * Set in startApp so that the static onZeroKeyHeld can reach the running MIDlet.
	 */
	private static CNewsViewApp app= null;
	private ArticleListCanvas canvas= null;
	private int fontSize= 0;

	protected void startApp()
	{
		// The null check makes a resume after pauseApp reuse the canvas and skip reloading the
		// news.
		if(canvas == null)
		{
			app= this;
			ArticleListCanvas.loadColors();
			canvas= new ArticleListCanvas();
			canvas.listener= this;
			canvas.setEmptyMessage(LayoutConfig.text(145));
			loadNews(TextWrapper.normalize(LayoutConfig.resource("/news.txt")));
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{}

	protected void destroyApp(boolean unconditional)
	{}

	//----------------------------------------------------------------------------------
	//	loadNews(String) : the first line is the title, then items split by an empty line,
	//	each a header line, a text line and footer lines
	//----------------------------------------------------------------------------------
	private void loadNews(String news)
	{
		// A text with no LF gives start 0, so the whole text becomes the title and the loop adds
		// no item.
		int start= news.indexOf('\n') + 1;
		canvas.setTitle(news.substring(0, start > 0 ? start - 1 : news.length()));
		while(start > 0 && start < news.length())
		{
			int end= news.indexOf("\n\n", start);
			if(end < 0) end= news.length();
			// The "\n\n" appended means both line searches below always find an LF. The item "H"
			// becomes "H\n\n", giving header "H" with empty text and footer.
			String item= news.substring(start, end) + "\n\n";
			int headerEnd= item.indexOf('\n'), textEnd= item.indexOf('\n', headerEnd + 1);
			// Arguments go in the order text, footer, header. For "Head\nBody\nF1\nF2" that is
			// "Body", "F1\nF2", "Head".
			canvas.addItem(item.substring(headerEnd + 1, textEnd), item.substring(textEnd + 1).trim(), item.substring(0, headerEnd));
			// Skips the blank line. When end was set to the text length, start passes it and the
			// loop ends.
			start= end + 2;
		}
	}

	public void onAction(int action, ArticleListCanvas canvas)
	{
		switch(action)
		{
			case 2:
				canvas.setSelectedIndex(-1);
				return;
			case 3:
				// Cycles 0, 1, 2 and back to 0: from 2, (2 + 1) % 3 is 0.
				ArticleListCanvas.setFontSize(fontSize= (fontSize + 1) % 3);
				break;
			case 4:
				canvas.setSelectedIndex(0);
				return;
			case 5:
				canvas.bookmarkCount++;
				break;
			case 6:
				canvas.removeItem(canvas.selectedIndex);
				return;
			case 7:
				ArticleListCanvas.pageMode= !ArticleListCanvas.pageMode;
				break;
			// Action 1 (selection changed) and unknown codes end here, with no repaint.
			default:
				return;
		}
		canvas.repaint();
	}

	public static void onZeroKey(ArticleListCanvas canvas)
	{
		fullScreen= !fullScreen;
		canvas.setFullScreenMode(fullScreen);
		canvas.repaint();
	}

	public static void onZeroKeyHeld()
	{
		app.notifyDestroyed();
	}
}
