package jigsaw.core;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Implementation;
import jigsaw.databinding.types.Infrastructure;
import jigsaw.databinding.types.Job;
import jigsaw.databinding.types.Platform;
import jigsaw.databinding.types.Profile;
import jigsaw.databinding.types.Variable;
import jigsaw.execution.Executor;

/**
 * Inference for incomplete profile information.
 */
public class CanonicalProfile {

	/**
	 * Release to be used during execution. The execution will fail when 
	 * requesting an unavailable release
	 */
	private String release;
	
	/**
	 * Infrastructure where the application release will be executed. The execution
	 * will fail when requesting an unavailable infrastructure
	 */
	private Infrastructure infrastructure;
	/**
	 * The type of job to evoke
	 */
	private Job job;
	/**
	 * The executable part of an application
	 */
	private String target;
	/**
	 * Resources that will be transported to the infrastructure storage for
	 * usage during the application execution
	 */
	private List<URI> attachments;
	/**
	 * Configuration where the application release will be executed 
	 */
	private List<Variable> configuration;
	/**
	 * Implementations from application bundle
	 */
	private List<Implementation> implementations;
	
	/**
	 * @param implementations
	 */
	public CanonicalProfile(List<Implementation> implementations) {
		this.implementations = implementations;
		this.attachments = new ArrayList<URI>();
		this.configuration = new ArrayList<Variable>(); 
	}
	
	/**
	 * Derives implementation details from the information provided in application bundle and
	 * the description available in the implementations
	 * 
	 * @param executor
	 */
	public void digest(Executor executor) {
		// The eight branches cover every combination of release, infrastructure and job being set;
		// exactly one runs, and each ends in the three-argument form.
		if ((executor.getRelease() == null) && (executor.getInfrastructure() == null) && (executor.getJob() == null)) {
		    this.digest();
		}
		if ((executor.getRelease() == null) && (executor.getInfrastructure() == null) && (executor.getJob() != null)) {
		    this.digest(executor.getJob());
		}
		if ((executor.getRelease() == null) && (executor.getInfrastructure() != null) && (executor.getJob() == null)) {
		    this.digest(executor.getInfrastructure());
		}
		if ((executor.getRelease() == null) && (executor.getInfrastructure() != null) && (executor.getJob() != null)) {
		    this.digest(executor.getInfrastructure(), executor.getJob());
		}
		if ((executor.getRelease() != null) && (executor.getInfrastructure() == null) && (executor.getJob() == null)) {
		    this.digest(executor.getRelease());
		}
		if ((executor.getRelease() != null) && (executor.getInfrastructure() == null) && (executor.getJob() != null)) {
		    this.digest(executor.getRelease(), executor.getJob());
		}
		if ((executor.getRelease() != null) && (executor.getInfrastructure() != null) && (executor.getJob() == null)) {
		    this.digest(executor.getRelease(), executor.getInfrastructure());
		}
	    if ((executor.getRelease() != null) && (executor.getInfrastructure() != null) && (executor.getJob() != null)) {
	    	this.digest(executor.getRelease(), executor.getInfrastructure(), executor.getJob());
	    }
	}
	
	/**
	 * @param job
	 */
	private void digest(Job job) {
		// Defaults come from the first implementation and its first platform, so the list order in
		// the bundle decides the choice.
		Implementation implementation = this.implementations.get(0);
		Platform platform = implementation.getPlatforms().get(0);
		Infrastructure infrastructure = platform.getInfrastructure();
		this.digest(infrastructure, job);
	}
	
	/**
	 * @param infrastructure
	 */
	private void digest(Infrastructure infrastructure) {
		Implementation implementation = this.implementations.get(0);
		Platform platform = null;
		for (Platform search : implementation.getPlatforms()) {
			// Infrastructure is compared by identity, which matches for enum constants; if nothing
			// matches, platform stays null and the next line throws.
			if (search.getInfrastructure() == infrastructure) {
				platform = search;
				break;
			}
		}
		Profile profile = platform.getProfiles().get(0);
		Job job = profile.getJob();
		this.digest(infrastructure, job);
	}
	
	/**
	 * @param infrastructure
	 * @param job
	 */
	private void digest(Infrastructure infrastructure, Job job) {
		Implementation implementation = this.implementations.get(0);
		String release = implementation.getRelease();
		this.digest(release, infrastructure, job);
	}
	
	/**
	 * Uses the release of the first implementation
	 */
	private void digest() {
		Implementation implementation = this.implementations.get(0);
		String release = implementation.getRelease();
		this.digest(release);
	}
	
	/**
	 * @param release
	 */
	private void digest(String release) {
		Implementation implementation = null;
		for (Implementation search : implementations) {
			// Release matching is exact and case-sensitive; an unknown release leaves
			// implementation null and fails further on.
			if (search.getRelease().equals(release)) {
				implementation = search;
				break;
			}
		}
		Platform platform = implementation.getPlatforms().get(0);
		Infrastructure infrastructure = platform.getInfrastructure();
		this.digest(release, infrastructure);
	}
	
	/**
	 * @param release
	 * @param infrastructure
	 */
	private void digest(String release, Infrastructure infrastructure) {
		Implementation implementation = null;
		for (Implementation search : implementations) {
			if (search.getRelease().equals(release)) {
				implementation = search;
				break;
			}
		}
		Platform platform = null;
		for (Platform search : implementation.getPlatforms()) {
			if (search.getInfrastructure() == infrastructure) {
				platform = search;
				break;
			}
		}
		Profile profile = platform.getProfiles().get(0);
		Job job = profile.getJob();
		this.digest(release, infrastructure, job);
	}
	
	/**
	 * @param release
	 * @param infrastructure
	 * @param job
	 */
	private void digest(String release, Infrastructure infrastructure, Job job) {
		// All lookups end here; a missing release, infrastructure or job match surfaces as a
		// NullPointerException.
		Implementation implementation = null;
		for (Implementation search : implementations) {
			if (search.getRelease().equals(release)) {
				implementation = search;
				break;
			}
		}
		Platform platform = null;
		for (Platform search : implementation.getPlatforms()) {
			if (search.getInfrastructure() == infrastructure) {
				platform = search;
				break;
			}
		}
		Profile profile = null;
		for (Profile search : platform.getProfiles()) {
			if (search.getJob() == job) {
				profile = search;
				break;
			}
		}
		// Fields are only set after every lookup succeeds, but lists added to earlier are never
		// cleared, so a second digest call would add further entries.
		this.release = release;
		this.infrastructure = infrastructure;
		this.job = job;
		this.target = profile.getTarget();
		// Attachments and environment gather from the implementation, platform and profile in that
		// order.
		URI resource = implementation.getAttachment();
		if (resource != null) this.attachments.add(resource);
		if (implementation.hasConfiguration()) this.configuration.addAll(implementation.getConfiguration());
		resource = platform.getSharedArtifact();
		if (resource != null) this.attachments.add(resource);
		if (platform.hasSharedEnvironment()) this.configuration.addAll(platform.getSharedEnvironment());
		resource = profile.getBoundArtifact();
		if (resource != null) this.attachments.add(resource);
		if (profile.hasBoundEnvironment()) this.configuration.addAll(profile.getBoundEnvironment());
	}
	
	/**
	 * @param release
	 * @param job
	 */
	private void digest(String release, Job job) {
		Implementation implementation = null;
		for (Implementation search : implementations) {
			if (search.getRelease().equals(release)) {
				implementation = search;
				break;
			}
		}
		Platform platform = implementation.getPlatforms().get(0);
		Infrastructure infrastructure = platform.getInfrastructure();
		this.digest(release, infrastructure, job);
	}
	
	/**
	 * @return the release
	 */
	public String getRelease() {
		return release;
	}
	
	/**
	 * @return the infrastructure
	 */
	public Infrastructure getInfrastructure() {
		return infrastructure;
	}
	
	/**
	 * @return the job
	 */
	public Job getJob() {
		return job;
	}
	
	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}
	
	/**
	 * @return the attachments
	 */
	public List<URI> getAttachments() {
		return attachments;
	}
	
	/**
	 * @return the configuration
	 */
	public List<Variable> getConfiguration() {
		return configuration;
	}
	
	/**
	 * @return the canonical representation for this profile 
	 */
	public String getName() {
		// Example: release 1.0 on an infrastructure whose toString is GRID with job SINGLE gives
		// 1.0_GRID-SINGLE; this is null-unsafe before digest runs.
		return this.release+"_"+this.infrastructure.toString()+"-"+this.job.toString();
	}
}
