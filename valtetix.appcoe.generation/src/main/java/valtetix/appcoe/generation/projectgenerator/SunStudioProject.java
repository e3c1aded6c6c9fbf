/*
 * Builds a C project description in the nbproject folder under dest_path, starting from XML
 * templates held in the plugin bundle under relativePath. Each template is parsed into a DOM,
 * edited through XPath lookups and written back with an indenting serializer. Create writes
 * project.xml, renamed after the Eclipse project, and copies the Makefile.
 * modifyAndCopyConfigurationsFile fills configurations.xml with symbols, include paths and entries
 * for the .c and .h files found by walking dest_path. The owner field is set from the parsed
 * configurations document, and addLogicalEntries relies on it, so that method only works after the
 * parse.
 */
package valtetix.appcoe.generation.projectgenerator;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.generation.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class SunStudioProject extends Project {

	/**
	 * Bundle folder holding the template nbproject files and the Makefile; it is joined directly
	 * with "nbproject/", so it keeps its trailing slash.
	 */
	private String			relativePath	= "/DefaultFiles/SunStudio/";
	private String			source			= ".c";
	private String			header			= ".h";
	/**
	 * Document that every new element and attribute is created from; nodes must come from the same
	 * document they are appended to, so it is reassigned on each configurations parse.
	 */
	private Document		owner;

	protected SunStudioProject(final SubProgressMonitor monitor, final IProject project) {
		super(monitor, project);
	}

	/**
	 * Only project.xml and the Makefile are written here; configurations.xml needs an OS target
	 * and is produced by a separate call.
	 */
	public void Create() throws AppCOEException {

		final Bundle bundle = Activator.getDefault().getBundle();

		modifyAndCopyProjectFile();
		FileUtil.copyFile(bundle, relativePath, dest_path, "Makefile", null);
	}

	protected void modifyAndCopyConfigurationsFile(final String osTarget) throws AppCOEException {
		final String fName = "configurations.xml";
		// get the configurations file from DefaultFile template folder
		final URL url = Activator.getDefault().getBundle().getEntry(relativePath + "nbproject/" + fName);
		Document dom;

		try {
			dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());
			// Set before any element is created, because addLogicalEntries and the loops below
			// build every node through owner.
			owner = dom.getDocumentElement().getOwnerDocument();
			final XPath xPath = XPathFactory.newInstance().newXPath();
			XPathExpression xPathExpression = xPath.compile("//cCompilerTool");
			NodeList nodeList = (NodeList) xPathExpression.evaluate(dom, XPathConstants.NODESET);
			for (int i = 0; i < nodeList.getLength(); i++) {
				final Node node = nodeList.item(i);
				for (String opt : getSymbols()) {
					// Any symbol mentioning OS_TARGET is replaced by the given target, so
					// "OS_TARGET=old" with osTarget "x86" is written as "OS_TARGET=x86"; other
					// symbols pass through unchanged.
					if (opt.contains("OS_TARGET")) {
						opt = "OS_TARGET=" + osTarget;
					}
					final Element elementPreprocessor = owner.createElement("preprocessor");
					// Set a text node that will hold the text.
					final Text preprocessorText = owner.createTextNode(opt);
					// Add the text to preprocessor element.
					elementPreprocessor.appendChild(preprocessorText);
					// Add the preprocessor element to the node
					node.appendChild(elementPreprocessor);
				}
				xPath.reset();
				xPathExpression = xPath.compile(".//includeDirectories");
				// The search starts at node, so each compiler tool gets the include paths in its own
				// includeDirectories. A compiler tool without one gives null here.
				final Node nodeIncludes = (Node) xPathExpression.evaluate(node, XPathConstants.NODE);
				for (String opt : getIncludePaths()) {
					final Element elementdirectoryPath = owner.createElement("directoryPath");
					// Set a text node that will hold the text.
					final Text directoryPathText = owner.createTextNode(opt);
					// Add the text to directoryPath element.
					elementdirectoryPath.appendChild(directoryPathText);
					// Add the directoryPath element to the includes node

					nodeIncludes.appendChild(elementdirectoryPath);
				}
			}
			xPath.reset();
			// Add item tags for each header and source file.
			xPathExpression = xPath.compile("//confs/conf");
			nodeList = (NodeList) xPathExpression.evaluate(dom, XPathConstants.NODESET);
			for (int i = 0; i < nodeList.getLength(); i++) {
				final Node node = nodeList.item(i);
				for (String opt : getHeaderEntries(dest_path)) {
					final Element elementItem = owner.createElement("item");
					final Attr pathAttr = owner.createAttribute("path");
					pathAttr.setNodeValue(opt);
					elementItem.setAttributeNode(pathAttr);
					final Element elementItemTool = owner.createElement("itemTool");
					// Set a text node that will hold the text.
					final Text itemToolText = owner.createTextNode("3");
					// Add the text to itemTool element.
					elementItemTool.appendChild(itemToolText);
					elementItem.appendChild(elementItemTool);
					// Add the item element to the node
					node.appendChild(elementItem);
				}

				for (String opt : getSourceEntries(dest_path)) {
					final Element elementItem = owner.createElement("item");
					final Attr pathAttr = owner.createAttribute("path");
					pathAttr.setNodeValue(opt);
					elementItem.setAttributeNode(pathAttr);
					final Element elementItemTool = owner.createElement("itemTool");
					// Set a text node that will hold the text.
					final Text itemToolText = owner.createTextNode("0");
					// Add the text to itemTool element.
					elementItemTool.appendChild(itemToolText);
					elementItem.appendChild(elementItemTool);
					// Add the item element to the node
					node.appendChild(elementItem);
				}
			}

			xPath.reset();
			// Only the first HeaderFiles folder is filled; the header and source folders each get
			// a separate tree walk filtered by their own extension.
			xPathExpression = xPath.compile("//logicalFolder[@name='HeaderFiles']");
			final Node nodeLogicalHeader = (Node) xPathExpression.evaluate(dom, XPathConstants.NODE);
			addLogicalEntries(nodeLogicalHeader, new File(dest_path), header);

			xPath.reset();
			xPathExpression = xPath.compile("//logicalFolder[@name='SourceFiles']");
			final Node nodeLogicalSource = (Node) xPathExpression.evaluate(dom, XPathConstants.NODE);
			addLogicalEntries(nodeLogicalSource, new File(dest_path), source);

			// Generate the configurations file
			final String destDir = dest_path + FS + "nbproject";
			// mkdir creates only the final nbproject level, so dest_path must already exist.
			File destDirFile = new File(destDir);
			if (!destDirFile.exists()) {
				destDirFile.mkdir();
			}
			final String destFilePath = destDir + FS + fName;

			final FileOutputStream fos = new FileOutputStream(destFilePath);
			// The third argument turns indenting off, and the next two calls turn it back on with
			// a one-space step.
			final OutputFormat format = new OutputFormat("xml", "UTF-8", false);
			format.setIndent(1);
			format.setIndenting(true);
			final XMLSerializer output = new XMLSerializer(fos, format);
			output.asDOMSerializer();
			output.serialize(dom);
			fos.close();

		} catch (final XPathExpressionException e) {
			// Every checked failure from parsing, XPath, DOM edits or file output is wrapped in
			// AppCOEException, so callers handle one exception type.
			throw new AppCOEException(e);
		} catch (final DOMException e) {
			throw new AppCOEException(e);
		} catch (final FileNotFoundException e) {
			throw new AppCOEException(e);
		} catch (final SAXException e) {
			throw new AppCOEException(e);
		} catch (final IOException e) {
			throw new AppCOEException(e);
		} catch (final ParserConfigurationException e) {
			throw new AppCOEException(e);
		}
	}

	/**
	 * Mirrors the directory tree under destPath as nested logicalFolder elements, adding an
	 * itemPath for each file ending in extn. Every subdirectory gets a folder, even when it holds
	 * no matching file. listFiles gives null when destPath is not a readable directory, and the
	 * loop then throws NullPointerException.
	 */
	private void addLogicalEntries(final Node parentFolder, final File destPath, final String extn) {
		final File[] paths = destPath.listFiles();
		for (final File opt : paths) {
			if (opt.isDirectory()) {
				Element logicalFolderElement = owner.createElement("logicalFolder");
				Attr attr = owner.createAttribute("name");
				final Attr displayNameAttr = owner.createAttribute("displayName");
				final Attr projectFilesAttr = owner.createAttribute("projectFiles");

				// The substring starts at the last separator, so the name keeps it: "/w/proj/src"
				// yields "/src".
				final String dirName = opt.getAbsolutePath().substring(opt.getAbsolutePath().lastIndexOf(FS));

				attr.setNodeValue(dirName);
				displayNameAttr.setNodeValue(dirName);
				projectFilesAttr.setNodeValue("true");

				logicalFolderElement.setAttributeNode(attr);
				logicalFolderElement.setAttributeNode(displayNameAttr);
				logicalFolderElement.setAttributeNode(projectFilesAttr);

				parentFolder.appendChild(logicalFolderElement);
				// Recursing with the new element nests deeper directories inside this folder.
				addLogicalEntries(logicalFolderElement, opt, extn);
			} else if (opt.getName().endsWith(extn)) {
				final Element itemPathElement = owner.createElement("itemPath");
				// Cuts dest_path and one separator off the absolute path, which assumes dest_path
				// is itself absolute: with dest_path "/w/proj", "/w/proj/src/a.c" becomes
				// "src/a.c".
				final String extraPath = opt.getAbsolutePath().substring(dest_path.length() + 1);
				// Set a text node that will hold the text.
				final Text itemPathText = owner.createTextNode(extraPath);
				// Add the text to itemPath element.
				itemPathElement.appendChild(itemPathText);
				parentFolder.appendChild(itemPathElement);
			}
		}
	}

	/**
	 * Collects every .c file under destPath at any depth, in listFiles order, which is
	 * unspecified.
	 */
	private ArrayList<String> getSourceEntries(final String destPath) {
		final ArrayList<String> list = new ArrayList<String>();
		final File path = new File(destPath);
		final File[] paths = path.listFiles();
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].isDirectory()) {
				list.addAll(getSourceEntries(paths[i].getAbsolutePath()));

			} else if (paths[i].getName().endsWith(".c")) {
				// getPath keeps the form of the walked directory: files at the top level are
				// prefixed with destPath as given, while deeper files carry absolute paths from
				// the recursive call.
				list.add(paths[i].getPath());
			}
		}
		return list;
	}

	/**
	 * Same walk as getSourceEntries, for .h files.
	 */
	private ArrayList<String> getHeaderEntries(final String destPath) {
		final ArrayList<String> list = new ArrayList<String>();
		final File path = new File(destPath);
		final File[] paths = path.listFiles();
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].isDirectory()) {
				list.addAll(getHeaderEntries(paths[i].getAbsolutePath()));

			} else if (paths[i].getName().endsWith(".h")) {
				list.add(paths[i].getPath());
			}
		}
		return list;
	}

	/**
	 * Replaces the name text in the project.xml template with the Eclipse project name and writes
	 * the result to the nbproject folder under dest_path.
	 */
	private void modifyAndCopyProjectFile() throws AppCOEException {
		final String fName = "project.xml";
		// get the project file from DefaultFile template folder
		final URL url = Activator.getDefault().getBundle().getEntry(relativePath + "nbproject/" + fName);
		Document dom;

		try {
			dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());

			final XPath xPath = XPathFactory.newInstance().newXPath();
			// text() selects the text node inside name, so setNodeValue swaps only the text; NODE
			// returns the first match in document order.
			final XPathExpression xPathExpression = xPath.compile("//project/configuration/data/name/text()");

			final Node node = (Node) xPathExpression.evaluate(dom, XPathConstants.NODE);
			node.setNodeValue(project.getName());
			final String destDir = dest_path + FS + "nbproject";
			final File destDirFile = new File(destDir);
			// As with the configurations file, only the last directory level is created here.
			if (!destDirFile.exists()) {
				destDirFile.mkdir();
			}
			final String destFilePath = destDir + FS + fName;

			final FileOutputStream fos = new FileOutputStream(destFilePath);
			final OutputFormat format = new OutputFormat("xml", "UTF-8", false);
			format.setIndent(1);
			format.setIndenting(true);
			final XMLSerializer output = new XMLSerializer(fos, format);
			output.asDOMSerializer();
			output.serialize(dom);
			fos.close();

		} catch (final XPathExpressionException e) {
			throw new AppCOEException(e);
		} catch (final DOMException e) {
			throw new AppCOEException(e);
		} catch (final FileNotFoundException e) {
			throw new AppCOEException(e);
		} catch (final SAXException e) {
			throw new AppCOEException(e);
		} catch (final IOException e) {
			throw new AppCOEException(e);
		} catch (final ParserConfigurationException e) {
			throw new AppCOEException(e);
		}
	}
}
