package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ThreadxVS6 extends Project {

	private String project_name = null;
	private String LS = "\r\n";
	private AppCOEPreferences pref;
	
	public ThreadxVS6(SubProgressMonitor monitor , IProject project) {
		super(monitor,project);
		project_name = this.getProjectName();	
		
		pref = new AppCOEPreferences(project);
	}

	public void Create(){
		
		String text = GenerateHeader();
		text += GenerateRelease();
		text += GenerateDebug();
		text += GenerateTarget();
		text += GenerateHeaderFiles();
		text += GenerateResources();
		text += GenerateFooter();
		
		WriteFile(project_name +".dsp" , text);
	}
	
	private String GenerateHeader(){
		String val = new String();
		
		val = val + "# Microsoft Developer Studio Project File - Name=\"" + project_name + "\" - Package Owner=<4>" + LS;
		val = val + "# Microsoft Developer Studio Generated Build File, Format Version 6.00" + LS;
		val = val + "# ** DO NOT EDIT **" + LS;
		val = val + ""+ LS;
		val = val + "# TARGTYPE \"Win32 (x86) Console Application\" 0x0103" + LS;
		val = val + ""+ LS;
		val = val + "CFG=" + project_name + " - Win32 Debug" + LS;
		val = val + "!MESSAGE This is not a valid makefile. To build this project using NMAKE," + LS;
		val = val + "!MESSAGE use the Export Makefile command and run"+ LS;
		val = val + "!MESSAGE "+ LS;
		val = val + "!MESSAGE NMAKE /f \""+ project_name +".mak\"."+ LS;
		val = val + "!MESSAGE "+ LS;
		val = val + "!MESSAGE You can specify a configuration when running NMAKE"+ LS;
		val = val + "!MESSAGE by defining the macro CFG on the command line. For example:"+ LS;
		val = val + "!MESSAGE "+ LS;
		val = val + "!MESSAGE NMAKE /f \""+ project_name + ".mak\" CFG=\""+ project_name +" - Win32 Debug\""+ LS;
		val = val + "!MESSAGE "+ LS;
		val = val + "!MESSAGE Possible choices for configuration are:"+ LS;
		val = val + "!MESSAGE "+ LS;
		val = val + "!MESSAGE \""+ project_name + " - Win32 Release\" (based on \"Win32 (x86) Console Application\")"+ LS;
		val = val + "!MESSAGE \""+ project_name + " - Win32 Debug\" (based on \"Win32 (x86) Console Application\")"+ LS;
		val = val + "!MESSAGE "+ LS;
		val = val + ""+ LS;
		val = val + "# Begin Project"+ LS;
		val = val + "# PROP AllowPerConfigDependencies 0"+ LS;
		val = val + "# PROP Scc_ProjName \"\""+ LS;
		val = val + "# PROP Scc_LocalPath \"\""+ LS;
		val = val + "CPP=cl.exe"+ LS;
		val = val + "RSC=rc.exe"+ LS;
		val = val + ""+ LS;
		
		return val;
	}
	
	private String GenerateRelease(){
		String val = new String();
		
		val = val + "!IF  \"$(CFG)\" == \""+ project_name + " - Win32 Release\""+ LS;		
		val = val + ""+ LS;
		val = val + "# PROP BASE Use_MFC 0"+ LS;
		val = val + "# PROP BASE Use_Debug_Libraries 0"+ LS;
		val = val + "# PROP BASE Output_Dir \"Release\""+ LS;
		val = val + "# PROP BASE Intermediate_Dir \"Release\""+ LS;
		val = val + "# PROP BASE Target_Dir \"\""+ LS;
		val = val + "# PROP Use_MFC 0"+ LS;
		val = val + "# PROP Use_Debug_Libraries 0"+ LS;
		val = val + "# PROP Output_Dir \"Release\""+ LS;
		val = val + "# PROP Intermediate_Dir \"Release\""+ LS;
		val = val + "# PROP Target_Dir \"\"" + LS;
		val = val + "# ADD BASE CPP /nologo /W3 /GX /O2 /D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /YX /FD /c" + LS;
		val = val + "# ADD CPP /nologo /W3 /GX /O2 " ;
		val = val + "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_THREADX /D OS_HOST=OS_FALSE /YX /FD " ;
		
		
		if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit")) {
			val = val + "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_THREADX /D OS_CPU_64BIT=OS_TRUE /YX /FD ";
		}
		else {		
			val = val + "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_THREADX /D OS_CPU_64BIT=OS_FALSE /YX /FD ";
		}
		
		
		val = val + this.GenerateIncludePaths();
		val = val + " /c" + LS;
		val = val + "# ADD BASE RSC /l 0x409 /d \"NDEBUG\"" + LS;
		val = val + "# ADD RSC /l 0x409 /d \"NDEBUG\"" + LS;
		val = val + "BSC32=bscmake.exe" + LS;
		val = val + "# ADD BASE BSC32 /nologo" + LS;
		val = val + "# ADD BSC32 /nologo" + LS;
		val = val + "LINK32=link.exe" + LS;
		val = val + this.GenerateLibLine(false);
		val = val + ""+ LS;
		
		return val;
	}
	
	private String GenerateLibLine(boolean debug){
		String val = new String();
		String flags = new String();
		String baseLinkCommand = "# ADD BASE LINK32" ;
		String linkCommand = "# ADD LINK32";
		String libs = new String(" ");
		String paths = new String(" ");
		
		if (debug) {
			flags = " /nologo /subsystem:console /debug /machine:I386 /pdbtype:sept";
		}
		else {
			flags = " /nologo /subsystem:console /machine:I386";
		}
		
		libs = libs + " winmm.lib kernel32.lib user32.lib gdi32.lib winspool.lib comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib uuid.lib odbc32.lib odbccp32.lib kernel32.lib user32.lib gdi32.lib winspool.lib comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib uuid.lib odbc32.lib odbccp32.lib ";
		
		val = val + baseLinkCommand + libs + flags + LS;
		
		ArrayList<String> libNames = this.getLibraryNames();
		for (String item : libNames) {
			libs = libs + item + ".lib ";
		}
		
		ArrayList<String> libPaths = this.getLibraryPaths();
		for (String item : libPaths) {
			paths = paths + ("/libpath:\"$(ROOT_DIR)" + item + "\" ");
		}
		
		val = val + linkCommand + libs + flags +  paths+ LS;
		
		return val;
	}
	
	private String GenerateDebug(){
		String val = new String();
		
		val = val + "!ELSEIF  \"$(CFG)\" == \""+ project_name + " - Win32 Debug\""+ LS;
		val = val + ""+ LS;
		val = val + "# PROP BASE Use_MFC 0"+ LS;
		val = val + "# PROP BASE Use_Debug_Libraries 1"+ LS;
		val = val + "# PROP BASE Output_Dir \"Debug\""+ LS;
		val = val + "# PROP BASE Intermediate_Dir \"Debug\""+ LS;
		val = val + "# PROP BASE Target_Dir \"\""+ LS;
		val = val + "# PROP Use_MFC 0"+ LS;
		val = val + "# PROP Use_Debug_Libraries 1"+ LS;
		val = val + "# PROP Output_Dir \"Debug\""+ LS;
		val = val + "# PROP Intermediate_Dir \"Debug\""+ LS;
		val = val + "# PROP Ignore_Export_Lib 0"+ LS;
		val = val + "# PROP Target_Dir \"\""+ LS;
		val = val + "# ADD BASE CPP /nologo /W3 /Gm /GX /ZI /Od /D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /YX /FD /GZ /c"+ LS;
		val = val + "# ADD CPP /nologo /W3 /Gm /GX /ZI /Od ";
		
		if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit")) {
			val = val + "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_THREADX /D OS_CPU_64BIT=OS_TRUE /YX /FD ";
		}
		else {		
			val = val + "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_THREADX /D OS_CPU_64BIT=OS_FALSE /YX /FD ";
		}
		
		val = val + this.GenerateIncludePaths();
		val = val + " /c" + LS;
		val = val + "# ADD BASE RSC /l 0x409 /d \"_DEBUG\""+ LS;
		val = val + "# ADD RSC /l 0x409 /d \"_DEBUG\""+ LS;
		val = val + "BSC32=bscmake.exe"+ LS;
		val = val + "# ADD BASE BSC32 /nologo"+ LS;
		val = val + "# ADD BSC32 /nologo"+ LS;
		val = val + "LINK32=link.exe"+ LS;
		val = val + this.GenerateLibLine(true) ;
		val = val + ""+ LS;
		val = val + "!ENDIF "+ LS;
		val = val + ""+ LS;
		
		return val;
	}
	
	private String GenerateTarget(){
		String val = new String();
		
		val = val + "# Begin Target"+ LS;
		val = val + ""+ LS;
		val = val + "# Name \""+ project_name + " - Win32 Release\""+ LS;
		val = val + "# Name \""+ project_name + " - Win32 Debug\""+ LS;
		val = val + "# Begin Group \"Source Files\""+ LS;
		val = val + ""+ LS;
		val = val + "# PROP Default_Filter \"cpp;c;cxx;rc;def;r;odl;idl;hpj;bat\""+ LS;
		val = val + this.GenerateTargetSource();
		val = val + "# End Group"+ LS;
		
		return val;
	}
	
	private String GenerateHeaderFiles(){
		String val = new String();
		
		val = val + "# Begin Group \"Header Files\""+ LS;
		val = val + ""+ LS;
		val = val + "# PROP Default_Filter \"h;hpp;hxx;hm;inl\""+ LS;
		val = val + this.GenerateHeaderFileSource();
		val = val + "# End Group"+ LS;
		val = val + ""+ LS;
		
		return val;
	}

	private String GenerateResources(){
		String val = new String();
		
		val = val + "# Begin Group \"Resource Files\""+ LS;
		val = val + ""+ LS;
		val = val + "# PROP Default_Filter \"ico;cur;bmp;dlg;rc2;rct;bin;rgs;gif;jpg;jpeg;jpe\""+ LS;
		val = val + "# End Group"+ LS;
		
		return val;
	}
	
	private String GenerateFooter(){
		String val = new String();
		
		val = val + "# End Target"+ LS;
		val = val + "# End Project"+ LS;
		val = val + ""+ LS;
		
		return val;
	}
	
	private String GenerateTargetSource(){
		String val = new String();
		
		for (int i = 0; i < this.source_list.size() ; i++){
			File thisFile = source_list.get(i);
			String relpath = thisFile.getPath().substring(this.dest_path.length());
			relpath = relpath.replace("/", "\\");
			
			val = val + "# Begin Source File" + LS;

			val = val + LS;
			val = val + "SOURCE=." + relpath + LS;
			val = val + "# End Source File" + LS;
			
		}
		
		return val;
	}
	
	// Builds one /I option per distinct header directory, relative to dest_path
	private String GenerateIncludePaths(){
		String val = new String();
		LinkedList<String> list = new LinkedList<String>();
		
		for (int i = 0; i < this.header_list.size() ; i++){
			File thisFile = header_list.get(i);
			String relpath = new String();
			// A header beside the project, e.g. in <parent>/lib/inc, gives "/../lib/inc".
			if (!thisFile.getParent().equals(this.dest_path)){
				relpath = relativeToProject(thisFile.getParentFile()).replace(File.separator, "/");
			}
			
				
			if (list.contains(relpath) == false){
				list.add(relpath);
			}
		}
		
		for (int x = 0 ; x < list.size() ; x++){
			String dirpath = list.get(x);
			
			val = val + "/I\".";
			val = val + dirpath ;
			val = val + "\" " ;
		}
		
		
		return val;
	}
	
	private String GenerateHeaderFileSource(){
		String val = new String();
		
		for (int i = 0; i < this.header_list.size() ; i++){
			File thisFile = header_list.get(i);
			String relpath = relativeToProject(thisFile);
			relpath = relpath.replace("/", "\\");
			
			val = val + "# Begin Source File" + LS;
			val = val + LS;
			val = val + "SOURCE=." + relpath + LS;
			val = val + "# End Source File" + LS;
			
		}
		
		return val;
	}
	
}
