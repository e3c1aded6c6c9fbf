package valtetix.appcoe.generation.projectgenerator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Creates the cleanup.sh file for the project.
 */

public class LinuxCleanupScript extends Project {

	/**
	 * Constructor for LinuxCleanupScript
	 */
	public LinuxCleanupScript(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
	}

	/**
	 * Creates the cleanup.sh file for the project.
	 */

	public void Create() {
		String text = GenerateCleanup();
		WriteFile("cleanup.sh", text);
	}

	/**
	 * Creates the cleanup.sh file for the project.
	 */

	public void Create(String dest_path) {
		String text = GenerateCleanup();
		WriteFile("cleanup.sh", text, dest_path);
	}
	
	/*
	 * Builds a shell script that deletes each message queue, shared memory
	 * segment and semaphore individually with ipcrm.
	 */
	private String GenerateCleanup() {
		String val = new String();

		val += "#!/bin/sh\n\n";
		// This removes every queue visible to the user, not just this project's, and deletes them
		// one at a time.
		val += "for i in $(ipcs -q | awk '{ print $2 }' | sed 1,3d);\n";
		val += "do\n";
		val += "ipcrm -q $i;\n";
		val += "echo \"Queue resources got deleted\"\n";
		val += "done\n";

		val += "for i in $(ipcs -m | awk '{ print $2 }'| sed 1,3d);\n";
		val += "do\n";
		val += "ipcrm -m $i;\n";
		val += "echo \"Shared Memory resources got deleted\"\n";
		val += "done\n";

		val += "for i in $(ipcs -s | awk '{ print $2 }' | sed 1,3d);\n";
		val += "do\n";
		val += "ipcrm -s $i;\n";
		val += "echo \"Semaphore resources got deleted\"\n";
		val += "done\n";

		return val;
	}
}
