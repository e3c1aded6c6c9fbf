/*
 * Tests copy steps of StandaloneWizard directly, without passing its licence check. These are the
 * per-product copy, the RT Linux lib clean-up, the demo copies for each target, the demos and
 * project files that follow the copied products, and the include specifics with the cross_os_usr.h
 * update. Private methods are reached with call and private fields with set. Results are read from
 * the destination folder and, through entries, from the wizard's log. Every test starts with the
 * destination at the temporary folder; some move it to subfolders to keep two runs apart.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.generation.ui.wizards.StandaloneWizard;

/**
 * The copy steps of Generate Standalone Libraries that run behind the product licence check, which
 * the licence manager stand-in never passes: reached directly, on the target content stand-in.
 */
public class UiStandaloneCopyTest {

	/**
	 * A fresh folder for each test; setUp makes it the wizard's destination.
	 */
	@TempDir
	File dest;

	private StandaloneWizard wizard;

	@BeforeEach
	public void setUp() {
		wizard = new StandaloneWizard();
		wizard.init(null, null);
		wizard.setDestPath(dest.getPath());
	}

	/**
	 * Invokes the first method declared in the target's own class with that name and argument
	 * count. Inherited methods are not searched, and overloads with the same count are not told
	 * apart.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		// Reached when no declared method matches both name and count.
		throw new NoSuchMethodException(name);
	}

	private void set(String name, Object value) throws Exception {
		Field field = StandaloneWizard.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(wizard, value);
	}

	/**
	 * Reads the wizard's private log and returns each entry as its level and title.
	 */
	private List<String> entries() throws Exception {
		Field field = StandaloneWizard.class.getDeclaredField("log");
		field.setAccessible(true);
		List<String> entries = new ArrayList<String>();
		for (GenerationLog.Entry entry : ((GenerationLog) field.get(wizard)).getEntries()) {
			// For example, level 0 with title Posix Generation gives "0 Posix Generation".
			entries.add(entry.level + " " + entry.title);
		}
		return entries;
	}

	private boolean exists(String path) {
		return new File(dest, path).exists();
	}

	@Test
	public void aSelectedProductIsCopiedOnlyWhenItsFolderExists() throws Exception {
		wizard.setTargetOs("Linux");
		wizard.setSelections(new ArrayList<String>(Arrays.asList("POSIX_INTERFACE", "VXWORKS_INTERFACE")));
		// the worker of performFinish, whose copyFiles copies one product's sources and libraries
		Constructor<?> ctor = Class.forName(StandaloneWizard.class.getName() + "$1").getDeclaredConstructor(StandaloneWizard.class);
		ctor.setAccessible(true);
		Object worker = ctor.newInstance(wizard);
		// A copier given the header, source and library extensions.
		FileUtil copier = new FileUtil(new String[] { "h", "c", "a", "lib", "dll", "so" });
		// Only POSIX copies. The two other calls return false, and between them the log gains just
		// one level 2 entry after POSIX's level 0 entry.
		assertTrue((Boolean) call(worker, "copyFiles", "POSIX_INTERFACE", "Posix", "posix_interface", copier, new NullProgressMonitor()));
		assertFalse((Boolean) call(worker, "copyFiles", "VXWORKS_INTERFACE", "VxWorks", "vxworks_interface", copier, new NullProgressMonitor()));
		assertFalse((Boolean) call(worker, "copyFiles", "NUCLEUS_INTERFACE", "Nucleus", "nucleus_interface", copier, new NullProgressMonitor()));
		assertEquals(Arrays.asList("0 Posix Generation", "2 Product Does Not Exists"), entries());
		assertTrue(exists("posix_interface/source"));
	}

	@Test
	public void rtLinuxCleanUpDeletesOnlyTheLibFoldersOfTheProducts() throws Exception {
		// A cross_os lib folder, a cross_os header, the RT Linux interface lib folder, and a
		// demo's lib folder.
		for (String path : new String[] { "cross_os_linux/lib/libcross_os.a", "cross_os_linux/include/os_linux.h", "rtlinux_interface/lib/librtlinux_interface.a",
				"demo_posix/lib/keep" }) {
			new File(dest, path).getParentFile().mkdirs();
			new File(dest, path).createNewFile();
		}
		// The product lib folders are removed; the header and the demo's lib folder must survive.
		wizard.deleteProductLibDirs(dest);
		assertFalse(exists("cross_os_linux/lib"));
		assertFalse(exists("rtlinux_interface/lib"));
		assertTrue(exists("cross_os_linux/include/os_linux.h"));
		assertTrue(exists("demo_posix/lib/keep"));
	}

	@Test
	public void demosTakeTheSpecificFoldersOfTheTarget() throws Exception {
		wizard.setTargetOs("RT Linux");
		// An RT Linux target gives the demo its linux specific folder along with its include and
		// source.
		call(wizard, "copyDemos", "demo_posix");
		assertTrue(exists("demo_posix/include/demo_posix.h"));
		assertTrue(exists("demo_posix/source/demo_posix.c"));
		assertTrue(exists("demo_posix/specific/linux/Makefile"));
		assertEquals(Arrays.asList("0 Demos Generation"), entries());

		// A new subfolder keeps the VxWorks copy apart from the RT Linux one.
		wizard.setDestPath(new File(dest, "vxworks").getPath());
		wizard.setTargetOs("VxWorks");
		call(wizard, "copyDemos", "demo_posix");
		// VxWorks brings both the kernel and RTP specifics, and no linux folder.
		assertTrue(exists("vxworks/demo_posix/specific/vxworks_kernel/Makefile"));
		assertTrue(exists("vxworks/demo_posix/specific/vxworks_rtp/Makefile"));
		assertFalse(exists("vxworks/demo_posix/specific/linux"));
	}

	@Test
	public void demosAndProjectFilesFollowOnlyTheProductsCopied() throws Exception {
		wizard.setTargetOs("Linux");
		wizard.setSelections(new ArrayList<String>(Arrays.asList("POSIX_INTERFACE")));
		// isValidPosixLic is still false, so only the cross_os demo and project files appear, even
		// though POSIX is selected.
		wizard.setDestPath(new File(dest, "uncopied").getPath());
		call(wizard, "generateDemoesAndProjectFiles");
		assertTrue(exists("uncopied/demo_cross_os/specific/linux/Makefile"));
		assertTrue(exists("uncopied/cross_os_linux/specific/linux/Makefile"));
		assertFalse(exists("uncopied/demo_posix"));
		assertFalse(exists("uncopied/posix_interface"));

		set("isValidPosixLic", true);
		// With the POSIX flag set, a second run into its own folder also produces the POSIX demo
		// and interface files.
		wizard.setDestPath(new File(dest, "copied").getPath());
		call(wizard, "generateDemoesAndProjectFiles");
		assertTrue(exists("copied/demo_posix/specific/linux/Makefile"));
		assertTrue(exists("copied/posix_interface/specific/linux/Makefile"));
	}

	@Test
	public void includeSpecificsAreCopiedAndUsrHEnablesTheSelectedProducts() throws Exception {
		wizard.setTargetOs("Linux");
		wizard.setSelections(new ArrayList<String>(Arrays.asList("POSIX_INTERFACE")));
		// the real header comes out of the encrypted tree, which nothing decodes here: the test
		// makes two defines for the update to work on, and one that only mentions processes
		File usrH = new File(dest, "cross_os_linux/include/cross_os_usr.h");
		usrH.getParentFile().mkdirs();
		// A define that names INCLUDE_OS_PROCESS only in a comment must come through unchanged.
		String kept = "#define OS_MAX_TASKS 8 /* without INCLUDE_OS_PROCESS */";
		String original = "#define INCLUDE_OS_POSIX    OS_FALSE\n#define INCLUDE_OS_VXWORKS  OS_TRUE\n" + kept + "\n";
		Files.writeString(usrH.toPath(), original);
		// left by a run that stopped before removing it
		Files.writeString(new File(usrH.getPath() + ".new").toPath(), "#define STALE 1\n");
		// The selected POSIX define becomes OS_TRUE and the unselected VxWorks one OS_FALSE. The
		// stale .new content must not reach the result, and the untouched header is kept as
		// cross_os_usr.h.orig.
		call(wizard, "generateIncludeSpecifics");
		assertTrue(exists("include/linux/os_linux_specific.h"));
		List<String> lines = Files.readAllLines(usrH.toPath());
		assertTrue(lines.get(0).matches("#define INCLUDE_OS_POSIX +OS_TRUE *"), lines.get(0));
		assertTrue(lines.get(1).matches("#define INCLUDE_OS_VXWORKS +OS_FALSE *"), lines.get(1));
		assertEquals(List.of(kept), lines.subList(2, lines.size()));
		assertEquals(original, Files.readString(new File(dest, "cross_os_linux/include/cross_os_usr.h.orig").toPath()));
		// productIDS holds the defines of the selections; for example, POSIX_INTERFACE gives
		// INCLUDE_OS_POSIX.
		assertEquals(Arrays.asList("INCLUDE_OS_POSIX"), wizard.productIDS);
	}
}
