/*
 * An AWT window that lists the messages in a POP3 mailbox and shows the selected one, with buttons
 * to create, reply, reply to all, forward, delete and refresh. The constructor builds the layout,
 * stores the connection settings, and starts a worker thread that runs run(). run() reads each
 * message through popClient into the messages array and adds a matching list row. Update and
 * Delete each open their own session with connectAndLogin() and close it with disconnect(). The
 * invariant the code relies on is that messages[i] is the message shown in row i of messageList.
 * Closing the window re-enables the parent button.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringBufferInputStream;

public class MessageReaderFrame extends Frame
   implements Runnable
   {
   /**
    * Shared by the worker thread and deleteSelected(); connectAndLogin() replaces it with a fresh
    * client for each session.
    */
   private Pop3Client popClient;
   private TextArea   messageText;
   private Button     parentButton, createButton, updateButton,
                      closeButton, replyButton, replyAllButton,
                      forwardButton, deleteButton, smallFontButton,
                      largeFontButton;
   private MessageListPanel messageList;
   private String     user, password, popHost, smtpHost, realName, email,
                      version;
   private int        popPort, smtpPort, messageCount;
   private Label      statusLabel;
   private Checkbox   fullHeadersBox;
   /**
    * Indexed like the rows of messageList: run() fills it row by row, and deleteSelected() shrinks
    * it in step with the list. It is set to null when the last row is deleted.
    */
   protected AddressBook     messages[];
   /**
    * Copied from the Full Headers checkbox. It makes showMessage() show the raw head and body
    * instead of the short summary header.
    */
   private boolean    fullHeaders;
   private ComposeFrame composeFrame;
   /**
    * The thread running run(); deleteSelected() refuses to delete while it is still alive.
    */
   private Thread     worker;
   private ConfirmDialog confirmDialog;

   public boolean     busy;

   /**
    * The frame is shown before any settings are stored. The first read then runs on a new thread
    * through the popClient handed in here, not through connectAndLogin().
    */
   public MessageReaderFrame(String email, String user, String password,
                             String popHost, String smtpHost,
                             Button parentButton,
                             int popPort, int smtpPort, Pop3Client popClient,
                             String realName, String version,
                             String title)
      {
      super(title);

      // Places the window at (3, 4) with a size of 630 by 400 pixels.
      reshape(3, 4, 630, 400);
      this.setLayout(new BorderLayout());

      Container topPanel = new Panel();
      this.add("North", topPanel);
      topPanel.setLayout(new BorderLayout());

         Container topBorder = new Panel();
         topPanel.add("North", topBorder);
         topBorder.setLayout(new BorderLayout());

            Container topLeftFlowPanel = new Panel();
            topBorder.add("West", topLeftFlowPanel);
            topLeftFlowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

               createButton = new Button("Create Message");
               topLeftFlowPanel.add(createButton);
               replyButton = new Button("Reply");
               topLeftFlowPanel.add(replyButton);
               replyAllButton = new Button("Reply to All");
               topLeftFlowPanel.add(replyAllButton);
               forwardButton = new Button("Forward");
               topLeftFlowPanel.add(forwardButton);
               deleteButton = new Button("Delete");
               topLeftFlowPanel.add(deleteButton);

            Container topRightFlowPanel = new Panel();
            topBorder.add("East", topRightFlowPanel);
            topRightFlowPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

               updateButton = new Button("Update Mailbox");
               topRightFlowPanel.add(updateButton);

         Container messageListPanel = new Panel();
         topPanel.add("South", messageListPanel);
         GridBagLayout gridBag = new GridBagLayout();
         messageListPanel.setLayout(gridBag);
         GridBagConstraints constraints = new GridBagConstraints();

            messageList = new MessageListPanel(5, false, this);
            messageList.setFont(new Font("Courier", Font.PLAIN, 12));
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.weightx = 1.0;
            constraints.insets.left = 0;
            constraints.insets.right = 0;
            constraints.anchor = GridBagConstraints.WEST;
            // With weightx 1.0 and horizontal fill, the list stretches across the whole width of
            // the top area.
            constraints.fill = GridBagConstraints.HORIZONTAL;
            gridBag.setConstraints(messageList, constraints);
            messageListPanel.add(messageList);

         messageText = new TextArea();
         this.add("Center", messageText);
         messageText.setFont(new Font("Courier", Font.PLAIN, 12));
         messageText.setEditable(false);

      Container bottomPanel = new Panel();
      this.add("South", bottomPanel);
      bottomPanel.setLayout(new BorderLayout());

         Container bottomLeftFlowPanel = new Panel();
         bottomPanel.add("West", bottomLeftFlowPanel);
         bottomLeftFlowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

            smallFontButton = new Button("10");
            bottomLeftFlowPanel.add(smallFontButton);
            largeFontButton = new Button("12");
            bottomLeftFlowPanel.add(largeFontButton);
            fullHeadersBox = new Checkbox("Full Headers");
            bottomLeftFlowPanel.add(fullHeadersBox);

         Container bottomCenterFlowPanel = new Panel();
         bottomPanel.add("Center", bottomCenterFlowPanel);
         bottomCenterFlowPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

            // The placeholder text gives the label its preferred width when the bottom panel is
            // laid out.
            statusLabel = new Label("___________________________________");
            bottomCenterFlowPanel.add(statusLabel);

         Container bottomRightFlowPanel = new Panel();
         bottomPanel.add("East", bottomRightFlowPanel);
         bottomRightFlowPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

            closeButton = new Button("Close");
            bottomRightFlowPanel.add(closeButton);

      // The status is cleared only after show(), so the label already exists on screen when
      // setStatus() pads it.
      show();

      setStatus("");

      this.email          = email;
      this.realName       = realName;
      this.user           = user;
      this.password       = password;
      this.popHost        = popHost;
      this.smtpHost       = smtpHost;
      this.popPort        = popPort;
      this.smtpPort       = smtpPort;
      this.popClient      = popClient;
      this.parentButton   = parentButton;
      this.version        = version;

      // Starts with the message buttons, text area and font controls disabled; they are enabled
      // only once a row is selected.
      resetView();

      // The worker reads the mailbox on its own thread, so the window stays responsive while
      // messages arrive.
      worker = new Thread(this);
      worker.start();
      }

   /**
    * Each call replaces popClient with a new client. On failure it alerts, re-enables Update and
    * returns false, and a refused login also ends its session. On success Update stays disabled
    * until disconnect() re-enables it.
    */
   private boolean connectAndLogin()
      {
      // Update stays disabled for the whole session, so a second session cannot start on top of
      // this one.
      updateButton.disable();

      try
         {
         setStatus("Connecting to host...");
         popClient = new Pop3Client();
         // A new client per session, because disconnect() has already sent QUIT on the previous
         // one.
         popClient.connect(popHost, popPort);
         }
      catch (IOException e)
         {
         new AlertDialog(this, "Could not connect to the host.");
         updateButton.enable();
         return false;
         }

      try
         {
         setStatus("Login to host...");
         popClient.login(user, password);
         }
      catch (IOException e)
         {
         new AlertDialog(this, "Could not login to the host.");
         // The connection exists, so it is closed with QUIT; disconnect() also re-enables Update.
         disconnect();
         return false;
         }

      return true;
      }

   /**
    * Sends QUIT and re-enables Update. Update comes back even when QUIT fails, and that failure is
    * only reported in an alert.
    */
   private void disconnect()
      {
      try
         {
         popClient.quit();
         }
      catch (IOException e)
         {
         new AlertDialog(this, "Could not disconnect properly\n"
                         + "because of an I/O error.");
         }

      updateButton.enable();
      }

   /**
    * Only shows the confirmation dialog, and only when a row is selected; nothing is deleted here.
    */
   private void confirmDelete()
      {
      int selectedIndex = messageList.getSelectedIndex();

      if (selectedIndex != -1)
         confirmDialog = new ConfirmDialog(this, "Are you sure you wish to delete\n"
                                               + "the selected message?");
      }

   /**
    * Expects a selected row. Its index is used directly into messages. Nothing is deleted while the
    * worker is still reading the mailbox, because both use popClient and messages.
    */
   protected void deleteSelected()
      {
      int selectedIndex = messageList.getSelectedIndex();

      // The worker check comes first, so no connection is opened while the worker is still
      // reading.
      if (!worker.isAlive() && connectAndLogin())
         {
         try
            {
            // The deletion uses the server number stored when the message was read, not the row
            // index. For example, with five messages, deleting number 3 changes the stored numbers
            // 4 and 5 into 3 and 4 below.
            popClient.delete(messages[selectedIndex].messageNumber);
            }
         catch (IOException e)
            {
            new AlertDialog(this, "Could not delete the message\n"
                            + "because of an I/O error.");

            setStatus("");

            disconnect();

            return;
            }

         // The QUIT at the end of this session renumbers the server's messages above the deleted
         // one, so their stored numbers move down by one.
         for (int x = 0; x < messages.length; x++)
            if (messages[x].messageNumber > messages[selectedIndex].messageNumber)
               messages[x].messageNumber--;

         // The row is removed only after the server accepted the delete, so the list and the
         // server still agree when the delete fails.
         messageList.deselectIndex(selectedIndex);
         messageList.removeRow(selectedIndex);

         // The same index now holds the next message; if the last row was deleted, the previous
         // row is selected instead. With 3 rows and index 2 deleted, 2 rows remain, 2 is not below
         // 2, so row 1 is selected.
         if (messageList.getRowCount() > 0)
            {
            if (selectedIndex < messageList.getRowCount())
               messageList.setSelectedIndex(selectedIndex);
            else
               messageList.setSelectedIndex(selectedIndex - 1);

            // The array is shrunk by copying the entries before and after the deleted index, so
            // row i again maps to messages[i]. This happens before showMessage(), which indexes
            // the new array.
            AddressBook newMessages[] =
               new AddressBook[messages.length - 1];

            System.arraycopy(messages, 0, newMessages, 0, selectedIndex);
            System.arraycopy(messages, selectedIndex + 1, newMessages, selectedIndex,
                             messages.length - selectedIndex - 1);

            messages = newMessages;
            newMessages = null;

            selectedIndex = messageList.getSelectedIndex();
            if (selectedIndex != -1)
               showMessage(selectedIndex);
            }
         else
            {
            // No rows are left, so the view is reset and the array is dropped.
            messageList.clear();
            resetView();

            messages = null;
            }

         setStatus("");

         disconnect();
         }
      }

   /**
    * A new Thread is created for each refresh, because a finished Thread cannot be started again.
    */
   private void startWorker()
      {
      worker = new Thread(this);
      worker.start();
      }

   /**
    * Clears the list and view, then reads the count and retrieves from the highest number down to
    * 1. With 3 messages, number 3 goes to row 0, number 2 to row 1 and number 1 to row 2, while
    * the status counts 1, 2, 3. On an I/O error, the rows already read stay and later array
    * entries remain null. disconnect() always runs at the end, which re-enables Update.
    */
   public void run()
      {
      setStatus("");

      messageList.clear();
      resetView();
      updateButton.disable();

      try
         {
         messageCount = popClient.getMessageCount();
         // The array is sized before reading, so an empty mailbox gives a zero-length array rather
         // than null.
         messages = new AddressBook[messageCount];

         if (messageCount != 0)
            {
            for (int x = messageCount; x >= 1; x--)
               {
               setStatus("Reading message #"
                         + (messageCount - x + 1) + " out of " + messageCount + "...");

               // Each entry keeps its server number x, which deleteSelected() later uses and
               // adjusts.
               messages[messageCount - x] = new AddressBook(popClient.retrieve(x), email, x);

               messageList.addRow(messages[messageCount - x].guiText);
               }

            setStatus("");
            }
         else
            {
            setStatus("No new messages waiting.");
            }
         }
      catch (IOException e)
         {
         // After the alert, control falls through to disconnect(), so Update becomes usable again.
         new AlertDialog(this, "The message could not be read\n"
                         + "because of an I/O error.");
         }

      disconnect();
      }

   /**
    * Every status update passes through here. Callers clear the status with an empty string, which
    * is shown as a run of spaces.
    */
   private void setStatus(String statusString)
      {
      if (statusString.equals(""))
         statusString = "                                                      ";
      statusLabel.setText(statusString);
      }

   /**
    * The frame's own close re-enables the parent button and disposes the window. Selecting or
    * deselecting a row either resets the view or enables the buttons and shows the message. All
    * other events go to the superclass, which hands action events to action().
    */
   public boolean handleEvent(Event evt)
      {
      int selectedIndex;

      switch (evt.id)
         {
         case Event.WINDOW_DESTROY:

            // Only a close of this frame is handled; a WINDOW_DESTROY aimed at another target
            // falls through to the superclass.
            if (evt.target == this)
               {
               parentButton.enable();
               dispose();

               return true;
               }

            break;

         case Event.LIST_SELECT:
         case Event.LIST_DESELECT:

            // getSelectedIndex() is read again instead of trusting the event, so a deselect that
            // leaves nothing selected clears the view.
            if (evt.target == messageList)
               {
               selectedIndex = messageList.getSelectedIndex();
               if (selectedIndex == -1)
                  {
                  resetView();
                  }
               else
                  {
                  enableButtons();
                  showMessage(selectedIndex);
                  }

               return true;
               }

            break;

         default:

            break;
         }

      return super.handleEvent(evt);
      }

   // Once a text field has had the focus, AWT no longer turns a close into WINDOW_DESTROY.
   protected void processWindowEvent(WindowEvent evt)
      {
      if (evt.getID() == WindowEvent.WINDOW_CLOSING)
         postEvent(new Event(this, Event.WINDOW_DESTROY, null));
      super.processWindowEvent(evt);
      }

   /**
    * Builds the shown text from messages[selectedIndex]: the raw head and body when full headers
    * are on, otherwise a Date/From/To/[CC]/Subject summary followed by the body. It then checks
    * whether the text area kept all of it.
    */
   private void showMessage(int selectedIndex)
      {
      // Reselects the row so that the list matches the text shown, which also covers calls from
      // deleteSelected() and the checkbox.
      messageList.setSelectedIndex(selectedIndex);

      messageText.setEditable(false);
      String theMessageText;

      if (fullHeaders)
         theMessageText = messages[selectedIndex].head + messages[selectedIndex].body;
      else
         {
         // The summary uses the parsed date's toString(), while the quoted and forwarded headers
         // use rawDate.
         String headerPart = "   Date: " + messages[selectedIndex].date.toString() + "\n"
                           + "   From: " + messages[selectedIndex].from + "\n"
                           + "     To: " + messages[selectedIndex].to + "\n";

         // The CC line appears only when the message has a non-empty cc.
         if (!messages[selectedIndex].cc.equals(""))
            headerPart += "     CC: " + messages[selectedIndex].cc + "\n";

         headerPart += "Subject: " + messages[selectedIndex].subject + "\n";

         theMessageText = headerPart + messages[selectedIndex].body;
         }

      messageText.setText(theMessageText);

      // Reading the text back shows how many characters the text area actually accepted.
      int textlength = messageText.getText().length();

      // If the area kept fewer characters than it was given, it shows 400 fewer than it kept,
      // followed by the notice. For example, 32000 kept out of 40000 shows the first 31600 and
      // then the notice.
      if (textlength < theMessageText.length())
         messageText.setText(theMessageText.substring(0, textlength - 400)
                           + "\n\n!!! THIS BROWSER JAVA VM CAN'T DISPLAY MORE TEXT HERE. !!!\n"
                           + "!!! THE MESSAGE HAD TO BE TRUNCATED. !!!\n");
      }

   private void enableButtons()
      {
      replyButton.enable();
      replyAllButton.enable();
      forwardButton.enable();
      deleteButton.enable();
      messageText.enable();
      smallFontButton.enable();
      largeFontButton.enable();
      fullHeadersBox.enable();
      }

   /**
    * The opposite of enableButtons(), except that it also clears the text and gives focus to the
    * list. Create, Update and Close are never disabled here.
    */
   private void resetView()
      {
      messageText.setText("");
      messageList.requestFocus();
      replyButton.disable();
      replyAllButton.disable();
      forwardButton.disable();
      deleteButton.disable();
      messageText.disable();
      smallFontButton.disable();
      largeFontButton.disable();
      fullHeadersBox.disable();
      }

   /**
    * Dispatches on the event target. Reply, Reply to All and Forward index messages with the
    * selected row without checking it; those buttons are enabled only while a row is selected.
    */
   public boolean action(Event evt, Object arg)
      {
      if (evt.target == closeButton)
         {
         parentButton.enable();
         dispose();

         return true;
         }
      else if (evt.target == messageList)
         {
         return true;
         }
      else if (evt.target == smallFontButton)
         {
         messageText.setFont(new Font("Courier", Font.PLAIN, 10));

         return true;
         }
      else if (evt.target == largeFontButton)
         {
         messageText.setFont(new Font("Courier", Font.PLAIN, 12));

         return true;
         }
      else if (evt.target == fullHeadersBox)
         {
         fullHeaders = fullHeadersBox.getState();

         int selectedIndex = messageList.getSelectedIndex();
         if (selectedIndex != -1)
            showMessage(selectedIndex);

         return true;
         }
      else if (evt.target == updateButton)
         {
         // Update opens a new session, and the worker it starts reloads the list and then
         // disconnects.
         if (connectAndLogin())
            startWorker();

         return true;
         }
      else if (evt.target == deleteButton)
         {
         confirmDelete();

         return true;
         }
      else if (evt.target == createButton)
         {
         // A blank message with no original message attached.
         composeFrame = new ComposeFrame("New Message", "", "", "", "", smtpHost, smtpPort, realName, email, null, version);

         return true;
         }
      else if (evt.target == replyButton)
         {
         // The reply goes to the sender's address, and the subject gets the "RE: " prefix. The
         // subject is passed both as the first and the fourth argument.
         int selectedIndex = messageList.getSelectedIndex();

         String toAddress = messages[selectedIndex].fromAddress;
         String ccAddress = "";
         String subject   = "RE: " + messages[selectedIndex].subject;
         String newMessageText;

         // If text is selected in the message area, only that part is quoted; otherwise the whole
         // body is.
         if (messageText.getSelectionStart() != messageText.getSelectionEnd())
            newMessageText = quoteText(messageText.getSelectedText(), selectedIndex);
         else
            newMessageText = quoteText(messages[selectedIndex].body, selectedIndex);

         composeFrame = new ComposeFrame(subject, toAddress, ccAddress, subject, newMessageText, smtpHost, smtpPort, realName, email, messages[selectedIndex], version);

         return true;
         }
      else if (evt.target == replyAllButton)
         {
         int selectedIndex = messageList.getSelectedIndex();

         // The address vectors are read in pairs. Element x+1 is added to the recipients and
         // compared with the user's email, while quoteText() prints element x. With toAddresses
         // [a, b, c, d] and d equal to email (ignoring case), the result is the sender's address
         // plus ",b".
         String toAddress = messages[selectedIndex].fromAddress;

         // The sender always starts the To list, so each added address takes a leading comma.
         if (messages[selectedIndex].toAddresses.size() > 0)
            for (int x = 0; x < messages[selectedIndex].toAddresses.size(); x += 2)
               if (!((String)messages[selectedIndex].toAddresses.elementAt(x + 1)).equalsIgnoreCase(email))
                  toAddress += "," + messages[selectedIndex].toAddresses.elementAt(x + 1);

         String ccAddress = "";
         // addedOne puts commas only between CC entries, so the list never starts with a comma.
         // The user's own address is skipped here as in the To list.
         if (messages[selectedIndex].ccAddresses.size() > 0)
            {
            boolean addedOne = false;
            for (int x = 0; x < messages[selectedIndex].ccAddresses.size(); x += 2)
               if (!((String)messages[selectedIndex].ccAddresses.elementAt(x + 1)).equalsIgnoreCase(email))
                  {
                  if (addedOne == true)
                     ccAddress += ",";
                  ccAddress += messages[selectedIndex].ccAddresses.elementAt(x + 1);
                  addedOne = true;
                  }
            }

         String subject   = "RE: " + messages[selectedIndex].subject;
         String newMessageText;

         if (messageText.getSelectionStart() != messageText.getSelectionEnd())
            newMessageText = quoteText(messageText.getSelectedText(), selectedIndex);
         else
            newMessageText = quoteText(messages[selectedIndex].body, selectedIndex);

         composeFrame = new ComposeFrame(subject, toAddress, ccAddress, subject, newMessageText, smtpHost, smtpPort, realName, email, messages[selectedIndex], version);

         return true;
         }
      else if (evt.target == forwardButton)
         {
         // The forward has no recipients, and its body is copied by forwardText() without quoting.
         int selectedIndex = messageList.getSelectedIndex();

         String toAddress = "";
         String ccAddress = "";
         String subject   = "FW: " + messages[selectedIndex].subject;
         // Forwarding always uses the whole body, even when part of the message text is selected.
         String newMessageText = forwardText(messages[selectedIndex].body, selectedIndex);

         composeFrame = new ComposeFrame(subject, toAddress, ccAddress, subject, newMessageText, smtpHost, smtpPort, realName, email, messages[selectedIndex], version);

         return true;
         }

      return false;
      }

   /**
    * Builds the reply text: a separator, then From, Sent, To, CC and Subject lines prefixed with
    * ">", then each body line prefixed with ">". Body lines of 80 or more characters are split
    * into pieces of at most 76 characters.
    */
   private String quoteText(String messText, int selectedIndex)
      {
      DataInputStream inputReader = new DataInputStream(new StringBufferInputStream(messText));
      String line;
      int breakpoint = 0;
      StringBuffer newMessageText = new StringBuffer();

      newMessageText.append("\n----------\n");

      newMessageText.append(">From: " + messages[selectedIndex].from + "\n");
      newMessageText.append(">Sent: " + messages[selectedIndex].rawDate + "\n");

      if (messages[selectedIndex].toAddresses.size() > 0)
         {
         line = ">To: " + messages[selectedIndex].toAddresses.elementAt(0);
         for (int x = 2; x < messages[selectedIndex].toAddresses.size(); x += 2)
            {
            // Entries are joined with ", " while the current line length plus the next entry stays
            // under 75. Otherwise the line ends with a comma and the entry starts a new line
            // indented by five spaces. A 60-character line and a 20-character entry give 80, so
            // the entry moves to the next line.
            if (line.length() + ((String)messages[selectedIndex].toAddresses.elementAt(x)).length() < 75)
               line += ", " + messages[selectedIndex].toAddresses.elementAt(x);
            else
               {
               newMessageText.append(line + ",\n");
               line = "     " + messages[selectedIndex].toAddresses.elementAt(x);
               }
            }

         newMessageText.append(line + "\n");
         }

      if (messages[selectedIndex].ccAddresses.size() > 0)
         {
         line = ">CC: " + messages[selectedIndex].ccAddresses.elementAt(0);
         for (int x = 2; x < messages[selectedIndex].ccAddresses.size(); x += 2)
            {
            if (line.length() + ((String)messages[selectedIndex].ccAddresses.elementAt(x)).length() < 75)
               line += ", " + messages[selectedIndex].ccAddresses.elementAt(x);
            else
               {
               newMessageText.append(line + ",\n");
               line = "     " + messages[selectedIndex].ccAddresses.elementAt(x);
               }
            }

         newMessageText.append(line + "\n");
         }

      newMessageText.append(">Subject: " + messages[selectedIndex].subject + "\n");
      newMessageText.append(">\n");
      // The reader wraps an in-memory string. Any IOException is swallowed, and the text built so
      // far is returned.
      try
         {
         while ((line = inputReader.readLine()) != null)
            {
            // Lines shorter than 80 characters are quoted unchanged.
            if (line.length() < 80)
               newMessageText.append(">" + line + "\n");
            else
               {
               do
                  {
                  // Searches back from index 75 for whitespace and cuts just after it. If a
                  // 100-character line has its last space at or before 75 at index 70, the first
                  // piece is characters 0 to 70, and the 29-character rest is appended as it
                  // stands. If whitespace is found only at index 0 or not at all, the cut falls at
                  // 75.
                  breakpoint = 75;
                  while ((breakpoint >= 0)
                         && (!Character.isSpace(line.charAt(breakpoint))))
                     breakpoint--;

                  if (breakpoint <= 0)
                     breakpoint = 75;
                  else
                     breakpoint++;

                  newMessageText.append(">" + line.substring(0, breakpoint) + "\n");
                  line = line.substring(breakpoint, line.length());
                  }
               while (line.length() >= 80);
               newMessageText.append(">" + line + "\n");
               }
           }
         }
      catch (IOException e)
         {
         }

      return newMessageText.toString();
      }

   /**
    * Builds the same header block as quoteText() but without ">" prefixes. It then appends the
    * body unchanged and unwrapped between begin and end marker lines.
    */
   private String forwardText(String messText, int selectedIndex)
      {
      int breakpoint = 0;
      StringBuffer newMessageText = new StringBuffer();

      newMessageText.append("\n---------------- Begin Forwarded Message ----------------\n");

      newMessageText.append("From: " + messages[selectedIndex].from + "\n");
      newMessageText.append("Sent: " + messages[selectedIndex].rawDate + "\n");

      String line;
      if (messages[selectedIndex].toAddresses.size() > 0)
         {
         line = "To: " + messages[selectedIndex].toAddresses.elementAt(0);
         for (int x = 2; x < messages[selectedIndex].toAddresses.size(); x += 2)
            {
            if (line.length() + ((String)messages[selectedIndex].toAddresses.elementAt(x)).length() < 75)
               line += ", " + messages[selectedIndex].toAddresses.elementAt(x);
            else
               {
               newMessageText.append(line + ",\n");
               line = "     " + messages[selectedIndex].toAddresses.elementAt(x);
               }
            }

         newMessageText.append(line + "\n");
         }

      if (messages[selectedIndex].ccAddresses.size() > 0)
         {
         line = "CC: " + messages[selectedIndex].ccAddresses.elementAt(0);
         for (int x = 2; x < messages[selectedIndex].ccAddresses.size(); x += 2)
            {
            if (line.length() + ((String)messages[selectedIndex].ccAddresses.elementAt(x)).length() < 75)
               line += ", " + messages[selectedIndex].ccAddresses.elementAt(x);
            else
               {
               newMessageText.append(line + ",\n");
               line = "     " + messages[selectedIndex].ccAddresses.elementAt(x);
               }
            }

         newMessageText.append(line + "\n");
         }

      newMessageText.append("Subject: " + messages[selectedIndex].subject + "\n\n");
      // messText is copied as is, so long lines reach SmtpClient.sendBody() unwrapped.
      newMessageText.append(messText);
      newMessageText.append("\n----------------- End Forwarded Message -----------------\n");

      return newMessageText.toString();
      }
   }
