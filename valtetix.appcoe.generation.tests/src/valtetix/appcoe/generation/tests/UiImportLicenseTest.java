/*
 * Reaches two private steps of ImportLicenseHandler through reflection. copyFile copies a chosen
 * licence into license under the install location, and asks before replacing a file of the same
 * name. setCleanAndBuildOn starts a job that rewrites the build settings of demo projects. Dialogs
 * are answered with the inherited answer helper, which must be armed before the call that opens
 * the dialog. The job test waits for the job by name, then reads the project files with the
 * inherited XPath helpers.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.generation.ui.handlers.ImportLicenseHandler;

/**
 * Import License (ImportLicenseHandler): the licence copy and the build-settings job. The handler's
 * file dialog is native and can't be driven, so both are reached as execute reaches them.
 */
public class UiImportLicenseTest extends UiSettingsProjects {

	/** The handler's file dialog is left out: the copy is called as execute calls it. */
	@Test
	public void importCopiesTheLicenseAndReplacesOneOfTheSameNameOnlyWhenConfirmed(@TempDir Path dir) throws Exception {
		ImportLicenseHandler handler = new ImportLicenseHandler();
		// Since execute is not run, the handler's window field is set by hand to the active
		// workbench window.
		field("window").set(handler, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		Method copyFile = ImportLicenseHandler.class.getDeclaredMethod("copyFile", File.class);
		copyFile.setAccessible(true);
		Path lic = Files.writeString(dir.resolve("site.lic"), "first");
		// The copy is expected at license/site.lic under the install location; the finally block
		// removes it again.
		File installed = new File(Platform.getInstallLocation().getURL().getPath(), "license/site.lic");
		try {
			assertEquals(true, copyFile.invoke(handler, lic.toFile()));
			assertEquals("first", Files.readString(installed.toPath()));

			Files.writeString(lic, "second");
			// Armed before the call, so the timer finds the overwrite question while copyFile
			// waits in the dialog. Cancel makes copyFile return false and keeps the first copy.
			List<String> question = answer("License File Already Exists", "Cancel");
			assertEquals(false, copyFile.invoke(handler, lic.toFile()));
			assertTrue(question.contains("Do you want to over write the file?"), question.toString());
			assertEquals("first", Files.readString(installed.toPath()));
			// OK this time: copyFile returns true and the installed file now holds the new text.
			answer("License File Already Exists", "OK");
			assertEquals(true, copyFile.invoke(handler, lic.toFile()));
			assertEquals("second", Files.readString(installed.toPath()));
		} finally {
			// The folder is removed only if it is empty, since File.delete does not delete a
			// directory with files in it.
			installed.delete();
			installed.getParentFile().delete();
		}
	}

	/**
	 * The job is started as execute starts it, with no demo library licensed; the updated project's
	 * library name goes beyond ASCII.
	 */
	@Test
	public void buildSettingsJobUpdatesOnlyDemoProjectsLinkingNoOsLibrary() throws Exception {
		// A demo project that links no os_ library, so it is the one to update. Its library name
		// is outside ASCII so that the rewrite must keep the encoding.
		IProject updated = project("demo_cross_os", "<listOptionValue builtIn=\"false\" value=\"m_\u00e4\u20ac\"/>", APPCOE_C, APPCOE_CC);
		// A demo project linking os_posix is treated as licensed, and must stay byte for byte as
		// it was, like the non-demo project app.
		IProject licensed = project("demo_posix", "<listOptionValue builtIn=\"false\" value=\"os_posix\"/>", APPCOE_C);
		IProject other = project("app", "", APPCOE_C);
		// A snapshot of the .project and .cproject of both untouched projects, compared once the
		// job has run.
		List<String> before = files(licensed, other);

		ImportLicenseHandler handler = new ImportLicenseHandler();
		// setCleanAndBuildOn reads this list; an empty one means no demo library is licensed.
		field("licensedDemoProjs").set(handler, new ArrayList<String>());
		Method setCleanAndBuildOn = ImportLicenseHandler.class.getDeclaredMethod("setCleanAndBuildOn");
		setCleanAndBuildOn.setAccessible(true);
		setCleanAndBuildOn.invoke(handler);
		// The job runs on its own, so each job named Updating Build Settings is joined before the
		// files are read.
		for (Job job : Job.getJobManager().find(null))
			if (job.getName().equals("Updating Build Settings"))
				job.join();

		// The triggers gain clean ahead of full,incremental, and the .cproject builder enables
		// both clean and incremental builds.
		assertEquals("clean,full,incremental,", xpath(updated, ".project", "//triggers"));
		assertEquals("true true", xpath(updated, ".cproject", "concat(//builder/@enableCleanBuild, ' ', //builder/@enabledIncrementalBuild)"));
		// paths returns the non-libs values per tool: both compilers get the include path and both
		// linkers the lib path.
		assertEquals(List.of(INCLUDE, LIB, INCLUDE, LIB), paths(updated));
		assertEquals("m_\u00e4\u20ac", xpath(updated, ".cproject", "//option[@valueType='libs']/listOptionValue/@value"));
		assertEquals(before, files(licensed, other));
	}

	/**
	 * Makes a private field of ImportLicenseHandler accessible so a test can set it.
	 */
	private static Field field(String name) throws Exception {
		Field field = ImportLicenseHandler.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
