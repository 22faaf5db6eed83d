package unnamed;

/**
 * The program's colours, by role: 1 background, 2 body text, 3 border, 4 title, 5 gradient top,
 * 6 gradient bottom, 7 accent, 8 progress, 9 track, 11 date. 0 and 10 are not used.
 */
public final class ColorPalette
{
	private static final int[] colors=
	{
		0x000000, 0xFFFFFF, 0x000000, 0x0000FF, 0x000000, 0x88AAFF,
		0x000000, 0x88AAFF, 0x446688, 0x000080, 0x000000, 0x0000FF
	};

	public static int get(int id)
	{
		return colors[id];
	}
}
