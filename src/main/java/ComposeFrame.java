/*
 * Builds a message-composition window with To, CC, BCC and Subject fields above a monospaced body
 * area. A footer holds font-size buttons, a status label, a self-copy checkbox, Cancel and Send.
 * The constructor fills the fields from its arguments, stores the SMTP host, port, sender
 * identity, address book and version string, and shows the window at once. Pressing Send runs
 * action, which locks the controls and calls sendMessage on the same thread. sendMessage drives an
 * SmtpClient through the envelope and DATA, and builds header lines with tokenize, rfc822Date and
 * the address book. The frame is disposed only when sendMessage reports success.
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
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

public class ComposeFrame extends Frame {

    private TextArea                bodyArea;

    private TextField                toField;
    private TextField                ccField;
    private TextField                bccField;

    private TextField                subjectField;

    private Button                cancelButton;
    private Button                size10Button;
    private Button                size12Button;
    private Button                sendButton;

    private Label                statusLabel;

    private Checkbox            selfCopyBox;

    /**
     * Connection and sender settings are fixed by the constructor and read only by sendMessage.
     * fromAddress serves as the MAIL FROM sender and as the From header address. When Self-copy is
     * ticked it is also added as an extra recipient.
     */
    private String                smtpServer;
    private String                fromName;
    private String                fromAddress;
    /**
     * Appended to the X-Mailer header; when it starts with "Promo", a signature block is also sent
     * after the body.
     */
    private String                version;
    private int                    smtpPort;

    /**
     * May be null, in which case every recipient is written into the headers as a bare
     * angle-bracketed address.
     */
    private AddressBook            addressBook;

    /**
     * The title gets a fixed suffix appended. The toField, ccField, subjectField and bodyField
     * parameters are initial texts, not components, and they shadow the component fields, so the
     * components must be reached through this. No BCC text is passed, so that field starts empty.
     */
    public ComposeFrame (String title, String toField, String ccField, String subjectField, String bodyField, String smtpServer, int smtpPort, String fromName, String fromAddress, AddressBook addressBook, String version) {

        super (new StringBuffer (title).append(" - JustMail").toString());
        reshape(3, 4, 550, 400);
        setLayout(new BorderLayout());

        // Add Header Fields
        Container c1 = new Panel();
        add("North", c1);
        GridBagLayout layoutManager = new GridBagLayout();
        c1.setLayout(layoutManager);
        // One constraints object is reused for every row. GridBagLayout.setConstraints stores a
        // copy, so changing the object afterwards does not move components already added. Each row
        // resets the properties it relies on.
        GridBagConstraints constraints = new GridBagConstraints();

        // TO
        Label l1 = new Label("To:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        // Labels sit in column 0 with no stretch, aligned east, with a 5-pixel gap before their
        // field.
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        this.toField = new TextField();
        constraints.gridx = 1;
        // The field in column 1 takes all extra width through weightx 1 and horizontal fill, and
        // it clears the right inset left over from the label.
        constraints.weightx = 1;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        layoutManager.setConstraints(this.toField, constraints);
        c1.add(this.toField);
        this.toField.setText(toField);

        // CC
        l1 = new Label("CC:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        this.ccField = new TextField();
        constraints.gridx = 1;
        constraints.weightx = 1;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        layoutManager.setConstraints(this.ccField, constraints);
        c1.add(this.ccField);
        this.ccField.setText(ccField);

        // BCC
        l1 = new Label("BCC:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        this.bccField = new TextField();
        constraints.gridx = 1;
        constraints.weightx = 1;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        layoutManager.setConstraints(this.bccField, constraints);
        c1.add(this.bccField);

        // SUBJECT
        l1 = new Label("Subject:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        this.subjectField = new TextField();
        constraints.gridx = 1;
        constraints.weightx = 1;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        layoutManager.setConstraints(this.subjectField, constraints);
        c1.add(this.subjectField);
        this.subjectField.setText(subjectField);

        // Message Body
        this.bodyArea = new TextArea();
        add("Center", this.bodyArea);
        this.bodyArea.setText(bodyField);
        // Courier at 12 points is the same size the 12 button restores.
        this.bodyArea.setFont(new Font("Courier", Font.PLAIN, 12));

        // Footer
        Container c2 = new Panel();
        add("South", c2);
        c2.setLayout(new BorderLayout());
        Container c3 = new Panel();
        c2.add("West", c3);
        c3.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.size10Button = new Button("10");
        c3.add(this.size10Button);
        this.size12Button = new Button("12");
        c3.add(this.size12Button);
        Container c4 = new Panel();
        c2.add("Center", c4);
        c4.setLayout(new FlowLayout(FlowLayout.CENTER));
        this.statusLabel = new Label("_________________________________");
        c4.add(this.statusLabel);
        Container c5 = new Panel();
        c2.add("East", c5);
        c5.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.selfCopyBox = new Checkbox("Self-copy");
        c5.add(this.selfCopyBox);
        this.cancelButton = new Button("Cancel");
        c5.add(this.cancelButton);
        this.sendButton = new Button("Send");
        c5.add(this.sendButton);

        // Set internal parameters
        this.smtpServer = smtpServer;
        this.fromName = fromName;
        this.fromAddress = fromAddress;
        this.smtpPort = smtpPort;
        this.addressBook = addressBook;
        this.version = version;

        // Set status
        show();
        setStatus("");

        // Request focus on Mac Netscape
        if (System.getProperty("os.name").startsWith("Mac") && System.getProperty("java.vendor").startsWith("Netscape"))
            this.bccField.requestFocus();

    }

    /**
     * Disposes the frame on a WINDOW_DESTROY aimed at the frame itself; every other event goes to
     * the Frame default handling.
     */
    public boolean handleEvent (Event e) {

        if (e.id == Event.WINDOW_DESTROY && e.target == this) {
            this.dispose();
            return true;
        }
        return super.handleEvent(e);
    }

    // Once a text field has had the focus, AWT no longer turns a close into WINDOW_DESTROY.
    protected void processWindowEvent (WindowEvent e) {
        // The synthetic WINDOW_DESTROY travels through postEvent to handleEvent, which disposes
        // the frame. super is still called for every window event so normal window-listener
        // dispatch happens too.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            postEvent(new Event(this, Event.WINDOW_DESTROY, null));
        super.processWindowEvent(e);
    }

    /**
     * Dispatches on the component that fired: Cancel disposes, Send runs the send sequence, and
     * the two size buttons swap the body font. Any other source returns false so the event keeps
     * propagating.
     */
    public boolean action (Event e, Object arg) {

        if (e.target == this.cancelButton) {
            this.dispose();
            return true;
        }
        else if (e.target == this.sendButton) {

            // Check for at least one To or CC address
            if (this.toField.getText().trim().length() == 0 && this.ccField.getText().trim().length() == 0) {
                new AlertDialog(this, "A least one email address\nmust be provided\nto send a message.");
                return true;
            }

            // Set status
            setStatus("Sending message...");

            // Disable controls
            this.sendButton.disable();
            this.cancelButton.disable();
            this.selfCopyBox.disable();
            this.bodyArea.setEditable(false);

            // Send message
            if (this.sendMessage()) {
                this.dispose();
            }
            else {
                setStatus("");
                this.bodyArea.setEditable(true);
                this.selfCopyBox.enable();
                this.sendButton.enable();
                this.cancelButton.enable();
            }
            return true;
        }
        else if (e.target == this.size10Button) {
            this.bodyArea.setFont(new Font("Courier", Font.PLAIN, 10));
            return true;
        }
        else if (e.target == this.size12Button) {
            this.bodyArea.setFont(new Font("Courier", Font.PLAIN, 12));
            return true;
        }

        return false;
    }

    /**
     * An empty message is shown as a run of spaces instead of empty text; any other text is shown
     * as given. A null message throws NullPointerException from equals.
     */
    private void setStatus (String message) {
        if (message.equals(""))
            message = "                                                      ";
        statusLabel.setText(message);
    }

    /**
     * Sends the envelope (MAIL FROM, then RCPT TO for To, CC, BCC and self-copy), then DATA with
     * headers, a blank line and the body. Returns false after an alert if connecting or sending
     * fails, with the connection closed first. A disconnect failure still returns true because the
     * message has gone.
     */
    private boolean sendMessage() {

        // Connect to host
        SmtpClient smtpClient = new SmtpClient();
        try {
            // The result of connect is handed straight to helo. A failure in either step lands in
            // the same catch, which closes the client before alerting.
            smtpClient.helo(smtpClient.connect(this.smtpServer, this.smtpPort));
        } catch (IOException ex) {
            try {
                smtpClient.disconnect();
            } catch (IOException e) { }
            new AlertDialog (this, "Could not connect to the\nSMTP host.");
            return false;
        }

        // Send header
        try {

            // MAIL FROM
            smtpClient.mailFrom(this.fromAddress);

            // Extract TO addresses
            String toBlock = "";
            // Each token is issued as RCPT TO and also appended to toBlock, so the envelope and
            // the To header use the same trimmed addresses.
            String[] t = tokenize (this.toField.getText(), ",");
            for (int i=0; i<t.length; i++) {

                // Trimming is needed because tokenize splits only on commas: "a@x, b@y" yields
                // "a@x" and " b@y".
                String address = t[i].trim();

                // RCPT TO
                smtpClient.rcptTo(address);

                // Search address book
                boolean addressFound = false;
                if (this.addressBook != null) {
                    // toAddresses is a flat list of pairs: display text at even indexes, address at
                    // the following odd index. Matching ignores case and the first match wins.
                    for (int j=0; j<this.addressBook.toAddresses.size(); j+=2) {
                        if (address.equalsIgnoreCase((String) this.addressBook.toAddresses.elementAt(j+1))) {
                            String displayText = (String) this.addressBook.toAddresses.elementAt(j);
                            // A book entry is used only when its display text is non-empty and
                            // differs from the address. Otherwise the search still stops at the
                            // first match and the plain form below is written. Entry ("Ann",
                            // "ann@x") with token "ANN@X" gives "Ann" <ANN@X>, keeping the case as
                            // typed.
                            if (!displayText.equals(address) && !displayText.equals("")) {
                                // The separator depends on the token index, so the first entry
                                // never gets a leading comma. Each later entry starts a
                                // continuation line indented by eight spaces.
                                if (i>0)
                                    toBlock = new StringBuffer (toBlock).append(",\n        ").toString();
                                toBlock = new StringBuffer (toBlock).append('"').append(displayText).append('"').append(" <").append(address).append(">").toString();
                                addressFound = true;
                            }
                            break;
                        }
                    }
                }
                // Example: To "ann@x, bob@y" with only ann@x in the book gives "Ann" <ann@x>, then
                // a newline, eight spaces and <bob@y>.
                if (!addressFound) {
                    if (i>0)
                        toBlock = new StringBuffer (toBlock).append(",\n        ").toString();
                    toBlock = new StringBuffer (toBlock).append("<").append(address).append(">").toString();
                }

            }

            // Extract CC addresses
            String ccBlock = "";
            t = tokenize (this.ccField.getText(), ",");
            for (int i=0; i<t.length; i++) {

                String address = t[i].trim();

                // RCPT TO
                smtpClient.rcptTo(address);

                // Search address book
                boolean addressFound = false;
                if (this.addressBook != null) {
                    // This mirrors the To loop but looks names up in ccAddresses, which is indexed
                    // with the same display/address pairs.
                    for (int j=0; j<this.addressBook.ccAddresses.size(); j+=2) {
                        if (address.equalsIgnoreCase((String) this.addressBook.ccAddresses.elementAt(j+1))) {
                            String displayText = (String) this.addressBook.ccAddresses.elementAt(j);
                            if (!displayText.equals(address) && !displayText.equals("")) {
                                if (i>0)
                                    ccBlock = new StringBuffer (ccBlock).append(",\n        ").toString();
                                ccBlock = new StringBuffer (ccBlock).append('"').append(displayText).append('"').append(" <").append(address).append(">").toString();
                                addressFound = true;
                            }
                            break;
                        }
                    }
                }
                if (!addressFound) {
                    if (i>0)
                        ccBlock = new StringBuffer (ccBlock).append(",\n        ").toString();
                    ccBlock = new StringBuffer (ccBlock).append("<").append(address).append(">").toString();
                }

            }

            // Extract BCC addresses
            t = tokenize (this.bccField.getText(), ",");
            for (int i=0; i<t.length; i++) {
                // RCPT TO
                smtpClient.rcptTo(t[i].trim());
            }

            // Send self-copy
            if (this.selfCopyBox.getState()) {
                smtpClient.rcptTo(this.fromAddress);
            }

            // Send DATA command
            smtpClient.data();

            // Date header
            smtpClient.sendBody (new StringBuffer ("Date: ").append(this.rfc822Date()).toString(), true);

            // From header
            smtpClient.sendBody (new StringBuffer ("From: ").append(this.fromName).append(" <").append(this.fromAddress).append(">").toString(), true);

            // Subject header
            smtpClient.sendBody (new StringBuffer ("Subject: ").append(this.subjectField.getText()).toString(), true);

            // To header
            smtpClient.sendBody (new StringBuffer ("To: ").append(toBlock).toString(), true);

            // CC header
            if (!ccBlock.equals(""))
                smtpClient.sendBody (new StringBuffer ("Cc: ").append(ccBlock).toString(), true);

            // X-Mailer header
            smtpClient.sendBody (new StringBuffer ("X-Mailer: Examplesoft JustMail ").append(this.version).toString(), true);

            // This empty line ends the header block; without it the first body line would be read
            // as another header.
            smtpClient.sendBody ("", true);

            // Send body
            smtpClient.sendBody(this.bodyArea.getText(), false);

            // Send promotional signature
            if (this.version.startsWith("Promo")) {
                smtpClient.sendBody("\n_______________________________________________________________________\n"+
                                    "This email was sent using a free, fully functional, promotional version\n"+
                                    "of JustMail.  Get your free copy at: http://www.examplesoft.example/justmail.html", false);
            }

            smtpClient.endData();

        }
        catch (IOException ex) {
            try {
                smtpClient.disconnect();
            } catch (IOException e) { }
            new AlertDialog (this, "Could not send the message\nto the SMTP host.");
            return false;
        }

        // Close socket
        try {
            smtpClient.disconnect();
        }
        catch (IOException ex) {
            new AlertDialog (this, "Could not disconnect from the\nSMTP host.");
        }

        return true;
    }

    // Tokenizes a string given an arbitrary delimiter
    String[] tokenize(String s, String delimiter) {

        // Create string tokenizer
        StringTokenizer st = new StringTokenizer(s, delimiter);
        // countTokens sizes the array in advance, and the loop then drains exactly that many
        // tokens.
        String[] outTokens = new String[st.countTokens()];

        // Tokenize
        for(int i=0;i<outTokens.length;i++) {
            outTokens[i] = st.nextToken();
        }

        return outTokens;
    }

    /**
     * Builds the current local time as "Day, D Mon YYYY HH:MM:SS +HHMM" from the Date getters.
     * getDay is 0 for Sunday, getMonth is zero-based, and getYear counts from 1900, hence the
     * table lookups and the added 1900. The day of month is not padded.
     */
    private String rfc822Date() {

        Date d = new Date();

        String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        String dateText = new StringBuffer(days[d.getDay()]).append(", ").append(d.getDate()).append(" ").append(months[d.getMonth()]).append(" ").append(1900+d.getYear()).append(" ").toString();

        // Each time part under 10 gets a leading zero, so 9 hours and 5 minutes become "09:05".
        if (d.getHours() <= 9) {
            dateText = new StringBuffer (dateText).append("0").toString();
        }
        dateText = new StringBuffer(dateText).append(d.getHours()).append(":").toString();

        if (d.getMinutes() <= 9) {
            dateText = new StringBuffer (dateText).append("0").toString();
        }
        dateText = new StringBuffer(dateText).append(d.getMinutes()).append(":").toString();

        if (d.getSeconds() <= 9) {
            dateText = new StringBuffer (dateText).append("0").toString();
        }
        dateText = new StringBuffer(dateText).append(d.getSeconds()).append(" ").toString();

        // Adjust for timezone
        int timezoneOffset = d.getTimezoneOffset();
        int offset = Math.abs(timezoneOffset)/60;
        int remainder = Math.abs(timezoneOffset)%60;

        // An offset of zero takes the plus branch, giving "+0000".
        dateText = new StringBuffer(dateText).append(timezoneOffset>0?"-":"+").toString();

        if(offset<=9) {
            dateText = new StringBuffer(dateText).append("0").toString();
        }
        dateText = new StringBuffer(dateText).append(offset).toString();

        if(remainder<=9) {
            dateText = new StringBuffer(dateText).append("0").toString();
        }
        dateText = new StringBuffer(dateText).append(remainder).toString();

        return dateText;
    }

}
