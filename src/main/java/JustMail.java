/*
 * Runs as an applet that collects mailbox settings, prefilled from applet parameters, and opens a
 * POP3 session in a background thread when Connect is pressed. init builds the form, and action
 * starts the thread. run reads the fields, splits optional host:port values, derives the login
 * name from the e-mail address, and connects and logs in with Pop3Client. It then hands the live
 * connection and all settings to a new MessageReaderFrame. The promotional flag, taken from the
 * VERSION prefix, decides whether the footer shows a buy button or a version label, and whether
 * the status label starts visible.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class JustMail extends Applet implements Runnable {

    private static final String        VERSION = "Promotional v1.01";
    private static final boolean FLAG = false;

    private Pop3Client        popConnection;
    private SmtpClient        smtpClient;
    /**
     * Filled by init from parameters and then overwritten by run from the form, so a connection
     * uses whatever the form held when Connect was pressed.
     */
    private String            userName, password;
    private String            popServer, smtpServer;
    private String            realName, emailAddress;
    /**
     * Reset to 110 and 25 at the start of every run, before any port suffix is parsed.
     */
    private int                    popPort, smtpPort;
    private Color                backgroundColor;
    /**
     * True when VERSION starts with "Promo"; set once in init.
     */
    private boolean            promotional;

    private Button                connectButton;
    private Button                buyButton;
    private TextField            emailField;
    private TextField            passwordField;
    private TextField            popServerField;
    private TextField            smtpServerField;
    private TextField            nameField;
    private Label                promoLabel;
    private Label                statusLabel;

    /**
     * Holds the reader frame from the latest successful connection; a later successful Connect
     * replaces this reference.
     */
    private MessageReaderFrame        mailboxFrame;

    public String getAppletInfo() {
        return "JustMail "+VERSION+" by J. Doe, Copyright (C) 1999 Examplesoft - 1/26/99";
    }

    /**
     * Parameters Name, Account, Password, POP_Server and SMTP_Server default to empty text when
     * absent, and BGColor defaults to the current background. The form is a GridBag of label/field
     * rows 0 to 5; row 3 holds only a blank label that spaces the account rows from the server
     * rows.
     */
    public void init() {

        promotional = VERSION.startsWith("Promo");

        backgroundColor = getColorParam("BGColor", getBackground());
        realName = getStringParam ("Name", "");
        emailAddress = getStringParam ("Account", "");
        password = getStringParam ("Password", "");
        popServer = getStringParam ("POP_Server", "");
        smtpServer = getStringParam ("SMTP_Server", "");

        setBackground(backgroundColor);
        setLayout(new BorderLayout());

        // Add input panel
        Container c1 = new Panel();
        add("Center", c1);
        GridBagLayout layoutManager = new GridBagLayout();
        c1.setLayout(layoutManager);
        GridBagConstraints constraints = new GridBagConstraints();

        // Real Name
        Label l1 = new Label("Name:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        nameField = new TextField(25);
        // RELATIVE puts the field in the next column after its label in the same row. The NONE
        // fill and the zero weights carry over, so each field keeps its 25-column width.
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        layoutManager.setConstraints(nameField, constraints);
        c1.add(nameField);
        nameField.setText(realName);
        nameField.requestFocus();

        // Email  Address
        l1 = new Label("E-mail address:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        emailField = new TextField(25);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        layoutManager.setConstraints(emailField, constraints);
        c1.add(emailField);
        emailField.setText(emailAddress);

        // Password
        l1 = new Label("Password:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        passwordField = new TextField(25);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        layoutManager.setConstraints(passwordField, constraints);
        c1.add(passwordField);
        // The echo character masks a parameter-supplied password as well as a typed one.
        passwordField.setEchoCharacter('*');
        passwordField.setText(password);

        l1 = new Label("         ", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);

        // POP Server
        l1 = new Label("Incoming mail (POP3) server:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        popServerField = new TextField(25);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        layoutManager.setConstraints(popServerField, constraints);
        c1.add(popServerField);
        popServerField.setText(popServer);

        // SMTP Server
        l1 = new Label("Outgoing mail (SMTP) server:", Label.RIGHT);
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.insets.right = 5;
        constraints.anchor = GridBagConstraints.EAST;
        layoutManager.setConstraints(l1, constraints);
        c1.add(l1);
        smtpServerField = new TextField(25);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.insets.right = 0;
        constraints.anchor = GridBagConstraints.WEST;
        layoutManager.setConstraints(smtpServerField, constraints);
        c1.add(smtpServerField);
        smtpServerField.setText(smtpServer);

        // Add control panel
        Container c2 = new Panel();
        add("South", c2);
        c2.setLayout(new BorderLayout());
        Container c3 = new Panel();
        c2.add("West", c3);
        c3.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Exactly one of promoLabel and buyButton is created: the version label outside
        // promotional mode, the buy button inside it.
        if (!promotional) {
            promoLabel = new Label ("JustMail "+VERSION);
            c3.add(promoLabel);
        } else {
            buyButton = new Button ("Buy It");
            c3.add(buyButton);
        }
        Container c4 = new Panel();
        c2.add("Center", c4);
        // The underscore placeholder is hidden by start, while the promotional version text stays
        // visible.
        if (!promotional) {
            statusLabel = new Label ("______________________________");
        } else {
            statusLabel = new Label ("    JustMail "+VERSION+"     ");
        }
        c4.add(statusLabel);
        Container c5 = new Panel();
        c2.add("East", c5);
        c5.setLayout(new FlowLayout(FlowLayout.CENTER));
        connectButton = new Button("Connect");
        c5.add(connectButton);
    }

    /**
     * Outside promotional mode, hides the status label until action shows it for a connection
     * attempt.
     */
    public void start() {
        if (!promotional)
            statusLabel.hide();
    }  

    public void stop() {
        // Clear the password field unless it was supplied as a parameter
        if (getStringParam("Password", "").equals(""))
            passwordField.setText("");
    }

    /**
     * Connect disables itself and starts run on a new thread, so the POP3 exchange does not block
     * the event handler. run re-enables the button on each failure path. Any other source returns
     * false.
     */
    public boolean action(Event e, Object arg) {

        if (e.target == connectButton) {

            connectButton.disable();

            statusLabel.setText ("Connecting to host...");
            statusLabel.show();

            new Thread(this).start();

            return true;
        }

        else if (e.target == buyButton) {
            // Asks the browser to open the order page; a malformed URL is silently ignored.
            AppletContext browser = getAppletContext();
            try {
                browser.showDocument(new URL("http://www.examplesoft.example/order.html"));
            } catch (MalformedURLException ex) { }
            return true;
        }

        return false;
    }

    /**
     * Each run re-reads the form, so edits made between attempts take effect.
     */
    public void run() {

        // Default connection parameters
        popPort = 110;
        smtpPort = 25;

        // Pick up parameters
        realName = nameField.getText();
        popServer = popServerField.getText();
        // Host and port are split at the first colon: "host:1110" gives host "host" and port 1110.
        // "host:abc" keeps the default port but still drops the suffix.
        int colon;
        if ((colon = popServer.indexOf(":")) != -1) {
            try {
                popPort = Integer.parseInt(popServer.substring(colon+1, popServer.length()));
            } catch (NumberFormatException ex) { }
            popServer = popServer.substring(0, colon);
        }
        smtpServer = smtpServerField.getText();
        if ((colon = smtpServer.indexOf(":")) != -1) {
            try {
                smtpPort = Integer.parseInt(smtpServer.substring(colon+1, smtpServer.length()));
            } catch (NumberFormatException ex) { }
            smtpServer = smtpServer.substring(0, colon);
        }
        emailAddress = emailField.getText();
        password = passwordField.getText();

        // Explode email address
        try {
            // The login name is the text before the first "@", so "ann@host" gives "ann". Without
            // an "@", indexOf returns -1, substring throws, and the attempt stops with a status
            // message.
            userName = emailAddress.substring(0, emailAddress.indexOf("@"));
        } catch (StringIndexOutOfBoundsException ex) {
            statusLabel.setText ("Incorrect E-mail address.");
            connectButton.enable();
            return;
        }

        // Connect to host
        try {
            popConnection = new Pop3Client();
            // On a connect failure the button is re-enabled without calling quit, unlike the login
            // failure below.
            popConnection.connect(popServer, popPort);
        } catch (IOException ex) {
            statusLabel.setText ("Could not connect to host.");
            connectButton.enable();
            return;
        }

        // Login to host
        statusLabel.setText ("Login to host...");
        try {
            popConnection.login(userName, password);
        } catch (IOException ex) {
            statusLabel.setText ("Could not login to host.");
            try {
                // quit tries to close the session after a rejected login; a failure of quit itself
                // is ignored.
                popConnection.quit();
            } catch (IOException e) { }
            connectButton.enable();
            return;
        }

        // Established successfully
        if (promotional)
            statusLabel.setText ("   JustMail "+VERSION+"   ");
        else
            statusLabel.setText("");

        // Display inbox
        String mailboxTitle = new StringBuffer(realName).append(" Mailbox").append(" - JustMail").toString();
        // The window title is the real name followed by " Mailbox" and a fixed suffix, with "
        // Promo" added in promotional mode.
        if (promotional)
            mailboxTitle = new StringBuffer(mailboxTitle).append(" Promo").toString();
        // The open connection, the credentials, both host/port pairs and connectButton pass to the
        // reader frame. This method does not re-enable the button on success.
        mailboxFrame = new MessageReaderFrame(emailAddress, userName, password, popServer, smtpServer, connectButton, popPort, smtpPort, popConnection, realName, VERSION, mailboxTitle);
    }

    /**
     * A shift-click shows getAppletInfo in the browser status line; plain clicks return false.
     */
    public boolean mouseDown(Event e, int x, int y) {
        if (e.shiftDown()) {
            showStatus(getAppletInfo());
            return true;
        }
        return false;
    }

    /**
     * Only an absent parameter gets the default; a parameter given as empty text comes back as
     * empty text.
     */
    private String getStringParam (String parameter, String defaultValue) {
        String temp = getParameter (parameter);
        if (temp == null)
            return defaultValue;
        else
            return temp;
    }

    /**
     * Accepts an RGB hex value with an optional leading "#". "#FF8800" becomes 0xFF8800, which
     * Color splits into red, green and blue. Non-hex text, or a bare "#" whose remainder is empty,
     * falls back to defaultValue.
     */
    private Color getColorParam (String parameter, Color defaultValue) {

        // Get parameter
        String hexString = getParameter (parameter);
        if (hexString == null)
            return defaultValue;

        // Trim leading hash
        if (hexString.startsWith("#")) {
            try {
                hexString = hexString.substring(1);
            } catch (StringIndexOutOfBoundsException ex) {
                return defaultValue;
            }
        }

        // Parse hex string into color
        // Back out with default value if any portion is incorrect
        try {
            return new Color(Integer.parseInt(hexString, 16));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Parses a decimal integer parameter, returning defaultValue when it is absent or not a valid
     * int.
     */
    private int getIntParam (String parameter, int defaultValue) {
        String intString = getParameter (parameter);
        if (intString == null)
            return defaultValue;
        try {
            return Integer.parseInt(intString);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

}
