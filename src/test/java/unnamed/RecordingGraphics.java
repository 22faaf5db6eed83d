/*
 * Stands in for the screen during a test paint, recording calls instead of drawing. Each fillRect,
 * drawImage, drawString or drawChars appends a Call holding its arguments, together with the
 * colour and font set most recently. The tests then read calls in paint order, either through
 * texts() or by index. The clip size is fixed when the object is built, and a paint can use it to
 * decide where to stop.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics for the tests: it draws nothing and keeps, in order, the text, images and filled
 * rectangles that a paint asks for.
 */
final class RecordingGraphics extends Graphics
{
	/**
	 * For a fill, text and image are null and width holds the fill width; for images and text,
	 * width is 0.
	 */
	static final class Call
	{
		String text;
		Image image;
		int x, y, width, anchor, color;
		Font font;
	}

	final Vector calls= new Vector();
	private final int clipWidth, clipHeight;
	private int color;
	private Font font;

	RecordingGraphics(int width, int height)
	{
		clipWidth= width;
		clipHeight= height;
	}

	/** The text drawn, one string a call. */
	Vector texts()
	{
		Vector texts= new Vector();
		for(int i= 0; i < calls.size(); i++)
		{
			Call c= (Call) calls.elementAt(i);
			if(c.text != null) texts.addElement(c.text);
		}
		return texts;
	}

	private Call record(String text, Image image, int x, int y, int width, int anchor)
	{
		Call c= new Call();
		c.text= text;
		c.image= image;
		c.x= x;
		c.y= y;
		c.width= width;
		c.anchor= anchor;
		c.color= color;
		c.font= font;
		calls.addElement(c);
		return c;
	}

	public int getClipWidth() { return clipWidth; }
	public int getClipHeight() { return clipHeight; }
	public void setColor(int color) { this.color= color; }
	public void setFont(Font font) { this.font= font; }
	public void drawRect(int x, int y, int width, int height) {}
	/**
	 * Only x, y and width are kept; the fill's height is dropped.
	 */
	public void fillRect(int x, int y, int width, int height) { record(null, null, x, y, width, 0); }
	public void drawImage(Image image, int x, int y, int anchor) { record(null, image, x, y, 0, anchor); }
	public void drawString(String text, int x, int y, int anchor) { record(text, null, x, y, 0, anchor); }
	/**
	 * Goes through drawString, so text drawn from char arrays is recorded as a String.
	 */
	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) { drawString(new String(data, offset, length), x, y, anchor); }
}
