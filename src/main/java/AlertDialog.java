import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * A modal error box: one label per line of the message and an OK button that closes it.
 */
public class AlertDialog extends Dialog {
  private    Button   okButton;			// OK button, closes the box

  public AlertDialog(Frame parent,String msg) {
    // The dialog is modal, so show() at the end blocks until the dialog is disposed.
    super(parent,true);
    setResizable(false);

    //Display the message line by line in the center panel, one label per line.
    Container center = new Panel();
    add("Center",center);
    GridBagLayout layout = new GridBagLayout();
    center.setLayout(layout);
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx     = 0;
    constraints.gridy     = 0;
    constraints.insets    = new Insets(10,20,0,20);
    constraints.anchor    = GridBagConstraints.WEST;
    StringTokenizer st = new StringTokenizer(msg,"\n");
    while (st.hasMoreTokens() == true) {
      Label label = new Label(st.nextToken(),Label.LEFT);
      layout.setConstraints(label,constraints);
      center.add(label);
      constraints.gridy++;
      constraints.insets.top = 0;
      }

    //Add the button.
    Container south = new Panel();
    add("South",south);
    south.setLayout(new FlowLayout(FlowLayout.RIGHT));
    okButton = new Button("OK");
    south.add(okButton);

    pack();
    show();
  }

  public boolean handleEvent(Event event) {
    // Closing the window disposes it like OK.
    if (event.id == Event.WINDOW_DESTROY && event.target == this) {
      dispose();
      return(true);
    } else {
      return(super.handleEvent(event));
      }
  }

  public boolean action(Event event, Object arg) {
    if (event.target == okButton) {
      dispose();
      return(true);
      }
    return(false);
  }
}
