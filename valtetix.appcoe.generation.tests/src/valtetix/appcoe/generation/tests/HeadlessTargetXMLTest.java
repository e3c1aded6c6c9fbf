package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.junit.jupiter.api.Test;

import valtetix.appcoe.core.util.TargetXML;

/**
 * The shipped target.xml, through the queries the pages, wizards and generators make.
 */
public class HeadlessTargetXMLTest {

	private final TargetXML xml = TargetXML.getInstance();

	/** Target name and licence index, as the standalone wizard and the feature keys use them. */
	private static final String[][] TARGETS = { { "Nucleus", "2" }, { "VxWorks", "3" }, { "Linux", "4" },
			{ "LynxOS", "5" }, { "Solaris", "6" }, { "ThreadX", "9" }, { "MQX", "10" }, { "QNX", "11" },
			{ "micro-ITRON", "13" }, { "Windows", "15" }, { "Windows CE", "16" }, { "RT Linux", "17" },
			{ "Android", "18" }, { "UCOS", "19" }, { "NetBSD", "20" }, { "FreeRTOS", "21" } };

	@Test
	public void everyEntryFeedsTheTargetComboAndTheFeatureKeys() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < xml.getTargetCount(); i++) {
			String name = xml.getTargetName(i);
			names.add(name);
			// the Target combo takes the first version of every entry
			assertFalse(xml.getVersions(name).isEmpty(), name);
		}
		for (String[] target : TARGETS) {
			assertTrue(names.contains(target[0]), target[0]);
			assertEquals(target[1], xml.getTargetLicense(target[0]));
			for (String version : xml.getVersions(target[0])) {
				String digit = xml.getVersionLicense(target[0], version);
				assertNotNull(digit, target[0] + " " + version);
				// 9 is the full-source digit
				assertNotEquals("9", digit);
			}
		}
		assertTrue(names.stream().anyMatch(n -> n.contains("ada_rtl")));
		assertEquals("interface", xml.getVersions("QNX_INTERFACE").getFirst());
	}

	@Test
	public void versionsAndProjectTypesOfATarget() {
		assertEquals(List.of("5.x", "6.x", "6.7 and Earlier", "6.9"), xml.getVersions("VxWorks"));
		assertTrue(xml.getSupportsKernelMode("VxWorks", "6.9"));
		assertFalse(xml.getSupportsKernelMode("Linux", "2.4.x or Greater"));
		assertEquals(List.of("Eclipse CDT", "Eclipse CDT with AppCOE", "Makefile"), xml.getProjects("Linux"));
		assertEquals("valtetix.appcoe.generation.projectgenerator.LinuxMake", xml.getProjectBuilderClass("Linux", "Makefile"));
		assertEquals("gcc", xml.getProjectToolsetPathName("Linux", "Makefile"));
		assertTrue(xml.getProjects("micro-ITRON").isEmpty());
	}

	@Test
	public void productsAreFoundUnderTheUpperCaseVersion() {
		assertEquals("posix_interface.h", xml.getIncludeName("POSIX_INTERFACE", "INTERFACE"));
		assertEquals("posix_interface.api", xml.getApiListFileName("POSIX_INTERFACE", "INTERFACE"));
		assertEquals("posix_interface", xml.getLibName("POSIX_INTERFACE", "INTERFACE"));
		assertEquals(List.of("/posix_interface/source"), xml.getSourcePaths("POSIX_INTERFACE", "INTERFACE"));
	}

	@Test
	public void aCallerClearingAListLeavesTheNextCallWhole() {
		// the wizard clears every source path list it is handed
		xml.getSourcePaths("Linux", "2.4.x or Greater").clear();
		xml.getIncludePaths("Linux", "2.4.x or Greater").clear();
		assertFalse(xml.getSourcePaths("Linux", "2.4.x or Greater").isEmpty());
		assertFalse(xml.getIncludePaths("Linux", "2.4.x or Greater").isEmpty());
	}

	@Test
	public void aNameTheFileDoesNotHoldGivesNull() {
		assertNull(xml.getVersions("OS/2"));
		assertNull(xml.getProjects("OS/2"));
		assertNull(xml.getTargetLicense("OS/2"));
		assertNull(xml.getIncludePaths("Linux", "1.0"));
		assertNull(xml.getTargetFileName("Linux", "1.0"));
		assertFalse(xml.getSupportsKernelMode("VxWorks", "7"));
		assertNull(xml.getProjectBuilderClass("Linux", "None"));
	}

	/**
	 * ProjectGenerator loads the builder named for the chosen project type, builds it with
	 * (SubProgressMonitor, IProject) and calls its public Create(). Builders not built yet (still in
	 * the exclusion list) are checked from the day they are.
	 */
	@Test
	public void everyProjectTypeNamesABuilderProjectGeneratorCanRun() throws Exception {
		for (String[] target : TARGETS) {
			for (String project : xml.getProjects(target[0])) {
				String name = xml.getProjectBuilderClass(target[0], project);
				assertTrue(name.startsWith("valtetix.appcoe.generation.projectgenerator."), name);
				assertNotNull(xml.getProjectToolsetPathName(target[0], project), name);
				if (TargetXML.class.getClassLoader().getResource(name.replace('.', '/') + ".class") == null) {
					continue;
				}
				Class<?> c = Class.forName(name);
				c.getDeclaredConstructor(SubProgressMonitor.class, IProject.class);
				c.getMethod("Create");
			}
		}
	}
}
