/*
 * Each test starts the real MIDlet, drives its canvas with key events and reads back what it
 * draws. start launches MicroEmulator headless and waits for the first displayable, which must be
 * the ArticleListCanvas. paint flushes pending repaints and then paints once into a
 * RecordingGraphics the size of the canvas; the helpers below read titles, progress strip widths
 * and image sections from that record. reset puts back the static state (locks, full screen,
 * clock, page mode, font, direction), because it is shared by every test run in the same JVM.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import GMJnews.AppActionListener;
import GMJnews.CNewsViewApp;

/**
 * The news reader as the phone runs it: the MIDlet started headless in MicroEmulator, keys sent
 * to its canvas, and each paint read back through a RecordingGraphics.
 */
public class NewsReaderTest
{
	private MIDlet app;
	private ArticleListCanvas canvas;

	@Before
	public void start() throws Exception
	{
		// The system class loader is passed so that the MIDlet's classes are the same ones the
		// test sees; otherwise the cast below and the statics set in reset would refer to other
		// classes.
		Headless.main(new String[] { "--appclassloader", "system", "GMJnews.CNewsViewApp" });
		app= MIDletBridge.getCurrentMIDlet();
		Displayable current= null;
		// Waits at most 100 × 50 ms, about 5 s. If nothing is current by then, canvas stays null
		// and the test fails at its first use.
		for(int i= 0; i < 100 && (current= Display.getDisplay(app).getCurrent()) == null; i++)
			Thread.sleep(50);
		canvas= (ArticleListCanvas) current;
	}

	@After
	public void reset()
	{
		CNewsViewApp.keysLocked= false;
		// The clock is shared by every canvas: one that a test left on is turned off.
		if(MIDletBridge.getCurrentMIDlet() == app && titleLine().indexOf(':') > 0)
			press(Canvas.KEY_STAR);
		CNewsViewApp.fullScreen= false;
		ArticleListCanvas.pageMode= false;
		ArticleListCanvas.setFontSize(0);
		LayoutConfig.direction= 0;
	}

	private RecordingGraphics paint()
	{
		// Flushes repaints still pending from earlier keys before the direct paint into the
		// recording.
		canvas.serviceRepaints();
		RecordingGraphics g= new RecordingGraphics(canvas.getWidth(), canvas.getHeight());
		canvas.paint(g);
		return g;
	}

	private static RecordingGraphics.Call call(RecordingGraphics g, int index)
	{
		return (RecordingGraphics.Call) g.calls.elementAt(index);
	}

	/** The first call that drew an image, or text. */
	private static RecordingGraphics.Call first(RecordingGraphics g, boolean image)
	{
		// No bound: if no call matches, elementAt fails with ArrayIndexOutOfBoundsException.
		for(int i= 0; ; i++)
		{
			if(image ? call(g, i).image != null : call(g, i).text != null)
				return call(g, i);
		}
	}

	private String titleLine()
	{
		return (String) paint().texts().elementAt(0);
	}

	private void press(int key)
	{
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	/** A hold: a press, a wait past 900 ms, then a repeat where asked, and the release. */
	private void hold(int key, boolean repeat) throws InterruptedException
	{
		canvas.keyPressed(key);
		Thread.sleep(950);
		if(repeat) canvas.keyRepeated(key);
		canvas.keyReleased(key);
	}

	private Vector recordActions()
	{
		final Vector actions= new Vector();
		// Replaces the MIDlet as listener, so actions are only recorded. The app then no longer
		// changes the font, bookmark or page mode for those keys.
		canvas.listener= new AppActionListener()
		{
			public void onAction(int action, ArticleListCanvas source)
			{
				actions.addElement(new Integer(action));
			}
		};
		return actions;
	}

	@Test
	public void startShowsTheFirstNewsItemUnderTheTitle()
	{
		assertTrue(app instanceof CNewsViewApp);
		assertEquals(0, canvas.selectedIndex);
		RecordingGraphics g= paint();
		Vector texts= g.texts();
		assertEquals("Town News 1/4", texts.elementAt(0));
		assertEquals("Library opens on Sundays", texts.elementAt(1));
		assertEquals("Opening hours are 10:00 to 16:00.", texts.lastElement());

		// The title bar runs from the gradient's top colour to its bottom one.
		Image bar= first(g, true).image;
		int[] top= new int[1], bottom= new int[1];
		bar.getRGB(top, 0, 1, 0, 0, 1, 1);
		bar.getRGB(bottom, 0, 1, 0, bar.getHeight() - 1, 1, 1);
		// Getting the top row 0xFF88AAFF and the bottom row 0xFF000000 matches ColorPalette roles
		// 5 and 6 fed through GradientImages, with full alpha.
		assertEquals(0xFF88AAFF, top[0]);
		assertEquals(0xFF000000, bottom[0]);
	}

	@Test
	public void titleTooWideIsCutWithAnEllipsisBeforeTheCounter()
	{
		String title= "Weekly news from the town hall and the harbour";
		canvas.setTitle(title);
		String line= titleLine();
		assertTrue(line, line.endsWith("...1/4"));
		// "...1/4" is six characters, so what is left before it must be a leading part of the
		// title.
		assertTrue(line, title.startsWith(line.substring(0, line.length() - 6)));
	}

	@Test
	public void clearingTheListTellsTheListenerAndDrawsTheEmptyMessage()
	{
		Vector actions= recordActions();
		canvas.clearItems();
		assertEquals(1, actions.size());
		assertEquals(new Integer(1), actions.elementAt(0));
		Vector texts= paint().texts();
		assertEquals("Town News", texts.elementAt(0));
		assertEquals("No news to show.", texts.elementAt(1));
	}

	@Test
	public void emptyMessageBreaksAtLineBreaksAndSpacesCutsLongWordsAndStopsAtTheBottom()
	{
		String word= "abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz";
		canvas.clearItems();
		canvas.setEmptyMessage("One two\nthree " + word + " end");
		RecordingGraphics g= paint();
		Vector texts= g.texts();
		assertEquals("One two", texts.elementAt(1));
		assertEquals("three", texts.elementAt(2));
		StringBuffer joined= new StringBuffer();
		for(int i= 3; i < texts.size(); i++)
		{
			// This index assumes the paint's text calls form its last run, so it lands on the i-th
			// text.
			RecordingGraphics.Call c= call(g, g.calls.size() - texts.size() + i);
			assertTrue(c.text, c.font.stringWidth(c.text) <= canvas.getWidth() - 2);
			joined.append(c.text);
		}
		assertTrue(joined.toString(), joined.toString().startsWith(word) && joined.toString().endsWith("end"));

		// Lines stop before one that would pass the bottom.
		RecordingGraphics.Call second= call(g, g.calls.size() - texts.size() + 2);
		// A clip 3 pixels below the "three" line is too short for another whole line, so drawing
		// must stop after "three".
		int bottom= second.y + second.font.getHeight() + 3;
		g= new RecordingGraphics(canvas.getWidth(), bottom);
		canvas.paint(g);
		assertEquals("three", g.texts().lastElement());
	}

	@Test
	public void downPagesOnlyWhileTheItemOverflowsAndUpComesBack()
	{
		// getKeyCode turns the game actions into this device's key codes.
		int down= canvas.getKeyCode(Canvas.DOWN), up= canvas.getKeyCode(Canvas.UP);
		Vector shortItem= paint().texts();
		press(down);
		assertEquals(shortItem, paint().texts());

		canvas.setSelectedIndex(2);
		Vector page= paint().texts();
		press(down);
		Vector next= paint().texts();
		// One down step scrolls a line: the second body line now sits right under the title.
		assertEquals(page.elementAt(2), next.elementAt(1));
		press(down);
		assertEquals(page.elementAt(3), paint().texts().elementAt(1));
		press(up);
		assertEquals(next, paint().texts());
		press(up);
		assertEquals(page, paint().texts());

		// In page mode a step is a screen: the next page starts at the last line begun.
		press(Canvas.KEY_NUM7);
		page= paint().texts();
		press(down);
		assertEquals(page.lastElement(), paint().texts().elementAt(1));
		press(up);
		assertEquals(page, paint().texts());
	}

	private int progressWidth()
	{
		RecordingGraphics g= paint();
		for(int i= 0; i < g.calls.size(); i++)
		{
			RecordingGraphics.Call c= call(g, i);
			// Only fillRect leaves both text and image null. The strip is the fill at y 0 in
			// palette colour 8.
			if(c.text == null && c.image == null && c.y == 0 && c.color == ColorPalette.get(8))
				return c.width;
		}
		return -1;
	}

	@Test
	public void rightAndLeftMoveBetweenItemsWrapRoundAndMoveTheProgressStrip()
	{
		Vector actions= recordActions();
		press(canvas.getKeyCode(Canvas.LEFT));
		assertEquals("Town News 4/4", titleLine());
		// The widths fit width × index / (count − 1): index 3 of 4 gives the full width, and index
		// 1 gives a third.
		assertEquals(canvas.getWidth(), progressWidth());
		press(canvas.getKeyCode(Canvas.RIGHT));
		press(canvas.getKeyCode(Canvas.RIGHT));
		assertEquals("Town News 2/4", titleLine());
		assertEquals(canvas.getWidth() / 3, progressWidth());
		// One action per press, and the last one is 1, "selection changed".
		assertEquals(3, actions.size());
		assertEquals(new Integer(1), actions.lastElement());
	}

	@Test
	public void shortStarShowsTheClockBeforeTheCounterAndAnotherHidesIt()
	{
		press(Canvas.KEY_STAR);
		assertTrue(titleLine(), titleLine().matches("Town News \\d\\d:\\d\\d 1/4"));
		press(Canvas.KEY_STAR);
		assertEquals("Town News 1/4", titleLine());
	}

	@Test
	public void holdingPoundLocksTheKeysUntilItIsHeldAgain() throws Exception
	{
		// The repeat during the hold is what locks the keys; the RIGHT press that follows must
		// change nothing.
		hold(Canvas.KEY_POUND, true);
		Vector texts= paint().texts();
		assertEquals("Town News", texts.elementAt(0));
		assertEquals("Keys locked. Hold # to unlock.", texts.elementAt(1));
		press(canvas.getKeyCode(Canvas.RIGHT));
		hold(Canvas.KEY_POUND, false);
		// Still 1/4, so the RIGHT press made while locked was ignored.
		assertEquals("Town News 1/4", titleLine());
	}

	@Test
	public void numberKeysAndFireGoToTheEndsChangeTheFontAndBookmark()
	{
		press(Canvas.KEY_NUM9);
		assertEquals("Town News 4/4", titleLine());
		press(Canvas.KEY_NUM1);
		assertEquals("Town News 1/4", titleLine());
		press(Canvas.KEY_NUM3);
		// Font size goes from 0 to 1 through onAction, and it shows as Font.SIZE_MEDIUM.
		assertEquals(Font.SIZE_MEDIUM, first(paint(), false).font.getSize());
		press(canvas.getKeyCode(Canvas.FIRE));
		assertTrue(paint().texts().contains(" #1"));
		// Without its right arrow the title bar still shows the tag.
		canvas.rightArrow= null;
		assertTrue(paint().texts().contains(" #1"));
	}

	@Test
	public void holdingStarRemovesTheItemShownAndLeavesTheClockAlone() throws Exception
	{
		hold(Canvas.KEY_STAR, true);
		Vector texts= paint().texts();
		assertEquals("Town News 1/3", texts.elementAt(0));
		assertEquals("New bus line to the harbour", texts.elementAt(1));
	}

	@Test
	public void zeroTurnsFullScreenOnAndOffAndHoldingItEndsTheMidlet() throws Exception
	{
		int height= canvas.getHeight();
		press(Canvas.KEY_NUM0);
		assertTrue(canvas.getHeight() > height);
		press(Canvas.KEY_NUM0);
		assertEquals(height, canvas.getHeight());
		// The hold ends the MIDlet without leaving full screen on, and the bridge no longer
		// reports this app as current.
		hold(Canvas.KEY_NUM0, true);
		assertFalse(CNewsViewApp.fullScreen);
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * Each row's blue byte is its row number, 0 to 199; the colour argument's red or green marks
	 * which image it is.
	 */
	private static Image striped(int color)
	{
		Image image= Image.createImage(40, 200);
		Graphics g= image.getGraphics();
		for(int y= 0; y < 200; y++)
		{
			g.setColor(color | y);
			g.drawLine(0, y, 39, y);
		}
		return image;
	}

	/**
	 * What a paint shows below the title: H, B and F for the header, body and footer text, L and
	 * U for the lower and upper image with the row at their top, each with its y.
	 */
	private String sections()
	{
		StringBuffer b= new StringBuffer();
		RecordingGraphics g= paint();
		for(int i= 0; i < g.calls.size(); i++)
		{
			RecordingGraphics.Call c= call(g, i);
			int[] top= new int[1];
			// y above 10 leaves out the title bar. Each section is keyed by its first character.
			if(c.y > 10 && c.text != null)
				b.append(c.text.charAt(0)).append(c.y).append(' ');
			else if(c.y > 10 && c.image != null)
			{
				c.image.getRGB(top, 0, 1, 0, 0, 1, 1);
				// Red in the top pixel means the lower image. The low byte is the stripe row that
				// sits at its top.
				b.append((top[0] & 0xFF0000) != 0 ? 'L' : 'U').append(top[0] & 0xFF).append('@').append(c.y).append(' ');
			}
		}
		return b.toString();
	}

	/** Presses the key until the picture stops changing; gives each picture's first section, once a run. */
	private String walk(int key)
	{
		StringBuffer firsts= new StringBuffer();
		String picture= sections(), last= null;
		// Stops when two pictures in a row are equal, or after 100 presses.
		for(int i= 0; i < 100 && !picture.equals(last); i++)
		{
			// Repeats collapse to one letter: first sections H, H, L, B, U give "HLBU".
			if(firsts.length() == 0 || firsts.charAt(firsts.length() - 1) != picture.charAt(0))
				firsts.append(picture.charAt(0));
			press(key);
			last= picture;
			picture= sections();
		}
		return firsts.toString();
	}

	@Test
	public void withImagesDownStepsThroughEachSectionInTurnAndUpWalksBack()
	{
		canvas.clearItems();
		canvas.addItem("Body", "Footer", "Header");
		canvas.setLowerImage(striped(0xFF0000));
		canvas.setUpperImage(striped(0x00FF00));
		String first= sections();
		assertEquals("HLBU", walk(canvas.getKeyCode(Canvas.DOWN)));
		// At the bottom of the walk the footer is in view.
		assertTrue(sections().indexOf('F') > 0);
		assertEquals("UBLH", walk(canvas.getKeyCode(Canvas.UP)));
		assertEquals(first, sections());
	}

	@Test
	public void positiveDirectionAnchorsTheLinesToTheRightEdge()
	{
		LayoutConfig.direction= 1;
		RecordingGraphics g= paint();
		for(int i= 0; i < g.calls.size(); i++)
		{
			RecordingGraphics.Call c= call(g, i);
			if(c.text != null)
				assertTrue(c.text, (c.anchor & Graphics.RIGHT) != 0 && (c.y == 5 || c.x == canvas.getWidth() - 6));
		}
	}

	@Test
	public void itemWithoutHeaderOrFooterShowsItsTextWithLineBreaksAndTabsMadePlain()
	{
		canvas.clearItems();
		// The two-argument addItem is given no footer or header, so only the title and the three
		// body lines are drawn.
		canvas.addItem("One\r\nTwo\rThree\tFour", null);
		Vector texts= paint().texts();
		assertEquals(4, texts.size());
		assertEquals("Town News 1/1", texts.elementAt(0));
		assertEquals("One", texts.elementAt(1));
		assertEquals("Two", texts.elementAt(2));
		assertEquals("Three Four", texts.elementAt(3));
	}
}
