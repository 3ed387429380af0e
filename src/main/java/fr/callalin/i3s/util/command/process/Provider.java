package fr.callalin.i3s.util.command.process;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents an interface allowing to provide a stream.
 */
public interface Provider {

    /**
     * Writes data into the given stream, for example a process's standard input.
     */
    void provide(OutputStream outputStream) throws IOException;

}
