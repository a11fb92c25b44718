/*
 * Exception type carrying a text that describes the failed step.
 */
import java.io.IOException;

public class BaseWindow extends IOException {
  public BaseWindow(String what) {
    super(what);
  }
}
