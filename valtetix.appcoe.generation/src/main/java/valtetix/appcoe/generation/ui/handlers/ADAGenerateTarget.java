/*
 * Generates the target output for one workspace project from its stored preferences. GenerateADA
 * first rejects conflicting settings and checks a license for each enabled interface. It then runs
 * a cancelable job in the wizard's progress container: the job recreates the destination
 * directory, copies abstractor code, copies application and library C/C++ sources, copies runtime
 * files and builds project files. Every step reports problems to the shared GenerationLog. The
 * final result comes only from that log's error count, and on failure the destination directory is
 * deleted.
 */
package valtetix.appcoe.generation.ui.handlers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.generation.projectgenerator.ProjectGenerator;
import valtetix.appcoe.generation.ui.wizards.GenerateWizard;
import valtetix.appcoe.generation.workers.ADACopyRtl;
import valtetix.appcoe.generation.workers.FullSourceCopier;
import valtetix.appcoe.generation.workers.GeneratedSourceCopier;
import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

@SuppressWarnings("restriction")
public class ADAGenerateTarget {
	private IProject proj;
	private GenerateWizard wiz;
	private GenerationLog log;
	private AppCOEPreferences pref;
	private TargetXML targetxml;
	private String destPath;
	/**
	 * Logged as a level-3 entry after a complete generation, to warn that the generated project
	 * files still need manual editing.
	 */
	private static String DESCRIPTION = "Ada->C/C++ Changer or Ada-AppCOE project files (for both application & libraries) created by" +
			" code generator require manual modification to be functional for the target build."+
			" Please refer to the AppCOE manual for further info.";

	//--------------------------------------------------------------------------
	public ADAGenerateTarget(GenerateWizard wizard, IProject project, GenerationLog parentLog)
	{
		log = parentLog;
		proj = project;
		wiz = wizard;
		pref = new AppCOEPreferences(proj);
		targetxml = TargetXML.getInstance();
		// The destination is read once here, so createTargetDirectory, copyApplication and
		// GenerateADA all use the same path even if the preference changes later.
		destPath = new String(pref.getSetting("Destination Path"));
	}


	//--------------------------------------------------------------------------
	public boolean GenerateADA() {

		final File target_dir = new File(destPath);
		// The target OS name drives both the license lookup and the choice of abstractor code to
		// copy.
		final String targetOs = new String(pref.getSetting("Target"));

		//Verify that the selected target doesnt have any conflicting options; such as TASK POOLING for Nucleus
		//---------------------------------------------------------------------------------------------------

		if(proj.exists() && checkSpecialCases(log)){
			// licenseCheck runs before the runnable, so a missing license throws
			// LicenseNotFoundException to the catch below before anything on disk is touched.
			try{
				//check licensing first
				licenseCheck(targetOs, log);
				//Copy the generated target files to the target directory
				//-------------------------------------------------------
				wiz.getContainer().run(true, true,

						new IRunnableWithProgress(){
							// Runs forked and cancelable under the wizard's progress dialog;
							// checked exceptions cannot leave run, so license failures from the
							// copier are handled inside.
							public void run(IProgressMonitor mon){
								boolean success = false;
								// The job has 100 units: one child of 15 for the abstractor copy,
								// then 15 each for application, AppCOE libraries, native
								// libraries, runtime and project generation.
								SubMonitor progress = SubMonitor.convert(mon, "Generating Target", 100);
								// Any earlier output is deleted before copying; if the directory
								// cannot be recreated an error is logged and nothing is copied.
								if(createTargetDirectory()){
									//(4.) Copy Abstractor code to target
									//------------------------------------------------------------------------
									if(pref.getSetting("OS_OPTIMIZED").equals("OS_TRUE")){
										// With OS_OPTIMIZED set, only the generated abstractor
										// sources are copied; otherwise the full source set is
										// copied, and that copier can also throw a license
										// failure.
										GeneratedSourceCopier copier = new GeneratedSourceCopier(target_dir, proj, pref);
										success = copier.copyAbstractorCode(targetOs, progress.newChild(15), log);				

									}else{
										FullSourceCopier copier = new FullSourceCopier(target_dir, proj, pref);
										try {
											success = copier.copyAbstractorCode(targetOs, progress.newChild(15), log);
										} catch (LicenseNotFoundException e) {
											// Logging here leaves success false, so none of the
											// later copy steps run and GenerateADA reports
											// failure.
											log.NewLogEntry(1, "License Check", "No valid licenses could be found.  If this is an evaluation, then contact Example Vendor to aquire a license.  Otherwise, please make sure that all license files are located in the license directory of AppCOE and have a .lic extension");
										}					
									}
									//(5.) Copy the application files to the target directory
									//-------------------------------------------------------
									if(success){
										// Application sources go in first, then AppCOE library
										// projects, then native library projects; all land in the
										// same destination tree, each under its own project
										// folder.
										copyApplication(proj, progress.newChild(15));
										copyAppCOELibs(progress.newChild(15));
										copyNativeLibs(progress.newChild(15));

										ADACopyRtl rtl = new ADACopyRtl(progress.newChild(15), target_dir, proj);
										rtl.copyRtl();

										// ProjectGenerator does its work in its constructor; it
										// receives a SubProgressMonitor worth 15 of the parent's
										// 100 units.
										new ProjectGenerator(new SubProgressMonitor(progress, 15), proj, log);
										log.NewLogEntry(3, "Ada Projects", DESCRIPTION);
									}	
								}
							}
						});

			}catch(InvocationTargetException e){
				// Exceptions thrown inside the runnable arrive wrapped here; logging one as an
				// error makes the method return false and delete the partial output.
				log.NewLogEntry(1, "Exception", "InvocationTargetException");
			}catch(InterruptedException e){
				// Cancelling the progress dialog arrives as InterruptedException; the cancel entry
				// is skipped only when the message equals "Invalid Target License".
				if(!"Invalid Target License".equals(e.getMessage())){
					log.NewLogEntry(1, "Progress Cancelled", "User Cancelled the Progress, So the Work done in the progress rolled back.");
				}
			} catch (LicenseNotFoundException e) {
				// licenseCheck has already logged which interface failed; this adds the general
				// license guidance.
				log.NewLogEntry(1, "License Check", "No valid licenses could be found.  If this is an evaluation, then contact Example Vendor to aquire a license.  Otherwise, please make sure that all license files are located in the license directory of AppCOE and have a .lic extension");
			}
		}
		// Success is judged only by the log's error count, not by the success flags inside the
		// runnable.
		if(log.ErrorCount() == 0){

			return true;

		}else{

			if(target_dir.exists() && target_dir.isDirectory()){
				// Removes whatever partial output was written before the failure.
				FileUtil.deleteDir(target_dir);  // delete destination directory and all files and sub-directories if error occurs
			}
			return false;
		}
	}
	//--------------------------------------------------------------------------
	/**
	 * Recreates an empty target directory.
	 */
	private boolean createTargetDirectory()
	{

		File target_dir = new File(destPath);

		boolean retVal = false;
		//Clear the target directory of any previously generated source and 
		//header files.
		//==================================================================
		if(target_dir.exists()){
			FileUtil.deleteDir(target_dir);
		}

		// mkdirs returns false when the directory cannot be created; the logged error makes
		// GenerateADA fail.
		if(!target_dir.mkdirs()){
			log.NewLogEntry(1, "Create Target Directory", "Could not create the target directory.  Please verify the path and try again.");
		}else{
			retVal = true;
		}

		return retVal;
	}
	//--------------------------------------------------------------------------
	/**
	 * Copies the appcoe library projects.
	 */
	private void copyAppCOELibs(SubMonitor monitor){
		// Each library project goes through the same extension filter as the application, and its
		// files land under its own project folder in the destination.
		if(wiz.hasAppCOELibs()){
			monitor.subTask("Copying User AppCOE Library Files...");
			for(IProject libProject : wiz.getAppCOELibProjects()){
				copyApplication(libProject, monitor.newChild(1));
			}
		}
		// Reports the whole of this child monitor as done, whether or not any libraries were
		// copied.
		monitor.worked(100);
	}

	/**
	 * Copies the native library projects.
	 */
	private void copyNativeLibs(SubMonitor monitor){
		if(wiz.hasNativeLibs()){
			monitor.subTask("Copying User Native Library Files...");
			for(IProject libProject : wiz.getNativeLibProjects()){
				copyApplication(libProject, monitor.newChild(1));
			}
		}
		monitor.worked(100);
	}
	/**	
	 * Copies the application and library files to the destination directory.
	 */
	private void copyApplication(IProject project, SubMonitor monitor){
		monitor.subTask("Copying Application Files...");
		try{
			// Visits every resource in the project with no special flags; visit returns true so
			// that folders are always descended into.
			project.accept(new IResourceProxyVisitor(){

				private static final String CC_EXTENSION = ".cc";
				private static final String CPP_EXTENSION = ".cpp";
				private static final String C_EXTENSION = ".c";
				private static final String H_EXTENSION = ".h";
				private static final String HH_EXTENSION = ".hh";
				public boolean visit(IResourceProxy proxy){
					File target_dir = new File(destPath);
					if(proxy.getType() == IResource.FILE){
						// A case-sensitive suffix match, so only names ending exactly in .c, .cpp,
						// .cc, .h or .hh are copied; for example, main.C or notes.txt are skipped.
						if(proxy.getName().endsWith(C_EXTENSION) || proxy.getName().endsWith(CPP_EXTENSION)
								|| proxy.getName().endsWith(CC_EXTENSION) || proxy.getName().endsWith(H_EXTENSION) || 
								proxy.getName().endsWith(HH_EXTENSION)){
							String path = target_dir.getPath();

							// The workspace full path starts with the project name, so for
							// destination /out and file /app/src/main.c the copy goes to
							// /out/app/src/main.c.
							File to_user_app_file = new File(path, proxy.requestFullPath().toOSString());
							// Parent folders must exist before the copy, because the tree mirrors
							// the workspace layout.
							to_user_app_file.getParentFile().mkdirs();
							// Reads from the file's location on the local file system rather than
							// through the workspace.
							FileUtil.copyTo(proxy.requestResource().getLocation().toFile(), to_user_app_file);
						}
					}
					return true;
				}
			},IResource.NONE);
		}catch(CoreException e){
			new AppCOEException(e);
		}
		monitor.worked(100);
	}
	/**
	 * Checks a license file to see if a specific library/interface is available.
	 * Throws an error if a license is invalid.
	 */
	private void licenseCheck(String targetOs, GenerationLog log)throws LicenseNotFoundException{
		// The version, together with the target, selects the version index used in every feature
		// key.
		String version = new String(pref.getSetting("Version"));
		String target_index = targetxml.getTargetLicense(targetOs);
		String version_index = targetxml.getVersionLicense(targetOs, version);
		String feature_key = new String();
		LicenseManagerClient manager = LicenseManagerClient.getInstance();

		// Each enabled interface is checked in a fixed order, and the first missing license logs
		// its own entry and throws, so later interfaces are not checked. A key is "Feature_" +
		// target index + version index + a two-digit suffix; with target index "2" and version
		// index "1" the abstractor key is "Feature_2100".
		if(pref.getSetting("INCLUDE_OS_ABSTRACTOR").equals("OS_TRUE")){
			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("00").toString();										

			if(!manager.checkLicense(feature_key)){
				log.NewLogEntry(1, "OS Abstractor License Not Found", 
						"License file does not contain a valid license for " + targetOs + " " + version);
				throw new LicenseNotFoundException();
			}
		}

		if(pref.getSetting("INCLUDE_OS_POSIX").equals("OS_TRUE")){

			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("01").toString();

			if(!manager.checkLicense(feature_key)){

				log.NewLogEntry(1,"Posix License Not Found.", 
						"You Don't have Valid POSIX Interface License for target OS: " + targetOs);
				throw new LicenseNotFoundException();
			}
		}

		if(pref.getSetting("INCLUDE_OS_NUCLEUS").equals("OS_TRUE")){

			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("02").toString();

			if(!manager.checkLicense(feature_key)){

				log.NewLogEntry(1, "Nucleus License Not Found.", 
						"You Don't have Valid Nucleus Interface License for target OS: " + targetOs);
				throw new LicenseNotFoundException();
			}
		}

		if(pref.getSetting("INCLUDE_OS_THREADX").equals("OS_TRUE")){

			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("09").toString();

			if(!manager.checkLicense(feature_key)){

				log.NewLogEntry(1, "ThreadX License Not Found.",
						"You Don't have Valid ThreadX Interface License for target OS: " + targetOs);
				throw new LicenseNotFoundException();
			}
		}

		if(pref.getSetting("INCLUDE_OS_PSOS").equals("OS_TRUE")){

			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("03").toString();

			if(!manager.checkLicense(feature_key)){

				log.NewLogEntry(1, "PSOS License Not Found." , 
						"You Don't have Valid PSOS Interface License for target OS: " + targetOs);
				throw new LicenseNotFoundException();
			}
		}

		if(pref.getSetting("INCLUDE_OS_VXWORKS").equals("OS_TRUE")){

			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("04").toString();

			if(!manager.checkLicense(feature_key)){

				log.NewLogEntry(1, "VxWorks License Not Found.",
						"You Don't have Valid VxWorks Interface License for target OS: " + targetOs);
				throw new LicenseNotFoundException();
			}
		}

		if(pref.getSetting("INCLUDE_OS_UITRON").equals("OS_TRUE")){

			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("05").toString();

			if(!manager.checkLicense(feature_key)){

				log.NewLogEntry(1, "micro-ITRON License Not Found.",
						"You Don't have Valid micro-ITRON Interface License for target OS: " + targetOs);
				throw new LicenseNotFoundException();
			}
		}

		// Check the Windows License
		//--------------------------------------------------------
		if(pref.getSetting("INCLUDE_OS_WINDOWS").equals("OS_TRUE")){
			// Same pattern as above; the Windows interface uses suffix "08".
			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("08").toString();

			if(!manager.checkLicense(feature_key)){

				log.NewLogEntry(1,"Windows License Not Found.", 
						"You Don't have Valid Windows Interface License for target OS: " + targetOs);
				throw new LicenseNotFoundException();
			}

		}
		// Check the Freertos License
		//------------------------------------------------------------------------
		if(pref.getSetting("INCLUDE_OS_FREERTOS").equals("OS_TRUE")){

			// The FreeRTOS interface uses suffix "10"; this is the last check, so reaching the end
			// means every enabled interface is licensed.
			feature_key = new StringBuilder().append("Feature_").append(target_index).append(version_index).append("10").toString();

			if(!manager.checkLicense(feature_key)){

				log.NewLogEntry(1, "FreeRTOS License Not Found.", 
						"You Don't have Valid FreeRTOS Interface License for target OS: " + targetOs);
				throw new LicenseNotFoundException();
			}
		}
	}
	//--------------------------------------------------------------------------
	/**
	 * Ensures that the selected target has no conflicting options, such as
	 * Task Pooling or Profiling for targets that do not support them, or an
	 * OS Changer product enabled for its own target.
	 * 
	 */
	private boolean checkSpecialCases(GenerationLog log){
		String target = pref.getSetting("Target");
		String tpool = pref.getSetting("INCLUDE_OS_TASK_POOLING");
		// True if any one of the eleven profiling switches is "OS_TRUE"; the result only matters
		// for the Nucleus and ThreadX targets.
		boolean profiler = pref.getSetting("OS_ENABLE_BASE_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_POSIX_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_UITRON_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_WINDOWS_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_VXWORKS_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_PSOS_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_THREADX_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_NUCLEUS_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_FREERTOS_PROFILING").equals("OS_TRUE")  ||
		pref.getSetting("OS_ENABLE_UCOS_PROFILING").equals("OS_TRUE") ||
		pref.getSetting("OS_ENABLE_APPLICATION_FUNC_PROFILING").equals("OS_TRUE");


		// if target method is nucleus
		if(target.equals("Nucleus")){
			// Task pooling is tested before profiling, so when both are set only the task pooling
			// conflict is reported.
			if(tpool.equals("OS_TRUE")){
				log.NewLogEntry(1, "Configuration", "The task pooling feature is not available for the Nucleus target.  You need to unselect this feature before the target code can be generated");
				return false;
			}
			else if(profiler){
				log.NewLogEntry(1, "Configuration", "The  Profiling feature is not available for the Nucleus target.  You need to unselect this feature before the target code can be generated");
				return false;
			}
		} 
		if(target.equals("ThreadX")){			
			if(tpool.equals("OS_TRUE")){
				log.NewLogEntry(1, "Configuration", "The task pooling feature is not available for the ThreadX target.  You need to unselect this feature before the target code can be generated");
				return false;
			}
			else if(profiler){
				log.NewLogEntry(1, "Configuration", "The Profiling feature is not available for the ThreadX target.  You need to unselect this feature before the target code can be generated");
				return false;
			}
		}	
		// MQX restricts only task pooling; profiling is allowed there.
		if(target.equals("MQX") && 
				(tpool.equals("OS_TRUE"))){
			log.NewLogEntry(1, "Configuration", "The task pooling feature is not available for the MQX target.  You need to unselect this feature before the target code can be generated");
			return false;
		}

		// Rejects enabling the interface of the same OS as the target; for Nucleus, the
		// INCLUDE_OS_NUCLEUS_NET switch also counts.
		if((target.equals("Nucleus") && pref.getSetting("INCLUDE_OS_NUCLEUS").equals("OS_TRUE"))||
				(target.equals("ThreadX") && pref.getSetting("INCLUDE_OS_THREADX").equals("OS_TRUE"))||
				(target.equals("VxWorks") && pref.getSetting("INCLUDE_OS_VXWORKS").equals("OS_TRUE"))||
				(target.equals("Nucleus") && pref.getSetting("INCLUDE_OS_NUCLEUS_NET").equals("OS_TRUE"))||
				(target.equals("micro-ITRON")  && pref.getSetting("INCLUDE_OS_UITRON").equals("OS_TRUE"))||
				(target.equals("Windows")  && pref.getSetting("INCLUDE_OS_WINDOWS").equals("OS_TRUE")))
		{
			log.NewLogEntry(1, "Configuration", "You have chosen to generate code for the " + target + " operating system"
					+ " and the project has the equivilent OS Changer product enabled.  This is not a valid " + 
					"configuration.");
			return false;
		}
		//---------------------------------------------------------------------------------------------
		return true;
	}
}
