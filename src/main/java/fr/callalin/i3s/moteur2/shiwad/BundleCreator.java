/*
 * Builds a zipped bundle from a workflow description, an optional input file and extra files. A
 * Moteur handler feeds a WorkflowController, which supplies the workflow implementation, its
 * configurations and an optional abstract workflow. Fixed domain, application and task-type names
 * are set, and each file is attached with its role. The result is validated, with errors only
 * printed, and written to a temporary zip. On IOException the caller gets null.
 */
package fr.callalin.i3s.moteur2.shiwad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.telnovel.desktop.data.description.ValidationError;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.workflow.Application;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.transfer.WorkflowEngineHandler;
import org.telnovel.desktop.data.util.DataUtils;

/**
 * Creates a zipped bundle file from a workflow description and its files
 *
 */
public class BundleCreator {
    /**
     * Created lazily on the first getInstance call and reused afterwards; the private constructor
     * leaves getInstance as the only way to obtain it.
     */
    private static BundleCreator instance = null;
    
    private BundleCreator() {}

    public static BundleCreator getInstance() {
        if (instance==null) instance = new BundleCreator();
        return instance;
    }
    
    /**
     * Create a new bundle file 
     * 
     * @param wfEngine workflow engine's name (i.e. moteur, taverna ...)
     * @param wfDescription workflow description file path
     * @param wfInput workflow input file path
     * @param bundleFiles include files in bundle file
     * @return file bundle file (in zip format)
     */
    public File createBundle(String wfEngine, File wfDescription, File wfInput, List<File> bundleFiles){
        // Only "moteur", in any case, selects a handler. Its constructor throws
        // IllegalArgumentException on a bad workflow or input file, and because it runs outside
        // the try, that exception reaches the caller.
        WorkflowEngineHandler wfHandler = null;
        
        if(wfEngine.equalsIgnoreCase("moteur"))
            wfHandler = new MoteurWorkflowEngineHandler(wfDescription,wfInput);
        /**
         * Todo check other Workflow Engine Handler
         */
        File bundleZipFile = null;
        try {
            WorkflowController workflowController = new WorkflowController(wfHandler);
            WorkflowImplementation wfImplementation  = workflowController.getWorkflowImplementation();
            List<Configuration> configurationList = workflowController.getConfigurations();
            // Configurations become aggregated resources of the implementation before the abstract
            // workflow is appended below.
            for (AggregatedResource aggregatedResource : configurationList) {
                wfImplementation.getAggregatedResources().add(aggregatedResource);    
            }
            //Required abstract workflow properties
            AbstractWorkflow abstWorkflow = workflowController.getAbstractWorkflow();
            // When the controller supplies no abstract workflow a blank one is made, so the fixed
            // domain and application names are always set.
            if(abstWorkflow==null) abstWorkflow = new AbstractWorkflow();
            abstWorkflow.setDomain(new Domain("New domain"));
            abstWorkflow.setApplication(new Application("Demonstration"));
            
            wfImplementation.getAggregatedResources().add(abstWorkflow);
            //Required workflow implmentation properties
             wfImplementation.getSignature().setTasktype(new Tasktype("Demonstration"));
              
            //bundle file: input file
            if(wfInput!=null) {
                // A missing or unreadable file makes FileInputStream throw FileNotFoundException,
                // an IOException, so createBundle then returns null rather than a partial bundle.
                BundleFile bundleFile = new BundleFile(new FileInputStream(wfInput),wfInput.getName());
                bundleFile.setType(BundleFile.FileType.INPUT_FILE);
                wfImplementation.getBundleFiles().add(bundleFile);
            }
            //bundle file: include files
            if(bundleFiles!=null) {
                for (File file : bundleFiles) {
                    BundleFile bundleFile = new BundleFile(new FileInputStream(file),file.getName());
                    bundleFile.setType(BundleFile.FileType.BUNDLE_FILE);
                    wfImplementation.getBundleFiles().add(bundleFile);
                }
            }
            /**
             * Validate wfImplementation
             */
            Set<ValidationError> validationErrorSet = DataUtils.validate(wfImplementation);
            //Check whether the wfImplementation is valid or not by validationErrorSet.size() != 0
            if(validationErrorSet.size()>0){
                StringBuilder sb = new StringBuilder();
                sb.append("Validation Error(s):\n");
                for(ValidationError ve:validationErrorSet){
                    sb.append(ve.getField()).append("\n");
                }
                System.out.println(sb.toString());
            }
            /**
             * Create the bundle
             */
            bundleZipFile = File.createTempFile("bundle-", ".zip", new File(System.getProperty("java.io.tmpdir")));
            DataUtils.bundle(bundleZipFile,wfImplementation);
        } catch (IOException ex) {
            System.out.println("Bundle file creation failed: " + ex.getMessage());
            // bundleZipFile is still null when the failure came before createTempFile, hence the
            // check.
            if (bundleZipFile != null) bundleZipFile.delete();
            bundleZipFile = null;
        }
        return bundleZipFile;
    }    
}
