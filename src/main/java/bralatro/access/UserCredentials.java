/*
 * Holds a login and password pair that the grid credentials subclass extends. Accessors are final
 * so subclasses cannot override them, equality needs both fields non-null and equal, and
 * validateArguments rejects a missing field with NullPointerException.
 */
package bralatro.access;

public class UserCredentials {

    private String login;
    private String password;

    public UserCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public final String getLogin() {
        return this.login;
    }

    public final void setLogin(String login) {
        this.login = login;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * Any argument that is not a UserCredentials, or a null login or password on either side,
     * gives false; passwords are compared only once the logins match.
     */
    public boolean equals(Object object) {
        boolean equals = true;

        if (object instanceof UserCredentials) {
            UserCredentials credentials = (UserCredentials) object;

            if (this.login != null && credentials.login != null) {
                equals &= this.login.equals(credentials.login);
            } else {
                equals = false;
            }

            if (equals) {
                if (this.password != null && credentials.password != null) {
                    equals &= this.password.equals(credentials.password);
                } else {
                    equals = false;
                }
            }
        } else {
            equals = false;
        }

        return equals;
    }

    /**
     * Null fields contribute 0, so an instance with both fields null hashes to 24367 (7 times 59
     * times 59).
     */
    public int hashCode() {
        int hash = 7;

        hash = 59 * hash + (this.login != null ? this.login.hashCode() : 0);
        hash = 59 * hash + (this.password != null ? this.password.hashCode() : 0);
        return hash;
    }

    /**
     * Login is checked before password, so the message names the login when both are missing.
     */
    public void validateArguments() throws NullPointerException {
        if (this.login == null) {
            throw new NullPointerException("User's login is not set!");
        }
        if (this.password == null) {
            throw new NullPointerException("User's password is not set!");
        }
    }
}
