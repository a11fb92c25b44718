/**
 * Exception type that passes its text unchanged to its parent constructor.
 */
public class SmtpLoginException extends SmtpException {
  public SmtpLoginException(String what) {
    super(what);
  }
}
