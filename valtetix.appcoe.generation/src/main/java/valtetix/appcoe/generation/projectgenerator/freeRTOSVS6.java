package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * @filename freeRTOSVS6.java
 * 
 * This class extends the Project class to generate a MSVS 6 DSP file         
 * for a FreeRTOS project.
 * 
 */
public class freeRTOSVS6 extends Project
{    
	private String project_name = null;    
    private String LS = "\r\n";    
    private AppCOEPreferences pref; 
    
  /**
   * Constructor.
   *  
   * @param monitor is a SubProgressMonitor object.
   * @param myProject is an IProject object.
   */
    public freeRTOSVS6(SubProgressMonitor monitor,IProject myProject)
    {
      super(monitor,myProject);
      project_name = getProjectName();
      pref = new AppCOEPreferences(myProject);      
    }
    
  /**
   * Top-level function for generating the project.  
   * Calls each of the relevent "Generate" functions for the file.
   */
    public void Create()
    { 
      String text = GenerateHeader();
      text = text + GenerateRelease();
      text = text + GenerateDebug();
      text = text + GenerateTarget();
      text = text + GenerateHeaderFiles();
      text = text + GenerateResources();
      text = text + GenerateFooter();
      WriteFile(project_name+".dsp",text);
    }
    
 
   /**
    * Generates the header section of a DSP file.
    * 
    * @return the DSP text for the header section.
    */
    private String GenerateHeader()
    {      
        String val = new String();
        val = val + "# Microsoft Developer Studio Project File - Name=\""+project_name+"\" - Package Owner=<4>"+LS;
        val = val + "# Microsoft Developer Studio Generated Build File, Format Version 6.00" + LS;
        val = val + "# ** DO NOT EDIT **" + LS;
        val = val + LS;
        val = val + "# TARGTYPE \"Win32 (x86) Console Application\" 0x0103" + LS;
        val = val + LS;
        val = val + "CFG=" + project_name+" - Win32 Debug" +LS;
        val = val + "!MESSAGE This is not a valid makefile. To build this project using NMAKE,"+LS;
        val = val + "!MESSAGE use the Export Makefile command and run"+LS;
        val = val + "!MESSAGE "+LS;
        val = val + "!MESSAGE NMAKE /f \""+project_name+".mak\"."+LS;
        val = val + "!MESSAGE "+LS;
        val = val + "!MESSAGE You can specify a configuration when running NMAKE"+LS;
        val = val + "!MESSAGE by defining the macro CFG on the command line. For example:"+LS;
        val = val + "!MESSAGE "+LS;
        val = val + "!MESSAGE NMAKE /f \""+project_name+".mak\" CFG=\""+project_name+" - Win32 Debug\""+LS;
        val = val + "!MESSAGE "+LS;
        val = val + "!MESSAGE Possible choices for configuration are:"+LS;
        val = val + "!MESSAGE "+LS;
        val = val + "!MESSAGE \""+project_name+" - Win32 Release\" (based on \"Win32 (x86) Console Application\")"+LS;
        val = val + "!MESSAGE \""+project_name+" - Win32 Debug\" (based on \"Win32 (x86) Console Application\")"+LS;
        val = val + "!MESSAGE "+LS;
        val = val + LS;
        val = val + "# Begin Project"+LS;
        val = val + "# PROP AllowPerConfigDependencies 0"+LS;
        val = val + "# PROP Scc_ProjName \"\"" +LS;
        val = val + "# PROP Scc_LocalPath \"\"" +LS;
        val = val + "CPP=cl.exe"+LS;
        val = val + "RSC=rc.exe"+LS;
        val = val + LS;

        return val;
    }
    
  /**
   * Generates the contents for the DSP file for the 
   * Release configuration for the Microsoft VS 6. 
   * 
   * @return the DSP text for the release configuration.
   */
    private String GenerateRelease()
    {
        String val = new String();
        val = val + "!IF  \"$(CFG)\" == \""+project_name+" - Win32 Release\""+LS;
        val = val + LS;
        val = val + "# PROP BASE Use_MFC 0"+LS;
        val = val + "# PROP BASE Use_Debug_Libraries 0"+LS;
        val = val + "# PROP BASE Output_Dir \"Release\""+LS;
        val = val + "# PROP BASE Intermediate_Dir \"Release\""+LS;
        val = val + "# PROP BASE Target_Dir \"\""+LS;
        val = val + "# PROP Use_MFC 0"+LS;
        val = val + "# PROP Use_Debug_Libraries 0"+LS;
        val = val + "# PROP Output_Dir \"Release\"" +LS;
        val = val + "# PROP Intermediate_Dir \"Release\"" +LS;
        val = val + "# PROP Target_Dir \"\"" +LS;
        val = val + "# ADD BASE CPP /nologo /W3 /GX /O2 /D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /YX /FD /c"+LS;
        val = val + "# ADD CPP /nologo /Zp1 /MT /W3 /GX /O2 ";
        val = val + GenerateIncludePaths();
        if(pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
	 	{ 
        	val = val + "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_FREERTOS /D OS_CPU_64BIT=OS_TRUE /FD /c" + LS;
	 	 }
	 	 else
	 	 {
	 		val = val + "/D \"WIN32\" /D \"NDEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_FREERTOS /D OS_CPU_64BIT=OS_FALSE /FD /c"+LS;
	 	 }
        val = val + "# ADD BASE RSC /l 0x409 /d \"NDEBUG\""+LS;
        val = val + "# ADD RSC /l 0x409 /d \"NDEBUG\""+LS;
        val = val + "BSC32=bscmake.exe"+LS;
        val = val + "# ADD BASE BSC32 /nologo"+LS;
        val = val + "# ADD BSC32 /nologo"+LS;
        val = val + "LINK32=link.exe"+LS;
        val = val + GenerateLibLine(false);
        val = val + LS;

        return val;
    }  

  /**
   * Construct the line to link in necessary
   * libraries for the DSP file.
   * 
   * @param debug is a boolean for if this is a debug configuration.
   * @return a string with the entire line for linking necessary libraries.
   */
    private String GenerateLibLine(boolean debug)
    { 
        String val = new String();
        String flags = new String();
        String baseLinkCommand = "# ADD BASE LINK32";
        String linkCommand = "# ADD LINK32";
        String libs = new String(" ");
        String paths = new String(" ");

        
        if(debug)
            flags = " /nologo /subsystem:console /debug /machine:I386 /pdbtype:sept";
        else
            flags = " /nologo /subsystem:console /machine:I386";
         
        
        libs = libs +" winmm.lib kernel32.lib user32.lib gdi32.lib winspool.lib comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib uuid.lib odbc32.lib odbccp32.lib kernel32.lib user32.lib gdi32.lib winspool.lib comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib uuid.lib odbc32.lib odbccp32.lib ";
        
        val = val + baseLinkCommand;
        val = val + libs;
        val = val + flags;
        val = val + LS;
        
        ArrayList<String> libNames = getLibraryNames();
        for(String name : libNames)
            libs = libs + name + ".lib ";
        
        ArrayList<String> libPaths = getLibraryPaths();
        for(String path : libPaths)
            paths = paths + "/libpath:\"$(ROOT_DIR)" + path + "\" ";
        
        val = val + linkCommand + libs + flags + paths + LS;

        return val;
    }    
    
  /**
   * Generates the DSP text for the debug configuration.
   * 
   * @return the DSP text for the debug configuration.
   */
    private String GenerateDebug()
    {
        String val = new String();
        val = val + "!ELSEIF  \"$(CFG)\" == \""+project_name+" - Win32 Debug\""+LS;
        val = val + LS;
        val = val + "# PROP BASE Use_MFC 0" +LS;
        val = val + "# PROP BASE Use_Debug_Libraries 1"+LS;
        val = val + "# PROP BASE Output_Dir \"Debug\"" +LS;
        val = val + "# PROP BASE Intermediate_Dir \"Debug\"" +LS;
        val = val + "# PROP BASE Target_Dir \"\"" +LS;
        val = val + "# PROP Use_MFC 0" +LS;
        val = val + "# PROP Use_Debug_Libraries 1" + LS;
        val = val + "# PROP Output_Dir \"Debug\"" +LS;
        val = val + "# PROP Intermediate_Dir \"Debug\"" +LS;
        val = val + "# PROP Ignore_Export_Lib 0"+LS;
        val = val + "# PROP Target_Dir \"\"" +LS;
        val = val + "# ADD BASE CPP /nologo /W3 /Gm /GX /ZI /Od /D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /YX /FD /GZ /c"+LS;
        val = val + "# ADD CPP /nologo /Zp1 /MTd /W3 /Gm /GX /ZI /Od ";
        val = val + GenerateIncludePaths();
        if(pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
	 	 {
        	 val = val + "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_FREERTOS /D OS_CPU_64BIT=OS_TRUE /D \"NU_DEBUG\" /FD /GZ /c" + LS;
	 	 }
	 	 else
	 	 {
	 		val = val + "/D \"WIN32\" /D \"_DEBUG\" /D \"_CONSOLE\" /D \"_MBCS\" /D OS_TARGET=OS_FREERTOS /D OS_CPU_64BIT=OS_FALSE /D \"NU_DEBUG\" /FD /GZ /c"+LS;
	 	 }	 
        val = val + "# ADD BASE RSC /l 0x409 /d \"_DEBUG\"" +LS;
        val = val + "# ADD RSC /l 0x409 /d \"_DEBUG\"" +LS;
        val = val + "BSC32=bscmake.exe" + LS;
        val = val + "# ADD BASE BSC32 /nologo" + LS;
        val = val + "# ADD BSC32 /nologo" + LS;
        val = val + "LINK32=link.exe" + LS;
        val = val + GenerateLibLine(true);
        val = val + LS;
        val = val + "!ENDIF " + LS;
        val = val + LS;

        return val;
    }  
    
  /**
   * Generate the target source DSP text.
   * 
   * @return the DSP text for the target sources.
   */
    private String GenerateTarget()
    {
        String val = new String();
        val = val + "# Begin Target" +LS;
        val = val +LS;
        val = val + "# Name \""+project_name+" - Win32 Release\"" +LS;
        val = val + "# Name \"" +project_name+" - Win32 Debug\"" +LS;
        val = val + "# Begin Group \"Source Files\"" +LS;
        val = val +LS;
        val = val +"# PROP Default_Filter \"cpp;c;cxx;rc;def;r;odl;idl;hpj;bat\"" +LS;
        val = val + GenerateTargetSource();
        val = val + "# End Group" + LS;

        return val;
    }

  /**
   * Generate the header file DSP text.
   * 
   * @return the DSP text for the header files.
   */
    private String GenerateHeaderFiles()
    {
        String val = new String();
        val = val+"# Begin Group \"Header Files\""+LS;
        val = val + LS;
        val = val + "# PROP Default_Filter \"h;hpp;hxx;hm;inl\"" +LS;
        val = val + GenerateHeaderFileSource();
        val = val + "# End Group" + LS;
        val = val + LS;
    
        return val;
    }

   /**
    * Generate the resource line in the DSP.
    * 
    * @return a string with the line for the resources.
    */
    private String GenerateResources()
    {
        String val = new String();
        val = val + "# Begin Group \"Resource Files\"" + LS;
        val = val + LS;
        val = val + "# PROP Default_Filter \"ico;cur;bmp;dlg;rc2;rct;bin;rgs;gif;jpg;jpeg;jpe\"" +LS;
        val = val + "# End Group" + LS;
    
        return val;
    }
    
  /**
   * Generate the footer of the DSP file.
   * 
   * @return the DSP text for the footer of the file.
   */
    private String GenerateFooter()
    {
        String val = new String();
        val = val + "# End Target" + LS;
        val = val + "# End Project" + LS;
        val = val + LS;

        return val;
    }  

  /**
    * Generate the line for the include paths.
    * 
    * @return the string with the line for the include paths.
    */
    private String GenerateIncludePaths()
    {
        String val = new String();
        LinkedList <String> list = new LinkedList<String>();
        for(int i = 0; i < header_list.size(); i++)
        {
            File thisFile = header_list.get(i);
            String relpath = new String();
            // A header beside the project, e.g. in <parent>/lib/inc, gives "/../lib/inc".
            if(!thisFile.getParent().equals(dest_path))
            {
                relpath = relativeToProject(thisFile.getParentFile()).replace(File.separator, "/");
            }

            if(!list.contains(relpath))
                list.add(relpath);    
        }
        
        for(int x = 0; x < list.size(); x++)
             val = val + "/I\"."+list.get(x)+"\" "; 

        return val;
    }
    
  /**
   * Generate target source portion of the DSP file. 
   * 
   * @return the string with the line for the target sources.
   */
    private String GenerateTargetSource()
    {
        String val = new String();
        for(int i = 0; i < source_list.size(); i++)
        {
            File thisFile = source_list.get(i);
            String relpath = thisFile.getPath().substring(dest_path.length());
            relpath = relpath.replace("/", "\\");
            val = val + "# Begin Source File"+LS;
            val = val + LS;
            val = val + "SOURCE=."+relpath+LS;
            val = val + "# End Source File" + LS;            
        }

        return val;
    }
    
  /**
   * Generates the portion of DSP file for header files.
   * 
   * @return the string with the line for the header file DSP text.
   */
    private String GenerateHeaderFileSource()
    {
        String val = new String();
        
        for(int i = 0; i < header_list.size(); i++)
        {
            File thisFile = header_list.get(i);
            String relpath = relativeToProject(thisFile);
            relpath = relpath.replace("/", "\\");
            val = val + "# Begin Source File"+LS;
            val = val + LS;      
            val = val + "SOURCE=."+relpath+LS;
            val = val + "# End Source File" + LS;
        }
        

        return val;
    }
    
}
