/*
 * Copies the C sources and headers of the OS Abstractor and of each selected OS interface from the
 * target plug-in bundle into an output directory, then adds the target-specific folders and
 * updates usr.h. copyAbstractorCode drives the whole run. It first copies the shared include tree,
 * then calls copyProduct once per interface in a fixed order. Each copyProduct checks the license
 * through checkLicense, copies the product folder through FileUtil.decryptCopyDirectory and lays
 * its specific folders beside it through copyProjectFiles. Source roots come from setRoot and
 * setIncludeSpecificRoot, which resolve bundle directories to file-system paths on each call. The
 * only state is the output root and the preferences given to the constructor.
 */
package valtetix.appcoe.generation.workers;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.generation.core.UsrHUpdater;
import valtetix.appcoe.generation.ui.wizards.StandaloneWizard;
import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;
import valtetix.appcoe.target.TargetActivator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

/**
 *  
 * Copies the start up files.
 * - The OS Abstractor code.
 * - Code for selected OS.
 * 
 * Perform host OS specific copy.
 * 
 */

public class FullSourceCopier
{

	/** Root of output directory. Copy to. */
	File target_dir;

	// External variables:
	private IProject proj;
	/**
	 * Preferences that supply the INCLUDE_OS_* switches and the "Target" name; a product counts as
	 * switched on only when its value is exactly "OS_TRUE".
	 */
	private AppCOEPreferences pref;

	public FullSourceCopier(File destination, IProject project, AppCOEPreferences preferences)
	{
		pref = preferences;
		proj = project;
		target_dir = destination;
	}

	// ////////////////////////////////////////////////

	/** Copy the source code.*/
	public boolean copyAbstractorCode(String targetOs, SubMonitor monitor, GenerationLog log) throws LicenseNotFoundException
	{
		// Local variables.
		String root = setRoot(StandaloneWizard.ENCRYPTED_DIRECTORY_NAME);
		// Extensions handed to FileUtil as its filter for the include-tree copy below.
		String[] filter = { "h", "c" };
		FileUtil copier = new FileUtil(filter);

		monitor.subTask("Copying Any Required OS Abstractor Source Packages");

		// The shared include tree is copied only when the Abstractor is switched on. When it is
		// off, the run goes straight to the per-product copies, and copyProduct then skips the
		// Abstractor as well, since it reads the same setting.
		if(pref.getSetting("INCLUDE_OS_ABSTRACTOR").equals("OS_TRUE"))
		{
			String folderName = "include";
			// A missing include folder in the bundle is the only case where this method returns
			// false. It returns before any progress is reported or any product is copied.
			if(!new File(root, folderName).exists())
			{
				log.NewLogEntry(2, "Product Does Not Exists", "Contact Acme Support.");
				return false;
			}

			// The tree lands one level below the output root: for root /out it goes to
			// /out/include/include, while includeSpecifics writes its OS folders to
			// /out/include/<os>.
			copier.decryptCopyDirectory(new File(root, folderName), new File(target_dir, folderName + File.separator + folderName));

			// Adds the target's header folders; a target that includeSpecifics does not match gets
			// none.
			includeSpecifics(targetOs, target_dir.getAbsolutePath());
			
			log.NewLogEntry(0,targetOs + " OS Abstractor Generation", "Include Generated for Target OS :" + 
					targetOs +" Successfully.");
		}
		
		// Every step from here reports 10 units, sixteen calls and 160 units in all.
		monitor.worked(10);
		

		// The Abstractor is copied like any interface, under a folder derived from the target
		// name, with license index 00. An included but unlicensed product throws
		// OperationCanceledException out of this method, so no later product is copied. A missing
		// product folder is only logged, and the sequence goes on.
		copyProduct(targetOs, OSAbstractorFolderName(targetOs), "OS Abstractor", pref.getSetting("INCLUDE_OS_ABSTRACTOR"),"00", log);
		monitor.worked(10);

		// Copy the POSIX products.
		copyProduct(targetOs, "posix_interface", "Posix Interface", pref.getSetting("INCLUDE_OS_POSIX"),"01", log);
		monitor.worked(10);

		// Copy the Nucleus products.
		copyProduct(targetOs, "nucleus_interface", "Nucleus Interface", pref.getSetting("INCLUDE_OS_NUCLEUS"),"02", log);
		monitor.worked(10);

		// Copy the ThreadX products.
		copyProduct(targetOs, "threadx_interface", "ThreadX Interface", pref.getSetting("INCLUDE_OS_THREADX"),"09", log);
		monitor.worked(10);

		// Copy the VxWorks products.
		copyProduct(targetOs, "vxworks_interface", "VxWorks Interface", pref.getSetting("INCLUDE_OS_VXWORKS"),"04", log);
		monitor.worked(10);

		// Copy the PSOS products.
		copyProduct(targetOs, "psos_interface", "PSOS Interface", pref.getSetting("INCLUDE_OS_PSOS"),"03", log);
		monitor.worked(10);

		// Copy the UITRON products.
		copyProduct(targetOs, "uitron_interface", "micro-ITRON Interface", pref.getSetting("INCLUDE_OS_UITRON"),"05", log);
		monitor.worked(10);
		
		// Copy the WINDOWS products.
	        copyProduct(targetOs, "windows_interface", "Windows Interface", pref.getSetting("INCLUDE_OS_WINDOWS"),"08", log);
	        monitor.worked(10);
	        
        // Copy the FreeRTOS products.
        copyProduct(targetOs, "freertos_interface", "FreeRTOS Interface", pref.getSetting("INCLUDE_OS_FREERTOS"),"10", log);
        monitor.worked(10);       
         
        // Copy the UCOS products.
        copyProduct(targetOs, "ucos_interface", "uCOS-III Interface", pref.getSetting("INCLUDE_OS_UCOS"),"11", log);
        monitor.worked(10);
        
        // Copy the VRTX products.
        copyProduct(targetOs, "vrtx_interface", "VRTX Interface", pref.getSetting("INCLUDE_OS_VRTX"),"12", log);
        monitor.worked(10);
        
        // Copy the QNX products.
        copyProduct(targetOs, "qnx_interface", "QNX Interface", pref.getSetting("INCLUDE_OS_QNX"),"13", log);
        monitor.worked(10);
        
        // Copy the RT/Linux products.
        copyProduct(targetOs, "rtlinux_interface", "RTLINUX Interface", pref.getSetting("INCLUDE_OS_RTLINUX"),"14", log);
        monitor.worked(10);
        
        // For RT Linux only the copied products' lib folders are removed, as in StandaloneWizard.
        if(targetOs.equalsIgnoreCase("RT Linux"))
        {
            // Runs after every product has been copied, so each copied product's lib folder is
            // already present to be removed. The test ignores case but needs the exact words "RT
            // Linux" with one space.
            StandaloneWizard.deleteProductLibDirs(target_dir);
        }

		// Update the usr.h with selected target name.
		monitor.worked(10);
		// usr.h is updated inside the Abstractor folder, the same name copyProduct used above,
		// e.g. /out/cross_os_linux for "RT Linux".
		UsrHUpdater header = new UsrHUpdater(proj, log);
		header.update(target_dir.getAbsolutePath() + File.separator + OSAbstractorFolderName(targetOs));
		monitor.worked(10);
		

		// Reached whenever the include folder existed or the Abstractor was off, whatever the
		// single products returned, unless a license check threw.
		return true;
	}
	
	// ////////////////////////////////
	
	private boolean checkLicense(String product, String license, GenerationLog log) throws LicenseNotFoundException
	{
	    // Never returns false: an unlicensed product writes a level-1 log entry and throws
	    // OperationCanceledException, which ends the caller's whole copy run.
	    LicenseManagerClient manager = LicenseManagerClient.getInstance();
	    String target = pref.getSetting("Target");
	    TargetXML targetxml = TargetXML.getInstance();
        // The target license index is looked up for the "Target" preference, not for the targetOs
        // string the caller passes around.
        String target_index = targetxml.getTargetLicense(target);
        String version_index = "9";
        // The key is Feature_ + target index + version digit 9 + product index, so a target index
        // of 3 with Nucleus (02) gives Feature_3902.
        String feature_key = new StringBuilder("Feature_").append(target_index).
                append(version_index).append(license).toString();
        if(manager.checkLicense(feature_key))
        {
            return true;
        }
        else 
        {
            log.NewLogEntry(1, "License Check", 
                    "Attempted to generate code for an unlicensed product. License for product: " 
                            + product + " target:" + target + " is Invalid");
             throw new OperationCanceledException("Invalid Target License");
        }
	}
	
	
	/**
	 * Copies the Product specific files including its specific folder.
	 * 
	 * @param targetOs Target OS
	 * @param folderName The source code folder name
	 * @param productName The product Name
	 * @param productInstall The product's include setting
	 * @param license The Product License Index
	 * @param log Log object
	 * @return Returns true, if successful
	 * @throws LicenseNotFoundException 
	 */
	private boolean copyProduct(String targetOs, String folderName, String productName, String productInstall, String license,
			GenerationLog log) throws LicenseNotFoundException
	{
		// Local variables.
		String root = setRoot(StandaloneWizard.ENCRYPTED_DIRECTORY_NAME);	
		String[] filter = { "h", "c" };	
		FileUtil copier = new FileUtil(filter);
		
		// Copy the product if it is included and licensed.
		if(productInstall.equals("OS_TRUE"))
		{
		    // Reached only for an included product; an excluded one skips to return true with no
		    // license check and no copy.
		    if(checkLicense(productName, license, log))
	        {
    			// A licensed but absent product folder is logged at level 2 and gives false, the
    			// only false result of this method.
    			if(!new File(root, folderName).exists())
    			{
    				log.NewLogEntry(2, productName + " Product Does Not Exists", "Contact Acme Support.");
    				return false;
    			}
    
    			// Unlike the Abstractor include tree, each product folder goes directly under the
    			// output root, e.g. /out/posix_interface.
    			copier.decryptCopyDirectory(new File(root, folderName), new File(target_dir, folderName));
    
    			// The specific folders are copied after the product sources into the same product
    			// folder. Passing false lets the target-name branches choose which folders are
    			// copied.
    			copyProjectFiles(targetOs, folderName, false);
    			
    			log.NewLogEntry(0, productName + " Generation", productName + " Standalones Generated for Target OS :" +
	                    targetOs +" Successfully.");
    			}  
		}
		
		return true;
	}
	/** Returns OS Abstractor Project Folder name
	 * 
	 * @param targetOs Target OS Name
	 * @return OS Abstractor Folder Name
	 */
	private String OSAbstractorFolderName(String targetOs) 
	{
		// Maps the target name to its Abstractor folder. For example, "Windows CE" gives
		// cross_os_windows, "micro-ITRON" gives cross_os_uitron and "RT Linux" gives
		// cross_os_linux. Any other name becomes its lower-cased, untrimmed self, so "ThreadX"
		// gives cross_os_threadx. The windows test runs on the untrimmed name, the later tests on
		// the trimmed one.
		String productName = targetOs.toLowerCase();

		if(productName.startsWith("windows"))
		{
			productName = "windows";
		}
		else if(productName.trim().startsWith("micro"))
		{
			productName = "uitron";
		}
		else if(productName.trim().toLowerCase().startsWith("rt"))
		{
		    productName = "linux";
		}

		return "cross_os_" + productName;
	}
	
	/**
	 * Copies the specific folder for the target selected.
	 * 
	 * @param targetOs Target OS
	 * @param prodName Product Name
	 * @param isAbstractor True for OS Abstractor Product
	 */
	private void copyProjectFiles(String targetOs, String prodName, boolean isAbstractor)
	{
		// Local variables.
		String root = setRoot(StandaloneWizard.SPECIFIC_DIRECTORY_NAME);
		// A FileUtil without a filter. These folders come from the bundle's specific directory and
		// are copied with copyDirectory, not through the decrypting copy.
		FileUtil copier = new FileUtil();

		String specificTarget = "";

		// The first matching branch wins, tested on the lower-cased, trimmed target name. The
		// abstractor branch copies the whole specific folder; the others copy only the target's
		// subfolders.
		if(isAbstractor)
		{
			File file = new File(root, prodName + "/specific/");
			if(file.exists())
			{
				copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/"));
			}
		}
		else if(targetOs.toLowerCase().trim().startsWith("vxworks"))
		{
			// A VxWorks target gets every kernel and RTP variant folder that exists in the bundle;
			// absent variants are skipped.
			File file = new File(root, prodName + "/specific/" + "vxworks_rtp");
			if(file.exists())
			{
				copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/vxworks_rtp"));
			}

			file = new File(root, prodName + "/specific/" + "vxworks_kernel");
			if(file.exists())
			{
				copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/vxworks_kernel"));
			}
			
			file = new File(root, prodName + "/specific/" + "vxworks_rtp_67");
			if(file.exists())
			{
				copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/vxworks_rtp_67"));
			}

			file = new File(root, prodName + "/specific/" + "vxworks_kernel_67");
			if(file.exists())
			{
				copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/vxworks_kernel_67"));
			}
			
			file = new File(root, prodName + "/specific/" + "vxworks_rtp_69");
                        if(file.exists())
                        {
                                copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/vxworks_rtp_69"));
                        }

                        file = new File(root, prodName + "/specific/" + "vxworks_kernel_69");
                        if(file.exists())
                        {
                                copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/vxworks_kernel_69"));
                        }
		}
		else if(targetOs.toLowerCase().trim().startsWith("windows"))
		{
			// A Windows target gets the desktop, CE and mobile folders, each only when present.
			File file = new File(root, prodName + "/specific/" + "windows");
			if(file.exists())
			{
				copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/windows"));
			}
			file = new File(root, prodName + "/specific/" + "windows_ce");
			if(file.exists())
			{
				copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/windows_ce"));
			}
			
			file = new File(root, prodName + "/specific/" + "windows_mobile");
            if(file.exists())
            {
                copier.copyDirectory(file, new File(target_dir.getAbsolutePath(), prodName + "/specific/windows_mobile"));
            }
		}
		else if(targetOs.toLowerCase().trim().startsWith("micro"))
		{
			// From here on the folder is copied without an existence check. micro-ITRON and names
			// starting with "rt" map to the same fixed folder names that OSAbstractorFolderName
			// uses.
			specificTarget = "uitron";
			copier.copyDirectory(new File(root, prodName + "/specific/" + specificTarget), new File(target_dir
					.getAbsolutePath(), prodName + "/specific/" + specificTarget));
		}
		else if(targetOs.toLowerCase().trim().startsWith("rt"))
		{
			specificTarget = "linux";
			copier.copyDirectory(new File(root, prodName + "/specific/" + specificTarget), new File(target_dir
					.getAbsolutePath(), prodName + "/specific/" + specificTarget));
		}
		else
		{
			// Any other target uses its own lower-cased, trimmed name, so "ThreadX " selects
			// specific/threadx.
			specificTarget = targetOs.toLowerCase().trim();
			copier.copyDirectory(new File(root, prodName + "/specific/" + specificTarget), new File(target_dir.getAbsolutePath(),
					prodName + "/specific/" + specificTarget));
		}

	}

	/**
	 * Copies the target's files from the "include/specific" directory
	 * into the "include" directory of the destination.
	 * 
	 * @param targetOs
	 */
	private void includeSpecifics(String targetOs, String destPath)
	{
		// Header folders come from the bundle's specific directory and go to
		// <destPath>/include/<os>, beside the include/include tree copied by the caller.
		String rootIncludeSpecific = setIncludeSpecificRoot(StandaloneWizard.SPECIFIC_DIRECTORY_NAME);
		String specificTarget = null;
		FileUtil copyFile = new FileUtil();
		// Only VxWorks, Windows, MQX, RT/Linux, Nucleus, QNX and ThreadX targets get headers here;
		// any other target name copies nothing.
		if(targetOs.toLowerCase().trim().startsWith("vxworks"))
		{
			// Four VxWorks header variants are copied, each only if present.
			File file = new File(rootIncludeSpecific, "include/specific/vxworks_kernel");
			if(file.exists())
			{
				copyFile.copyDirectory(file, new File(destPath, "include/vxworks_kernel"));
			}
			file = new File(rootIncludeSpecific, "include/specific/vxworks_kernel_67");
                        if(file.exists())
                        {
                                copyFile.copyDirectory(file, new File(destPath, "include/vxworks_kernel_67"));
                        }
			file = new File(rootIncludeSpecific, "include/specific/vxworks_rtp");
			if(file.exists())
			{
				copyFile.copyDirectory(file, new File(destPath, "include/vxworks_rtp"));
			}
			file = new File(rootIncludeSpecific, "include/specific/vxworks_rtp_67");
                        if(file.exists())
                        {
                                copyFile.copyDirectory(file, new File(destPath, "include/vxworks_rtp_67"));
                        }
		}		
		else if(targetOs.toLowerCase().trim().startsWith("windows"))
		{
			specificTarget = "windows";
			copyFile.copyDirectory(new File(rootIncludeSpecific, "/include/specific/" + specificTarget), new File(destPath,
					"/include/" + specificTarget));
		}
		
		else if(targetOs.toLowerCase().trim().startsWith("mqx"))
		{
			specificTarget = "mqx";
			copyFile.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath,
					"include" + "/" + specificTarget));
		}
		else if((targetOs.toLowerCase().trim()).startsWith("rt") || targetOs.toLowerCase().trim().equalsIgnoreCase("Linux"))
		{
			// Names starting with "rt" and the exact name Linux, in any case, both use the linux
			// headers.
			specificTarget = "linux";
			copyFile.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath,
					"/include/" + specificTarget));
		}
		else if(targetOs.toLowerCase().trim().startsWith("nucleus"))
		{
			specificTarget = "nucleus";
			copyFile.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath,
					"/include" + "/" + specificTarget));
		}
		else if(targetOs.toLowerCase().trim().startsWith("qnx"))
		{
			specificTarget = "qnx";
			copyFile.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath,
					"/include" + "/" + specificTarget));
		}
		else if(targetOs.toLowerCase().trim().startsWith("threadx"))
		{
			specificTarget = "threadx";
			copyFile.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath,
					"/include" + "/" + specificTarget));
		}
	}

	/**
	 * Sets Abstractor Products directory path
	 * 
	 * @param dirName
	 * @return root full absolute path of directory
	 */

	private String setRoot(String dirName)
	{

		String root = new String();

		// Resolves a directory of the target plug-in bundle to a file-system path, afresh on every
		// call, including once per copied product.
		Bundle bundle = TargetActivator.getDefault().getBundle();

		URL entry = bundle.getEntry("/" + dirName);
		URL entryFileUrl = null;
		try
		{
			// FileLocator.toFileURL returns a file: URL, extracting the entry to disk first when
			// the bundle is packed.
			entryFileUrl = FileLocator.toFileURL(entry);
		}
		catch(IOException e)
		{
			new AppCOEException(e);
		}

		if("win32".equals(Platform.getOS()))
		{
			// On Windows the URL path starts with a slash before the drive, as in /C:/dir, so
			// dropping the first character gives C:/dir.
			root = entryFileUrl.getPath().substring(1);

			// The caller frame and the paths are printed only when the debugModeEclipseBuild
			// system property is exactly "true".
			if("true".equals(System.getProperty("debugModeEclipseBuild")))
			{
				System.out.printf("\n%-10s: %s\n%-10s: Windows\n" + "%-10s: %s\n%-10s: %s\n", "class", 
						Thread.currentThread().getStackTrace()[1],"OS","dirName",dirName,	"root", root);				
			}
		}
		else if("linux".equals(Platform.getOS()))
		{
			root = entryFileUrl.getPath();

			if("true".equals(System.getProperty("debugModeEclipseBuild")))
			{
				System.out.printf("\n%-10s: %s\n%-10s: Linux\n" + "%-10s: %s\n%-10s: %s\n", "class", 
						Thread.currentThread().getStackTrace()[1], "OS", "dirName", dirName, "root", root);				
			}
		}

		// On any OS other than win32 or linux the result stays the empty string.
		return root;
	}

	/**
	 * Sets Include Specific directory path
	 * 
	 * @param dirName
	 * @return root full absolute path of directory
	 */

	private String setIncludeSpecificRoot(String dirName)
	{
		// Resolves the directory the same way setRoot does, so both give the same path for the
		// same name.
		Bundle includeBundle = TargetActivator.getDefault().getBundle();

		String rootIncludeSpecific = new String();

		URL includeEntry = includeBundle.getEntry("/" + dirName);
		URL includeEntryFileUrl = null;
		try
		{
			includeEntryFileUrl = FileLocator.toFileURL(includeEntry);
		}
		catch(IOException e)
		{
			new AppCOEException(e);
		}

		if("win32".equals(Platform.getOS()))
		{

			rootIncludeSpecific = includeEntryFileUrl.getPath().substring(1);

			if("true".equals(System.getProperty("debugModeEclipseBuild")))
			{
				System.out.printf("\n%-10s: %s\n%-10s: Windows\n%-10s: %s\n%-10s: %s\n", "class", 
						Thread.currentThread().getStackTrace()[1],"OS","dirName",dirName,"rootIncludeSpecific", rootIncludeSpecific);				
			}
		}
		else if("linux".equals(Platform.getOS()))
		{
			rootIncludeSpecific = includeEntryFileUrl.getPath();

			if("true".equals(System.getProperty("debugModeEclipseBuild")))
			{
				System.out.printf("\n%-10s: %s\n%-10s: Linux\n%-10s: %s\n%-10s: %s\n", "class",						
						Thread.currentThread().getStackTrace()[1],"OS","dirName",dirName,"rootIncludeSpecific", rootIncludeSpecific);				
			}
		}

		return rootIncludeSpecific;

	}
}
