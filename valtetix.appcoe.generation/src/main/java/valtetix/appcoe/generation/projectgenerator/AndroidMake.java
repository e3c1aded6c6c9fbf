/*
 * Generates a GNU make makefile for an Eclipse project and writes it out under the name
 * "makefile". Create builds the text by appending sections in a fixed order: the header banner,
 * variable defaults, source and object lists, the toolchain, compiler, assembler and linker flags,
 * per-object rules, and the targets. All sections read the same inherited state: source_list,
 * header_list, dest_path, project and the line separator LS. The order matters because
 * GenerateCommandLineSettings opens an ifeq block on CFG that only GenerateDependencies closes.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Makefile generator for one project; an instance is used by calling Create once after
 * construction, since every section is rebuilt from the inherited file lists at that moment.
 */
public class AndroidMake extends Project {
  /**
   * cfg becomes the default CFG value and the name of the only configuration block; product
   * becomes PRODUCT, the link target and output file name.
   */
  private String cfg     = null;
  private String product = null;
  private static final String OS_COPYRIGHT_YEAR = "2012";
  /**
   * Banner emitted verbatim at the top of the makefile; every line starts with '#', so make treats
   * the whole block as comments, and it relies on LS already being set when the instance
   * initializer runs.
   */
  private String HEADER =
  "#******************************************************************************#" + LS +
  "#*                                                                            *#" + LS +
  "#*        Copyright (c) " + OS_COPYRIGHT_YEAR + " Acme Systems, Inc.                               *#" + LS +
  "#*                                                                            *#" + LS +
  "#* PROPRIETARY RIGHTS of Acme Systems are involved in the                     *#" + LS + 
  "#* subject matter of this material.  All manufacturing, reproduction,         *#" + LS +
  "#* use, and sales rights pertaining to this subject matter are governed       *#" + LS +
  "#* by the license agreement.  The recipient of this software implicitly       *#" + LS +
  "#* accepts the terms of the license.                                          *#" + LS +
  "#*                                                                            *#" + LS +
  "#* For information please contact,                                            *#" + LS +
  "#*                                                                            *#" + LS +
  "#*              Acme Systems LLC                                              *#" + LS +
  "#*              Example Building                                              *#" + LS + 
  "#*              100 Example Street                                            *#" + LS +
  "#*              Sample City, ST 00000                                         *#" + LS +
  "#*              Tel:    (555) 010 - 0000                                      *#" + LS +
  "#*              Email:  info@acme.example                                     *#" + LS + 
  "#*              Web:    www.acme.example                                      *#" + LS +
  "#*                                                                            *#" + LS +
  "#******************************************************************************#" + LS +
  "#******************************************************************************#" + LS +
  "#*                                                                            *#" + LS + 
  "#* FILE NAME                                                                  *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*      Makefile                     Release: 3.2.1.0 2005.01.21              *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#* COMPONENT                                                                  *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*      Makefile                                                              *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#* DESCRIPTION                                                                *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#* AUTHOR                                                                     *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#* DATA STRUCTURES                                                            *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#* FUNCTIONS                                                                  *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#* DEPENDENCIES                                                               *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#* HISTORY                                                                    *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#*         NAME            DATE                    REMARKS                    *#" + LS + 
  "#*                                                                            *#" + LS + 
  "#******************************************************************************#" + LS;
  
  
  /**
   * Both values derive from the project name, e.g. a project "demo" yields CFG = demo and PRODUCT
   * = demo_out.
   */
  public AndroidMake(SubProgressMonitor monitor, IProject project) {
    super(monitor, project);
    cfg = getProjectName();
    product = getProjectName() + "_out";
  }
  
  /**
   * Sections are concatenated in makefile order; reordering the calls would move lines outside or
   * inside the CFG conditional and change which variables exist when the rules run.
   */
  public void Create() {
    String text = HEADER;
    text += GenerateDefs();
    text += GenerateSourceLine();
    text += GenerateObjectLine();
    text += GenerateCommandLineSettings();
    text += GenerateCPPFlags();
    text += GenerateCFlags();
    text += GenerateCXXFlags();
    text += GenerateASFlags();
    text += GenerateLDFlags();
    text += GenerateDependencies();
    text += GenerateFileStatements();
    text += GenerateTargetStatements();
    
    // The whole text is built in memory first and written with a single WriteFile call under the
    // fixed name "makefile".
    WriteFile("makefile", text);
  }
  
 
  private String GenerateDefs() {
    String val = new String();
    
    // Wrapping CFG in ifndef lets "make CFG=x" override it; any value other than cfg then skips
    // the whole configuration block, leaving the tool and flag variables unset.
    val += "ifndef CFG" + LS;
    val += "CFG = " + cfg + LS;
    val += "endif" + LS;           

    val += LS;
    val += "PRODUCT = " + product + LS;
    val += LS;
    val += "# User-defined initialization" + LS;
    val += LS;
    // The leading dash makes make ignore a missing Makefile.init instead of failing, so the user
    // hook is optional; the same holds for Makefile.defs and Makefile.targets later.
    val += "-include Makefile.init" + LS;
    val += LS;
    val += ".PHONY: all" + LS;
    val += LS;
    // all is the first rule in the file, so it is the default goal and builds $(PRODUCT).
    val += "all: $(PRODUCT)" + LS;

    return val;
  } 

  
  /**
   * Emits C_SOURCES and, for projects with the C++ nature, CPP_SOURCES, each entry being a bare
   * file name on its own backslash-continued line, e.g. a.c and b.c give "C_SOURCES =  \", "\ta.c
   * \", "\tb.c".
   */
  private String GenerateSourceLine() {
    String val = "C_SOURCES = ";
    String name = new String();
      
    for (int i=0; i<source_list.size(); i++) {
      name = source_list.get(i).getName();
      // Both ".c" and ".C" count as C here, so a file must match one of these exact suffixes; an
      // empty source list leaves a bare "C_SOURCES =" line.
      if (name.endsWith(".c") || name.endsWith(".C")) {
        val += " \\" + LS + "\t" + name;
      }
    }
    val += LS;
    
    try {
      // If the nature check throws, the exception is printed and CPP_SOURCES is simply never
      // defined; make expands an undefined variable to nothing, so the later empty-source check
      // still works.
      if (project.hasNature("valtetix.appcoe.project.appcoeccnature")) {
        val += "CPP_SOURCES = ";
        for (int i=0; i<source_list.size(); i++) {
          name = source_list.get(i).getName();
          if (name.endsWith(".CPP") || name.endsWith(".c++") || name.endsWith(".cc") || name.endsWith(".cpp") || name.endsWith(".cxx")) {
            val += " \\" + LS + "\t" + name;            
          }
        }        
      }
    } catch (CoreException e) {
      e.printStackTrace();
    }
    // This separator is appended whether or not the C++ branch ran, which ends the CPP_SOURCES
    // line when it exists.
    val += LS;
   
    return val;
  } 

  
  private String GenerateObjectLine() {
    String val = new String();

    // Substitution references swap the suffix, e.g. a.c becomes a.o; names with other suffixes
    // pass through unchanged.
    val += "OBJS = $(C_SOURCES:.c=.o) $(CPP_SOURCES:.cpp=.o)" + LS;

    return val;
  }
    
    
  private String GenerateCommandLineSettings() {
    String val = new String();

    val += "# ----------------------------------------------------------------------------" + LS;
    val += "# Configuration " + cfg + LS;
    val += "# ----------------------------------------------------------------------------" + LS;
    val += LS;
    // Opens the conditional that stays open through the flag sections and the dependency lines;
    // its matching endif is written at the end of GenerateDependencies.
    val += "ifeq (\"$(CFG)\", \"" + cfg + "\")" + LS;
    val += LS;
    val += "# define the following if they are not passed on the command line" + LS;
    val += LS;
    // Each tool location is guarded with ifndef so that values given on the command line or in the
    // environment take precedence over these defaults.
    val += "ifndef TOOL_DIR" + LS;
    val += "# TOOL_DIR is the location of the tools you wish to compile with" + LS;
    val += "TOOL_DIR = /usr/Android/cdk/" + LS;
    val += "endif" + LS;
    val += LS;
    val += "ifndef ROOT_DIR" + LS;
    val += "# ROOT_DIR is the directory where your acme products reside" + LS;
    // ROOT_DIR is dest_path with platform separators turned into forward slashes plus a trailing
    // slash, e.g. "C:\ws\demo" becomes "C:/ws/demo/"; later -I and -L paths are appended to it
    // directly.
    val += "ROOT_DIR = " + dest_path.replace(File.separator, "/") + "/" + LS;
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
    // The ":=" assignment expands the old PATH at once, so prepending does not make the variable
    // refer to itself recursively.
    val += "PATH := $(TOOL_DIR)/bin:$(PATH)" + LS;
    val += LS;
    // Every tool name gets the CROSS prefix, so setting CROSS = ppc_8xx- makes CC resolve to
    // ppc_8xx-gcc.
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

  
  /**
   * Builds one -I entry per distinct header directory, followed by a fixed set of defines and
   * compiler options.
   */
  private String GenerateCPPFlags() {
    String val = new String();
    
    LinkedList<String> list = new LinkedList<String>();
    for (int i=0; i<header_list.size(); i++) {
      File thisFile = header_list.get(i);
      String relpath = new String();
      
      // A header directly in dest_path keeps the empty path. One beside the project, e.g. in
      // "/work/lib/inc", gives "/../lib/inc".
      if (!thisFile.getParent().equals(dest_path)) {
        relpath = relativeToProject(thisFile.getParentFile()).replace(File.separator, "/");
      }
      
      // Duplicate directories are dropped while the order of first appearance is kept, so three
      // headers in one folder give a single -I line.
      if (!list.contains(relpath)) {
        list.add(relpath);
      }
    }

    for (int x = 0; x < list.size(); x++) {
      // An empty relpath yields plain "-I$(ROOT_DIR)", the project root itself.
      val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)" + list.get(x) + LS;
    }    
    
    val += "CPPFLAGS_FOR_PROJECT += -D_DEBUG" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DOS_TARGET=OS_Android" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DOS_HOST=OS_FALSE" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_FALSE" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DGNU_TOOLS=1" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DVMOS_JOBCTL" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DVMOS_DEV" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DVMOS_TERMIO" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -DVMOS_NFS" + LS; 
    val += "CPPFLAGS_FOR_PROJECT += -DVMOS_DBG" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -mthreads" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -m32" + LS;
    val += "CPPFLAGS_FOR_PROJECT += -fpermissive" + LS;

    return val;
  }   

  
  private String GenerateASFlags() {
    String val = new String();

    val += "ASFLAGS_FOR_PROJECT += --gstabs" + LS;
    val += "ASFLAGS_FOR_PROJECT += --fatal-warnings" + LS;

    return val;
  }   
  
  
  private String GenerateCFlags() {
	    String val = new String();

	    val += "CFLAGS_FOR_PROJECT += -m32" + LS;
	    val += "CFLAGS_FOR_PROJECT += -g" + LS;
	    val += "CFLAGS_FOR_PROJECT += -O0" + LS;
	    val += "CFLAGS_FOR_PROJECT += -Wall" + LS;
	    val += "CFLAGS_FOR_PROJECT += -Wformat" + LS;
	    val += "CFLAGS_FOR_PROJECT += -Wpointer-arith" + LS;
	    val += "CFLAGS_FOR_PROJECT += -Wswitch" + LS;
	    val += "CFLAGS_FOR_PROJECT += -Wunused" + LS;

	    return val;
  }   
  
  
  private String GenerateCXXFlags() {
	    String val = new String();

	    val += "CXXFLAGS_FOR_PROJECT += -m32 " + LS;
	    val += "CXXFLAGS_FOR_PROJECT += -g" + LS;
	    val += "CXXFLAGS_FOR_PROJECT += -O0" + LS;
	    val += "CXXFLAGS_FOR_PROJECT += -Wall" + LS;
	    val += "CXXFLAGS_FOR_PROJECT += -Wformat" + LS;
	    val += "CXXFLAGS_FOR_PROJECT += -Wpointer-arith" + LS;
	    val += "CXXFLAGS_FOR_PROJECT += -Wswitch" + LS;
	    val += "CXXFLAGS_FOR_PROJECT += -Wunused" + LS;
	    val += "CXXFLAGS_FOR_PROJECT += -fpermissive" + LS;

	    return val;
  }
  
  
  /**
   * Link options: the output name, the fixed libraries, the inherited library names as -l entries,
   * then -m32, the tool library directory and the inherited library folders as -L entries under
   * ROOT_DIR.
   */
  private String GenerateLDFlags() {
	    String val = new String();

    // The output name is glued to -o with no space, e.g. "-odemo_out", which matches the PRODUCT
    // target name.
    val += "LDFLAGS_FOR_PROJECT += -o" + product + LS;
    val += "LDFLAGS_FOR_PROJECT += -lbsd" + LS;
    val += "LDFLAGS_FOR_PROJECT += -lc" + LS;
    val += "LDFLAGS_FOR_PROJECT += -lstdc++" + LS;

    ArrayList<String> libNames = getLibraryNames();
    for (String name : libNames)
    {
    	val += "LDFLAGS_FOR_PROJECT += -l" + name + LS;
    }
    
    val += "LDFLAGS_FOR_PROJECT += -m32" + LS;
    val += "LDFLAGS_FOR_PROJECT += -L$(TOOL_DIR)/lib" + LS;

    ArrayList<String> libFolderNames = getLibraryPaths();
    for (String name : libFolderNames)
    {
    	val += "LDFLAGS_FOR_PROJECT += -L$(ROOT_DIR)" + name + LS;
    }
    
	    return val;
  }   
  
  
  /**
   * For each source, writes a prerequisite line of the form "root.o: path", with the path relative
   * to dest_path, e.g. dest_path "/w/demo" and "/w/demo/src/a.c" give "a.o: src/a.c".
   */
  private String GenerateDependencies() {
    String val = new String();
    
    val += "# Dependencies" + LS;
    
    for (int i=0; i<source_list.size(); i++) {
      File thisFile = source_list.get(i);
      String relpath = new String();
      String filenameroot = new String();

      filenameroot = thisFile.getName();
      int index = filenameroot.lastIndexOf('.');
      // The root is the name before its last dot, so "x.tab.c" gives "x.tab"; a name with no dot
      // makes lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException, which
      // aborts Create.
      filenameroot = filenameroot.substring(0, index);

      // Skipping dest_path.length()+1 characters assumes every source path starts with dest_path
      // plus one separator.
      relpath = thisFile.getPath().substring(dest_path.length()+1).replace(File.separator, "/");
      
      val += filenameroot + ".o: " + relpath + LS;
    }

    // Closes the ifeq opened in GenerateCommandLineSettings, so the tool variables, flags and
    // these prerequisite lines only exist when CFG equals cfg.
    val += "endif # " + cfg + LS;
    return val;
  }
  
  
  /**
   * Writes the recipe for each object outside the CFG block; make merges it with the prerequisite
   * line for the same target written by GenerateDependencies, because only one of the two supplies
   * a recipe.
   */
  private String GenerateFileStatements() {
    String val = new String();

    val += "# ----------------------------------------------------------------------------" + LS;
    val += "# Project files" + LS;
    val += "# ----------------------------------------------------------------------------" + LS;

    for (int i=0; i<source_list.size(); i++) {
      File thisFile = source_list.get(i);
      String relpath = new String();
      String filenameroot = new String();

      filenameroot = thisFile.getName();
      int index = filenameroot.lastIndexOf('.');
      filenameroot = filenameroot.substring(0, index);

      relpath = thisFile.getPath().substring(dest_path.length()+1);
      relpath = relpath.replace(File.separator, "/");

      // The target line carries no prerequisites of its own, and the recipe names the source path
      // explicitly instead of using an automatic variable.
      val += filenameroot + ".o: " + LS;
      val += "\t$(CC) $(CFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) -c -o $@ " + relpath + LS;
    }

    return val;
  }

  private String GenerateTargetStatements() {
    String val = new String();
    
    val += "# ----------------------------------------------------------------------------" + LS;
    val += "# Project targets" + LS;
    val += "# ----------------------------------------------------------------------------" + LS;
    val += LS;
    val += "# User-defined macro definitions" + LS;
    val += LS;
    val += "-include Makefile.defs" + LS;
    val += LS;
    // strip removes the whitespace left by the continuation lines, so the build stops with this
    // error only when both source lists are truly empty.
    val += "ifeq \"$(strip $(C_SOURCES) $(CPP_SOURCES))\" \"\"" + LS;
    val += "$(error Project does not contain any source files)" + LS;
    val += "endif" + LS;
    val += LS;
    val += "# Targets" + LS;
    val += LS;
    val += ".PHONY: rebuild clean distclean" + LS;
    val += LS;
    // $^ expands to every prerequisite, i.e. all objects from OBJS, and the link flags come last
    // so the libraries follow the objects.
    val += "$(PRODUCT): $(OBJS)" + LS;
    val += "\t$(CXX) $(CXXFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) $^ $(LDFLAGS_FOR_PROJECT)" + LS;
    val += "\t-@echo Done." + LS;
    val += LS;
    val += "rebuild: clean all" + LS;
    val += LS;
    val += "clean:" + LS;
    // $$ escapes the dollar sign so the shell loop variable reaches the shell; rm -f keeps missing
    // objects from failing the rule.
    val += "\t@for obj in $(OBJS); do rm -f $${obj}; done;" + LS;
    val += "\t-@$(RM) $(PRODUCT)" + LS;
    val += "\t-@$(RM) core" + LS;
    val += LS;
    val += "distclean: clean" + LS;
    // distclean runs clean first, then removes editor backup files matching "*~"; the leading dash
    // lets make ignore failures from $(RM).
    val += "\t-@$(RM) *~"  + LS;
    val += LS;
    val += "# User-defined targets" + LS;
    val += LS;
    // Loaded last so that user targets can use every variable and rule defined above.
    val += "-include Makefile.targets" + LS;
    val += LS;
    
    return val;
  }
}
