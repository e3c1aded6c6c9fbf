package valtetix.appcoe.startup.actions;

import java.io.File;
import java.io.IOException;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.core.util.PDFDecrypt;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.doc.Activator;
import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;
import valtetix.appcoe.target.TargetActivator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Start-up work once a licence is installed: for each licensed feature, the decoding copy of its
 * prebuilt libraries and of its manuals. A feature that is not licensed is skipped, and when no
 * licence can be found at all every step ends at once, without an error.
 */
public class StartupActions {
	private static final String PUBLIC_KEY = "308201B83082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A0381850002818100C49891E228997A1980276434CB12C9D57180BA2875CAC1C7EBDC5BB7703EE8E4B9F02C22020F37AA4F7B7DF32CAED016C9FC40FFCEEE8CA542A1919FCF526F0D803BFB0283A0CDF9554043EE85B35402BDA26A1008B0E8E91622D70561A6557F6ABBDFC6E5A0F700E344BF00827240ADA1A7837372ACB8193F20B615E91A32FE";
	/**
	 * Interface products: the code of their feature keys, their folder in the target content and
	 * their manual.
	 */
	private static final String[][] PRODUCTS = {
			{ "01", "posix_interface", "POSIX_Interface_Reference_Manual.pdf" },
			{ "02", "nucleus_interface", "Nucleus_Interface_Reference_Manual.pdf" },
			{ "03", "psos_interface", "pSOS_Interface_Reference_Manual.pdf" },
			{ "04", "vxworks_interface", "VxWorks_Interface_Reference_Manual.pdf" },
			{ "05", "uitron_interface", "micro-ITRON_Interface_reference_Manual.pdf" },
			{ "08", "windows_interface", "Windows_Interface_Reference_Manual.pdf" },
			{ "09", "threadx_interface", "Threadx_Interface_Reference_Manual.pdf" },
			{ "10", "freertos_interface", "FreeRTOS_Interface_Reference_Manual.pdf" },
			{ "11", "ucos_interface", "UCOS_Interface_Reference_Manual.pdf" },
			{ "12", "vrtx_interface", "VRTX_Interface_Reference_Manual.pdf" },
			{ "13", "qnx_interface", "QNX_Interface_Reference_Manual.pdf" },
			{ "14", "rtlinux_interface", "RTLinux_Interface_Reference_Manual.pdf" } };
	/** The manuals that come with the host's OS Abstractor licence (Feature_100). */
	private static final String[] DEFAULT_MANUALS = { "OS_Abstractor_Interface_reference_Manual.pdf",
			"system_configuration_guide.pdf", "Release_Notes.pdf",
			"Application_Common_Operating_Environment_User_Manual.pdf" };
	private static final String[] LIB_EXTENSIONS = { "a", "lib", "so", "dll" };

	private SubMonitor monitor;

	/**
	 * @param monitor progress of the caller, may be null
	 */
	public StartupActions(IProgressMonitor monitor) {
		// SubMonitor.convert accepts null and then returns a monitor that reports nothing, so
		// later calls need no null check.
		this.monitor = SubMonitor.convert(monitor);
	}

	/**
	 * The libraries the workspace's demo projects link, for the host's target ("Windows" on a
	 * win32 host, "Linux" otherwise): for each of its versions, the OS Abstractor's
	 * (Feature_&lt;t&gt;&lt;v&gt;00, folder cross_os_&lt;host&gt;) and each interface product's
	 * (Feature_&lt;t&gt;&lt;v&gt;&lt;pp&gt;) lib folder is decoded into the workspace's lib folder, the root of
	 * the AppCOE library paths /lib/&lt;os&gt;/&lt;arch&gt;/&lt;toolset&gt;.
	 */
	public void decryptLibs() {
		LicenseManagerClient manager = getManager();
		if (manager == null)
			return;
		// Any host other than win32, macOS included, uses the Linux target.
		String host = "win32".equals(Platform.getOS()) ? "Windows" : "Linux";
		File encrypted;
		try {
			encrypted = new File(FileLocator.toFileURL(TargetActivator.getDefault().getBundle().getEntry("/encrypted/")).getPath());
		} catch (IOException e) {
			new AppCOEException(e);
			// Without the encrypted folder there is nothing to decode, so no library is copied.
			return;
		}
		File dest = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("lib").toFile();
		FileUtil copier = new FileUtil(LIB_EXTENSIONS);
		TargetXML targetxml = TargetXML.getInstance();
		// For example, with target licence code "2" and version code "3", the OS Abstractor
		// feature is "Feature_2300" and POSIX is "Feature_2301".
		String feature = "Feature_" + targetxml.getTargetLicense(host);
		for (String version : targetxml.getVersions(host)) {
			String versionFeature = feature + targetxml.getVersionLicense(host, version);
			if (manager.checkLicense(versionFeature + "00")) {
				monitor.subTask("Decrypting " + host + " " + version + " libraries");
				copier.decryptCopyDirectory(new File(encrypted, "cross_os_" + host.toLowerCase() + "/lib"), dest);
			}
			// Products are checked for every version, each against that version's own feature
			// prefix.
			for (String[] product : PRODUCTS) {
				if (manager.checkLicense(versionFeature + product[0])) {
					monitor.subTask("Decrypting " + product[1] + " libraries");
					copier.decryptCopyDirectory(new File(encrypted, product[1] + "/lib"), dest);
				}
			}
		}
	}

	/**
	 * The OS Abstractor reference, system configuration guide, release notes and user manual,
	 * decoded in place in the manuals' folder when Feature_100 is licensed.
	 */
	public void decryptDefaultPDFs() {
		LicenseManagerClient manager = getManager();
		// The default manuals depend only on Feature_100, whatever the host or version.
		if (manager != null && manager.getFeature("Feature_100") != null) {
			for (String manual : DEFAULT_MANUALS)
				decryptPDF(manual);
		}
	}

	/**
	 * Each interface product's manual, decoded in place when its Feature_1&lt;pp&gt; is licensed.
	 */
	public void decryptPDFs() {
		LicenseManagerClient manager = getManager();
		if (manager == null)
			return;
		for (String[] product : PRODUCTS) {
			// "01" gives "Feature_101". No product uses codes 06 or 07, so no Feature_106 or
			// Feature_107 is ever asked for.
			if (manager.getFeature("Feature_1" + product[0]) != null)
				decryptPDF(product[2]);
		}
	}

	/**
	 * Returns null when no licence can be found: then nothing is licensed.
	 */
	private LicenseManagerClient getManager() {
		try {
			return LicenseManagerClient.getInstance();
		} catch (LicenseNotFoundException e) {
			return null;
		}
	}

	private void decryptPDF(String manual) {
		File pdf = new File(new Activator().getPluginFolder().toString() + File.separatorChar + "enc_pdfs", manual);
		// A manual absent from enc_pdfs is skipped with no message.
		if (pdf.exists()) {
			monitor.subTask("Decrypting " + manual);
			new PDFDecrypt(PUBLIC_KEY, pdf.getAbsolutePath(), pdf.getAbsolutePath()).decrypt();
		}
	}
}
