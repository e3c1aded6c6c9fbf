/*
 * Each test works on a fresh C project named "rules", with a GenerateWizard initialised on that
 * project's C model element and an AppCOEPreferences bound to the same project. Settings written
 * through pref are what the wizard reads, so a test sets the target and feature flags first, then
 * calls checkSpecialCases, initParser and getUsedAPI, or the private GenerateCopyApplication
 * method by reflection. The project is deleted after every test.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.generation.ui.wizards.GenerateWizard;

/**
 * The rules Generate Optimized Target Code rests on, on the wizard of a C project: the
 * configurations refused before anything is generated, and the used-API scan behind page 3.
 */
public class UiGenerateWizardTest {

	private IProject project;
	private GenerateWizard wizard;
	private AppCOEPreferences pref;

	@BeforeEach
	public void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("rules");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The C nature makes the project a C project, so the C model can hand the wizard a C
		// project element.
		description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" });
		project.setDescription(description, null);
		wizard = new GenerateWizard();
		// No workbench is passed; the wizard gets only the selection of the C project.
		wizard.init(null, new StructuredSelection(CoreModel.getDefault().getCModel().getCProject(project.getName())));
		pref = new AppCOEPreferences(project);
	}

	@AfterEach
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	@Test
	public void specialCasesRefuseWhatTheTargetCannotHaveWithAnError() {
		String[][] refused = { { "Nucleus", "INCLUDE_OS_TASK_POOLING", "task pooling feature is not available for the Nucleus" },
				{ "ThreadX", "OS_ENABLE_APPLICATION_FUNC_PROFILING", "Profiling feature is not available for the ThreadX" },
				{ "MQX", "INCLUDE_OS_TASK_POOLING", "task pooling feature is not available for the MQX" },
				{ "UCOS", "INCLUDE_OS_UCOS", "has the equivilent OS Changer product enabled" } };
		// Each row sets its target and enables one feature, then clears the flag again, so the
		// next row is refused only for its own flag.
		for (String[] refusal : refused) {
			pref.setSetting("Target", refusal[0]);
			pref.setSetting(refusal[1], "OS_TRUE");
			GenerationLog log = new GenerationLog();
			assertFalse(wizard.checkSpecialCases(log), refusal[0]);
			// Exactly one error is logged for each refusal.
			assertEquals(1, log.ErrorCount());
			assertTrue(log.getEntries().get(0).message.contains(refusal[2]), log.getEntries().get(0).message);
			pref.setSetting(refusal[1], "OS_FALSE");
		}
		// Task pooling refused for Nucleus and MQX passes on Linux, with nothing logged.
		pref.setSetting("Target", "Linux");
		pref.setSetting("INCLUDE_OS_TASK_POOLING", "OS_TRUE");
		GenerationLog log = new GenerationLog();
		assertTrue(wizard.checkSpecialCases(log));
		assertTrue(log.getEntries().isEmpty());
	}

	/**
	 * Linux's list holds OS_Create_Task, OS_Delete_Task, OS_Create_Semaphore and
	 * OS_Obtain_Semaphore; the POSIX product's pthread_create.
	 */
	@Test
	public void usedApisAreWholeNamesOfTheTargetAndChosenProductsOutsideComments() throws Exception {
		// OS_Delete_Task sits in a block comment and OS_Obtain_Semaphore after //, so neither
		// counts. The lower-case os_create_task still counts as OS_Create_Task.
		// OS_Create_SemaphoreSet is not the whole name OS_Create_Semaphore, and pthread_create
		// counts only once POSIX is chosen.
		String source = "/* OS_Delete_Task(task);\n   still a comment */\nint main(void)\n{\n\tos_create_task(&task); // OS_Obtain_Semaphore(&s)\n"
				+ "\tOS_Create_SemaphoreSet(&set);\n\tpthread_create(&thread, 0, entry, 0);\n}\n";
		project.getFile("main.c").create(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, null);
		pref.setSetting("Target", "Linux");
		pref.setSetting("Version", "2.4.x or Greater");
		// The scan runs on the settings present at this call, so it is run again after POSIX is
		// enabled.
		wizard.initParser();
		assertEquals(List.of("OS_Create_Task"), List.of(wizard.getUsedAPI()));
		pref.setSetting("INCLUDE_OS_POSIX", "OS_TRUE");
		wizard.initParser();
		// The POSIX product's names follow the target's own.
		assertEquals(List.of("OS_Create_Task", "pthread_create"), List.of(wizard.getUsedAPI()));
	}

	/** The application's copy fails on a project that can't be visited, here a closed one. */
	@Test
	public void aFailedCopyOfTheApplicationFailsTheRun() throws Exception {
		// The copy step is private, so it is reached by reflection.
		Method copy = GenerateWizard.class.getDeclaredMethod("GenerateCopyApplication", IProject.class, SubProgressMonitor.class);
		copy.setAccessible(true);
		// A closed project cannot be visited, which makes the copy fail.
		project.close(null);
		try {
			copy.invoke(wizard, project, new SubProgressMonitor(new NullProgressMonitor(), 1));
			fail("the failed copy was not thrown");
		} catch (InvocationTargetException e) {
			// The reflective call wraps what the method threw in an InvocationTargetException, and
			// that exception carries the AppCOEException as its own cause, hence the two getCause
			// calls.
			assertTrue(e.getCause().getCause() instanceof AppCOEException, String.valueOf(e.getCause()));
		}
	}
}
