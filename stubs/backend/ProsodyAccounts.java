/*
 * The chat-account part of the backend replacement (not the product's server): what the product's
 * server did at registration and at a password change, done against this machine's chat server
 * (Debian's prosody, stubs/prosody) by in-band registration (XEP-0077) with smack's
 * AccountManager. The account of a user is <user id>@<service> with the user's password, which is
 * what the app logs in with (ControlActivity). Set it with
 * BackendServer.setChatAccounts(new ProsodyAccounts("127.0.0.1", 5222, "localhost")).
 */
package backend;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.util.HashMap;
import java.util.Map;

public final class ProsodyAccounts implements BackendServer.ChatAccounts {

    private final String host;
    private final int port;
    private final String service;
    /** the passwords set here, to log in with when one changes */
    private final Map<Integer, String> passwords = new HashMap<Integer, String>();

    public ProsodyAccounts(String host, int port, String service) {
        this.host = host;
        this.port = port;
        this.service = service;
    }

    private XMPPConnection connect() throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, service);
        config.setReconnectionAllowed(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        return connection;
    }

    public synchronized void onUserRegistered(int userId, String password) {
        XMPPConnection connection = null;
        try {
            connection = connect();
            new AccountManager(connection).createAccount(String.valueOf(userId), password);
            passwords.put(userId, password);
        } catch (XMPPException e) {
            // e.g. the account is left from an earlier run on the same chat server data
            System.err.println("ProsodyAccounts: no chat account for user " + userId + ": " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public synchronized void onPasswordChanged(int userId, String password) {
        String old = passwords.get(userId);
        if (old == null) {
            System.err.println("ProsodyAccounts: chat account of user " + userId + " was not made here; password not changed");
            return;
        }
        XMPPConnection connection = null;
        try {
            connection = connect();
            connection.login(String.valueOf(userId), old, "backend");
            new AccountManager(connection).changePassword(password);
            passwords.put(userId, password);
        } catch (XMPPException e) {
            System.err.println("ProsodyAccounts: chat password of user " + userId + " not changed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
