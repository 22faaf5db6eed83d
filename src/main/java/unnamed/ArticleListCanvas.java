/*
 * Shows one news item at a time from a list on a MIDP Canvas, with a title bar for the position
 * ("3/12"), an optional clock and a bookmark count. Below the bar it pages through the item's
 * header text, the image set by setLowerImage, the body text, the image set by setUpperImage and
 * then the footer. paint lays out the current page and records where the next page starts
 * (visibleEnd, lowerImageEnd, upperImageEnd) and whether content overflows. pageDown pushes those
 * values onto three offset stacks and pageUp pops them, so paint must run before paging. Key
 * events become listener action codes, and timestamps turn long holds of #, * and 0 into separate
 * actions.
 */
package unnamed;

import GMJnews.AppActionListener;
import GMJnews.CNewsViewApp;

import java.util.Calendar;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArticleListCanvas extends Canvas
{

	/**
	 * Set by paint when the last drawn line plus a 5 px margin would pass the bottom; pageDown
	 * does nothing while this is false.
	 */
	private boolean overflowing= false;
	/**
	 * Read by paint to decide whether to draw the arrow images and to reserve their width from the
	 * title space.
	 */
	private boolean leftArrowVisible= true, rightArrowVisible= true;
	/**
	 * Clip size captured at the start of each paint and used for all layout in that pass.
	 */
	public int clipHeight= 0, clipWidth= 0;

	//----------------------------------------------------------------------------------
	//	VISUAL DATA
	//----------------------------------------------------------------------------------
	private String emptyMessage;
	public String title;
	/**
	 * When positive, paint draws " #n" at the right end of the title bar and narrows the space
	 * left for the title.
	 */
	public int bookmarkCount;

	/**
	 * Default colors used until loadColors replaces them from ColorPalette; they are static, so
	 * every instance shares them.
	 */
	private static int backgroundColor= 0xFFFFFF;

	private static int
		accentColor= 0x88AAFF,
		progressColor= 0x446688;

	private static int
		titleColor= 0x000000,
		dateColor= 0x0000FF,
		bodyTextColor= 0x000000,
		borderColor= 0x0000FF,
		trackColor= 0x000080;

	private static int gradientTopColor= 0x88AAFF;
	private static int gradientBottomColor= 0x000000;

	//----------------------------------------------------------------------------------
	//	FONTS
	//----------------------------------------------------------------------------------
	private static Font
		titleFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
		boldFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
		bodyFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	//----------------------------------------------------------------------------------
	//	BITMAPS
	//----------------------------------------------------------------------------------
	public Image leftArrow= null;
	/**
	 * Loaded from resources in the constructor; they stay null if loading fails, and paint checks
	 * for null before drawing.
	 */
	public Image rightArrow= null;

	//----------------------------------------------------------------------------------
	//	DATA
	//----------------------------------------------------------------------------------
	public StringBuffer titleBuffer= new StringBuffer();
	/**
	 * Holds NewsItem entries in display order.
	 */
	private Vector items= new Vector();
	/**
	 * Index of the shown item, -1 while the list is empty; paint draws the item view only when it
	 * is not -1.
	 */
	public int selectedIndex= -1;

	/**
	 * pageOffsets holds character offsets into header, body and footer taken as one run, and its
	 * top is where the current page starts. The two image stacks hold pixel offsets into their
	 * images. Empty stacks mean the top of the item.
	 */
	private Stack
		pageOffsets= new Stack(),
		upperImageOffsets= new Stack(),
		lowerImageOffsets= new Stack();

	//----------------------------------------------------------------------------------
	//	LISTENER
	//----------------------------------------------------------------------------------
	public AppActionListener listener;

	//----------------------------------------------------------------------------------
	//	MISC
	//----------------------------------------------------------------------------------
	private Image upperImage= null, lowerImage= null;

	/**
	 * Static, so the clock setting and its ticker are shared by every instance of this canvas.
	 */
	private static boolean
		clockVisible= false,
		navigationEnabled= true;

	private static ClockTicker clockTicker= null;

	/**
	 * Computed by paint: visibleEnd is the character offset where the next page starts, and the
	 * image ends are the pixel offsets pageDown pushes for the images.
	 */
	private int
		visibleEnd= 0,
		upperImageEnd= 0,
		lowerImageEnd= 0;

	/**
	 * Time in ms when #, * or 0 went down; 0 means no hold is pending. A repeat or release more
	 * than 900 ms later counts as a long press.
	 */
	private long
		hashPressTime= 0,
		starPressTime= 0,
		zeroPressTime= 0;

	/**
	 * When true, pageDown moves by a screen; when false, it moves one text line or one line height
	 * of image.
	 */
	public static boolean pageMode= false;

	/**
	 * Applies the app's full-screen setting each time the canvas is shown; a Throwable from
	 * setFullScreenMode is swallowed.
	 */
	public final void showNotify()
	{
		super.showNotify();
		try
		{
			setFullScreenMode(CNewsViewApp.fullScreen);
		}
		catch(Throwable t)
		{}
	}

	//----------------------------------------------------------------------------------
	//	setSelectedIndex(int) : sets selected item index
	//----------------------------------------------------------------------------------
	public final void setSelectedIndex(int v)
	{
		try
		{
			// Out-of-range values select the last item; for example, with 5 items, 7 or -3 both
			// give 4, and with no items the result is -1.
			selectedIndex= v > -1 && v < items.size() ? v : items.size() - 1;
			if(listener != null)
			{
				listener.onAction(1, this);
			}
			// Clears all scroll state so the newly selected item starts at its top.
			pageOffsets.setSize(0);
			upperImageOffsets.setSize(0);
			lowerImageOffsets.setSize(0);
			upperImageEnd= 0;
			lowerImageEnd= 0;
			repaint();
		}
		catch(Throwable t)
		{}
	}

	//----------------------------------------------------------------------------------
	//	setEmptyMessage(String) : sets the message to draw in paint when empty
	//----------------------------------------------------------------------------------
	public final void setEmptyMessage(String text)
	{
		emptyMessage= text;
		repaint();
	}

	//----------------------------------------------------------------------------------
	//	setTitle(String) : sets title for list
	//----------------------------------------------------------------------------------
	public final void setTitle(String title)
	{
		this.title = title;
		repaint();
	}

	//----------------------------------------------------------------------------------
	//	setUpperImage(Image) : sets top image & repaints
	//----------------------------------------------------------------------------------
	public final void setUpperImage(Image image)
	{
		upperImage= image;
		// Image heights change where pages fall, so the recorded page stacks are dropped.
		lowerImageOffsets.setSize(0);
		pageOffsets.setSize(0);
		upperImageOffsets.setSize(0);
		repaint();
	}

	//----------------------------------------------------------------------------------
	//	setLowerImage(Image) : sets bottom image & repaints
	//----------------------------------------------------------------------------------
	public final void setLowerImage(Image image)
	{
		lowerImage= image;
		lowerImageOffsets.setSize(0);
		pageOffsets.setSize(0);
		upperImageOffsets.setSize(0);
		repaint();
	}

	//----------------------------------------------------------------------------------
	//	Constructor
	//----------------------------------------------------------------------------------
	public ArticleListCanvas()
	{
		// A missing or unreadable resource leaves both arrows null, and paint skips them.
		try{ leftArrow= Image.createImage("/left.png"); rightArrow= Image.createImage("/right.png"); }catch(Throwable t){}
	}
	
	/**
	 * 0 selects small fonts, 1 medium and any other value large. The change is static and shows on
	 * the next paint of any instance.
	 */
	public static void setFontSize(int size)
	{
		if(size == 0)
		{
			titleFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			boldFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			bodyFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
		else if(size == 1)
		{
			titleFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			boldFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			bodyFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
		else
		{
			titleFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			boldFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			bodyFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		}
	}
	
	/**
	 * Copies fixed ColorPalette slots into the static colors; call it before painting for the new
	 * colors to show.
	 */
	public static void loadColors()
	{
		backgroundColor			= ColorPalette.get(1);
		titleColor				= ColorPalette.get(4);
		bodyTextColor			= ColorPalette.get(2);
		dateColor				= ColorPalette.get(11);
		accentColor				= ColorPalette.get(7);
		progressColor			= ColorPalette.get(8);
		gradientTopColor		= ColorPalette.get(5);
		gradientBottomColor		= ColorPalette.get(6);
		trackColor				= ColorPalette.get(9);
		borderColor				= ColorPalette.get(3);
	}

	//----------------------------------------------------------------------------------
	//	paint(Graphics) : draws list
	//----------------------------------------------------------------------------------
	public final void paint(Graphics g)
	{
		// Any error while painting is printed and swallowed, so a failed pass leaves whatever was
		// drawn so far.
		try
		{
			clipHeight= g.getClipHeight();
			clipWidth= g.getClipWidth();

			//	scrollEnd : last drawn character, headerEnd : length of the header text
			int scrollEnd= 0, headerEnd= 0;
			boolean visibleEndFound= false;
			// Reset each pass; only the item branch below sets it again, so an empty or locked
			// view never allows pageDown.
			overflowing= false;

			//	- - - - - - - -
			//	Background
			//	- - - - - - - -
			g.setColor(backgroundColor);
			g.fillRect(0, 0, clipWidth, clipHeight);

			//	- - - - - - - -
			//	Accent bar
			//	- - - - - - - -
			g.setColor(accentColor);
			// The 4 px bar at the top doubles as a progress bar through the list.
			g.fillRect(0, 0, clipWidth, 4);

			// While keys are locked, the item view is replaced by the empty-view branch, which
			// shows lock text instead.
			if(selectedIndex > -1 && !CNewsViewApp.keysLocked)
			{
				g.setColor(trackColor);
				g.drawRect(0, 0, clipWidth - 1, 3);
				// With a single item there is no progress to show, and the size - 1 divisor would
				// be zero.
				if(items.size() > 1)
				{
					g.setColor(progressColor);
					// The fill width scales the index to the full width; for example, with 5
					// items, index 2 and width 176, it is 2*176/4 = 88 px.
					g.fillRect(0, 0, (selectedIndex * clipWidth) / (items.size() - 1), 4);
					g.setColor(trackColor);
					g.drawRect(0, 0, ((selectedIndex * clipWidth) / (items.size() - 1)) - 1, 3);
				}

				NewsItem item= (NewsItem) items.elementAt(selectedIndex);

				//	- - - - - - - -
				//	Top bar
				//	- - - - - - - -
				g.drawImage(GradientImages.create(clipWidth, titleFont.getHeight() + 3, gradientTopColor, gradientBottomColor), 1, 4, Graphics.TOP | Graphics.LEFT);

				if(rightArrow != null && rightArrowVisible)
				{
					int arrowX= clipWidth - rightArrow.getWidth();
					g.drawImage(rightArrow, arrowX, 5 + ((titleFont.getHeight() - leftArrow.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
				}
				// The title starts after the left arrow when that arrow is drawn, otherwise 2 px
				// from the edge.
				int textX= 2;
				if(leftArrow != null && leftArrowVisible)
				{
					g.drawImage(leftArrow, 2, 5 + ((titleFont.getHeight() - leftArrow.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
					textX= 2 + leftArrow.getWidth();
				}

				g.setColor(titleColor);
				g.setFont(titleFont);

				titleBuffer.setLength(0);
				
				if(clockVisible)
				{
					// Prefixes the counter with a zero-padded 24-hour time; for example, 9:05
					// becomes "09:05 ".
					Calendar cal= Calendar.getInstance();
					int c= cal.get(Calendar.HOUR_OF_DAY);
					if(c < 10) titleBuffer.append('0');
					titleBuffer.append(c);
					titleBuffer.append(':');
					if((c= cal.get(Calendar.MINUTE)) < 10) titleBuffer.append('0');
					titleBuffer.append(c);
					titleBuffer.append(' ');
				}

				// Counter text, for example "3/12", shown after the title.
				titleBuffer.append(selectedIndex + 1);
				titleBuffer.append('/');
				titleBuffer.append(items.size());

				if(title != null)
				{
					// Width left for the title: the clip minus room for "...", the clock and
					// counter text already in the buffer, a 2 px margin, each shown arrow and the
					// bookmark label.
					int available= clipWidth - titleFont.stringWidth("...") - titleFont.stringWidth(titleBuffer.toString()) - 2;
					if(leftArrowVisible && leftArrow != null)
					{
						available-= leftArrow.getWidth();
					}
					if(rightArrowVisible && rightArrow != null)
					{
						available-= rightArrow.getWidth();
					}
					if(bookmarkCount > 0)
					{
						available-= boldFont.stringWidth(new StringBuffer().append(" #").append(bookmarkCount).toString());
					}
					// When the title does not fit, j shrinks until the first j chars are narrower
					// than the space left; those chars go in front and "..." goes right after
					// them, giving for example "Long headl...3/12".
					if(titleFont.stringWidth(title) > available)
					{
						char[] t= title.toCharArray();
						int j;
						// Stops at j = 0 if not even one character fits, leaving just "..." before
						// the counter.
						for(j= title.length(); j > 0 && titleFont.charsWidth(t, 0, j) >= available; j--)
							/* do nothing */;
						titleBuffer.insert(0, new String(t, 0, j));
						titleBuffer.insert(j, "...");
					}
					else
					{
						// When it fits, the title and a space go before the counter, for example
						// "Headline 3/12".
						titleBuffer.insert(0, title);
						titleBuffer.insert(title.length(), ' ');
					}
				}

				// A positive LayoutConfig.direction anchors the text at its right end, mirrored by
				// textX from the right edge; otherwise it is anchored at its left end at textX.
				if(LayoutConfig.direction > 0)
					g.drawString(titleBuffer.toString(), clipWidth - textX, 5, Graphics.RIGHT | Graphics.TOP);
				else
					g.drawString(titleBuffer.toString(), textX, 5, Graphics.TOP | Graphics.LEFT);

				if(bookmarkCount > 0)
				{
					// The label is placed left of the right arrow when that arrow is shown; with a
					// positive direction the x is mirrored like the title.
					int bookmarkX= clipWidth - boldFont.stringWidth(new StringBuffer().append(" #").append(bookmarkCount).toString()) - 2;
					if(rightArrowVisible && rightArrow != null)
					{
						bookmarkX-= rightArrow.getWidth();
					}
					if(LayoutConfig.direction > 0)
						g.drawString(new StringBuffer().append(" #").append(bookmarkCount).toString(), clipWidth - bookmarkX, 5, Graphics.RIGHT | Graphics.TOP);
					else
						g.drawString(new StringBuffer().append(" #").append(bookmarkCount).toString(), bookmarkX, 5, Graphics.TOP | Graphics.LEFT);
				}

				// Top of the content area: the 4 px accent bar plus the title bar height plus 2
				// px.
				int start= 4 + (titleFont.getHeight() + 2);
				// The top of each stack is the current position; an empty stack means 0.
				int pageOffset= pageOffsets.empty() ? 0 : ((Integer) pageOffsets.peek()).intValue();
				int lowerImageOffset= lowerImageOffsets.empty() ? 0 : ((Integer) lowerImageOffsets.peek()).intValue();
				int upperImageOffset= upperImageOffsets.empty() ? 0 : ((Integer) upperImageOffsets.peek()).intValue();

				// pageOffset advances while the header is drawn, so the page start is kept for
				// mapping into body and footer and for the scroll knob.
				int oldPageOffset= pageOffset;
				int y= start + 2;

				// True when the current page starts inside a non-empty header; it decides whether
				// the separator rule is drawn.
				boolean headerVisible= item.headerLength() > 0 && pageOffset < item.headerLength();

				//	- - - - - - - -
				//	Header
				//	- - - - - - - -
				if(item.header != null)
				{
					g.setFont(bodyFont);
					g.setColor(bodyTextColor);

					char[] t= item.header.toCharArray();
					int length= t.length;
					// headerEnd holds the header's length, so body and footer offsets can be taken
					// as one run after it.
					headerEnd= length;
					int lineHeight= bodyFont.getHeight();

					// Word wrap: each pass finds the next word, capped at 50 chars. If the line up
					// to a following space still fits, it grows and scanning continues; otherwise
					// the line ends at the last fitting word, or is cut by characters when a
					// single word is too wide, and is then drawn.
					if(pageOffset < length)
					{
						int lineEnd= pageOffset, lineStart= pageOffset;
						while(pageOffset < length && y < clipHeight)
						{
							int pos;

							//	skip spaces and line breaks
							for(pos= pageOffset; pos < length && (t[pos] == ' ' || t[pos] == '\n' || t[pos] == '\r'); pos++)
								/* do nothing */;

							//	advance
							for(; pos < length && t[pos] != ' ' && t[pos] != '\n' && t[pos] != '\r' && (pos - pageOffset) < 50; pos++)
								/* do nothing */;
							// Keeps pos on the last character when the scan reached the end of the
							// text.
							if(pos == length) pos--;

							// The candidate line through this word and its trailing space fits, so
							// the break point moves to that space and the next word is tried.
							if ( pos < length - 1 && bodyFont.charsWidth(t, lineStart, pos - lineStart + 1) < (clipWidth - 4) - 2  && t[pos] == ' ')
							{
								lineEnd= pos;
								pageOffset= pos;
								continue;
							}

							if ( bodyFont.charsWidth(t, lineStart, pos - lineStart) > (clipWidth - 4) - 2 )
							{
								// lineEnd equal to lineStart means no earlier word fits on the
								// line, so the long word is cut at the last character that fits.
								if ( lineEnd == lineStart )
								{
									for ( lineEnd= pos; bodyFont.charsWidth(t, lineStart, lineEnd - lineStart + 1) > (clipWidth - 4) - 2; lineEnd--);
								}
							}
							else
							{
								lineEnd= pos;
							}

							// A line ending on a line break is drawn without that break character.
							if(t[lineEnd] == '\r' || t[lineEnd] == '\n') lineEnd--;
			
							if ( LayoutConfig.direction > 0 )
								g.drawChars(t, lineStart, lineEnd - lineStart + 1, clipWidth - 2 - 4, y, Graphics.TOP | Graphics.RIGHT);
							else
								g.drawChars(t, lineStart, lineEnd - lineStart + 1, 2, y, Graphics.TOP | Graphics.LEFT);

							y+= lineHeight;
			
							//	for next iteration
							if(lineEnd == length - 1) break;
			
							// Spaces after a line break are skipped so the next line does not
							// start with blanks.
							for(pos= lineEnd + 1; pos < length - 1 && t[pos] == ' '; pos++)
								/* do nothing */;
							lineEnd= lineStart= pageOffset= pos;
			
							//	collapse repeated newlines
							if ( t[pageOffset] == '\n' || t[pageOffset] == '\r' )
							{
								for ( ; pageOffset < length && ( t[pageOffset] == '\n' || t[pageOffset] == '\r' ); pageOffset++ )
								{}
								if
								(
									pageOffset > 4 && pageOffset < length &&
									( t[pageOffset] == '\n' || t[pageOffset] == '\r' ) && ( t[pageOffset - 1] == '\n' || t[pageOffset - 1] == '\r' )
								)
									y+= lineHeight + 5;

								lineEnd= lineStart= pageOffset;
							}
			
							// In page mode the next page starts at the last line that begins on
							// screen. Otherwise it starts at the second line, so pageDown moves
							// one line.
							if(pageMode)
							{
								if(y < clipHeight)
									visibleEnd= pageOffset;
							}
							else
							{
								if(!visibleEndFound) // first loop
								{
									visibleEndFound= true;
									visibleEnd= pageOffset;
								}
							}

						}
					}

					// In page mode, if the header ended above the bottom, the next page starts at
					// the body.
					if(pageMode && y < clipHeight)
					{
						visibleEnd= item.headerLength();
					}
					// scrollEnd marks how far text was laid out on this page, for sizing the
					// scroll knob.
					scrollEnd= pageOffset;
				}

				//	- - - - - - - -
				//	Lower image
				//	- - - - - - - -
				if(lowerImage != null && lowerImageOffset < lowerImage.getHeight() && y < clipHeight)
				{
					int h= clipHeight - y;
					if(lowerImage.getHeight() - lowerImageOffset < h) h= lowerImage.getHeight() - lowerImageOffset;
					// The slice is drawn through an offscreen image filled with the background,
					// which crops the source to h rows; its width leaves room for the 4 px scroll
					// bar.
					Image i= Image.createImage(clipWidth - 4 - 2, h);
					Graphics ig= i.getGraphics();
					ig.setColor(backgroundColor);
					ig.fillRect(0, 0, clipWidth - 4 - 2, h);
					ig.drawImage(lowerImage, 0, -lowerImageOffset, Graphics.TOP | Graphics.LEFT);

					g.drawImage(i, 2, y, Graphics.TOP | Graphics.LEFT);
					// Next image page: in page mode, the part shown now; otherwise one text line
					// further. For example, on a 160 px screen with the image at y 100, page mode
					// advances 60 px.
					lowerImageEnd= lowerImageOffset + (pageMode ? clipHeight - y : bodyFont.getHeight());
					y+= h;
				}

				// A 2 px rule, with 5 px of vertical space in all, separates the header or image
				// from the body.
				if((y < clipHeight && headerVisible) || (lowerImage != null && lowerImageOffset < lowerImage.getHeight()))
				{
					y+= 2;
					g.fillRect(2, y, clipWidth - 4 - 4, 2);
					y+= 3;
				}

				//	- - - - - - - -
				//	Body
				//	- - - - - - - -
				g.setFont(boldFont);
				g.setColor(dateColor);
				char[] t= item.body.toCharArray();

				int bodyPos;
				// Maps the page start into the body: a start inside the header draws the body from
				// 0; otherwise, with headerEnd 120 and a start of 150, the body is drawn from char
				// 30.
				if(oldPageOffset < headerEnd)
				{
					bodyPos= 0;
					// No header line set where the next page starts, so without page mode the next
					// one-line step lands at the start of the body.
					if(!pageMode && !visibleEndFound)
					{
						visibleEndFound= true;
						visibleEnd= headerEnd;
					}
				}
				else
				{
					bodyPos= oldPageOffset - headerEnd;
				}

				int bodyLength= t.length;
				int lineHeight= boldFont.getHeight();

				// Once the upper image has begun to scroll, the body is above the screen and is
				// not drawn.
				if(bodyPos <= bodyLength && upperImageOffset == 0)
				{
					int lineEnd= bodyPos, lineStart= bodyPos;
					while(bodyPos < bodyLength && y < clipHeight)
					{
						int pos;

						//	skip spaces
						for(pos= bodyPos; pos < bodyLength - 1 && t[pos] == ' '; pos++)
							/* do nothing */;

						//	advance
						for(; pos < bodyLength && t[pos] != ' ' && t[pos] != '\n' && t[pos] != '\r' && (pos - bodyPos) < 50; pos++)
							/* do nothing */;
						// Same wrap steps as the header, except that only spaces, not line breaks,
						// are skipped before a word.
						if(pos == bodyLength) pos--;

						if ( pos < bodyLength - 1 && boldFont.charsWidth(t, lineStart, pos - lineStart + 1) < (clipWidth - 4) - 2  && t[pos] == ' ' )
						{
							lineEnd= pos;
							bodyPos= pos;
							continue;
						}

						if ( boldFont.charsWidth(t, lineStart, pos - lineStart + 1) > (clipWidth - 4) - 2 )
						{
							if ( lineEnd == lineStart )
							{
								for ( lineEnd= pos; boldFont.charsWidth(t, lineStart, lineEnd - lineStart + 1) > (clipWidth - 4) - 2; lineEnd--);
							}
						}
						else
						{
							lineEnd= pos;
						}

						if(t[lineEnd] == '\r' || t[lineEnd] == '\n') lineEnd--;
			
						if ( LayoutConfig.direction > 0 )
							g.drawChars(t, lineStart, lineEnd - lineStart + 1, clipWidth - 2 - 4, y, Graphics.TOP | Graphics.RIGHT);
						else
							g.drawChars(t, lineStart, lineEnd - lineStart + 1, 2, y, Graphics.TOP | Graphics.LEFT);

						y+= lineHeight;
	
						//	for next iteration
						if(lineEnd == bodyLength - 1) break;
	
						for(pos= lineEnd + 1; pos < bodyLength - 1 && t[pos] == ' '; pos++)
							/* do nothing */;
						lineEnd= lineStart= bodyPos= pos;
	
						//	collapse repeated newlines
						if ( t[bodyPos] == '\n' || t[bodyPos] == '\r' )
						{
							for ( ; bodyPos < bodyLength && ( t[bodyPos] == '\n' || t[bodyPos] == '\r' ); bodyPos++ )
							{}
							if
							(
								bodyPos > 4 && bodyPos < bodyLength &&
								( t[bodyPos] == '\n' || t[bodyPos] == '\r' ) && ( t[bodyPos - 1] == '\n' || t[bodyPos - 1] == '\r' )
							)
								y+= lineHeight + 5;

							lineEnd= lineStart= bodyPos;
						}
	
						// Offsets stored in visibleEnd are made global again by adding headerEnd.
						if(pageMode)
						{
							if(y < clipHeight)
								visibleEnd= bodyPos + headerEnd;
						}
						else
						{
							if(!visibleEndFound) // first loop
							{
								visibleEndFound= true;
								visibleEnd= bodyPos + headerEnd;
							}
						}

					}
					scrollEnd= bodyPos + headerEnd;
				}

				// In page mode, if the body ended on screen, the next page starts at the footer's
				// first character.
				if ( pageMode && y < clipHeight )
				{
					visibleEnd= item.headerLength() + item.body.length();
				}

				//	- - - - - - - -
				//	Upper image
				//	- - - - - - - -
				if ( upperImage != null && upperImageOffset < upperImage.getHeight() && y < clipHeight )
				{
					int h= clipHeight - y;
					if(upperImage.getHeight() - upperImageOffset < h) h= upperImage.getHeight() - upperImageOffset;
					Image i= Image.createImage(clipWidth - 4 - 2, h);
					Graphics ig= i.getGraphics();
					ig.setColor(backgroundColor);
					ig.fillRect(0, 0, clipWidth - 4 - 2, h);
					ig.drawImage(upperImage, 0, -upperImageOffset, Graphics.TOP | Graphics.LEFT);

					g.drawImage(i, 2, y, Graphics.TOP | Graphics.LEFT);
					upperImageEnd= upperImageOffset + (pageMode ? clipHeight - y : bodyFont.getHeight());
					y+= h;
				}

				//	- - - - - - - - - - - -
				//	Footer
				//	- - - - - - - - - - - -
				g.setColor(bodyTextColor);
				g.setFont(bodyFont);

				// Maps the page start into the footer; a start before the footer draws it from 0,
				// and without page mode the next step lands at the footer's start.
				int footerPos;
				if(oldPageOffset < (bodyLength + headerEnd))
				{
					footerPos= 0;
					if(!pageMode && !visibleEndFound)
					{
						visibleEndFound= true;
						visibleEnd= bodyLength + headerEnd;
					}
				}
				else
				{
					footerPos= oldPageOffset - (bodyLength + headerEnd);
				}

				// Footer text in the body font. Here the fitting case falls through without
				// continue, so scrollEnd is updated on every pass.
				t= item.footer.toCharArray();
				int footerLength= t.length;
				lineHeight= bodyFont.getHeight();

				int lineEnd= footerPos, lineStart= footerPos;
				while(footerPos < footerLength && y < clipHeight)
				{
					int pos;

					//	skip spaces
					for(pos= footerPos; pos < footerLength - 1 && t[pos] == ' '; pos++)
						/* do nothing */;

					//	advance
					for(; pos < footerLength && t[pos] != ' ' && t[pos] != '\n' && t[pos] != '\r' && (pos - footerPos) < 50; pos++)
						/* do nothing */;
					if(pos == footerLength) pos--;

					if ( pos < footerLength - 1 && bodyFont.charsWidth(t, lineStart, pos - lineStart + 1) < (clipWidth - 4) - 2  && t[pos] == ' ' )
					{
						lineEnd= pos;
						footerPos= pos;
					}
					else
					{
						if ( bodyFont.charsWidth(t, lineStart, pos - lineStart) > (clipWidth - 4) - 2 )
						{
							if ( lineEnd == lineStart )
							{
								for ( lineEnd= pos; bodyFont.charsWidth(t, lineStart, lineEnd - lineStart + 1) > (clipWidth - 4) - 2; lineEnd--);
							}
						}
						else
						{
							lineEnd= pos;
						}

						if(t[lineEnd] == '\r' || t[lineEnd] == '\n') lineEnd--;
			
						if ( LayoutConfig.direction > 0 )
							g.drawChars(t, lineStart, lineEnd - lineStart + 1, clipWidth - 2 - 4, y, Graphics.TOP | Graphics.RIGHT);
						else
							g.drawChars(t, lineStart, lineEnd - lineStart + 1, 2, y, Graphics.TOP | Graphics.LEFT);

						y+= lineHeight;
	
						//	for next iteration
						if(lineEnd == footerLength - 1) break;
	
						for(pos= lineEnd + 1; pos < footerLength - 1 && t[pos] == ' '; pos++)
							/* do nothing */;
						lineEnd= lineStart= footerPos= pos;
	
						//	collapse repeated newlines
						if ( t[footerPos] == '\n' || t[footerPos] == '\r' )
						{
							for ( ; footerPos < footerLength && ( t[footerPos] == '\n' || t[footerPos] == '\r' ); footerPos++ )
							{}

							// A run of line breaks in the footer adds only 5 px, not an extra
							// line.
							if ( footerPos > 4 && footerPos < footerLength && ( t[footerPos] == '\n' || t[footerPos] == '\r' ) && ( t[footerPos - 1] == '\n' || t[footerPos - 1] == '\r' ) )
								y+= 5;

							lineEnd= lineStart= footerPos;
						}
	
						if(!pageMode)
						{
							if(!visibleEndFound) // first loop
							{
								visibleEndFound= true;
								visibleEnd= footerPos + bodyLength + headerEnd;
							}
						}
						else if(y < clipHeight)
						{
							visibleEnd= footerPos + bodyLength + headerEnd;
						}
					}
					scrollEnd= footerPos + headerEnd + bodyLength;
				}

				// For example, with y 150, a 12 px line and a 160 px clip, 167 > 160 gives true
				// and pageDown will act.
				overflowing= y + lineHeight + 5 > clipHeight;
				// Total characters across the three texts; the scroll knob is scaled by it.
				int totalLength= item.headerLength() + item.body.length() + item.footer.length();

				//	- - - - - - - - -
				//	scroll knob
				//	- - - - - - - - -
				g.setColor(accentColor);
				// A 4 px track on the right edge runs from the top of the content area to the
				// bottom.
				g.fillRect(clipWidth - 4, start, 4, clipHeight - start);
				g.setColor(trackColor);
				g.drawRect(clipWidth - 4, start, 3, clipHeight - start - 1);
	
				// The knob is drawn only when the laid-out span is shorter than the whole, which
				// also skips the division when the total is 0. For example, with total 1000, a 140
				// px track and a page of chars 200 to 400, it starts 28 px down and is 29 px tall.
				if ((scrollEnd - oldPageOffset) < totalLength)
				{
					g.setColor(progressColor);
					g.fillRect((clipWidth - 4), start + (oldPageOffset * (clipHeight - start)) / totalLength, 4, (((scrollEnd - oldPageOffset) * (clipHeight - start)) / totalLength) + 1);
					g.setColor(trackColor);
					g.drawRect((clipWidth - 4), start + (oldPageOffset * (clipHeight - start)) / totalLength, 3, (((scrollEnd - oldPageOffset) * (clipHeight - start)) / totalLength));
				}
			}
			else if(emptyMessage != null)
			{

				//	Draw the title bar
				g.drawImage(GradientImages.create(clipWidth, titleFont.getHeight() + 3, gradientTopColor, gradientBottomColor), 0, 0, Graphics.TOP | Graphics.LEFT);

				//	Draw the title text
				g.setColor(titleColor);
				g.setFont(titleFont);
				if(title != null)
					g.drawString(title, 2, 2, Graphics.TOP | Graphics.LEFT);

				//	Set the maximum height of the body text
				int start= titleFont.getHeight() + 3;
				int end= clipHeight - start;

				//	Set the drawing color and font
				g.setColor(bodyTextColor);
				g.setFont(bodyFont);

				//	Draw the body text
				if(CNewsViewApp.keysLocked)
					TextWrapper.draw(g, 2, start, clipWidth - 2, end, LayoutConfig.text(144).toCharArray(), bodyFont);
				else
					TextWrapper.draw(g, 2, start, clipWidth - 2, end, emptyMessage.toCharArray(), bodyFont);
			}

			//	- - - - - - - -
			//	Border
			//	- - - - - - - -
			g.setColor(borderColor);
			// The border is drawn last so it stays on top of everything painted above.
			g.drawRect(0, 0, clipWidth - 1, clipHeight - 1);
		}
		catch(Throwable t)
		{
			System.out.println("Exception in CHList.Paint: " + t.getMessage());
		}
	}

	//----------------------------------------------------------------------------------
	//	keyPressed(int) : code
	//----------------------------------------------------------------------------------
	public final void keyPressed(int code)
	{
		// # only records the time, even while locked, since a long hold of # is what unlocks.
		if(code == Canvas.KEY_POUND)
			hashPressTime= System.currentTimeMillis();
		else if(!CNewsViewApp.keysLocked)
		{
			// * records its time and, since the next if is separate, is also passed to handleKey.
			if(code == Canvas.KEY_STAR)
				starPressTime= System.currentTimeMillis();
			// A 0 press is only timed here; release or repeat decides between a short and a long
			// press.
			if(code == Canvas.KEY_NUM0)
				zeroPressTime= System.currentTimeMillis();
			else handleKey(code);
		}
	}

	//----------------------------------------------------------------------------------
	//	keyRepeated(int) : code
	//----------------------------------------------------------------------------------
	public final void keyRepeated(int code)
	{
		// A # repeat arriving more than 900 ms after the press toggles the key lock once; clearing
		// the time stops further repeats from toggling again.
		if(code == Canvas.KEY_POUND)
		{
			if(hashPressTime != 0 && System.currentTimeMillis() - hashPressTime > 900)
			{
				hashPressTime= 0;
				CNewsViewApp.keysLocked= !CNewsViewApp.keysLocked;
				repaint();
			}
		}
		else if(!CNewsViewApp.keysLocked)
		{
			// A * hold of more than 900 ms sends action 6 once; the else below also passes * to
			// handleKey.
			if(code == Canvas.KEY_STAR)
			{
				if(starPressTime != 0 && System.currentTimeMillis() - starPressTime > 900)
				{
					starPressTime= 0;
					if(this.listener != null)
						this.listener.onAction(6, this);
				}
			}

			// Repeats of other keys reach handleKey, so holding up or down keeps paging.
			if(code == Canvas.KEY_NUM0)
			{
				// Repeats within 900 ms, or after the hold has already fired, do nothing.
				if(zeroPressTime == 0 || System.currentTimeMillis() - zeroPressTime <= 900) return;
				zeroPressTime= 0;
				CNewsViewApp.onZeroKeyHeld();
			}
			else handleKey(code);
		}
		else hashPressTime= 0;
	}

	//----------------------------------------------------------------------------------
	//	keyReleased(int) : code
	//----------------------------------------------------------------------------------
	public final void keyReleased(int code)
	{

		// A release more than 900 ms after the press toggles the lock when no repeat has already
		// done so for this hold.
		if(code == Canvas.KEY_POUND)
		{
			if(hashPressTime != 0 && System.currentTimeMillis() - hashPressTime > 900)
			{
				hashPressTime= 0;
				CNewsViewApp.keysLocked= !CNewsViewApp.keysLocked;
				repaint();
			}
		}
		else if(!CNewsViewApp.keysLocked)
		{
			// A release with a pending hold of more than 900 ms sends action 6. A shorter press
			// toggles the clock.
			if(code == Canvas.KEY_STAR)
			{

				if(starPressTime != 0 && System.currentTimeMillis() - starPressTime > 900)
				{
					starPressTime= 0;
					if(this.listener != null)
						this.listener.onAction(6, this);
					return;
				}

				// A release after a hold that a repeat has already acted on leaves the clock alone.
				if(starPressTime != 0)
					toggleClock();
			}
			else if(code == Canvas.KEY_NUM0)
			{
				// A short 0 press is handled here on release; a long one calls onZeroKeyHeld. A
				// release after a hold that a repeat has already acted on does neither.
				if(zeroPressTime != 0 && System.currentTimeMillis() - zeroPressTime <= 900)
				{
					handleKey(code);
				}
				else if(zeroPressTime != 0)
				{
					zeroPressTime= 0;
					CNewsViewApp.onZeroKeyHeld();
					return;
				}
			}
		}
	}

	/**
	 * Game actions come first: down and up page, right and left change the item and send action 1,
	 * and fire sends action 5. Digits then map 3→3, 9→2, 1→4 and 7→7, and 0 goes to onZeroKey. A
	 * key the device maps to a game action returns from the first switch.
	 */
	private void handleKey(int keyCode)
	{
		switch(getGameAction(keyCode))
		{
			case Canvas.DOWN:
			{
				pageDown();
				return;
			}
			case Canvas.UP:
			{
				pageUp();
				return;
			}
			case Canvas.RIGHT:
			{
				// With no items there is nothing to move to, and the listener is not told.
				if(items == null || items.size() <= 0) return;
				nextItem();
				if(this.listener == null) return;
				this.listener.onAction(1, this);
				return;
			}
			case Canvas.LEFT:
			{
				if(items == null || items.size() <= 0) return;
				previousItem();
				if(this.listener == null) return;
				this.listener.onAction(1, this);
				return;
			}
			case Canvas.FIRE:
			{
				if(items == null || items.size() <= 0 || this.listener == null) return;
				this.listener.onAction(5, this);
				return;
			}
		}
		switch(keyCode)
		{
			case Canvas.KEY_NUM3:
			{
				if(this.listener == null) return;
				this.listener.onAction(3, this);
				return;
			}
			case Canvas.KEY_NUM9:
			{
				if(this.listener == null) return;
				this.listener.onAction(2, this);
				return;
			}
			case Canvas.KEY_NUM1:
			{
				if(this.listener == null) return;
				this.listener.onAction(4, this);
				return;
			}
			case Canvas.KEY_NUM0:
			{
				CNewsViewApp.onZeroKey(this);
				return;
			}
			case Canvas.KEY_NUM7:
			{
				if(this.listener == null) return;
				this.listener.onAction(7, this);
				return;
			}
		}
	}

	/**
	 * Showing the clock starts a new ClockTicker bound to this canvas; hiding it sets the ticker's
	 * stopRequested flag and drops the reference. The repaint runs even if this fails.
	 */
	private void toggleClock()
	{
		try
		{
			clockVisible= !clockVisible;
			if(clockVisible)
			{
				(clockTicker= new ClockTicker()).canvas= this;
				clockTicker.start();
			}
			else
			{
				clockTicker.stopRequested= true;
				clockTicker= null;
			}
		}
		catch(Throwable t)
		{}
		finally
		{
			repaint();
		}
	}

	/**
	 * Does nothing unless the last paint overflowed. Without images it pushes visibleEnd. With
	 * images it walks the sections in drawing order: header text, lower image rows, body text,
	 * upper image rows, then footer text.
	 */
	private void pageDown()
	{
		if(overflowing)
		{
			if(upperImage != null || lowerImage != null)
			{
				NewsItem item= ((NewsItem) (items.elementAt(selectedIndex)));
				// The next page still starts inside the header, so only a text offset is pushed.
				if(visibleEnd < item.headerLength())
				{
					pageOffsets.push(new Integer(visibleEnd));
				}
				else
				{
					// Landing exactly on a section boundary pushes that boundary, so the next
					// section starts at its top. It is pushed once: while the image after it
					// scrolls, visibleEnd stays on the boundary.
					if(visibleEnd == item.headerLength() && lowerImageOffsets.empty())
					{
						pageOffsets.push(new Integer(item.headerLength()));
					}
					// While the lower image has rows left, the next step scrolls the image by the
					// end paint computed, rather than moving the text.
					if(lowerImage != null && (lowerImageOffsets.empty() || ((Integer) lowerImageOffsets.peek()).intValue() < lowerImage.getHeight()))
					{
						lowerImageOffsets.push(new Integer(lowerImageEnd));
					}
					else
					{
						// The lower image is done, so paging continues through the body by text
						// offset.
						if(visibleEnd < (item.headerLength() + item.body.length()))
						{
							pageOffsets.push(new Integer(visibleEnd));
						}
						else
						{
							if(visibleEnd == (item.headerLength() + item.body.length()) && upperImageOffsets.empty())
							{
								pageOffsets.push(new Integer(item.headerLength() + item.body.length()));
							}
							// As with the lower image, the upper image scrolls by pixel offsets
							// until its height is reached; after that, footer text offsets are
							// pushed.
							if(upperImage != null && (upperImageOffsets.empty() || ((Integer) upperImageOffsets.peek()).intValue() < upperImage.getHeight()))
							{
								upperImageOffsets.push(new Integer(upperImageEnd));
							}
							else
							{
								pageOffsets.push(new Integer(visibleEnd));
							}
						}
					}
				}
			}
			else
			{
				pageOffsets.push(new Integer(visibleEnd));
			}

			repaint();
		}
	}

	/**
	 * Reverses pageDown. The top page offset shows which section the view is in, so the matching
	 * stack is popped: footer offsets first, then upper image rows, body offsets, lower image rows
	 * and finally the header boundary.
	 */
	private void pageUp()
	{
		if(lowerImage == null && upperImage == null)
		{
			if(!pageOffsets.empty())
				pageOffsets.pop();
		}
		else
		{
			NewsItem item= ((NewsItem) (items.elementAt(selectedIndex)));
			if(!pageOffsets.empty())
			{
				// A page start past the body means the view is in the footer, so one footer page
				// is undone.
				if(((Integer) pageOffsets.peek()).intValue() > (item.headerLength() + item.body.length()))
				{
					pageOffsets.pop();
				}
				else
				{
					if(!upperImageOffsets.empty())
					{
						upperImageOffsets.pop();
					}
					else
					{
						if(((Integer) pageOffsets.peek()).intValue() > item.headerLength())
						{
							pageOffsets.pop();
						}
						else
						{
							if(!lowerImageOffsets.empty())
							{
								lowerImageOffsets.pop();
							}
							else
							{
								pageOffsets.pop();
							}
						}
					}
				}
			}
			else if(item.headerLength() == 0 && !lowerImageOffsets.empty())
			{
				lowerImageOffsets.pop();
			}
		}
		repaint();
	}

	//----------------------------------------------------------------------------------
	//	nextItem() : selects the next item, wrapping to the first
	//----------------------------------------------------------------------------------
	private void nextItem()
	{
		// Wraps to the first item; for example, with 5 items, index 4 becomes 0. The listener is
		// told by handleKey, not here.
		selectedIndex= (selectedIndex < items.size() - 1) ? selectedIndex + 1 : 0;
		pageOffsets.setSize(0);
		upperImageOffsets.setSize(0);
		lowerImageOffsets.setSize(0);
		upperImageEnd= lowerImageEnd= 0;
		repaint();
	}

	//----------------------------------------------------------------------------------
	//	previousItem() : selects the previous item, wrapping to the last
	//----------------------------------------------------------------------------------
	private void previousItem()
	{
		// Wraps to the last item; for example, with 5 items, index 0 becomes 4.
		selectedIndex= ((selectedIndex > 0) ? selectedIndex : items.size()) - 1;
		pageOffsets.setSize(0);
		upperImageOffsets.setSize(0);
		lowerImageOffsets.setSize(0);
		upperImageEnd= lowerImageEnd= 0;
		repaint();
	}

	//----------------------------------------------------------------------------------
	//	addItem(String, String, String) : add item
	//----------------------------------------------------------------------------------
	public final int addItem(String text, String footer)
	{
		// Adds an item with no header.
		return addItem(text, footer, null);
	}

	/**
	 * Returns the new item count, or -1 if creating or adding the item throws. The first item
	 * added is selected at once and reported with action 1.
	 */
	public final int addItem(final String text, final String footer, final String header)
	{
		try
		{
			items.addElement(new NewsItem(text, footer, header));
			if(selectedIndex == -1)
			{
				selectedIndex= 0;
				if(listener != null)
					listener.onAction(1, this);
			}
			repaint();
		}
		catch(Exception e)
		{
			return -1;
		}
		return items.size();
	}

	//----------------------------------------------------------------------------------
	//	removeItem(int) : remove item
	//----------------------------------------------------------------------------------
	public final void removeItem(int index)
	{
		try
		{
			// Indexes at or past the end are ignored; a negative index throws inside the try and
			// is swallowed.
			if(items.size() > index)
			{
				items.removeElementAt(index);
				// The selection moves back only when it now points past the end; for example, with
				// 3 items and index 2 selected, removing any item selects 1 and sends action 1.
				if(selectedIndex == items.size())
				{
					selectedIndex--;
					if(listener != null)
						listener.onAction(1, this);
				}
				repaint();
			}
		}
		catch(Exception e)
		{}
	}

	//----------------------------------------------------------------------------------
	//	clearItems() : clear all items
	//----------------------------------------------------------------------------------
	public final void clearItems()
	{
		try
		{
			items.removeAllElements();
			selectedIndex= -1;
			pageOffsets.setSize(0);
			upperImageOffsets.setSize(0);
			lowerImageOffsets.setSize(0);
			repaint();
			// serviceRepaints forces the empty view to paint before the listener hears of the
			// change.
			serviceRepaints();
			if(listener != null)
				listener.onAction(1, this);
		}
		catch(Throwable t)
		{}
	}

	/**
	 * Returns the value just set.
	 */
	public static boolean setNavigationEnabled(boolean b)
	{
		return navigationEnabled= b;
	}

	public static boolean isNavigationEnabled()
	{
		return navigationEnabled;
	}

	//----------------------------------------------------------------------------------
	//	NewsItem : header, body and footer text of one entry
	//----------------------------------------------------------------------------------
	private static final class NewsItem
	{
		public String body;
		public String footer;
		public String header;

		NewsItem(String text, String footer, String header)
		{
			this.body= TextWrapper.normalize(text);
			this.footer= TextWrapper.normalize(footer);
			this.header= header;
		}

		/**
		 * A null header counts as length 0, which places the body at offset 0 in the combined run
		 * used for paging.
		 */
		public final int headerLength() { return header != null ? header.length() : 0; }
	}

}
