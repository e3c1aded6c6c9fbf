package valtetix.appcoe.generation.workers;

import java.io.File;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubMonitor;

public class GeneratedSourceCopier
{

	/** Root of output directory. Copy to. */
	File target_dir;

	/**
	 * The project and preferences are accepted for a matching signature but are not kept.
	 */
	public GeneratedSourceCopier(File destination, IProject project, AppCOEPreferences preferences)
	{
		// Set the target_dir.
		target_dir = destination;
	}

	// ////////////////////////////////////////////////

	/**
	 * Copies nothing and returns true, so the generation goes on: an Ada project has no generated
	 * interface to copy, since its wizard holds it to the full package (GeneratePage3) and never
	 * runs the parser's generation.
	 */
	public boolean copyAbstractorCode(String targetOs, SubMonitor monitor, GenerationLog log)
	{
		return true;
	}
}
