/*
 * Drives GenerateWizard.addApplicationProfilerHooks through reflection. Each test uses a workspace
 * project app, whose C sources are searched, and a copy under a temporary destination, which is
 * the one edited. Each test writes the sources and their copies, sets the wizard's target_dir to
 * destination/app, and invokes the method with the list of APIs. It then checks the log messages
 * and the copy's text. A fresh project is created before each test and deleted after it.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.generation.ui.wizards.GenerateWizard;

/**
 * Application profiling as Generateappcoe runs it once the profiler licence has passed
 * (GenerateWizard.addApplicationProfilerHooks): the listed functions are found in the project's C files and get
 * the profiler hooks in the application's copy under the destination.
 */
public class UiProfileUserApisTest {

	/**
	 * add has a declaration before its first statement and one return. tick has an early return
	 * under an unbraced if, and an end it can reach without a return.
	 */
	private static final String SOURCE = "#include <stdio.h>\nint counter;\n\nint add(int a, int b)\n{\n\tint sum;\n\tsum = a + b;\n\treturn sum;\n}\n\n"
			+ "void tick(int n)\n{\n\tif (n < 0)\n\t\treturn;\n\tcounter += n;\n}\n";

	@TempDir
	Path destination;

	private IProject project;

	@BeforeEach
	public void createProject() throws Exception {
		// The copy is later written to destination/app/src/app.c, mirroring this project's
		// src/app.c.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		project.create(null);
		project.open(null);
		project.getFolder("src").create(true, true, null);
		project.getFile("src/app.c").create(new ByteArrayInputStream(SOURCE.getBytes()), true, null);
	}

	@AfterEach
	public void deleteProject() throws Exception {
		// Force-deletes the project so the next test can create one of the same name.
		project.delete(true, null);
	}

	@Test
	public void theListedFunctionsGetTheirHooksInTheCopyAndTheMissingOnesAreReported() throws Exception {
		// GenerateCopyApplication has copied the application to destination/app
		File targetDir = destination.resolve("app").toFile();
		// Only this copy is meant to receive hooks; the workspace file keeps SOURCE.
		File copy = new File(targetDir, "src/app.c");
		copy.getParentFile().mkdirs();
		Files.writeString(copy.toPath(), SOURCE);
		GenerationLog log = new GenerationLog();
		GenerateWizard wizard = new GenerateWizard();
		Field field = GenerateWizard.class.getDeclaredField("target_dir");
		field.setAccessible(true);
		field.set(wizard, targetDir);
		Method hooks = GenerateWizard.class.getDeclaredMethod("addApplicationProfilerHooks", String[].class, IProject.class, GenerationLog.class);
		hooks.setAccessible(true);
		// APIs can be given as a full signature or as a bare name; not_here names no function in
		// the project.
		hooks.invoke(wizard, new String[] { "int add(int a, int b)", "tick", "not_here" }, project, log);

		// Missing names are logged first, then the hooked names joined by a comma and a space.
		assertEquals(List.of("These Apis ( not_here ) Are Not Found In This Project.",
				"User API Profiling Hooks Added Successfully Into APIs : \" add, tick \" ."), log.getEntries().stream().map(e -> e.message).toList());
		String entry = "INT_OS_Profiler_User_Func_Ent_Hook();";
		String exit = "INT_OS_Profiler_User_Func_Ext_Hook();";
		// the entry hook after the declarations, or after the brace; an exit hook before every
		// return and, when the function can end without one, before the closing brace
		assertEquals("#include <stdio.h>\nint counter;\n\nint add(int a, int b)\n{\n\tint sum;\n" + entry + "\n\tsum = a + b;\n\t" + exit + "\nreturn sum;\n}\n\n"
				+ "void tick(int n)\n{\n" + entry + "\n\n\tif (n < 0)\n\t\t{\n" + exit + "\nreturn;\n}\n\n\tcounter += n;\n" + exit + "\n}\n",
				Files.readString(copy.toPath()));
		// The workspace source is left unchanged.
		assertEquals(SOURCE, new String(project.getFile("src/app.c").getContents().readAllBytes()));
	}

	/**
	 * Writes text at path under destination/app, creating its folders, as the application's copy
	 * would hold it.
	 */
	private File copy(String path, String text) throws Exception {
		File file = destination.resolve("app").resolve(path).toFile();
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** addApplicationProfilerHooks into the copy under destination/app; the log's messages. */
	private List<String> profile(String... apis) throws Exception {
		// The same reflective setup as the first test, with target_dir at destination/app.
		GenerationLog log = new GenerationLog();
		GenerateWizard wizard = new GenerateWizard();
		Field field = GenerateWizard.class.getDeclaredField("target_dir");
		field.setAccessible(true);
		field.set(wizard, destination.resolve("app").toFile());
		Method hooks = GenerateWizard.class.getDeclaredMethod("addApplicationProfilerHooks", String[].class, IProject.class, GenerationLog.class);
		hooks.setAccessible(true);
		hooks.invoke(wizard, apis, project, log);
		return log.getEntries().stream().map(e -> e.message).toList();
	}

	@Test
	public void aFunctionReturningAPointerGetsItsEntryHookAfterTheBodysDeclarationsAndAnExitHookAtEachReturn() throws Exception {
		// A pointer return type, an if with its brace on the same line, and a return whose
		// expression runs onto the next line.
		String source = "int table[4];\n\nint *slot(int i)\n{\n\tint *p = table;\n\tif (i > 3) {\n\t\tint last = 3;\n\t\treturn\n\t\t\tp + last;\n\t}\n\treturn p + i;\n}\n";
		project.getFile("src/slot.c").create(new ByteArrayInputStream(source.getBytes()), true, null);
		File copy = copy("src/slot.c", source);

		assertEquals(List.of("User API Profiling Hooks Added Successfully Into APIs : \" slot \" ."), profile("int *slot(int i)"));
		String entry = "INT_OS_Profiler_User_Func_Ent_Hook();";
		String exit = "INT_OS_Profiler_User_Func_Ext_Hook();";
		// The entry hook follows the body's only declaration. Each return gets an exit hook before
		// it and starts a new line, and the wrapped return is followed by an added blank line.
		assertEquals("int table[4];\n\nint *slot(int i)\n{\n\tint *p = table;\n" + entry + "\n\tif (i > 3) {\n\t\tint last = 3;\n\t\t" + exit
				+ "\nreturn\n\t\t\tp + last;\n\n\t}\n\t" + exit + "\nreturn p + i;\n}\n", Files.readString(copy.toPath()));
	}

	@Test
	public void aLinkedSourceWhoseFileIsMissingIsPassedOver() throws Exception {
		// A linked file whose target is absent, which ALLOW_MISSING_LOCAL permits; tick in app.c
		// must still be found and hooked.
		project.getFile("src/gone.c").createLink(IPath.fromOSString(destination.resolve("gone.c").toString()), IResource.ALLOW_MISSING_LOCAL, null);
		copy("src/app.c", SOURCE);
		assertEquals(List.of("User API Profiling Hooks Added Successfully Into APIs : \" tick \" ."), profile("tick"));
	}

	@Test
	public void aSourceWhoseCopyCannotBeReadIsLeftOut() throws Exception {
		// twice.c is in the project but has no copy under the destination, so twice is neither
		// hooked nor reported as missing.
		project.getFile("src/twice.c").create(new ByteArrayInputStream("int twice(int x)\n{\n\treturn 2 * x;\n}\n".getBytes()), true, null);
		copy("src/app.c", SOURCE);
		assertEquals(List.of("User API Profiling Hooks Added Successfully Into APIs : \" tick \" ."), profile("tick", "twice"));
		// No copy is created for a source that had none.
		assertFalse(destination.resolve("app/src/twice.c").toFile().exists());
	}
}
