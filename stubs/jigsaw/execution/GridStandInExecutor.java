package jigsaw.execution;

import java.net.URI;

import jigsaw.exception.JigsawException;

/**
 * Stands in for the executors of the grids (GLITE, DIRAC) that submit jobs to machines that can't
 * be had here: like a grid, submit returns at once and isDone tells when the job has ended, but
 * the job runs on this machine, as LocalExecutor runs it, in a thread of its own.
 */
public class GridStandInExecutor extends LocalExecutor {

	private final String grid;

	private Thread job;

	private volatile Result failure;

	public GridStandInExecutor(String grid) {
		this.grid = grid;
	}

	public String getGrid() {
		return grid;
	}

	@Override
	public void submit(final String command, final URI input, final URI output) throws JigsawException {
		job = new Thread(() -> {
			try {
				GridStandInExecutor.super.submit(command, input, output);
			} catch (JigsawException e) {
				failure = new Result(1, null, null, null);
			}
		}, grid + " job");
		job.start();
	}

	@Override
	public boolean isDone() {
		return job != null && !job.isAlive();
	}

	@Override
	public Result getResult() {
		return failure != null ? failure : super.getResult();
	}

	@Override
	public boolean isAsynchronous() {
		return true;
	}
}
