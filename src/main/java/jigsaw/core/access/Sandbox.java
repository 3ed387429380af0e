package jigsaw.core.access;

import java.io.File;
import java.net.URI;

import jigsaw.exception.JigsawException;
import jigsaw.information.EGIInformant;
import jigsaw.information.JigsawInformant;
import jigsaw.information.SystemInformant;
import jigsaw.transfer.JigsawFileSystemType;

/**
 * Create a sandbox that is used as a temporary work area by an operation
 *
 */
public class Sandbox {

    private JigsawFileSystemType type;

    public Sandbox(JigsawFileSystemType type) {
        this.type = type;
    }

    /**
     * Creates a sandbox on the underlying file system
     *
     * @param basename
     *            The name of the current activity
     *
     * @return A URI that points created sandbox
     * @throws JigsawException
     *            Signifies any issue raised while creating
     */
    public URI getSandbox(String basename) throws JigsawException {
        URI sandbox = null;

        // The unique ID suffix keeps two runs of the same activity from sharing one sandbox.
        String suffix = basename + "_" + SystemInformant.getUniqueID();
        switch (type) {
            case LOCAL: {
                File workingDirectory = JigsawInformant.getBaseWorkingDirectory();
                File _sandbox = new File(workingDirectory, suffix);

                if (!_sandbox.exists()) {
                    try {
                        // A false result from mkdirs is not checked; only a SecurityException is
                        // reported.
                        _sandbox.mkdirs();
                    } catch (SecurityException ex) {
                        throw new JigsawException("The sandbox directory cannot be created", ex);
                    }
                }

                sandbox = _sandbox.toURI();
                break;
            }

            case GRID: {
                URI _sandbox = EGIInformant.getEGIBaseStoragePoint();
                // Plain string concatenation, so the storage point must already end with a
                // separator for the suffix to become a child path.
                sandbox = URI.create(_sandbox.toString() + suffix);
                break;
            }
                
            // Any other file system type yields a null sandbox.
            default:
                break;
        }

        return sandbox;
    }
}
