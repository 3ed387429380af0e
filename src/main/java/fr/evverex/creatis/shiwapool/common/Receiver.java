package fr.evverex.creatis.shiwapool.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Hands each received message to a MessageProcessor. The listener is registered when the receiver
 * is built, so that a reply arriving before run starts is not lost; run waits until stop is
 * called, even if that was before run started, then removes it.
 */
public class Receiver implements Runnable {

    private final static Logger logger = Logger.getLogger(Receiver.class.getName());
    private final Connection connection;
    private final PacketListener listener;
    private final PacketTypeFilter filter = new PacketTypeFilter(Message.class);
    private boolean stopped;

    public Receiver(final Connection connection, final MessageProcessor processor) {
        this.connection = connection;
        this.listener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                Message msg = (Message) packet;
                try {
                    processor.processMessage(connection, (String) msg.getProperty("DN"), msg);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Message processing error", ex);
                }
            }
        };
        connection.getConnection().addPacketListener(listener, filter);
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                while (!stopped) {
                    wait();
                }
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "Receiver run exception", ex);
            }
        }
        connection.getConnection().removePacketListener(listener);
    }

    /**
     * Ends run, at once if it waits, else as soon as it starts.
     */
    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }
}
