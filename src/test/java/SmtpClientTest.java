/*
 * Tests SmtpClient against a scripted peer that replays fixed replies and against the GreenMail
 * SMTP server on 3025, covering multi-line replies, reply codes, broken connections and how
 * sendBody sends text.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class SmtpClientTest {

  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

  /** A peer on a free local port that answers its one connection with the given replies, then hangs up. */
  static int peer(String replies) throws IOException {
    // Port 0 lets the system choose a free loopback port, and the backlog of 1 serves the single
    // connection.
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread(() -> {
      try (ServerSocket s = server; Socket connection = s.accept()) {
        connection.getOutputStream().write(replies.getBytes());
        // All replies go out at once, and shutting the output lets the client meet end of stream
        // after them; reading to the end keeps the socket open until the client closes it.
        connection.shutdownOutput();
        connection.getInputStream().readAllBytes();
      } catch (IOException e) {
      }
    });
    // Daemon, so a peer that nobody connects to never holds the JVM open.
    thread.setDaemon(true);
    thread.start();
    return server.getLocalPort();
  }

  @Test
  void multiLineRepliesAreReadWholeAndAWrongCodeThrows() throws Exception {
    SmtpClient client = new SmtpClient();
    int port = peer("220-first greeting line\r\n220 ready\r\n250-hello\r\n250-SIZE\r\n250 ok\r\n451 try later\r\n");
    // The 220- continuation lines are read up to the final 220 line, and connect returns the first
    // word of the greeting, here "first".
    assertEquals("first", client.connect("127.0.0.1", port));
    client.helo("example.org");
    assertThrows(SmtpException.class, () -> client.mailFrom("ann@example.org"));
    // The 451 reply to MAIL FROM throws and is kept as lastReplyCode.
    assertEquals(451, client.lastReplyCode);
  }

  @Test
  void aClosedConnectionThrowsAndDisconnectStillCloses() throws Exception {
    SmtpClient client = new SmtpClient();
    client.connect("127.0.0.1", peer("220 host ready\r\n250-hello\r\n"));
    // The 250 reply stops after its continuation line, so HELO throws; disconnect throws as well,
    // yet the same client can connect again, and HELO takes the word that connect returned.
    assertThrows(SmtpException.class, () -> client.helo("example.org"));
    assertThrows(SmtpException.class, () -> client.mailFrom("ann@example.org"));
    assertThrows(SmtpException.class, client::disconnect);
    client.helo(client.connect("127.0.0.1", 3025));
  }

  @Test
  void sendBodyDotStuffsAndWrapsButRawTextGoesAsGiven() throws Exception {
    SmtpClient client = new SmtpClient();
    client.helo(client.connect("127.0.0.1", 3025));
    client.mailFrom("ann@example.org");
    client.rcptTo("bob@example.org");
    client.data();
    // With true, the 90-character subject goes out unwrapped.
    client.sendBody("Subject: " + "x".repeat(90), true);
    client.sendBody("", true);
    String longWord = "y".repeat(85);
    // With false, the text is dot-stuffed and wrapped at 75: thirty "a " pairs fill 60 characters,
    // the 85-character word starts a new line and is cut after 75, and its last 10 characters run
    // on with " tail".
    client.sendBody(".\n..two\n" + "a ".repeat(30) + longWord + " tail\n" + longWord, false);
    client.endData();
    client.disconnect();

    MimeMessage sent = mail.getReceivedMessages()[0];
    assertEquals("x".repeat(90), sent.getSubject());
    assertEquals(".\r\n..two\r\n" + "a ".repeat(30) + "\r\n" + "y".repeat(75) + "\r\n" + "y".repeat(10) + " tail\r\n"
        + "y".repeat(75) + "\r\n" + "y".repeat(10), GreenMailUtil.getBody(sent));
  }
}
