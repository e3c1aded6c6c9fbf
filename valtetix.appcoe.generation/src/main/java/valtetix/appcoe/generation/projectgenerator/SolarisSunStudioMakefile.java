/*
 * Builds the text of a GNU make makefile for one project and writes it, then creates a cleanup
 * script. Create calls the section generators in a fixed order and joins their strings.
 * GenerateCommandLineSettings opens a configuration conditional that GenerateDependencies closes,
 * so the tool, flag and dependency definitions between them apply only when CFG equals the project
 * name. The generators share cfg, product and pref, set in the constructor, with the inherited
 * source_list, header_list, dest_path, project and LS. Preference settings choose the word size,
 * which interface libraries are linked and how include paths and ROOT_DIR are rooted, and project
 * natures add C++ sources and Ada options.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Each instance serves one project; the generators read the inherited source_list, header_list and
 * dest_path when Create runs, so the makefile reflects what those hold at that moment.
 */
public class SolarisSunStudioMakefile extends Project
{
  /**
   * Written as the CFG default and tested by the ifeq guard of the configuration block.
   */
  private String cfg     = null;
  /**
   * Value of the PRODUCT variable and of the -o link option.
   */
  private String product = null;
  /**
   * Read on every generator call; settings are compared to exact strings such as "OS_TRUE" or
   * "32-bit", so any other value counts as off.
   */
  private AppCOEPreferences pref;
  
  private static final String OS_COPYRIGHT_YEAR = "2012";
  /**
   * Every line starts with '#', so make reads the whole banner as comments; each line ends in LS,
   * the same separator as the rest of the file.
   */
  private String HEADER = "#******************************************************************************#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*        Copyright (c) " + OS_COPYRIGHT_YEAR + " Vendor Software, Inc.                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* PROPRIETARY RIGHTS of Vendor Software are involved in the                  *#" + LS
                        + "#* subject matter of this material.  All manufacturing, reproduction,         *#" + LS
                        + "#* use, and sales rights pertaining to this subject matter are governed       *#" + LS
                        + "#* by the license agreement.  The recipient of this software implicitly       *#" + LS
                        + "#* accepts the terms of the license.                                          *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* For information please contact,                                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*              Vendor Software LLC                                           *#" + LS
                        + "#*              Suite 100                                                     *#" + LS
                        + "#*              100 Example Street                                            *#" + LS
                        + "#*              Example City, EX 00000                                        *#" + LS
                        + "#*              Tel:    (555) 555 - 0100                                      *#" + LS
                        + "#*              Email:  info@vendor.example                                   *#" + LS
                        + "#*              Web:    www.vendor.example                                    *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#******************************************************************************#" + LS
                        + "#******************************************************************************#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* FILE NAME                                                                  *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*      Makefile                     Release: 3.2.1.0 2005.01.21              *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* COMPONENT                                                                  *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*      Makefile                                                              *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* DESCRIPTION                                                                *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* AUTHOR                                                                     *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* DATA STRUCTURES                                                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* FUNCTIONS                                                                  *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* DEPENDENCIES                                                               *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#* HISTORY                                                                    *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#*         NAME            DATE                    REMARKS                    *#" + LS
                        + "#*                                                                            *#" + LS
                        + "#******************************************************************************#" + LS;

  public SolarisSunStudioMakefile( SubProgressMonitor monitor, IProject project)
  {
    super(monitor, project);
    // The project name becomes the default for CFG and the value the configuration guard compares
    // against.
    cfg = getProjectName();
    // The product name is the project name plus "_out", e.g. "demo" becomes "demo_out".
    // A null name gives "null_out" instead of throwing.
    product = getProjectName() + "_out";
    // Loaded per project, so the flag and path choices follow this project's own settings.
    pref = new AppCOEPreferences(project);
  }

  /**
   * Builds the whole makefile in memory and writes it once. The order is required: GenerateDefs
   * sets CFG before the guard in GenerateCommandLineSettings tests it, the variable and flag
   * sections fall inside that guard, GenerateDependencies closes it with endif, and the file and
   * target rules follow outside it.
   */
  public void Create()
  {
    String makefileData = HEADER;

    makefileData += GenerateDefs();
    makefileData += GenerateSourceLine();
    makefileData += GenerateObjectLine();
    makefileData += GenerateCommandLineSettings();
    makefileData += GenerateCPPFlags();
    makefileData += GenerateCFlags();
    makefileData += GenerateCXXFlags();
    makefileData += GenerateASFlags();
    makefileData += GenerateLDFlags();
    makefileData += GenerateDependencies();
    makefileData += GenerateFileStatements();
    makefileData += GenerateTargetStatements();

    // The fixed name "makefile" is one of the names GNU make looks for by default, so a plain make
    // in that directory finds it.
    WriteFile( "makefile", makefileData );

    // Runs only after the makefile has been written, with the same monitor and project.
    SolarisCleanupScript cleanupScript = new SolarisCleanupScript(monitor, project);
    cleanupScript.Create();
  }
  
  /**
   * The ifndef lets a CFG given on the command line or in the environment override the project
   * name. The all rule is the first ordinary rule written, so it becomes the default goal unless
   * Makefile.init, included just before it, defines one; the leading '-' on the include ignores a
   * missing Makefile.init.
   */
  private String GenerateDefs()
  {
    String val = new String();
    
    val += "ifndef CFG" + LS;
    val += "CFG = " + cfg + LS;
    val += "endif" + LS;
    val += LS;
    val += "PRODUCT = " + product + LS;
    val += LS;
    val += "# User-defined initialization" + LS;
    val += LS;
    val += "-include Makefile.init" + LS;
    val += LS;
    val += ".PHONY: all" + LS;
    val += LS;
    val += "all: $(PRODUCT)" + LS;
    
    return val;
  }
  
  
  /**
   * Lists each source by bare file name, without its directory. Only names ending in .c or .C go
   * in C_SOURCES; the C++ suffixes go in CPP_SOURCES, which is written only when the project has
   * the nature tested below.
   */
  private String GenerateSourceLine()
  {
    String val        = new String("C_SOURCES = ");
    String name       = new String();

    for (int i = 0; i < source_list.size(); i++)
    {
      name = source_list.get(i).getName();
      if (name.endsWith( ".c" ) || name.endsWith( ".C" ) )
      {
        // The backslash-newline continues the make assignment, so every name stays in one
        // variable, e.g. main.c then util.c give "C_SOURCES =  \", a tab and main.c, then the same
        // for util.c.
        val += " \\" + LS + "\t" + name;
      }
    }
    
    // Ends the C_SOURCES assignment; with no matching files it stays "C_SOURCES = " and expands to
    // empty.
    val += LS;
       
    try
    {
      // If hasNature throws, the trace is printed and no CPP_SOURCES line is written, so that
      // variable also expands to empty.
      if ( project.hasNature( "valtetix.appcoe.project.appcoeccnature" ) )
      {
        val += "CPP_SOURCES = ";
        for (int i = 0; i < source_list.size(); i++)
        {
          name = source_list.get(i).getName();
          if (name.endsWith( ".CPP" ) || name.endsWith( ".c++" ) || name.endsWith( ".cc" ) || name.endsWith( ".cpp" ) || name.endsWith( ".cxx" ) )
          {
            val += " \\" + LS + "\t" + name;
          }
        }
      } // AC nature
    } //try
    catch ( CoreException e )
    {
      e.printStackTrace();
    }
    
    // Ends the CPP_SOURCES line, or adds a blank line when it was not written.
    val += LS;
    
    return val;
  }

  private String GenerateObjectLine()
  {
    String val              = new String();
    
    // Substitution references turn a .c suffix into .o and a .cpp suffix into .o, e.g. "main.c
    // util.cpp" gives "main.o util.o"; objects are named by bare file name, matching the targets
    // of the dependency and compile rules.
    val += "OBJS = $(C_SOURCES:.c=.o) $(CPP_SOURCES:.cpp=.o)" + LS;

    return val;
  }


  /**
   * The ifeq written here has no endif in this method; GenerateDependencies writes it. Each ifndef
   * default gives way to a value passed on the command line.
   */
  private String GenerateCommandLineSettings()
  {
    String val = new String();
    
    val += "# ----------------------------------------------------------------------------" + LS;
    val += "# Configuration " + cfg + LS;
    val += "# ----------------------------------------------------------------------------" + LS;
    val += LS;
    // The comparison is literal, e.g. for project demo the line is ifeq ("$(CFG)", "demo"), so any
    // other CFG skips everything up to the matching endif.
    val += "ifeq (\"$(CFG)\", \"" + cfg + "\")" + LS;
    val += LS;
    val += "# define the following if they are not passed on the command line" + LS;
    val += LS;
    val += "ifndef TOOL_DIR" + LS;
    val += "# TOOL_DIR is the location of the tools you wish to compile with" + LS;
    val += "TOOL_DIR = /usr" + LS;
    val += "endif" + LS;
    val += LS;
    val += "ifndef ROOT_DIR" + LS;
    val += "# ROOT_DIR is the directory where your vendor products reside" + LS;
    // Separators are converted to '/' and a trailing '/' is added, so include and library paths
    // can be appended straight after $(ROOT_DIR). With full OS source it is the parent of
    // dest_path, the base of the include paths in GenerateCPPFlags.
    val += "ROOT_DIR = " + ( pref.getSetting( "OS_FULL_SOURCE" ).equals( "OS_TRUE" ) ? new File( dest_path ).getParent() : dest_path ).replace( File.separator, "/" ) + "/" + LS;
    val += "endif" + LS;
    val += LS;
    val += "ifndef CROSS" + LS;
    val += "# if you are using a cross compiler toolset, set the variable CROSS to the prefix" + LS;
    val += "# for that toolset.  For instance, if you are using the PPC 8xx toolset, the CROSS" + LS;
    val += "# variable should be \"CROSS = ppc_8xx-\"  If using the native toolset, leave this blank" + LS;
    val += "CROSS =" + LS;
    val += "endif" + LS;
    val += LS;
    val += "# This will prepend the directory where your tools are located to the PATH" + LS;
    val += "# environment variable" + LS;
    // ":=" expands the right side at once, so PATH can refer to its own earlier value without make
    // reporting a recursive variable.
    val += "PATH := $(TOOL_DIR)/bin:$(PATH)" + LS;
    val += LS;
    // Every tool name carries the CROSS prefix: with the default empty CROSS, CC is gcc; with
    // CROSS = ppc_8xx- it is ppc_8xx-gcc.
    val += "DEBUGGER = $(CROSS)gdb" + LS;
    val += "STRIP = $(CROSS)strip" + LS;
    val += "AS = $(CROSS)as" + LS;
    val += "OBJCOPY = $(CROSS)objcopy" + LS;
    val += "AR = $(CROSS)ar" + LS;
    val += "CC = $(CROSS)gcc" + LS;
    val += "RANLIB = $(CROSS)ranlib" + LS;
    val += "CXX = $(CROSS)g++" + LS;
    val += "LD = $(CROSS)ld" + LS;
    val += "CPP = $(CROSS)cpp" + LS;
    val += "OBJDUMP = $(CROSS)objdump" + LS;
    val += "NM = $(CROSS)nm" + LS;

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
    // Keeps each include path once, in order of first appearance; contains is a linear scan, so
    // cost grows with the number of headers times distinct paths.
    LinkedList<String> includePathsNoDuplicates = new LinkedList<String>();
    
    // Collect the unique include paths relative to the root directory
    for ( int i = 0; i < header_list.size(); i++ )
    {
      File thisFile = header_list.get( i );
      String relpath = new String();     
      File destDir = new File( dest_path );
   
      // With full OS source, paths are taken relative to the parent of dest_path, like ROOT_DIR.
      // E.g. dest_path /w/os/proj and header directory /w/os/inc: 9 - 5 = 4 > 0, so relpath is
      // "/inc"; a header directory no longer than that parent leaves relpath empty.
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
        relpath = relativeToProject(thisFile.getParentFile()).replace(File.separator, "/");
      } //projgen source
              
      // Several header directories mapping to the same relative path, including several empty
      // ones, add a single -I line.
      if ( !includePathsNoDuplicates.contains( relpath ) )
        includePathsNoDuplicates.add( relpath );

    } //for header files loop

    // Each entry is appended to $(ROOT_DIR); an empty entry gives -I$(ROOT_DIR) itself.
    for ( int x = 0; x < includePathsNoDuplicates.size(); x++ )   
      val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)" + includePathsNoDuplicates.get(x) + LS;
    
    // Only the exact value "32-bit" adds -m32; the same test is made for the C, C++ and link
    // flags, so compile and link word sizes match.
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "32-bit" ) )
    val += "CPPFLAGS_FOR_PROJECT += -m32" + LS;

    val += "CPPFLAGS_FOR_PROJECT += -D_DEBUG" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DOS_TARGET=OS_SOLARIS" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DOS_HOST=OS_FALSE" + LS;
    
    try
    {
      // These options are added only for the Ada nature; if hasNature throws, the trace is printed
      // and the lines are left out.
      if ( project.hasNature( "valtetix.appcoe.ada.adacnature" ) )
      {
        val += "CPPFLAGS_FOR_PROJECT += -funsigned-char" + LS;
        val += "CPPFLAGS_FOR_PROJECT += -fmessage-length=0" + LS;
        val += "CPPFLAGS_FOR_PROJECT += -ansi" + LS;
      } // Ada nature
    } //try
    catch ( CoreException e )
    {
      e.printStackTrace();
    }
    
    // Any value other than exactly "64-bit", "32-bit" included, defines OS_CPU_64BIT as OS_FALSE.
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "64-bit" ) )
      val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_TRUE" + LS;
    else
      val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_FALSE" + LS;
    
    val += "CPPFLAGS_FOR_PROJECT += -DGNU_TOOLS=1" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -D_REENTRANT" + LS;
  
    return val; 
  }

  /**
   * Fixed assembler options with no preference involved; like the other flag sets they are written
   * inside the configuration block.
   */
  private String GenerateASFlags()
  {
    String val = new String();
     
    val += "ASFLAGS_FOR_PROJECT += --gstabs" + LS;
    val += "ASFLAGS_FOR_PROJECT += --fatal-warnings" + LS;
    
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
    // Same options as the C++ set under the C name; the per-file compile rules use these with
    // CPPFLAGS, while the link command uses the C++ set. -pg adds profiling code, -g debug
    // information, -O0 turns optimisation off.
    String val = new String();
    
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "32-bit" ) )
      val += "CFLAGS_FOR_PROJECT += -m32" + LS;

    val += "CFLAGS_FOR_PROJECT += -pg" + LS;
    val += "CFLAGS_FOR_PROJECT += -g" + LS;
    val += "CFLAGS_FOR_PROJECT += -O0" + LS;
    val += "CFLAGS_FOR_PROJECT += -Wall" + LS;
    val += "CFLAGS_FOR_PROJECT += -Wformat" + LS;
    val += "CFLAGS_FOR_PROJECT += -Wpointer-arith" + LS;
    val += "CFLAGS_FOR_PROJECT += -Wswitch" + LS;
    val += "CFLAGS_FOR_PROJECT += -Wunreachable-code" + LS;
    val += "CFLAGS_FOR_PROJECT += -Wunused" + LS;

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
    // These flags reach only the link command in GenerateTargetStatements, together with CPPFLAGS.
    String val = new String();
    
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "32-bit" ) )
      val += "CXXFLAGS_FOR_PROJECT += -m32" + LS;

    val += "CXXFLAGS_FOR_PROJECT += -pg" + LS;
    val += "CXXFLAGS_FOR_PROJECT += -g" + LS;
    val += "CXXFLAGS_FOR_PROJECT += -O0" + LS;
    val += "CXXFLAGS_FOR_PROJECT += -Wall" + LS;
    val += "CXXFLAGS_FOR_PROJECT += -Wformat" + LS;
    val += "CXXFLAGS_FOR_PROJECT += -Wpointer-arith" + LS;
    val += "CXXFLAGS_FOR_PROJECT += -Wswitch" + LS;
    val += "CXXFLAGS_FOR_PROJECT += -Wunreachable-code" + LS;
    val += "CXXFLAGS_FOR_PROJECT += -Wunused" + LS;
    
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
    // Options are written in the order they reach the link command: word size, output name,
    // interface libraries when full source is set, system libraries, then library search paths.
    String val = new String();
    
    if (pref.getSetting( "OS_ARCHITECTURE" ).equals( "32-bit" ) )
      val += "LDFLAGS_FOR_PROJECT += -m32" + LS;
      
    // The name is joined to -o with no space, e.g. -odemo_out, an attached form gcc accepts.
    val += "LDFLAGS_FOR_PROJECT += -o" + product + LS;
    
    // Interface libraries, cross_os and the Ada runtime libraries are linked only with full OS
    // source; otherwise the list goes straight to -lrt.
    if ( pref.getSetting( "OS_FULL_SOURCE" ).equals("OS_TRUE"))
    {
      if (pref.getSetting( "INCLUDE_OS_VXWORKS" ).equals( "OS_TRUE" ) )
        val += "LDFLAGS_FOR_PROJECT += -lvxworks_interface" + LS;
      if (pref.getSetting( "INCLUDE_OS_POSIX" ).equals( "OS_TRUE" ) )
        val += " LDFLAGS_FOR_PROJECT += -lposix_interface" + LS;
      if (pref.getSetting( "INCLUDE_OS_THREADX" ).equals( "OS_TRUE" ) )
        val += "LDFLAGS_FOR_PROJECT += -lthreadx_interface" + LS;
      if (pref.getSetting( "INCLUDE_OS_NUCLEUS" ).equals( "OS_TRUE" ) )
        val += "LDFLAGS_FOR_PROJECT += -lnucleus_interface" + LS;
      if (pref.getSetting( "INCLUDE_OS_PSOS" ).equals( "OS_TRUE" ) )
        val += "LDFLAGS_FOR_PROJECT += -lpsos_interface" + LS;
      if (pref.getSetting( "INCLUDE_OS_UITRON" ).equals( "OS_TRUE" ) )
        val += " LDFLAGS_FOR_PROJECT += -luitron_interface" + LS;
      if (pref.getSetting( "INCLUDE_OS_WINDOWS" ).equals( "OS_TRUE") )
        val += " LDFLAGS_FOR_PROJECT += -lwindows_interface" + LS;

      // Each INCLUDE_OS_ setting that is exactly "OS_TRUE" adds one library ahead of this one, so
      // they always precede -lcross_os on the link line.
      val += "LDFLAGS_FOR_PROJECT += -lcross_os" + LS;
      try 
      {
        if ( project.hasNature( "valtetix.appcoe.ada.adacnature" ) )
        {
          val += "LDFLAGS_FOR_PROJECT += -lrtl" + LS;
          val += "LDFLAGS_FOR_PROJECT += -ladartl" + LS;
        } // Ada nature
      } //try
      catch ( CoreException e )
      {
        e.printStackTrace();
      }
    } // full source
    
    // -lrt and -lpthread are added in every case.
    val += "LDFLAGS_FOR_PROJECT += -lrt" + LS;
    val += "LDFLAGS_FOR_PROJECT += -lpthread" + LS;
    val += "LDFLAGS_FOR_PROJECT += -L$(TOOL_DIR)/lib" + LS;
    
    // Each folder name becomes a -L path under $(ROOT_DIR); an empty list adds none.
    ArrayList<String> libFolderNames = getLibraryPaths();
    
    for (String name : libFolderNames)
    {
      val += "LDFLAGS_FOR_PROJECT += -L$(ROOT_DIR)" + name + LS;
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
    // Each source gets a rule naming its object by base name with its path relative to dest_path
    // as prerequisite, so make rebuilds the object when that source changes. E.g. dest_path
    // /w/proj and /w/proj/src/main.c: substring from index 8 gives src/main.c and the rule main.o:
    // src/main.c. Every source path is taken to begin with dest_path and a separator.
    String val = new String();

    val += "# Dependencies" + LS;
             
    for ( int i = 0; i < source_list.size(); i++ )
    {
      File thisFile = source_list.get( i );
      String relpath = new String();
      
      String filenameroot = new String();
      filenameroot = thisFile.getName();
      // The last dot is used, so inner dots stay in the root, e.g. a.b.c gives a.b.
      int index = filenameroot.lastIndexOf( '.' );
      filenameroot = filenameroot.substring( 0, index );

      relpath = thisFile.getPath().substring( dest_path.length() + 1 ).replace( File.separator, "/" );

      val += filenameroot + ".o: " + relpath + LS;
    }

    // Closes the ifeq opened in GenerateCommandLineSettings; the text after '#' is only a make
    // comment naming the configuration.
    val += "endif # " + cfg + LS;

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

    // Each rule written here has a recipe but no prerequisites; make merges it with the same-named
    // dependency line, which supplies the source. These rules sit outside the configuration block,
    // while the flag variables they use are set only inside it.
    val += "# ----------------------------------------------------------------------------" + LS;
    val += "# Project files" + LS;
    val += "# ----------------------------------------------------------------------------" + LS;
    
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

      // $@ is the target, e.g. main.o, so the object lands in the directory make runs in, where
      // OBJS expects it; the source is given by its path relative to dest_path.
      val += filenameroot + ".o: " + LS + "\t$(CC) $(CFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) -c -o $@ " + relpath + LS;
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
    // Writes the rules that link and clean the product, with optional user includes before and
    // after them.
    String val = new String();
    
    val += "# ----------------------------------------------------------------------------" + LS;
    val += "# Project targets" + LS;
    val += "# ----------------------------------------------------------------------------" + LS;
    val += LS;
    val += "# User-defined macro definitions" + LS;
    val += LS;
    val += "-include Makefile.defs" + LS;
    val += LS;
    // Make stops with an error if C_SOURCES and CPP_SOURCES expand to empty.
    val += "ifeq \"$(strip $(C_SOURCES) $(CPP_SOURCES))\" \"\"" + LS;
    val += "$(error Project does not contain any source files)" + LS;
    val += "endif" + LS;
    val += LS;
    val += "# Targets" + LS;
    val += LS;
    val += ".PHONY: rebuild clean distclean" + LS;
    val += LS;
    // $^ expands to every prerequisite, i.e. each object in OBJS, and the C++ driver links them
    // with LDFLAGS, which carry the -o output name.
    val += "$(PRODUCT): $(OBJS)" + LS;
    val += "\t$(CXX) $(CXXFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) $^ $(LDFLAGS_FOR_PROJECT)" + LS;
    // '-' ignores a failure and '@' hides the command, so only the message is shown.
    val += "\t-@echo Done." + LS;
    val += LS;
    // rebuild runs clean, then all; being phony, it still runs if a file named rebuild exists.
    val += "rebuild: clean all" + LS;
    val += LS;
    val += "clean:" + LS;
    // $$ passes a single $ to the shell, so ${obj} is the shell loop variable; rm -f makes missing
    // objects harmless.
    val += "\t@for obj in $(OBJS); do rm -f $${obj}; done;" + LS;
    // $(RM) is make's built-in rm -f, and '-' keeps a failure from stopping the rule.
    val += "\t-@$(RM) $(PRODUCT)" + LS;
    val += "\t-@$(RM) core" + LS;
    val += LS;
    // distclean does all that clean does, then removes files ending in ~.
    val += "distclean: clean" + LS;
    val += "\t-@$(RM) *~" + LS;
    val += LS;
    val += "# User-defined targets" + LS;
    val += LS;
    // Included last, so user targets are read after every generated rule.
    val += "-include Makefile.targets" + LS;
    val += LS;

    return val;           
  }
}
