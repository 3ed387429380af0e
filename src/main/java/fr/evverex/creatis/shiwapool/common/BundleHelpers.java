/*
 * Builds a Gwendia workflow bundle from a workflow file and one input file, and pulls data back
 * out of a received bundle: the DN property, the remaining properties as settings lines, and the
 * definition and input files written into a directory. The DN, settings and definition methods
 * cast the bundle's aggregated resource to WorkflowImplementation, so any other resource type
 * throws ClassCastException. The definition is written only when its stored name resolves inside
 * the target directory.
 */
package fr.evverex.creatis.shiwapool.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.workflow.TELNOVELProperty;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.transfer.WorkflowEngineHandler;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Static helpers that build TELNOVEL bundles and extract their definition and input files to disk.
 */
public class BundleHelpers {

    private final static Logger logger = Logger.getLogger(BundleHelpers.class.getName());

    /**
     * An anonymous handler describes the engine as MOTEUR version 2 running gwendia, with one
     * input port, InputPort_1, of type IDREF. The controller builds the workflow implementation
     * from it, the input file is bound to that port, and the bundle is written to path. Null or
     * empty properties add nothing.
     */
    public static void createGwendiaInputBundle(final File workflow, final File input, String path, final List<TELNOVELProperty> properties) throws TELNOVELDesktopIOException {

        WorkflowEngineHandler handler = new WorkflowEngineHandler() {

            @Override
            public String getEngineName(Set<String> set) {
                return "MOTEUR";
            }

            @Override
            public String getEngineVersion() {
                return "2";
            }

            @Override
            public String getWorkflowLanguage(Set<String> set) {
                return "gwendia";
            }

            @Override
            public TransferSignature getSignature() {
                TransferSignature signature = new TransferSignature("workflow");
                signature.addInput("InputPort_1", "IDREF");

                return signature;
            }

            @Override
            public InputStream getWorkflowDefinition() {
                InputStream stream = null;

                try {
                    // A missing workflow file is logged, and the handler returns null in place of
                    // a stream.
                    stream = new FileInputStream(workflow);
                } catch (FileNotFoundException ex) {
                    logger.severe(ex.getMessage());
                }

                return stream;
            }

            @Override
            public String getWorkflowDefinitionName() {
                return workflow.getName();
            }

            @Override
            public InputStream getDisplayImage() {
                return null;
            }

            @Override
            public String getDisplayImageName() {
                return null;
            }
        };

        WorkflowController controller = new WorkflowController();
        controller.initialiseController(handler);

        // Get the workflow implementation
        WorkflowImplementation workflowImplementation = controller.getWorkflowImplementation();

        // Create an environment configuration
        Configuration configuration = new Configuration(Configuration.ConfigType.ENVIRONMENT_CONFIGURATION);


        // Add input file
        ConfigurationResource inputResource = new ConfigurationResource(input.getPath());
        // Index 0 is the one port the handler's signature declares, InputPort_1.
        inputResource.setReferableResource(workflowImplementation.getSignature().getPorts().get(0));
        BundleFile bundleFile = new BundleFile(input, "");
        bundleFile.setType(BundleFile.FileType.INPUT_FILE);
        inputResource.setBundleFile(bundleFile);
        configuration.addResourceRef(inputResource);

        // The input file is added to the implementation's bundle files as well as being referenced
        // from the configuration.
        workflowImplementation.getBundleFiles().add(bundleFile);

        // Remove old configurations and add only the new one in the bundle
        workflowImplementation.getAggregatedResources().clear();

        workflowImplementation.getAggregatedResources().add(configuration);

        // Add a description to the workflow
        workflowImplementation.setDescription("Created by the TELNOVEL Pool client");

        // Add additional properties
        if (properties != null && !properties.isEmpty()) {
            for (TELNOVELProperty property : properties) {
                workflowImplementation.addProperty(property);
            }
        }

        File bundle = new File(path);
        DataUtils.bundle(bundle, workflowImplementation);
    }

    /**
     * Returns the value of the first property titled DN, or null when no property has that title.
     */
    public static String getUserDN(TELNOVELBundle sb){
        Iterator i = ((WorkflowImplementation) sb.getAggregatedResource()).getProperties().iterator();

        while (i.hasNext()) {
            TELNOVELProperty sp = (TELNOVELProperty) i.next();
            if (sp.getTitle().equals("DN")) {
                return sp.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Opens the file in append mode and adds one title=value line per property other than DN; for
     * example, a property titled cpu with value 4 gives cpu=4. Earlier content stays, so calling
     * this twice writes every line twice.
     */
    public static void create_wrkflwExec_settings(String confpath, TELNOVELBundle sb) throws IOException {

        File settingsfile = new File(confpath);
        FileWriter fw = new FileWriter(settingsfile, true);
        BufferedWriter bw = new BufferedWriter(fw);
        PrintWriter conffile = new PrintWriter(bw);

        Iterator i = ((WorkflowImplementation) sb.getAggregatedResource()).getProperties().iterator();

        while (i.hasNext()) {
            TELNOVELProperty sp = (TELNOVELProperty) i.next();
            
            if (!sp.getTitle().equals("DN")){
                conffile.println(sp.getTitle() + "=" + sp.getValue());
            }
        }
        
        conffile.close();
        fw.close();
        bw.close();
    }

    /**
     * Writes the definition bytes to that name under directory, replacing any file already there,
     * and returns the name as stored in the bundle. A name with subdirectories needs them to exist
     * already, or FileOutputStream throws FileNotFoundException.
     */
    public static String getWorkflowFilename(File directory, TELNOVELBundle bundle) throws FileNotFoundException, IOException {

        BundleFile bundleFile = ((WorkflowImplementation) bundle.getAggregatedResource()).getDefinition();
        File workflow = new File(directory, bundleFile.getFilename());
        if (!isInside(directory, workflow)) {
            throw new IOException("Workflow file name points outside of " + directory.getPath());
        }
        OutputStream stream = new FileOutputStream(workflow);

        bundleFile.getByteArrayOutputStream().writeTo(stream);
        stream.close();

        return bundleFile.getFilename();
    }

    /**
     * Canonical paths resolve .. and symbolic links before the comparison. Adding the separator
     * keeps /data/repo from accepting /data/repo2/x, and the directory itself does not count as
     * inside.
     */
    private static boolean isInside(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Writes every INPUT_FILE entry under directory using only the text after the last slash, so
     * inputs/data.txt becomes data.txt, while a name with no slash is kept whole because
     * lastIndexOf gives -1. Entries sharing a base name overwrite each other, the last name
     * written is returned, and null means none was found.
     */
    public static String getInputFilename(File directory, TELNOVELBundle bundle) throws FileNotFoundException, IOException {

        String inputFilename = null;

        for (BundleFile bf : bundle.getAggregatedResource().getBundleFiles()) {

            if (bf.getType() == BundleFile.FileType.INPUT_FILE) {

                inputFilename = bf.getFilename().substring(bf.getFilename().lastIndexOf("/") + 1);

                File input = new File(directory, inputFilename);
                OutputStream stream = new FileOutputStream(input);

                bf.getByteArrayOutputStream().writeTo(stream);
                stream.close();
            }
        }

        return inputFilename;
    }
}
