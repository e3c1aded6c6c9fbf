package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WindowsVS6 extends Project {
	
	private String project_name = null;
	private String LS = "\r\n";
	private AppCOEPreferences pref;
	
	public WindowsVS6(SubProgressMonitor monitor, IProject proj) {
		super(monitor, proj);
		
		project_name =  getProjectName();
		pref = new AppCOEPreferences(proj);
	}

	/**
	 * 'Main' method of the class to build the project and write the dsp file.
	 */
	public void Create() {
		
		String content = GenerateHeader();
		content += GenerateRelease();
		content += GenerateDebug();
		content += GenerateTarget();
		content += GenerateHeaderFiles();
		content += GenerateResources();
		content += GenerateFooter();
		
		WriteFile(project_name + ".dsp", content);
		
	}
	
	private String GenerateHeader() {
		String val = new String();
		
		val += "# Microsoft Developer Studio Project File - Name=\"" + project_name + "\" - Package Owner=<4>" + LS;
		val += "# Microsoft Developer Studio Generated Build File, Format Version 6.00" + LS;
		val += "# ** DO NOT EDIT **" + LS ;
		val += LS;
		val += "# TARGTYPE \"Win32 (x86) Console Application\" 0x0103" + LS ;
		val += LS;
		val += "CFG=" + project_name + " - Win32 Debug" + LS ;
		val += "!MESSAGE This is not a valid makefile. To build this project using NMAKE," + LS;
		val += "!MESSAGE use the Export Makefile command and run" + LS;
		val += "!MESSAGE " + LS ;
		val += "!MESSAGE NMAKE /f \"" + project_name + ".mak\"." + LS ;
		val += "!MESSAGE " + LS ;
		val += "!MESSAGE You can specify a configuration when running NMAKE" + LS ;
		val += "!MESSAGE by defining the macro CFG on the command line. For example:" + LS ;
		val += "!MESSAGE " + LS ;
		val += "!MESSAGE NMAKE /f \"" + project_name + ".mak\" CFG=\"" + project_name + " - Win32 Debug\"" + LS ;
		val += "!MESSAGE " + LS ;
		val += "!MESSAGE Possible choices for configuration are:" + LS ;
		val += "!MESSAGE " + LS ;
		val += "!MESSAGE \"" + project_name + " - Win32 Release\" (based on \"Win32 (x86) Console Application\")" + LS ;
		val += "!MESSAGE \"" + project_name + " - Win32 Debug\" (based on \"Win32 (x86) Console Application\")" + LS ;
		val += "!MESSAGE " + LS ;
		val += LS;
		val += "# Begin Project" + LS ;
		val += "# PROP AllowPerConfigDependencies 0" + LS ;
		val += "# PROP Scc_ProjName \"\"" + LS ;
		val += "# PROP Scc_LocalPath \"\"" + LS ;
		val += "CPP=cl.exe" + LS ;
		val += "RSC=rc.exe" + LS ;
		val += LS; 
		
		return val;
	}
	
	private String GenerateRelease() {
		String val = new String();
		
		val += "!IF  \"$(CFG)\" == \"" + project_name + " - Win32 Release\"" + LS ;
		val += LS;
		val += "# PROP BASE Use_MFC 0" + LS ;
		val += "# PROP BASE Use_Debug_Libraries 0" + LS ;
		val += "# PROP BASE Output_Dir \"Release\"" + LS ;
		val += "# PROP BASE Intermediate_Dir \"Release\"" + LS ;
		val += "# PROP BASE Target_Dir \"\"" + LS ;
		val += "# PROP Use_MFC 0" + LS ;
		val += "# PROP Use_Debug_Libraries 0" + LS ;
		val += "# PROP Output_Dir \"Release\"" + LS ;
		val += "# PROP Intermediate_Dir \"Release\"" + LS ;
		val += "# PROP Target_Dir \"\"" + LS ;
		
		val += "# ADD BASE CPP /nologo /W3 /GX /O2 /D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /YX /FD /c" + LS ;
		val += "# ADD CPP /nologo /W3 /GX /O2 ";

		if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit")) {
			val += "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_WINDOWS /D OS_HOST=OS_FALSE /D OS_CPU_64BIT=OS_TRUE /D \"_WIN32_WINNT=0x0501\" /YX /FD ";
		} else {
			val += "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_WINDOWS /D OS_HOST=OS_FALSE /D OS_CPU_64BIT=OS_FALSE /D \"_WIN32_WINNT=0x0501\" /YX /FD ";
		}
		
		
		val += generateIncludePaths();		
		val += " /c" + LS ;
		val += "# ADD BASE RSC /l 0x409 /d \"NDEBUG\"" + LS ;
		val += "# ADD RSC /l 0x409 /d \"NDEBUG\"" + LS ;
		val += "BSC32=bscmake.exe" + LS ;
		val += "# ADD BASE BSC32 /nologo" + LS ;
		val += "# ADD BSC32 /nologo" + LS ;
		val += "LINK32=link.exe" + LS ;
		val += GenerateLibLine(false);
		val += LS;
		
		return val;
	}
	
	private String GenerateLibLine(boolean debug) {
		String val = new String();
		String flags = new String();
		String baseLinkCommand = "# ADD BASE LINK32";
		String linkCommand = "# ADD LINK32";
		String libs = new String(" ");
		String paths = new String(" ");
		
		
		if(debug) {
			flags = " /nologo /subsystem:console /debug /machine:I386 /pdbtype:sept";
		} else {
			flags = " /nologo /subsystem:console /machine:I386";
		}
		
		libs = libs + " winmm.lib kernel32.lib user32.lib gdi32.lib winspool.lib comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib uuid.lib odbc32.lib odbccp32.lib kernel32.lib user32.lib gdi32.lib winspool.lib comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib uuid.lib odbc32.lib odbccp32.lib";
		
		val += baseLinkCommand + libs + flags + LS;

		ArrayList<String> libNames = this.getLibraryNames();
		for(String name : libNames)
			libs += " " + name + ".lib";
		
		ArrayList<String> libPaths = this.getLibraryPaths();
		for(String libpath : libPaths)
			paths += "/libpath:\"$(ROOT_DIR)" + libpath + "\" ";
		
		val += linkCommand + libs + flags + paths + LS;
		
		return val;
	}
	
	
	private String GenerateDebug() {
		String val = new String();
		
		val += "!ELSEIF  \"$(CFG)\" == \"" + project_name + " - Win32 Debug\"" + LS ;
		val += LS;
		val += "# PROP BASE Use_MFC 0" + LS ;
		val += "# PROP BASE Use_Debug_Libraries 1" + LS ;
		val += "# PROP BASE Output_Dir \"Debug\"" + LS ;
		val += "# PROP BASE Intermediate_Dir \"Debug\"" + LS ;
		val += "# PROP BASE Target_Dir \"\"" + LS ;
		val += "# PROP Use_MFC 0" + LS ;
		val += "# PROP Use_Debug_Libraries 1" + LS ;
		val += "# PROP Output_Dir \"Debug\"" + LS ;
		val += "# PROP Intermediate_Dir \"Debug\"" + LS ;
		val += "# PROP Ignore_Export_Lib 0" + LS ;
		val += "# PROP Target_Dir \"\"" + LS ;
		
		val += "# ADD BASE CPP /nologo /W3 /Gm /GX /ZI /Od /D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /YX /FD /GZ /c" + LS ;
		val += "# ADD CPP /nologo /W3 /Gm /GX /ZI /Od ";
		val += "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_WINDOWS /D OS_HOST=OS_FALSE /D \"_WIN32_WINNT=0x0501\" /YX /FD /GZ ";
		
		if(pref.getSetting("OS_ARCHITECTURE").equals("64-bit")) {
			val += "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_WINDOWS /D OS_CPU_64BIT=OS_TRUE /D \"_WIN32_WINNT=0x0501\" /YX /FD ";
		} else {
			val += "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_WINDOWS /D OS_CPU_64BIT=OS_FALSE /D \"_WIN32_WINNT=0x0501\" /YX /FD ";
		}
		
		val += generateIncludePaths();
		val += " /c" + LS ;

		
		
		val += "# ADD BASE RSC /l 0x409 /d \"_DEBUG\"" + LS ;
		val += "# ADD RSC /l 0x409 /d \"_DEBUG\"" + LS ;
		val += "BSC32=bscmake.exe" + LS ;
		val += "# ADD BASE BSC32 /nologo" + LS ;
		val += "# ADD BSC32 /nologo" + LS ;
		val += "LINK32=link.exe" + LS ;

		val += GenerateLibLine(true);
		val += LS;	
		val += "!ENDIF " + LS ;
		val += LS;
		
		return val;
	}
	
	private String GenerateTarget() {
		
		String val = new String();
		
		val += "# Begin Target" + LS ;
		val += LS;
		val += "# Name \"" + project_name + " - Win32 Release\"" + LS ;
		val += "# Name \"" + project_name + " - Win32 Debug\"" + LS ;
		val += "# Begin Group \"Source Files\"" + LS ;
		val += LS;
		val += "# PROP Default_Filter \"cpp;c;cxx;rc;def;r;odl;idl;hpj;bat\"" + LS ;
		
		val += GenerateTargetSource();
		
		
		val += "# End Group" + LS;
		
		return val;
	}
	
	private String GenerateHeaderFiles() {
		String val = new String();
		
		val += "# Begin Group \"Header Files\"" + LS ;
		val += LS;
		val += "# PROP Default_Filter \"h;hpp;hxx;hm;inl\"" + LS ;
		
		val += GenerateHeaderFileSource();
		
		val += "# End Group" + LS ;
		val += LS;
		
		return val;
	}
	
	private String GenerateResources() {
		String val = new String();
		
		val += "# Begin Group \"Resource Files\"" + LS ;
		val += LS;
		val += "# PROP Default_Filter \"ico;cur;bmp;dlg;rc2;rct;bin;rgs;gif;jpg;jpeg;jpe\"" + LS ;
		val += "# End Group" + LS ;
		
		return val;
	}
	
	private String GenerateFooter() {
		String val = new String();
		
		val += "# End Target" + LS ;
		val += "# End Project" + LS ;
		val += LS;
		
		return val;
	}
	
	
	private String generateIncludePaths() {
		String val = new String();
		LinkedList<String> list = new LinkedList<String>();
		
		
		AppCOEPreferences pref = new AppCOEPreferences(project);
		String rootPath = pref.getSetting("Destination Path");
		
		File diffPath = new File(dest_path.substring(rootPath.length() + 1));
		
		// Count the directory depth of the destination below the root path
		int pathCount = 0;
		while(diffPath != null) {
			diffPath = diffPath.getParentFile();
			pathCount++;
		}
		
		for(int i = 0; i < header_list.size(); i++) {
			File thisFile = header_list.get(i);
			String relpath = new String();
			int substringLen = thisFile.getParent().length() - rootPath.length();
			if(substringLen > 0) {
				relpath = thisFile.getParent().substring(rootPath.length() + 1).replace(File.separator, "/");

				for(int x = 0; x < pathCount; x++)
					relpath = "../" + relpath;
			}
			if(!list.contains(relpath))
				list.add(relpath);
		}
		
		for(int x = 0; x < list.size(); x++)
			val += "/I\"" + list.get(x) + "\" ";
		
		
		return val;
	}
	
	private String GenerateTargetSource() {
		String val = new String();
		
		for(int i = 0; i < source_list.size(); i++) {
			File thisFile = source_list.get(i);
			String relpath = thisFile.getPath().substring(dest_path.length());
			relpath = relpath.replace("/", "\\");
			
			val += "# Begin Source File" + LS ;
			val += LS;
			val += "SOURCE=." + relpath + LS ;
			val += "# End Source File" + LS;
		}
		
		return val;
	}
	
	private String GenerateHeaderFileSource() {
		String val = new String();
		
		for(int i = 0; i < header_list.size(); i++) {
			File thisFile = header_list.get(i);
			String relpath = relativeToProject(thisFile);
			relpath = relpath.replace("/", "\\");
			
			val += "# Begin Source File" + LS ;
			val += LS;
			val += "SOURCE=." + relpath + LS ;
			val += "# End Source File" + LS;
		}
		
		return val;
	}
}
