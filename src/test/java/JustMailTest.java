/*
 * Drives the whole applet through its windows against GreenMail, one test for each user job, as a
 * person would. The helpers find components by type or label in the AWT tree, post old-style
 * Events on the event thread, and poll until the windows reach the expected state. open() stores
 * the host that connect() reuses, and each test ends by disposing every window so the next test
 * finds only its own.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.base.GreenMailOperations;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.function.Executable;

/** The jobs, done through the windows as the host joins them, against GreenMail. */
class JustMailTest {

  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP_POP3)
      .withConfiguration(GreenMailConfiguration.aConfig().withUser("ann@example.org", "ann", "secret"));

  /**
   * No Password is given, so connect() types it into the third field.
   */
  static final String[] PARAMS = {"Name=Ann Lee", "Account=ann@example.org",
      "POP_Server=127.0.0.1:3110", "SMTP_Server=127.0.0.1:3025"};

  static {
    // Pins the zone so the 10:00 +0000 dates appear as 10:00 AM in the list rows.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
  }

  AppletHost host;

  @AfterEach
  void closeWindows() throws Exception {
    // Runs on the event thread; without it, window() could find a frame left over from an earlier
    // test.
    EventQueue.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
  }

  // ---- helpers ----

  static void deliver(GreenMailOperations server, String subject, String from, int day, String headers) {
    // Headers passed in must end in CRLF; each message is dated day June 2026 at 10:00 UTC and has
    // the body "Text of" plus the subject.
    server.getUserManager().getUser("ann").deliver(GreenMailUtil.newMimeMessage(
        "From: " + from + "\r\n" + headers + "Subject: " + subject
        + "\r\nDate: " + day + " Jun 2026 10:00:00 +0000\r\n\r\nText of " + subject + "\r\n"));
  }

  static void deliver(String subject, String from, int day) {
    deliver(mail, subject, from, day, "To: ann@example.org\r\n");
  }

  /**
   * Polls at most 200 times, 50 ms apart, giving a 10 s limit; the empty invokeAndWait then lets
   * events already queued be handled before the caller checks anything.
   */
  static void waitFor(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue(condition.getAsBoolean(), "timed out");
    EventQueue.invokeAndWait(() -> { });
  }

  /**
   * Depth first in component order, and it descends into a container only when the container
   * itself does not match.
   */
  static Component find(Container root, Predicate<Component> test) {
    for (Component c : root.getComponents()) {
      Component found = test.test(c) ? c : c instanceof Container ? find((Container) c, test) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  static Button button(Container root, String label) {
    return (Button) find(root, c -> c instanceof Button && ((Button) c).getLabel().equals(label));
  }

  static boolean hasLabel(Container root, String text) {
    return find(root, c -> c instanceof Label && ((Label) c).getText().equals(text)) != null;
  }

  static List<TextField> fields(Container root) {
    List<TextField> found = new ArrayList<>();
    // add always returns true, so the predicate is always false; find then walks the whole tree
    // and collects every TextField in order, the order the tests index by (name, account,
    // password, POP server, SMTP server on the login form).
    find(root, c -> c instanceof TextField && !found.add((TextField) c));
    return found;
  }

  static TextArea textArea(Container root) {
    return (TextArea) find(root, c -> c instanceof TextArea);
  }

  /** Posts the event on the event thread, as AWT would, and lets it be handled. */
  static void post(Component target, Event event) throws Exception {
    // The event queue is first in, first out, so the empty invokeAndWait returns only after the
    // posted event has been handled.
    EventQueue.invokeLater(() -> target.postEvent(event));
    EventQueue.invokeAndWait(() -> { });
  }

  static void click(Component target) throws Exception {
    post(target, new Event(target, Event.ACTION_EVENT, null));
  }

  static void mouse(Component target, int x, int y, int modifiers) throws Exception {
    post(target, new Event(target, 0, Event.MOUSE_DOWN, x, y, 0, modifiers));
    post(target, new Event(target, 0, Event.MOUSE_UP, x, y, 0, modifiers));
  }

  /** Gives the field the focus, then closes its window as a window manager's close button does. */
  static void closeByTheWindowManager(Window window, Component field) throws Exception {
    // Waits until the field owns the focus, because the close must arrive after a text field has
    // had the focus; AppletHost.processWindowEvent turns a WINDOW_CLOSING into WINDOW_DESTROY for
    // exactly this case.
    EventQueue.invokeAndWait(field::requestFocus);
    waitFor(field::isFocusOwner);
    // Posted on the system queue, as a window manager's close would be, rather than through
    // postEvent.
    window.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    waitFor(() -> !window.isShowing());
  }

  static <T extends Window> T window(Class<T> type) throws Exception {
    // A disposed window is no longer showing, so it never matches.
    Predicate<Window> open = w -> type.isInstance(w) && w.isShowing();
    waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(open));
    return type.cast(Arrays.stream(Window.getWindows()).filter(open).findFirst().get());
  }

  static MessageListPanel list(MessageReaderFrame frame) {
    return (MessageListPanel) find(frame, c -> c instanceof MessageListPanel);
  }

  static int rowHeight(MessageListPanel list) {
    // The height less 4 border pixels, shared by the visible rows plus one header row; for example
    // 204 pixels and 10 rows give 200 / 11 = 18.
    return (list.size().height - 4) / (list.getVisibleRows() + 1);
  }

  static void clickRow(MessageListPanel list, int row) throws Exception {
    // Skips the 2-pixel border and the header row and lands mid-row; with 18-pixel rows, row 0 is
    // clicked at y = 2 + 18 + 9 = 29.
    mouse(list, 10, 2 + rowHeight(list) * (row + 1) + rowHeight(list) / 2, 0);
  }

  static String subject(MessageListPanel list, int row) {
    // The subject is the row text before the first separator.
    return list.getRow(row).substring(0, list.getRow(row).indexOf("jstmlmainstay"));
  }

  static List<MimeMessage> received(String email) {
    return mail.findReceivedMessages(u -> u.getEmail().equals(email), m -> true).toList();
  }

  AppletHost open(String... params) {
    return host = new AppletHost(params);
  }

  /**
   * Update Mailbox being enabled again is the sign that loading has finished; the row count alone
   * could match before that.
   */
  MessageReaderFrame connect(String password, int rows) throws Exception {
    if (host == null)
      open(PARAMS);
    fields(host.applet).get(2).setText(password);
    click(button(host.applet, "Connect"));
    MessageReaderFrame frame = window(MessageReaderFrame.class);
    waitFor(() -> frame.messages != null && list(frame).getRowCount() == rows
        && button(frame, "Update Mailbox").isEnabled());
    return frame;
  }

  /** Opens the confirm box, then answers it. */
  static void delete(MessageReaderFrame frame, String answer) throws Exception {
    // The count is taken before the click so that a Yes can be checked as exactly one row fewer; a
    // No waits for nothing.
    int rows = list(frame).getRowCount();
    click(button(frame, "Delete"));
    click(button(window(ConfirmDialog.class), answer));
    if (answer.equals("Yes"))
      waitFor(() -> list(frame).getRowCount() == rows - 1 && button(frame, "Update Mailbox").isEnabled());
  }

  /**
   * AppletHost prints showDocument and showStatus to standard output, so the test captures it; the
   * queue is flushed before the stream is restored so that output from handlers still queued lands
   * in the buffer.
   */
  static String captureOutput(Executable action) throws Throwable {
    PrintStream stdout = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      action.execute();
      EventQueue.invokeAndWait(() -> { });
    } finally {
      System.setOut(stdout);
    }
    return buffer.toString();
  }

  // ---- one test a job ----

  @Test
  void job1OpensTheLoginFormWithTheParameters() {
    open("Name=Ann Lee", "Account=ann@example.org", "Password=secret", "POP_Server=pop:1110",
         "SMTP_Server=smtp", "BGColor=#FF8000");
    // The five parameters fill the login fields in order, and BGColor is read as a hex colour.
    assertEquals(List.of("Ann Lee", "ann@example.org", "secret", "pop:1110", "smtp"),
        fields(host.applet).stream().map(TextField::getText).toList());
    assertEquals(new Color(0xFF8000), host.applet.getBackground());
    assertNotNull(button(host.applet, "Buy It"));
    assertTrue(hasLabel(host.applet, "    JustMail Promotional v1.01     "));
  }

  @Test
  void job2ConnectsAndOpensTheMailbox() throws Exception {
    MessageReaderFrame frame = connect("secret", 0);
    assertEquals("Ann Lee Mailbox - JustMail Promo", frame.getTitle());
    // Connect stays disabled while the mailbox is open.
    assertFalse(button(host.applet, "Connect").isEnabled());
  }

  @Test
  void job2ReportsEachFailedStepAndEnablesConnectAgain() throws Exception {
    int freePort;
    // Opening and closing a socket on port 0 yields a port that nothing listens on.
    try (ServerSocket socket = new ServerSocket(0)) {
      freePort = socket.getLocalPort();
    }
    // Each case holds two parameters and the message expected: an account without @ fails before
    // any connection, the free port fails to connect, and the wrong password fails to log in.
    String[][] cases = {
        {"Account=ann.example.org", "POP_Server=127.0.0.1:3110", "Incorrect E-mail address."},
        {"Account=ann@example.org", "POP_Server=127.0.0.1:" + freePort, "Could not connect to host."},
        {"Account=ann@example.org", "POP_Server=127.0.0.1:3110", "Could not login to host."}};
    for (String[] c : cases) {
      open(c[0], c[1]);
      fields(host.applet).get(2).setText("wrong");
      click(button(host.applet, "Connect"));
      // After each failure the form shows the message and enables Connect again.
      waitFor(() -> hasLabel(host.applet, c[2]) && button(host.applet, "Connect").isEnabled());
      host.dispose();
    }
  }

  @Test
  void job3ListsTheMailbox() throws Exception {
    deliver("Lunch", "\"Bob Roe\" <bob@example.org>", 2);
    MessageListPanel list = list(connect("secret", 1));
    // Each separator loses its digits here so the expected row stays short; the row is subject,
    // sender name and date.
    assertEquals("LunchjstmlmainstayBob Roejstmlmainstay2-Jun-2026 10:00 AM",
        list.getRow(0).replaceAll("4358534474683", ""));
  }

  @Test
  void job3SaysSoWhenTheMailboxIsEmpty() throws Exception {
    MessageReaderFrame frame = connect("secret", 0);
    waitFor(() -> hasLabel(frame, "No new messages waiting."));
  }

  @Test
  void job4ShowsTheSelectedMessage() throws Exception {
    // Plans is delivered first but dated day 3, so it lists above Older (day 1): rows are ordered
    // newest date first, not in delivery order.
    deliver(mail, "Plans", "Bob Roe <bob@example.org>", 3, "To: ann@example.org\r\nCc: dee@example.org\r\n");
    deliver("Older", "bob@example.org", 1);
    MessageReaderFrame frame = connect("secret", 2);
    MessageListPanel list = list(frame);
    TextArea text = textArea(frame);

    clickRow(list, 0);
    assertEquals(0, list.getSelectedIndex());
    // The short view right-aligns the labels Date, From, To, CC and Subject, then a blank line and
    // the body; CC appears only when the message has one, as Older shows.
    assertTrue(text.getText().matches("(?s)   Date: .*\n   From: Bob Roe <bob@example.org>\n"
        + "     To: ann@example.org\n     CC: dee@example.org\nSubject: Plans\n\nText of Plans"),
        text.getText());

    post(list, new Event(list, 0, Event.KEY_ACTION, 0, 0, Event.DOWN, 0));
    assertTrue(text.getText().endsWith("     To: ann@example.org\nSubject: Older\n\nText of Older"));
    post(list, new Event(list, 0, Event.KEY_ACTION, 0, 0, Event.UP, 0));
    assertTrue(text.getText().contains("Subject: Plans"));

    Checkbox fullHeaders = (Checkbox) find(frame, c -> c instanceof Checkbox);
    // The state is set before the click because a posted action event does not toggle the box; the
    // click makes the frame show the full head in its original order.
    fullHeaders.setState(true);
    click(fullHeaders);
    assertTrue(text.getText().contains("Cc: dee@example.org\nSubject: Plans\nDate: 3 Jun 2026"));

    click(button(frame, "10"));
    assertEquals(10, text.getFont().getSize());
    click(button(frame, "12"));
    assertEquals(12, text.getFont().getSize());
  }

  @Test
  void job5SortsByEachColumnKeepingMessagesAndSelectionInStep() throws Exception {
    deliver("Bravo", "Dee <dee@example.org>", 1);
    deliver("alpha", "Carl <carl@example.org>", 3);
    deliver("Charlie", "Bob <bob@example.org>", 2);
    MessageReaderFrame frame = connect("secret", 3);
    MessageListPanel list = list(frame);
    // Row 1 is Charlie, the middle date (alpha day 3, Charlie day 2, Bravo day 1).
    clickRow(list, 1);
    String selected = frame.messages[list.getSelectedIndex()].subject;
    assertEquals("Charlie", selected);

    // Each entry is an x position in the header (subject, sender, date) and the expected subjects;
    // a click on a new column keeps the current direction and a second click on it reverses, so
    // starting from newest first the subject sorts descending and then ascending without regard to
    // case, the sender ascending and then descending, and the date descending and then ascending.
    String[][] expected = {
        {"10", "Charlie", "Bravo", "alpha"}, {"10", "alpha", "Bravo", "Charlie"},
        {"310", "Charlie", "alpha", "Bravo"}, {"310", "Bravo", "alpha", "Charlie"},
        {"460", "alpha", "Charlie", "Bravo"}, {"460", "Bravo", "Charlie", "alpha"}};
    for (String[] order : expected) {
      // y = 4 falls in the header row.
      mouse(list, Integer.parseInt(order[0]), 4, 0);
      for (int row = 0; row < 3; row++) {
        assertEquals(order[row + 1], subject(list, row));
        // The frame's messages array is reordered with the rows, so a row index still picks the
        // right message.
        assertEquals(order[row + 1], frame.messages[row].subject);
      }
      assertEquals(selected, subject(list, list.getSelectedIndex()));
    }
  }

  @Test
  void job6ScrollsTheListWithItsOwnScrollBar() throws Exception {
    // Nine messages are more than the list shows, so the bar's maximum is 9 minus the visible
    // rows.
    for (int day = 1; day <= 9; day++)
      deliver("Day " + day, "bob@example.org", day);
    MessageReaderFrame frame = connect("secret", 9);
    MessageListPanel list = list(frame);
    ScrollBar bar = (ScrollBar) find(list, c -> c instanceof ScrollBar);
    int height = bar.size().height;
    assertEquals(9 - list.getVisibleRows(), bar.getMaximum());

    // 8 pixels from either end hits an arrow, which moves one row; after it, clicking row 0
    // selects index 1.
    mouse(bar, 8, height - 8, 0);
    assertEquals(1, bar.getValue());
    clickRow(list, 0);
    assertEquals(1, list.getSelectedIndex());
    mouse(bar, 8, 8, 0);
    assertEquals(0, bar.getValue());
    // Just above the lower arrow lies the track below the thumb, which pages by one less than the
    // visible rows.
    mouse(bar, 8, height - 18, 0);
    assertEquals(list.getVisibleRows() - 1, bar.getValue());

    mouse(bar, 8, 20, 0);
    assertEquals(0, bar.getValue());
    // At value 0, y = 20 is on the thumb, and dragging it to the bottom edge scrolls to the
    // maximum.
    post(bar, new Event(bar, 0, Event.MOUSE_DOWN, 8, 20, 0, 0));
    post(bar, new Event(bar, 0, Event.MOUSE_DRAG, 8, height, 0, 0));
    post(bar, new Event(bar, 0, Event.MOUSE_UP, 8, height, 0, 0));
    assertEquals(bar.getMaximum(), bar.getValue());
  }

  @Test
  void job7UpdatesTheMailbox() throws Exception {
    deliver("First", "bob@example.org", 1);
    MessageReaderFrame frame = connect("secret", 1);
    deliver("Second", "bob@example.org", 2);
    click(button(frame, "Update Mailbox"));
    waitFor(() -> list(frame).getRowCount() == 2 && button(frame, "Update Mailbox").isEnabled());
    // Second (day 2) is newer, so it comes first.
    assertEquals("Second", subject(list(frame), 0));
  }

  @Test
  void job8DeletesTheSelectedMessageAlsoOnASecondDelete() throws Exception {
    for (int day = 1; day <= 4; day++)
      deliver("Note " + day, "bob@example.org", day);
    MessageReaderFrame frame = connect("secret", 4);
    MessageListPanel list = list(frame);
    // Rows run Note 4, 3, 2, 1, so row 2 is Note 2.
    clickRow(list, 2);
    delete(frame, "No");
    assertEquals(4, list.getRowCount());

    delete(frame, "Yes");
    // After Note 2 goes, row 1 is Note 3; the second delete must remove that message on the server
    // even though the server's numbering has shifted.
    clickRow(list, 1);
    assertEquals("Note 3", frame.messages[list.getSelectedIndex()].subject);
    delete(frame, "Yes");

    List<String> left = new ArrayList<>();
    for (MimeMessage m : mail.getReceivedMessages())
      left.add(m.getSubject());
    assertEquals(List.of("Note 1", "Note 4"), left);
    assertEquals(List.of("Note 4", "Note 1"), List.of(subject(list, 0), subject(list, 1)));
  }

  @Test
  void job9WritesAndSendsAMessage() throws Exception {
    MessageReaderFrame frame = connect("secret", 0);
    click(button(frame, "Create Message"));
    ComposeFrame compose = window(ComposeFrame.class);
    // Sending with every field empty shows an alert and delivers nothing.
    click(button(compose, "Send"));
    click(button(window(AlertDialog.class), "OK"));
    assertEquals(0, mail.getReceivedMessages().length);

    List<TextField> f = fields(compose);
    // The fields are To, Cc, Bcc and Subject, and To holds two addresses separated by commas.
    f.get(0).setText("bob@example.org, carl@example.org");
    f.get(1).setText("dee@example.org");
    f.get(2).setText("eve@example.org");
    f.get(3).setText("Hello");
    // The body opens with a dot and a non-ASCII character, then 100 characters of words that must
    // wrap.
    textArea(compose).setText(".dotted €\n" + "word ".repeat(20));
    ((Checkbox) find(compose, c -> c instanceof Checkbox)).setState(true);
    click(button(compose, "Send"));
    waitFor(() -> !compose.isShowing());

    // Five copies arrive: four for the addressed people and one for ann, with the checkbox set.
    for (String to : List.of("bob", "carl", "dee", "eve", "ann"))
      assertEquals(1, received(to + "@example.org").size(), to);
    MimeMessage sent = mail.getReceivedMessages()[0];
    assertEquals("Ann Lee <ann@example.org>", sent.getHeader("From", null));
    assertEquals("Hello", sent.getSubject());
    // Each address goes in angle brackets, and a second one continues on a folded line indented by
    // 8 spaces.
    assertEquals("<bob@example.org>,\r\n        <carl@example.org>", sent.getHeader("To", null));
    assertEquals("<dee@example.org>", sent.getHeader("Cc", null));
    // Bcc receives its copy but never appears in the head.
    assertNull(sent.getHeader("Bcc"));
    assertEquals("Examplesoft JustMail Promotional v1.01", sent.getHeader("X-Mailer", null));
    assertTrue(sent.getHeader("Date", null).matches("\\w{3}, \\d+ \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d [+-]\\d{4}"));
    // GreenMail gives each byte of the body as one char; the € goes out in the platform's charset.
    assertTrue(GreenMailUtil.getBody(sent).startsWith(new String(".dotted €".getBytes(), ISO_8859_1)
        + "\r\n" + "word ".repeat(15) + "\r\n" + "word ".repeat(5) + "\r\n\r\n______"));
    assertTrue(GreenMailUtil.getBody(sent).contains("promotional version\r\nof JustMail."));

    click(button(frame, "Create Message"));
    ComposeFrame discarded = window(ComposeFrame.class);
    fields(discarded).get(0).setText("bob@example.org");
    click(button(discarded, "Cancel"));
    assertFalse(discarded.isShowing());
    // Cancel sends nothing, so the count stays at the five copies from before.
    assertEquals(5, mail.getReceivedMessages().length);
  }

  @Test
  void job10RepliesRepliesToAllAndForwards() throws Exception {
    deliver(mail, "Plan", "Bob Roe <bob@example.org>", 2,
        "To: ann@example.org, Carl Poe <carl@example.org>\r\nCc: \"Dee Fox\" <dee@example.org>, ANN@example.org\r\n");
    MessageReaderFrame frame = connect("secret", 1);
    clickRow(list(frame), 0);

    click(button(frame, "Reply"));
    ComposeFrame reply = window(ComposeFrame.class);
    // Reply addresses only the sender, with no name, and prefixes RE:.
    assertEquals(List.of("bob@example.org", "", "", "RE: Plan"), fields(reply).stream().map(TextField::getText).toList());
    // The quote puts > before every line and shows names where the original gives them and
    // addresses otherwise.
    assertTrue(textArea(reply).getText().startsWith("\n----------\n>From: Bob Roe <bob@example.org>\n"
        + ">Sent: 2 Jun 2026 10:00:00 +0000\n>To: ann@example.org, Carl Poe\n>CC: Dee Fox, ANN@example.org\n"
        + ">Subject: Plan\n>\n>\n>Text of Plan\n"));
    reply.dispose();

    click(button(frame, "Forward"));
    ComposeFrame forward = window(ComposeFrame.class);
    // Forward leaves every address empty and prefixes FW:.
    assertEquals(List.of("", "", "", "FW: Plan"), fields(forward).stream().map(TextField::getText).toList());
    assertTrue(textArea(forward).getText().contains("Begin Forwarded Message ----------------\nFrom: Bob Roe"
        + " <bob@example.org>\nSent: 2 Jun 2026 10:00:00 +0000\nTo: ann@example.org, Carl Poe\n"));
    forward.dispose();

    click(button(frame, "Reply to All"));
    ComposeFrame all = window(ComposeFrame.class);
    // Reply to All keeps the sender and the other To recipients, joined by a comma without a
    // space, and drops ann's address in either case.
    assertEquals(List.of("bob@example.org,carl@example.org", "dee@example.org", "", "RE: Plan"),
        fields(all).stream().map(TextField::getText).toList());
    click(button(all, "Send"));
    waitFor(() -> !all.isShowing());
    MimeMessage sent = received("bob@example.org").get(0);
    InternetAddress[] to = (InternetAddress[]) sent.getRecipients(RecipientType.TO);
    // Bob's address goes out without a name, while Carl Poe and Dee Fox keep theirs from the
    // original.
    assertNull(to[0].getPersonal());
    assertEquals("Carl Poe", to[1].getPersonal());
    assertEquals("Dee Fox", ((InternetAddress) sent.getRecipients(RecipientType.CC)[0]).getPersonal());
  }

  @Test
  void job11BuyItAsksTheHostForTheOrderPage() throws Throwable {
    open(PARAMS);
    Button buy = button(host.applet, "Buy It");
    // Buy It asks the host to show the order page, and AppletHost prints that URL.
    assertEquals("http://www.examplesoft.example/order.html\n", captureOutput(() -> click(buy)));
  }

  @Test
  void job12ShiftClickShowsTheAppletInfo() throws Throwable {
    open(PARAMS);
    String shown = captureOutput(() -> {
      mouse(host.applet, 2, 2, 0);
      mouse(host.applet, 2, 2, Event.SHIFT_MASK);
    });
    // The output holds the info exactly once, so the plain click printed nothing.
    assertEquals(host.applet.getAppletInfo() + "\n", shown);
  }

  @Test
  void job13ClosesTheMailboxAndLeavingThePageClearsAnUngivenPassword() throws Exception {
    MessageReaderFrame frame = connect("secret", 0);
    click(button(frame, "Close"));
    assertFalse(frame.isShowing());
    // Closing the mailbox enables Connect again.
    assertTrue(button(host.applet, "Connect").isEnabled());

    deliver("Note", "bob@example.org", 1);
    MessageReaderFrame again = connect("secret", 1);
    clickRow(list(again), 0);
    click(button(again, "Create Message"));
    ComposeFrame draft = window(ComposeFrame.class);
    // Closing the draft closes only that window; the mailbox stays open.
    closeByTheWindowManager(draft, fields(draft).get(0));
    assertTrue(again.isShowing());
    closeByTheWindowManager(again, textArea(again));
    assertTrue(button(host.applet, "Connect").isEnabled());

    // Leaving the page clears a typed password but keeps one given as a parameter.
    host.applet.stop();
    assertEquals("", fields(host.applet).get(2).getText());
    open("Password=given");
    host.applet.stop();
    assertEquals("given", fields(host.applet).get(2).getText());
  }

  // ---- rules the jobs rest on ----

  @Test
  void badPortKeepsTheDefaultPort() throws Exception {
    // Needs port 110 to be free to bind; "x1" is not a number, so the client falls back to 110.
    GreenMail defaultPort = new GreenMail(new ServerSetup(110, "127.0.0.1", "pop3"));
    defaultPort.start();
    try {
      defaultPort.setUser("ann@example.org", "ann", "secret");
      deliver(defaultPort, "On 110", "bob@example.org", 1, "To: ann@example.org\r\n");
      open("Account=ann@example.org", "POP_Server=127.0.0.1:x1");
      assertEquals("On 110", connect("secret", 1).messages[0].subject);
    } finally {
      defaultPort.stop();
    }
  }

  @Test
  void backgroundColourIsHexWithOrWithoutHash() {
    for (String value : new String[] {"#00FF80", "00FF80"})
      assertEquals(new Color(0x00FF80), open("BGColor=" + value).applet.getBackground());
    // A lone # keeps the standard background.
    Color standard = open().applet.getBackground();
    assertEquals(standard, open("BGColor=#").applet.getBackground());
  }
}
