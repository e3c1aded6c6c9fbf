/*
 * Builds throwaway managed-build C projects in the workspace and checks which of them
 * WorkspaceLibraryProjects reports as libraries linked by another project. cProject writes each
 * project's .cproject by hand, with a linker option listing plain library names. Each test then
 * points WorkspaceLibraryProjects at the linking project and compares the names it reads and the
 * projects it matches. Every project made is recorded and deleted after each test, so the next
 * test can reuse the same names.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import valtetix.appcoe.generation.core.WorkspaceLibraryProjects;

public class HeadlessWorkspaceLibraryProjectsTest {

	/**
	 * Every project a test created, in creation order; deleteProjects empties the workspace of
	 * them so names such as "app" and "shapes" are free again.
	 */
	private final List<IProject> projects = new ArrayList<IProject>();

	@AfterEach
	public void deleteProjects() throws Exception {
		// With force set to true, files that changed on disk behind the workspace do not stop the
		// delete.
		for (IProject project : projects)
			project.delete(true, null);
	}

	/**
	 * A managed-build C project whose .cproject configuration builds an artefact of the given type
	 * ("exe", "sharedLib", "staticLib") and name, with a C compiler and a C linker linking the libraries.
	 */
	private IProject cProject(String name, String artefactType, String artifactName, String... libs) throws Exception {
		// Only a handle: the project does not exist until create and cannot be read until open.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Only the C nature is set here; the managed build data comes from the .cproject file
		// written below.
		description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" });
		project.setDescription(description, null);
		String values = "";
		// One listOptionValue per library name; with no names the linker option stays empty. For
		// example, "shapes" and "m" give two entries.
		for (String lib : libs)
			values += "<listOptionValue builtIn=\"false\" value=\"" + lib + "\"/>";
		// For "app" built as "exe" the id is cdt.managedbuild.config.gnu.exe.debug.app; it also
		// prefixes the folder, toolchain and tool ids, so each project's ids differ.
		String cfg = "cdt.managedbuild.config.gnu." + artefactType + ".debug." + name;
		String cproject = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<?fileVersion 4.0.0?>"
				+ "<cproject storage_type_id=\"org.eclipse.cdt.core.XmlProjectDescriptionStorage\">"
				+ "<storageModule moduleId=\"org.eclipse.cdt.core.settings\"><cconfiguration id=\"" + cfg + "\">"
				+ "<storageModule buildSystemId=\"org.eclipse.cdt.managedbuilder.core.configurationDataProvider\" id=\"" + cfg
				+ "\" moduleId=\"org.eclipse.cdt.core.settings\" name=\"Debug\"/>"
				+ "<storageModule moduleId=\"cdtBuildSystem\" version=\"4.0.0\"><configuration artifactName=\"" + artifactName
				+ "\" buildArtefactType=\"org.eclipse.cdt.build.core.buildArtefactType." + artefactType + "\" id=\"" + cfg + "\" name=\"Debug\">"
				+ "<folderInfo id=\"" + cfg + ".\" name=\"/\" resourcePath=\"\"><toolChain id=\"" + cfg + ".toolchain\" name=\"Linux GCC\">"
				+ "<tool id=\"" + cfg + ".compiler\" name=\"GCC C Compiler\">"
				+ "<inputType id=\"cdt.managedbuild.tool.gnu.c.compiler.input." + name + "\"/></tool>"
				+ "<tool id=\"" + cfg + ".linker\" name=\"GCC C Linker\">"
				+ "<option id=\"gnu.c.link.option.libs." + name + "\" valueType=\"libs\">" + values + "</option>"
				+ "<inputType id=\"cdt.managedbuild.tool.gnu.c.linker.input." + name + "\"/></tool>"
				+ "</toolChain></folderInfo></configuration></storageModule></cconfiguration></storageModule></cproject>";
		// The configuration is written after the nature is set; force true writes it even if the
		// file system and workspace disagree.
		project.getFile(".cproject").create(new ByteArrayInputStream(cproject.getBytes(StandardCharsets.UTF_8)), true, null);
		projects.add(project);
		return project;
	}

	/**
	 * The linker's library entries name workspace libraries by artifact, the library's build macros
	 * resolved: an executable's artifact or an unlinked library does not count.
	 */
	@Test
	public void findsTheLinkedLibraryProjectsOnly() throws Exception {
		// app links "shapes" (a workspace library), "m" (no project of that name) and "tool" (an
		// executable project).
		IProject app = cProject("app", "exe", "${ProjName}", "shapes", "m", "tool");
		// The artifact name is the macro ${ProjName}, which must resolve to "shapes" for the link
		// entry to match.
		IProject shapes = cProject("shapes", "sharedLib", "${ProjName}");
		// A static library that app never links, so it must not be reported.
		cProject("colors", "staticLib", "colors");
		cProject("tool", "exe", "tool");

		WorkspaceLibraryProjects libs = new WorkspaceLibraryProjects(app);
		// The names come back as the linker lists them, including ones with no project behind
		// them.
		assertEquals(List.of("shapes", "m", "tool"), libs.getIncludedLibraryNames());
		// Of the three names only shapes is a library project: m has no project and tool builds an
		// executable.
		assertEquals(List.of(shapes), libs.getIncludedLibraries());
		assertTrue(libs.hasIncludedWorkspaceLibraries());
		// shapes links nothing, so it has no included workspace libraries.
		assertFalse(new WorkspaceLibraryProjects(shapes).hasIncludedWorkspaceLibraries());
	}

	/** A general project in the workspace, without managed build information, is no library. */
	@Test
	public void aGeneralProjectIsNoLibrary() throws Exception {
		IProject app = cProject("app", "exe", "app", "shapes");
		IProject shapes = cProject("shapes", "staticLib", "shapes");
		// docs gets no nature and no .cproject, so it has no managed build information at all.
		IProject docs = ResourcesPlugin.getWorkspace().getRoot().getProject("docs");
		docs.create(null);
		docs.open(null);
		projects.add(docs);
		assertEquals(List.of(shapes), new WorkspaceLibraryProjects(app).getIncludedLibraries());
	}
}
