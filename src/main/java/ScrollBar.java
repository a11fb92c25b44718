/*
 * A vertical scroll bar built on an AWT Panel. It draws its arrow buttons, track and thumb into an
 * offscreen image, then copies that image to the screen. Pressing an arrow or the track steps the
 * value at once, then starts a thread that repeats the step until mouseUp or mouseExit clears it.
 * Dragging the thumb maps its pixel offset back to a value. setValues derives the thumb geometry
 * from the value range and trackLength, which only reshape sets, so layout and paint depend on
 * reshape having run.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Polygon;

public class ScrollBar extends Panel implements Runnable
{
	public static final int HORIZONTAL	= 0;
	public static final int VERTICAL	= 1;

	private int value;
	private int maximum;
	private int minimum;
	private int visibleAmount;
	private int orientation;

	private int unitIncrement = 1;
	private int blockIncrement = 10;

	/**
	 * Polygon vertices in the local coordinates of a 16x16 button; each array has 17 points, and
	 * the last point repeats the first to close the outline.
	 */
	private static final int upArrowX[] =   { 4, 4, 5, 5, 6, 6, 7, 7, 9, 9, 10, 10, 11, 11, 12, 12, 4 };
	private static final int upArrowY[] =   {10, 9, 9, 8, 8, 7, 7, 6, 6, 7,  7,  8,  8,  9,  9, 10, 10 };
	private static final int downArrowX[] = { 4,12,12,11,11,10,10, 9, 9, 7,  7,  6,  6,  5,  5,  4,  4 };
	private static final int downArrowY[] = { 6, 6, 7, 7, 8, 8, 9, 9,10,10,  9,  9,  8,  8,  7,  7,  6 };

	/**
	 * Thumb colours; when the thumb is pressed, paint swaps the highlight and shadow pairs so it
	 * looks sunken.
	 */
	private static final Color thumbShadowDark		= new Color(0x333366);
	private static final Color thumbShadow			= new Color(0x666699);
	private static final Color thumbHighlight		= new Color(0x9999cc);
	private static final Color thumbHighlightLight	= new Color(0xccccff);
	private static final Color pressedShadow		= new Color(0x333333);
	private static final Color pressedFill			= new Color(0x666666);
	private static final Color disabledColor		= new Color(0x999999);
	private static final Color faceColor			= new Color(0xcccccc);

	/**
	 * The auto-repeat thread; run keeps looping only while this field still refers to it, so
	 * setting it to null ends the loop.
	 */
	private Thread thread;
	private Image offscreenImage; // for double-buffering
	private Graphics offscreenGraphics;
	private Polygon upArrow;
	private Polygon downArrow;
	private int width;
	private int height;
	/**
	 * totalRange is visibleAmount plus range, range is maximum minus minimum, and trackLength is
	 * the pixel height between the two 15-pixel arrow areas.
	 */
	private int totalRange;
	private int range;
	private int trackLength;
	/**
	 * thumbTravel is trackLength minus thumbLength; thumbPosition is the thumb's top y, offset by
	 * 15 for the upper arrow.
	 */
	private int thumbTravel;
	private int thumbPosition;
	private int thumbLength;
	private int dragOffset;
	private int lastDragY;
	/**
	 * Part under the press: 0 none, 1 thumb, 2 down arrow, 3 up arrow, 4 track below the thumb, 5
	 * track above it.
	 */
	private int pressedPart;
	private boolean dragging;

	public ScrollBar()
	{
		this(VERTICAL);
	}

	public ScrollBar(int orientation)
	{
		// Only VERTICAL is accepted; any other orientation throws IllegalArgumentException.
		switch (orientation)
		{
			case VERTICAL:
				this.orientation = orientation;

				// store the data for the arrows
				upArrow = new Polygon(upArrowX, upArrowY, upArrowX.length);
				downArrow = new Polygon(downArrowX, downArrowY, downArrowX.length);
				break;

			default:
				throw new IllegalArgumentException("illegal scrollbar orientation");
		}
	}

	public ScrollBar(int orientation, int value, int visibleAmount, int minimum, int maximum)
	{
		// Until reshape runs, trackLength is 0, so the thumb geometry computed here is
		// provisional.
		this(orientation);
		setValues(value, visibleAmount, minimum, maximum);
	}

	/**
	 * The method reshape called by AWT when the component is resizing.
	 * We need to create an offscreen image for the double-buffering.
	 */

	public void reshape(int x, int y, int width, int height)
	{
		super.reshape(x, y, width, height); // AWT needs this
		this.width = width;
		this.height = height;
		// With the preferred height of 46, this gives a 16-pixel track between the arrow areas.
		trackLength = this.height - 30;

		// create an offscreen image for the double-buffering
		offscreenImage = createImage(this.width, this.height); // create a new image
		// The previous offscreen Graphics is released before it is replaced, so each resize leaves
		// only one live context.
		if (offscreenGraphics != null) offscreenGraphics.dispose(); // delete the old one
		offscreenGraphics = offscreenImage.getGraphics(); // graphics

		// The thumb is sized and placed again for the new track.
		setValues(value, visibleAmount, minimum, maximum);
	}

	public void run()
	{
		try
		{
			// A 500 ms pause before the first repeat means a short click produces only the single
			// step made in mouseDown.
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
		}

		Thread runThread = Thread.currentThread();
		while (thread == runThread)
		{
			// Pressed parts 0 and 1 have no case, so a drag or an idle state just sleeps in the
			// 150 ms loop.
			switch (pressedPart)
			{
				case 2:
					setValue(value + unitIncrement);
					postEvent(new Event(this, Event.SCROLL_LINE_DOWN, new Integer(value)));
					break;
				case 3:
					setValue(value - unitIncrement);
					postEvent(new Event(this, Event.SCROLL_LINE_UP, new Integer(value)));
					break;
				case 4:
					setValue(value + blockIncrement);
					postEvent(new Event(this, Event.SCROLL_PAGE_DOWN, new Integer(value)));
					break;
				case 5:
					setValue(value - blockIncrement);
					postEvent(new Event(this, Event.SCROLL_PAGE_UP, new Integer(value)));
					break;
			}

			try
			{
				Thread.sleep(150);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public boolean mouseDown(Event event, int x, int y)
	{
		// Hits count only in the 14-pixel button column, checked in order: up arrow, down arrow,
		// track above the thumb, track below, then the thumb's inside. With height 100,
		// thumbPosition 40 and thumbLength 20, y=30 pages up, y=70 pages down and y=50 starts a
		// drag; the event is always consumed.
		if (isEnabled() && x >= 1 && x < 15)
		{
			if (y >= 1 && y < 15)
			{
				pressedPart = 3;
				repaint();

				// The first step is made now rather than by the thread, and the posted event
				// carries the already clamped value.
				setValue(value - unitIncrement);
				thread = new Thread(this);
				thread.start();
				postEvent(new Event(this, Event.SCROLL_LINE_UP, new Integer(value)));
				return true;
			}
			else if (y >= height - 15 && y < height - 1)
			{
				pressedPart = 2;
				repaint();

				setValue(value + unitIncrement);
				thread = new Thread(this);
				thread.start();
				postEvent(new Event(this, Event.SCROLL_LINE_DOWN, new Integer(value)));
				return true;
			}
			else if (y >= 16 && y < thumbPosition)
			{
				pressedPart = 5;
				repaint();

				setValue(value - blockIncrement);
				thread = new Thread(this);
				thread.start();
				postEvent(new Event(this, Event.SCROLL_PAGE_UP, new Integer(value)));
				return true;
			}
			else if ((y >= thumbPosition + thumbLength) && (y < height - 16))
			{
				pressedPart = 4;
				repaint();

				setValue(value + blockIncrement);
				thread = new Thread(this);
				thread.start();
				postEvent(new Event(this, Event.SCROLL_PAGE_DOWN, new Integer(value)));
				return true;
			}
			else if (y >= thumbPosition + 1 && y < thumbPosition + thumbLength - 1)
			{
				pressedPart = 1;
				repaint();

				lastDragY = y;
				// Keeping the grab point inside the thumb stops the thumb's top from jumping to
				// the pointer.
				dragOffset = y - thumbPosition;
				dragging = true;
				return true;
			}
		}

		return true;
	}

	public boolean mouseDrag(Event event, int x, int y)
	{
		// Drag events that repeat the last y are ignored, so no duplicate events are posted.
		if (dragging && y != lastDragY)
		{
			lastDragY = y;

			// The pixel offset maps to minimum..maximum and setValue clamps it. Fine ranges round to
			// nearest: range 10, travel 100, offset 34 gives (340+50)/100 = 3. Coarse ranges round
			// up: range 100, travel 50, offset 10 gives 1049/50 = 20.
			if (range < thumbTravel)
				setValue(minimum + ((y - dragOffset - 15) * range + thumbTravel / 2) / thumbTravel);
			else
				setValue(minimum + ((y - dragOffset - 15) * range + (thumbTravel - 1)) / thumbTravel);

			// SCROLL_ABSOLUTE is posted even when clamping left the value unchanged.
			postEvent(new Event(this, Event.SCROLL_ABSOLUTE, new Integer(value)));
			return true;
		}

		return true;
	}

	public boolean mouseExit(Event event, int x, int y)
	{
		// Leaving the component ends a press or drag exactly as releasing the button does.
		if (thread != null)
		{
			thread.stop();
			thread = null;
		}

		if (pressedPart != 0)
		{
			pressedPart = 0;
			dragging = false;
			repaint();
		}
		return true;
	}

	public boolean mouseUp(Event event, int x, int y)
	{
		if (thread != null)
		{
			// Clearing the field also makes the run loop stop once its current sleep finishes.
			thread.stop();
			thread = null;
		}

		if (pressedPart != 0)
		{
			pressedPart = 0;
			dragging = false;
			repaint();
		}
		return true;
	}

	/**
	 * The background is not cleared first because paint covers the whole area with the offscreen
	 * image; this avoids flicker.
	 */
	public void update(Graphics graphics)
	{
		paint(graphics);
	}

	public void paint(Graphics graphics)
	{
		// paint needs offscreenGraphics from reshape; everything is drawn offscreen and then
		// copied in one call.
		offscreenGraphics.setColor(Color.black);
		offscreenGraphics.drawRect(0, 0, width - 1, height - 1); // box around the thing
		offscreenGraphics.setColor(faceColor);
		offscreenGraphics.fillRect(1, 1, width - 2, height - 2); // fill the interior with face color

		// top arrow
		Graphics upGraphics = offscreenGraphics.create(0, 0, 16, 16);

		// A disabled button draws only its separator line and a grey arrow, with no bevel.
		if (!isEnabled())
		{
			upGraphics.setColor(disabledColor);
			upGraphics.drawLine(1, 15, 14, 15);
			upGraphics.fillPolygon(upArrow);
		}
		else
		{
			// box around the button
			upGraphics.setColor(Color.black);
			upGraphics.drawLine(1, 15, 14, 15); // box around the button
			// A pressed up button gets a darker fill and a dark top-left edge in place of the
			// white highlight.
			upGraphics.setColor((pressedPart == 3) ? pressedFill : faceColor);

			// fill the button with face color
			upGraphics.fillRect(1, 1, 14, 14);
			upGraphics.setColor((pressedPart == 3) ? pressedShadow : Color.white);
			upGraphics.drawLine(1, 1, 1, 13); // highlight on two outside edges
			upGraphics.drawLine(1, 1, 13, 1);

			upGraphics.setColor(disabledColor);
			upGraphics.drawLine(14, 2, 14, 14); // shadow on two inside edges
			upGraphics.drawLine(2, 14, 14, 14);

			upGraphics.setColor(Color.black);
			upGraphics.fillPolygon(upArrow);
		}

		upGraphics.dispose();

		// bottom arrow
		Graphics downGraphics = offscreenGraphics.create(0, height - 16, 16, 16);

		if (!isEnabled())
		{
			downGraphics.setColor(disabledColor);
			downGraphics.drawLine(1, 0, 14, 0);
			downGraphics.fillPolygon(downArrow);
		}
		else
		{
			// box around the button
			downGraphics.setColor(Color.black);
			downGraphics.drawLine(1, 0, 14, 0); // box around the button
			downGraphics.setColor((pressedPart == 2) ? pressedFill : faceColor);

			// fill the button with face color
			downGraphics.fillRect(1, 1, 14, 14);
			downGraphics.setColor((pressedPart == 2) ? pressedShadow : Color.white);
			downGraphics.drawLine(1, 1, 1, 13); // highlight on two outside edges
			downGraphics.drawLine(1, 1, 13, 1);

			downGraphics.setColor(disabledColor);
			downGraphics.drawLine(14, 2, 14, 14); // shadow on two inside edges
			downGraphics.drawLine(2, 14, 14, 14);

			downGraphics.setColor(Color.black);
			downGraphics.fillPolygon(downArrow);
		}

		downGraphics.dispose();

		// thumb
		if (isEnabled())
		{
			Graphics thumbGraphics = offscreenGraphics.create(0, thumbPosition, 16, thumbLength);
			thumbGraphics.setColor(Color.black);
			thumbGraphics.drawLine(1, 0, 14, 0);
			thumbGraphics.drawLine(1, thumbLength - 1, 14, thumbLength - 1);

			// fill the body with either the highlight color or the shadow color
			thumbGraphics.setColor((pressedPart == 1) ? thumbShadow : thumbHighlight);
			thumbGraphics.fillRect(1, 1, 14, thumbLength - 2);

			// draw the thumb decoration
			int y = (thumbLength - 8) / 2;

			thumbGraphics.setColor((pressedPart == 1) ? thumbShadowDark : thumbHighlightLight);
			thumbGraphics.drawLine(1, 1, 1, thumbLength - 3);
			thumbGraphics.drawLine(1, 1, 13, 1);

			// Grip texture: light dots on rows 5, 9 and onward and on staggered rows 7, 11 and
			// onward, then dark dots offset one pixel down and right on rows 6 and 8, give a
			// raised look; all rows stop 5 pixels short of the thumb's end.
			for (y = 5; y < thumbLength - 5; y += 4)
			{
				thumbGraphics.drawLine(3, y, 3, y);
				thumbGraphics.drawLine(7, y, 7, y);
				thumbGraphics.drawLine(11, y, 11, y);
			}

			for (y = 7; y < thumbLength - 5; y += 4)
			{
				thumbGraphics.drawLine(5, y, 5, y);
				thumbGraphics.drawLine(9, y, 9, y);
			}

			thumbGraphics.setColor((pressedPart == 1) ? thumbHighlight : thumbShadow);
			thumbGraphics.drawLine(14, 2, 14, thumbLength - 2);
			thumbGraphics.drawLine(2, thumbLength - 2, 14, thumbLength - 2);

			for (y = 6; y < thumbLength - 5; y += 4)
			{
				thumbGraphics.drawLine(4, y, 4, y);
				thumbGraphics.drawLine(8, y, 8, y);
				thumbGraphics.drawLine(12, y, 12, y);
			}

			for (y = 8; y < thumbLength - 5; y += 4)
			{
				thumbGraphics.drawLine(6, y, 6, y);
				thumbGraphics.drawLine(10, y, 10, y);
			}

			thumbGraphics.dispose();
		}

		// Copies the finished frame to the screen in one step.
		graphics.drawImage(offscreenImage, 0, 0, null);
	}

	public int getOrientation()
	{
		return orientation;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		// The value is clamped to minimum..maximum, and the thumb moves and repaints only when the
		// clamped value differs from the current one.
		if (value < minimum) value = minimum;
		if (value > maximum) value = maximum;

		if (value != this.value)
		{
			this.value = value;
			// Example: minimum 0, value 50, range 100, travel 60 gives 50*60/100 + 15 = 45; a zero
			// range pins the thumb at 15.
			thumbPosition = ((range == 0) ? 0 : (value - minimum) * thumbTravel / range) + 15;
			repaint();
		}
	}

	public int getMinimum()
	{
		return minimum;
	}

	public int getMaximum()
	{
		return maximum;
	}

	public int getVisibleAmount()
	{
		return visibleAmount;
	}

	public void setUnitIncrement(int unitIncrement)
	{
		this.unitIncrement = unitIncrement;
	}

	public int getUnitIncrement()
	{
		return unitIncrement;
	}

	public void setBlockIncrement(int blockIncrement)
	{
		this.blockIncrement = blockIncrement;
	}

	public int getBlockIncrement()
	{
		return blockIncrement;
	}

	public void setValues(int value, int visibleAmount, int minimum, int maximum)
	{
		// maximum is raised to minimum if it is smaller, then value is clamped; visibleAmount is
		// stored as given.
		if (maximum < minimum) maximum = minimum;
		if (value < minimum) value = minimum;
		if (value > maximum) value = maximum;

		this.value = value;
		this.visibleAmount = visibleAmount;
		this.minimum = minimum;
		this.maximum = maximum;

		range = maximum - minimum;
		totalRange = visibleAmount + range;
		// The thumb is proportional to the visible share, at least 16 pixels. Visible 10, range 90
		// and track 200 give 20 pixels; visible 5, range 195 gives 5, which is raised to 16. A
		// zero total fills the whole track.
		thumbLength = (totalRange == 0) ? trackLength : Math.max(16, visibleAmount * trackLength / totalRange);
		// Thumb geometry uses the trackLength current at this call; reshape calls this again with
		// the new trackLength.
		thumbTravel = trackLength - thumbLength;
		thumbPosition = ((range == 0) ? 0 : (value - minimum) * thumbTravel / range) + 15;
		repaint();
	}

	public Dimension preferredSize()
	{
		// 16 wide matches the button column; 46 tall is two 15-pixel arrow areas plus a 16-pixel
		// track.
		return new Dimension(16, 46);
	}

	protected String paramString()
	{
		// Adds value, visible amount, bounds and orientation to the standard component
		// description.
		return new StringBuffer(super.paramString()).append(",val=").append(value).append(",vis=").append(
			visibleAmount).append(",min=").append(minimum).append(",max=").append(maximum).append(
			(orientation == VERTICAL) ? ",vert" : ",horz").toString();
	}
}
