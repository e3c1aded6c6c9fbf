package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * @Description: This Project class generates a Visual C++ 6.0 (.dsp)
 * project file for a Nucleus console application.
 *                            
 */
public class NucleusVS6 extends Project {
	private String  project_name        = null;    /*The name of the project*/  
	private String  LS                  = "\r\n";

	private AppCOEPreferences   pref;

  /**
   *  Public Contructor for the C project
   *  
   *  @param monitor the progress monitor for this Job
   *  @param project the project to generate the file for
   */
  public NucleusVS6( SubProgressMonitor monitor, IProject project) { 
	 
      super( monitor, project );    
      project_name = getProjectName();
      pref = new AppCOEPreferences(project);
  }
  
  public void Create(){
      // Create the project dsp file
	  String Project = this.GenerateHeader();
	  Project += this.GenerateRelease();
	  Project += this.GenerateDebug();
	  Project += this.GenerateTarget();
	  Project += this.GenerateHeaderFiles();
	  Project += this.GenerateResources();
	  Project += this.GenerateFooter();
      WriteFile(project_name + ".dsp", Project);	   
  }

private String GenerateHeader(){
	
	String val = new String();
	val += "# Microsoft Developer Studio Project File - Name=\"" + project_name + "\" - Package Owner=<4>" + LS;
	val += "# Microsoft Developer Studio Generated Build File, Format Version 6.00" + LS;
	val += "# ** DO NOT EDIT **" + LS;
	val += LS;
	val += "# TARGTYPE \"Win32 (x86) Console Application\" 0x0103" + LS;
	val += LS;
	val += "CFG=" + project_name + " - Win32 Debug" + LS;
	val += "!MESSAGE This is not a valid makefile. To build this project using NMAKE," + LS;
	val += "!MESSAGE use the Export Makefile command and run" + LS;
	val += "!MESSAGE " + LS;
	val += "!MESSAGE NMAKE /f \"" + project_name + ".mak\"." + LS;
	val += "!MESSAGE " + LS;
	val += "!MESSAGE You can specify a configuration when running NMAKE" + LS;
	val += "!MESSAGE by defining the macro CFG on the command line. For example:" + LS;
	val += "!MESSAGE " + LS;
	val += "!MESSAGE NMAKE /f \""+project_name+".mak\" CFG=\"" + project_name + " - Win32 Debug\"" + LS;
	val += "!MESSAGE " + LS;
	val += "!MESSAGE Possible choices for configuration are:" + LS;
	val += "!MESSAGE " + LS;
	val += "!MESSAGE \"" + project_name + " - Win32 Release\" (based on \"Win32 (x86) Console Application\")"+ LS;
	val += "!MESSAGE \"" + project_name +" - Win32 Debug\" (based on \"Win32 (x86) Console Application\")" + LS;
	val += "!MESSAGE " + LS;
	val += LS;
	val += "# Begin Project" + LS;
	val += "# PROP AllowPerConfigDependencies 0" + LS;
	val += "# PROP Scc_ProjName \"\"" + LS;
	val += "# PROP Scc_LocalPath \"\"" + LS;
	val += "CPP=cl.exe" + LS;
	val += "RSC=rc.exe" + LS;
	val += LS;
	
	return val;
	
}

private String GenerateRelease(){
	
	String val = new String();
	
	val += "!IF  \"$(CFG)\" == \"" + project_name + " - Win32 Release\"" + LS;
	val += LS;
	val += "# PROP BASE Use_MFC 0" + LS;
	val += "# PROP BASE Use_Debug_Libraries 0" + LS;
	val += "# PROP BASE Output_Dir \"Release\"" + LS;
	val += "# PROP BASE Intermediate_Dir \"Release\"" + LS;
	val += "# PROP BASE Target_Dir \"\"" + LS;
	val += "# PROP Use_MFC 0" + LS;
	val += "# PROP Use_Debug_Libraries 0" + LS;
	val += "# PROP Output_Dir \"Release\"" + LS;
	val += "# PROP Intermediate_Dir \"Release\"" + LS;
	val += "# PROP Target_Dir \"\"" + LS;
	val += "# ADD BASE CPP /nologo /W3 /GX /O2 /D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /YX /FD /c" + LS;
	val += "# ADD CPP /nologo /Zp1 /MT /W3 /GX /O2 ";
	
	val += this.GenerateIncludePaths();
	
	if( pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
        val += "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_NUCLEUS /D OS_CPU_64BIT=OS_TRUE /FD /c" + LS;
	else
		val += "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_NUCLEUS /D OS_CPU_64BIT=OS_FALSE /FD /c" + LS;
		
	val += "# ADD BASE RSC /l 0x409 /d \"NDEBUG\"" + LS;
	val += "# ADD RSC /l 0x409 /d \"NDEBUG\"" + LS;
	val += "BSC32=bscmake.exe" + LS;
	val += "# ADD BASE BSC32 /nologo" + LS;
	val += "# ADD BSC32 /nologo" + LS;
	val += "LINK32=link.exe" + LS;
	val += this.GenerateLibLine( false ); //Add the libs	
	val += LS;
	
	return val;	
}

/****************************************************************/
private String GenerateLibLine( boolean is_debug ){
	
	String val          = new String();	
	String project_flags = new String();
	String libs         = new String();
	String baseLinkCommand = "# ADD BASE LINK32";
	String linkCommand  = "# ADD LINK32";
	String libpath      = " ";
	libs                = " ";

	if( is_debug )
		project_flags = " /nologo /subsystem:console /debug /machine:I386 /pdbtype:sept";
	else
		project_flags = " /nologo /subsystem:console /machine:I386"; 
	

	libs += " winmm.lib kernel32.lib user32.lib gdi32.lib winspool.lib comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib uuid.lib odbc32.lib odbccp32.lib";
	libs += " kernel32.lib user32.lib gdi32.lib winspool.lib comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib uuid.lib odbc32.lib odbccp32.lib"; 
	

	//Write the flags and the libs
	val += baseLinkCommand+libs+project_flags + LS;
	
	//******************************
	//Walk the lib name list and add the project libs
	//after the standard ones
	//******************************
	libs += " ";
	ArrayList <String> libnames = this.getLibraryNames();
	for( String name : libnames ){
		libs += name + ".lib ";
	}

	//******************************
	//Get the library paths for the 
	//the /libpath tag
	//******************************
	ArrayList <String> libpaths = this.getLibraryPaths();
	for( String path : libpaths ){
		libpath += "/libpath:\"$(ROOT_DIR)" + path + "\" ";
	}

	//Write the flags, the libs and the lib paths
	val += linkCommand + libs + project_flags + libpath + LS;
	
	return val;
}


private String GenerateDebug(){
	
	String val = new String();
	
	val += "!ELSEIF  \"$(CFG)\" == \"" + project_name + " - Win32 Debug\"" + LS;
	val += LS;
	val += "# PROP BASE Use_MFC 0" + LS;
	val += "# PROP BASE Use_Debug_Libraries 1" + LS;
	val += "# PROP BASE Output_Dir \"Debug\"" + LS;
	val += "# PROP BASE Intermediate_Dir \"Debug\"" + LS;
	val += "# PROP BASE Target_Dir \"\"" + LS;
	val += "# PROP Use_MFC 0" + LS;
	val += "# PROP Use_Debug_Libraries 1" + LS;
	val += "# PROP Output_Dir \"Debug\"" + LS;
	val += "# PROP Intermediate_Dir \"Debug\"" + LS;
	val += "# PROP Ignore_Export_Lib 0" + LS;
	val += "# PROP Target_Dir \"\"" + LS;
	val += "# ADD BASE CPP /nologo /W3 /Gm /GX /ZI /Od /D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /YX /FD /GZ /c" + LS;
	val += "# ADD CPP /nologo /Zp1 /MTd /W3 /Gm /GX /ZI /Od ";
	
	val += this.GenerateIncludePaths();
	
	if( this.pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
		val += "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_NUCLEUS /D OS_CPU_64BIT=OS_TRUE /D \"NU_DEBUG\" /FD /GZ /c" + LS;
	else
		val += "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_NUCLEUS /D OS_CPU_64BIT=OS_FALSE /D \"NU_DEBUG\" /FD /GZ /c" + LS;
	
	val += "# ADD BASE RSC /l 0x409 /d \"_DEBUG\"" + LS;
	val += "# ADD RSC /l 0x409 /d \"_DEBUG\"" + LS;
	val += "BSC32=bscmake.exe" + LS;
	val += "# ADD BASE BSC32 /nologo" + LS;
	val += "# ADD BSC32 /nologo" + LS;
	val += "LINK32=link.exe" + LS;
	val += this.GenerateLibLine( true );
	
	val += LS;
	val += "!ENDIF " + LS;
	val += LS;
	
	return val;	
}

private String GenerateTarget(){

	String val = new String();
	
	val += "# Begin Target" + LS;
	val += LS;
	val += "# Name \"" + project_name + " - Win32 Release\"" + LS;
	val += "# Name \"" + project_name + " - Win32 Debug\"" + LS;
	val += "# Begin Group \"Source Files\"" + LS;
	val += LS;
	val += "# PROP Default_Filter \"cpp;c;cxx;rc;def;r;odl;idl;hpj;bat\"" + LS;
	
	//Write out all of the source files that need to be compiled
	val += this.GenerateTargetSource();
	
	val += "# End Group" + LS;
	
	return val;
}

/****************************************************************/
private String GenerateHeaderFiles(){

	String val = new String();
	
	val += "# Begin Group \"Header Files\"" + LS;
	val += LS;
	val += "# PROP Default_Filter \"h;hpp;hxx;hm;inl\"" + LS;
		
	//Need to write out all of the header files 
	val += this.GenerateHeaderFileSource();
	
	val += "# End Group" + LS;
	val += LS;
	
	return val;	
}

/****************************************************************/
private String GenerateResources(){

	String val = new String();
	
	val = "# Begin Group \"Resource Files\"" + LS;
	val += LS;
	val += "# PROP Default_Filter \"ico;cur;bmp;dlg;rc2;rct;bin;rgs;gif;jpg;jpeg;jpe\"" + LS;
	val += "# End Group" + LS;
	
	return val;	
}

/****************************************************************/
private String GenerateFooter(){

	String val = new String();
	val = "# End Target" + LS;
	val += "# End Project" + LS;
	val += LS;
	
	return val;	
}



/****************************************************************/
//Desc: This method walks the header file list and generate a 
//      include path line of code for the application.  This
//      needs to be in the format of /I"file_path1" /I"file_path2 
//      etc etc
/****************************************************************/
private String GenerateIncludePaths(){
	String val = new String();
	  	  
	//Need to create a temp list of paths that are need to be written out
	LinkedList <String> list = new LinkedList <String>();
	
	for( int i = 0; i < header_list.size(); i++ ){
      File thisFile = header_list.get(i);

      // Only want the relative path of the file (i.e. libs/cvm/bin.h)
      String relpath = new String();
      // A header beside the project, e.g. in <parent>/lib/inc, gives "/../lib/inc".
      if ( !thisFile.getParent().equals(dest_path) )
    	  relpath = relativeToProject(thisFile.getParentFile()).replace(File.separator, "/");
      
      if( !list.contains(relpath) )
    	  list.add(relpath);
	}
	
	for( int x = 0; x < list.size(); x++ )
		val += "/I\"." + list.get(x) + "\" ";		
    
	return val;	
}

/****************************************************************/
//Desc: This method walks the source file list and generates a
//      "# Begin Source File" entry for each file
/****************************************************************/
private String GenerateTargetSource(){
	String val = new String();
	
	for( int i = 0; i < source_list.size(); i++ ){
      File thisFile = source_list.get(i);

      // Only want the relative path of the file (i.e. libs/cvm/bin.h)
      String relpath = thisFile.getPath().substring(dest_path.length());
      relpath = relpath.replace("/", "\\");
      
      val += "# Begin Source File" + LS;
      val += LS;
      val += "SOURCE=." + relpath + LS;
      val += "# End Source File" + LS; 
	}
	
	return val;	
}

/****************************************************************/
//Desc: This method walks the header file list and generates a
//      "# Begin Source File" entry for each file
/****************************************************************/
private String GenerateHeaderFileSource(){
	String val = new String();
	
	for( int i = 0; i < header_list.size(); i++ ){
      File thisFile = header_list.get(i);

      // Only want the relative path of the file (i.e. libs/cvm/bin.h)
      String relpath = relativeToProject(thisFile);
      relpath = relpath.replace("/", "\\");
      
      val += "# Begin Source File" + LS;
      val += LS;
      val += "SOURCE=." + relpath + LS;
      val += "# End Source File" + LS; 
	}
	
	return val;	
}

}
