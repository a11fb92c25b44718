/**
 * Titled window that adds nothing to BaseWindow.
 */
public class AppWindow extends BaseWindow {

    public AppWindow (String title) {
        super (title);
    }

}
