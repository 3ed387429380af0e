/*
 * Copies raw bytes in two roles. As a Provider it copies its stored input stream into the stream
 * it is given, and as a Consumer it copies a given stream into its stored output stream. When that
 * output stream is null, consuming does nothing. Both roles go through copyStream, which reads
 * chunks until end of stream and flushes once at the end, leaving every stream open for its owner.
 */
package fr.callalin.i3s.util.command.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents an utility amis à allowing to pipe two processes.
 */
public class Pipe implements Provider, Consumer {

    public static final int BUFFER_SIZE = 65536;

    private InputStream intputStream;

    private OutputStream outputStream;

    public Pipe(InputStream inputStream, OutputStream outputStream) {
        this.intputStream = inputStream;
        this.outputStream = outputStream;
    }

    public void provide(OutputStream outputStream) throws IOException {
        copyStream(intputStream, outputStream);
    }

    public void consume(InputStream inputStream) throws IOException {
        if (outputStream != null) {
            copyStream(inputStream, outputStream);
        }
    }

    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        while (true) {
            // A read may fill only part of the buffer, so only byteCount bytes are written.
            int byteCount = inputStream.read(buffer);

            if (byteCount == -1) {
                break;
            }

            // Locking on the target means pipes that share one output stream cannot interleave
            // within a chunk.
            synchronized (outputStream) {
                outputStream.write(buffer, 0, byteCount);
            }
        }

        outputStream.flush();
    }
}
