import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class MessageListPanel extends Panel {

  private static final Color highlightColor = new Color(0xccccff);
  private static final Color shadowColor = new Color(0x999999);
  private static final Color faceColor = new Color(0xcccccc);

  private ScrollBar scrollBar;
  private Vector rows; // data for the list
  private Image buffer;
  private Graphics bufferGraphics; // used to draw the frame
  private int visibleRows; // number of visible rows in view
  private int selectedIndex; // index of selected row
  private int focusedIndex;
  private int lastSelectedIndex; // used for mouse drags
  private int width;
  private int height;
  private int scrollBarWidth; // width of the scroll bar
  private int baseline; // baseline of each row
  private int contentWidth; // minus scrollbar
  private int rowHeight;
  private boolean ascending;
  private boolean mouseDragging;

  protected int sortColumn;
  protected boolean sortReversed;

  private static final int SUBJECT_COLUMN = 0;
  private static final int FROM_COLUMN = 1;
  private static final int DATE_COLUMN = 2;

  private MessageReaderFrame reader;

  /** Creates an empty scrolling item list. */
  public MessageListPanel(int v, boolean asc, MessageReaderFrame reader) {
    // panel to hold list items
    setLayout(null);

    // setup a scroll bar
    scrollBar = new ScrollBar();
    add(scrollBar);

    // keep track of each item
    rows = new Vector();

    // set # items visible before scrolling is needed
    visibleRows = v;

    // set the list index
    selectedIndex = -1;
    focusedIndex = -1;
    lastSelectedIndex = -1;

    // set sort order
    ascending = asc;

    sortColumn = DATE_COLUMN;
    sortReversed = false;

    this.reader = reader;
  }

  /**
   * The first call fixes the height, and later calls keep it and ignore h. Call this before paint,
   * because it creates the frame buffer that paint draws into.
   */
  public void reshape(int x, int y, int w, int h) {
    super.reshape(x, y, w, (height > 0) ? height : h);

    // Resize the scroll bar.
    scrollBarWidth = scrollBar.preferredSize().width;
    scrollBar.reshape(w - scrollBarWidth - 1, 1, scrollBarWidth, ((height > 0) ? height : h) - 2);

    // Resize the list.
    width = w;
    if (height == 0)
      height = h;

    // Create the frame buffer.
    buffer = createImage(width, height);
    if (bufferGraphics != null)
      bufferGraphics.dispose();
    bufferGraphics = buffer.getGraphics();

    // Determine the list metrics.
    FontMetrics fontMetrics = bufferGraphics.getFontMetrics();
    // Row geometry: text is drawn at baseline within each row, and rowHeight also includes the
    // descent below it.
    baseline = fontMetrics.getLeading() + fontMetrics.getMaxAscent();
    contentWidth = width - scrollBarWidth - 3;
    rowHeight = baseline + fontMetrics.getMaxDescent();
    // Subtract 4 for the 2-pixel inset on each side and one row for the header. For example,
    // height 200 and rowHeight 15 give (200-4-15)/15 = 12 rows. This overwrites the count given to
    // the constructor.
    visibleRows = (height - 4 - rowHeight) / rowHeight;

    // Attach the scroll bar.
    scrollBar.setUnitIncrement(1);
    // Paging by one row less than the view keeps one row of overlap, and at least 1 so paging
    // still moves when visibleRows is 0 or 1.
    scrollBar.setBlockIncrement(Math.max(1, visibleRows - 1));
  }

  public boolean handleEvent(Event evt) {
    if (evt.target == scrollBar) {
      switch (evt.id) {
        case Event.SCROLL_ABSOLUTE:
        case Event.SCROLL_LINE_UP:
        case Event.SCROLL_LINE_DOWN:
        case Event.SCROLL_PAGE_UP:
        case Event.SCROLL_PAGE_DOWN:
          repaint();
          return true;
      }
    }
    return super.handleEvent(evt);
  }

  public boolean mouseDown(Event evt, int x, int y) {
    // Shift by the 2-pixel border so that hit tests use the same coordinates as paint.
    x = x - 2;
    y = y - 2;

    // Header hit areas line up with the label positions 4, 300 and 450 used in paint. Clicking the
    // current sort column flips the direction, while clicking another column keeps the current
    // direction.
    Rectangle sub = new Rectangle(0, 0, 299, rowHeight);
    Rectangle from = new Rectangle(300, 0, 149, rowHeight);
    Rectangle date = new Rectangle(450, 0, contentWidth, rowHeight);

    if (sub.inside(x, y)) {
      if (sortColumn == SUBJECT_COLUMN)
        sortReversed = !sortReversed;
      else {
        sortColumn = SUBJECT_COLUMN;
      }
      resort();
    }

    else if (from.inside(x, y)) {
      if (sortColumn == FROM_COLUMN)
        sortReversed = !sortReversed;
      else {
        sortColumn = FROM_COLUMN;
      }
      resort();
    }

    else if (date.inside(x, y)) {
      if (sortColumn == DATE_COLUMN)
        sortReversed = !sortReversed;
      else {
        sortColumn = DATE_COLUMN;
      }
      resort();
    }

    // This converts to list coordinates. A header click now has y < 0 and returns below without
    // changing the selection.
    y -= rowHeight;

    // If inside of the inset area?
    if (x < 0 || x >= contentWidth || y < 0 || y >= (rowHeight * visibleRows))
      return true;

    lastSelectedIndex = selectedIndex;
    mouseDragging = true;
    // For example, with rowHeight 15, a y of 30 here and scroll value 10, the row is 30/15 + 10 =
    // 12.
    int newSelectedIndex = (y / rowHeight) + scrollBar.getValue();
    // Clicking the row that is already selected, or below the last row, clears the selection.
    if (newSelectedIndex < 0 || newSelectedIndex >= rows.size() || newSelectedIndex == selectedIndex) {
      selectedIndex = -1;
    } else {
      selectedIndex = newSelectedIndex;
    }

    // Trigger a refresh.
    repaint();
    return true;
  }

  public boolean mouseExit(Event evt, int x, int y) {
    // Target item change.
    if (mouseDragging) {
      // Events are posted only if the selection differs from the one held before mouseDown. A
      // deselect reports the previously selected index.
      if (selectedIndex != lastSelectedIndex) {
        if (selectedIndex != -1)
          postEvent(new Event(this, Event.LIST_SELECT, new Integer(selectedIndex)));
        else
          postEvent(new Event(this, Event.LIST_DESELECT, new Integer(lastSelectedIndex)));
      }
      mouseDragging = false;
    }
    return true;
  }

  public boolean mouseUp(Event evt, int x, int y) {
    // Target item change.
    if (mouseDragging) {
      if (selectedIndex != lastSelectedIndex) {
        if (selectedIndex != -1)
          postEvent(new Event(this, Event.LIST_SELECT, new Integer(selectedIndex)));
        else
          postEvent(new Event(this, Event.LIST_DESELECT, new Integer(lastSelectedIndex)));
      }
      mouseDragging = false;
    }
    return true;
  }

  public boolean keyDown(Event evt, int key) {
    if (key == Event.UP) {
      if (selectedIndex > 0) {
        selectedIndex--;
        repaint();
        // The select event is posted before scrolling, so listeners see the new index even if the
        // view has not moved yet.
        postEvent(new Event(this, Event.LIST_SELECT, new Integer(selectedIndex)));
        scrollTo(selectedIndex);
      }
    } else if (key == Event.DOWN) {
      if (selectedIndex < rows.size()-1) {
        selectedIndex++;
        repaint();
        postEvent(new Event(this, Event.LIST_SELECT, new Integer(selectedIndex)));
        scrollTo(selectedIndex);
      }
    }
    return true;
  }

  /**
   * Skipping the default clear-before-paint avoids flicker, since paint covers the whole area from
   * the buffer.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    // Draw the recessed border and interior.
    // Clear the border.
    bufferGraphics.setColor(faceColor);
    bufferGraphics.fillRect(0, 0, width, height);

    // Draw the top and left border.
    bufferGraphics.setColor(shadowColor);
    bufferGraphics.drawLine(0, 0, 0, height - 2);
    bufferGraphics.drawLine(0, 0, width - 2, 0);
    bufferGraphics.setColor(Color.white);
    bufferGraphics.drawLine(width - 1, 1, width - 1, height - 1);
    bufferGraphics.drawLine(1, height - 1, width - 1, height - 1);
    bufferGraphics.setColor(Color.black);

    // Draw the bezel.
    bufferGraphics.drawRect(1, 1, width - 3, height - 3);
    bufferGraphics.setColor(Color.white);
    bufferGraphics.fillRect(2, 2, width - 4, height - 4);

    // Draw the header section.
    int rowY = 2; // 2 x inset
    Graphics rg = bufferGraphics.create(2, rowY, contentWidth, rowHeight);
    rg.setColor(faceColor);
    rg.fillRect(0, 0, contentWidth, rowHeight);
    rg.setColor(new Color(0xaaaaaa));
    rg.drawLine(contentWidth - 1, 0, contentWidth - 1, rowHeight - 2);
    rg.setColor(Color.white);
    rg.drawLine(0, 0, contentWidth, 0);
    rg.drawLine(0, 0, 0, rowHeight - 2);
    rg.setColor(new Color(0xaaaaaa));
    rg.drawLine(0, rowHeight - 2, contentWidth, rowHeight - 2);
    rg.setColor(Color.black);
    rg.drawLine(0, rowHeight - 1, contentWidth, rowHeight - 1);
    rg.setFont(new Font("Courier", Font.PLAIN, 12));
    rg.drawString("Subject", 4, baseline - 1);
    rg.drawString("From", 300, baseline - 1);
    rg.drawString("Date", 450, baseline - 1);

    // see if we need to draw a marker
    FontMetrics f = rg.getFontMetrics(rg.getFont());
    int offset = 0;
    if (sortColumn == SUBJECT_COLUMN)
      offset = 4 + f.stringWidth("Subject");
    else if (sortColumn == FROM_COLUMN)
      offset = 300 + f.stringWidth("From");
    else if (sortColumn == DATE_COLUMN)
      offset = 450 + f.stringWidth("Date");

    // The sort marker sits 10 pixels past the end of the active column's label.
    offset += 10;

    // dividers between the header columns
    rg.setColor(new Color(0x888888));
    rg.drawLine(290, rowHeight - 4, 290, rowHeight - 12);
    rg.drawLine(440, rowHeight - 4, 440, rowHeight - 12);

    rg.setColor(Color.white);
    rg.drawLine(291, rowHeight - 3, 291, rowHeight - 11);
    rg.drawLine(441, rowHeight - 3, 441, rowHeight - 11);

    // draw an arrow to indicate sort order
    if (!sortReversed) {
      rg.setColor(new Color(0x888888));
      rg.drawLine(offset, rowHeight - 11, offset + 8, rowHeight - 11);
      rg.drawLine(offset, rowHeight - 11, offset + 4, rowHeight - 5);

      rg.setColor(Color.white);
      rg.drawLine(offset + 4, rowHeight - 5, offset + 8, rowHeight - 11);
    } else {
      rg.setColor(new Color(0x888888));
      rg.drawLine(offset + 4, rowHeight - 12, offset, rowHeight - 5);

      rg.setColor(Color.white);
      rg.drawLine(offset, rowHeight - 5, offset + 8, rowHeight - 5);
      rg.drawLine(offset + 8, rowHeight - 5, offset + 4, rowHeight - 12);
    }

    rg.dispose();
    rowY += rowHeight;

    // Draw an item list.
    int index = scrollBar.getValue();
    // This limits the count to the rows that remain below the scroll position, so a partly filled
    // view does not read past the end.
    int rows = Math.min(visibleRows, this.rows.size() - index);

    // Metrics used to truncate each column's text.
    f = g.getFontMetrics(new Font("Courier", Font.PLAIN, 12));

    for (int row = 0; row < rows; row++) {
      // Create the row graphics context.
      Graphics g2 = bufferGraphics.create(2, rowY, contentWidth, rowHeight);
      g2.setFont(new Font("Courier", Font.PLAIN, 12));

      // Highlight selected rows.
      if (index == selectedIndex) {
        g2.setColor(highlightColor);
        g2.fillRect(0, 0, contentWidth, rowHeight);
      }

      // Draw the current row.
      g2.setColor(Color.black);

      // parse the string
      String message = getRow(index);

      // draw subject
      int start = message.indexOf("jstmlmainstay4358534474683");
      int end = message.indexOf("jstmlmainstay4358534474683", start+1);
      int j = 0;
      String str = message.substring(0, start);
      // Trailing characters are dropped one at a time until the text is narrower than the column.
      // Text that already fits is drawn whole.
      if (f.stringWidth(str) > 290) {
        for (j = 0; j < str.length() && 
          f.stringWidth(str.substring(0, str.length() - j)) >= 290; j++)
          ;
      }
      g2.drawString(str.substring(0, str.length() - j), 4, baseline);

      // draw from
      j = 0;
      str = message.substring(start + "jstmlmainstay4358534474683".length(), end);
      if (f.stringWidth(str) > 140) {
        for (j = 0; j < str.length() && 
          f.stringWidth(str.substring(0, str.length() - j)) >= 140; j++)
          ;
      }
      g2.drawString(str.substring(0, str.length() -j), 300, baseline);

      j = 0;
      // draw date
      str = message.substring(end + "jstmlmainstay4358534474683".length(), message.length());
      if (f.stringWidth(str) > 140) {
        for (j = 0; j < str.length() && 
          f.stringWidth(str.substring(0, str.length() - j)) >= 140; j++)
          ;
      }
      g2.drawString(str.substring(0, str.length() - j), 450, baseline);

      g2.dispose();
      rowY += rowHeight;
      index++;
    }

    // Draw the double-buffered image.
    g.drawImage(buffer, 0, 0, null);
  }

  String[] tokenize(String input, String delim) {
    StringTokenizer t = new StringTokenizer(input, delim);
    String[] cmd = new String[t.countTokens()];
    for (int i = 0; i < cmd.length; i++) {
      cmd[i] = t.nextToken();
    }
    return cmd;
  }

  /**
   * Returns the number of items in the list.
   */
  public int getRowCount() {
    return rows.size();
  }

  /**
   * Returns the item at a given position.
   */
  public String getRow(int row) {
    return (String)rows.elementAt(row);
  }

  /**
   * Adds an item to the end of the list.
   */
  public synchronized void addRow(String row) {
    insertRow(row, -1);
  }

  /**
   * Adds an item to the list at a given position.
   */
  public synchronized void insertRow(String row, int index) {
    // Any index outside 0..size-1 other than -1 is treated as append.
    if (index < -1 || index >= rows.size())
      index = -1;
    if (index == -1)
      rows.addElement(row);
    else
      rows.insertElementAt(row, index);
    // The scroll maximum is size - visibleRows, so the last row can reach the bottom of the view.
    // For example, 30 rows and 12 visible give a maximum of 18. Inserting never disables the bar.
    if (rows.size() > visibleRows) {
      scrollBar.enable();
      scrollBar.setValues(scrollBar.getValue(), visibleRows, 0, rows.size() - visibleRows);
    }

    // Every insert reorders the whole list and the messages array, so the row may not stay at the
    // requested index.
    resort();
  }

  /**
   * Replaces the item at a given position.
   */
  public synchronized void setRow(String row, int index) {
    if (index >= 0 && index < rows.size()) {
      rows.setElementAt(row, index);
      repaint();
    }
  }

  /**
   * clear all the rows from the list
   */
  public synchronized void clear() {
    rows = new Vector();
    selectedIndex = -1;
    scrollBar.disable();
    scrollBar.setValues(0, 0, 0, 0);
    repaint();
  }

  /**
   * Delete an item from the list.
   */
  public synchronized void removeRow(int row) {
    removeRows(row, row);
  }

  /**
   * Delete a range of items from the list.
   */
  public synchronized void removeRows(int start, int end) {
    // Removing from the end backwards keeps the lower indices valid while the loop runs. Both
    // start and end are included.
    for (int i = end; i >= start; i--) {
      rows.removeElementAt(i);
    }

    // Check the selection, scroll the bar, and repaint.
    selectedIndex = -1;
    if (rows.size() > visibleRows) {
      scrollBar.enable();
      scrollBar.setValues(scrollBar.getValue(), visibleRows, 0, rows.size() - visibleRows);
    } else {
      scrollBar.disable();
      scrollBar.setValues(0, 0, 0, 0);
    }
    repaint();
  }

  /**
   * Gets the index of the selected item.
   */
  public synchronized int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Gets the text of the selected item.
   */
  public synchronized String getSelectedText() {
    int index = getSelectedIndex();
    if (index < 0)
      return null;
    return getRow(index);
  }

  /**
   * Specifies the index of the current selection.
   */
  public synchronized void setSelectedIndex(int sel) {
    // Update the selection state, if necessary.
    if (sel != selectedIndex) {
      selectedIndex = sel;
      repaint();
    }
  }

  /**
   * Deselects a specific item.
   */
  public synchronized void deselectIndex(int index) {
    if (selectedIndex == index) {
      selectedIndex = -1;
      repaint();
    }
  }

  /**
   * Indicates whether the given item is selected.
   */
  public synchronized boolean isSelected(int index) {
    if (selectedIndex != index)
      return false;
    return true;
  }

  /**
   * Returns the number of visible rows.
   */
  public int getVisibleRows() {
    return visibleRows;
  }

  /**
   * Returns the sort direction of the list.
   */
  public boolean isAscending() {
    return ascending;
  }

  /**
   * Set the sort direction of the list.
   */
  public void setAscending(boolean asc) {
    if (asc != sortReversed) {
      ascending = asc;
      sortReversed = asc;
      resort();
    }
  }

  /**
   * Returns the index of the most recently focused item.
   */
  public int getFocusedIndex() {
    return focusedIndex;
  }

  /**
   * Records the given row as focused and scrolls it into view.
   */
  public void scrollTo(int row) {
    focusedIndex = row;
    // A row already inside the view does not scroll. A row above the view becomes the top row, and
    // a row below it becomes the bottom row. For example, with visibleRows 10, scroll 5 and row
    // 20, the new value is 11.
    int delta = row - scrollBar.getValue();
    if (delta >= 0 && delta < visibleRows)
      return;
    if (delta < 0)
      scrollBar.setValue(row);
    else
      scrollBar.setValue(row - visibleRows + 1);
    repaint();
  }

  /**
   * Gets the preferred list dimensions given the current rows and font.
   */
  public Dimension preferredSizeFor(int rows) {
    FontMetrics fontMetrics = getFontMetrics(getFont());
    int width = scrollBar.preferredSize().width + 35;
    // One extra row is added for the header, plus 4 for the 2-pixel inset on each side.
    int height = (fontMetrics.getLeading() + fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent())
      * (rows + 1) + 4;
    return new Dimension(width, height);
  }

  /**
   * Gets the preferred list dimensions based on the preferredSizeFor() method.
   */
  public Dimension preferredSize() {
    if (visibleRows > 0)
      return preferredSizeFor(visibleRows);
    else
      return super.preferredSize();
  }

  /**
   * Gets the minimum list dimensions given the current rows and font.
   */
  public Dimension minimumSizeFor(int rows) {
    FontMetrics fontMetrics = getFontMetrics(getFont());
    int width = scrollBar.preferredSize().width + 2;
    int height = (fontMetrics.getLeading() + fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent())
      * (rows + 1) + 4;
    return new Dimension(width, height);
  }

  /**
   * Gets the minimum list dimensions based on minimumSizeFor().
   */
  public Dimension minimumSize() {
    if (visibleRows > 0)
      return minimumSizeFor(visibleRows);
    else
      return super.minimumSize();
  }

  /**
   * Gets the list's parameter string.
   */
  protected String paramString() {
    return super.paramString() + ",selected=" + getSelectedText();
  }

  private void resort() {
    int count = rows.size(); // # of items

    String[][] tokenized = new String[count][];

    for (int i = 0; i < count; i++) {
      String row = getRow(i);
      tokenized[i] = new String[4];

      // tokenize each subject for easier sorting
      int start = row.indexOf("jstmlmainstay4358534474683");
      // Each row must hold the separator literal at least twice: the subject comes before the
      // first, the sender between the first and second, and the date after the second. With fewer,
      // substring throws.
      int end = row.indexOf("jstmlmainstay4358534474683", start + 1);
      tokenized[i][0] = row.substring(0, start);
      tokenized[i][1] = row.substring(start + "jstmlmainstay4358534474683".length(), end);
      tokenized[i][2] = row.substring(end + "jstmlmainstay4358534474683".length(), row.length());
      // The selection is tagged onto its row so that selectedIndex can follow the same message to
      // its new position after sorting. If no row carries the tag, selectedIndex keeps its old
      // value.
      tokenized[i][3] = (i == selectedIndex) ? "SEL" : "NOT";
    }

    // sort the rows
    if (sortColumn == DATE_COLUMN)
      sortRowsByDate(tokenized, sortColumn, sortReversed, 0, count - 1);
    else
      sortRows(tokenized, sortColumn, sortReversed, 0, count - 1);

    // rebuild the rows vector
    for (int i = 0; i < count; i++) {
      // The fields are joined back with the same separator, so paint and later resorts can split
      // them again.
      rows.setElementAt(tokenized[i][0] + "jstmlmainstay4358534474683" + tokenized[i][1] + "jstmlmainstay4358534474683" + tokenized[i][2], i);
      if (tokenized[i][3].equals("SEL"))
        selectedIndex = i;
    }

    // repaint the view
    repaint();
  }

  private void sortRows(String[][] tokenized, int index, boolean reversed, int low, int high) {
    int lo = low;
    int hi = high;

    if (low >= high) {
      return;
    }

    // Comparison is case-insensitive, since both the pivot and each element are upper-cased. When
    // not reversed, greater values move left, so the default order is descending and reversed
    // gives ascending.
    String p = tokenized[(low + high) / 2][index].toUpperCase();

    while (lo <= hi) {
      if (sortReversed)
        while (lo < high && tokenized[lo][index].toUpperCase().compareTo(p) < 0) {
          lo++;
        } else
        while (lo < high && tokenized[lo][index].toUpperCase().compareTo(p) > 0) {
          lo++;
        }

      if (sortReversed)
        while (hi > low && tokenized[hi][index].toUpperCase().compareTo(p) > 0) {
          hi--;
        } else
        while (hi > low && tokenized[hi][index].toUpperCase().compareTo(p) < 0) {
          hi--;
        }

      if (lo <= hi) {
        // swap lo and hi positions
        String[] tmp = tokenized[lo];
        tokenized[lo] = tokenized[hi];
        tokenized[hi] = tmp;

        // now the messages array
        AddressBook msg = reader.messages[lo];
        reader.messages[lo++] = reader.messages[hi];
        reader.messages[hi--] = msg;
      }
    }

    if (low < hi) {
      sortRows(tokenized, index, reversed, low, hi);
    }

    if (lo < high) {
      sortRows(tokenized, index, reversed, lo, high);
    }
  }

  private void sortRowsByDate(String[][] tokenized, int index, boolean reversed, int low, int high) {
    int lo = low;
    int hi = high;

    if (low >= high) {
      return;
    }

    // This compares the Date objects in reader.messages, not the date text, so the text format
    // does not affect the order. When not reversed, later dates move left, so the newest come
    // first.
    Date p = reader.messages[(low + high) / 2].date;

    while (lo <= hi) {
      if (sortReversed)
        while (lo < high && reader.messages[lo].date.before(p)) {
          lo++;
        } else
        while (lo < high && reader.messages[lo].date.after(p)) {
          lo++;
        }

      if (sortReversed)
        while (hi > low && reader.messages[hi].date.after(p)) {
          hi--;
        } else
        while (hi > low && reader.messages[hi].date.before(p)) {
          hi--;
        }

      if (lo <= hi) {
        // swap lo and hi positions
        String[] tmp = tokenized[lo];
        tokenized[lo] = tokenized[hi];
        tokenized[hi] = tmp;

        // now the messages array
        AddressBook msg = reader.messages[lo];
        reader.messages[lo++] = reader.messages[hi];
        reader.messages[hi--] = msg;
      }
    }

    if (low < hi) {
      sortRowsByDate(tokenized, index, reversed, low, hi);
    }

    if (lo < high) {
      sortRowsByDate(tokenized, index, reversed, lo, high);
    }
  }
  
}
