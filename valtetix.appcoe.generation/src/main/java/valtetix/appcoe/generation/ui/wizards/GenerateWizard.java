/*
 * Eclipse wizard that turns the selected C or Ada project into generated target code, in a
 * destination directory taken from the project's preferences. init binds the wizard to the
 * selected project, and addPages picks a page sequence based on the project nature and the OS
 * abstractor setting. performFinish either hands off to ADAGenerateTarget or runs Generateappcoe.
 * Generateappcoe validates the configuration and recreates the output folders, then works inside a
 * forked, cancellable progress runnable: it checks licenses, generates or copies interface and
 * source files, copies application and library sources, adds profiling hooks and builds the target
 * project. Every step writes to one shared GenerationLog, whose error count decides success and
 * whether output is deleted, and whose entries fill the report dialog shown at the end.
 */
package valtetix.appcoe.generation.ui.wizards;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.log.GeneratePageFinalReport;
import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.generation.core.Parser;
import valtetix.appcoe.generation.core.ProfileUserApis;
import valtetix.appcoe.generation.core.UsrHUpdater;
import valtetix.appcoe.generation.core.WorkspaceLibraryProjects;
import valtetix.appcoe.generation.projectgenerator.LinuxCleanupScript;
import valtetix.appcoe.generation.projectgenerator.ProjectGenerator;
import valtetix.appcoe.generation.ui.handlers.ADAGenerateTarget;
import valtetix.appcoe.generation.ui.wizardpages.GeneratePage1;
import valtetix.appcoe.generation.ui.wizardpages.GeneratePage2;
import valtetix.appcoe.generation.ui.wizardpages.GeneratePage3;
import valtetix.appcoe.generation.ui.wizardpages.GeneratePage4;
import valtetix.appcoe.generation.ui.wizardpages.SelectLibraries;
import valtetix.appcoe.generation.workers.FullSourceCopier;
import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class GenerateWizard extends Wizard implements INewWizard{
	/**
	 * Name of the subdirectory under target_dir that receives generated interface files;
	 * Generateappcoe builds it as target_dir/optimized_interface and passes it to every generation
	 * step and to UsrHUpdater.
	 */
	private static final String OSABSTRACTOR_DIRECTORY_NAME = "optimized_interface";
	private GeneratePage1 page1;
	private GeneratePage2 page2;
	private GeneratePage3 page3;
	private GeneratePage4 page4;
	private SelectLibraries libPage;
	private GeneratePageFinalReport pageFinal;
	private Parser parser;
	private IProject proj;
	private static final String ICON = "icons/cg.gif";
	/**
	 * Destination folder for this project's output, set by Generateappcoe to Destination Path plus
	 * the project name; GenerateCopyApplication and addApplicationProfilerHooks read it, so they
	 * work only after Generateappcoe has assigned it.
	 */
	private File target_dir = null;
	/**
	 * Monitor handed in by the progress container, kept so the finally block in Generateappcoe can
	 * call done on it; it stays null if the runnable never started.
	 */
	private IProgressMonitor runMonitor = null;
	private AppCOEPreferences pref;
	private TargetXML targetxml;
	private ProfileUserApis profileUA;
	private LicenseManagerClient licManager;

	/**
	 * Holds the split USER_API_LIST setting; it is written inside the progress runnable and then
	 * passed to addApplicationProfilerHooks.
	 */
	private String[] userApisArray = null;
	
	/**
	 * Library projects chosen in the wizard, split by addLibraryProjects into AppCOE libraries and
	 * native libraries; these arrays decide which folders deleteLibraryDirs resets and which
	 * projects GenerateCopyApplication copies.
	 */
	private IProject[] appcoeLibProjects ;
    private IProject[] NativeLibProjects ;
    
    /**
     * Both library arrays start empty so the getters never return null and the copy and delete
     * loops do nothing until addLibraryProjects records a selection; the progress monitor is
     * needed because Generateappcoe runs its work through getContainer().run.
     */
    public GenerateWizard() {
		setappcoeLibProjects(new IProject[0]);
		setNativeLibProjects(new IProject[0]);
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Expects the first selected element to be a CDT element; its C project supplies both the
	 * workspace project and the Parser, and the preferences object created here is read by every
	 * later step.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		proj = ((ICElement)selection.getFirstElement()).getCProject().getProject();
		parser = new Parser(((ICElement)selection.getFirstElement()).getCProject());
		pref = new AppCOEPreferences(proj);
		targetxml = TargetXML.getInstance();
		setForcePreviousAndNextButtons(false);
		ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("valtetix.appcoe.generation", ICON);
		setDefaultPageImageDescriptor(image);
	}
	/**
	 * Ada projects with INCLUDE_OS_ABSTRACTOR set to OS_TRUE get page1, the optional library page,
	 * page3 and page4; Ada projects without it get only page1 and the optional library page; all
	 * other projects get page1, the optional library page, page2, page3 and page4. The library
	 * page is added only when the project includes workspace libraries. A CoreException is printed
	 * and stops any further pages being added.
	 */
	public void addPages(){
		try{
			//collect all libraries
			WorkspaceLibraryProjects libs = new WorkspaceLibraryProjects(proj);
			if(proj.hasNature("valtetix.appcoe.ada.adacnature")){
				if(pref.getSetting("INCLUDE_OS_ABSTRACTOR").equals("OS_TRUE")){
					page1 = new GeneratePage1(proj);
					addPage(page1);
					if(libs.hasIncludedWorkspaceLibraries()){
						libPage = new SelectLibraries(proj);
						addPage(libPage);
					}
					page3 = new GeneratePage3(proj);
					addPage(page3);
					page4 = new GeneratePage4(proj);
					addPage(page4);
				}
				else{
					page1 = new GeneratePage1(proj);
					addPage(page1);
					if(libs.hasIncludedWorkspaceLibraries()){
						libPage = new SelectLibraries(proj);
						addPage(libPage);
					}
				}
			}
			else{
				page1 = new GeneratePage1(proj);
				addPage(page1);
				if(libs.hasIncludedWorkspaceLibraries()){
					libPage = new SelectLibraries(proj);
					addPage(libPage);
				}
				page2 = new GeneratePage2(proj);
				addPage(page2);
				page3 = new GeneratePage3(proj);
				addPage(page3);
				page4 = new GeneratePage4(proj);
				addPage(page4);
			}
		}catch(CoreException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs three parser steps against the interface directory on a ten-unit task: includes with an
	 * empty target and version (1 unit), source for the configured target and version (8 units
	 * through a sub-monitor), then includes for that target and version (1 unit). Cancellation is
	 * checked before the first and third steps and surfaces as OperationCanceledException, which
	 * aborts the whole progress runnable.
	 */
	private void performGenerateOSAbstractor(SubProgressMonitor monitor, File osabstractor, GenerationLog log) {
		String target = pref.getSetting("Target");
		String version = pref.getSetting("Version");
		
		monitor.beginTask("Generating OS Abstractor Interface Files...", 10);
		if (monitor.isCanceled()) throw new OperationCanceledException();
		parser.GenerateIncludes("", "", osabstractor);
		monitor.worked(1);
		monitor.setTaskName("Generating OS Abstractor Interface Source Files");
		parser.generateSource(new SubProgressMonitor(monitor, 8), target, version, osabstractor);
		monitor.worked(8);
		monitor.setTaskName("Generating OS Abstractor Interface Include Files");
		if(monitor.isCanceled()) throw new OperationCanceledException();
		parser.GenerateIncludes(target, version, osabstractor);
		log.NewLogEntry(0, "Generate OS Abstractor Interface", "Generation for OS Abstractor Interface successful." );
		monitor.worked(1);
		monitor.done();
	}
	
	/**
	 * Generates the interface for one OS Changer product when its include setting is OS_TRUE. The
	 * license key is "Feature_" plus the target and version license indices from TargetXML plus
	 * the product's two-character code, so indices "A" and "B" with code "02" give "Feature_AB02".
	 * An unlicensed product logs an error and throws OperationCanceledException with the message
	 * "Invalid Target License", which ends the run; LicenseNotFoundException from the manager
	 * propagates to the caller.
	 */
	private void performGenerateOSChanger(SubProgressMonitor monitor, File osabstractor, String include, String product, String license, GenerationLog log) throws LicenseNotFoundException {
		LicenseManagerClient manager = LicenseManagerClient.getInstance();
		String target = pref.getSetting("Target");
		String version = pref.getSetting("Version");
		String target_index = targetxml.getTargetLicense(target);
		String version_index = targetxml.getVersionLicense(target, version);
		if(pref.getSetting(include).equals("OS_TRUE")){
			String feature_key = new StringBuilder("Feature_").append(target_index).append(version_index).append(license).toString();
			if(manager.checkLicense(feature_key)){
	    		monitor.beginTask("Generating OS Changer Interface Files for '" + include.toUpperCase() + "'", 2);
				if(monitor.isCanceled()) throw new OperationCanceledException();
	    		parser.GenerateIncludes(product, "INTERFACE", osabstractor);
				monitor.worked(1);
	    		parser.generateSource(new SubProgressMonitor(monitor,1), product, "INTERFACE", osabstractor);
				// For Linux targets the cleanup script is created again for each enabled product,
				// using this product's monitor.
				if (target.equals("Linux") || target.equals("RT Linux")) {
					LinuxCleanupScript script = new LinuxCleanupScript(monitor,proj);
					script.Create();
				}
				monitor.worked(1);
	    		log.NewLogEntry(0, "Generate OS Abstractor Interface", "Generation for OS Abstractor Interface is successful.");

			}
			else{
				log.NewLogEntry(1, "License Check", "Attempted to generate code for an unlicensed product. License for product: "+product+
						" target:" + target + " is Invalid" );
				throw new OperationCanceledException("Invalid Target License");
			}
		}
		else{
			// A disabled product still consumes its two units, so every call advances the parent
			// monitor by the same amount, and it still honours cancellation.
			monitor.beginTask("", 2);
			if(monitor.isCanceled()) throw new OperationCanceledException();
			monitor.worked(2);
		}
		monitor.done();
	}
	
	/**
	 * Finds, through ProfileUserApis, the source file that holds each named user API, then for
	 * each pair parses the function body, inserts the profiling hooks and saves the file. Entries
	 * come back as "api,;,file" and are split on that separator. Changed API names are collected
	 * as "foo, bar, " and the trailing ", " is cut off for the log, giving "foo, bar"; nothing is
	 * logged when no file changed.
	 */
	protected void addApplicationProfilerHooks(String[] userApisArray , IProject cProject, GenerationLog log) {
		
		//Find the files that contain the user APIs
		profileUA = new ProfileUserApis(cProject,target_dir.getAbsolutePath());
		ArrayList<String> list = profileUA.getAPI_FileNames(userApisArray, log);
		String apiAndFile[], hooksAddedFuncs = "";
		
		for(String entry: list) {
			apiAndFile = entry.split(",;,");
			//Parse and get the begin and end of the function bodies; a file that can't be read is left as it is
			if(!profileUA.getFunctionBody(apiAndFile[0], apiAndFile[1]))
				continue;
			//Append profiling code at specified offsets
			profileUA.addHooks();
			//save the final data into a file
			profileUA.saveFile(apiAndFile[1]);
			// Only the log text uses the trimmed name; getFunctionBody received the name exactly
			// as it was split.
			hooksAddedFuncs = hooksAddedFuncs + apiAndFile[0].trim() + ", ";
		}		
		//Log the names of the APIs where hooks are added.
		if(!(hooksAddedFuncs.equals(""))) {
			log.NewLogEntry(0, "User API Profiling", "User API Profiling Hooks Added Successfully Into APIs : \" " + hooksAddedFuncs.substring(0,hooksAddedFuncs.length() - 2 ) + " \" .");
		}
	}
	
	/**
	 * Walks every resource of the given project and copies files ending in .c, .cpp, .cc, .h or
	 * .hh into the output tree, keeping their workspace paths. Other files are skipped, but
	 * folders are still entered because visit returns true. The whole copy is reported as a single
	 * unit of work.
	 */
	private void GenerateCopyApplication(final IProject cProject, final SubProgressMonitor monitor){
		monitor.beginTask("Copying Files...", 1);
		try {
			cProject.accept(new IResourceProxyVisitor() {

				private static final String HH_EXTENSION = ".hh";

				private static final String H_EXTENSION = ".h";

				private static final String CC_EXTENSION = ".cc";

				private static final String CPP_EXTENSION = ".cpp";

				private static final String C_EXTENSION = ".c";

				public boolean visit(IResourceProxy proxy) {
					if(proxy.getType() == IResource.FILE ){
						if(proxy.getName().endsWith(C_EXTENSION)||
								proxy.getName().endsWith(CPP_EXTENSION)||
								proxy.getName().endsWith(CC_EXTENSION)||
								proxy.getName().endsWith(H_EXTENSION)||
								proxy.getName().endsWith(HH_EXTENSION)){
							// The base is target_dir's parent with a trailing separator, and the
							// resource's full workspace path, which starts with its project name,
							// is appended: with target_dir /out/App and resource /Lib/src/a.c the
							// copy lands in /out/Lib/src/a.c, which is how library projects end up
							// beside the main project's folder.
							String path = target_dir.getPath();
							path = path.substring(0, path.lastIndexOf(File.separatorChar)+1);
							File to_user_app_file = new File(path,proxy.requestFullPath().toOSString());
							// Parent folders are created first because the copy's directories may
							// not exist yet.
							to_user_app_file.getParentFile().mkdirs();
							FileUtil.copyTo(proxy.requestResource().getLocation().toFile(),to_user_app_file);
						}
					}
					return true;
				}

				}, IResource.NONE);
		} catch (CoreException e) {
			// Thrown out of the progress runnable, it reaches Generateappcoe as an
			// InvocationTargetException, which is logged as an error and fails the run.
			throw new RuntimeException(new AppCOEException(e));
		}
		monitor.worked(1);
		monitor.done();
	}

	/**
	 * Returns false at the first rule that matches, after writing one level-1 entry. Task pooling
	 * is refused on Nucleus, ThreadX and MQX, the profiling settings gathered in profiler are
	 * refused on Nucleus and ThreadX, and a target whose matching OS Changer product is also
	 * included is refused. For example, target ThreadX with both task pooling and profiling on
	 * logs only the task pooling entry, because that check runs first.
	 */
	public boolean checkSpecialCases(GenerationLog log){
		//Prevent generation for target and feature combinations that are not supported.
		String target = pref.getSetting("Target");
		String tpool = pref.getSetting("INCLUDE_OS_TASK_POOLING");
		
		// True when any listed setting is OS_TRUE; profiling settings not listed here are not
		// checked against the target.
		boolean profiler = (pref.getSetting("OS_ENABLE_BASE_PROFILING").equals("OS_TRUE") || 
				pref.getSetting("OS_ENABLE_POSIX_PROFILING").equals("OS_TRUE") ||
				pref.getSetting("OS_ENABLE_UITRON_PROFILING").equals("OS_TRUE") ||
				pref.getSetting("OS_ENABLE_WINDOWS_PROFILING").equals("OS_TRUE") ||
				pref.getSetting("OS_ENABLE_VXWORKS_PROFILING").equals("OS_TRUE") ||
				pref.getSetting("OS_ENABLE_PSOS_PROFILING").equals("OS_TRUE") ||
				pref.getSetting("OS_ENABLE_THREADX_PROFILING").equals("OS_TRUE") ||
				pref.getSetting("OS_ENABLE_NUCLEUS_PROFILING").equals("OS_TRUE") ||
				pref.getSetting("OS_ENABLE_APPLICATION_FUNC_PROFILING").equals("OS_TRUE"));

		//nucleus doesn't support task pooling or profiling
		if(target.equals("Nucleus")){
			if(tpool.equals("OS_TRUE")){
				log.NewLogEntry(1, "Configuration", "The task pooling feature is not available for the Nucleus target.  You need to unselect this feature before the target code can be generated");
				return false;
			}
			if(profiler){
				log.NewLogEntry(1, "Configuration", "The  Profiling feature is not available for the Nucleus target.  You need to unselect this feature before the target code can be generated");
				return false;
			}
		}
		// note that thread x doesn't support the task pooling or profiling features
		if(target.equals("ThreadX")){
			if(tpool.equals("OS_TRUE")){
				log.NewLogEntry(1, "Configuration", "The task pooling feature is not available for the ThreadX target.  You need to unselect this feature before the target code can be generated");
				return false;
			}
			if(profiler){
				log.NewLogEntry(1, "Configuration", "The Profiling feature is not available for the ThreadX target.  You need to unselect this feature before the target code can be generated");
				return false;
			}
		}
		// MQX doesn't support the task pooling features
		if(target.equals("MQX") && tpool.equals("OS_TRUE")){
			log.NewLogEntry(1, "Configuration", "The task pooling feature is not available for the MQX target.  You need to unselect this feature before the target code can be generated");
			return false;
		}
		
		//check for OS Changer/Abstractor Collision
		
		if( (target.equals("Nucleus") && pref.getSetting("INCLUDE_OS_NUCLEUS").equals("OS_TRUE")) ||
			(target.equals("ThreadX") && pref.getSetting("INCLUDE_OS_THREADX").equals("OS_TRUE")) ||
			(target.equals("Nucleus") && pref.getSetting("INCLUDE_OS_NUCLEUS_NET").equals("OS_TRUE")) ||
			(target.equals("micro-ITRON") && pref.getSetting("INCLUDE_OS_UITRON").equals("OS_TRUE")) ||
			(target.equals("UCOS") && pref.getSetting("INCLUDE_OS_UCOS").equals("OS_TRUE")) ||
			(target.equals("FreeRTOS") && pref.getSetting("INCLUDE_OS_FREERTOS").equals("OS_TRUE"))
			)
		{
			log.NewLogEntry(1, "Configuration", "You have chosen to generate code for the "+target+" operating system and the project has the equivilent OS Changer product enabled.  This is not a valid configuration.");
			return false;
		}
		
		return true;
	}
		
	

	/**
	 * Runs when the user presses Finish. With the OS abstractor enabled, page4's settings are
	 * saved first; otherwise page1 must confirm overwriting the destination, and a refusal returns
	 * false so the wizard stays open. Ada projects then go to ADAGenerateTarget, which receives
	 * the wizard and the log; other projects save page4's settings and run Generateappcoe. The
	 * report dialog opens whatever the outcome, and the result is returned so the wizard closes
	 * only on success.
	 */
	@Override
	public boolean performFinish() {
		final GenerationLog log = new GenerationLog();
		boolean ret = false; 
		//perform check to avoid overwriting target code
		if(pref.getSetting("INCLUDE_OS_ABSTRACTOR").equals("OS_TRUE"))
			pref.storePreferences(page4.composite);
		else if(!page1.confirmDirectoryOverwrite())
			return false;
		
		try {
				if(this.proj.hasNature("valtetix.appcoe.ada.adacnature")){
					ADAGenerateTarget ada = new ADAGenerateTarget(this, proj, log);
					
					 ret = ada.GenerateADA();
				 }				
				else{ 
					pref.storePreferences(page4.composite);
					ret = Generateappcoe(log);
				 }

		} catch (CoreException e2) {
			// If the nature check fails, ret stays false and the report still shows whatever was
			// logged.
			e2.printStackTrace();
		}

		// The report is built from the same log the generators wrote to, so it shows the entries
		// from this run.
		pageFinal = new GeneratePageFinalReport(this.getShell(), log, "Generation Report","Displays the Information about different activities in Target Code Generation");
		
		pageFinal.create();
		pageFinal.setTitle("Porting Report");
		pageFinal.setMessage(GeneratePageFinalReport.PAGE_MESSAGE, IMessageProvider.INFORMATION);
		pageFinal.open();
		
		
		return ret;
	}


/**
 * Empties and recreates a folder named after each selected library project under Destination Path,
 * AppCOE libraries first and then native libraries, so copies from an earlier run do not mix with
 * this one; with nothing selected both loops do nothing.
 */
private void deleteLibraryDirs(){
	IProject[] libProjects = getAppCOELibProjects();
	for (IProject project : libProjects){
		File libDir = new File(
		pref.getSetting("Destination Path")+
		File.separator + project.getName());
		deleteDir(libDir);
		libDir.mkdirs();
	}
	libProjects = getNativeLibProjects();
	for (IProject project : libProjects){
		File libDir = new File(
				pref.getSetting("Destination Path")+
				File.separator + project.getName());
		deleteDir(libDir);
		libDir.mkdirs();		
	}
}

	/**
	 * Returns true when the log has no errors after the run. The configuration check, removal of
	 * old output, library folder reset and creation of target_dir all happen on the calling thread
	 * before the work is forked, and target_dir must exist before the runnable writes into it.
	 * When checkSpecialCases fails, nothing is removed or generated up front, but the final error
	 * check and cleanup still run.
	 */
	public boolean Generateappcoe(final GenerationLog log)
	{
		if(checkSpecialCases(log))
		{
			target_dir = new File(
					pref.getSetting("Destination Path")+
					File.separator+ this.proj.getName());
			// An existing destination is removed entirely so files from an earlier run cannot
			// survive into this one.
			if(target_dir.exists())
				this.deleteDir(target_dir);
			deleteLibraryDirs();
			// If the folder cannot be created, an error is logged and no generation is attempted.
			if(target_dir.mkdirs())
			{
				log.NewLogEntry(0, "Create Target Directory", "Creation of '"+target_dir.getAbsolutePath()+"' target directory was successful");
				//check license file for valid license before generating code
				try {
					// The catch for LicenseNotFoundException below covers this call; the license
					// for the configured target is checked later, inside the runnable.
					licManager = LicenseManagerClient.getInstance();
					log.NewLogEntry(0, "License Check", "License is valid");
					// Forked and cancellable, so the work below runs off the UI thread; unchecked
					// exceptions thrown inside reach the catches below as
					// InvocationTargetException, and cancellation arrives as InterruptedException.
					getContainer().run(true, true, new IRunnableWithProgress(){
						public void run(IProgressMonitor monitor){
										runMonitor=monitor;
										// If the project no longer exists, nothing is generated
										// and nothing is logged.
										if(proj.exists()){
											try{
												monitor.beginTask("Generating Target Project", 20);
														
												// File appends the child to the parent, so with
												// target_dir /out/App this is
												// /out/App/optimized_interface.
												File osabstractor = new File(target_dir, File.separatorChar + OSABSTRACTOR_DIRECTORY_NAME);
												String target = new String(pref.getSetting("Target"));
												String version = new String(pref.getSetting("Version"));
												String target_index = targetxml.getTargetLicense(target);
												String version_index = targetxml.getVersionLicense(target, version);
												LicenseManagerClient manager = LicenseManagerClient.getInstance();	
												// The base target license key has the same form as
												// in performGenerateOSChanger, with "00" as its
												// product code: indices "A" and "B" give
												// "Feature_AB00".
												String feature_key = new StringBuilder("Feature_").append(target_index).append(version_index).append("00").toString();								
												if(manager.checkLicense(feature_key)){
													log.NewLogEntry(0, "License Check", 
															"License file contains a valid license for " + target + " " + version);
													// Full-source mode copies the abstractor code with
													// FullSourceCopier and copies the application plus
													// its AppCOE libraries. The else branch instead
													// generates interface code for each enabled product,
													// then the abstractor interface, sets up inlines and
													// copies only the application.
													if(pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE"))
													{
														SubMonitor progress = SubMonitor.convert(monitor,"Generating Target",100);
														FullSourceCopier copier = new FullSourceCopier(target_dir.getParentFile(), proj, pref);
														copier.copyAbstractorCode(new String(pref.getSetting("Target")), progress.newChild(100), log);
														GenerateCopyApplication(proj, new SubProgressMonitor(monitor, 1));
														IProject[] libProjects = getAppCOELibProjects();
														for (IProject project : libProjects){
															GenerateCopyApplication(project, new SubProgressMonitor(monitor, 1));
														}
														if (target.equals("Linux") || target.equals("RT Linux")) {
															LinuxCleanupScript script = new LinuxCleanupScript(new SubProgressMonitor(monitor,1),proj);
															script.Create();
														}
													}
													else
													{
														// Each product gets one unit of the parent task; an
														// unlicensed enabled product cancels the run at that
														// call, so products later in this list are not
														// generated.
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_NUCLEUS", "NUCLEUS_INTERFACE", "02", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_THREADX", "THREADX_INTERFACE", "09", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_VXWORKS", "VXWORKS_INTERFACE", "04", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_PSOS", "PSOS_INTERFACE", "03", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_POSIX", "POSIX_INTERFACE", "01", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_UITRON", "UITRON_INTERFACE", "05", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_FREERTOS", "FREERTOS_INTERFACE", "10", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_UCOS", "UCOS_INTERFACE", "11", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_VRTX", "VRTX_INTERFACE", "12", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_QNX", "QNX_INTERFACE", "13", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_RTLINUX", "RTLINUX_INTERFACE", "14", log);
														performGenerateOSChanger(new SubProgressMonitor(monitor,1),osabstractor, "INCLUDE_OS_WINDOWS", "WINDOWS_INTERFACE", "08", log);
														performGenerateOSAbstractor(new SubProgressMonitor(monitor, 10), osabstractor, log);
												
														// Inlines are set up only after all interface files
														// have been written to osabstractor.
														parser.SetupInlines(osabstractor);
														GenerateCopyApplication(proj, new SubProgressMonitor(monitor, 1));
													}
													// Native library projects are copied in both modes.
													IProject[] nativeLibProjects = getNativeLibProjects();
													for (IProject project : nativeLibProjects){
															GenerateCopyApplication(project, new SubProgressMonitor(monitor, 1));
													}
									
													//Check For Platform APIs Profiler License and log the result
													if((pref.getSetting("OS_ENABLE_BASE_PROFILING").equals("OS_TRUE") || 
														pref.getSetting("OS_ENABLE_NUCLEUS_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_THREADX_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_POSIX_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_PSOS_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_VXWORKS_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_UITRON_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_FREERTOS_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_UCOS_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_VRTX_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_QNX_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_RTLINUX_PROFILING").equals("OS_TRUE") ||
														pref.getSetting("OS_ENABLE_WINDOWS_PROFILING").equals("OS_TRUE") ) )
													{	
														// This license is checked only when one of the
														// listed profiling settings is on; the result is
														// logged at level 0 or 2, and generation continues
														// either way.
														if(licManager.checkLicense("Feature_007"))
															log.NewLogEntry(0, "Profiler License Check", "Valid 'Platform APIs' Profiler License");
														else {
															log.NewLogEntry(2, "Profiler License Check", "Invalid 'Platform APIs' Profiler License");
														}	
													}
													//Check For Application Functions Profiler License
													boolean profileLicensed = false;
													// Hooks are added unless the index check below finds
													// the project unindexed.
													boolean indexerOn = true;
													if(pref.getSetting("OS_ENABLE_APPLICATION_FUNC_PROFILING").equals("OS_TRUE"))
													{
														String licenseKey = "";
														String userApis = pref.getSetting("USER_API_LIST");
														// The list is split on the platform path separator
														// (";" on Windows, ":" elsewhere); a blank list
														// skips both the license check and the hooks.
														userApisArray = userApis.split(File.pathSeparator);
														
														if( userApis.trim().length() > 0 )
														{
															licenseKey = "Feature_006";
															if( licManager.checkLicense(licenseKey) ) 
																profileLicensed = true;
															else
																log.NewLogEntry(2,"Profiler License Check","Invalid 'Application Functions' Profiler License");
														}
													}
													//Add Profiler Hooks for User APIs
													if(profileLicensed)
													{	
														// Check for Indexer Turned Off, Error Needed
														ICProject icProject = CoreModel.getDefault().getCModel().getCProject(proj.getName());
														// Hooks are added only to an indexed project. The
														// dialog must be opened on the UI thread, so
														// syncExec blocks this worker until the user closes
														// it.
														IIndexManager indexManager = CCorePlugin.getIndexManager();
														if (!indexManager.isProjectIndexed(icProject)) {
															Display.getDefault().syncExec( new Runnable() {
																@Override
																public void run() {
																	MessageDialog.openError(getShell(), "No Indexer Found.", "Indexer Turned Off On This Project, Please Turn On Indexer, And Then Try Again.");
																	log.NewLogEntry(2, "User Api Profiling", "Indexer Turned Off On This Project. " +
																			"So User Api Profiling Hooks Not Added. Turn On Indexer On This Project And Try Again.");
																}
															});
															indexerOn = false;
														}
														if (indexerOn)
															//Add the Hooks to the User Apis
															addApplicationProfilerHooks(userApisArray, proj, log);
													}
													
													// Add Application Specific Header files to the generated headers
													UsrHUpdater header = new UsrHUpdater(proj, log);
													// Adds the project's own headers to the generated
													// ones under osabstractor, after all copying and
													// hook insertion.
													header.update(osabstractor.getPath());
													
													//generate the target project
													new ProjectGenerator(new SubProgressMonitor(monitor, 1), proj, log);

												}
												else{
													// A missing target license logs an error and skips
													// every step above, so the error count triggers
													// removal of target_dir after the run.
													log.NewLogEntry(1, "Target License Check", "No valid Target License For "+
															target+" "+version);
												}
											} catch (LicenseNotFoundException e1) {
												// Catches LicenseNotFoundException thrown inside the
												// worker, for example from performGenerateOSChanger,
												// so it does not escape the runnable.
												log.NewLogEntry(1, "License Check", "No valid licenses could be found.  If this is an evaluation," +
														" then contact Examplesoft Vendor to aquire a license.  Otherwise, please make sure that all license files are located in the license directory" +
														" of AppCOE and have a .lic extension");
											}						
										}
								}
							});
	
				} catch (InvocationTargetException e) {
					// Any unchecked exception from the runnable, including the wrapped
					// CoreException from GenerateCopyApplication, ends up here as a single error
					// entry without its detail.
					log.NewLogEntry(1, "Exception", "InvocationTargetException");
				} catch (InterruptedException e) {
					// The progress container turns an OperationCanceledException into an
					// InterruptedException that carries its message; a license failure was already
					// logged by performGenerateOSChanger, so only a user cancel is logged here.
					if(!("Invalid Target License".equals(e.getMessage())))
						log.NewLogEntry(1, "Progress Cancelled", "User Cancelled the Progress, So the Work done in the progress rolled back.");
				} catch (LicenseNotFoundException e) {
					log.NewLogEntry(1, "License Check", "No valid licenses could be found.  If this is an evaluation," +
						" then contact Examplesoft Vendor to aquire a license.  Otherwise, please make sure that all license files are located in the license directory" +
						" of AppCOE and have a .lic extension");				
				} finally{
					// runMonitor is set only once the runnable has started.
					if(runMonitor!=null){
						runMonitor.done();
					}
				}
			}
			else{
				log.NewLogEntry(1, "Create Target Directory", "Could not create the target directory.  Please verify the path and try again.");
			}
		}				
		
		// Success is judged only by the log's error count, which covers entries written both
		// before and inside the runnable.
		if (log.ErrorCount() == 0){
			return true;
		}
		//delete target on failure
		target_dir = new File(
				pref.getSetting("Destination Path")+
				File.separator+ this.proj.getName());
		if(target_dir.exists() && target_dir.isDirectory())
			this.deleteDir(target_dir);
		return false;		
	}
	
	/**
	 * Resets the parser, loads the API list for the configured target and version when TargetXML
	 * lists source paths for them, then loads a list for each enabled OS Changer product through
	 * parserInitCheckProduct. findUsedApi is called last, once every list is loaded. A null or
	 * empty path list skips that list without error.
	 */
	public void initParser()
	{
		LinkedList<String> tmp = new LinkedList<String>();
		parser.init();
		tmp = targetxml.getSourcePaths(pref.getSetting("Target"), pref.getSetting("Version"));
		
		//check to see if there is a list of APIs available
		if(tmp!=null && !tmp.isEmpty())
			parser.initApiList(pref.getSetting("Target"),tmp, targetxml.getApiListFileName(pref.getSetting("Target"), pref.getSetting("Version")));
		
		if(tmp!=null)
			tmp.clear();
		parserInitCheckProduct("INCLUDE_OS_FREERTOS","FREERTOS_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_UCOS","UCOS_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_THREADX","THREADX_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_NUCLEUS","NUCLEUS_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_NUCLEUS_NET","NUCLEUS_NET_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_VXWORKS","VXWORKS_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_PSOS","PSOS_INTERFACE");				
		parserInitCheckProduct("INCLUDE_OS_PSOS_CLASSIC","PSOS_CLASSIC_INTERFACE");				
		parserInitCheckProduct("INCLUDE_OS_POSIX","POSIX_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_FILE","ANSI_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_BSD","BSD_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_UITRON","UITRON_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_WINDOWS","WINDOWS_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_VRTX","VRTX_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_QNX","QNX_INTERFACE");
		parserInitCheckProduct("INCLUDE_OS_RTLINUX","RTLINUX_INTERFACE");

		parser.findUsedApi();
	}
	
	/*
	 * Initialise the parser's API list for the given product if it is enabled
	 */
	private void parserInitCheckProduct(String include, String product )
	{
		LinkedList<String> tmp = new LinkedList<String>();
		// The constant comes first, so a null setting counts as disabled instead of throwing.
		if("OS_TRUE".equals(pref.getSetting(include)))
		{
			// Product lists are looked up under the product name with the fixed version
			// "INTERFACE", the same pair performGenerateOSChanger passes to the parser.
			tmp = targetxml.getSourcePaths(product,"INTERFACE");
			if(tmp!=null && !tmp.isEmpty())
				parser.initApiList(product, tmp, targetxml.getApiListFileName(product, "INTERFACE"));
			if(tmp!=null)
				tmp.clear();
		}
	}
	
	public String [] getUsedAPI(){
		return parser.getUsedAPI();
	}
	/**
	 * True once addLibraryProjects has recorded at least one AppCOE library; hasAppCOELibs makes
	 * the same test.
	 */
	public boolean isCopyingappcoeLibs(){
		if(this.getAppCOELibProjects().length > 0)
			return true;
		else
			return false;
		
	}
	/**
	 * Replaces both library selections. WorkspaceLibraryProjects.filterLibraries splits the given
	 * objects into AppCOE (true) and native (false) libraries, and each group is copied into a new
	 * IProject array, so every filtered element must be an IProject.
	 */
	public void addLibraryProjects(Object [] projects){
    	Object [] appcoeProjects = 
    			WorkspaceLibraryProjects.filterLibraries(projects, true);
    	Object [] nativeProjects = WorkspaceLibraryProjects.filterLibraries(projects, false);
 		setappcoeLibProjects(new IProject[appcoeProjects.length]);
 		System.arraycopy(appcoeProjects, 0, this.getAppCOELibProjects(), 0, appcoeProjects.length);
 		setNativeLibProjects(new IProject[nativeProjects.length]);
 		System.arraycopy(nativeProjects, 0, this.getNativeLibProjects(), 0, nativeProjects.length);		
	}

	public boolean hasNativeLibs() {
		if(this.getNativeLibProjects().length > 0)
			return true;
		else
			return false;
	}

	public boolean hasAppCOELibs() {
		if(this.getAppCOELibProjects().length > 0)
			return true;
		else
			return false;
		
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty folder. It stops at the first
	 * child that cannot be deleted and returns false, leaving the rest in place. A plain file is
	 * deleted directly, and a path that does not exist just returns false.
	 */
	private boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
	private void setappcoeLibProjects(IProject[] LibProjects)
	{
		this.appcoeLibProjects = LibProjects;
	}
	public IProject[] getAppCOELibProjects(){
		return this.appcoeLibProjects ;
	} 
		
	private void setNativeLibProjects(IProject[] nativeLibProjects)
	{
		this.NativeLibProjects = nativeLibProjects;
	}
	public IProject[] getNativeLibProjects(){
		return this.NativeLibProjects ;
	} 
	
}
