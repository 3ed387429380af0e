/*
 * Contract for code that reads a stream, such as process output.
 */
package fr.callalin.i3s.util.command.process;

import java.io.IOException;
import java.io.InputStream;

public interface Consumer {

    void consume(InputStream inputStream) throws IOException;

}
