/*
 * Once a target OS, a set of interface products and a destination folder are chosen, this wizard
 * copies source trees, headers, demos, project files and decrypted reference manuals out of
 * plug-in bundles into that folder. performFinish first confirms overwriting a non-empty folder.
 * It then runs a forked task that checks licenses keyed by the target's numeric id, copies the
 * main tree and each licensed product, and calls generateDemoesAndProjectFiles. The helpers share
 * the mutable fields root, docRoot and rootIncludeSpecific: each setRoot-style call re-points one
 * of them at a bundle subdirectory, so every copy reads whichever directory was set last. Every
 * step writes to one GenerationLog, which a report dialog shows when the task returns.
 */
package valtetix.appcoe.generation.ui.wizards;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import valtetix.appcoe.core.log.GeneratePageFinalReport;
import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.core.util.PDFDecrypt;
import valtetix.appcoe.doc.Activator;
import valtetix.appcoe.generation.core.UsrHUpdater;
import valtetix.appcoe.generation.projectgenerator.LinuxCleanupScript;
import valtetix.appcoe.generation.ui.wizardpages.StandalonePage1;
import valtetix.appcoe.generation.ui.wizardpages.StandalonePage2;
import valtetix.appcoe.generation.ui.wizardpages.StandalonePage3;
import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;
import valtetix.appcoe.target.TargetActivator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * Set targetOs, destPath and selections through the setters before finish, because performFinish
 * and every copy helper build their paths and names from them.
 */
public class StandaloneWizard extends Wizard implements INewWizard
{

    /**
     * Names of the per-product source folders under the encrypted root. The same strings are
     * passed as prodName to copyProjectFiles, so they also name the output folders under destPath.
     */
    public static final String PSOS_INTERFACE = "psos_interface";
    public static final String VXWORKS_INTERFACE = "vxworks_interface";
    public static final String NUCLEUS_INTERFACE = "nucleus_interface";
    public static final String THREADX_INTERFACE = "threadx_interface";
    public static final String POSIX_INTERFACE = "posix_interface";
    public static final String UITRON_INTERFACE = "uitron_interface";
    public static final String WINDOWS_INTERFACE = "windows_interface";
    public static final String FreeRTOS_INTERFACE = "freertos_interface";
    public static final String UCOS_INTERFACE = "ucos_interface";
    public static final String VRTX_INTERFACE = "vrtx_interface";
    public static final String QNX_INTERFACE = "qnx_interface";
    public static final String RTLINUX_INTERFACE = "rtlinux_interface";
    
    /**
     * Shared header folder; the worker copies it from the encrypted root into
     * destPath/include/include.
     */
    public static final String INCLUDE = "include";
    
    /**
     * Demo folder names under the demos root; copyDemos copies each one into a folder of the same
     * name under destPath.
     */
    private static final String DEMO_OS_ABSTRACTOR = "demo_cross_os";
    private static final String DEMO_PSOS = "demo_psos";
    private static final String DEMO_VXWORKS = "demo_vxworks";
    private static final String DEMO_NUCLEUS = "demo_nucleus";
    private static final String DEMO_THREADX = "demo_threadx";
    private static final String DEMO_POSIX = "demo_posix";
    private static final String DEMO_UITRON = "demo_uitron";
    private static final String DEMO_WINDOWS = "demo_windows";
    private static final String DEMO_FreeRTOS = "demo_freertos";
    private static final String DEMO_UCOS = "demo_ucos";
    private static final String DEMO_VRTX = "demo_vrtx";
    private static final String DEMO_QNX = "demo_qnx";
    private static final String DEMO_RTLINUX = "demo_rtlinux";
    
    /**
     * Encrypted manual file names in the doc bundle's enc_pdfs directory. decryptCopyPdfs picks
     * one per product key and writes the decrypted copy, under the same file name, into
     * destPath/docs.
     */
    private static final String MANUAL_OS_ABSTRACTOR = "OS_Abstractor_Interface_reference_Manual.pdf";
    private static final String MANUAL_PSOS_INTERFACE = "pSOS_Interface_Reference_Manual.pdf";
    private static final String MANUAL_VXWORKS_INTERFACE = "VxWorks_Interface_Reference_Manual.pdf";
    private static final String MANUAL_NUCLEUS_INTERFACE = "Nucleus_Interface_Reference_Manual.pdf";
    private static final String MANUAL_THREADX_INTERFACE = "Threadx_Interface_Reference_Manual.pdf";
    private static final String MANUAL_POSIX_INTERFACE = "POSIX_Interface_Reference_Manual.pdf";
    private static final String MANUAL_UITRON_INTERFACE = "micro-ITRON_Interface_reference_Manual.pdf";
    private static final String MANUAL_WINDOWS_INTERFACE = "Windows_Interface_Reference_Manual.pdf";
    private static final String MANUAL_FREERTOS_INTERFACE = "FreeRTOS_Interface_Reference_Manual.pdf";
    private static final String MANUAL_UCOS_INTERFACE = "uCOS_Interface_Reference_Manual.pdf";
    private static final String MANUAL_VRTX_INTERFACE = "VRTX_Interface_Reference_Manual.pdf";
    private static final String MANUAL_QNX_INTERFACE = "QNX_Interface_Reference_Manual.pdf";
    private static final String MANUAL_RTLINUX_INTERFACE = "RTLinux_Interface_Reference_Manual.pdf";
    
    /**
     * decryptCopyPdfs copies these manuals on every run, keyed by the strings
     * "system_configuration_guide", "Release_Notes" and "OS Porting".
     */
    private static final String MANUAL_SYSTEM_CONFIG_GUIDE = "system_configuration_guide.pdf";
    private static final String MANUAL_RELEASE_NOTES = "Release_Notes.pdf";
    private static final String MANUAL_USER = "Application_Common_Operating_Environment_User_Manual.pdf";
    
    /**
     * Icon path inside the generation plug-in, used as the default image for every page.
     */
    private static final String ICON = "icons/standaloneiconbig.gif";
    private static final String DESC = "Displays the Information about different activities in Standalone Generation";
    // Context Help Id
    private static final String CONTEXT_HELP_ID = "valtetix.appcoe.doc.StandalonePage4";
    
    /**
     * Maps numeric target ids to display names. The worker finds the key whose value equals
     * targetOs, and that key becomes part of the license feature codes, for example "4" for Linux.
     */
    private HashMap<String, String> targetNames = new HashMap<String, String>();
    /**
     * Product keys such as "POSIX_INTERFACE". License checks, product copies, the demo and manual
     * steps and returnProductID all test membership in this list.
     */
    public ArrayList<String> selections;
    /**
     * Include macro names derived from selections; generateIncludeSpecifics recomputes them just
     * before the header update.
     */
    public ArrayList<String> productIDS;
    private GeneratePageFinalReport pageFinal;
    /**
     * Display name of the chosen target, matched against the values of targetNames. It drives both
     * the license lookup and which OS-specific subfolders are copied.
     */
    private String targetOs = null;
    /**
     * Output directory; every copy, the docs folder and the cleanup script are placed under it.
     */
    private String destPath = null;
    /**
     * Empty when the system property debugModeEclipseBuild is "true", so the bundle root itself is
     * read instead of the named subfolder. The three directory names below follow the same rule.
     */
    public static final String ENCRYPTED_DIRECTORY_NAME;
    
    
    static{
         ENCRYPTED_DIRECTORY_NAME =  ("true".equals(System.getProperty("debugModeEclipseBuild"))) ?
                 "" : "encrypted";
    }

    /**
     * Bundle subfolder holding the demo trees that copyDemos reads.
     */
    private static final String DEMOS_DIRECTORY_NAME;
    
    static{
        DEMOS_DIRECTORY_NAME = ("true".equals(System.getProperty("debugModeEclipseBuild"))) ?
                "" : "demos";
    }

    /**
     * Bundle subfolder holding the target-specific project and include files read by
     * copyProjectFiles and generateIncludeSpecifics.
     */
    public static final String SPECIFIC_DIRECTORY_NAME;
    
    static{
        SPECIFIC_DIRECTORY_NAME = ("true".equals(System.getProperty("debugModeEclipseBuild"))) ?
                "" : "specific";
    }

    /**
     * Subfolder of the documentation bundle holding the encrypted manuals.
     */
    private static final String ENC_PDFS_DIRECTORY_NAME;
    
    static{
        ENC_PDFS_DIRECTORY_NAME = ("true".equals(System.getProperty("debugModeEclipseBuild"))) ?
                "" : "enc_pdfs";
    }
    
    /**
     * Key string handed to PDFDecrypt for every manual; nothing else in this class reads it.
     */
    private static final String PUBLIC_KEY = "308201B83082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A0381850002818100C49891E228997A1980276434CB12C9D57180BA2875CAC1C7EBDC5BB7703EE8E4B9F02C22020F37AA4F7B7DF32CAED016C9FC40FFCEEE8CA542A1919FCF526F0D803BFB0283A0CDF9554043EE85B35402BDA26A1008B0E8E91622D70561A6557F6ABBDFC6E5A0F700E344BF00827240ADA1A7837372ACB8193F20B615E91A32FE"; 

    /**
     * Local file-system paths resolved from bundle entries. setRoot writes root, setPDFsDOCRoot
     * writes docRoot and setIncludeSpecificRoot writes rootIncludeSpecific, and each copy reads
     * the value written last.
     */
    String root = null;
    String docRoot = null;
    String rootLib = null;
    String rootIncludeSpecific = null;
    
    private Bundle bundle;
    private Bundle docBundle;
    private Bundle includeBundle;
    
    
    private URL entry;
    private URL docEntry;
    private URL includeEntry;
    
    /**
     * Per-product results of copyFiles. A flag is true only when its product was selected and its
     * folder existed and was copied. generateDemoesAndProjectFiles adds demos, project files and
     * manuals only for products whose flag is true.
     */
    private boolean isValidPosixLic = false;
    private boolean isValidNucleusLic = false;
    private boolean isValidThreadxLic = false;
    private boolean isValidVxworksLic = false;
    private boolean isValidPSosLic = false;
    
    protected boolean isValiduitronOSALic = false;
    private boolean isValidWindowsOSALic = false;
    private boolean isValidFreeRTOSOSCLic=false; 
    private boolean isValiduCOSOSCLic = false; 
    private boolean isValidVRTXOSCLic = false; 
    private boolean isValidQNXOSCLic = false; 
    private boolean isValidRTLinuxOSCLic = false; 
    
    private IProject proj;
    private IProject[] appcoeLibProjects;
    private IProject[] NativeLibProjects;
    
    private GenerationLog log;
        
    
    public StandaloneWizard()
    {
        super(); 
        
        // Required because performFinish runs generation through getContainer().run with a
        // progress monitor.
        setNeedsProgressMonitor(true);
        
        // Both lists start empty, so contains checks work even before setSelections is called.
        selections = new ArrayList<String>();
        productIDS = new ArrayList<String>();
    }

    /**
     * Called by the workbench before the pages are shown. It fills targetNames, picks up the
     * bundles and points root at the encrypted directory that the product copies in performFinish
     * read.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        setForcePreviousAndNextButtons(true);
        
        ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("valtetix.appcoe.generation", ICON);
       
        setDefaultPageImageDescriptor(image);
    
        // Keys are the numeric ids used in license feature codes. Values must match targetOs
        // exactly, because the worker looks up the key with equals on the name.
        targetNames.put("2",  "Nucleus");
        targetNames.put("3",  "VxWorks");
        targetNames.put("4",  "Linux");
        targetNames.put("5",  "LynxOS");
        targetNames.put("6",  "Solaris");
        targetNames.put("9",  "ThreadX");  
        targetNames.put("10", "MQX");
        targetNames.put("11", "QNX");
        targetNames.put("13", "micro-ITRON");  
        targetNames.put("15", "Windows");
        targetNames.put("16", "Windows CE");  
        targetNames.put("17", "RT Linux");
        targetNames.put("18", "Android");
        targetNames.put("19", "UCOS");
        targetNames.put("20", "NetBSD");
        targetNames.put("21", "FreeRTOS");
        
        // Source trees and include-specific files come from the target plug-in's bundle, and
        // manuals come from the documentation plug-in's bundle; bundle and includeBundle are the
        // same bundle.
        bundle = TargetActivator.getDefault().getBundle();
        docBundle=Activator.getDefault().getBundle();
        includeBundle=TargetActivator.getDefault().getBundle();
        
        // The worker's product copies rely on root still pointing here, because copyDemos and
        // copyProjectFiles re-point it afterwards.
        setRoot(ENCRYPTED_DIRECTORY_NAME);
        // Create logger
        log = new GenerationLog();

    }
    /**
     * Sets the root directory, inside the target bundle, that the wizard reads files from.
     * @param dirName directory name relative to the bundle root
     */
    private void setRoot(String dirName){

    
        // Bundle entry paths always use "/" whatever the OS. FileLocator.toFileURL resolves the
        // bundle URL to a local file URL, extracting the entry to disk if the bundle is packed.
        entry = bundle.getEntry("/" + dirName);
        
        URL entryFileUrl = null;
        try
        {
            entryFileUrl = FileLocator.toFileURL(entry);
        }
        catch (IOException e)
        {
            new AppCOEException(e);
        }
        
        // Only win32 and linux update root; on any other OS root keeps its previous value.
        if("win32".equals(Platform.getOS()))
        {
            // On Windows a file URL path looks like "/C:/dir/", so dropping the first character
            // gives "C:/dir/", which java.io.File accepts.
            root = entryFileUrl.getPath().substring(1);
            if("true".equals(System.getProperty("debugModeEclipseBuild")))
                System.out.printf("\n%-18s: %s\n%-18s: Windows\n%-18s: %s\n%-18s: %s\n",
                        "class", Thread.currentThread().getStackTrace()[1], "OS", "dirName", dirName, "root", root);
        }
        else if("linux".equals(Platform.getOS()))
        {
            root = entryFileUrl.getPath();
            if("true".equals(System.getProperty("debugModeEclipseBuild")))
                System.out.printf("\n%-18s: %s\n%-18s: Linux\n%-18s: %s\n%-18s: %s\n",
                        "class", Thread.currentThread().getStackTrace()[1], "OS", "dirName", dirName, "root", root);
        }

    }
    /**
     * Sets the root directory, inside the documentation bundle, that the wizard reads the encrypted pdfs from.
     * @param dirName directory name relative to the bundle root
     */
    private void setPDFsDOCRoot(String dirName){
        // Same resolution as setRoot, but against the documentation bundle and into docRoot;
        // decryptCopyPdfs calls it before each manual.
        docEntry = docBundle.getEntry("/" + dirName);
        URL docEntryFileUrl = null;
        try
        {
            docEntryFileUrl = FileLocator.toFileURL(docEntry);
        }
        catch (IOException e)
        {
            new AppCOEException(e);
        }
        if("win32".equals(Platform.getOS()))
        {
            docRoot = docEntryFileUrl.getPath().substring(1);
            if("true".equals(System.getProperty("debugModeEclipseBuild")))
                System.out.printf("\n%-18s: %s\n%-18s: Windows\n%-18s: %s\n%-18s: %s\n",
                        "class", Thread.currentThread().getStackTrace()[1], "OS", "dirName", dirName, "docRoot", docRoot);
        }
        else if("linux".equals(Platform.getOS()))
        {
           docRoot = docEntryFileUrl.getPath();
           if("true".equals(System.getProperty("debugModeEclipseBuild")))
               System.out.printf("\n%-18s: %s\n%-18s: Linux\n%-18s: %s\n%-18s: %s\n",
                       "class", Thread.currentThread().getStackTrace()[1], "OS", "dirName", dirName, "docRoot", docRoot);
        }
    }
    /**
     * Sets the root directory, inside the target bundle, that the wizard reads the
     * target specific include files from.
     */
    private void setIncludeSpecificRoot(String dirName)
    {
        // Same resolution as setRoot, but against includeBundle and into rootIncludeSpecific, so
        // root itself is left unchanged.
        includeEntry = includeBundle.getEntry("/" + dirName);
        URL includeEntryFileUrl = null;
        try
        {
            includeEntryFileUrl = FileLocator.toFileURL(includeEntry);
        }
        catch (IOException e)
        {
            new AppCOEException(e);
        }
        if("win32".equals(Platform.getOS()))
        {
            rootIncludeSpecific = includeEntryFileUrl.getPath().substring(1);
            if("true".equals(System.getProperty("debugModeEclipseBuild")))
                System.out.printf("\n%-18s: %s\n%-18s: Windows\n%-18s: %s\n%-18s: %s\n",
                        "class", Thread.currentThread().getStackTrace()[1], "OS", "dirName", dirName, "rootIncludeSpecific",
                        rootIncludeSpecific);
        }
        else if("linux".equals(Platform.getOS()))
           {
            rootIncludeSpecific = includeEntryFileUrl.getPath();
               if("true".equals(System.getProperty("debugModeEclipseBuild")))
                   System.out.printf("\n%-18s: %s\n%-18s: Linux\n%-18s: %s\n%-18s: %s\n",
                           "class", Thread.currentThread().getStackTrace()[1], "OS", "dirName", dirName, "rootIncludeSpecific",
                           rootIncludeSpecific);
           }
    
    }
    
    /**
     * Adds the three pages in the order they are shown; the data they gather reaches the wizard
     * through the public setters and fields.
     */
    public void addPages()
    {
        StandalonePage1 page1 = new StandalonePage1("page1");
        addPage(page1);

        StandalonePage2 page2 = new StandalonePage2("page2");
        addPage(page2);
        
        StandalonePage3 page3 = new StandalonePage3("page3");
        addPage(page3);
    }
    

    
    /**
     * Returns false only when the user declines to overwrite a non-empty destination, which keeps
     * the wizard open. Otherwise generation runs, the report opens, and true is returned even if
     * the task logged errors or threw.
     */
    public boolean performFinish()
    {
        if (confirmDirectoryOverwrite())
        {
            try
            {
                // fork is true, so the work runs off the UI thread; cancelable is false, so there
                // is no cancel button. Exceptions thrown out of run surface as
                // InvocationTargetException below.
                getContainer().run(true, false, new IRunnableWithProgress()
                {
                    // Returns true for a product that is not selected, so an unselected product
                    // never blocks generation. For a selected product it returns the license
                    // result and logs a warning (level 1) when the license is missing.
                    private boolean licenseCheck(String targetId, String feature_key, String targetName) throws LicenseNotFoundException{
                    LicenseManagerClient manager = LicenseManagerClient.getInstance();
                    if(selections.contains(targetId)) {
                        if(manager.checkLicense(feature_key)){
                            return true;
                        }
                        else{
                          log.NewLogEntry(1, targetName + " License Not Found.", 
                                  "You Don't have Valid " + targetName + " Interface License for target OS: " + targetOs);
                          return false;
                        }
                    }
                    
                    return true;
                   }
                    // Gives the suffix of the main source folder: "Windows CE" gives "windows",
                    // "micro-ITRON" gives "uitron" and "RT Linux" gives "linux"; any other name is
                    // only lowercased, so "QNX" gives "qnx". Inside this anonymous class it hides
                    // the wizard's own getProductName.
                    private String getProductName(){
                        String val = targetOs.toLowerCase();
                        if (val.startsWith("windows"))
                            val = "windows";
                        else if( val.trim().startsWith("micro"))
                            val = "uitron";
                        else if( val.trim().toLowerCase().startsWith("rt"))
                            val = "linux";
                        return val;
                    }
                    
                    // Copies one product folder from root to destPath through
                    // decryptCopyDirectory. It returns true only when the product is selected and
                    // its folder exists, logs a level-2 entry when the folder is missing, and
                    // advances the monitor one unit in every case.
                    private boolean copyFiles(String productID, String name, String folder, FileUtil copier, IProgressMonitor monitor){
                        boolean val = false;
                        if (selections.contains(productID))
                        {
                           if (!(new File (root, folder)).exists())
                           {

                               log.NewLogEntry(2, "Product Does Not Exists", "Contact Valtetix.");
                           }
                           else
                           {
                               copier.decryptCopyDirectory(new File (root, folder), 
                                       new File (destPath, folder));
                               log.NewLogEntry(0, name +" Generation", 
                                       name + " Source Generated for Target OS :" + targetOs + " Successfully.");   
                               val = true;
                           }
                        }
                        monitor.worked(1); 
                        return val;
                    }

                    // Order: the target license, then per-product licenses, the main tree, shared
                    // headers, include specifics, product copies, and finally demos, manuals and
                    // project files. After the loop, the RT Linux lib cleanup and the Linux
                    // cleanup script run whatever was generated.
                    public void run(IProgressMonitor monitor)
                    {
                        monitor.beginTask("Generating Full Library Packages", 10);
                        boolean canGenerate = false;
                        // Extensions handed to the FileUtil used for the decrypting copies below;
                        // the later helpers each build their own FileUtil with no extensions.
                        String[] extensions = {"h", "c", "a", "lib", "dll", "so"};
                        FileUtil copier = new FileUtil(extensions);
          
                        log.NewLogEntry(0, "Create Target Directory", 
                                "Creation of '" + destPath + "' target directory was successful");
                        try{
                            LicenseManagerClient manager = LicenseManagerClient.getInstance();
                            // Only the entry whose value equals targetOs is processed, and because
                            // the values are distinct at most one key matches. If none matches,
                            // nothing is generated, but the cleanup after the loop still runs.
                            for (String key: targetNames.keySet() ){
                                if (!targetNames.get( key ).equals( targetOs )  )
                                    continue;
                                  // Appends "9" to form the feature codes. For "Linux" the key "4"
                                  // becomes "49", so the target license is "Feature_4900" and the
                                  // product licenses run from "Feature_4901" to "Feature_4914".
                                  key += "9";
                               if(!manager.checkLicense("Feature_" + key + "00")){
                                  log.NewLogEntry(1,targetOs + " OS Abstractor Interface License Not Found.",
                                          "You don't have a valid full source license for this target OS.");
                                  // Leaves the loop and skips every copy; the cleanup steps after
                                  // the loop still run.
                                  break;
                               }
                               else{

                                   // every selected product needs its own license
                                   canGenerate = licenseCheck("POSIX_INTERFACE", "Feature_" + key + "01", "Posix");
                                   // &= does not short-circuit, so every selected product is
                                   // checked and every missing license is logged, not just the
                                   // first.
                                   canGenerate &= licenseCheck("NUCLEUS_INTERFACE", "Feature_" + key + "02", "Nucleus");
                                   canGenerate &= licenseCheck("PSOS_INTERFACE", "Feature_" + key + "03", "PSOS");
                                   canGenerate &= licenseCheck("VXWORKS_INTERFACE", "Feature_" + key + "04", "VxWorks");
                                   canGenerate &= licenseCheck("UITRON_INTERFACE", "Feature_" + key + "05", "micro-ITRON");
                                   canGenerate &= licenseCheck("WINDOWS_INTERFACE", "Feature_" + key + "08", "Windows");
                                   canGenerate &= licenseCheck("THREADX_INTERFACE", "Feature_" + key + "09", "ThreadX");
                                   canGenerate &= licenseCheck("FREERTOS_INTERFACE", "Feature_" + key + "10", "FreeRTOS");
                                   canGenerate &= licenseCheck("UCOS_INTERFACE", "Feature_" + key + "11", "uCOS");
                                   canGenerate &= licenseCheck("VRTX_INTERFACE", "Feature_" + key + "12", "VRTX");
                                   canGenerate &= licenseCheck("QNX_INTERFACE", "Feature_" + key + "13", "QNX");
                                   canGenerate &= licenseCheck("RTLINUX_INTERFACE", "Feature_" + key + "14", "RTLinux");
                                   
                                   // For example, targetOs "micro-ITRON" gives "cross_os_uitron".
                                   String folderName = "cross_os_" + getProductName();

                                   // If any selected product lacks a license, nothing is copied,
                                   // not even the main tree.
                                   if(!canGenerate){
                                       log.NewLogEntry(0, targetOs + " OS Abstractor Generation",
                                               "Unable to resolve licenses for all selected products.  Export will terminate.");
                                   }
                                   else{
                                       
                                       // A missing main folder logs a level-2 entry and breaks out
                                       // before any product is copied.
                                       if (!(new File (root, folderName)).exists())
                                       {

                                           log.NewLogEntry(2, "Product Does Not Exists", "Contact Valtetix.");
                                           break;
                                       }
                                       else
                                       {
                                           // The main tree and the shared include folder are both
                                           // read from root, which still points at the encrypted
                                           // directory set in init.
                                           copier.decryptCopyDirectory(new File (root, folderName), 
                                                   new File (destPath, folderName));
                                           log.NewLogEntry(0, targetOs + " OS Abstractor Generation", 
                                                   "Standalones Generated for Target OS :" + targetOs + " Successfully.");  
                                           // The shared headers go one level deeper, into
                                           // destPath/include/include, beside the per-target
                                           // folders that generateIncludeSpecifics writes into
                                           // destPath/include.
                                           copier.decryptCopyDirectory(new File (root, INCLUDE), 
                                                   new File (destPath, INCLUDE + "/" +INCLUDE));
                                           // Uses its own rootIncludeSpecific, so root is
                                           // untouched and the product copies below still read the
                                           // encrypted directory.
                                           generateIncludeSpecifics();
                                       }

                                       monitor.worked(1);      
                                       // These copies must run before
                                       // generateDemoesAndProjectFiles. They read root as the
                                       // encrypted directory and set the flags that the demo step
                                       // tests, and that step then re-points root at the demos and
                                       // specific directories.
                                       isValidPosixLic = copyFiles("POSIX_INTERFACE", "Posix", "posix_interface", copier,  monitor);
                                       isValidNucleusLic =copyFiles("NUCLEUS_INTERFACE", "Nucleus", "nucleus_interface", copier,  monitor);
                                       isValidThreadxLic =copyFiles("THREADX_INTERFACE", "ThreadX", "threadx_interface", copier,  monitor);
                                       isValidVxworksLic =copyFiles("VXWORKS_INTERFACE", "VxWorks", "vxworks_interface", copier,  monitor);
                                       isValidPSosLic =copyFiles("PSOS_INTERFACE", "PSOS", "psos_interface", copier,  monitor);
                                       isValiduitronOSALic =copyFiles("UITRON_INTERFACE", "micro-ITRON", "uitron_interface", copier,  monitor);
                                       isValidWindowsOSALic =copyFiles("WINDOWS_INTERFACE", "Windows", "windows_interface", copier,  monitor);
                                       isValidFreeRTOSOSCLic =copyFiles("FREERTOS_INTERFACE", "FreeRTOS", "freertos_interface", copier,  monitor);
                                       isValiduCOSOSCLic =copyFiles("UCOS_INTERFACE", "uCOS", "ucos_interface", copier,  monitor);
                                       isValidVRTXOSCLic =copyFiles("VRTX_INTERFACE", "VRTX", "vrtx_interface", copier,  monitor);
                                       isValidQNXOSCLic =copyFiles("QNX_INTERFACE", "QNX", "qnx_interface", copier,  monitor);
                                       isValidRTLinuxOSCLic =copyFiles("RTLINUX_INTERFACE", "RTLinux", "rtlinux_interface", copier,  monitor);
                                       
                                       generateDemoesAndProjectFiles();

                                   }
                               }
                           }
                        // This cleanup runs after the license loop whether or not generation
                        // happened, and a null targetOs throws here.
                        // For RT Linux, only the "lib" folders inside the generated product
                        // directories are removed after copying.
                        if(targetOs.equalsIgnoreCase("RT Linux")){
                            deleteProductLibDirs(new File(destPath));
                        }
                       
                         // Runs for both "Linux" and "RT Linux". The script is created only when
                         // destPath exists and reports one unit through a sub-monitor.
                         if((targetOs.equals("Linux")||targetOs.equals("RT Linux"))){
                            // Linux cleanup script generation
                            LinuxCleanupScript script = new LinuxCleanupScript(new SubProgressMonitor(monitor, 1), null);
                            File f=new File(destPath);
                            if(f.exists()) 
                                script.Create(destPath);
                            }
                        monitor.worked(1);
                        monitor.done();
                   return;
               } catch (LicenseNotFoundException e) {
                        // Any LicenseNotFoundException from the license calls ends the task after
                        // this single log entry; the RT Linux and Linux cleanup steps are then
                        // skipped.
                        log.NewLogEntry(1, "License Check", 
                                "No valid licenses could be found.  If this is an evaluation, then contact ValteTix to aquire a license.  Otherwise, please make sure that all license files are located in the license directory of AppCOE and have a .lic extension");
                        return;
                    }finally{
                            // Runs on both paths, so on the normal path done is called a second
                            // time after the try block's own call.
                            monitor.done();
                          }
                    }
                });
            }
            catch (InvocationTargetException e)
            {
                // A failing task falls through to the report, so performFinish still opens the
                // report and returns true.
                new AppCOEException(e);
            }
            catch (InterruptedException e)
            {
                new AppCOEException(e);
            }
            
          //opening GeneratePageFinalReport
            pageFinal = new GeneratePageFinalReport(this.getShell(), log,  
                    "Generation Report", DESC);
    
            // create must come before setTitle, setMessage and getControl, because the dialog's
            // controls exist only after create.
            pageFinal.create();
            pageFinal.setTitle("Porting Report");
            pageFinal.setMessage(GeneratePageFinalReport.PAGE_MESSAGE , IMessageProvider.INFORMATION);
            // Binds the help context to the report's control so that help requested on the report
            // opens the matching topic.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageFinal.getControl(), CONTEXT_HELP_ID);  //help set for final page.
            
            pageFinal.open(); //open Report page here
            
            return true;
        }
        else{   
            return false;
        }
         
    }	    

    
    /**
     * Maps each selection to an include macro using contains checks in a fixed order, taking the
     * first match. Selections that match no key add nothing, duplicates add duplicates, and
     * selection order is kept. For example, ["QNX_INTERFACE", "POSIX_INTERFACE"] gives
     * ["INCLUDE_OS_QNX", "INCLUDE_OS_POSIX"].
     */
    public ArrayList<String> returnProductID(){
    	ArrayList<String> mapInterface = new ArrayList<String>();	
        	
        for(int i=0;i<selections.size();i++){
            if(selections.get(i).contains("POSIX_INTERFACE")){
                mapInterface.add("INCLUDE_OS_POSIX");
            
            }
            else if(selections.get(i).contains("NUCLEUS_INTERFACE")){
                mapInterface.add("INCLUDE_OS_NUCLEUS");
            
            }
            else if(selections.get(i).contains("THREADX_INTERFACE")){
                mapInterface.add("INCLUDE_OS_THREADX");
            }
            else if(selections.get(i).contains("VXWORKS_INTERFACE")){
                mapInterface.add("INCLUDE_OS_VXWORKS");
            
            }
            else if(selections.get(i).contains("PSOS_INTERFACE")){
                mapInterface.add("INCLUDE_OS_PSOS");
            
            }
            else if(selections.get(i).contains("UITRON_INTERFACE")){
            	mapInterface.add("INCLUDE_OS_UITRON");
            
            }
            else if(selections.get(i).contains("WINDOWS_INTERFACE")){
            	mapInterface.add("INCLUDE_OS_WINDOWS");
            
            }
            else if(selections.get(i).contains("FREERTOS_INTERFACE")){
            	mapInterface.add("INCLUDE_OS_FREERTOS");
            
            }
            else if(selections.get(i).contains("UCOS_INTERFACE")){
            	mapInterface.add("INCLUDE_OS_UCOS");
            
            }
            else if(selections.get(i).contains("VRTX_INTERFACE")){
            	mapInterface.add("INCLUDE_OS_VRTX");
            
            }
            else if(selections.get(i).contains("QNX_INTERFACE")){
            	mapInterface.add("INCLUDE_OS_QNX");
            
            }
            else if(selections.get(i).contains("RTLINUX_INTERFACE")){
            	mapInterface.add("INCLUDE_OS_RTLINUX");
            
            }

            
        }
        return mapInterface;
        
        
    }

    /**
     * Copies the generic demo and four manuals on every run. Then, for each selected product whose
     * copy succeeded, it copies its demo, project files and manual, and finally the main tree's
     * specific folder. The helpers re-point root, so afterwards root no longer points at the
     * encrypted directory.
     */
    protected void generateDemoesAndProjectFiles()
    {
        String prodName;
         
        copyDemos(DEMO_OS_ABSTRACTOR);
        // null selects the main reference manual.
        decryptCopyPdfs(null);

        decryptCopyPdfs("system_configuration_guide");
        decryptCopyPdfs("Release_Notes");
        decryptCopyPdfs("OS Porting");
        
          // Copy Demos for specific OSes:
        if(selections.contains("POSIX_INTERFACE")  && isValidPosixLic){
            copyDemos(DEMO_POSIX);
            copyProjectFiles(POSIX_INTERFACE, false);
            decryptCopyPdfs("POSIX_INTERFACE");
        }
        if(selections.contains("NUCLEUS_INTERFACE")  && isValidNucleusLic){
            copyDemos(DEMO_NUCLEUS);
            copyProjectFiles(NUCLEUS_INTERFACE, false);
            decryptCopyPdfs("NUCLEUS_INTERFACE");
        }
        if(selections.contains("THREADX_INTERFACE")  && isValidThreadxLic){
            copyDemos(DEMO_THREADX);
            copyProjectFiles(THREADX_INTERFACE, false);
            decryptCopyPdfs("THREADX_INTERFACE");
        }
        if(selections.contains("VXWORKS_INTERFACE")  && isValidVxworksLic){
            copyDemos(DEMO_VXWORKS);
            copyProjectFiles(VXWORKS_INTERFACE, false);
            decryptCopyPdfs("VXWORKS_INTERFACE");
        }
        if(selections.contains("PSOS_INTERFACE")  && isValidPSosLic){
            copyDemos( DEMO_PSOS);
            copyProjectFiles(PSOS_INTERFACE, false);
            decryptCopyPdfs("PSOS_INTERFACE");
        }
        
        if(selections.contains("UITRON_INTERFACE")  && isValiduitronOSALic){
        	copyDemos( DEMO_UITRON);
        	copyProjectFiles(UITRON_INTERFACE, false);
        	decryptCopyPdfs("UITRON_INTERFACE");
        }
        if(selections.contains("WINDOWS_INTERFACE")  && isValidWindowsOSALic){
        	copyDemos( DEMO_WINDOWS);
        	copyProjectFiles(WINDOWS_INTERFACE, false);
        	decryptCopyPdfs("WINDOWS_INTERFACE");
        }
        if(selections.contains("FREERTOS_INTERFACE")  && isValidFreeRTOSOSCLic){
        	copyDemos( DEMO_FreeRTOS);
        	copyProjectFiles(FreeRTOS_INTERFACE, false);
        	decryptCopyPdfs("FREERTOS_INTERFACE");
        }
        if(selections.contains("UCOS_INTERFACE")  && isValiduCOSOSCLic){
        	copyDemos( DEMO_UCOS);
        	copyProjectFiles(UCOS_INTERFACE, false);
        	decryptCopyPdfs("UCOS_INTERFACE");
        }
        if(selections.contains("VRTX_INTERFACE")  && isValidVRTXOSCLic){
        	copyDemos( DEMO_VRTX);
        	copyProjectFiles(VRTX_INTERFACE, false);
        	decryptCopyPdfs("VRTX_INTERFACE");
        }
        if(selections.contains("QNX_INTERFACE")  && isValidQNXOSCLic){
        	copyDemos( DEMO_QNX);
        	copyProjectFiles(QNX_INTERFACE, false);
        	decryptCopyPdfs("QNX_INTERFACE");
        }
        if(selections.contains("RTLINUX_INTERFACE")  && isValidRTLinuxOSCLic){
        	copyDemos( DEMO_RTLINUX);
        	copyProjectFiles(RTLINUX_INTERFACE, false);
        	decryptCopyPdfs("RTLINUX_INTERFACE");
        }
        
        
        // Calls the wizard's getProductName, so the name carries the "cross_os_" prefix, for
        // example "cross_os_vxworks" for "VxWorks".
        prodName = getProductName();
        // With isAbstractor true, the whole specific folder of the main tree is copied instead of
        // per-target subfolders.
        copyProjectFiles(prodName, true);
    }

    /**
     * Same mapping as the worker's inner helper, but trimmed and with the "cross_os_" prefix:
     * "Windows CE" gives "cross_os_windows", "RT Linux" gives "cross_os_linux", "micro-ITRON"
     * gives "cross_os_uitron" and "Solaris" gives "cross_os_solaris".
     */
    private String getProductName()
    {
        String prodName;
        // map the target OS name to its product folder name
        prodName = targetOs.toLowerCase().trim();
        if ( prodName.startsWith("windows") ){
            prodName = "cross_os_windows";
        }
        else if( prodName.trim().toLowerCase().startsWith("rt") ){
            prodName = "cross_os_linux";
        }
        else if ( prodName.trim().toLowerCase().startsWith("micro") ){
            prodName = "cross_os_uitron";
        }
        else{
            prodName = "cross_os_" + prodName;
        }
        return prodName;
    }

    /**
     * Maps a product key, or null for the main manual, to an encrypted PDF in the doc bundle. It
     * decrypts that file into destPath/docs and logs success; when the source file is absent,
     * nothing is written or logged.
     */
    private void decryptCopyPdfs(String product)
    {
        // docRoot is re-resolved on every call.
        setPDFsDOCRoot(ENC_PDFS_DIRECTORY_NAME);
        
        String fileName = "";
        File src;
        if( null == product ){
            fileName = MANUAL_OS_ABSTRACTOR;
        }else if( product.equals("system_configuration_guide")){
            fileName = MANUAL_SYSTEM_CONFIG_GUIDE;
        }else if( product.equals("Release_Notes")){
            fileName = MANUAL_RELEASE_NOTES;
        }else if( product.equals("OS Porting")){
            fileName = MANUAL_USER;
        }else if( product.equals("POSIX_INTERFACE")){
            fileName = MANUAL_POSIX_INTERFACE;
        }else if( product.equals("NUCLEUS_INTERFACE")){
            fileName = MANUAL_NUCLEUS_INTERFACE;
        }else if( product.equals("VXWORKS_INTERFACE")){
            fileName = MANUAL_VXWORKS_INTERFACE;
        }else if( product.equals("THREADX_INTERFACE")){
            fileName = MANUAL_THREADX_INTERFACE;
        }else if( product.equals("PSOS_INTERFACE")){
            fileName = MANUAL_PSOS_INTERFACE;
        }else if( product.equals("UITRON_INTERFACE")){
        	fileName = MANUAL_UITRON_INTERFACE;
        }
        else if( product.equals("WINDOWS_INTERFACE")){
        	fileName = MANUAL_WINDOWS_INTERFACE;
        }
        else if( product.equals("FREERTOS_INTERFACE")){
        	fileName = MANUAL_FREERTOS_INTERFACE;
        }
        else if( product.equals("UCOS_INTERFACE")){
        	fileName = MANUAL_UCOS_INTERFACE;
        }
        else if( product.equals("VRTX_INTERFACE")){
        	fileName = MANUAL_VRTX_INTERFACE;
        }
        else if( product.equals("QNX_INTERFACE")){
        	fileName = MANUAL_QNX_INTERFACE;
        }
        else if( product.equals("RTLINUX_INTERFACE")){
        	fileName = MANUAL_RTLINUX_INTERFACE;
        }
      
       src = new File (docRoot, fileName);
       
        if( src.exists() ){
            String docDestPath = destPath + File.separatorChar + "docs" ;
            
            File docFile = new File(docDestPath);
            // mkdir creates only the last level and returns false when docs already exists, so the
            // exists check below, not mkdir's result, decides whether to write.
            docFile.mkdir();
            
            if ( docFile.exists() ){
                File dest = new File( docFile, src.getName() );
                // The output keeps the source file name, and PDFDecrypt always gets the fixed
                // PUBLIC_KEY.
                PDFDecrypt pdf = new PDFDecrypt(PUBLIC_KEY, src.getAbsolutePath(), 
                        dest.getAbsolutePath() );
                pdf.decrypt();
                log.NewLogEntry(0, "Documents Generation", 
                        fileName + " Successfully Generated.");   
            }
        }
    }
    
    
    /**
     * Copies target-specific project files from the specific directory. With isAbstractor, the
     * whole prodName/specific folder is copied. Otherwise vxworks and windows targets copy each
     * known variant folder that exists, and every other target copies one folder named after it,
     * without an existence check.
     */
    private void copyProjectFiles(String prodName, boolean isAbstractor ) {
        // Re-points the shared root, so later copies read the specific directory until another
        // setRoot call.
        setRoot(SPECIFIC_DIRECTORY_NAME);
       
        FileUtil copier = new FileUtil();
        String specificTarget = "";
        
        if ( isAbstractor == true ){
            File file = new File(root, prodName + "/" + "specific/");
            
            if(file.exists()){
                copier.copyDirectory(file, new File(destPath, prodName + "/" + "specific/"));
            }
        }
        else if(targetOs.toLowerCase().trim().startsWith ("vxworks"))
            {

    	   
               // Each variant is independent; a missing one is skipped and the rest are still
               // copied.
               File file = new File(root, prodName + "/" + "specific/" + "vxworks_rtp");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName + "/specific/" + "vxworks_rtp"));
               }
               
               
               file = new File(root, prodName + "/" + "specific/" + "vxworks_rtp_67");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName +"/specific/" + "vxworks_rtp_67"));
               }

               
               file = new File(root, prodName + "/" + "specific/" + "vxworks_kernel_67");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName +"/specific/" + "vxworks_kernel_67"));
               }
               
               file = new File(root, prodName + "/" + "specific/" + "vxworks_rtp_69");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName + "/specific/" + "vxworks_rtp_69"));
               }

               
               file = new File(root, prodName + "/" + "specific/" + "vxworks_kernel_69");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName +"/specific/" + "vxworks_kernel_69"));
               }
               
               file = new File(root, prodName + "/" + "specific/" + "vxworks_kernel");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName + "/specific/" + "vxworks_kernel"));
               }
            }
           else if(targetOs.toLowerCase().trim().startsWith ("windows"))
            {

    	   
               File file = new File(root, prodName + "/" + "specific/" + "windows");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName + "/specific/" + "windows"));
               }
               
              
               
               file = new File(root, prodName + "/" + "specific/" + "windows_ce");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName +"/specific/" + "windows_ce"));
               }
               
               file = new File(root, prodName + "/" + "specific/" + "windows_mobile");
               
               if(file.exists()){
                   copier.copyDirectory(file, 
                       new File(destPath, prodName +"/specific/" + "windows_mobile"));
               }

               }
        else if(targetOs.toLowerCase().trim().startsWith("micro")){
        	// micro-ITRON uses the "uitron" folder and RT Linux uses "linux", matching the names
        	// from getProductName.
        	specificTarget = "uitron";
            copier.copyDirectory(new File(root, prodName + "/" + "specific/" + specificTarget), 
                    new File(destPath, prodName + "/" + "specific/" + specificTarget));
        }
        else if(targetOs.toLowerCase().trim().startsWith("rt")){
        	specificTarget = "linux";
            copier.copyDirectory(new File(root, prodName + "/" + "specific/" + specificTarget), 
                    new File(destPath, prodName + "/" + "specific/" + specificTarget ));
        }
        else{
        	// For example, targetOs " Solaris " gives the folder "solaris".
        	specificTarget = targetOs.toLowerCase().trim();
            copier.copyDirectory(new File(root, prodName + "/" + "specific/" + specificTarget), 
                    new File(destPath, prodName + "/" + "specific/" + specificTarget ));
        }
    }
       
    /**
     * Copies one demo from the demos directory: its include and source folders, five variant
     * folders for vxworks targets, and then one target folder chosen as in copyProjectFiles, for
     * example "vxworks_kernel" for vxworks or "uitron" for micro-ITRON. The log entry is written
     * after the copies.
     */
    private void copyDemos(String demo)
    {
        // Re-points root at the demos directory, replacing whatever copyProjectFiles set before.
        setRoot(DEMOS_DIRECTORY_NAME);
        
	FileUtil copier = new FileUtil();
        
        copier.copyDirectory(new File(root, demo + "/include"), 
                                  new File(destPath, demo + "/include"));

        copier.copyDirectory(new File(root, demo + "/source"), 
                                  new File(destPath, demo + "/source"));

        String specificTarget = "";

        // The variant folders are copied here without the existence checks that copyProjectFiles
        // makes.
        if(targetOs.toLowerCase().trim().startsWith ("vxworks"))
        {
            specificTarget = "vxworks_kernel";

            copier.copyDirectory(new File(root, demo + "/specific/" + "vxworks_rtp" ), 
                    new File(destPath, demo + "/specific/" + "vxworks_rtp"));
            copier.copyDirectory(new File(root, demo + "/specific/" + "vxworks_rtp_67" ), 
                    new File(destPath, demo + "/specific/" + "vxworks_rtp_67"));
            copier.copyDirectory(new File(root, demo + "/specific/" + "vxworks_kernel_67" ), 
                    new File(destPath, demo + "/specific/" + "vxworks_kernel_67"));
            copier.copyDirectory(new File(root, demo + "/specific/" + "vxworks_rtp_69" ), 
                    new File(destPath, demo + "/specific/" + "vxworks_rtp_69"));
            copier.copyDirectory(new File(root, demo + "/specific/" + "vxworks_kernel_69" ), 
                    new File(destPath, demo + "/specific/" + "vxworks_kernel_69"));
            
        }
        else if(targetOs.toLowerCase().trim().startsWith ("windows")){
	  specificTarget = "windows";
        }  
        else if(targetOs.toLowerCase().trim().startsWith("micro")){
        	specificTarget = "uitron";
        }
        else if(targetOs.toLowerCase().trim().startsWith("rt")){
        	specificTarget = "linux";
        }
        else{
        	specificTarget = targetOs.toLowerCase().trim();
        }
         // Final copy shared by every target, using the folder name chosen above.
         copier.copyDirectory(new File(root, demo + "/" + "specific/" + specificTarget), new File(destPath, demo + "/" + "specific/" + specificTarget));
         log.NewLogEntry(0, "Demos Generation",
                 demo + " Successfully Generated.");
    }
    
    /**
     * Copies the target's header folder from include/specific in the target bundle to
     * destPath/include/<name>, then updates the generated header with the macros from
     * returnProductID. Targets with no branch here, such as "Solaris" or "UCOS", copy nothing but
     * still get the header update.
     */
    private void generateIncludeSpecifics() {
        setIncludeSpecificRoot(SPECIFIC_DIRECTORY_NAME);
        
        String specificTarget = null ;
        // Needed only for the header update at the end.
        String prodName = getProductName(); //returns product name.

        FileUtil copier = new FileUtil();
        // Copies four vxworks variants, each only if it is present.
        if(targetOs.toLowerCase().trim().startsWith ("vxworks")) 
        {   
             File file = new File(rootIncludeSpecific, "include/specific/vxworks_kernel");
             if(file.exists())
                 copier.copyDirectory(file, new File(destPath,"include/vxworks_kernel"));
            
             file = new File(rootIncludeSpecific, "include/specific/vxworks_kernel_67");
             if(file.exists())
                 copier.copyDirectory(file, new File(destPath,"include/vxworks_kernel_67"));
             
            file = new File(rootIncludeSpecific, "include/specific/vxworks_rtp");
             if(file.exists())
             copier.copyDirectory(file, new File(destPath, "include/vxworks_rtp"));
            
            file = new File(rootIncludeSpecific, "include/specific/vxworks_rtp_67");
            
             if(file.exists())
             copier.copyDirectory(file, new File(destPath, "include/vxworks_rtp_67"));
            
        } 
        else if(targetOs.toLowerCase().trim().startsWith ("windows")){
	  specificTarget = "windows";
          copier.copyDirectory(new File(rootIncludeSpecific, "/include/specific/" + specificTarget), new File(destPath, "/include/" + specificTarget ));
        }  
        else if(targetOs.toLowerCase().trim().startsWith ("mqx")){
	  specificTarget = "mqx";
          copier.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath, "include/" + specificTarget));
        }  
        
        else if(targetOs.toLowerCase().trim().startsWith("rt") || targetOs.toLowerCase().trim().equalsIgnoreCase("Linux"))
        {
            // Both RT Linux and Linux use the "linux" folder.
            specificTarget = "linux";
            copier.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath, "/include/" + specificTarget));
        }
        else if(targetOs.toLowerCase().trim().startsWith("nucleus")) {
	  specificTarget = "nucleus";
          copier.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath, "/include/" + specificTarget));
        }
        else if(targetOs.toLowerCase().trim().startsWith("qnx")) {
	  specificTarget = "qnx";
          copier.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath, "/include/" + specificTarget));
        }
        else if(targetOs.toLowerCase().trim().startsWith("threadx")) {
	  specificTarget = "threadx";
          copier.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath, "/include/" + specificTarget));
        }
        else if(targetOs.toLowerCase().trim().startsWith("freertos")) {
        	specificTarget = "freertos";
        copier.copyDirectory(new File(rootIncludeSpecific, "include/specific/" + specificTarget), new File(destPath, "/include/" + specificTarget));
        } 
        
        // update the generated header with the selected product ids
        UsrHUpdater header = new UsrHUpdater(proj, log);
        // Recomputed so that the header reflects the selections at generation time.
        productIDS = returnProductID();
        // The destination is passed with a trailing separator.
        header.update(destPath + File.separator, prodName, productIDS);
    }

    
    /**
     * @return the targetNames
     */
    public HashMap<String, String> getTargetNames()
    {
        // Returns the live map, so a caller's changes affect the worker's lookup.
        return targetNames;
    }

    /**
     * @param selections the selections to set
     */
    public void setSelections(ArrayList<String> selections)
    {
        // Replaces the list reference, so later changes to the caller's list are seen here too.
        this.selections = selections;
    }
    /**
	 * @param targetOs the targetOs to set
	 */
	public void setTargetOs(String targetOs) 
	{
		// Generation happens only when this equals one of the values in targetNames.
		this.targetOs = targetOs;
	}
	
	/**
     * @param destPath the destPath to set
     */
    public void setDestPath(String destPath)
    {
        this.destPath = destPath;
    }
    
    /**
     * @return the targetOs
     */
    public String getTargetOs()
    {
        return targetOs;
    }
    
	/**
	 * Deletes the "lib" subfolder of every entry in dir whose name starts with one of the
	 * generated product prefixes, which covers the linux and windows main trees and the interface
	 * folders. Entries without a lib folder are skipped. The worker calls it for RT Linux after
	 * copying.
	 */
	public static void deleteProductLibDirs(File dir){
		
		File[] files = dir.listFiles(new FilenameFilter() { 
		    public boolean accept(File dir, String name) { 
		        if (name.startsWith("cross_os_linux")||name.startsWith("cross_os_windows")||
		        	name.startsWith("nucleus_interface")||name.startsWith("threadx_interface")||
		        	name.startsWith("psos_interface")||name.startsWith("vxworks_interface")||
		        	name.startsWith("posix_interface")|| name.startsWith("uitron_interface") ||
		        	name.startsWith("windows_interface")||name.startsWith("freertos_interface")||
		        	name.startsWith("ucos_interface")||name.startsWith("vrtx_interface")
		        	||name.startsWith("qnx_interface")||name.startsWith("rtlinux_interface")) {	        	
		            return true; 
		        }	         
		        return false;
		    } 
		}); 
		// listFiles returns null when dir is not a directory or cannot be read, and the method
		// then does nothing.
		if(files == null){
		  return;
		}
		  
		for(File file: files){
		  File libDir = new File(file, "lib");
		  if(libDir.exists()){
		    deleteDir(libDir);
		  }
		}
	}

	/**
	 * Deletes depth-first, children before parent, because File.delete fails on a non-empty
	 * directory. It stops and returns false at the first child it cannot delete, leaving the rest
	 * in place.
	 */
	public static boolean deleteDir(File dir){
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // The directory is now empty so delete it
	    return dir.delete();
	}
	
    /**
     * Returns true when FileUtil.directoryIsEmpty reports the destination empty or the user
     * confirms the warning, and false when the user cancels.
     */
    public boolean confirmDirectoryOverwrite()
    {
        boolean confirm = false;

        // toPortableString gives a '/'-separated path, which java.io.File accepts on each OS.
        Path file = new Path(destPath);
        File tempFile = new File(file.toPortableString());
               
        if (!FileUtil.directoryIsEmpty(tempFile))
        {
            // openConfirm returns true for OK and false for Cancel or closing the dialog.
            confirm = MessageDialog.openConfirm(getShell(), "WARNING: Target directory already exists", 
            "WARNING: The specified target directory currently exists.  The contents of this folder may be deleted during the generation process.\n\n "
            + "Press Cancel to choose a different directory.");
            
            if (confirm)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        
        return true;
    }

	/**
	 * Cancel always lets the wizard close.
	 */
	public boolean performCancel()
	{
		
		return true;
	}

    /**
     * @return the appcoeLibProjects
     */
    public IProject[] getAppCOELibProjects()
    {
        // Returns the stored array itself, not a copy.
        return appcoeLibProjects;
    }

    /**
     * @return the nativeLibProjects
     */
    public IProject[] getNativeLibProjects()
    {
        // Returns the stored array itself, not a copy.
        return NativeLibProjects;
    }
}
