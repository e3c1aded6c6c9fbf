package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.generation.Activator;
import valtetix.appcoe.generation.core.Parser;
import valtetix.appcoe.generation.core.UsrHUpdater;

/**
 * What Generateappcoe does once the licences have passed, for the optimized interface: the
 * interface sources of each chosen product and of the target (performGenerateOSChanger,
 * performGenerateOSAbstractor), the inlines and the cross_os_usr.h rewrite, into
 * destination/app/optimized_interface.
 */
public class HeadlessOptimizedInterfaceTest {

	/**
	 * TARGET and VERSION key the TargetXML lookups and, joined by a blank, make OS_TARGET_NAME:
	 * "Linux 2.4.x or Greater".
	 */
	private static final String TARGET = "Linux";
	private static final String VERSION = "2.4.x or Greater";

	@TempDir
	Path destination;

	private IProject project;
	private ICProject cproject;
	private AppCOEPreferences pref;
	private File osabstractor;

	/** What the steps report to the Eclipse log (through AppCOEException). */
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
		IProjectDescription description = project.getDescription();
		// The C nature makes CoreModel give a C project, which the Parser scans for the APIs in
		// use.
		description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" });
		project.setDescription(description, null);
		cproject = CoreModel.getDefault().create(project);
		pref = new AppCOEPreferences(project);
		pref.setSetting("Target", TARGET);
		pref.setSetting("Version", VERSION);
		osabstractor = destination.resolve("app/optimized_interface").toFile();
		Platform.addLogListener(listener);
	}

	@AfterEach
	public void deleteProject() throws Exception {
		Platform.removeLogListener(listener);
		project.delete(true, null);
	}

	private void source(String path, String text) throws Exception {
		IFile file = project.getFile(path);
		// IFolder.create needs its parent to exist, so this handles one folder level, which is all
		// that src/app.c needs.
		if (!file.getParent().exists())
			project.getFolder(file.getParent().getProjectRelativePath()).create(true, true, null);
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
	}

	private File written(String path, String text) throws Exception {
		File file = new File(osabstractor, path);
		file.getParentFile().mkdirs();
		// Written straight to disk in the output folder, outside the workspace, where the steps
		// read and rewrite the headers.
		Files.writeString(file.toPath(), text);
		return file;
	}

	private static SubProgressMonitor monitor() {
		// One tick on a monitor that shows nothing.
		return new SubProgressMonitor(new NullProgressMonitor(), 1);
	}

	private boolean reportedFor(String name) {
		return reported.stream().anyMatch(m -> m.contains(name));
	}

	@Test
	public void aProductWithoutItsApiFileGetsOnlyTheIncludesAndTheEncryptedTargetIsReported() throws Exception {
		// The application calls one target API and one POSIX API.
		source("src/app.c", "int main(void)\n{\n\tOS_Create_Task(1);\n\tpthread_join(0);\n\treturn 0;\n}\n");
		TargetXML xml = TargetXML.getInstance();
		Parser parser = new Parser(cproject);
		// initParser: the target's list, then each chosen product's; the POSIX sources are missing
		// from where the list points
		parser.init();
		parser.initApiList(TARGET, xml.getSourcePaths(TARGET, VERSION), xml.getApiListFileName(TARGET, VERSION));
		// A folder that does not exist, so the POSIX API file cannot be found.
		parser.initApiList("POSIX_INTERFACE", new LinkedList<String>(List.of("/posix_interface/missing")),
				xml.getApiListFileName("POSIX_INTERFACE", "INTERFACE"));
		parser.findUsedApi();

		// performGenerateOSChanger for the product, then performGenerateOSAbstractor
		parser.generateSource(monitor(), "POSIX_INTERFACE", "INTERFACE", osabstractor);
		parser.generateSource(monitor(), TARGET, VERSION, osabstractor);

		// the product's API file is nowhere under its source paths: its source holds the includes only
		String product = Files.readString(osabstractor.toPath().resolve("source/posix_interface_src.c"));
		assertTrue(product.contains("posix_interface_src.c"));
		// The two includes are followed straight by the banner, with no API code between them.
		assertTrue(product.contains("#include \"os_target.h\"\n#include \"posix_interface.h\"\n/****"), product);
		assertFalse(product.contains("pthread_join"));
		// the target's API is in an encrypted file, which is named
		assertTrue(reportedFor("os_task_create.c.enc"), reported.toString());
	}

	@Test
	public void theChosenInlinesAreMarkedInTheHeadersButNotTheMacroFunctions() throws Exception {
		pref.setSetting("INCLUDE_OS_POSIX", "OS_TRUE");
		// The list is split on the path separator. Not_Declared has no declaration and OS_Yield
		// only a #define, so neither gets a mark.
		pref.setSetting("Inline_List", String.join(File.pathSeparator, "OS_Create_Task", "pthread_self", "OS_Yield", "Not_Declared"));
		File header = written("include/os_app.h", "/* tasks */\nint OS_Create_Task(int prio);\nint PX_pthread_self(void);\n#define OS_Yield OS_Relinquish\n");

		new Parser(cproject).SetupInlines(osabstractor);
		// pthread_self is a POSIX user exception: its header name has the prefix
		assertEquals("/* tasks */\nOS_INLINE \nint OS_Create_Task(int prio);\nOS_INLINE \nint PX_pthread_self(void);\n#define OS_Yield OS_Relinquish\n",
				Files.readString(header.toPath()));
	}

	@Test
	public void theUsrHeaderDefinesAreRewrittenFromTheSettingsWithABackup() throws Exception {
		pref.setSetting("OS_PROJECT_NAME", "app");
		pref.setSetting("OS_TOTAL_SYSTEM_TASKS", "25");
		// SMP is written as OS_TRUE. Settings left unset take their default: OS_DEFAULT_TSLICE
		// gets 10, and OS_ENABLE_BASE_PROFILING keeps OS_FALSE.
		pref.setSetting("OS_BUILD_FOR_SMP", "SMP");
		// defines without a value, one with nothing after its name but a blank
		String original = "#ifndef CROSS_OS_USR_H\n#define OS_PROJECT_NAME  \"\"\n#define OS_TARGET_NAME \"\"  /* name */\n"
				+ "#define OS_BUILD_FOR_SMP OS_FALSE\n#define OS_TOTAL_SYSTEM_TASKS 100 // tasks\n#define OS_ENABLE_BASE_PROFILING OS_FALSE\n"
				+ "#define\n#define OS_USER_DATA\n#define OS_DEFAULT_TSLICE \n#endif\n";
		File usr = written("include/cross_os_usr.h", original);
		// left by a run that stopped before removing it
		written("include/cross_os_usr.h.new", "#define STALE 1\n");

		// update is given the folder above include, where cross_os_usr.h sits.
		new UsrHUpdater(project, new GenerationLog()).update(osabstractor.getPath());
		// Each value is replaced and what followed it is kept, so 100 // tasks becomes 25 //
		// tasks. OS_USER_DATA and the bare #define, with no blank after the name, stay as they
		// are.
		assertEquals("#ifndef CROSS_OS_USR_H\n#define OS_PROJECT_NAME   \"app\" \n#define OS_TARGET_NAME  \"Linux 2.4.x or Greater\" /* name */\n"
				+ "#define OS_BUILD_FOR_SMP  OS_TRUE \n#define OS_TOTAL_SYSTEM_TASKS  25 // tasks\n#define OS_ENABLE_BASE_PROFILING  OS_FALSE \n"
				+ "#define\n#define OS_USER_DATA\n#define OS_DEFAULT_TSLICE  10 \n#endif\n",
				Files.readString(usr.toPath()));
		// The first rewrite keeps the untouched header as cross_os_usr.h.orig.
		assertEquals(original, Files.readString(new File(usr.getPath() + ".orig").toPath()));
		// The stale .new left by the earlier run is gone after the rewrite.
		assertFalse(new File(usr.getPath() + ".new").exists());
		assertEquals(List.of(), reported);

		// a profiled interface needs the platform profiler licence: refused, the header stays as it
		// is and the generation log says so
		Files.writeString(usr.toPath(), original);
		// The backup is deleted, so the check below can show whether the refused run writes a new
		// one.
		new File(usr.getPath() + ".orig").delete();
		// Profiling needs a licence, and LicenseManagerClient.getInstance always throws, so the
		// rewrite is refused.
		pref.setSetting("OS_ENABLE_BASE_PROFILING", "OS_TRUE");
		GenerationLog log = new GenerationLog();
		new UsrHUpdater(project, log).update(osabstractor.getPath());
		assertEquals(original, Files.readString(usr.toPath()));
		assertFalse(new File(usr.getPath() + ".orig").exists());
		// One Eclipse log report and one generation log error, both for the refusal.
		assertEquals(1, reported.size());
		assertEquals(1, log.ErrorCount());
	}

	@Test
	public void theInlinesAreMarkedOnceAndKeepTheHeaderText() throws Exception {
		pref.setSetting("Inline_List", String.join(File.pathSeparator, "OS_Create_Task", "Not_Declared"));
		// no include folder: nothing to mark
		new Parser(cproject).SetupInlines(osabstractor);

		// a target's folder beside the header; the header's e acute takes its bytes 7 and 8
		new File(osabstractor, "include/linux").mkdirs();
		File header = written("include/os_app.h", "/* entr\u00e9e */\nint OS_Create_Task(int prio);\n");
		new Parser(cproject).SetupInlines(osabstractor);
		// The second run finds the mark and adds no second OS_INLINE.
		new Parser(cproject).SetupInlines(osabstractor);
		// The é survives both rewrites, so the header is read and written in the same charset.
		assertEquals("/* entr\u00e9e */\nOS_INLINE \nint OS_Create_Task(int prio);\n", Files.readString(header.toPath()));
	}

	/**
	 * A Parser set up on the target's API list only, with the APIs in use already found.
	 */
	private Parser scanned() {
		TargetXML xml = TargetXML.getInstance();
		Parser parser = new Parser(cproject);
		parser.init();
		parser.initApiList(TARGET, xml.getSourcePaths(TARGET, VERSION), xml.getApiListFileName(TARGET, VERSION));
		parser.findUsedApi();
		return parser;
	}

	/** A "//" in a block comment, on its first line or inside it, leaves the comment a comment. */
	@Test
	public void apisNamedInBlockCommentsHoldingADoubleSlashAreNotUsed() throws Exception {
		// OS_Delete_Task and OS_Obtain_Semaphore sit inside comments; only OS_Create_Task is a
		// call.
		source("src/app.c", "/* tasks // list\n * OS_Delete_Task(1);\n */\n/*\n * OS_Obtain_Semaphore(s); // old\n */\n"
				+ "int main(void)\n{\n\tOS_Create_Task(1);\n\treturn 0;\n}\n");
		assertEquals(List.of("OS_Create_Task"), List.of(scanned().getUsedAPI()));
	}

	/** A new scan of the changed application, the API lists kept, still looks for the file of an API that shares it with another. */
	@Test
	public void aNewScanStillGeneratesTheSharedFileOfTheApiStillUsed() throws Exception {
		source("src/app.c", "int main(void)\n{\n\tOS_Create_Semaphore(1);\n\tOS_Obtain_Semaphore(1);\n\treturn 0;\n}\n");
		Parser parser = scanned();
		// The new text uses only OS_Obtain_Semaphore. force true takes the new contents, and
		// keepHistory false keeps no local history.
		project.getFile("src/app.c").setContents(new ByteArrayInputStream("int main(void)\n{\n\tOS_Obtain_Semaphore(1);\n\treturn 0;\n}\n".getBytes()), true, false, null);
		// The same parser scans again, keeping the API lists from the first scan.
		parser.findUsedApi();
		assertEquals(List.of("OS_Obtain_Semaphore"), List.of(parser.getUsedAPI()));
		// os_semaphore.c.enc held both semaphore APIs, and it must still be looked for although
		// OS_Create_Semaphore is gone.
		parser.generateSource(monitor(), TARGET, VERSION, osabstractor);
		// the stand-in decoder refuses the file, naming it
		assertTrue(reportedFor("os_semaphore.c.enc"), reported.toString());
	}
}
