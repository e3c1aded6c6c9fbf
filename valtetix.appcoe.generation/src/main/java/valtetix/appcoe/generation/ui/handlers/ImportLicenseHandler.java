/*
 * Imports a license file chosen by the user, then turns on clean and incremental builds for
 * licensed demo projects. execute copies the .lic file into a license folder under the install
 * location, runs the StartupActions decryption steps, and schedules a workspace job. That job
 * walks the workspace projects. For each open demo project of a matching nature whose user
 * libraries pass checkProjectLibs, it rewrites .project and .cproject through DOM parsing and
 * saveDom, then updates compiler and linker settings. A separate PDF path maps license indices to
 * Feature_1xx keys and decrypts the matching manual when that feature is present.
 */
package valtetix.appcoe.generation.ui.handlers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.core.util.PDFDecrypt;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.doc.Activator;
import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;
import valtetix.appcoe.project.core.IProjectSettingsUpdater;
import valtetix.appcoe.project.core.IProjectUtilities;
import valtetix.appcoe.startup.actions.StartupActions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ImportLicenseHandler extends AbstractHandler {
	/**
	 * Set by execute. copyFile uses its shell as the parent of the overwrite prompt, so copyFile
	 * must run after execute assigns it.
	 */
	private IWorkbenchWindow window;
	private static final String MESSAGE_DIALOG_TITLE = "AppCOE Optimized Target Code Generator";
	/**
	 * Recreated as an empty list on each successful import. checkProjectLibs in the scheduled job
	 * reads it, and a project passes only if each of its user library values is in this list.
	 */
	private ArrayList<String> licensedDemoProjs;
	/**
	 * Read only in the Solaris branch of decryptPDFs, where it picks the manuals subfolder.
	 */
	private TargetXML targetxml;
	private static final String DOT_PROJECT_NAME = ".project";
	private static final String DOT_CPROJECT_NAME = ".cproject";
	/**
	 * Hex text handed unchanged to each PDFDecrypt created in decryptCopyPdfs.
	 */
	private final static String PUBLIC_KEY = "308201B83082012C06072A8648CE3804"
			+ "01308201"
			+ "1F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400"
			+ "C31E3F80"
			+ "B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B80"
			+ "1D346FF2"
			+ "6660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6"
			+ "A8A6150F"
			+ "04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF2220319"
			+ "9DD14801"
			+ "C70215009760508F15230BCCB292B982A2EB840BF0581CF5028181"
			+ "00F7E1A085D69B3DDECBBCAB"
			+ "5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594F"
			+ "E671071081"
			+ "80B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3"
			+ "AE1E2BB3"
			+ "A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DF"
			+ "E15AE59F"
			+ "06928B665E807B552564014C3BFECF492A0381850002818100C4989"
			+ "1E228997A19" + "80276434CB12C9D57180BA2875CAC1C7EBDC5BB770"
			+ "3EE8E4B9"
			+ "F02C22020F37AA4F7B7DF32CAED016C9FC40FFCEEE8CA542A1919FCF52"
			+ "6F0D803B"
			+ "FB0283A0CDF9554043EE85B35402BDA26A1008B0E8E91622D70561A655"
			+ "7F6ABBDF" + "C6E5A0F700E344BF00827240ADA1A7837372ACB8193F"
			+ "20B615E9" + "1A32FE";
	private static final String ENCRYPTED_PDF_DIRECTORY_NAME = "enc_pdfs";
	/**
	 * Built per instance with the platform line separator, so the dialog shows the contact
	 * sentence on its own line.
	 */
	private final String LOCATE_DOCS_PATH_ERROR = new StringBuilder(
			"Could not locate the pdfs manuals directory.")
			.append(System.getProperty("line.separator"))
			.append("Please contact Acme Software for assistance.")
			.toString();
	/**
	 * File names of the encrypted manuals. getPDFs maps product names onto them, and
	 * decryptCopyPdfs resolves them under the manuals folder.
	 */
	private static final String MANUAL_OS_ABSTRACTOR = "OS_Abstractor_Interface_reference_Manual.pdf";
	private static final String MANUAL_PSOS_INTERFACE = "pSOS_Interface_Reference_Manual.pdf";
	private static final String MANUAL_VXWORKS_INTERFACE = "VxWorks_Interface_Reference_Manual.pdf";
	private static final String MANUAL_THREADX_INTERFACE = "Threadx_Interface_Reference_Manual.pdf";
	private static final String MANUAL_NUCLEUS_INTERFACE = "Nucleus_Interface_Reference_Manual.pdf";
	private static final String MANUAL_POSIX_INTERFACE = "POSIX_Interface_Reference_Manual.pdf";
	private static final String MANUAL_UITRON_INTERFACE = "micro-ITRON_Interface_reference_Manual.pdf";
	private static final String MANUAL_WINDOWS_INTERFACE = "Windows_Interface_Reference_Manual.pdf";
	private static final String MANUAL_FREERTOS_INTERFACE = "FreeRTOS_Interface_Reference_Manual.pdf";
	private static final String MANUAL_UCOS_INTERFACE = "UCOS_Interface_Reference_Manual.pdf";
	private static final String MANUAL_VRTX_INTERFACE = "VRTX_Interface_Reference_Manual.pdf";
	private static final String MANUAL_QNX_INTERFACE = "QNX_Interface_Reference_Manual.pdf";
	private static final String MANUAL_RTLINUX_INTERFACE = "RTLinux_Interface_Reference_Manual.pdf";
	private static final String MANUAL_RELEASE_NOTES = "Release_Notes.pdf";
	private static final String MANUAL_USER = "Application_Common_Operating_Environment_User_Manual.pdf";
	private static final String MANUAL_SYSTEM_CONFIG_GUIDE = "system_configuration_guide.pdf";

	public Object execute(ExecutionEvent event) throws ExecutionException {

		// The checked variant throws ExecutionException when there is no active window, so window
		// is non-null below.
		window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		FileDialog dialog = new FileDialog(window.getShell());
		String[] extensions = { "*.lic" };
		dialog.setFilterExtensions(extensions);
		dialog.setText("Choose .lic extension file to import");
		// open returns null when the user cancels the dialog, which ends the command with nothing
		// done.
		String path = dialog.open();

		if (path != null) {
			File inFile = new File(path);
			// The license is copied first, so the decryption steps and the job run only after it
			// is in place. A missing file or a declined overwrite skips all of them.
			if (inFile.exists())
				if (copyFile(inFile)) {
					// Reset before the job is scheduled because checkProjectLibs reads it from
					// inside the job.
					licensedDemoProjs = new ArrayList<String>();
					StartupActions libdec = new StartupActions(null);
					libdec.decryptLibs();
					libdec.decryptDefaultPDFs();
					libdec.decryptPDFs();
					// Schedules the job and returns at once; the build settings change later, on a
					// job thread.
					setCleanAndBuildOn();
				}

		}
		return null;
	}

	private void setCleanAndBuildOn() {
		// As a WorkspaceJob, the .project and .cproject writes and refreshes are batched into one
		// workspace operation.
		WorkspaceJob wj = new WorkspaceJob("Updating Build Settings") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor)
					throws CoreException {
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot root = workspace.getRoot();
				IProject[] projects = root.getProjects();
				// Total work is the project count. Only demo projects that pass the library check
				// report progress.
				monitor.beginTask("", projects.length);
				ArrayList<String> demos = new ArrayList<String>();

				// Only projects with exactly these names are touched, since contains compares
				// names case-sensitively.
				demos.add("demo_cross_os");
				demos.add("demo_posix");
				demos.add("demo_nucleus");
				demos.add("demo_threadx");
				demos.add("demo_psos");
				demos.add("demo_vxworks");
				demos.add("demo_uitron");
				demos.add("demo_windows");
				demos.add("demo_freertos");
				demos.add("demo_ucos");
				demos.add("demo_vrtx");
				demos.add("demo_qnx");
				demos.add("demo_rtlinux");
				demos.add("demo_ada_to_c");

				try {
					for (int i = 0; i < projects.length; i++) {
						// checkProjectLibs runs first for every project and parses its .cproject.
						// A project whose file cannot be read or parsed gets false and is skipped.
						if (checkProjectLibs(projects[i])) {
							if (demos.contains(projects[i].getName())) {

								// Closed demo projects are skipped but still count one unit of
								// work.
								if (projects[i].isOpen()) {
									if (projects[i]
											.hasNature("valtetix.appcoe.project.appcoecnature")
											|| projects[i].hasNature("valtetix.appcoe.ada.adacnature")) {
										monitor.setTaskName(new StringBuilder(
												"Updating Build Settings Of : ")
												.append(projects[i].getName())
												.toString());
										// Cancellation is checked once per project about to be
										// updated, so a cancel stops before that project's files
										// are rewritten.
										if (monitor.isCanceled())
											return Status.CANCEL_STATUS;
										// .project is rewritten first, then .cproject, then the
										// updater applies compiler and linker settings.
										// refreshLocal then reloads the project tree at full
										// depth.
										modifyDotProjectFile(projects[i]);
										modifyDotCProjectFile(projects[i]);
										updateProject(projects[i]);
										projects[i].refreshLocal(
												IResource.DEPTH_INFINITE,
												new SubProgressMonitor(monitor,
														1));
									}
								}
								monitor.worked(1);
							}
						}
					}
				} catch (Exception e) {
					monitor.done();
					return Status.CANCEL_STATUS;
				} finally {
					monitor.done();
				}
				monitor.done();
				return Status.OK_STATUS;
			}

			// C compiler and linker settings are applied to every updated project. Projects with
			// the appcoeccnature also get the C++ compiler and linker settings.
			private void updateProject(IProject project) {
				try {
					IProjectSettingsUpdater updater = IProjectUtilities
							.getUpdater(project);
					updater.setCompilerSettings("C Compiler");
					updater.setLibSettings("C Linker");
					if (project
							.hasNature("valtetix.appcoe.project.appcoeccnature")) {
						updater.setCompilerSettings("C++ Compiler");
						updater.setLibSettings("C++ Linker");
					}

				} catch (CoreException e) {
					new AppCOEException(e);
				}

			}

			// Sets enableCleanBuild and enabledIncrementalBuild to true on every builder element
			// in .cproject. setNamedItem replaces an attribute of the same name, so repeated
			// imports leave one copy of each. With no builder element, saveDom still rewrites the
			// file.
			private void modifyDotCProjectFile(IProject project) {
				try {
					IFile file = project.getFile(DOT_CPROJECT_NAME);
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// The parser rejects any DOCTYPE declaration, so a .cproject that carries one
					// fails with SAXException and is left unchanged.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					dbf.setIgnoringElementContentWhitespace(true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dom = db.parse(file.getContents());

					XPath xPath = XPathFactory.newInstance().newXPath();
					XPathExpression xPathExpression = xPath
							.compile("//builder");
					NodeList nodelist = (NodeList) xPathExpression.evaluate(
							dom, XPathConstants.NODESET);
					for (int i = 0; i < nodelist.getLength(); i++) {
						NamedNodeMap map = nodelist.item(i).getAttributes();
						// A fresh attribute node is created for each builder, because a DOM
						// attribute node can belong to only one element at a time.
						Node insert = dom.createAttribute("enableCleanBuild");
						insert.setNodeValue("true");
						map.setNamedItem(insert);
						insert = dom.createAttribute("enabledIncrementalBuild");
						insert.setNodeValue("true");
						map.setNamedItem(insert);

					}
					saveDom(dom, file);
				} catch (XPathExpressionException e) {
					new AppCOEException(e);
				} catch (DOMException e) {
					new AppCOEException(e);
				} catch (SAXException e) {
					new AppCOEException(e);
				} catch (IOException e) {
					new AppCOEException(e);
				} catch (ParserConfigurationException e) {
					new AppCOEException(e);
				} catch (CoreException e) {
					new AppCOEException(e);
				}

			}

			// XPathConstants.NODE returns the first triggers element in document order, so only
			// that element is changed. Its trigger list becomes clean, full and incremental.
			private void modifyDotProjectFile(IProject project) {
				try {
					IFile file = project.getFile(DOT_PROJECT_NAME);
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					dbf.setIgnoringElementContentWhitespace(true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dom = db.parse(file.getContents());

					XPath xPath = XPathFactory.newInstance().newXPath();
					XPathExpression xPathExpression = xPath
							.compile("//triggers");
					// With no triggers element the result is null, and setTextContent throws
					// NullPointerException. None of these catches handles it, so it reaches the
					// job's catch and ends the job.
					Node node = (Node) xPathExpression.evaluate(dom,
							XPathConstants.NODE);
					node.setTextContent("clean,full,incremental,");
					saveDom(dom, file);
				} catch (XPathExpressionException e) {
					new AppCOEException(e);
				} catch (DOMException e) {
					new AppCOEException(e);
				} catch (SAXException e) {
					new AppCOEException(e);
				} catch (IOException e) {
					new AppCOEException(e);
				} catch (ParserConfigurationException e) {
					new AppCOEException(e);
				} catch (CoreException e) {
					new AppCOEException(e);
				}

			}

			// Returns true when every user-added library in .cproject whose value starts with os
			// is in licensedDemoProjs. A project with no such library yields an empty list, which
			// containsAll accepts. Any parse, XPath or resource error falls through to false.
			private boolean checkProjectLibs(IProject project) {
				try {
					IFile file = project.getFile(DOT_CPROJECT_NAME);
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// A DOCTYPE in .cproject makes parse fail here, so the project returns false
					// and is skipped.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dom = db.parse(file.getContents());

					XPath xPath = XPathFactory.newInstance().newXPath();
					// For example, this selects <listOptionValue builtIn="false" value="oslib"/>
					// inside <option valueType="libs">. It skips built-in entries and values such
					// as "mylib".
					String exp = "//option[@valueType='libs']/listOptionValue[@builtIn='false'][starts-with(@value,'os')]";
					XPathExpression xPathExpression = xPath.compile(exp);
					NodeList nodeList = (NodeList) xPathExpression.evaluate(
							dom, XPathConstants.NODESET);
					ArrayList<String> projectLibs = new ArrayList<String>();
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						projectLibs.add(node.getAttributes()
								.getNamedItem("value").getNodeValue());
					}
					if (licensedDemoProjs.containsAll(projectLibs))
						return true;
				} catch (XPathExpressionException e) {
					new AppCOEException(e);
				} catch (DOMException e) {
					new AppCOEException(e);
				} catch (SAXException e) {
					new AppCOEException(e);
				} catch (IOException e) {
					new AppCOEException(e);
				} catch (ParserConfigurationException e) {
					new AppCOEException(e);
				} catch (CoreException e) {
					new AppCOEException(e);
				}
				return false;
			}

		};
		// The rule is the workspace root, so the job holds the whole workspace and no other job
		// can change resources while build files are rewritten.
		wj.setRule(ResourcesPlugin.getWorkspace().getRoot());
		wj.setPriority(Job.SHORT);
		// Marks the job as started by the user, so its progress is shown to them.
		wj.setUser(true);
		wj.schedule();
	}

	/**
	 * Serializes the whole DOM with indentation and replaces the file contents with the UTF-8
	 * bytes. FORCE writes even when the workspace copy is out of sync with disk. If the transform
	 * fails, setContents is never reached and the file keeps its old contents.
	 */
	private void saveDom(Document dom, IFile file) {
		try {
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(dom);
			trans.transform(source, result);
			file.setContents(new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.UTF_8)),
					IResource.FORCE, new NullProgressMonitor());
		} catch (TransformerConfigurationException e) {
			new AppCOEException(e);
		} catch (TransformerException e) {
			new AppCOEException(e);
		} catch (CoreException e) {
			new AppCOEException(e);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean copyFile(File inFile) {
		boolean success = false;
		String installLoc = Platform.getInstallLocation().getURL().getPath();
		File licenseDir = new File(installLoc, "license");
		// mkdir creates only the last folder, so the install location itself must already exist.
		if (!licenseDir.exists())
			licenseDir.mkdir();
		File outFile = null;
		outFile = new File(licenseDir, inFile.getName());

		boolean overwrite = true;
		// An existing file of the same name triggers a confirm dialog. Cancel returns false, which
		// makes execute skip decryption and the job.
		if (outFile.exists())
			overwrite = MessageDialog.openConfirm(window.getShell(),
					"License File Already Exists",
					"Do you want to over write the file?");
		if (overwrite) {
			FileUtil.copyFrom(inFile, outFile);
			success = true;
		}

		return success;
	}

	/**
	 * Looks up the encrypted manuals folder under the plugin folder and decrypts each manual whose
	 * license feature is present. The platform call with index 00 picks the OS Abstractor manual,
	 * and twelve interface calls follow with their own indices. If the folder is absent, an error
	 * dialog is shown instead.
	 */
	private void decryptPDFs() {

		Activator plugin = new Activator();
		String platform = Platform.getOS();
		File docsroot = null;
		// The path ends with a separator, but java.io.File drops trailing separators, so root
		// names the enc_pdfs folder itself.
		File root = new File(new StringBuilder(plugin.getPluginFolder()
				.toString()).append(File.separatorChar)
				.append(ENCRYPTED_PDF_DIRECTORY_NAME)
				.append(File.separatorChar).toString());

		if (root.exists()) { // checking for pdf root path
			if (platform.equals("win32"))
			{
				// On Windows and Linux the manuals sit directly in enc_pdfs. Only Solaris adds a
				// subfolder taken from targetxml.getLibPath.
				docsroot = new File(new StringBuilder().append(root)
						.append(File.separatorChar).toString());
				checkPDFsLicense(docsroot, "00", "Windows", "XP");
			} else if (platform.equals("linux")) {
				docsroot = new File(new StringBuilder().append(root)
						.append(File.separatorChar).toString());
				checkPDFsLicense(docsroot, "00", "Linux", "2.4.x or Greater");
			} else if (platform.equals("solaris")) {
				docsroot = new File(root, new StringBuilder(String.valueOf(targetxml
						.getLibPath("Solaris", "All"))).append(File.separatorChar)
						.toString());
				checkPDFsLicense(docsroot, "00", "Solaris", "All");
			}

			// POSIX Interface Reference Manual
			checkPDFsLicense(docsroot, "01", "POSIX_INTERFACE", "INTERFACE");
			// VxWORKS Interface
			checkPDFsLicense(docsroot, "04", "VXWORKS_INTERFACE", "INTERFACE");
			// PSOS Interface
			checkPDFsLicense(docsroot, "03", "PSOS_INTERFACE", "INTERFACE");
			// Nucleus Interface
			checkPDFsLicense(docsroot, "02", "NUCLEUS_INTERFACE", "INTERFACE");
			// Threadx Interface
			checkPDFsLicense(docsroot, "09", "THREADX_INTERFACE", "INTERFACE");
			// micro-ITRON Interface
			checkPDFsLicense(docsroot, "05", "UITRON_INTERFACE", "INTERFACE");
			// Windows Interface
			checkPDFsLicense(docsroot, "08", "WINDOWS_INTERFACE", "INTERFACE");

			// FreeRTOS Interface
			checkPDFsLicense(docsroot, "10", "FREERTOS_INTERFACE", "INTERFACE");

			// uC/OS Interface
			checkPDFsLicense(docsroot, "11", "UCOS_INTERFACE", "INTERFACE");

			// VRTX Interface
			checkPDFsLicense(docsroot, "12", "VRTX_INTERFACE", "INTERFACE");

			// QNX Interface
			checkPDFsLicense(docsroot, "13", "QNX_INTERFACE", "INTERFACE");

			// RT-Linux Interface
			checkPDFsLicense(docsroot, "14", "RTLINUX_INTERFACE", "INTERFACE");

		} else
			showMessage(LOCATE_DOCS_PATH_ERROR);

	}

	/**
	 * Maps licIndex to a feature key as Feature_1 plus the index: "00" gives Feature_100 and "04"
	 * gives Feature_104. A null feature, or a LicenseNotFoundException, leaves that manual
	 * encrypted.
	 */
	private void checkPDFsLicense(File root, String licIndex, String product,
			String version) {
		String feature_key = null;
		try {
			LicenseManagerClient manager = LicenseManagerClient.getInstance();
			if (licIndex.compareTo("00") == 0) {
				feature_key = "Feature_100";
			} else {
				feature_key = new StringBuilder("Feature_1").append(licIndex)
						.toString();
			}
			if (manager.getFeature(feature_key) != null) {
				decryptCopyPdfs(root, product);
			}
		} catch (LicenseNotFoundException e) {
			new AppCOEException(e);
		}

	}

	/**
	 * Decrypts only on win32, with input and output set to the same absolute path. Other
	 * platforms, and a missing folder, do nothing.
	 */
	private void decryptCopyPdfs(File pdf_root, String product) {

		String fileName = getPDFs(product);
		String platform = Platform.getOS();
		File docRoot = null;
		if (pdf_root.exists()) { // checking for pdf root path
			if (platform.equals("win32")) {
				docRoot = new File(pdf_root, fileName);
				PDFDecrypt pdf = new PDFDecrypt(PUBLIC_KEY,
						docRoot.getAbsolutePath(), docRoot.getAbsolutePath());
				pdf.decrypt();
			}
		}

	}

	/**
	 * Matching is exact and case-sensitive. Windows and Linux both map to the OS Abstractor
	 * manual, and any name not listed gives an empty file name.
	 */
	private String getPDFs(String product) {
		String fileName = "";

		if (product.equals("Windows") || product.equals("Linux")) {
			fileName = MANUAL_OS_ABSTRACTOR;
		} else if (product.equals("system_configuration_guide")) {
			fileName = MANUAL_SYSTEM_CONFIG_GUIDE;
		} else if (product.equals("Release_Notes")) {
			fileName = MANUAL_RELEASE_NOTES;
		} else if (product.equals("OS Porting")) {
			fileName = MANUAL_USER;
		} else if (product.equals("POSIX_INTERFACE")) {
			fileName = MANUAL_POSIX_INTERFACE;
		} else if (product.equals("NUCLEUS_INTERFACE")) {
			fileName = MANUAL_NUCLEUS_INTERFACE;
		} else if (product.equals("THREADX_INTERFACE")) {
			fileName = MANUAL_THREADX_INTERFACE;
		} else if (product.equals("VXWORKS_INTERFACE")) {
			fileName = MANUAL_VXWORKS_INTERFACE;
		} else if (product.equals("PSOS_INTERFACE")) {
			fileName = MANUAL_PSOS_INTERFACE;
		} else if (product.equals("UITRON_INTERFACE")) {
			fileName = MANUAL_UITRON_INTERFACE;
		} else if (product.equals("WINDOWS_INTERFACE")) {
			fileName = MANUAL_WINDOWS_INTERFACE;
		} else if (product.equals("FREERTOS_INTERFACE")) {
			fileName = MANUAL_FREERTOS_INTERFACE;
		} else if (product.equals("UCOS_INTERFACE")) {
			fileName = MANUAL_UCOS_INTERFACE;
		} else if (product.equals("VRTX_INTERFACE")) {
			fileName = MANUAL_VRTX_INTERFACE;
		} else if (product.equals("QNX_INTERFACE")) {
			fileName = MANUAL_QNX_INTERFACE;
		} else if (product.equals("RTLINUX_INTERFACE")) {
			fileName = MANUAL_RTLINUX_INTERFACE;
		}
		return fileName;
	}

	private void showMessage(String message) {
		// The null parent shell lets this dialog open without a window reference.
		MessageDialog.openInformation(null, MESSAGE_DIALOG_TITLE, message);
	}

}
