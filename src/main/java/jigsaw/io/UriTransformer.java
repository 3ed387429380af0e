/*
 * Gives the URI under which a local file is handed out. When the Jigsaw settings ask for
 * translation, the file is copied into a folder under the public directory named after its parent
 * folder, and a URI is built from the declared protocol, host, port and web path. Otherwise the
 * plain file URI is returned unchanged.
 */
package jigsaw.io;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jigsaw.exception.JigsawException;
import jigsaw.information.JigsawInformant;
import jigsaw.util.io.SystemFile;

public class UriTransformer {
    
    public static URI toPublicAddress(File file) throws JigsawException {
        URI result = file.toURI();
                
        boolean translate = JigsawInformant.isUriTranslated();
        
        if(translate)
        {
            String protocol = JigsawInformant.getDeclaredUriProtocol();
            String host = JigsawInformant.getDeclaredHostName();
            int port = JigsawInformant.getDeclaredUriPort();
            String path = JigsawInformant.getWebAddressPath();
            
            File public_html = JigsawInformant.getPublicDirectory();
            File baseDirectory = file.getParentFile();
            String baseDirectoryName = baseDirectory.getName();
            // Only the last segment of the parent directory is kept, so /tmp/job42/out.txt is
            // copied to <public>/job42/out.txt; the file needs a parent directory, since
            // getParentFile returns null otherwise.
            baseDirectory = new File(public_html, baseDirectoryName);
            
            // extract file name
            String filename = file.getName();
            File destination = new File(baseDirectory, filename);

            // With web path "results" the URI path becomes /results/job42/out.txt; a failed copy
            // or an unbuildable URI is rethrown as JigsawException.
            try {
                // copy to public repository
                SystemFile.copy(file, destination);
                
                // create new URI
                result = new URI(protocol, null, host, port, "/" + path + "/" + baseDirectoryName + "/" + filename, null, null);
                
            } catch (URISyntaxException ex) {
                throw new JigsawException("Final URI cannot be resolved", ex);
            } catch (IOException ex) {
                throw new JigsawException("Error copying the file", ex);
            }
            
        }
 
        return result;
    }
}
