package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.junit.jupiter.api.Test;

import valtetix.appcoe.core.util.TargetXML;

/**
 * The shipped target.xml, through the queries the pages, wizards and generators make.
 */
public class HeadlessTargetXMLTest {

	/**
	 * Every test uses the one instance getInstance returns, so whatever one caller does to a
	 * returned list is visible to the checks that follow.
	 */
	private final TargetXML xml = TargetXML.getInstance();

	/** The targets that offer project files. */
	private static final String[] TARGETS = { "Nucleus", "VxWorks", "Linux", "LynxOS", "Solaris", "ThreadX", "MQX", "QNX",
			"Windows", "Windows CE", "RT Linux", "Android", "UCOS", "NetBSD", "FreeRTOS" };

	@Test
	public void aCallerClearingAListLeavesTheNextCallWhole() {
		// the wizard clears every source path list it is handed
		xml.getSourcePaths("Linux", "2.4.x or Greater").clear();
		xml.getIncludePaths("Linux", "2.4.x or Greater").clear();
		// Each call must give a list of its own, so clearing the one handed out cannot empty what
		// the next caller reads.
		assertFalse(xml.getSourcePaths("Linux", "2.4.x or Greater").isEmpty());
		assertFalse(xml.getIncludePaths("Linux", "2.4.x or Greater").isEmpty());
	}

	@Test
	public void aNameTheFileDoesNotHoldGivesNull() {
		assertNull(xml.getVersions("OS/2"));
		assertNull(xml.getProjects("OS/2"));
		assertNull(xml.getTargetLicense("OS/2"));
		// A known target with a version the file lacks also gives null.
		assertNull(xml.getIncludePaths("Linux", "1.0"));
		assertNull(xml.getTargetFileName("Linux", "1.0"));
		// getSupportsKernelMode gives false, not null, for a version the file lacks.
		assertFalse(xml.getSupportsKernelMode("VxWorks", "7"));
		assertNull(xml.getProjectBuilderClass("Linux", "None"));
	}

	/**
	 * ProjectGenerator loads the builder named for the chosen project type, builds it with
	 * (SubProgressMonitor, IProject) and calls its public Create().
	 */
	@Test
	public void everyProjectTypeNamesABuilderProjectGeneratorCanRun() throws Exception {
		for (String target : TARGETS) {
			// getProjects must give a list, not null, for every listed target, or this loop
			// throws.
			for (String project : xml.getProjects(target)) {
				String name = xml.getProjectBuilderClass(target, project);
				assertTrue(name.startsWith("valtetix.appcoe.generation.projectgenerator."), name);
				assertNotNull(xml.getProjectToolsetPathName(target, project), name);
				Class<?> c = Class.forName(name);
				// A missing constructor of exactly these parameter types, or a missing public
				// Create() without parameters, throws NoSuchMethodException, and that fails the
				// test.
				c.getDeclaredConstructor(SubProgressMonitor.class, IProject.class);
				c.getMethod("Create");
			}
		}
	}
}
