/*
 * An IOException whose message names the SMTP step that failed.
 */
import java.io.IOException;

public class SmtpException extends IOException
   {
   public SmtpException(String message)
      {
      super(message);
      }
   }
