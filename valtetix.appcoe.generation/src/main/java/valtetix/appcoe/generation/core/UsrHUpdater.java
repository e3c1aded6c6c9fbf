package valtetix.appcoe.generation.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

public class UsrHUpdater {
	private final static String INCLUDE_DIRECTORY_NAME	= "include"
		, DEFINE							= "#define"
		, USRH_NAME   						= "cross_os_usr.h"
		, USRH_ORIG_NAME					= USRH_NAME + ".orig"
		, USRH_NEWNAME   					= USRH_NAME + ".new"
		;

	private IProject proj;
	private GenerationLog log;

	/**
	 * @param project
	 * 		Instance of {@link IProject} class
	 */
	public UsrHUpdater(IProject project, GenerationLog log) {		
		proj = project;
		this.log = log;
	}

	/**
	 * 		This method is used to update USER Configurable Settings in cross_os_usr.h file
	 */
	public void update(String path) {

		// The leading separator makes the child path absolute-looking. File still joins it under
		// path, giving path/include.
		File target_path = new File(path, File.separatorChar+INCLUDE_DIRECTORY_NAME);
		String inpath = target_path + File.separator + USRH_NAME;
		String backup = target_path + File.separator + USRH_ORIG_NAME;
		String outpath = target_path + File.separator + USRH_NEWNAME;

		File file = new File(inpath);
		File fileout = new File(outpath);
		StringBuffer output = new StringBuffer();

		if(file.exists()){
			try {

				FileInputStream stream = new FileInputStream(file);
				BufferedReader in = new BufferedReader(new InputStreamReader(stream));

				for(String line = in.readLine(); line != null; line = in.readLine())
					output.append(checkLine(line));

				in.close();
				stream.close();

				FileWriter writer = new FileWriter(fileout);
				writer.append(output);
				writer.close();

				// The original file is first copied to .orig. Only then is the rewritten .new
				// content copied over it, so the .orig copy always holds the content from before
				// this update.
				File org_usrh = new File(inpath);
				File backup_file = new File(backup);

				/* Copy Original Usr.h to the orig_backup file */
				if(backup_file.exists())
					backup_file.delete();
				FileUtil.copyTo(org_usrh, backup_file);

				/* Copy NEW usr.h to the original usr.h */
				File new_usrh = new File(outpath);
				FileUtil.copyTo(new_usrh,org_usrh);

				/* Delete New usr.h */
				if(new_usrh.exists())
					new_usrh.delete();

			} catch (IOException e) {
				// Read, write and license failures end the update; the caller's log reports it.
				new AppCOEException(e);
				log.NewLogEntry(1, USRH_NAME + " Update", USRH_NAME + " was not updated: " + e);
			}catch (LicenseNotFoundException e) {
				new AppCOEException(e);
				log.NewLogEntry(1, USRH_NAME + " Update", USRH_NAME + " was not updated: " + e);
			}
		}
	}

	/**
	 * @param relPath 

	 * 		This method is used to update USER Configurable Settings in cross_os_usr.h file. 
	 * 		It is used by Generation wizard In which we have product name and selected products, so we do not need to get it from preference.

	 */
	public void update(String relPath, String prodName, ArrayList<String> selections) {
		
		// prodName is joined directly onto relPath with no separator, so relPath must end in one.
		String path = relPath + prodName;
		File target_path = new File(path, File.separatorChar+INCLUDE_DIRECTORY_NAME);
		String inpath = target_path + File.separator + USRH_NAME;
		String backup = target_path + File.separator + USRH_ORIG_NAME;
		String outpath = target_path + File.separator + USRH_NEWNAME;

		File file = new File(inpath);
		File fileout = new File(outpath);
		StringBuffer output = new StringBuffer();

		if(file.exists()){
			try {

				FileInputStream stream = new FileInputStream(file);
				BufferedReader in = new BufferedReader(new InputStreamReader(stream));

				for(String line = in.readLine(); line != null; line = in.readLine())
					output.append(checkLine(line, prodName, selections));

				in.close();
				stream.close();

				FileWriter writer = new FileWriter(fileout);
				writer.append(output);
				writer.close();

				File org_usrh = new File(inpath);
				File backup_file = new File(backup);

				/* Copy Original Usr.h to the orig_backup file */
				if(backup_file.exists())
					backup_file.delete();
				FileUtil.copyTo(org_usrh, backup_file);

				/* Copy NEW usr.h to the original usr.h */
				File new_usrh = new File(outpath);
				FileUtil.copyTo(new_usrh,org_usrh);

				/* Delete New usr.h */
				if(new_usrh.exists())
					new_usrh.delete();
			} catch (IOException e) {
				new AppCOEException(e);
				log.NewLogEntry(1, USRH_NAME + " Update", USRH_NAME + " was not updated: " + e);
			}catch (LicenseNotFoundException e) {
				new AppCOEException(e);
				log.NewLogEntry(1, USRH_NAME + " Update", USRH_NAME + " was not updated: " + e);
			}
		}
	}

	/**
	 * @param line
	 * 		String field
	 * @return
	 * 		{@link StringBuffer}.
	 * @throws LicenseNotFoundException 
	 */
	private StringBuffer checkLine(String line, String prodName, ArrayList<String> selections) throws LicenseNotFoundException {
		// Only #define lines can change. Every other line is copied as it is, with a newline
		// added.
		if(line.trim().startsWith(DEFINE)) /* Check the defines */
		{

			// val keeps the value from the previous selection check. If selections is empty, the
			// first matching define gets OS_FALSE.
			String search , val = "OS_FALSE";
			/* Enable the product defines that match one of the selected products */
			for(int j=8 ; j<23; j++)
			{
				String def = AppCOEPreferences.settings_list[j].define;
				search= SearchStringPrefix(line, def);
				if(!search.isEmpty()) /*if equal actual value */
				{
					for(int i=0; i< selections.size();i++) 
					{
						// A define is enabled if its name contains any selected product string.
						// INCLUDE_OS_PSOS_CLASSIC is always excluded and stays OS_FALSE.
						if((def.contains(selections.get(i)) ) && !def.endsWith("INCLUDE_OS_PSOS_CLASSIC") )
							{
								val = "OS_TRUE";
								break;
							}
						else
								val ="OS_FALSE"; 
					}
					
					// These three defines are matched but never rewritten. The loop carries on and
					// the line is finally returned unchanged.
					if(!def.equals("OS_USE_EXTERNAL_MALLOC")  && !def.equals("os_malloc_external") && !def.equals("os_free_external"))
					{
						/* The end index is calculated from the prefix only */
						search  += FormatValue(def,val) + " " + (line.subSequence(CalculateEndIndex(line, search), line.length())) + "\n";
						return new StringBuffer(search);
					}
				}
			}
			/* check if OS_PROCESS is selected , then we need to disable that */
			if(line.contains("INCLUDE_OS_PROCESS"))
			{
				search = SearchStringPrefix(line, "INCLUDE_OS_PROCESS");
				if(!search.isEmpty() && ((prodName.toLowerCase().contains("Linux".toLowerCase())) || (prodName.toLowerCase().contains("Windows".toLowerCase()))))
				{
					val ="OS_FALSE";
					// This key matches none of the FormatValue branches, so val ("OS_FALSE") is
					// written unchanged.
					search  += FormatValue("#define TargetXML.INCLUDE_OS_PROCESS",val);
					// The end index here is worked out from the bare term rather than from the
					// prefix. The comment search therefore starts near the start of the line.
					search += " " + (line.subSequence(CalculateEndIndex(line, "INCLUDE_OS_PROCESS"), line.length())) + "\n";
					return new StringBuffer(search);
				}
			}
		}
		return new StringBuffer(line + '\n');

	}

	/**
	 * @param line
	 * 		String field
	 * @return
	 * 		{@link StringBuffer}.
	 * @throws LicenseNotFoundException 
	 */
	private StringBuffer checkLine(String line) throws LicenseNotFoundException {

		// Preferences are loaded again for every line read from the file.
		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());

		if(line.trim().startsWith(DEFINE)) /* Check the defines */
		{ 
			// The first settings entry whose prefix matches wins. Later entries are not checked
			// for that line.
			for(int i = 0; i<AppCOEPreferences.settings_list.length; i++)
			{				
				String def = AppCOEPreferences.settings_list[i].define;

				/* Compare user-specified settings with the environment settings. */
				String search  = SearchStringPrefix(line, def);				
				if(!search.isEmpty()) /*if equal actual value */
				{
					String val = pref.getSetting(AppCOEPreferences.settings_list[i]);
					if(!def.equals("OS_USE_EXTERNAL_MALLOC")  && !def.equals("os_malloc_external") && !def.equals("os_free_external"))
					{
						/* The end index is calculated from the prefix only */
						search  += FormatValue(def,val) + " " + (line.subSequence(CalculateEndIndex(line, search), line.length())) + "\n";
						return new StringBuffer(search);						
					}
				}				
			}			
		}

		/* None of the interesting lines. Return the line unchanged.*/
		return new StringBuffer(line + '\n');

	}
	/**
	 * @param define
	 * 		define {@link String}
	 * @param value
	 * 		value {@link String}
	 * @return
	 * 		{@link String}.
	 * @throws LicenseNotFoundException 
	 */
	private String FormatValue(String define, String value) throws LicenseNotFoundException{		

		// The empty string is returned by the mapping helpers below for any value they do not
		// recognise. The define is then written with no value.
		String returnValue = new String();

		if(define.equals("OS_KERNEL_VERSION"))
			returnValue = UpdateKernelVersion();
		else if(define.equals("OS_VXWORKS_KERNEL_VERSION"))
			returnValue = UpdateVxWorksKernelVersion();
		else if(define.equals("OS_VXWORKS_TARGET"))
			returnValue = UpdateVxWorksTarget();
		else if(define.equals("OS_LINUX_TARGET"))
			returnValue = UpdateLinuxTarget();
		else if(define.equals("OS_BUILD_FOR_SMP"))
			returnValue = UpdateSMP(value);
		else if(define.equals("OS_PROTECTION_USE_MUTEX_LOCK"))
			returnValue = UpdateRPSMP(value);
		else if(define.equals("OS_KERNEL_MODE"))
			returnValue = UpdateKernelMode(value);
		else if(define.equals("OS_PROFILER"))
			returnValue = UpdateProfiler();
		else if(define.equals("OS_ENABLE_BASE_PROFILING")
			|| define.equals("OS_ENABLE_POSIX_PROFILING")
			|| define.equals("OS_ENABLE_UITRON_PROFILING")
			|| define.equals("OS_ENABLE_WINDOWS_PROFILING")
			|| define.equals("OS_ENABLE_VXWORKS_PROFILING")
			|| define.equals("OS_ENABLE_PSOS_PROFILING")
			|| define.equals("OS_ENABLE_THREADX_PROFILING")
			|| define.equals("OS_ENABLE_UCOS_PROFILING")
			|| define.equals("OS_ENABLE_FREERTOS_PROFILING")
			|| define.equals("OS_ENABLE_VRTX_PROFILING")
			|| define.equals("OS_ENABLE_QNX_PROFILING")
			|| define.equals("OS_ENABLE_RTLINUX_PROFILING")
			|| define.equals("OS_ENABLE_NUCLEUS_PROFILING"))
			{
				// A profiling interface set to OS_TRUE stays enabled only when the license check
				// for Feature_007 passes. Otherwise OS_FALSE is written.
				returnValue = UpdateProfilerInterface(value);
			}
		else if(define.equals("OS_TARGET_NAME"))
			returnValue = UpdateTargetName();
		else if(define.equals("PROFILER_DATAFILE_PATH"))
			returnValue = UpdateProfilerDataPath(value);
		else if((define.equals("OS_USER_DATA")) || (define.equals("OS_PROJECT_NAME")) || (define.equals("OS_INT_SYS_NAME_PREFIX")))
			returnValue = "\"" + value + "\"";
		else
			returnValue = value;

		return returnValue;
	}

	/**
	 * @param line
	 * 		String field
	 * @param search
	 * 		String field
	 * @return
	 * 		int.
	 */

	private int CalculateEndIndex(String line, String search) {
		int index_end = Math.min(search.length(), line.length())-1;
		while(!((line.charAt(index_end)=='/') && (line.charAt(index_end+1)=='/') ) && !((line.charAt(index_end)=='/') && (line.charAt(index_end+1)=='*')) && (index_end+1<line.length()))
			index_end++;
		if (!((line.charAt(index_end)=='/') && (line.charAt(index_end+1)=='/') ) && !((line.charAt(index_end)=='/') && (line.charAt(index_end+1)=='*')) ) index_end++;
		return index_end;
	}


	/**
	 * @param line
	 * 		String field
	 * @param term
	 * 		String field
	 * @return
	 * 		{@link String}.
	 */
	private String SearchStringPrefix(String line, String term) {
		String returnValue = new String();
		String search = DEFINE;

		/*Count the number for white spaces after #define */
		int total_space = 0 , def_index = 7 ;
		// Index 7 is the length of "#define". Leading whitespace makes this fixed offset miss the
		// keyword, and the line is then left unchanged.
		while(def_index<line.length() && line.charAt(def_index)==' ') {def_index++; total_space ++; }

		for(int y=0; y<total_space; y++) search = search + ' ';

		search = search + term;

		// The name must be followed by a space, so one define never matches a longer name that
		// starts with it. The test reads the character just after the searched prefix, so the
		// prefix must start at index 0 of the line.
		if(line.contains(search)&& line.length()>search.length() && line.charAt(search.length())==' ')
		{
			int index = search.length(); int x = 0 ;
			while(index<line.length() && line.charAt(index)==' ') {index++;}

			/* returnValue = searchString + no of spaces */
			returnValue = search;

			// The loop runs one more time than the number of spaces counted. For "#define X   1"
			// the prefix "#define X" (9 chars) is followed by three spaces. The returned value is
			// the prefix plus four spaces, one wider than the original gap.
			while(x<= index-search.length()) {returnValue = returnValue + ' ';x++;}
		}
		return returnValue;
	}

	/**
	 * 		This method is used to update Kernel Version value in cross_os_usr.h file.
	 */
	private String UpdateKernelVersion() {

		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());

		String returnValue = new String();

		// If Target is neither micro-ITRON nor LynxOS, an empty value is returned.
		if(pref.getSetting("Target").equals("micro-ITRON"))
			returnValue = "OS_TOPPERS";
		
		if(pref.getSetting("Target").equals("LynxOS"))
		{			
			// Version strings are compared without regard to case. Any LynxOS version not listed
			// here falls back to OS_LYNXOS_OTHER.
			if((pref.getSetting("Version").equalsIgnoreCase("6.0.0")))
				returnValue = "OS_LYNXOS_6_0_0";
			else if((pref.getSetting("Version").equalsIgnoreCase("4.0.0")))
				returnValue = "OS_LYNXOS_4_0_0";
			else if((pref.getSetting("Version").equalsIgnoreCase("6.0.0")))
				returnValue = "OS_LYNXOS_6_0_0";
			else if((pref.getSetting("Version").equalsIgnoreCase("4.2.0")))
				returnValue = "OS_LYNXOS_4_2_0";
			else if((pref.getSetting("Version").equalsIgnoreCase("178B")))
				returnValue = "OS_LYNXOS_178B";			
			else
				returnValue = "OS_LYNXOS_OTHER";
		}

		return returnValue;
	}

	/**
	 * 		This method is used to update Kernel Version value for vxwroks version in cross_os_usr.h file.
	 */
	private String UpdateVxWorksKernelVersion(){

		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());
		String returnValue = new String();

		if((pref.getSetting("Version").equalsIgnoreCase("6.7 and Earlier")))
			returnValue = "VXWORKS_6X";
		else if((pref.getSetting("Version").equalsIgnoreCase("5.x")))
			returnValue = "VXWORKS_5X";
		else if((pref.getSetting("Version").equalsIgnoreCase("6.9")))
			returnValue = "VXWORKS_69";

		return returnValue;
	}

	/**
	 * 		This method is used to update OS_VXWORKS_TARGET value in cross_os_usr.h file.
	 */
	private String UpdateVxWorksTarget() {

		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());

		String target = pref.getSetting("OS_VXWORKS_TARGET");
		String returnValue = new String();


		if((target.equalsIgnoreCase("PPC")))
			returnValue = "OS_VXWORKS_PPC";
		else if((target.equalsIgnoreCase("PPC_604")))
			returnValue = "OS_VXWORKS_PPC_604";		
		else if((target.equalsIgnoreCase("X86")))
			returnValue = "OS_VXWORKS_X86";
		else if((target.equalsIgnoreCase("ARM")))
			returnValue = "OS_VXWORKS_ARM";
		else if((target.equalsIgnoreCase("M68K")))
			returnValue = "OS_VXWORKS_M68K";
		else if((target.equalsIgnoreCase("MCORE")))
			returnValue = "OS_VXWORKS_MCORE";
		else if((target.equalsIgnoreCase("MIPS")))
			returnValue = "OS_VXWORKS_MIPS";
		else if((target.equalsIgnoreCase("SH")))
			returnValue = "OS_VXWORKS_SH";
		else if((target.equalsIgnoreCase("SIMLINUX")))
			returnValue = "OS_VXWORKS_SIMLINUX";
		else if((target.equalsIgnoreCase("SIMNT")))
			returnValue = "OS_VXWORKS_SIMNT";
		else if((target.equalsIgnoreCase("SIMSOLARIS")))
			returnValue = "OS_VXWORKS_SIMSOLARIS";
		else if((target.equalsIgnoreCase("SPARC")))
			returnValue = "OS_VXWORKS_SPARC";

		return returnValue;
	}

	/**
	 * 		This method is used to update OS_LINUX_TARGET value in cross_os_usr.h file.
	 */
	private String UpdateLinuxTarget() {

		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());

		String target = pref.getSetting("OS_LINUX_TARGET");
		String returnValue = new String();

		if((target.equalsIgnoreCase("x86")))
			returnValue = "OS_LINUX_X86";
		else if((target.equalsIgnoreCase("ARM")))
			returnValue = "OS_LINUX_ARM";
		else if((target.equalsIgnoreCase("Raspberry_Pi")))
			returnValue = "OS_LINUX_ARM_RASPBERRY_PI";
		else if((target.equalsIgnoreCase("OTHERS")))
			returnValue = "OS_LINUX_OTHERS";

		return returnValue;
	}

	/**
	 * 		This method is used to update OS_BUILD_FOR_SMP value in cross_os_usr.h file.
	 */
	private String UpdateSMP(String value) {

		String returnValue = new String();

		//Symmetric Multiprocessing
		if((value.equalsIgnoreCase("UP")))
			returnValue = "OS_FALSE";
		else if((value.equalsIgnoreCase("SMP")))
			returnValue = "OS_TRUE";		

		return returnValue;
	}

	/**
	 * 		This method is used to update OS_PROTECTION_USE_MUTEX_LOCK value in cross_os_usr.h
	 */
	private String UpdateRPSMP(String value) {

		String returnValue = new String();

		//Resource protection for SMP support
		if((value.equalsIgnoreCase("Spin Lock")))
			returnValue = "OS_FALSE";
		else if((value.equalsIgnoreCase("Mutex Lock")))
			returnValue = "OS_TRUE";		

		return returnValue;
	}

	/**
	 * 		This method is used to update output for OS_KERNEL_MODE value in cross_os_usr.h file.
	 */
	private String UpdateKernelMode(String value) {

		String returnValue = new String();

		if((value.equalsIgnoreCase("User Mode")))
			returnValue = "OS_FALSE";
		else if((value.equalsIgnoreCase("Kernel Mode")))
			returnValue = "OS_TRUE";		

		return returnValue;
	}

	/**
	 * 		This method is used to update output for profiling value in cross_os_usr.h file.
	 */
	private String UpdateProfiler() {

		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());

		String returnValue = new String();

		// The overall profiler flag is OS_TRUE when any single profiling setting is OS_TRUE,
		// including application function profiling.
		if (pref.getSetting("OS_ENABLE_BASE_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_POSIX_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_UITRON_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_WINDOWS_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_VXWORKS_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_PSOS_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_THREADX_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_UCOS_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_FREERTOS_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_NUCLEUS_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_VRTX_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_QNX_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_RTLINUX_PROFILING").equals("OS_TRUE")
				|| pref.getSetting("OS_ENABLE_APPLICATION_FUNC_PROFILING").equals("OS_TRUE"))
			returnValue = "OS_TRUE";
		else 
			returnValue = "OS_FALSE";

		return returnValue;
	}

	/**
	 * 		This method is used to update output for profiler interface value in cross_os_usr.h.
	 */
	private String UpdateProfilerInterface(String value) throws LicenseNotFoundException {
		String returnValue = new String();
		String licenseKey = "Feature_007";
		if (value.equals("OS_TRUE"))
		{
			LicenseManagerClient manager = LicenseManagerClient.getInstance();
			boolean isExists = manager.checkLicense(licenseKey);// True (Profiler interface is enabled) will be represented as OS_TRUE
			if (isExists)
			{
				returnValue = value;
			}
			else
			{
				returnValue = "OS_FALSE";				
			}
		}
		else
			returnValue = value;
		return returnValue;
	}

	/**
	 * 		This method is used to update Target name value in cross_os_usr.h file.
	 */
	private String UpdateTargetName() {

		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());

		// The result is a quoted "Target Version" string, for example "LynxOS 6.0.0".
		return "\"" + pref.getSetting("Target") + " " + pref.getSetting("Version") + "\"";
	}

	/**
	 * 		This method is used to update Profiler Data File Path value in cross_os_usr.h file.
	 */
	private String UpdateProfilerDataPath(String value) {

		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());
		String returnValue = new String(value);
		// The path is rewritten only for Windows targets. Other targets get the value quoted and
		// otherwise unchanged.
		if (pref.getSetting("Target").startsWith("Windows"))
		{
			//check if the input string is in unix style.
			//If so, need to convert to windows style by replacing '/' by '\\'
			Path path = new Path(value);
			String device = path.getDevice();			
			String[] array = path.segments();

			// A path with no device is quoted as it stands, without converting separators.
			if (device == null)  //possibly the input value is already in windows format
			{
				return "\"" + returnValue + "\"";
			}
			else
			{
				//Add device. e.g C: to the return value
				returnValue = device + "\\\\";			
				for (String segment : array) {
					returnValue = returnValue + segment + "\\\\";
				}						
			}
		}
		return "\"" + returnValue + "\"";
	}
}
