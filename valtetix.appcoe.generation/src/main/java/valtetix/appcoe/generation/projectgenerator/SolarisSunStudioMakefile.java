package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Generates a GNU make style makefile for a Solaris project, plus a cleanup script. Each Generate
 * method returns one section of text, and Create concatenates them in a fixed order.
 */
public class SolarisSunStudioMakefile extends Project
{
  private String cfg     = null;
  private String product = null;
  private AppCOEPreferences pref;
  
  private static final String OS_COPYRIGHT_YEAR = "2012";
  /**
   * This is an instance field rather than a constant because it uses LS, which comes from Project.
   * Every line ends with LS, so the first generated section starts on a fresh line.
   */
  private String HEADER = new StringBuilder("#******************************************************************************#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*        Copyright (c) ").append( OS_COPYRIGHT_YEAR ).append(" Vendor Software, Inc.                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* PROPRIETARY RIGHTS of Vendor Software are involved in the                  *#").append( LS )
                        .append("#* subject matter of this material.  All manufacturing, reproduction,         *#").append( LS )
                        .append("#* use, and sales rights pertaining to this subject matter are governed       *#").append( LS )
                        .append("#* by the license agreement.  The recipient of this software implicitly       *#").append( LS )
                        .append("#* accepts the terms of the license.                                          *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* For information please contact,                                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*              Vendor Software LLC                                           *#").append( LS )
                        .append("#*              Suite 100                                                     *#").append( LS )
                        .append("#*              100 Example Street                                            *#").append( LS )
                        .append("#*              Example City, EX 00000                                        *#").append( LS )
                        .append("#*              Tel:    (555) 555 - 0100                                      *#").append( LS )
                        .append("#*              Email:  info@vendor.example                                   *#").append( LS )
                        .append("#*              Web:    www.vendor.example                                    *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#******************************************************************************#").append( LS )
                        .append("#******************************************************************************#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* FILE NAME                                                                  *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*      Makefile                     Release: 3.2.1.0 2005.01.21              *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* COMPONENT                                                                  *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*      Makefile                                                              *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* DESCRIPTION                                                                *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* AUTHOR                                                                     *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* DATA STRUCTURES                                                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* FUNCTIONS                                                                  *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* DEPENDENCIES                                                               *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#* HISTORY                                                                    *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#*         NAME            DATE                    REMARKS                    *#").append( LS )
                        .append("#*                                                                            *#").append( LS )
                        .append("#******************************************************************************#").append( LS )
                        .toString();

  public SolarisSunStudioMakefile( SubProgressMonitor monitor, IProject project)
  {
    super(monitor, project);
    cfg = getProjectName();
    // The product name is the project name plus "_out", e.g. "demo" becomes "demo_out".
    // String.valueOf turns a null name into "null_out" instead of throwing.
    product = new StringBuilder( String.valueOf( getProjectName() ) ) .append( "_out" ).toString();
    pref = new AppCOEPreferences(project);
  }

  /**
   * The section order matters. GenerateDefs must come first so CFG is defined before it is tested.
   * GenerateCommandLineSettings opens an ifeq block that GenerateDependencies closes, so every
   * flag and dependency section must stay between those two calls.
   */
  public void Create()
  {
    String makefileData = HEADER;

    makefileData = new StringBuilder( makefileData ) .append( GenerateDefs() ).toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateSourceLine() ).toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateObjectLine() ).toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateCommandLineSettings() ).toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateCPPFlags() ) .toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateCFlags() ) .toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateCXXFlags() ) .toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateASFlags() ) .toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateLDFlags() ) .toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateDependencies() ) .toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateFileStatements() ) .toString();
    makefileData = new StringBuilder( makefileData ).append( GenerateTargetStatements() ) .toString();

    // The file is written as lowercase "makefile". The cleanup script is created only after this
    // write call returns.
    WriteFile( "makefile", makefileData );

    SolarisCleanupScript cleanupScript = new SolarisCleanupScript(monitor, project);
    cleanupScript.Create();
  }
  
  /**
   * Emits the default configuration, the product name, the optional user init include and the
   * "all" rule.
   */
  private String GenerateDefs()
  {
    String val = new String();
    
    // The ifndef guard lets "make CFG=..." on the command line override the default. The default
    // is the project name, which must match the ifeq test written in GenerateCommandLineSettings.
    val = new StringBuilder( val ).append( new StringBuilder("ifndef CFG").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("CFG = ").append( cfg ).append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("endif").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("PRODUCT = ").append( product ).append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# User-defined initialization").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    // The leading '-' makes make skip a missing Makefile.init without failing.
    val = new StringBuilder( val ).append( new StringBuilder("-include Makefile.init").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder(".PHONY: all").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    // "all" is the first real rule in the file, so it is the default goal when make runs without a
    // target.
    val = new StringBuilder( val ).append( new StringBuilder("all: $(PRODUCT)").append( LS ).toString() ).toString();
    
    return val;
  }
  
  
  /**
   * Builds the C_SOURCES list, and the CPP_SOURCES list only for projects with the C/C++ nature.
   * Only file names are written, without directories.
   */
  private String GenerateSourceLine()
  {
    String val        = new String("C_SOURCES = ");
    String name       = new String();

    for (int i = 0; i < source_list.size(); i++)
    {
      name = source_list.get(i).getName();
      // Only ".c" and ".C" count as C sources here. Other extensions are either collected as C++
      // below or ignored.
      if (name.endsWith( ".c" ) || name.endsWith( ".C" ) )
      {
        // Each file goes on its own continuation line. For example, a.c and b.c produce "C_SOURCES
        // =  \", then "<tab>a.c \", then "<tab>b.c". With no C files, the line stays "C_SOURCES =
        // ".
        val = new StringBuilder( val ).append( new StringBuilder(" \\").append( LS ).append( "\t").append( name ).toString() ).toString();
      }
    }
    
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
       
    try
    {
      // If hasNature throws, the stack trace is printed and the C++ list is left out. Generation
      // carries on with what has been built so far.
      if ( project.hasNature( "valtetix.appcoe.project.appcoeccnature" ) )
      {
        val = new StringBuilder( val ).append("CPP_SOURCES = ").toString();
        for (int i = 0; i < source_list.size(); i++)
        {
          name = source_list.get(i).getName();
          if (name.endsWith( ".CPP" ) || name.endsWith( ".c++" ) || name.endsWith( ".cc" ) || name.endsWith( ".cpp" ) || name.endsWith( ".cxx" ) )
          {
            val = new StringBuilder( val ).append( new StringBuilder(" \\").append( LS ).append("\t").append( name ).toString() ).toString();
          }
        }
      } // AC nature
    } //try
    catch ( CoreException e )
    {
      e.printStackTrace();
    }
    
    // This line terminator is always written. Without the nature it just adds an empty line after
    // C_SOURCES.
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    
    return val;
  }

  private String GenerateObjectLine()
  {
    String val              = new String();
    
    val = new StringBuilder( val ).append( new StringBuilder("OBJS = $(C_SOURCES:.c=.o) $(CPP_SOURCES:.cpp=.o)").append( LS ).toString()).toString();

    return val;
  }


  /**
   * Opens the configuration block and defines tool locations and tool names. The block stays open
   * until "endif # cfg" in GenerateDependencies.
   */
  private String GenerateCommandLineSettings()
  {
    String val = new String();
    
    val = new StringBuilder( val ).append( new StringBuilder("# ----------------------------------------------------------------------------").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# Configuration ").append( cfg ).append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# ----------------------------------------------------------------------------").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    // The test compares against the project name, so a CFG given on the command line that differs
    // from it skips every flag and dependency line inside the block.
    val = new StringBuilder( val ).append( new StringBuilder("ifeq (\"$(CFG)\", \"").append( cfg ).append("\")").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# define the following if they are not passed on the command line").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("ifndef TOOL_DIR").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# TOOL_DIR is the location of the tools you wish to compile with").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("TOOL_DIR = /usr").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("endif").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("ifndef ROOT_DIR").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# ROOT_DIR is the directory where your vendor products reside").append( LS ).toString() ).toString();
    // Separators are converted to '/' and a trailing '/' is added, so include and library paths
    // can be appended straight after $(ROOT_DIR). With full OS source it is the parent of
    // dest_path, the base of the include paths in GenerateCPPFlags.
    val = new StringBuilder( val ).append( new StringBuilder("ROOT_DIR = ").append( ( pref.getSetting( "OS_FULL_SOURCE" ).equals( "OS_TRUE" ) ? new File( dest_path ).getParent() : dest_path ).replace( File.separator, "/" ) ).append( "/" ).append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("endif").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("ifndef CROSS").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# if you are using a cross compiler toolset, set the variable CROSS to the prefix").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# for that toolset.  For instance, if you are using the PPC 8xx toolset, the CROSS").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# variable should be \"CROSS = ppc_8xx-\"  If using the native toolset, leave this blank").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("CROSS =").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("endif").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# This will prepend the directory where your tools are located to the PATH").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("# environment variable").append( LS ).toString() ).toString();
    // ":=" expands PATH once, at assignment. A recursive "=" that refers to itself would make GNU
    // make report an error.
    val = new StringBuilder( val ).append( new StringBuilder("PATH := $(TOOL_DIR)/bin:$(PATH)").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder( LS ).toString() ).toString();
    // Every tool name is $(CROSS) plus the GNU name. With an empty CROSS, the native tools found
    // through PATH are used.
    val = new StringBuilder( val ).append( new StringBuilder("DEBUGGER = $(CROSS)gdb").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("STRIP = $(CROSS)strip").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("AS = $(CROSS)as").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("OBJCOPY = $(CROSS)objcopy").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("AR = $(CROSS)ar").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("CC = $(CROSS)gcc").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("RANLIB = $(CROSS)ranlib").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("CXX = $(CROSS)g++").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("LD = $(CROSS)ld").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("CPP = $(CROSS)cpp").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("OBJDUMP = $(CROSS)objdump").append( LS ).toString() ).toString();
    val = new StringBuilder( val ).append( new StringBuilder("NM = $(CROSS)nm").append( LS ).toString() ).toString();

    return val;
  } 

  
  /********************************************************************************************************************/
  /* NAME: GenerateCPPFlags()                                                                                         */
  /*                                                                                                                  */
  /* DESCRIPTION: Exports the CPPFLAGS lines in the makefile.                                                         */
  /*                                                                                                                  */
  /********************************************************************************************************************/
  private String GenerateCPPFlags()
  {
    String val = new String();
    int substringLen;
    // A list is used to keep the order of first appearance while dropping repeated directories.
    LinkedList<String> includePathsNoDuplicates = new LinkedList<String>();
    
    // Collect the unique include paths relative to the root directory
    for ( int i = 0; i < header_list.size(); i++ )
    {
      File thisFile = header_list.get( i );
      String relpath = new String();     
      File destDir = new File( dest_path );
   
      // In full-source mode, paths are taken relative to the parent of dest_path, so the project
      // folder name is kept. For example, with dest_path "/w/proj" and header directory
      // "/w/proj/inc", the result is "/proj/inc".
      if (pref.getSetting( "OS_FULL_SOURCE" ).equals( "OS_TRUE" ) )
      {
        substringLen = thisFile.getParent().length() - destDir.getParent().length();
        if ( substringLen > 0 )
          relpath = thisFile.getParent().substring( destDir.getParent().length() ).replace( File.separator, "/" );          
      } //full source
      else if ( !thisFile.getParent().equals( dest_path ) ) // A header file in the root directory keeps an empty relative path.
      {
        // Otherwise paths are relative to dest_path itself. For example, with dest_path "/w/proj"
        // and header directory "/w/proj/inc", the result is "/inc", and "/w/lib/inc" gives "/../lib/inc".
        relpath = "/" + destDir.toPath().relativize( thisFile.getParentFile().toPath() ).toString().replace( File.separator, "/" );
      } //projgen source
              
      // Several headers in one directory yield one -I entry. Headers directly in the root share a
      // single empty path, which becomes "-I$(ROOT_DIR)".
      if ( !includePathsNoDuplicates.contains( relpath ) )
        includePathsNoDuplicates.add( relpath );

    } //for header files loop

    for ( int x = 0; x < includePathsNoDuplicates.size(); x++ )   
      val = new StringBuilder( val ).append( new StringBuilder("CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)").append( includePathsNoDuplicates.get(x) ).append( LS ).toString() ).toString();
    
    // "-m32" is added only when the setting is exactly "32-bit".
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "32-bit" ) )
    val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -m32").append( LS ).toString();

    val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -D_DEBUG").append( LS ).toString();
    val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -DOS_TARGET=OS_SOLARIS").append( LS ).toString();
    val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -DOS_HOST=OS_FALSE").append( LS ).toString();
    
    try
    {
      // Ada projects add extra C preprocessor options. If the nature query throws, they are left
      // out and the remaining flags are still written.
      if ( project.hasNature( "valtetix.appcoe.ada.adacnature" ) )
      {
        val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -funsigned-char").append( LS ).toString();
        val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -fmessage-length=0").append( LS ).toString();
        val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -ansi").append( LS ).toString();    
      } // Ada nature
    } //try
    catch ( CoreException e )
    {
      e.printStackTrace();
    }
    
    // Any value other than exactly "64-bit" defines OS_CPU_64BIT as OS_FALSE.
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "64-bit" ) )
      val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_TRUE").append( LS ).toString();
    else
      val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_FALSE").append( LS ).toString();
    
    val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -DGNU_TOOLS=1").append( LS ).toString();
    val = new StringBuilder( val ).append("CPPFLAGS_FOR_PROJECT += -D_REENTRANT").append( LS ).toString();
  
    return val; 
  }

  /**
   * Assembler flags. Create calls this after the C++ flags, ahead of the linker flags.
   */
  private String GenerateASFlags()
  {
    String val = new String();
     
    val = new StringBuilder( val ).append( "ASFLAGS_FOR_PROJECT += --gstabs" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "ASFLAGS_FOR_PROJECT += --fatal-warnings" ).append( LS ).toString();
    
    return val;
  }
  
  
  /********************************************************************************************************************/
  /* NAME: GenerateCFlags()                                                                                           */
  /*                                                                                                                  */
  /* DESCRIPTION: Exports the CFLAGS lines in the makefile.                                                           */
  /*                                                                                                                  */
  /********************************************************************************************************************/
  private String GenerateCFlags()
  {
    String val = new String();
    
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "32-bit" ) )
      val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -m32" ).append( LS ).toString();

    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -pg" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -g" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -O0" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -Wall" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -Wformat" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -Wpointer-arith" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -Wswitch" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -Wunreachable-code" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CFLAGS_FOR_PROJECT += -Wunused" ).append( LS ).toString();

    return val; 
  }

   
  /********************************************************************************************************************/
  /* NAME: GenerateCXXFlags()                                                                                         */
  /*                                                                                                                  */
  /* DESCRIPTION: Exports the CXXFLAGS lines in the makefile.                                                         */
  /*                                                                                                                  */
  /********************************************************************************************************************/
  private String GenerateCXXFlags()
  {
    String val = new String();
    
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "32-bit" ) )
      val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -m32" ).append( LS ).toString();

    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -pg" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -g" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -O0" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -Wall" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -Wformat" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -Wpointer-arith" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -Wswitch" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -Wunreachable-code" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "CXXFLAGS_FOR_PROJECT += -Wunused" ).append( LS ).toString();
    
    return val;
  }

  
  /********************************************************************************************************************/
  /* NAME: GenerateLDFlags()                                                                                          */
  /*                                                                                                                  */
  /* DESCRIPTION: Exports the LDFLAGS lines in the makefile.                                                          */
  /*                                                                                                                  */
  /********************************************************************************************************************/

  private String GenerateLDFlags()
  {
    String val = new String();
    
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "32-bit" ) )
      val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -m32" ).append( LS ).toString();
      
    // "-o" and the product are written with no space between them, e.g. "-odemo_out". The link
    // rule in GenerateTargetStatements relies on this to name its output.
    val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -o" ).append( product ).append( LS ).toString();
    
    // The OS interface libraries, cross_os and the Ada runtime libraries are linked only in
    // full-source mode. Each interface library depends on its own INCLUDE_OS_ setting being
    // exactly "OS_TRUE".
    if ( pref.getSetting( "OS_FULL_SOURCE" ).equals("OS_TRUE"))
    {
      if (pref.getSetting( "INCLUDE_OS_VXWORKS" ).equals( "OS_TRUE" ) )
        val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -lvxworks_interface" ).append( LS ).toString();
      if (pref.getSetting( "INCLUDE_OS_POSIX" ).equals( "OS_TRUE" ) )
        val = new StringBuilder( val ).append( " LDFLAGS_FOR_PROJECT += -lposix_interface" ).append( LS ).toString();
      if (pref.getSetting( "INCLUDE_OS_THREADX" ).equals( "OS_TRUE" ) )
        val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -lthreadx_interface" ).append( LS ).toString();
      if (pref.getSetting( "INCLUDE_OS_NUCLEUS" ).equals( "OS_TRUE" ) )
        val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -lnucleus_interface" ).append( LS ).toString();
      if (pref.getSetting( "INCLUDE_OS_PSOS" ).equals( "OS_TRUE" ) )
        val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -lpsos_interface" ).append( LS ).toString();
      if (pref.getSetting( "INCLUDE_OS_UITRON" ).equals( "OS_TRUE" ) )
        val = new StringBuilder( val ).append( " LDFLAGS_FOR_PROJECT += -luitron_interface" ).append( LS ).toString();
      if (pref.getSetting( "INCLUDE_OS_WINDOWS" ).equals( "OS_TRUE") )
        val = new StringBuilder( val ).append( " LDFLAGS_FOR_PROJECT += -lwindows_interface" ).append( LS ).toString();

      val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -lcross_os" ).append( LS ).toString();
      try 
      {
        if ( project.hasNature( "valtetix.appcoe.ada.adacnature" ) )
        {
          val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -lrtl" ).append( LS ).toString();
          val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -ladartl" ).append( LS ).toString();
        } // Ada nature
      } //try
      catch ( CoreException e )
      {
        e.printStackTrace();
      }
    } // full source
    
    // These system libraries and the tool library path are always added, whichever mode is used.
    val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -lrt" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -lpthread" ).append( LS ).toString();
    val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -L$(TOOL_DIR)/lib" ).append( LS ).toString();
    
    // Each library folder name returned here is appended directly after $(ROOT_DIR), which already
    // ends in '/'.
    ArrayList<String> libFolderNames = getLibraryPaths();
    
    for (String name : libFolderNames)
    {
      val = new StringBuilder( val ).append( "LDFLAGS_FOR_PROJECT += -L$(ROOT_DIR)" ).append( name ).append( LS ).toString();
    }

    return val; 
  }

  
  /********************************************************************************************************************/
  /* NAME: GenerateDependencies()                                                                                     */
  /*                                                                                                                  */
  /* DESCRIPTION: Exports an object file dependency rule for each source file and closes the                          */
  /*              configuration block.                                                                                */
  /*                                                                                                                  */
  /********************************************************************************************************************/

  private String GenerateDependencies()
  {
    String val = new String();

    val = new StringBuilder( val ).append("# Dependencies").append( LS ).toString();
             
    for ( int i = 0; i < source_list.size(); i++ )
    {
      File thisFile = source_list.get( i );
      String relpath = new String();
      
      String filenameroot = new String();
      filenameroot = thisFile.getName();
      // Every source name must contain a '.'. Otherwise lastIndexOf returns -1 and substring
      // throws. Only the last extension is stripped, e.g. "a.b.c" becomes "a.b".
      int index = filenameroot.lastIndexOf( '.' );
      filenameroot = filenameroot.substring( 0, index );

      // The "+1" skips the separator after dest_path, so each source must lie under dest_path. For
      // example, "/w/proj/src/a.c" with dest_path "/w/proj" gives "src/a.c".
      relpath = thisFile.getPath().substring( dest_path.length() + 1 ).replace( File.separator, "/" );

      val = new StringBuilder( val ).append( filenameroot ).append(".o: ").append( relpath ).append( LS ).toString();
    }

    // This endif matches the ifeq opened in GenerateCommandLineSettings. Removing either one
    // unbalances the makefile.
    val = new StringBuilder( val ).append("endif # ").append( cfg ).append( LS ).toString();

    return val;
  }
  
  /********************************************************************************************************************/
  /* NAME: GenerateFileStatements()                                                                                   */
  /*                                                                                                                  */
  /* DESCRIPTION: Exports the appropriate file statements for each of the files in the make file.                     */  
  /*                                                                                                                  */
  /********************************************************************************************************************/
  
  private String GenerateFileStatements()
  {
    // generate a compile rule for each of the source files
    String val = new String();

    val = new StringBuilder( val ).append("# ----------------------------------------------------------------------------").append( LS ).toString();
    val = new StringBuilder( val ).append("# Project files").append( LS ).toString();
    val = new StringBuilder( val ).append("# ----------------------------------------------------------------------------").append( LS ).toString();
    
    for ( int i = 0; i < source_list.size(); i++ )
    {
      File thisFile = source_list.get( i );
      String relpath = new String();
      String filenameroot = new String();
      filenameroot = thisFile.getName();
      int index = filenameroot.lastIndexOf( '.' );
      filenameroot = filenameroot.substring( 0, index );

      relpath = thisFile.getPath().substring( dest_path.length()+1 );
      relpath = relpath.replace( File.separator, "/" );

      // Every object is compiled with $(CC) and the C and preprocessor flags, and the source is
      // given as a root-relative path.
      val = new StringBuilder( val ).append( filenameroot ).append(".o: ").append( LS ).append("\t$(CC) $(CFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) -c -o $@ ").append( relpath ).append( LS ).toString();
    }
    return val;
  }

  /********************************************************************************************************************/
  /* NAME: GenerateTargetStatements                                                                                   */
  /*                                                                                                                  */
  /* DESCRIPTION: Exports the appropriate targets in the make file                                                    */  
  /*                                                                                                                  */
  /********************************************************************************************************************/
  private String GenerateTargetStatements()
  {
    String val = new String();
    
    val = new StringBuilder( val ).append("# ----------------------------------------------------------------------------").append( LS ).toString();
    val = new StringBuilder( val ).append("# Project targets").append( LS ).toString();
    val = new StringBuilder( val ).append("# ----------------------------------------------------------------------------").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("# User-defined macro definitions").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("-include Makefile.defs").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    // Make stops with an error if C_SOURCES and CPP_SOURCES expand to empty.
    val = new StringBuilder( val ).append("ifeq \"$(strip $(C_SOURCES) $(CPP_SOURCES))\" \"\"").append( LS ).toString();
    val = new StringBuilder( val ).append("$(error Project does not contain any source files)").append( LS ).toString();
    val = new StringBuilder( val ).append("endif").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("# Targets").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append(".PHONY: rebuild clean distclean").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("$(PRODUCT): $(OBJS)").append( LS ).toString();
    // The product is linked with $(CXX). "$^" passes every object prerequisite, and the linker
    // flags come last, so they follow the objects.
    val = new StringBuilder( val ).append( "\t$(CXX) $(CXXFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) $^ $(LDFLAGS_FOR_PROJECT)" ).append( LS ).toString();
    val = new StringBuilder( val ).append("\t-@echo Done.").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("rebuild: clean all").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("clean:").append( LS ).toString();
    // "$$" passes a single '$' to the shell, so ${obj} is the shell loop variable rather than a
    // make variable.
    val = new StringBuilder( val ).append("\t@for obj in $(OBJS); do rm -f $${obj}; done;").append( LS ).toString();
    // "-@" hides the command and ignores its failure, e.g. when the product was never built.
    val = new StringBuilder( val ).append("\t-@$(RM) $(PRODUCT)").append( LS ).toString();
    val = new StringBuilder( val ).append( "\t-@$(RM) core" ).append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("distclean: clean").append( LS ).toString();
    val = new StringBuilder( val ).append("\t-@$(RM) *~").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("# User-defined targets").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();
    val = new StringBuilder( val ).append("-include Makefile.targets").append( LS ).toString();
    val = new StringBuilder( val ).append( LS ).toString();

    return val;           
  }
}
