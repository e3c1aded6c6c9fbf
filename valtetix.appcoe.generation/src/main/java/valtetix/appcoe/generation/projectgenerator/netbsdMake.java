/*
 * Generates a GNU-make makefile for the current Eclipse project, then writes a cleanup script with
 * a separate generator. Create concatenates the strings returned by the private Generate methods
 * in a fixed order, and that order matters: GenerateCommandLineSettings opens an ifeq block on CFG
 * that GenerateDependencies closes, so every flag and dependency line written between them applies
 * only when CFG equals the project name. Source and header lists, the destination path, the line
 * separator and file writing come from the Project superclass. Build settings such as CPU width
 * and which OS interface libraries to link are read from per-project preferences.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class netbsdMake extends Project
{
	
	/**
	 * Project name, written as the default CFG value and as the value the configuration guard
	 * compares against.
	 */
	private String cfg = null;
	/**
	 * Output binary name, the project name plus "_out"; a project called demo yields PRODUCT =
	 * demo_out.
	 */
	private String product = null;
	/**
	 * Per-project settings, read by the flag generators through getSetting and compared against
	 * literal strings.
	 */
	private AppCOEPreferences pref;
	private static final String OS_COPYRIGHT_YEAR = "2012";
	
	/**
	 * Fixed comment banner that opens every generated makefile; each line starts with "#" so make
	 * ignores it, and each ends with the inherited LS separator.
	 */
	private String HEADER =  new StringBuilder()
			.append( "#******************************************************************************#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*        Copyright (c) ").append(OS_COPYRIGHT_YEAR).append( " Example Software Group")
			.append( "                           *#").append( LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* PROPRIETARY RIGHTS of Example Software Group are involved in the           *#"  + LS)
			.append( "#* subject matter of this material.  All manufacturing, reproduction,         *#"  + LS)
			.append( "#* use, and sales rights pertaining to this subject matter are governed       *#"  + LS)
			.append( "#* by the license agreement.  The recipient of this software implicitly       *#"  + LS)
			.append( "#* accepts the terms of the license.                                          *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* For information please contact,                                            *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*              Example Software Group                                        *#"  + LS)
			.append( "#*              Example Business Park                                         *#"  + LS)
			.append( "#*              100 Example Street                                            *#"  + LS)
			.append( "#*              Example City, EX 00000                                        *#"  + LS)
			.append( "#*              Tel:    (555) 010 - 0000                                      *#"  + LS)
			.append( "#*              Email:  info@software.example                                 *#"  + LS)
			.append( "#*              Web:    www.software.example                                  *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#******************************************************************************#"  + LS)
			.append( "#******************************************************************************#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* FILE NAME                                                                  *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*      Makefile                     Release: 3.2.1.0 2005.01.21              *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* COMPONENT                                                                  *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*      Makefile                                                              *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* DESCRIPTION                                                                *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* AUTHOR                                                                     *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* DATA STRUCTURES                                                            *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* FUNCTIONS                                                                  *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* DEPENDENCIES                                                               *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#* HISTORY                                                                    *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#*         NAME            DATE                    REMARKS                    *#"  + LS)
			.append( "#*                                                                            *#"  + LS)
			.append( "#******************************************************************************#"  + LS)
			.toString();
	
	public netbsdMake(SubProgressMonitor monitor, IProject project) 
	{
		super(monitor, project);
		// Both cfg and product are derived from the same project name, so the CFG guard and the
		// PRODUCT name always match the project at construction time.
		this.cfg = getProjectName();
		this.pref = new AppCOEPreferences(project);
		this.product = getProjectName() + "_out";
	}
	
	
	/***************************************************************************
	 * Create
	 */
	public void Create()
	{
		// Sections are appended in makefile order; moving a call between
		// GenerateCommandLineSettings and GenerateDependencies to outside that pair would take its
		// lines out of the CFG guard.
		String text = HEADER;
		
		//Makefile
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
		
		// The whole makefile is built in memory and written in one call, so nothing is written if
		// a generator throws first.
		WriteFile("makefile", text);
		
		// The cleanup script is generated with the same monitor and project, after the makefile
		// has been written.
		LinuxCleanupScript script = new LinuxCleanupScript(this.monitor, this.project);
		
		script.Create();
		
	}
	
	/***************************************************************************
	 * GenerateDefs
	 */
	private String GenerateDefs()
	{
		String val = new String();
		// The ifndef lets a caller override the configuration with make CFG=name; any other name
		// makes the later ifeq guard false, so the flags and dependencies are skipped.
		val += "ifndef CFG" + LS;
		val += "CFG = " + this.cfg + LS;
		val += "endif" + LS;
		val += LS;
		val += "PRODUCT = " + this.product + LS;
		val += LS;
		val += "# User-defined initialization" + LS;
		val += LS;
		// The leading "-" tells make to ignore a missing Makefile.init instead of failing.
		val += "-include Makefile.init" + LS;
		val += LS;
		val += ".PHONY: all" + LS;
		val += LS;
		// all is the first ordinary target written here, so a bare make builds PRODUCT unless an
		// included file defines an earlier one.
		val += "all: $(PRODUCT)" + LS;
		
		return val;		
	}
	
	/***************************************************************************
	 * GenerateSourceLine
	 */
	private String GenerateSourceLine()
	{
		String val = "C_SOURCES = ";
		String name = new String();
		
		for(int i=0; i<source_list.size(); i++)
		{
			name = source_list.get(i).getName();
			// Only .c and .C names are taken as C sources; each match becomes a
			// backslash-continued line, e.g. main.c and util.c give "C_SOURCES =  \", "\tmain.c
			// \", "\tutil.c".
			if(name.endsWith(".c") || name.endsWith(".C"))
			{
				val += " \\" + LS + "\t" + name;
			}
		}
		val += LS;
		
		try
		{
			// The CPP_SOURCES line is written only for projects carrying this nature; otherwise
			// the variable stays undefined in the makefile and expands to nothing.
			if(project.hasNature("valtetix.appcoe.project.appcoeccnature"))
			{
				val += "CPP_SOURCES = ";
				for(int i=0; i<source_list.size(); i++)
				{
					name = source_list.get(i).getName();
					// The C++ suffix check is case-sensitive except for the separate ".CPP" test,
					// so a name such as "x.CC" matches neither list.
					if(name.endsWith(".CPP")
					|| name.endsWith(".c++")
					|| name.endsWith(".cc")
					|| name.endsWith(".cpp") 
					|| name.endsWith(".cxx"))
					{
						val += " \\" + LS + "\t" + name;
					}
				}
				
			}
		} catch (CoreException e)
		{
			e.printStackTrace();
		}
		
		// Ends the CPP_SOURCES line when it was written, or adds a blank line when it was not.
		val += LS;
		

		return val;
	}
	
	/***************************************************************************
	 * GenerateObjectLine
	 */
	private String GenerateObjectLine()
	{
		String val = new String();
		
		// OBJS is derived by replacing the ".c" and ".cpp" suffixes in C_SOURCES and CPP_SOURCES.
		val += "OBJS = $(C_SOURCES:.c=.o) $(CPP_SOURCES:.cpp=.o)" + LS;
		
		return val;
	}
	
	/***************************************************************************
	 * GenerateCommandLineSettings
	 */
	private String GenerateCommandLineSettings()
	{
		String val = new String();
		val += "# ----------------------------------------------------------------------------" + LS;
		val += "# Configuration " + this.cfg + LS;
		val += "# ----------------------------------------------------------------------------" + LS;
		val += LS;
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
		val += "# ROOT_DIR is the directory where your Example Software Group products reside" + LS;
		// dest_path is converted to forward slashes and given a trailing "/", so flags built as
		// $(ROOT_DIR) plus a relative path land inside the project root.
		val += "ROOT_DIR = " + this.dest_path.replace(java.io.File.separator, "/") + "/" + LS;
		val += "endif" + LS;
		val += LS;
		val += "ifndef CROSS" + LS;
		val += "# if you are using a cross compiler toolset, set the variable CROSS to the prefix" + LS;
		val += "# for that toolset.  For instance, if you are using the PPC 8xx toolset, the CROSS" + LS;
		val += "# variable should be \"CROSS = ppc_8xx-\"  If using the native toolset, leave this blank" + LS;
		// An empty CROSS leaves the tool names below as the native gcc, g++, ld and so on; a
		// prefix such as "ppc_8xx-" turns CC into ppc_8xx-gcc.
		val += "CROSS =" + LS;
		val += "endif" + LS;
		val += LS;
		val += "# This will prepend the directory where your tools are located to the PATH" + LS;
		val += "# environment variable" + LS;
		// The ":=" expands PATH once, immediately, so TOOL_DIR/bin is prepended a single time
		// instead of referring to itself recursively.
		val += "PATH := $(TOOL_DIR)/bin:$(PATH)" + LS;
		val += LS;
		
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
	 * Emits one -I flag per distinct header directory, followed by preprocessor defines chosen by
	 * the OS_ARCHITECTURE setting.
	 */
	private String GenerateCPPFlags()
	{
		String val = new String();
		
		LinkedList<String> list = new LinkedList<String>();
		
		for(int i=0; i<header_list.size(); i++)
		{
			java.io.File thisFile = header_list.get(i);
			String relpath = new String();
			
			// A header directly in dest_path leaves relpath empty, so the include flag becomes plain
			// -I$(ROOT_DIR). One beside the project, e.g. in /w/lib/inc, gives "/../lib/inc".
			if(!thisFile.getParent().equals(dest_path))
			{
				relpath = relativeToProject(thisFile.getParentFile()).replace(java.io.File.separator, "/");
			}
			
			// Duplicate directories are dropped while first-seen order is kept, so ten headers in
			// one folder produce a single -I line.
			if(!list.contains(relpath))
			{
				list.add(relpath);
			}
		}
		
		for(int x=0; x<list.size(); x++)
		{
			val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)" + list.get(x) + LS;
		}
		
	  // Only the exact value "32-bit" adds -m32; the CPU define below treats every value other
	  // than "64-bit" as not 64-bit.
	  if (this.pref.getSetting("OS_ARCHITECTURE").equals("32-bit")) {
	    val += "CPPFLAGS_FOR_PROJECT += -m32" + LS;
	  }
	  
		val += "CPPFLAGS_FOR_PROJECT += -D_DEBUG" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DOS_TARGET=OS_LINUX" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DOS_HOST=OS_FALSE" + LS;
		
    if (this.pref.getSetting("OS_ARCHITECTURE").equals("64-bit")) {
      val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_TRUE" + LS;
    } else {
      val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_FALSE" + LS;
    }
      
		val += "CPPFLAGS_FOR_PROJECT += -DGNU_TOOLS=1" + LS;

		return val;
	}
	
	/***************************************************************************
	 * GenerateASFlags
	 */
	private String GenerateASFlags()
	{
		String val = new String();
		val += "ASFLAGS_FOR_PROJECT += --gstabs" + LS;
		val += "ASFLAGS_FOR_PROJECT += --fatal-warnings" + LS;
		return val;
	}
	
	/***************************************************************************
	 * GenerateCFlags
	 */
	private String GenerateCFlags()
	{
		String val = new String();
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
	
	/***************************************************************************
	 * GenerateCXXFlags
	 */
	private String GenerateCXXFlags()
	{
		String val = new String();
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
	
	/***************************************************************************
	 * GenerateLDFlags
	 */
	private String GenerateLDFlags()
	{
		String val = new String();
		

		// The output name follows -o with no space, e.g. "-odemo_out", which gcc accepts as the
		// output file.
		val += "LDFLAGS_FOR_PROJECT += -o" + product + LS;
    // The interface libraries and cross_os are linked only when OS_FULL_SOURCE is exactly
    // "OS_TRUE"; each INCLUDE_OS setting is then checked on its own, so any combination may be
    // added, always in this fixed order.
    if(this.pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE"))
    {
      if(this.pref.getSetting("INCLUDE_OS_VXWORKS").equals("OS_TRUE"))
      {
        val += "LDFLAGS_FOR_PROJECT += -lvxworks_interface" + LS;
      }
      if(this.pref.getSetting("INCLUDE_OS_POSIX").equals("OS_TRUE"))
      {
        val += " LDFLAGS_FOR_PROJECT += -lposix_interface" + LS;
      }
      if(this.pref.getSetting("INCLUDE_OS_THREADX").equals("OS_TRUE"))
      {
        val += "LDFLAGS_FOR_PROJECT += -lthreadx_interface" + LS;
      }
      if(this.pref.getSetting("INCLUDE_OS_NUCLEUS").equals("OS_TRUE"))
      {
        val += "LDFLAGS_FOR_PROJECT += -lnucleus_interface" + LS;
      }
      if(this.pref.getSetting("INCLUDE_OS_PSOS").equals("OS_TRUE"))
      {
        val += "LDFLAGS_FOR_PROJECT += -lpsos_interface" + LS;
      }
      if(this.pref.getSetting("INCLUDE_OS_UITRON").equals("OS_TRUE"))
      {
        val += " LDFLAGS_FOR_PROJECT += -luitron_interface" + LS;
      }
      if(this.pref.getSetting("INCLUDE_OS_WINDOWS").equals("OS_TRUE"))
      {
        val += " LDFLAGS_FOR_PROJECT += -lwindows_interface" + LS;
      }
      // -lcross_os comes after all the interface libraries selected above.
      val += "LDFLAGS_FOR_PROJECT += -lcross_os" + LS;
    }
    val += "LDFLAGS_FOR_PROJECT += -lrt" + LS;
    val += "LDFLAGS_FOR_PROJECT += -lpthread" + LS;
    // Under GNU ld every -L path applies to all -l options, so these search paths listed after the
    // libraries still take effect.
    val += "LDFLAGS_FOR_PROJECT += -L$(TOOL_DIR)/lib" + LS;
		
    // Each library folder name from the superclass is appended directly to $(ROOT_DIR) as a search
    // path.
    ArrayList<String> libFolderNames = getLibraryPaths();
    for(String name : libFolderNames)
    {
      val += "LDFLAGS_FOR_PROJECT += -L$(ROOT_DIR)" + name + LS;
    }

		
		return val;
		
	}
	
	/***************************************************************************
	 * GenerateDependencies
	 */
	private String GenerateDependencies()
	{
		String val = new String();
		
		val += "# Dependencies" + LS;
		
		// Writes a prerequisite-only line per source; make merges it with the recipe rule of the
		// same target written by GenerateFileStatements.
		for(int i=0; i<this.source_list.size(); i++)
		{
			java.io.File thisFile = this.source_list.get(i);
			String relpath = new String();
			String filenameroot = new String();
			
			filenameroot = thisFile.getName();
			// The root is cut at the last dot only, so "a.b.c" yields the object name "a.b.o".
			int index = filenameroot.lastIndexOf('.');
			filenameroot = filenameroot.substring(0, index);
			
			// Assumes each source path starts with dest_path followed by one separator; with
			// dest_path /w/demo, /w/demo/src/main.c becomes "src/main.c" and the line "main.o:
			// src/main.c".
			relpath = thisFile.getPath().substring(dest_path.length()+1).replace(java.io.File.separator, "/");
			
			
			val += filenameroot + ".o: " + relpath + LS;
		}
		
		// Closes the ifeq block opened in GenerateCommandLineSettings, so every flag and
		// dependency line written in between belongs to the CFG guard.
		val += "endif # " + cfg + LS;
		
		return val;
	}
	
	/***************************************************************************
	 * GenerateFileStatements
	 */
	private String GenerateFileStatements()
	{
		String val = new String();
		val += "# ----------------------------------------------------------------------------" + LS;
		val += "# Project files" + LS;
		val += "# ----------------------------------------------------------------------------" + LS;
		
		// Gives each source an object rule with its own recipe; these rules sit outside the CFG
		// guard, so they exist whatever CFG is set to.
		for(int i=0; i<this.source_list.size(); i++)
		{
			java.io.File thisFile = this.source_list.get(i);
			String relpath = new String();
			String filenameroot = new String();
			
			filenameroot = thisFile.getName();
			int index = filenameroot.lastIndexOf('.');
			filenameroot = filenameroot.substring(0, index);
			
			relpath = thisFile.getPath().substring(dest_path.length()+1);
			relpath = relpath.replace(java.io.File.separator, "/");
			
			// The recipe line must begin with a tab, which make requires; $@ expands to the object
			// name, such as main.o.
			val += filenameroot + ".o: " + LS + "\t";
			// Every source, C or C++, is compiled here with $(CC) and the C flag set, using the
			// same relative path as the dependency line.
			val += "$(CC) $(CFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) -c -o $@ " + relpath + LS;
		}
		
		return val;
	}
	
	/***************************************************************************
	 * GenerateTargetStatements
	 */
	private String GenerateTargetStatements()
	{
		String val = new String();
		
		val += "# ----------------------------------------------------------------------------" + LS;
		val += "# Project targets" + LS;
		val += "# ----------------------------------------------------------------------------" + LS;
		val += LS;
		val += "# User-defined macro definitions" + LS;
		val += LS;
		// Optional hook file; the leading "-" keeps make from failing when Makefile.defs is
		// absent.
		val += "-include Makefile.defs" + LS;
		val += LS;
		// This stops make with an error when C_SOURCES and CPP_SOURCES expand to nothing.
		val += "ifeq \"$(strip $(C_SOURCES) $(CPP_SOURCES))\" \"\"" + LS;
		val += "$(error Project does not contain any source files)" + LS;
		val += "endif" + LS;
		val += LS;
		val += "# Targets" + LS;
		val += LS;
		val += ".PHONY: rebuild clean distclean" + LS;
		val += LS;
		// The link step depends on every object in OBJS; $^ passes them all, and the LDFLAGS,
		// including -o and the libraries, follow the objects on the command line.
		val += "$(PRODUCT): $(OBJS)" + LS;
		val += "\t$(CXX) $(CXXFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) $^ $(LDFLAGS_FOR_PROJECT)" + LS; 
		// "-@" hides the echoed command and ignores its exit status.
		val += "\t-@echo Done." + LS;
		val += LS;
		// clean runs before all here, so objects are removed and then rebuilt.
		val += "rebuild: clean all" + LS;
		val += LS;
		val += "clean:" + LS;
		// "$$" survives make expansion as a single "$", so the shell sees ${obj} and removes each
		// object in turn.
		val += "\t@for obj in $(OBJS); do rm -f $${obj}; done;" + LS;
		// $(RM) is GNU make's built-in remove command, and the "-" prefix keeps clean going when
		// the file is already gone.
		val += "\t-@$(RM) $(PRODUCT)" + LS;
		val += "\t-@$(RM) core" + LS;
		val += LS;
		val += "distclean: clean" + LS;
		// distclean first runs clean, then deletes editor backup files ending in "~".
		val += "\t-@$(RM) *~" + LS;
		val += LS;
		val += "# User-defined targets" + LS;
		val += LS;
		// Optional file for extra targets, read last so it can build on everything above.
		val += "-include Makefile.targets" + LS;
		val += LS;
		
		
		return val;
	}

	

}
