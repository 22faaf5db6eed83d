package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text clean-up and plain word-wrapped drawing.
 */
public final class TextWrapper
{
	/**
	 * null gives an empty string; CR LF and a lone CR become LF, and a tab a space.
	 */
	public static String normalize(String text)
	{
		StringBuffer b= new StringBuffer();
		for(int i= 0; text != null && i < text.length(); i++)
		{
			char c= text.charAt(i);
			if(c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')
				continue;
			b.append(c == '\r' ? '\n' : c == '\t' ? ' ' : c);
		}
		return b.toString();
	}

	/**
	 * Draws text left-aligned from (x, y) in lines no wider than width, breaking after whole words
	 * at spaces and at LF, cutting a word wider than a line, and stopping before a line that would
	 * pass y + height.
	 */
	public static void draw(Graphics g, int x, int y, int width, int height, char[] text, Font font)
	{
		int bottom= y + height;
		int start= 0;
		while(start < text.length && y + font.getHeight() <= bottom)
		{
			// The line grows a character at a time while it fits; cut is the last word end seen.
			int end= start, cut= start;
			while(end < text.length && text[end] != '\n' && font.charsWidth(text, start, end - start + 1) <= width)
			{
				if(++end == text.length || text[end] == ' ' || text[end] == '\n')
					cut= end;
			}
			if(cut == start && text[start] != '\n')
				cut= Math.max(end, start + 1);

			g.drawChars(text, start, cut - start, x, y, Graphics.TOP | Graphics.LEFT);
			y+= font.getHeight();

			for(start= cut; start < text.length && text[start] == ' '; start++)
				/* do nothing */;
			if(start < text.length && text[start] == '\n')
				start++;
		}
	}
}
