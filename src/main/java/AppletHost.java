import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Stands in for the browser's applet viewer: it puts a JustMail applet in a frame, hands it the
 * name=value arguments as its parameters, and prints what the applet asks the browser to show.
 */
public class AppletHost extends Frame implements AppletStub, AppletContext {
  private Hashtable parameters = new Hashtable();
  JustMail applet = new JustMail();

  public AppletHost(String args[]) {
    super("JustMail");
    for (int i = 0; i < args.length; i++) {
      int equals = args[i].indexOf('=');
      if (equals > 0)
        parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
      }
    add("Center", applet);
    applet.setStub(this);
    applet.init();
    pack();
    show();
    applet.start();
  }

  public static void main(String args[]) {
    new AppletHost(args);
  }

  public boolean handleEvent(Event event) {
    // Closing the frame is leaving the page.
    if (event.id == Event.WINDOW_DESTROY && event.target == this) {
      applet.stop();
      applet.destroy();
      System.exit(0);
      }
    return(super.handleEvent(event));
  }

  // Once a text field has had the focus, AWT no longer turns a close into WINDOW_DESTROY.
  protected void processWindowEvent(WindowEvent event) {
    if (event.getID() == WindowEvent.WINDOW_CLOSING)
      postEvent(new Event(this, Event.WINDOW_DESTROY, null));
    super.processWindowEvent(event);
  }

  public String getParameter(String name) { return((String)parameters.get(name)); }
  public AppletContext getAppletContext() { return(this); }
  public boolean isActive() { return(true); }
  public URL getDocumentBase() { return(null); }
  public URL getCodeBase() { return(null); }
  public void appletResize(int width, int height) { }

  public void showDocument(URL url) { System.out.println(url); }
  public void showDocument(URL url, String target) { showDocument(url); }
  public void showStatus(String status) { System.out.println(status); }
  public AudioClip getAudioClip(URL url) { return(null); }
  public Image getImage(URL url) { return(null); }
  public Applet getApplet(String name) { return(null); }
  public Enumeration<Applet> getApplets() { return(null); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return(null); }
  public Iterator<String> getStreamKeys() { return(null); }
}
