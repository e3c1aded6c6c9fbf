package valtetix.appcoe.generation.tests;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

/**
 * The projects that Update Project Settings and Import License work on, and the dialogs they
 * answer. The AppCOE natures are defined by no bundle here: IProject.setDescription refuses an
 * undefined nature, but hasNature answers from the .project file, so the projects name their
 * natures there.
 */
public abstract class UiSettingsProjects {

	protected static final String C = "org.eclipse.cdt.core.cnature";
	protected static final String APPCOE_C = "valtetix.appcoe.project.appcoecnature";
	protected static final String APPCOE_CC = "valtetix.appcoe.project.appcoeccnature";
	/**
	 * Expected values after an update: quoted, with their variables left unexpanded.
	 */
	protected static final String INCLUDE = "\"${workspace_loc}${DirectoryDelimiter}cross_os_linux${DirectoryDelimiter}include\"";
	protected static final String LIB = "\"${workspace_loc}${DirectoryDelimiter}lib${DirectoryDelimiter}linux${DirectoryDelimiter}x86${DirectoryDelimiter}gcc\"";
	private final List<IProject> projects = new ArrayList<IProject>();
	/** Until when answer waits for its dialog; a finished test stops it. */
	private long end;

	@AfterEach
	public void cleanUp() throws Exception {
		// Stops any answer still polling. Its next run finds the time past 0 and does not
		// reschedule, so it cannot press a button in a later test's dialog.
		end = 0;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView("org.eclipse.cdt.ui.CView");
		if (view != null)
			page.hideView(view);
		for (IProject project : projects)
			project.delete(true, null);
	}

	/**
	 * An open project set up for Linux with the OS Abstractor, whose .project names the natures and
	 * a builder with triggers, and whose .cproject has a builder and the four GCC tools, the C
	 * linker's libraries being libs.
	 */
	protected IProject project(String name, String libs, String... natures) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		// Recorded before the rest of the setup, so cleanUp deletes it even when a later step
		// throws.
		projects.add(project);
		// Written as a file because setDescription refuses the undefined AppCOE natures. The
		// triggers lack clean, which the update is expected to add.
		StringBuilder dotProject = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectDescription><name>")
				.append(name).append("</name><comment/><projects/><buildSpec><buildCommand><name>org.eclipse.cdt.managedbuilder.core.genmakebuilder</name>"
						+ "<triggers>full,incremental,</triggers><arguments/></buildCommand></buildSpec><natures>");
		for (String nature : natures)
			dotProject.append("<nature>").append(nature).append("</nature>");
		// FORCE writes even if the workspace's record of .project is out of sync with the disk.
		project.getFile(".project").setContents(new ByteArrayInputStream(dotProject.append("</natures></projectDescription>").toString().getBytes("UTF-8")),
				IResource.FORCE, null);
		// enableCleanBuild is false and enabledIncrementalBuild is absent; the update is expected
		// to set both to true. The path options start empty.
		String cproject = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><?fileVersion 4.0.0?><cproject><storageModule moduleId=\"cdtBuildSystem\">"
				+ "<configuration name=\"Debug\"><folderInfo><toolChain><builder enableCleanBuild=\"false\"/>"
				+ "<tool name=\"GCC C Compiler\"><option valueType=\"includePath\"/></tool>"
				+ "<tool name=\"GCC C Linker\"><option valueType=\"libPaths\"/><option valueType=\"libs\">" + libs + "</option></tool>"
				+ "<tool name=\"GCC C++ Compiler\"><option valueType=\"includePath\"/></tool>"
				+ "<tool name=\"GCC C++ Linker\"><option valueType=\"libPaths\"/></tool>"
				+ "</toolChain></folderInfo></configuration></storageModule></cproject>";
		project.getFile(".cproject").create(new ByteArrayInputStream(cproject.getBytes("UTF-8")), true, null);
		// The Linux target and version the update reads to choose its include and library paths.
		AppCOEPreferences pref = new AppCOEPreferences(project);
		pref.setSetting("Target", "Linux");
		pref.setSetting("Version", "2.4.x or Greater");
		pref.setSetting("Project", "Eclipse CDT");
		return project;
	}

	/**
	 * Answers the next dialog of that title by pressing the button; the returned list then holds
	 * the dialog's texts.
	 */
	protected List<String> answer(final String title, final String button) {
		final List<String> texts = new ArrayList<String>();
		final Display display = Display.getCurrent();
		// Gives up after 10 s and polls every 100 ms, because the dialog only appears once the
		// call that opens it is running.
		end = System.currentTimeMillis() + 10000;
		display.timerExec(100, new Runnable() {
			public void run() {
				if (System.currentTimeMillis() >= end)
					return;
				for (Shell shell : display.getShells())
					if (title.equals(shell.getText()) && shell.isVisible()) {
						// A Selection event does what pressing the button does. find fills texts
						// before the press.
						find(shell, texts, button).notifyListeners(SWT.Selection, new Event());
						return;
					}
				display.timerExec(100, this);
			}
		});
		// Empty until the dialog has been answered. Read it only after the call that showed the
		// dialog has returned.
		return texts;
	}

	/** Gathers the texts of the labels and returns the button of that text. */
	protected static Button find(Composite composite, List<String> texts, String button) {
		Button found = null;
		// Labels are collected at every level the search reaches. Nested composites are no longer
		// searched once the button is found.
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
	protected static List<String> paths(IProject project) throws Exception {
		List<String> paths = new ArrayList<String>();
		for (String tool : new String[] { "GCC C Compiler", "GCC C Linker", "GCC C++ Compiler", "GCC C++ Linker" }) {
			// valueType!='libs' picks the includePath and libPaths options and leaves out the
			// library names.
			NodeList values = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//tool[@name='" + tool
					+ "']/option[@valueType!='libs']/listOptionValue/@value", document(project, ".cproject"), XPathConstants.NODESET);
			List<String> joined = new ArrayList<String>();
			for (int i = 0; i < values.getLength(); i++)
				joined.add(values.item(i).getNodeValue());
			// A tool with no values gives an empty string rather than no entry, so the list always
			// has four items.
			paths.add(String.join(" ", joined));
		}
		return paths;
	}

	protected static Document document(IProject project, String file) throws Exception {
		// Parsed from the file on disk, so it sees what the job wrote even if the workspace has
		// not refreshed.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(project.getLocation().append(file).toFile());
	}

	protected static String xpath(IProject project, String file, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, document(project, file));
	}

	protected static String read(IProject project, String file) throws Exception {
		return Files.readString(project.getLocation().append(file).toFile().toPath());
	}

	/** The .project and .cproject of each project. */
	protected static List<String> files(IProject... projects) throws Exception {
		List<String> files = new ArrayList<String>();
		for (IProject project : projects) {
			files.add(read(project, ".project"));
			files.add(read(project, ".cproject"));
		}
		return files;
	}
}
