package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.generation.ui.handlers.ImportLicenseHandler;

/**
 * Update Project Settings (UpdateHandler) and Import License (ImportLicenseHandler). The AppCOE
 * natures are defined by no bundle here: IProject.setDescription refuses an undefined nature, but
 * hasNature answers from the .project file, so the projects name their natures there.
 */
public class UiUpdateSettingsTest {

	private static final String C = "org.eclipse.cdt.core.cnature";
	private static final String APPCOE_C = "valtetix.appcoe.project.appcoecnature";
	private static final String APPCOE_CC = "valtetix.appcoe.project.appcoeccnature";
	private static final String INCLUDE = "\"${workspace_loc}${DirectoryDelimiter}cross_os_linux${DirectoryDelimiter}include\"";
	private static final String LIB = "\"${workspace_loc}${DirectoryDelimiter}lib${DirectoryDelimiter}linux${DirectoryDelimiter}x86${DirectoryDelimiter}gcc\"";
	private static final String NOT_UPDATED = "Project's AppCOE Specific Library Paths And Include Paths Are Not Updated."
			+ " Probable Cause is Project Closed. (Not Opened.)";
	private final List<IProject> projects = new ArrayList<IProject>();

	@AfterEach
	public void cleanUp() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView("org.eclipse.cdt.ui.CView");
		if (view != null)
			page.hideView(view);
		for (IProject project : projects)
			project.delete(true, null);
	}

	@Test
	public void updateAddsCPathsAlwaysAndCppPathsForCppProjects() throws Exception {
		IProject c = project("upd_c", "", C, APPCOE_C);
		IProject cpp = project("upd_cpp", "", C, APPCOE_C, APPCOE_CC);

		List<String> message = answer("Project Settings Update", "OK");
		update(c);
		assertTrue(message.contains("Project's AppCOE Specific Library Paths And Include Paths Are Updated Successfully."), message.toString());
		assertEquals(List.of(INCLUDE, LIB, "", ""), paths(c));
		answer("Project Settings Update", "OK");
		update(cpp);
		assertEquals(List.of(INCLUDE, LIB, INCLUDE, LIB), paths(cpp));
	}

	@Test
	public void closedProjectIsNotUpdated() throws Exception {
		IProject c = project("upd_closed", "", C, APPCOE_C);
		String cproject = read(c, ".cproject");
		select(c);
		c.close(null);

		List<String> message = answer("Project Settings Update", "OK");
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("valtetix.appcoe.plugin.generation.commands.updateCommand", null);
		assertTrue(message.contains(NOT_UPDATED), message.toString());
		assertEquals(cproject, read(c, ".cproject"));
	}

	/** The handler's file dialog is left out: the copy is called as execute calls it. */
	@Test
	public void importCopiesTheLicenseAndReplacesOneOfTheSameNameOnlyWhenConfirmed(@TempDir Path dir) throws Exception {
		ImportLicenseHandler handler = new ImportLicenseHandler();
		field("window").set(handler, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		Method copyFile = ImportLicenseHandler.class.getDeclaredMethod("copyFile", File.class);
		copyFile.setAccessible(true);
		Path lic = Files.writeString(dir.resolve("site.lic"), "first");
		File installed = new File(Platform.getInstallLocation().getURL().getPath(), "license/site.lic");
		try {
			assertEquals(true, copyFile.invoke(handler, lic.toFile()));
			assertEquals("first", Files.readString(installed.toPath()));

			Files.writeString(lic, "second");
			List<String> question = answer("License File Already Exists", "Cancel");
			assertEquals(false, copyFile.invoke(handler, lic.toFile()));
			assertTrue(question.contains("Do you want to over write the file?"), question.toString());
			assertEquals("first", Files.readString(installed.toPath()));
			answer("License File Already Exists", "OK");
			assertEquals(true, copyFile.invoke(handler, lic.toFile()));
			assertEquals("second", Files.readString(installed.toPath()));
		} finally {
			installed.delete();
			installed.getParentFile().delete();
		}
	}

	/** The job is started as execute starts it, with no demo library licensed. */
	@Test
	public void buildSettingsJobUpdatesOnlyDemoProjectsLinkingNoOsLibrary() throws Exception {
		IProject updated = project("demo_cross_os", "", APPCOE_C, APPCOE_CC);
		IProject licensed = project("demo_posix", "<listOptionValue builtIn=\"false\" value=\"os_posix\"/>", APPCOE_C);
		IProject other = project("app", "", APPCOE_C);
		List<String> before = files(licensed, other);

		ImportLicenseHandler handler = new ImportLicenseHandler();
		field("licensedDemoProjs").set(handler, new ArrayList<String>());
		Method setCleanAndBuildOn = ImportLicenseHandler.class.getDeclaredMethod("setCleanAndBuildOn");
		setCleanAndBuildOn.setAccessible(true);
		setCleanAndBuildOn.invoke(handler);
		for (Job job : Job.getJobManager().find(null))
			if (job.getName().equals("Updating Build Settings"))
				job.join();

		assertEquals("clean,full,incremental,", xpath(updated, ".project", "//triggers"));
		assertEquals("true true", xpath(updated, ".cproject", "concat(//builder/@enableCleanBuild, ' ', //builder/@enabledIncrementalBuild)"));
		assertEquals(List.of(INCLUDE, LIB, INCLUDE, LIB), paths(updated));
		assertEquals(before, files(licensed, other));
	}

	/**
	 * An open project set up for Linux with the OS Abstractor, whose .project names the natures and
	 * a builder with triggers, and whose .cproject has a builder and the four GCC tools, the C
	 * linker's libraries being libs.
	 */
	private IProject project(String name, String libs, String... natures) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		projects.add(project);
		StringBuilder dotProject = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectDescription><name>")
				.append(name).append("</name><comment/><projects/><buildSpec><buildCommand><name>org.eclipse.cdt.managedbuilder.core.genmakebuilder</name>"
						+ "<triggers>full,incremental,</triggers><arguments/></buildCommand></buildSpec><natures>");
		for (String nature : natures)
			dotProject.append("<nature>").append(nature).append("</nature>");
		project.getFile(".project").setContents(new ByteArrayInputStream(dotProject.append("</natures></projectDescription>").toString().getBytes("UTF-8")),
				IResource.FORCE, null);
		String cproject = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><?fileVersion 4.0.0?><cproject><storageModule moduleId=\"cdtBuildSystem\">"
				+ "<configuration name=\"Debug\"><folderInfo><toolChain><builder enableCleanBuild=\"false\"/>"
				+ "<tool name=\"GCC C Compiler\"><option valueType=\"includePath\"/></tool>"
				+ "<tool name=\"GCC C Linker\"><option valueType=\"libPaths\"/><option valueType=\"libs\">" + libs + "</option></tool>"
				+ "<tool name=\"GCC C++ Compiler\"><option valueType=\"includePath\"/></tool>"
				+ "<tool name=\"GCC C++ Linker\"><option valueType=\"libPaths\"/></tool>"
				+ "</toolChain></folderInfo></configuration></storageModule></cproject>";
		project.getFile(".cproject").create(new ByteArrayInputStream(cproject.getBytes("UTF-8")), true, null);
		AppCOEPreferences pref = new AppCOEPreferences(project);
		pref.setSetting("Target", "Linux");
		pref.setSetting("Version", "2.4.x or Greater");
		pref.setSetting("Project", "Eclipse CDT");
		return project;
	}

	/** Selects the project in the C/C++ Projects view. */
	private static void select(IProject project) throws Exception {
		TreeViewer viewer = (TreeViewer) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.cdt.ui.CView").getSite().getSelectionProvider();
		viewer.refresh();
		for (TreeItem item : viewer.getTree().getItems())
			if (((ICElement) item.getData()).getElementName().equals(project.getName()))
				viewer.setSelection(new StructuredSelection(item.getData()));
	}

	private static void update(IProject project) throws Exception {
		select(project);
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("valtetix.appcoe.plugin.generation.commands.updateCommand", null);
	}

	/**
	 * Answers the next dialog of that title by pressing the button; the returned list then holds
	 * the dialog's texts.
	 */
	private static List<String> answer(final String title, final String button) {
		final List<String> texts = new ArrayList<String>();
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 10000;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (title.equals(shell.getText()) && shell.isVisible()) {
						find(shell, texts, button).notifyListeners(SWT.Selection, new Event());
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(100, this);
			}
		});
		return texts;
	}

	/** Gathers the texts of the labels and returns the button of that text. */
	private static Button find(Composite composite, List<String> texts, String button) {
		Button found = null;
		for (Control control : composite.getChildren()) {
			if (control instanceof Label)
				texts.add(((Label) control).getText());
			else if (control instanceof Button && ((Button) control).getText().equals(button))
				found = (Button) control;
			else if (control instanceof Composite && found == null)
				found = find((Composite) control, texts, button);
		}
		return found;
	}

	/** The path values of the C compiler, C linker, C++ compiler and C++ linker, each joined by spaces. */
	private static List<String> paths(IProject project) throws Exception {
		List<String> paths = new ArrayList<String>();
		for (String tool : new String[] { "GCC C Compiler", "GCC C Linker", "GCC C++ Compiler", "GCC C++ Linker" }) {
			NodeList values = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//tool[@name='" + tool
					+ "']/option[@valueType!='libs']/listOptionValue/@value", document(project, ".cproject"), XPathConstants.NODESET);
			List<String> joined = new ArrayList<String>();
			for (int i = 0; i < values.getLength(); i++)
				joined.add(values.item(i).getNodeValue());
			paths.add(String.join(" ", joined));
		}
		return paths;
	}

	private static Document document(IProject project, String file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(project.getLocation().append(file).toFile());
	}

	private static String xpath(IProject project, String file, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, document(project, file));
	}

	private static String read(IProject project, String file) throws Exception {
		return Files.readString(project.getLocation().append(file).toFile().toPath());
	}

	/** The .project and .cproject of each project. */
	private static List<String> files(IProject... projects) throws Exception {
		List<String> files = new ArrayList<String>();
		for (IProject project : projects) {
			files.add(read(project, ".project"));
			files.add(read(project, ".cproject"));
		}
		return files;
	}

	private static Field field(String name) throws Exception {
		Field field = ImportLicenseHandler.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
