package valtetix.appcoe.project.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.generation.Activator;
import valtetix.appcoe.generation.core.WorkspaceLibraryProjects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * AppCOE helpers on a workspace project: the updater of its AppCOE specific build settings, and
 * whether it was set up with the OS Abstractor.
 */
public class IProjectUtilities {
	/** The setting that includes each interface product, and the product in target.xml. */
	private static final String[][] PRODUCTS = { { "INCLUDE_OS_POSIX", "POSIX_INTERFACE" },
			{ "INCLUDE_OS_NUCLEUS", "NUCLEUS_INTERFACE" }, { "INCLUDE_OS_NUCLEUS_NET", "NUCLEUS_NET_INTERFACE" },
			{ "INCLUDE_OS_THREADX", "THREADX_INTERFACE" }, { "INCLUDE_OS_VXWORKS", "VXWORKS_INTERFACE" },
			{ "INCLUDE_OS_PSOS", "PSOS_INTERFACE" }, { "INCLUDE_OS_PSOS_CLASSIC", "PSOS_CLASSIC_INTERFACE" },
			{ "INCLUDE_OS_UITRON", "UITRON_INTERFACE" }, { "INCLUDE_OS_WINDOWS", "WINDOWS_INTERFACE" },
			{ "INCLUDE_OS_FREERTOS", "FREERTOS_INTERFACE" }, { "INCLUDE_OS_UCOS", "UCOS_INTERFACE" },
			{ "INCLUDE_OS_VRTX", "VRTX_INTERFACE" }, { "INCLUDE_OS_QNX", "QNX_INTERFACE" },
			{ "INCLUDE_OS_RTLINUX", "RTLINUX_INTERFACE" }, { "INCLUDE_OS_FILE", "ANSI_INTERFACE" },
			{ "INCLUDE_OS_BSD", "BSD_INTERFACE" } };

	/**
	 * Returns the updater of the project's .cproject. Include paths are those target.xml gives for
	 * the target and interface products the project's settings include, library paths the AppCOE
	 * library folder /lib/&lt;os&gt;/&lt;arch&gt;/&lt;toolset&gt;; both are written workspace-rooted, as the
	 * generated CDT projects write them, and a path the option already holds is not added again.
	 */
	public static IProjectSettingsUpdater getUpdater(final IProject project) {
		return new IProjectSettingsUpdater() {
			public void setCompilerSettings(String toolName) throws CoreException {
				AppCOEPreferences pref = new AppCOEPreferences(project);
				TargetXML targetxml = TargetXML.getInstance();
				ArrayList<String> paths = new ArrayList<String>();
				// Comparing from the constant means a missing setting counts as not included
				// instead of throwing, unlike Product.
				if ("OS_TRUE".equals(pref.getSetting("INCLUDE_OS_ABSTRACTOR")))
					addAll(paths, targetxml.getIncludePaths(pref.getSetting("Target"), pref.getSetting("Version")));
				for (String[] product : PRODUCTS) {
					if ("OS_TRUE".equals(pref.getSetting(product[0])))
						addAll(paths, targetxml.getIncludePaths(product[1], "INTERFACE"));
				}
				addPaths(project, toolName, "includePath", paths);
			}

			public void setLibSettings(String toolName) throws CoreException {
				addPaths(project, toolName, "libPaths", new WorkspaceLibraryProjects(project).getLibraryPaths());
			}
		};
	}

	/**
	 * True when the project was set up with the OS Abstractor (setting INCLUDE_OS_ABSTRACTOR is
	 * OS_TRUE): its Ada run-time is then the abstractor one.
	 */
	public static boolean isAbstractorProject(IProject project) {
		return "OS_TRUE".equals(new AppCOEPreferences(project).getSetting("INCLUDE_OS_ABSTRACTOR"));
	}

	/**
	 * target.xml has no paths for a name it does not hold.
	 */
	private static void addAll(List<String> paths, List<String> more) {
		if (more != null)
			paths.addAll(more);
	}

	/**
	 * Appends each path, as "${workspace_loc}${DirectoryDelimiter}..." in double quotes, to the
	 * options of the given valueType of every tool whose name ends with toolName ("GCC C Compiler"
	 * for "C Compiler", but not "GCC C++ Compiler"), in all configurations, and saves the file.
	 */
	private static void addPaths(IProject project, String toolName, String valueType, List<String> paths)
			throws CoreException {
		IFile file = project.getFile(".cproject");
		try {
			Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.getContents());
			XPath xPath = XPathFactory.newInstance().newXPath();
			NodeList tools = dom.getElementsByTagName("tool");
			for (int i = 0; i < tools.getLength(); i++) {
				if (!((Element) tools.item(i)).getAttribute("name").endsWith(toolName))
					continue;
				// valueType and each value are put between single quotes in the expression. A
				// single quote inside either makes the expression invalid, and the update then
				// fails with a CoreException.
				NodeList options = (NodeList) xPath.evaluate(
						"option[@valueType='" + valueType + "']", tools.item(i), XPathConstants.NODESET);
				for (int j = 0; j < options.getLength(); j++) {
					Element option = (Element) options.item(j);
					for (String path : paths) {
						// For example, "a\b" on Windows becomes "a/b" and then
						// "${DirectoryDelimiter}a${DirectoryDelimiter}b". The leading delimiter
						// below makes it workspace-rooted.
						path = path.replace(File.separatorChar, '/').replace("/", "${DirectoryDelimiter}");
						if (!path.startsWith("${DirectoryDelimiter}"))
							path = "${DirectoryDelimiter}" + path;
						String value = "\"${workspace_loc}" + path + "\"";
						// The check sees entries appended earlier in this loop, so a path listed
						// twice is added once. Only the exact quoted string is compared, so the
						// same folder written another way is added again.
						if (((NodeList) xPath.evaluate("listOptionValue[@value='" + value + "']", option,
								XPathConstants.NODESET)).getLength() > 0)
							continue;
						Element entry = dom.createElement("listOptionValue");
						entry.setAttribute("builtIn", "false");
						entry.setAttribute("value", value);
						option.appendChild(entry);
					}
				}
			}
			// The file is written only after every tool has been handled. A failure before this
			// point leaves .cproject as it was; when nothing was added, the file is still
			// rewritten.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(dom), new StreamResult(out));
			// FORCE writes even if the workspace is out of sync with the file system. KEEP_HISTORY
			// keeps the previous content in local history.
			file.setContents(new ByteArrayInputStream(out.toByteArray()), IResource.FORCE | IResource.KEEP_HISTORY, null);
		} catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException
				| TransformerException e) {
			// Parse, XPath and transform failures all surface as one CoreException naming the
			// file. A failure from getContents or setContents is already a CoreException and
			// passes through unwrapped.
			throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID,
					"Could not update " + file.getFullPath(), e));
		}
	}
}
