package valtetix.appcoe.core.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * What each target OS, and each interface product, offers: versions, project types, licence ids
 * and the file names and paths of its code. Read once from target.xml at this bundle's root into
 * plain lists that never change after, so one shared instance serves the UI and the worker threads.
 * Names of targets and project types match exactly, version names ignoring case ("interface" is
 * asked for as "INTERFACE"). A name the file does not hold gives null.
 */
public class TargetXML {

	/**
	 * Built when the class loads. A missing or malformed target.xml is logged once and leaves the
	 * list empty, or filled up to the failing element.
	 */
	private static final TargetXML instance = new TargetXML();

	/**
	 * A target or product: its attributes, its versions and its project types, in file order.
	 */
	private static class Target {
		Map<String, String> attributes;
		List<Version> versions = new ArrayList<Version>();
		List<Map<String, String>> projects = new ArrayList<Map<String, String>>();
	}

	/**
	 * A version of a target: its attributes and its paths relative to the encrypted root.
	 */
	private static class Version {
		Map<String, String> attributes;
		List<String> includePaths = new ArrayList<String>();
		List<String> sourcePaths = new ArrayList<String>();
	}

	private final List<Target> targets = new ArrayList<Target>();

	private TargetXML() {
		try {
			// Read through this class's loader, from this bundle's root. A missing resource fails
			// below and is only logged.
			InputStream in = TargetXML.class.getClassLoader().getResourceAsStream("target.xml");
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				// Only direct children are read at each level, so elements nested anywhere else
				// are ignored.
				for (Element t : children(root, "target")) {
					Target target = new Target();
					target.attributes = attributes(t);
					for (Element v : children(t, "version")) {
						Version version = new Version();
						version.attributes = attributes(v);
						for (Element p : children(v, "includepath")) {
							// Trimmed so whitespace around a path in the file does not reach the
							// resolved folder name.
							version.includePaths.add(p.getTextContent().trim());
						}
						for (Element p : children(v, "sourcepath")) {
							version.sourcePaths.add(p.getTextContent().trim());
						}
						target.versions.add(version);
					}
					for (Element p : children(t, "project")) {
						target.projects.add(attributes(p));
					}
					targets.add(target);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, parser setup included, is only logged; lookups then answer null and the
			// count is zero or partial.
			new AppCOEException(e);
		}
	}

	/**
	 * @return the shared instance
	 */
	public static TargetXML getInstance() {
		return instance;
	}

	/**
	 * @return the number of targets, products and other entries in the file
	 */
	public int getTargetCount() {
		return targets.size();
	}

	/**
	 * @param index position in file order
	 * @return the name of the entry at index
	 */
	public String getTargetName(int index) {
		// Throws outside 0 to getTargetCount()-1, and gives null for an entry without a name
		// attribute.
		return targets.get(index).attributes.get("name");
	}

	/**
	 * @return the version names of the target in file order, a new list on every call
	 */
	public LinkedList<String> getVersions(String target) {
		Target t = find(target);
		if (t == null) {
			return null;
		}
		LinkedList<String> names = new LinkedList<String>();
		for (Version v : t.versions) {
			names.add(v.attributes.get("name"));
		}
		return names;
	}

	/**
	 * @return the display names of the target's project types in file order, a new list on every
	 *         call
	 */
	public LinkedList<String> getProjects(String target) {
		Target t = find(target);
		if (t == null) {
			return null;
		}
		LinkedList<String> names = new LinkedList<String>();
		for (Map<String, String> p : t.projects) {
			names.add(p.get("name"));
		}
		return names;
	}

	/**
	 * Only the exact text "true" counts; a missing target, version or attribute gives false.
	 */
	public boolean getSupportsKernelMode(String target, String version) {
		return "true".equals(versionAttribute(target, version, "kernelmode"));
	}

	/**
	 * @return the fully qualified name of the class that writes the project type's files
	 */
	public String getProjectBuilderClass(String target, String project) {
		return projectAttribute(target, project, "class");
	}

	/**
	 * @return the toolset folder name of the project type in the library paths
	 */
	public String getProjectToolsetPathName(String target, String project) {
		return projectAttribute(target, project, "toolset");
	}

	/**
	 * @return the target's licence index, the first digits of its feature keys
	 */
	public String getTargetLicense(String target) {
		Target t = find(target);
		return t == null ? null : t.attributes.get("license");
	}

	/**
	 * @return the version's licence digit, which follows the target's in the feature keys
	 */
	public String getVersionLicense(String target, String version) {
		return versionAttribute(target, version, "license");
	}

	/**
	 * @return the folders, relative to the encrypted root, that hold the version's sources; a new
	 *         list on every call
	 */
	public LinkedList<String> getSourcePaths(String productOrTarget, String version) {
		Version v = findVersion(productOrTarget, version);
		return v == null ? null : new LinkedList<String>(v.sourcePaths);
	}

	/**
	 * @return the name of the API list in the target bundle's apis folder
	 */
	public String getApiListFileName(String productOrTarget, String version) {
		return versionAttribute(productOrTarget, version, "apilist");
	}

	/**
	 * @return the name of the generated source file
	 */
	public String getTargetFileName(String productOrTarget, String version) {
		return versionAttribute(productOrTarget, version, "targetfile");
	}

	/**
	 * @return the header that the generated source includes
	 */
	public String getIncludeName(String productOrTarget, String version) {
		return versionAttribute(productOrTarget, version, "include");
	}

	/**
	 * @return the folders, relative to the encrypted root, that hold the version's headers; a new
	 *         list on every call
	 */
	public LinkedList<String> getIncludePaths(String productOrTarget, String version) {
		Version v = findVersion(productOrTarget, version);
		return v == null ? null : new LinkedList<String>(v.includePaths);
	}

	/**
	 * @return the name of the library a project links for the product
	 */
	public String getLibName(String productOrTarget, String version) {
		return versionAttribute(productOrTarget, version, "libname");
	}

	/**
	 * @return the folder name of the version under the manuals folder
	 */
	public String getLibPath(String product, String version) {
		return versionAttribute(product, version, "libpath");
	}

	private Target find(String name) {
		for (Target t : targets) {
			// Every entry needs a name attribute or this throws; a null name finds nothing.
			if (t.attributes.get("name").equals(name)) {
				return t;
			}
		}
		return null;
	}

	private Version findVersion(String target, String version) {
		Target t = find(target);
		if (t != null) {
			for (Version v : t.versions) {
				// The only case-insensitive match in this class; a null version finds nothing.
				if (v.attributes.get("name").equalsIgnoreCase(version)) {
					return v;
				}
			}
		}
		return null;
	}

	private String versionAttribute(String target, String version, String attribute) {
		Version v = findVersion(target, version);
		return v == null ? null : v.attributes.get(attribute);
	}

	private String projectAttribute(String target, String project, String attribute) {
		Target t = find(target);
		if (t != null) {
			for (Map<String, String> p : t.projects) {
				// Project names match exactly, and every project needs a name attribute.
				if (p.get("name").equals(project)) {
					return p.get(attribute);
				}
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// getNodeName gives the qualified name, so a prefixed element such as x:target does
			// not match.
			if (n instanceof Element && n.getNodeName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Map<String, String> attributes(Element e) {
		Map<String, String> map = new HashMap<String, String>();
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return map;
	}
}
