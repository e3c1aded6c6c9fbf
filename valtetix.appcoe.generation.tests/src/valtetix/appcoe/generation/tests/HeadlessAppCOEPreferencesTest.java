/*
 * Tests AppCOEPreferences without a UI, against a workspace project named "prefs" that is created
 * and opened before each test and deleted after it. The single test checks where the OS product
 * defines sit in the static settings_list. It then checks that reading a boolean setting nobody
 * has written throws AppCOEException rather than returning a default.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;

public class HeadlessAppCOEPreferencesTest {

	private IProject project;

	@BeforeEach
	public void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("prefs");
		project.create(null);
		project.open(null);
	}

	@AfterEach
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	@Test
	public void theProductsSitAtTheIndexesUsrHUpdaterEnablesAndAnUnsetBooleanThrows() {
		// UsrHUpdater enables indexes 8 to 22 by product; the pSOS classic define must be among them
		List<String> products = Arrays.asList("INCLUDE_OS_POSIX", "INCLUDE_OS_NUCLEUS", "INCLUDE_OS_THREADX",
				"INCLUDE_OS_VXWORKS", "INCLUDE_OS_PSOS", "INCLUDE_OS_PSOS_CLASSIC", "INCLUDE_OS_UITRON",
				"INCLUDE_OS_WINDOWS", "INCLUDE_OS_FREERTOS", "INCLUDE_OS_UCOS", "INCLUDE_OS_VRTX", "INCLUDE_OS_QNX",
				"INCLUDE_OS_RTLINUX");
		for (int i = 8; i <= 22; i++)
			assertTrue(AppCOEPreferences.settings_list[i].define.startsWith("INCLUDE_OS_"));
		// The stream's end index, 23, is exclusive, so it covers the same 15 entries, 8 to 22,
		// that the loop above checks.
		for (String product : products)
			assertTrue(Arrays.stream(AppCOEPreferences.settings_list, 8, 23).anyMatch(s -> s.define.equals(product)), product);

		// no default: the Ada settings another plug-in writes
		try {
			// The project is new, so ADA_POSIX was never set; reaching fail means
			// getBooleanSetting returned a value instead of throwing.
			new AppCOEPreferences(project).getBooleanSetting("ADA_POSIX");
			fail("an unset boolean setting must throw");
		} catch (AppCOEException e) {
			// the Ada copiers catch it and skip the POSIX sources
		}
	}
}
