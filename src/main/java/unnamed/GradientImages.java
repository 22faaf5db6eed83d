package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical gradients, such as the title bar background.
 */
public final class GradientImages
{
	/**
	 * A new mutable image, each row one colour, running linearly from topColor in the first row to
	 * bottomColor in the last (red, green and blue each).
	 */
	public static Image create(int width, int height, int topColor, int bottomColor)
	{
		Image image= Image.createImage(width, height);
		Graphics g= image.getGraphics();
		for(int y= 0; y < height; y++)
		{
			int color= 0;
			for(int shift= 0; shift <= 16; shift+= 8)
			{
				int top= (topColor >> shift) & 0xFF;
				color|= (top + (((bottomColor >> shift) & 0xFF) - top) * y / Math.max(height - 1, 1)) << shift;
			}
			g.setColor(color);
			g.drawLine(0, y, width - 1, y);
		}
		return image;
	}
}
