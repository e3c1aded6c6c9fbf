package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.generation.workers.FullSourceCopier;

/**
 * The full-source branch of Generateappcoe (OS_FULL_SOURCE), once the target licence has passed:
 * FullSourceCopier copies the OS Abstractor's code only when the project is set up with it. The
 * copy up to the product licence check is UiADAGenerateTargetTest's.
 */
public class HeadlessFullSourceCopierTest {

	@TempDir
	Path destination;

	private IProject project;
	private AppCOEPreferences pref;

	@BeforeEach
	public void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		project.create(null);
		project.open(null);
		pref = new AppCOEPreferences(project);
		// The target matches the "Linux" passed to copyAbstractorCode.
		pref.setSetting("Target", "Linux");
	}

	@AfterEach
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	@Test
	public void withNoProductChosenNothingIsCopied() throws Exception {
		// OS_FALSE: the OS Abstractor is not part of the project, so there is nothing to copy.
		pref.setSetting("INCLUDE_OS_ABSTRACTOR", "OS_FALSE");
		GenerationLog log = new GenerationLog();
		// Returns true: having nothing to copy is not a failure.
		assertTrue(new FullSourceCopier(destination.toFile(), project, pref).copyAbstractorCode("Linux",
				SubMonitor.convert(new NullProgressMonitor(), 100), log));
		// The TempDir exists, so list() gives an empty array rather than null.
		assertEquals(List.of(), List.of(destination.toFile().list()));
		// Skipping the copy logs nothing either.
		assertEquals(List.of(), log.getEntries());
	}
}
