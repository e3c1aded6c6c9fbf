package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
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
	public void settingsAreKeptInTheProjectAndSharedByEveryInstance() throws Exception {
		new AppCOEPreferences(project).setSetting("OS_PROJECT_NAME", "prefs");
		new AppCOEPreferences(project).setSetting("ADA_GNAT", "OS_TRUE");

		AppCOEPreferences other = new AppCOEPreferences(project);
		assertEquals("prefs", other.getSetting("OS_PROJECT_NAME"));
		assertTrue(other.getBooleanSetting("ADA_GNAT"));
		// what a restarted IDE reads back
		IFile file = project.getFile(".settings/valtetix.appcoe.core.prefs");
		Properties stored = new Properties();
		try (InputStream in = file.getContents()) {
			stored.load(in);
		}
		assertEquals("prefs", stored.getProperty("OS_PROJECT_NAME"));
	}

	@Test
	public void unsetKeysReadTheirDefaults() {
		AppCOEPreferences pref = new AppCOEPreferences(project);
		// UsrHUpdater enables indexes 8 to 22 by product; the pSOS classic define must be among them
		List<String> products = Arrays.asList("INCLUDE_OS_POSIX", "INCLUDE_OS_NUCLEUS", "INCLUDE_OS_THREADX",
				"INCLUDE_OS_VXWORKS", "INCLUDE_OS_PSOS", "INCLUDE_OS_PSOS_CLASSIC", "INCLUDE_OS_UITRON",
				"INCLUDE_OS_WINDOWS", "INCLUDE_OS_FREERTOS", "INCLUDE_OS_UCOS", "INCLUDE_OS_VRTX", "INCLUDE_OS_QNX",
				"INCLUDE_OS_RTLINUX");
		for (int i = 8; i <= 22; i++)
			assertTrue(AppCOEPreferences.settings_list[i].define.startsWith("INCLUDE_OS_"));
		for (String product : products)
			assertTrue(Arrays.stream(AppCOEPreferences.settings_list, 8, 23).anyMatch(s -> s.define.equals(product)), product);

		// every define UsrHUpdater writes from its value, and the keys the jobs read unchecked
		List<String> computed = Arrays.asList("OS_PROJECT_NAME", "OS_TARGET_NAME", "OS_KERNEL_VERSION",
				"OS_VXWORKS_KERNEL_VERSION", "OS_PROFILER", "OS_USE_EXTERNAL_MALLOC", "os_malloc_external", "os_free_external");
		for (AppCOEPreferences.Setting setting : AppCOEPreferences.settings_list)
			if (!computed.contains(setting.define))
				assertNotNull(pref.getSetting(setting), setting.define);
		for (String key : new String[] { "Target", "Version", "Destination Path", "GENERATE_PROJECT", "OS_OPTIMIZED",
				"OS_FULL_SOURCE", "OS_ARCHITECTURE", "USER_API_LIST" })
			assertNotNull(pref.getSetting(key), key);
		assertEquals("Default", pref.getSetting("Load settings from"));
		assertEquals("OS_FALSE", pref.getSetting("INCLUDE_OS_PSOS_CLASSIC"));
		assertEquals("User Mode", pref.getSetting("OS_KERNEL_MODE"));

		// no default: "no project file", and the Ada settings another plug-in writes
		assertNull(pref.getSetting("Project"));
		try {
			pref.getBooleanSetting("ADA_POSIX");
			fail("an unset boolean setting must throw");
		} catch (AppCOEException e) {
			// the Ada copiers catch it and skip the POSIX sources
		}
	}
}
