/*
 * Declares the single callback through which an incoming XMPP message is handled, given the
 * connection and a user DN.
 */
package fr.evverex.creatis.shiwapool.common;

import java.io.IOException;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Processing behaviour dissociated from reception for inter-class code reuse.
 */
public interface MessageProcessor {

    public void processMessage(Connection connection, String userDN, Message message)
            throws IOException, XMPPException, TELNOVELDesktopIOException;
}
