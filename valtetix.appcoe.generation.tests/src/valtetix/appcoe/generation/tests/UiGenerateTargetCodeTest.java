package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.core.log.GeneratePageFinalReport;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.generation.ui.AppCOECompoundContributionItem;
import valtetix.appcoe.generation.ui.wizardpages.GeneratePage1;
import valtetix.appcoe.generation.ui.wizards.GenerateWizard;

/**
 * Generate Optimized Target Code in the workbench: the command on the project selected in the
 * C/C++ Projects view, its wizard's pages, Finish and the report.
 */
public class UiGenerateTargetCodeTest {

	@TempDir
	Path destination;

	private final List<IProject> projects = new ArrayList<IProject>();
	/** Until when the runnables that wait for a dialog try again; a finished test stops them. */
	private long end;

	@AfterEach
	public void deleteProjects() throws Exception {
		// A zero deadline makes any dialog runnable still queued stop without posting itself
		// again.
		end = 0;
		for (IProject project : projects)
			project.delete(true, null);
	}

	/**
	 * A C project whose .cproject builds an artefact of the given type ("exe", "sharedLib") named
	 * after the project, linking the libraries.
	 */
	private IProject cProject(String name, String artefactType, String... libs) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" });
		project.setDescription(description, null);
		String values = "";
		for (String lib : libs)
			values += "<listOptionValue builtIn=\"false\" value=\"" + lib + "\"/>";
		// E.g. cdt.managedbuild.config.gnu.exe.app; the name keeps ids distinct between projects.
		String cfg = "cdt.managedbuild.config.gnu." + artefactType + "." + name;
		String cproject = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<?fileVersion 4.0.0?>"
				+ "<cproject storage_type_id=\"org.eclipse.cdt.core.XmlProjectDescriptionStorage\">"
				+ "<storageModule moduleId=\"org.eclipse.cdt.core.settings\"><cconfiguration id=\"" + cfg + "\">"
				+ "<storageModule buildSystemId=\"org.eclipse.cdt.managedbuilder.core.configurationDataProvider\" id=\"" + cfg
				+ "\" moduleId=\"org.eclipse.cdt.core.settings\" name=\"Debug\"/>"
				+ "<storageModule moduleId=\"cdtBuildSystem\" version=\"4.0.0\"><configuration artifactName=\"${ProjName}\""
				+ " buildArtefactType=\"org.eclipse.cdt.build.core.buildArtefactType." + artefactType + "\" id=\"" + cfg + "\" name=\"Debug\">"
				+ "<folderInfo id=\"" + cfg + ".\" name=\"/\" resourcePath=\"\"><toolChain id=\"" + cfg + ".toolchain\" name=\"Linux GCC\">"
				+ "<tool id=\"" + cfg + ".compiler\" name=\"GCC C Compiler\">"
				+ "<inputType id=\"cdt.managedbuild.tool.gnu.c.compiler.input." + name + "\"/></tool>"
				+ "<tool id=\"" + cfg + ".linker\" name=\"GCC C Linker\"><option id=\"gnu.c.link.option.libs." + name + "\" valueType=\"libs\">"
				+ values + "</option><inputType id=\"cdt.managedbuild.tool.gnu.c.linker.input." + name + "\"/></tool>"
				+ "</toolChain></folderInfo></configuration></storageModule></cconfiguration></storageModule></cproject>";
		project.getFile(".cproject").create(new ByteArrayInputStream(cproject.getBytes(StandardCharsets.UTF_8)), true, null);
		projects.add(project);
		return project;
	}

	private static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	private static void press(Shell shell, String label) {
		for (Button button : find(shell, Button.class))
			if (button.getText().replace("&", "").equals(label))
				button.notifyListeners(SWT.Selection, new Event());
	}

	/** The wizard's dialog for the project, created and not opened. */
	private static WizardDialog createdWizard(IProject app) {
		GenerateWizard wizard = new GenerateWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(CoreModel.getDefault().getCModel().getCProject(app.getName())));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Created, not opened, so the pages exist and no modal loop blocks.
		dialog.create();
		return dialog;
	}

	/** Chooses the item in the combo that stores the setting, as the user does. */
	private static void choose(Shell shell, String setting, String item) {
		for (Combo combo : find(shell, Combo.class))
			if (setting.equals(combo.getData("macro"))) {
				// select() sends no event, so the Selection the page listens for is sent by hand.
				combo.select(combo.indexOf(item));
				combo.notifyListeners(SWT.Selection, new Event());
			}
	}

	/** The first visible shell holding a window of that type, else null. */
	private static Shell shellOf(Class<?> window) {
		for (Shell shell : Display.getCurrent().getShells())
			if (window.isInstance(shell.getData()) && shell.isVisible())
				return shell;
		return null;
	}

	/**
	 * The visible shell of that window type, else null, the runnable then running again a moment
	 * later; null once the deadline has passed.
	 */
	private Shell shown(Class<?> window, Runnable runnable) {
		// Past the deadline nothing is scheduled again, so a dialog that never shows ends the
		// retries.
		if (System.currentTimeMillis() >= end)
			return null;
		Shell shell = shellOf(window);
		if (shell == null)
			Display.getCurrent().timerExec(100, runnable);
		return shell;
	}

	/**
	 * The item of the C/C++ Projects view's context menu, the pages in order, the settings of the
	 * last run on page 2, the used APIs on page 3, then Finish: the licence stand-in refuses, the
	 * report lists the run, and the destination is removed. The wizard and its report are modal:
	 * both are driven from runnables of the event loop they open.
	 */
	@Test
	public void generateOnTheSelectedProjectReportsTheRefusedLicenceAndRemovesTheDestination() throws Exception {
		IProject app = cProject("app", "exe", "shapes");
		cProject("shapes", "sharedLib");
		app.getFile("main.c").create(new ByteArrayInputStream("int main(void)\n{\n\tOS_Create_Task(&t);\n}\n".getBytes(StandardCharsets.UTF_8)), true, null);
		AppCOEPreferences pref = new AppCOEPreferences(app);
		pref.setSetting("Destination Path", destination.toString());
		// Stored ahead, so loading Previous on page 1 must bring "20" onto page 2.
		pref.setSetting("PROFILER_TASK_PRIORITY", "20");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView("org.eclipse.cdt.ui.CView");
		TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
		viewer.setSelection(new StructuredSelection(CoreModel.getDefault().getCModel().getCProject("app")));

		List<String> pages = new ArrayList<String>();
		List<String> priority = new ArrayList<String>();
		List<String> usedApis = new ArrayList<String>();
		List<String> report = new ArrayList<String>();
		Display display = Display.getCurrent();
		// Twenty seconds for the wizard and then the report to show.
		end = System.currentTimeMillis() + 20000;
		// Queued before the menu item is selected: the item opens the modal wizard, and that
		// wizard's event loop runs this.
		display.timerExec(100, new Runnable() {
			public void run() {
				Shell shell = shown(WizardDialog.class, this);
				if (shell == null)
					return;
				WizardDialog dialog = (WizardDialog) shell.getData();
				try {
					// The target comes first; loading Previous then fills the pages from the
					// stored settings.
					choose(shell, "Target", "Linux");
					choose(shell, "Load settings from", "Previous");
					// Four presses of Next walk five pages. Each page is recorded before leaving
					// it, and the fifth after the loop.
					for (int i = 0; i < 4; i++) {
						pages.add(dialog.getCurrentPage().getClass().getSimpleName());
						press(shell, "Next >");
						// Only the visible priority field counts, so it is recorded once, on page
						// 2.
						for (Text text : find(shell, Text.class))
							if ("PROFILER_TASK_PRIORITY".equals(text.getData("macro")) && text.isVisible())
								priority.add(text.getText());
					}
					pages.add(dialog.getCurrentPage().getClass().getSimpleName());
					// The used APIs come from main.c's call to OS_Create_Task.
					usedApis.addAll(Arrays.asList(((GenerateWizard) dialog.getCurrentPage().getWizard()).getUsedAPI()));
					// Queued before Finish, because Finish opens the modal report and that
					// report's loop runs this.
					display.timerExec(100, new Runnable() {
						public void run() {
							Shell reportShell = shown(GeneratePageFinalReport.class, this);
							if (reportShell == null)
								return;
							Table table = find(reportShell, Table.class).get(0);
							for (int i = 0; i < table.getItemCount(); i++)
								report.add(table.getItem(i).getText(0) + " " + table.getItem(i).getText(1));
							((GeneratePageFinalReport) reportShell.getData()).close();
						}
					});
					press(shell, "Finish");
				} finally {
					// Closed even when a step fails, so the modal wizard does not stay open and
					// hold the test.
					dialog.close();
				}
			}
		});
		Menu menu = viewer.getTree().getMenu();
		// Show makes the menu fill its dynamic items, as opening it would.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem item = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("Generate Optimized Target Code for 'app'")).findFirst()
				.orElseThrow(() -> new AssertionError(Arrays.toString(menu.getItems())));
		// The command opens the modal wizard and returns only once it closes, so both runnables
		// have run before the checks below.
		item.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
		page.hideView(view);

		assertEquals(List.of("GeneratePage1", "SelectLibraries", "GeneratePage2", "GeneratePage3", "GeneratePage4"), pages);
		assertEquals(List.of("20"), priority);
		// Finish stores the target and version joined by a space.
		assertEquals("Linux 2.4.x or Greater", pref.getSetting("OS_TARGET_NAME"));
		assertEquals(List.of("OS_Create_Task"), usedApis);
		// Column 0 holds the level and column 1 the title. The refusal ends the run after the
		// target directory step.
		assertEquals(List.of("Info Create Target Directory", "Error License Check"), report);
		// The destination made for app is removed after the refusal.
		assertFalse(new File(destination.toFile(), "app").exists());
	}

	/**
	 * Page 1 shows the rows of the chosen target and completes only on an absolute destination.
	 */
	@Test
	public void pageOneShowsTheTargetsRowsAndWantsAnAbsoluteDestination() throws Exception {
		IProject app = cProject("app", "exe");
		WizardDialog dialog = createdWizard(app);
		try {
			GeneratePage1 page1 = (GeneratePage1) dialog.getCurrentPage();
			Combo target = null;
			Text destinationText = null;
			for (Combo combo : find(dialog.getShell(), Combo.class))
				if ("Target".equals(combo.getData("macro")))
					target = combo;
			for (Text text : find(dialog.getShell(), Text.class))
				if ("Destination Path".equals(text.getData("macro")))
					destinationText = text;
			String[] rows = { "Architecture", "SMP", "Resource Protection under SMP", "Target Hardware" };
			// Nucleus shows none of these rows; each other target shows only its own.
			String[][] shown = { { "Nucleus", "" }, { "VxWorks", "SMP Architecture Target Hardware" },
					{ "Linux", "Architecture Resource Protection under SMP Target Hardware" } };
			for (String[] targetRows : shown) {
				target.select(target.indexOf(targetRows[0]));
				target.notifyListeners(SWT.Selection, new Event());
				List<String> visible = new ArrayList<String>();
				// Trimmed, because label text may carry padding.
				for (Label label : find(dialog.getShell(), Label.class))
					if (Arrays.asList(rows).contains(label.getText().trim()) && label.getVisible())
						visible.add(label.getText().trim());
				assertEquals(targetRows[1], String.join(" ", visible), targetRows[0]);
			}

			// An empty path and a relative path get the same message.
			for (String path : new String[] { "", "relative/out" }) {
				destinationText.setText(path);
				assertEquals("Please specify the destination directory.", page1.getErrorMessage(), path);
				assertFalse(page1.isPageComplete());
			}
			destinationText.setText(destination.toString());
			assertNull(page1.getErrorMessage());
			assertTrue(page1.isPageComplete());
		} finally {
			dialog.close();
		}
	}

	/** With the C/C++ Projects view closed, the pop-up item names no project. */
	@Test
	public void theItemNamesNoProjectWithTheProjectsViewClosed() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView("org.eclipse.cdt.ui.CView");
		if (view != null)
			page.hideView(view);
		Menu menu = new Menu(page.getWorkbenchWindow().getShell());
		try {
			// Fills from index 0, so the item is the menu's first.
			new AppCOECompoundContributionItem().fill(menu, 0);
			// With no view open, no project is selected and the quotes stay empty.
			assertEquals("Generate Optimized Target Code for ''", menu.getItem(0).getText());
		} finally {
			menu.dispose();
		}
	}

	/**
	 * Page 1 completes only once a version is chosen (the stored one is not offered), and keeps
	 * the hardware the user chose while another field changes.
	 */
	@Test
	public void pageOneWantsAVersionAndKeepsTheChosenHardware() throws Exception {
		IProject app = cProject("app", "exe");
		AppCOEPreferences pref = new AppCOEPreferences(app);
		pref.setSetting("Target", "Linux");
		// A version the file does not hold for Linux, so the page offers none and wants a choice.
		pref.setSetting("Version", "1.0");
		pref.setSetting("Destination Path", destination.toString());
		WizardDialog dialog = createdWizard(app);
		try {
			GeneratePage1 page1 = (GeneratePage1) dialog.getCurrentPage();
			assertEquals("Please select a target version.", page1.getErrorMessage());
			assertFalse(page1.isPageComplete());
			choose(dialog.getShell(), "Version", "2.4.x or Greater");
			assertTrue(page1.isPageComplete());

			// Hardware is chosen first, then another field changes; the combo must keep ARM.
			choose(dialog.getShell(), "OS_LINUX_TARGET", "ARM");
			for (Text text : find(dialog.getShell(), Text.class))
				if ("Destination Path".equals(text.getData("macro")))
					text.setText(destination.resolve("out").toString());
			for (Combo combo : find(dialog.getShell(), Combo.class))
				if ("OS_LINUX_TARGET".equals(combo.getData("macro")))
					assertEquals("ARM", combo.getText());
		} finally {
			dialog.close();
		}
	}
}
