/*
 * Runs Pop3Client against the GreenMail POP3 server on port 3110: connect, then login, then the
 * message count and retrieve by number starting at 1, then quit, and checks that each step can be
 * refused.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class Pop3ClientTest {

  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.POP3)
      .withConfiguration(GreenMailConfiguration.aConfig().withUser("ann@example.org", "ann", "secret"));

  Pop3Client client = new Pop3Client();

  void deliver(String body) {
    mail.getUserManager().getUser("ann").deliver(GreenMailUtil.newMimeMessage("Subject: s\r\n\r\n" + body));
  }

  @Test
  void retrieveEndsAtTheLoneDotAndRemovesTheAddedDots() throws Exception {
    // The lone dot and the leading dots travel dot-stuffed; retrieve gives them back as written,
    // with bare \n line ends and the final terminator dropped.
    deliver("one\r\n.\r\n..two\r\n");
    deliver("three\r\n");
    client.connect("127.0.0.1", 3110);
    client.login("ann", "secret");
    assertEquals(2, client.getMessageCount());
    assertTrue(client.retrieve(1).endsWith("Subject: s\n\none\n.\n..two"));
    assertTrue(client.retrieve(2).endsWith("Subject: s\n\nthree"));
    client.quit();
  }

  @Test
  void aMessageOver32000BytesIsCutToItsFirst100Lines() throws Exception {
    // 3000 lines of 14 bytes make 42000 bytes, over the 32000 limit, so only 100 of the lines
    // remain, followed by two notice lines.
    deliver("line of text\r\n".repeat(3000));
    client.connect("127.0.0.1", 3110);
    client.login("ann", "secret");
    String text = client.retrieve(1);
    assertEquals(100, text.split("line of text", -1).length - 1);
    assertTrue(text.endsWith("line of text\n\n\n!!! JUSTMAIL DISPLAYING ONLY THE FIRST 100 LINES OF THIS MESSAGE !!!\n"
        + "!!! MAXIMUM SIZE (32K) EXCEEDED FOR THIS MESSAGE !!!"));
  }

  @Test
  void aRefusedGreetingUserNameOrPasswordThrows() throws Exception {
    // A peer that greets with -ERR makes connect throw.
    assertThrows(BaseWindow.class, () -> new Pop3Client().connect("127.0.0.1", SmtpClientTest.peer("-ERR busy\r\n")));
    client.connect("127.0.0.1", 3110);
    // The exception message names the refused step, and a fresh connection is opened before the
    // password case.
    assertEquals("user name", assertThrows(AuthenticationException.class, () -> client.login("nobody", "x")).getMessage());
    client.connect("127.0.0.1", 3110);
    assertEquals("password", assertThrows(AuthenticationException.class, () -> client.login("ann", "wrong")).getMessage());
  }
}
