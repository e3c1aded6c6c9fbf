package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.generation.Activator;
import valtetix.appcoe.generation.workers.FullSourceCopier;
import valtetix.appcoe.license.manager.LicenseNotFoundException;

/**
 * The full-source branch of Generateappcoe (OS_FULL_SOURCE), once the target licence has passed:
 * FullSourceCopier copies the OS Abstractor's headers into the destination, up to the licence
 * check of each chosen product.
 */
public class HeadlessFullSourceCopierTest {

	@TempDir
	Path destination;

	private IProject project;
	private AppCOEPreferences pref;
	private final List<String> reported = new ArrayList<String>();

	private final ILogListener listener = new ILogListener() {
		public void logging(IStatus status, String plugin) {
			if (Activator.PLUGIN_ID.equals(status.getPlugin()))
				reported.add(status.getMessage());
		}
	};

	@BeforeEach
	public void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		project.create(null);
		project.open(null);
		pref = new AppCOEPreferences(project);
		pref.setSetting("Target", "Linux");
		Platform.addLogListener(listener);
	}

	@AfterEach
	public void deleteProject() throws Exception {
		Platform.removeLogListener(listener);
		project.delete(true, null);
	}

	private FullSourceCopier copier() {
		return new FullSourceCopier(destination.toFile(), project, pref);
	}

	@Test
	public void theAbstractorHeadersAreCopiedUpToTheProductLicenceCheck() throws Exception {
		GenerationLog log = new GenerationLog();
		try {
			copier().copyAbstractorCode("Linux", SubMonitor.convert(new NullProgressMonitor(), 100), log);
			fail("the licence stand-in refuses the OS Abstractor's product licence");
		} catch (LicenseNotFoundException e) {
			// Generateappcoe reports "No valid licenses could be found"
		}
		// the target's plain headers beside the encrypted include tree, which is named, not decoded
		assertTrue(destination.resolve("include/linux/os_linux_specific.h").toFile().exists());
		assertEquals(List.of(), List.of(destination.resolve("include/include").toFile().list()));
		assertTrue(reported.stream().anyMatch(m -> m.contains("os_target.h.enc")), reported.toString());
		assertEquals("Include Generated for Target OS :Linux Successfully.", log.getEntries().get(0).message);
		// the licence of the OS Abstractor itself is refused before its product folder is copied
		assertFalse(destination.resolve("cross_os_linux").toFile().exists());
	}

	@Test
	public void withNoProductChosenNothingIsCopied() throws Exception {
		pref.setSetting("INCLUDE_OS_ABSTRACTOR", "OS_FALSE");
		GenerationLog log = new GenerationLog();
		assertTrue(copier().copyAbstractorCode("Linux", SubMonitor.convert(new NullProgressMonitor(), 100), log));
		assertEquals(List.of(), List.of(destination.toFile().list()));
		assertEquals(List.of(), log.getEntries());
	}
}
