package bralatro.access;

/**
 * Login and password used to reach a host through ssh.
 */
public class SSHUserCredentials extends UserCredentials {

    public SSHUserCredentials(String login, String password) {
        // Both values go to UserCredentials unchanged; nothing is checked here.
        super(login, password);
    }
}
