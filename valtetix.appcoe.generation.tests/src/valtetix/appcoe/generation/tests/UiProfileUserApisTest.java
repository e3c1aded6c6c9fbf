package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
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

	private static final String SOURCE = "#include <stdio.h>\nint counter;\n\nint add(int a, int b)\n{\n\tint sum;\n\tsum = a + b;\n\treturn sum;\n}\n\n"
			+ "void tick(int n)\n{\n\tif (n < 0)\n\t\treturn;\n\tcounter += n;\n}\n";

	@TempDir
	Path destination;

	private IProject project;

	@BeforeEach
	public void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		project.create(null);
		project.open(null);
		project.getFolder("src").create(true, true, null);
		project.getFile("src/app.c").create(new ByteArrayInputStream(SOURCE.getBytes()), true, null);
	}

	@AfterEach
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	@Test
	public void theListedFunctionsGetTheirHooksInTheCopyAndTheMissingOnesAreReported() throws Exception {
		// GenerateCopyApplication has copied the application to destination/app
		File targetDir = destination.resolve("app").toFile();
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
		hooks.invoke(wizard, new String[] { "int add(int a, int b)", "tick", "not_here" }, project, log);

		assertEquals(List.of("These Apis ( not_here ) Are Not Found In This Project.",
				"User API Profiling Hooks Added Successfully Into APIs : \" add, tick \" ."), log.getEntries().stream().map(e -> e.message).toList());
		String entry = "INT_OS_Profiler_User_Func_Ent_Hook();";
		String exit = "INT_OS_Profiler_User_Func_Ext_Hook();";
		// the entry hook after the declarations, or after the brace; an exit hook before every
		// return and, when the function can end without one, before the closing brace
		assertEquals("#include <stdio.h>\nint counter;\n\nint add(int a, int b)\n{\n\tint sum;\n" + entry + "\n\tsum = a + b;\n\t" + exit + "\nreturn sum;\n}\n\n"
				+ "void tick(int n)\n{\n" + entry + "\n\n\tif (n < 0)\n\t\t{\n" + exit + "\nreturn;\n}\n\n\tcounter += n;\n" + exit + "\n}\n",
				Files.readString(copy.toPath()));
		assertEquals(SOURCE, new String(project.getFile("src/app.c").getContents().readAllBytes()));
	}
}
