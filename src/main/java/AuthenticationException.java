/**
 * Thrown by Pop3Client.login when the server refuses the user name or the password.
 */
public class AuthenticationException extends BaseWindow {

    public AuthenticationException (String title) {
        super (title);
    }

}
