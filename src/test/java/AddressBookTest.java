/*
 * Checks how AddressBook splits a raw message into head and body, parses From, To and Cc into name
 * and address pairs, and builds the list-row text of subject, sender and date joined by the
 * separator.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class AddressBookTest {

  /**
   * Separator that AddressBook puts between the columns of guiText.
   */
  static final String SEPARATOR = "jstmlmainstay4358534474683";

  static {
    // Pins the zone so the +0000 dates format as the same clock time on any machine.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
  }

  @Test
  void parsesHeadersAddressesAndTheListRow() {
    AddressBook message = new AddressBook("From: \"Ann Lee\" <ann@example.org> (at work)\n"
        + "To: Team: bob@example.org, Carl Poe <carl@ example.org>; ignored@example.org\n"
        + "Cc: dee@example.org,\n"
        + "\t\"Eve (E.) Fox\" <eve@example.org>\n"
        + "Subject: Lunch (today)\n"
        + "Date: Mon, 1 Jun 2026 00:07:00 +0000\n"
        + "\n"
        + "Body\n", "ann@example.org", 4);

    assertEquals("Ann Lee", message.fromName);
    assertEquals("ann@example.org", message.fromAddress);
    assertEquals("\"Ann Lee\" <ann@example.org>", message.from);
    // Each recipient adds a name and then an address, and a bare address stands as its own name;
    // the group label Team: is dropped, the space in carl@ example.org is removed, and the text
    // after the semicolon is ignored.
    assertEquals(List.of("bob@example.org", "bob@example.org", "Carl Poe", "carl@example.org"), message.toAddresses);
    assertEquals(List.of("dee@example.org", "dee@example.org", "Eve (E.) Fox", "eve@example.org"), message.ccAddresses);
    // The empty group Nobody:; still yields a pair, made of two empty strings.
    assertEquals(List.of("", "", "bob@example.org", "bob@example.org"),
        new AddressBook("From: a@example.org\nTo: Nobody:;, bob@example.org\n\n", "", 1).toAddresses);
    assertEquals("dee@example.org,\n         \"Eve (E.) Fox\" <eve@example.org>", message.cc);
    assertEquals("Lunch (today)", message.subject);
    assertTrue(message.head.endsWith("+0000\n"));
    assertEquals("\nBody\n", message.body);
    // The sender column uses the display name, and 00:07 at +0000 in UTC shows as 12:07 AM.
    assertEquals("Lunch (today)" + SEPARATOR + "Ann Lee" + SEPARATOR + "1-Jun-2026 12:07 AM", message.guiText);
    assertTrue(new AddressBook("From: a@example.org\nDate: 1 Jun 2026 13:05:00 +0000\n\n", "", 1).guiText
        .endsWith(SEPARATOR + "1-Jun-2026 1:05 PM"));
  }

  @Test
  void aMissingOrBadDateFallsBackToNow() {
    long before = System.currentTimeMillis() - 1000;
    AddressBook missing = new AddressBook("From: a@example.org\nSubject: s\n\nbody", "", 1);
    assertTrue(missing.date.after(new Date(before)));
    // With no Date header the date column stays empty and the sender column falls back to the
    // address; an unreadable Date is replaced by now and is still formatted.
    assertEquals("s" + SEPARATOR + "a@example.org" + SEPARATOR, missing.guiText);

    AddressBook bad = new AddressBook("From: a@example.org\nDate: someday\n\n", "", 1);
    assertTrue(bad.date.after(new Date(before)));
    assertTrue(bad.guiText.endsWith(" AM") || bad.guiText.endsWith(" PM"));
  }
}
