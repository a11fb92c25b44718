import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * A modal yes/no box; only Yes makes the owner delete its selection.
 */
public class ConfirmDialog extends Dialog {
  protected  boolean  confirmed = false;
  private    Button   noButton;			// No button, for cancel
  private    Button   yesButton;			// Yes button, for continue
  private MessageReaderFrame owner;			// Parent frame, told to delete if yes is chosen

  public ConfirmDialog(MessageReaderFrame parent,String msg) {
    // The dialog is modal, so show() at the end blocks until the dialog is disposed.
    super(parent,true);
    owner = parent;
    setResizable(false);

    //Display the message line by line in the center panel, one label per line.
    Container center = new Panel();
    add("Center",center);
    GridBagLayout layout = new GridBagLayout();
    center.setLayout(layout);
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx     = 0;			// Make every new line appear on this column
    constraints.gridy     = 0;			// starting at the top row
    // Only the first label gets the 10-pixel top gap; later rows set it to 0. Reusing constraints
    // works because setConstraints stores a copy.
    constraints.insets    = new Insets(10,20,0,20);
    constraints.anchor    = GridBagConstraints.WEST;
    // Blank lines in msg produce no label, since StringTokenizer skips empty tokens.
    StringTokenizer st = new StringTokenizer(msg,"\n");
    while (st.hasMoreTokens() == true) {
      Label label = new Label(st.nextToken(),Label.LEFT);
      layout.setConstraints(label,constraints);
      center.add(label);
      constraints.gridy++;
      constraints.insets.top = 0;
      }

    //Add the buttons.
    Container south = new Panel();
    add("South",south);
    south.setLayout(new FlowLayout(FlowLayout.RIGHT));
    noButton = new Button("No");
    south.add(noButton);
    yesButton = new Button("Yes");
    south.add(yesButton);

    pack();
    show();
  }

  public boolean handleEvent(Event event) {
    // Closing the window disposes it without deleting anything.
    if (event.id == Event.WINDOW_DESTROY && event.target == this) {
      dispose();
      return(true);
    } else {
      return(super.handleEvent(event));
      }
  }

  public boolean action(Event event, Object arg) {
    if (event.target == noButton) {
      dispose();
      return(true);
    } else if (event.target == yesButton) {
      // The dialog is disposed before deleting, so it is already gone while deleteSelected runs.
      dispose();
      owner.deleteSelected();
      return(true);
      }
    return(false);
  }
}
