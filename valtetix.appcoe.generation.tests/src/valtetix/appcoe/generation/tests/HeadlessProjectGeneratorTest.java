/*
 * Runs ProjectGenerator without a UI on one workspace project and checks, by substring, the files
 * each project builder writes under the temporary destination's app folder. Each test's setup
 * creates the project "app" with its own .project and .cproject, and a generated tree holding
 * src/main.c and include/app.h; the project is deleted after the test. run writes the generator's
 * inputs (target, version, project type, destination, whether to generate) into the project's
 * AppCOEPreferences, then constructs a ProjectGenerator and returns its log, and nothing else is
 * called on the generator. generate additionally requires the log's first entry to report success
 * before it reads the asked file. The tests cover makefiles, .dsp, .vcproj/.vcxproj, .cproject,
 * .wrproject, common.mk, nbproject and launch files, and failures that must show up as one logged
 * error.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.generation.projectgenerator.ProjectGenerator;

/**
 * Every project builder of target.xml, one family at a time, through ProjectGenerator on a
 * workspace project "app" whose generated code sits in DEST/app (sources in src, headers in
 * include), as the wizard leaves it.
 */
@SuppressWarnings("deprecation")
public class HeadlessProjectGeneratorTest {

	/**
	 * The project's own managed-build .cproject: its defined symbols, and its linked libraries: a
	 * system one and the target's library, which the builders drop, and the application's own.
	 */
	private static final String CPROJECT = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<?fileVersion 4.0.0?>\n"
			+ "<cproject storage_type_id=\"org.eclipse.cdt.core.XmlProjectDescriptionStorage\">"
			+ "<storageModule moduleId=\"org.eclipse.cdt.core.settings\"><cconfiguration id=\"debug\">"
			+ "<storageModule buildSystemId=\"org.eclipse.cdt.managedbuilder.core.configurationDataProvider\" id=\"debug\""
			+ " moduleId=\"org.eclipse.cdt.core.settings\" name=\"Debug\"/>"
			+ "<storageModule moduleId=\"cdtBuildSystem\" version=\"4.0.0\"><configuration artifactName=\"app\" id=\"debug\" name=\"Debug\">"
			+ "<folderInfo id=\"debug.\" name=\"/\" resourcePath=\"\"><toolChain id=\"gcc\">"
			+ "<tool id=\"compiler\"><option id=\"symbols\" valueType=\"definedSymbols\">"
			+ "<listOptionValue builtIn=\"false\" value=\"OS_TARGET=OS_LINUX\"/><listOptionValue builtIn=\"false\" value=\"OS_HOST=OS_TRUE\"/>"
			+ "<listOptionValue builtIn=\"false\" value=\"APP_TRACE=1\"/></option><inputType id=\"compiler.input\"/></tool>"
			+ "<tool id=\"linker\"><option id=\"libs\" valueType=\"libs\"><listOptionValue builtIn=\"false\" value=\"pthread\"/>"
			+ "<listOptionValue builtIn=\"false\" value=\"cross_os\"/><listOptionValue builtIn=\"false\" value=\"shapes\"/></option>"
			+ "<inputType id=\"linker.input\"/></tool>"
			+ "</toolChain></folderInfo></configuration></storageModule></cconfiguration></storageModule></cproject>\n";

	/**
	 * Written over the .project that project creation makes: it names the project "app" and
	 * carries both the C nature and appcoecnature, so cdtProjects can see which builders keep the
	 * second one.
	 */
	private static final String DOT_PROJECT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>app</name>"
			+ "<comment/><projects/><buildSpec/><natures><nature>org.eclipse.cdt.core.cnature</nature>"
			+ "<nature>valtetix.appcoe.project.appcoecnature</nature></natures></projectDescription>\n";

	/**
	 * Set anew by each test's setup; dest is a fresh JUnit temporary folder per test, so files
	 * from one test never reach the next.
	 */
	private IProject project;
	@TempDir
	Path dest;

	@BeforeEach
	public void createProjectAndGeneratedCode() throws Exception {
		// getProject only returns a handle; create and open must come first, because contents can
		// be set only on an existing, open project.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		project.create(null);
		project.open(null);
		// create makes a default .project, so that file is overwritten with setContents, while
		// .cproject does not exist yet and is created.
		project.getFile(".project").setContents(stream(DOT_PROJECT), true, false, null);
		project.getFile(".cproject").create(stream(CPROJECT), true, null);
		// The generated code the builders work on: sources under src and headers under include,
		// both below the project's name in the destination.
		Files.createDirectories(dest.resolve("app/src"));
		Files.createDirectories(dest.resolve("app/include"));
		Files.writeString(dest.resolve("app/src/main.c"), "int main(void) { return 0; }\n");
		Files.writeString(dest.resolve("app/include/app.h"), "#define APP 1\n");
	}

	@AfterEach
	public void deleteProject() throws Exception {
		// Forced deletion, so the next test's setup can create "app" again.
		project.delete(true, null);
	}

	@Test
	public void makefiles() throws IOException {
		// Each row: target, project type, the OS_TARGET value expected in the makefile, and a
		// helper file the builder must write beside it.
		String[][] rows = { { "Linux", "Makefile", "OS_LINUX", "cleanup.sh" }, { "LynxOS", "Makefile", "OS_LYNXOS", "makefile" },
				{ "Android", "Makefile", "OS_Android", "makefile" }, { "NetBSD", "Makefile", "OS_LINUX", "cleanup.sh" },
				{ "Solaris", "Sun Studio Makefile", "OS_SOLARIS", "bash_ipcrm.sh" } };
		for (String[] row : rows) {
			// The three-argument generate uses the first version that TargetXML lists for the
			// target.
			String makefile = generate(row[0], row[1], "makefile");
			// The library folder is built from the lower-cased target, e.g. "Solaris" expects
			// "-L$(ROOT_DIR)/lib/solaris/x86/".
			assertContains(makefile, "CFG = app", "-DOS_TARGET=" + row[2], "-I$(ROOT_DIR)/include", "main.o: src/main.c",
					"endif # app", "-L$(ROOT_DIR)/lib/" + row[0].toLowerCase() + "/x86/");
			// no variable that the makefile never defines: the source check would stop every build
			assertContains(makefile, "OBJS = $(C_SOURCES:.c=.o)");
			assertFalse(makefile.contains("$(SOURCES"), makefile);
			// Only the Linux makefile is spared the check that stops on an empty source list.
			if (!row[0].equals("Linux"))
				assertContains(makefile, "ifeq \"$(strip $(C_SOURCES) $(CPP_SOURCES))\" \"\"");
			assertTrue(Files.exists(dest.resolve("app/" + row[3])), row[3]);
			// Android's makefile must link the application's library while the target library from
			// .cproject is dropped.
			if (row[0].equals("Android")) {
				assertContains(makefile, "-lshapes");
				assertNotLinked(makefile, "-lcross_os");
			}
		}
		// Checked after the loop: cleanup.sh is written by more than one row, and csh_ipcrm.sh is
		// named by no row but must still have been written.
		assertContains(read("cleanup.sh"), "ipcrm -q $i;");
		assertContains(read("csh_ipcrm.sh"), "#!/bin/csh");
	}

	@Test
	public void visualCpp6() throws IOException {
		// include folders are relative to the project folder, the generated code's
		String[][] rows = { { "Windows", "OS_WINDOWS", "../app/include" }, { "Nucleus", "OS_NUCLEUS", "./include" },
				{ "ThreadX", "OS_THREADX", "./include" }, { "FreeRTOS", "OS_FREERTOS", "./include" }, { "UCOS", "OS_UCOS", "./include" } };
		for (String[] row : rows) {
			String dsp = generate(row[0], "Visual C++ 6.0", "app.dsp");
			assertContains(dsp, "Name=\"app\"", "OS_TARGET=" + row[1], "/I\"" + row[2] + "\"", "SOURCE=.\\src\\main.c",
					"SOURCE=.\\include\\app.h", "shapes.lib", "\r\n");
			assertNotLinked(dsp, "cross_os.lib");
			// The text before the first !ELSEIF is read as the Release configuration, the piece
			// after it as Debug.
			String[] configurations = dsp.split("!ELSEIF");
			// line cuts from "# ADD CPP" to the next CRLF, which the "\r\n" check above guarantees
			// the file uses.
			String release = line(configurations[0], "# ADD CPP"), debug = line(configurations[1], "# ADD CPP");
			// Release must define NDEBUG and must carry neither _DEBUG, the /MTd runtime nor the
			// /Od switch.
			assertTrue(release.contains("/D \"NDEBUG\"") && !release.contains("_DEBUG") && !release.contains("/MTd") && !release.contains("/Od"),
					row[0] + ": " + release);
			assertTrue(debug.contains("/D \"_DEBUG\"") && !debug.contains("NDEBUG"), row[0] + ": " + debug);
			// The application's library must follow the default libraries on the same link line.
			assertContains(dsp, "# ADD LINK32", "odbccp32.lib shapes.lib");
			// Every directive must be written "# ADD" with its space.
			assertFalse(dsp.contains("#ADD"), row[0]);
		}
	}

	@Test
	public void visualStudio2005To2017() throws IOException {
		// Each row: target, version, project file, and the include folder as it appears, quoted in
		// a .vcproj and followed by ";" inside an element in a .vcxproj.
		String[][] rows = { { "ThreadX", "2005", "app.vcproj", "\"../app/include\"" },
				{ "Windows", "2008", "app.vcproj", "\"../app/include\"" },
				{ "Windows", "2012", "app.vcxproj", ">../app/include;" }, { "Windows", "2015", "app.vcxproj", ">../app/include;" },
				{ "Windows", "2017", "app.vcxproj", ">../app/include;" } };
		for (String[] row : rows) {
			String file = generate(row[0], "Visual Studio " + row[1], row[2]);
			boolean threadx = row[0].equals("ThreadX");
			assertContains(file, threadx ? "OS_TARGET=OS_THREADX" : "OS_TARGET=OS_WINDOWS", row[3], "src\\main.c", "include\\app.h",
					"shapes.lib");
			// tx.lib is linked exactly when the target is ThreadX.
			assertEquals(threadx, file.contains("tx.lib"), row[1]);
			assertNotLinked(file, "cross_os.lib");
			if (row[2].equals("app.vcxproj")) {
				// the Release group is the last one
				String release = file.substring(file.lastIndexOf("<ItemDefinitionGroup"));
				release = release.substring(0, release.indexOf("</ItemDefinitionGroup>"));
				// The debug definitions only need to appear somewhere in the file.
				assertContains(file, "WIN32;_DEBUG;");
				assertContains(release, "<Optimization>MaxSpeed</Optimization>", "WIN32;NDEBUG;");
				assertFalse(release.contains("_DEBUG") || release.contains("EnableFastChecks"), row[1] + ":\n" + release);
			}
		}
	}

	@Test
	public void cdtProjects() throws IOException {
		// Each row: target, project type, expected OS_TARGET value.
		String[][] rows = { { "Linux", "Eclipse CDT", "OS_LINUX" }, { "Linux", "Eclipse CDT with AppCOE", "OS_LINUX" },
				{ "Windows", "Eclipse CDT", "OS_WINDOWS" }, { "Windows", "Eclipse CDT with AppCOE", "OS_WINDOWS" },
				{ "Solaris", "Eclipse CDT", "OS_SOLARIS" } };
		for (String[] row : rows) {
			String cproject = generate(row[0], row[1], ".cproject");
			// The input .cproject declared standalone="no"; this declaration proves the file was
			// written anew.
			assertTrue(cproject.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?fileVersion 4.0.0?>"), cproject);
			assertCProject(cproject, row[2]);
			assertContains(cproject, "value=\"-c -fmessage-length=0 -m32\"", "kind=\"sourcePath\" name=\"src\"");
			// only the plain CDT project loses the AppCOE nature
			assertEquals(row[1].endsWith("AppCOE"), read(".project").contains("valtetix.appcoe.project.appcoecnature"), row[1]);
			assertContains(read(".project"), "org.eclipse.cdt.core.cnature");
			// no descriptor of this process still holds the written .project
			Path dotProject = dest.resolve("app/.project").toRealPath();
			// try-with-resources closes the listing; a descriptor closed while it is read maps to
			// itself and matches nothing.
			try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
				assertFalse(descriptors.map(HeadlessProjectGeneratorTest::openedFile).anyMatch(dotProject::equals), row[0] + " " + row[1]);
			}
		}
		// At least one of the CDT builders writes cleanup.sh as an sh script.
		assertContains(read("cleanup.sh"), "#!/bin/sh");
	}

	@Test
	public void windRiverWorkbench() throws IOException {
		// a VxWorks 6 user-mode project is a real-time process, anything else a kernel module
		String[][] rows = { { "2.6", "5.x", "DownloadableKernelModuleProject" }, { "3.1", "6.9", "RealTimeProcessProject" },
				{ "3.3", "6.9", "RealTimeProcessProject" } };
		for (String[] row : rows) {
			// The four-argument generate picks the VxWorks version explicitly, 5.x for Workbench
			// 2.6 and 6.9 for the others.
			String wrproject = generate("VxWorks", row[1], "Workbench " + row[0], ".wrproject");
			assertContains(wrproject, row[2], "key=\"BLD::Info|GlobalMacro|DEFINES\"", "-DOS_TARGET=OS_VXWORKS", "-DOS_HOST=OS_FALSE",
					"value=\"-I%Proj-app%/../include\"", "value=\"-l shapes\"", "value=\"-L ../lib/vxworks_rtp/x86/gnu\"",
					"app/$(MODE_DIR)/app.");
			assertFalse(wrproject.contains("__PROJECTNAME__"));
			assertNotLinked(wrproject, "-l cross_os");
			assertContains(read(".project"), "<name>app</name>", "com.windriver.ide.core.wrnature");
			assertContains(read(".wrmakefile"), "%IDE_GENERATED%");
			// Only Workbench 3.x writes a .cproject into the destination; deleting it keeps each
			// row's check its own.
			assertEquals(!row[0].equals("2.6"), Files.exists(dest.resolve("app/.cproject")), row[0]);
			Files.deleteIfExists(dest.resolve("app/.cproject"));
		}
	}

	@Test
	public void momentics() throws IOException {
		// Uses the first version TargetXML lists for QNX.
		String common = generate("QNX", "Momentics 4", "common.mk");
		// the generated lines follow the QNX configuration include
		assertContains(common, "include $(QCONFIG)" + System.lineSeparator() + "EXTRA_INCVPATH+=$(PROJECT_ROOT)/include",
				"EXTRA_SRCVPATH+=$(PROJECT_ROOT)/src", "-DOS_TARGET=OS_QNX", "-DOS_HOST=OS_FALSE", "-DAPP_TRACE=1",
				"include $(MKFILES_ROOT)/qtargets.mk");
		assertContains(read(".project"), "<name>app</name>", "org.eclipse.cdt.make.core.makeNature");
		assertContains(read(".cdtproject"), "<cdtproject");
		// The Makefile is written beside common.mk and must include the recursive QNX rules.
		assertContains(read("Makefile"), "include $(QRDIR)$(QRECURSE)");
	}

	@Test
	public void luminosity() throws IOException {
		// Both versions run in the same destination, so each row reads what that version just
		// wrote.
		for (String version : new String[] { "3.0.5", "6.0.0" }) {
			// both write their CDT build settings as .cproject, 3.0.5 from its .cdtbuild
			assertCProject(generate("LynxOS", "Luminosity " + version, ".cproject"), "OS_LYNXOS");
			assertContains(read(".project"), "<name>app</name>");
			assertContains(read(".lwproject"), version);
		}
		// Checked once after the loop: at least one of the versions writes .cdtproject.
		assertContains(read(".cdtproject"), "<cdtproject");
	}

	@Test
	public void sunStudio() throws IOException {
		// The Sun Studio builder writes nbproject files; itemTool 0 and 3 are both expected among
		// the listed items.
		String configurations = generate("Solaris", "Sun Studio", "nbproject/configurations.xml");
		assertContains(configurations, "<preprocessor>OS_TARGET=OS_SOLARIS</preprocessor>", "<preprocessor>APP_TRACE=1</preprocessor>",
				"<directoryPath>/include</directoryPath>", "<itemPath>include/app.h</itemPath>", "<itemPath>src/main.c</itemPath>",
				"<itemTool>0</itemTool>", "<itemTool>3</itemTool>");
		assertContains(read("nbproject/project.xml"), "<name>app</name>");
		assertContains(read("Makefile"), "include nbproject/Makefile-impl.mk");
	}

	@Test
	public void codeWarrior() throws IOException {
		assertCProject(generate("MQX", "CodeWarrior 10.2", ".cproject"), "OS_MQX");
		// Three launch files, each named after the project and its launch, each pointing at that
		// launch's app.elf.
		for (String launch : new String[] { "Int_Flash_Debug", "Int_Flash_Release", "Int_RAM" })
			assertContains(read("app_" + launch + "_PnE U-MultiLink.launch"), "value=\"app\"", launch + "/app.elf");
		assertContains(read(".project"), "<name>app</name>");
		assertContains(read("ReferencedRSESystems.xml"), "project=\"app\"");
		// The two remaining files are checked only for existence.
		assertTrue(Files.exists(dest.resolve("app/SaAnalysispointsManager.apconfig")));
		assertTrue(Files.exists(dest.resolve("app/app_Int_Flash_Debug_PnE U-MultiLink.pemicro")));
	}

	@Test
	public void aBuilderThatFailsIsLoggedAsAnError() {
		// the builder finds no generated code where the destination says
		GenerationLog log = run("Linux", "2.4.x or Greater", "Makefile", dest.resolve("missing").toString(), "OS_TRUE");
		assertEquals(1, log.ErrorCount());
		assertEquals(1, log.getEntries().size());
		assertEquals("Generate Project Files", log.getEntries().get(0).title);
	}

	@Test
	public void nothingIsGeneratedWithoutAProjectFileAsked() {
		// With GENERATE_PROJECT off the generator logs nothing and writes no makefile even though
		// the destination is valid.
		GenerationLog log = run("Linux", "2.4.x or Greater", "Makefile", dest.toString(), "OS_FALSE");
		assertTrue(log.getEntries().isEmpty());
		assertFalse(Files.exists(dest.resolve("app/makefile")));
	}

	/**
	 * A .cproject from a template: the target's own symbols, the project's symbols with the host
	 * switched off, the generated headers, the application's library, the project's name.
	 */
	private static void assertCProject(String cproject, String osTarget) {
		// The input had OS_HOST=OS_TRUE; a template .cproject must switch it to OS_FALSE, keep
		// APP_TRACE=1 and add the include folder.
		assertContains(cproject, "value=\"OS_TARGET=" + osTarget + "\"", "value=\"OS_HOST=OS_FALSE\"", "value=\"APP_TRACE=1\"",
				"value=\"&quot;${ProjDirPath}${DirectoryDelimiter}include&quot;\"", "<listOptionValue builtIn=\"false\" value=\"shapes\"/>",
				"artifactName=\"app\"");
		// __AFNAME__ is the template's placeholder for the project name and must be replaced.
		assertFalse(cproject.contains("__AFNAME__") || cproject.contains("OS_HOST=OS_TRUE"), cproject);
		assertNotLinked(cproject, "value=\"cross_os\"");
	}

	/** Optimized code links no product library by name: the target's library is dropped. */
	private static void assertNotLinked(String text, String targetLibrary) {
		// The message carries the whole text, so a failing row shows where the library appears.
		assertFalse(text.contains(targetLibrary), targetLibrary + " in\n" + text);
	}

	private String generate(String target, String projectType, String file) throws IOException {
		// Delegates with the first version TargetXML lists for the target.
		return generate(target, TargetXML.getInstance().getVersions(target).getFirst(), projectType, file);
	}

	private String generate(String target, String version, String projectType, String file) throws IOException {
		GenerationLog log = run(target, version, projectType, dest.toString(), "OS_TRUE");
		// Only the first entry is checked; the target and type in the message show which row
		// failed.
		assertEquals("Generation of Project Files successful", log.getEntries().get(0).message, target + " " + projectType);
		return read(file);
	}

	private GenerationLog run(String target, String version, String projectType, String destination, String generateProject) {
		// The preferences are bound to the project, and all of them are set before the generator
		// is constructed.
		AppCOEPreferences pref = new AppCOEPreferences(project);
		pref.setSetting("Target", target);
		pref.setSetting("Version", version);
		pref.setSetting("Project", projectType);
		// "OS_TRUE" asks for project files, "OS_FALSE" makes the generator write none.
		pref.setSetting("GENERATE_PROJECT", generateProject);
		pref.setSetting("Destination Path", destination);
		GenerationLog log = new GenerationLog();
		// The progress monitor is a deprecated SubProgressMonitor, hence the class's
		// SuppressWarnings.
		new ProjectGenerator(new SubProgressMonitor(new NullProgressMonitor(), 1), project, log);
		return log;
	}

	private String read(String file) throws IOException {
		// Every name is relative to the destination's app folder.
		return Files.readString(dest.resolve("app").resolve(file));
	}

	private static void assertContains(String text, String... parts) {
		// Each missing part fails with the whole text in the message.
		for (String part : parts)
			assertTrue(text.contains(part), "no " + part + " in\n" + text);
	}

	private static ByteArrayInputStream stream(String text) {
		// Workspace files are written from UTF-8 bytes.
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void aProjectFileThatCannotBeWrittenIsLoggedAsAnError() throws IOException {
		// a folder where the builder writes one of its files
		String[][] rows = { { "MQX", "CodeWarrior 10.2", ".project" }, { "Windows", "Eclipse CDT", ".cproject" },
				{ "Linux", "Eclipse CDT", ".project" }, { "Linux", "Eclipse CDT with AppCOE", ".project" },
				{ "VxWorks", "Workbench 2.6", ".project" }, { "VxWorks", "Workbench 3.1", ".wrproject" },
				{ "LynxOS", "Luminosity 3.0.5", ".project" }, { "LynxOS", "Luminosity 6.0.0", ".project" },
				{ "Solaris", "Sun Studio", "nbproject/project.xml" }, { "Solaris", "Sun Studio", "nbproject/configurations.xml" } };
		for (String[] row : rows) {
			// A folder put where the builder writes one of its files makes that write fail;
			// deleteIfExists first removes the file a previous row may have written there.
			Path folder = dest.resolve("app").resolve(row[2]);
			Files.deleteIfExists(folder);
			Files.createDirectories(folder);
			// Exactly one error must be logged for each row.
			GenerationLog log = run(row[0], TargetXML.getInstance().getVersions(row[0]).getFirst(), row[1], dest.toString(), "OS_TRUE");
			assertEquals(1, log.ErrorCount(), row[1] + " " + row[2]);
			// The folder is empty, so delete succeeds and the next row starts without it.
			Files.delete(folder);
		}
	}

	/** The line of text that begins with start. */
	private static String line(String text, String start) {
		// When start is absent, begin is -1 and substring throws, failing the test.
		int begin = text.indexOf(start);
		return text.substring(begin, text.indexOf("\r\n", begin));
	}

	@Test
	public void headersBesideTheProjectAndASourceAtItsRoot() throws IOException {
		// a library's headers in a folder beside the project, and a source in the project's own folder
		Files.createDirectories(dest.resolve("common"));
		Files.writeString(dest.resolve("common/common.h"), "#define COMMON 1\n");
		Files.writeString(dest.resolve("app/root.c"), "int root;\n");
		String[][] rows = { { "Linux", "Makefile" }, { "LynxOS", "Makefile" }, { "Android", "Makefile" }, { "NetBSD", "Makefile" },
				{ "Solaris", "Sun Studio Makefile" } };
		// The ../common include must stand alone on its line, ending with the platform's line
		// separator.
		for (String[] row : rows)
			assertContains(generate(row[0], row[1], "makefile"), "-I$(ROOT_DIR)/../common" + System.lineSeparator(), "-I$(ROOT_DIR)/include");
		String common = generate("QNX", "Momentics 4", "common.mk");
		assertContains(common, "$(PROJECT_ROOT)/../common", "$(PROJECT_ROOT)/include", "$(PROJECT_ROOT)/src");
		// root.c lies outside src and must not appear in common.mk.
		assertFalse(common.contains("root.c"), common);
		// Visual C++ and Visual Studio: the include folder and the header's entry
		String[][] dsps = { { "Nucleus", "/I\"./../common\"" }, { "ThreadX", "/I\"./../common\"" }, { "FreeRTOS", "/I\"./../common\"" },
				{ "UCOS", "/I\"./../common\"" }, { "Windows", "/I\"../common\"" } };
		for (String[] row : dsps)
			assertContains(generate(row[0], "Visual C++ 6.0", "app.dsp"), row[1], "SOURCE=.\\..\\common\\common.h\r\n");
		for (String version : new String[] { "2005", "2008", "2012", "2015", "2017" })
			assertContains(generate("Windows", "Visual Studio " + version, version.compareTo("2012") < 0 ? "app.vcproj" : "app.vcxproj"),
					"\\..\\common\\common.h\"");
	}

	@Test
	public void makefilesOfAdaAndFullSourceProjectsIncludeFromTheParent() throws Exception {
		// Adding the Ada nature to .project switches the makefile to a root one level above the
		// project.
		String ada = DOT_PROJECT.replace("</natures>", "<nature>valtetix.appcoe.ada.adacnature</nature></natures>");
		project.getFile(".project").setContents(stream(ada), true, false, null);
		assertContains(generate("Linux", "Makefile", "makefile"), "ROOT_DIR = $(PWD)/..", "-I$(ROOT_DIR)/app/include");
		// With full source on, LynxOS and Solaris makefiles expect the destination itself as root.
		new AppCOEPreferences(project).setSetting("OS_FULL_SOURCE", "OS_TRUE");
		// The root is the destination with forward slashes and a trailing slash, ending the line,
		// e.g. C:\tmp\d becomes "ROOT_DIR = C:/tmp/d/".
		String root = "ROOT_DIR = " + dest.toString().replace(File.separator, "/") + "/" + System.lineSeparator();
		for (String[] row : new String[][] { { "LynxOS", "Makefile" }, { "Solaris", "Sun Studio Makefile" } })
			assertContains(generate(row[0], row[1], "makefile"), root, "-I$(ROOT_DIR)/app/include");
	}

	/** The file that a descriptor of this process has open, or the descriptor when it is closed meanwhile. */
	private static Path openedFile(Path descriptor) {
		try {
			// Each entry of /proc/self/fd is a link to the file it holds open.
			return Files.readSymbolicLink(descriptor);
		} catch (IOException e) {
			return descriptor;
		}
	}
}
