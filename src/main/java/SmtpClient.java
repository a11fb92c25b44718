/*
 * An SMTP client over a plain socket. connect() reads the 220 greeting; then helo(), mailFrom(),
 * rcptTo() for each recipient, data(), sendBody() and endData() send one message in protocol
 * order, and disconnect() sends QUIT. Each command prints one CRLF-terminated line and reads the
 * reply through readReplyCode(), which stores lastReply and lastReplyCode. A reply code other than
 * the one expected throws SmtpException, or SmtpLoginException for HELO. Only helo() checks
 * whether a socket is open.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.Socket;

public class SmtpClient
   {
   private Socket socket = null;
   private DataInputStream reader;
   private PrintStream writer;
   public String lastReply;
   public int lastReplyCode;

   /**
    * Calling it while connected first closes the old session with QUIT. A greeting other than 220
    * closes the new socket before the exception is thrown.
    */
   public String connect(String host, int port) throws IOException
      {
      if (socket != null)
         disconnect();

      socket = new Socket(host, port);

      reader = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      // Autoflush is on, and every line printed ends in "\r\n", so each command is sent as soon as
      // it is printed.
      writer = new PrintStream(new BufferedOutputStream(socket.getOutputStream()), true);

      if (readReplyCode() != 220)
         {
         disconnect();
         throw new SmtpException("greeting");
         }

      // Returns the word after the code in the greeting. "220 host ready" gives "host", and
      // "220 host" gives "host" too.
      int end = lastReply.indexOf(" ", 4);
      return lastReply.substring(4, (end == -1) ? lastReply.length() : end);
      }

   /**
    * No-op when not connected. The QUIT reply code is read but not checked, and the socket is
    * closed even when that read fails.
    */
   public void disconnect() throws IOException
      {
      if (socket == null)
         return;

      writer.print("QUIT\r\n");
      try
         {
         readReplyCode();
         }
      finally
         {
         writer.close();
         reader.close();
         socket.close();
         socket = null;
         }
      }

   /**
    * Must follow connect(); a reply other than 250 is reported as SmtpLoginException.
    */
   public void helo(String domain) throws IOException
      {
      if (socket == null)
         throw new SmtpException("not connected");

      sendLine("HELO " + domain);

      if (readReplyCode() != 250)
         throw new SmtpLoginException("login");
      }

   private void sendLine(String data)
      {
      writer.print(data + "\r\n");
      }

   /**
    * Returns 0 for a malformed reply. For a multi-line reply ("250-"), it reads until the line
    * starting with the same code and a space. lastReply keeps the first line only. A connection
    * closed before the reply ends throws.
    */
   private int readReplyCode() throws IOException
      {
      String reply = reader.readLine();
      if (reply == null)
         throw new SmtpException("connection closed");
      lastReply = reply;

      if (reply.length() < 4)
         return 0;

      for (int x = 0; x < 3; x++)
         if (!Character.isDigit(reply.charAt(x)))
            return 0;

      // For the lines "250-a", "250-b" and "250 ok", the token is "250 " and reading stops at the
      // third line, whose code is then parsed.
      if (reply.charAt(3) == '-')
         {
         String token = reply.substring(0, 3) + ' ';

         do
            {
            reply = reader.readLine();
            if (reply == null)
               throw new SmtpException("connection closed");
            }
         while (!reply.startsWith(token));
         }

      // A final line such as "250x" is treated as malformed.
      if (reply.charAt(3) != ' ')
         return 0;

      int replyCode;
      try
         {
         replyCode = Integer.parseInt(reply.substring(0, 3));
         }
      catch (NumberFormatException e)
         {
         return 0;
         }

      // Updated only for a well-formed reply; a return of 0 leaves the previous code in place.
      lastReplyCode = replyCode;

      return replyCode;
      }

   public void mailFrom(String from) throws IOException
      {
      sendLine("MAIL FROM:<" + from + ">");

      if (readReplyCode() != 250)
         throw new SmtpException("MAIL FROM:");
      }

   /**
    * Any 2xx reply is accepted here (251 as well as 250), while mailFrom() needs exactly 250.
    */
   public void rcptTo(String to) throws IOException
      {
      sendLine("RCPT TO:<" + to + ">");

      if (readReplyCode() / 100 != 2)
         throw new SmtpException("RCPT TO:");
      }

   public void data() throws IOException
      {
      writer.print("DATA\r\n");

      if (readReplyCode() != 354)
         throw new SmtpException("DATA");
      }

   /**
    * Raw mode prints the text with a final CRLF and no changes. Otherwise each line gets an extra
    * leading dot when it starts with "." (".x" is sent as "..x"). Lines of 80 or more characters
    * are split at whitespace before index 76, or cut at 75, with each piece dot-checked as well.
    */
   public void sendBody(String bodyText, boolean sendRaw) throws IOException
      {
      String line;

      if (sendRaw)
         {
         writer.print(bodyText + "\r\n");

         return;
         }

      BufferedReader inputStream = new BufferedReader(new StringReader(bodyText));

      while ((line = inputStream.readLine()) != null)
         {
         if (line.length() < 80)
            {
            if (line.startsWith("."))
               line = ".".concat(line);

            writer.print(line + "\r\n");
            }
         else
            {
            do
               {
               int breakpoint = 75;
               while ((breakpoint >= 0)
                      && (!Character.isSpace(line.charAt(breakpoint))))
                  breakpoint--;

               if (breakpoint <= 0)
                  breakpoint = 75;
               else
                  breakpoint++;

               // Each wrapped piece is dot-checked separately, because any piece can start a new
               // line on the wire.
               if (line.substring(0, breakpoint).startsWith("."))
                  writer.print("." + line.substring(0, breakpoint) + "\r\n");
               else
                  writer.print(line.substring(0, breakpoint) + "\r\n");

               line = line.substring(breakpoint, line.length());
               }
            while (line.length() >= 80);

            if (line.startsWith("."))
               line = ".".concat(line);

            writer.print(line + "\r\n");
            }
         }

      inputStream.close();
      }

   /**
    * sendBody() ends its last line with CRLF, so the "\r\n.\r\n" marker adds a blank line before
    * the terminating dot.
    */
   public void endData() throws IOException
      {
      writer.print("\r\n.\r\n");
      if (readReplyCode() != 250)
         throw new SmtpException("DATA END");
      }
   }
