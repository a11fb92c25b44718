/*
 * A client for the POP3 mail protocol, run over one socket that it reads and writes line by line.
 * connect opens the socket and checks the greeting, and login sends USER and PASS. After that,
 * getMessageCount, list, retrieve and delete send one command each, and quit ends the session.
 * Every command stores the server's one-line reply in the public response field, and the caller or
 * the method then checks its leading "+" or "-". Failures are raised as BaseWindow with a short
 * text naming the step.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

//For retrieving messages with POP3

public class Pop3Client {
  private Socket              socket  = null;
  private DataInputStream     input;
  private PrintStream         output;
  public  String              response;

  public void connect(String hostName, int port) throws IOException {
    // An open session is ended with QUIT before the new socket replaces it.
    if (socket != null) {
      quit();
      }
    socket = new Socket(hostName, port);
    input  = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    // With autoflush on, each command is flushed as it is written, because every command ends in
    // "\r\n" and that contains a newline.
    output = new PrintStream(new BufferedOutputStream(socket.getOutputStream()), true);
    readResponse();
    if (response.startsWith("-") == true) {
      throw new BaseWindow("greeting");
      }
  }

  public void quit() throws IOException {
    if (socket == null) {
      return;
      }
    output.print("QUIT\r\n");
    // The session is closed even when the reply cannot be read.
    try {
      readResponse();
    } finally {
      output.close();
      input.close();
      socket.close();
      socket = null;
      }
  }

  public void login(String username,String password) throws IOException {
    if (socket == null) {
      throw new BaseWindow("not connected");
      }
    send(new StringBuffer("USER ").append(username).toString());
    readResponse();
    // PASS is sent only after a "+" reply to USER. A reply that starts with neither sign sends no
    // password and raises nothing.
    if (response.startsWith("+") == true) {
      send(new StringBuffer("PASS ").append(password).toString());
      readResponse();
      if (response.startsWith("-") == true) {
        throw new AuthenticationException("password");
        }
    } else if (response.startsWith("-") == true) {
      throw new AuthenticationException("user name");
      }
  }

  private void send(String command) {
    output.print(new StringBuffer(command).append("\r\n").toString());
  }

  private void readResponse() throws IOException {
    response = input.readLine();
    // A connection closed by the server gives no reply at all.
    if (response == null) {
      throw new BaseWindow("connection closed");
      }
  }

  public void list(int messageNumber) throws IOException {
    send(new StringBuffer("LIST ").append(messageNumber).toString());
    readResponse();
  }

  public int getMessageCount() throws IOException {
    int number = 0;
    output.print("STAT\r\n");
    readResponse();
    if (response.startsWith("+OK") == true) {
      try {
        // The count is the text between the fourth character and the next space, so the reply "+OK
        // 2 320" gives substring(4,5), which is "2".
        number = Integer.parseInt(response.substring(4,response.indexOf(" ",4)));
      } catch (NumberFormatException nfe) {
        number = 0;
        }
      }
    return(number);
  }

  public void delete(int messageNumber) throws IOException {
    send(new StringBuffer("DELE ").append(messageNumber).toString());
    readResponse();
    if (response.startsWith("+OK") == false) {
      throw new BaseWindow("delete message");
      }
  }

  public String retrieve(int messageNumber) throws IOException {
    //Ask for the message size first.  If it is larger than 32000 bytes or unknown,
    //only the first 100 lines of the message are retrieved.

    send(new StringBuffer("LIST ").append(messageNumber).toString());
    readResponse();
    if (response.startsWith("+OK") == false) {
      throw new BaseWindow("LIST message");
      }
    // Takes the text after the space that follows the message number, then keeps only its digits;
    // "+OK 1 120" gives "120", which is 120 bytes.
    String tempResponse = response.substring(response.indexOf(" ",4)+1,response.length());
    String sizeIsolator = "";
    for (int x=0; x<tempResponse.length(); x++) {
      if (Character.isDigit(tempResponse.charAt(x)) == true) {
        sizeIsolator = new StringBuffer(sizeIsolator).append(tempResponse.charAt(x)).toString();
        }
      }
    int messageSize=0;
    try {
      messageSize = Integer.parseInt(sizeIsolator);
    } catch (NumberFormatException nfe) {
      // -1 marks an unknown size, so the TOP branch below is taken.
      messageSize = -1;
      }

    if ((messageSize <= 32000) && (messageSize != -1)) {
      //All is cool, fetch the message.
      send(new StringBuffer("RETR ").append(messageNumber).toString());
    } else {
      //The size is too big or unknown, fetch only the first 100 lines.
      send(new StringBuffer("TOP ").append(messageNumber).append(" ").append(100).toString());
      }

    readResponse();
    if (response.startsWith("+OK") == false) {
      throw new BaseWindow("RETR message");
      }
    StringBuffer buffer = new StringBuffer();
    try {
      while (true) {
        String line = input.readLine();
        // A lone "." ends the multi-line reply; null means the connection closed first, which fails
        // the read.
        if (line == null) {
          throw new BaseWindow("RETR message");
          }
        if (line.equals(".")) {
          break;
          }
        // Lines the server sent with an extra leading "." have that dot removed before they are
        // stored.
        if (line.startsWith(".")) {
          line = line.substring(1,line.length());
          }
        buffer.append(new StringBuffer(line).append('\n').toString());
        }
      if ((messageSize > 32000) || (messageSize == -1)) {
        buffer.append(new StringBuffer("\n").append("\n").append("!!! JUSTMAIL DISPLAYING ONLY THE FIRST 100 LINES OF THIS MESSAGE !!!").append("\n").append("!!! MAXIMUM SIZE (32K) EXCEEDED FOR THIS MESSAGE !!!").append("\n").toString());
        }
      // Removes the '\n' after the last stored line.
      return(buffer.toString().substring(0,buffer.toString().length()-1));
    } catch (IOException ioe) {
      // BaseWindow extends IOException, so the BaseWindow thrown inside the loop is caught here
      // and raised again with the same text.
      throw new BaseWindow("RETR message");
      }
  }
}
