package engine;

/**
 *	Task defines the details of each task execution and on which grid it is submitted.
 * 	It manages the computation of each task.
 */
public class Task
{
	/**
	 * Starts at 0 until setRetry's first call; decrementRetry can take it below zero, since
	 * nothing here checks for that.
	 */
	private int retry = 0;	
	/**
	 * Makes setRetry take effect only on its first call, so later calls cannot reset a count that
	 * decrementRetry has lowered.
	 */
	private boolean retryInit = false;
	private String jdlName = "";
	private int startTime = 0;
	private int status = 5;
	private String jobId = "";
	private String name = "";
	private String[] gaswResults;
	private String[] inputs;
	private boolean half;
	private String jdlToMerge;
	int timeout = -1;
	int gridType = 4;

	/**
	 * @param in	input files of job
	 * @param t		task the submission file is generated for
	 * @return		pointer to result (by reference)
	 */
	private native String[] generateSubmissionFile(String[] in, Task t);

	/**
	 * @param in	input files of job
	 * @param h		indicates if job is divided in half
	 * @param j		jdl to merge 
	 * @param t		task being submitted
	 * @return		pointer to result (by reference)
	 */
	private native String[] CsubmitJob(String[] in, boolean h, String j, Task t);

	public native int updateStatus(int currentStatus, int retry, String currentJobId, String jobSite, int timeOut, int gridType, Task t);

	/**
	 * @param files		input files
	 * @return names of task's input files
	 */
	public static native String[] parseInputs(String files);

	/**
	 * @param files		output files
	 * @return names of task's output files
	 */
	public static native String[] parseOutputs(String files);

	static {
		// Runs when the class is initialised; every native method needs this library, so a missing
		// one stops the class from loading.
		System.loadLibrary("Task");
	}

	/**
	 * Constructor for class Task
	 * @param taskName			name of the task
	 * @param resultsLength		length of results	 
	 */
	public Task(String taskName, int resultsLength) {
		this.name = taskName;
		// Holds resultsLength null entries until a submission or submission-file call replaces the
		// whole array.
		gaswResults = new String[resultsLength];
	}
	/**
	 * @return		gridType integer
	 */

	public int getGridType() {
            return gridType;
	}

	/**
	 * @return 		timeout value
	 */
	public int getTimeout() {
            return timeout;
	}

	/**
	 * @return		task's name
	 */
	public String getName() {
            return name;
	}

	/**
	 * @param r		set retry value for job (only the first call has an effect)
	 */
	public void setRetry(int r) {
		if(!retryInit) {
			retry = r;
            retryInit = true; 
		}
	}

	/**
	 * @param gt	set the gridType
	 */
	public void setGridType(int gt) {
            gridType = gt;
	}

	/**
	 * @param to	set timeout value
	 */
	public void setTimeout(int to) {
            timeout = to;
	}

	/**
	 * @param s  set jobId
	 */
	public void setJobId(String s) {
            jobId = s;
	}

	/**
	 * @return     jobId
	 */
	public String getJobId() {
            return jobId;
	}

	/**
	 * @param s  	set jdlName
	 */
	public void setJdlName(String s) {
            jdlName = s;
	}

	/**
	 * @return	jdlName
	 */
	public String getJdlName() {
            return jdlName;
	}

	/**
	 * @param a  	set status
	 */
	public void setStatus(int a) {
            status = a;
	}

	/**
	 * @return status
	 */
	public int getStatus() {
            return status;
	}

	/**
	 * @param a  	set startTime
	 */
	public void setStartTime(int a) {
            startTime = a;
	}

	/**
	 * @return     	startTime
	 */
	public int getStartTime() {
            return startTime;
	}

	/**
	 * @return   pointer to result's array (by reference)   
	 */
	public String[] getResults() {
            // Returns the internal array itself, so changes made by the caller are seen by this
            // task.
            return gaswResults;
	}

	/**
	 * @param ins 	inputs
	 * @param h		flag half
	 * @param j		jdl to merge
	 * @return		pointer to result's array (by reference)
	 */
	public String[] submitJob(String[] ins, boolean h, String j) {
            inputs = ins;
            half = h;
            jdlToMerge = j;

            // The native call gets this task too, and its returned array replaces gaswResults.
            gaswResults = CsubmitJob(ins, half, jdlToMerge, this);

            // Element 0 of the native result becomes the job id; a null or empty result throws
            // here.
            this.jobId = gaswResults[0];

            return gaswResults;
	}
	
	public void decrementRetry() {
            this.retry--;
	}
	
	public int getRetry() {
            return this.retry;
	}		
	
	/**
	 * Stores the inputs for resubmit and keeps the native result in gaswResults.
	 */
	public String getSubmissionFile(String[] ins) {
            inputs = ins;
            gaswResults = generateSubmissionFile(inputs, this);
            // Returns the jdlName field as it stands after the native call, not the array it
            // returned.
            return jdlName;
	}

	public String[] resubmit() {
            // Reuses the inputs, half flag and jdl from the last calls. If submitJob never ran,
            // half is false and jdlToMerge is null.
            gaswResults = CsubmitJob(inputs, half, jdlToMerge, this);
            this.jobId = gaswResults[0];
            return gaswResults;
	}			
}
