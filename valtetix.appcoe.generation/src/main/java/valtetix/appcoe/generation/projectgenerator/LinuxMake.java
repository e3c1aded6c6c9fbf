/*
 * Builds a GNU make makefile for a Linux build of an Eclipse project from the inherited source and
 * header file lists, the project's natures and its AppCOE preference settings, then runs a cleanup
 * script generator for the same project. Create joins the private fragment builders onto a banner
 * in a fixed order: configuration defaults, source and object lists, tool settings, flag
 * variables, dependencies, compile rules and targets. The tool settings, flag and dependency
 * fragments sit inside one ifeq block on CFG, opened in GenerateCommandLineSettings and closed by
 * GenerateDependencies, so that order must be kept. A CoreException from a nature query is printed
 * and generation carries on without the rest of that try block's lines.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class LinuxMake extends Project
{
	/**
	 * Both names come from the project name in the constructor, e.g. project "demo" gives cfg
	 * "demo" and product "demo_out"; cfg names the make configuration and product is the link
	 * output.
	 */
	private String cfg = null;
	private String product = null;	
	/**
	 * Preference store bound to this project; every OS_*, INCLUDE_OS_* and architecture choice
	 * below is read from it at generation time, not cached.
	 */
	private AppCOEPreferences pref;
	private static final String OS_COPYRIGHT_YEAR = "2012";
	/**
	 * Fixed banner of make comment lines placed first in every generated makefile; each line
	 * starts with # so make ignores it, and it is an instance field because it is built with the
	 * inherited LS separator.
	 */
	private String HEADER = "#******************************************************************************#" + LS
			+ "#*                                                                            *#" + LS
			+ "#*        Copyright (c) " + OS_COPYRIGHT_YEAR + " Acme Systems, Inc.                               *#" + LS
			+ "#*                                                                            *#" + LS
			+ "#* PROPRIETARY RIGHTS of Acme Systems are involved in the                     *#" + LS
			+ "#* subject matter of this material.  All manufacturing, reproduction,         *#" + LS
			+ "#* use, and sales rights pertaining to this subject matter are governed       *#" + LS
			+ "#* by the license agreement.  The recipient of this software implicitly       *#" + LS
			+ "#* accepts the terms of the license.                                          *#" + LS
			+ "#*                                                                            *#" + LS
			+ "#* For information please contact,                                            *#" + LS
			+ "#*                                                                            *#" + LS
			+ "#*              Acme Systems LLC                                              *#" + LS
			+ "#*              Example Business Park                                         *#" + LS
			+ "#*              100 Example Road                                              *#" + LS
			+ "#*              Anytown, ST 00000                                             *#" + LS
			+ "#*              Tel:    (555) 010 - 0100                                      *#" + LS
			+ "#*              Email:  info@acme.example                                     *#" + LS
			+ "#*              Web:    www.acme.example                                      *#" + LS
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

	public LinuxMake (SubProgressMonitor monitor, IProject project)
	{
		super (monitor, project);
		// cfg must be set before Create runs, since the defs, settings and dependency fragments
		// all embed it.
		cfg = getProjectName();
		product = getProjectName() + "_out";
		pref = new AppCOEPreferences(project);
	}
	
	/**
	 * Each fragment ends its own lines with LS, so they can be joined by plain concatenation;
	 * moving a fragment would break the CFG conditional that spans the settings, flags and
	 * dependencies.
	 */
	public void Create ()
	{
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
	    WriteFile("makefile", text);	    
	    
	    // Generate extra cleanup script
	    LinuxCleanupScript script = new LinuxCleanupScript(monitor, project);
	    // The cleanup script is created only after the makefile text has been handed to WriteFile,
	    // using the same monitor and project.
	    script.Create();
	}
	
	/**
	 * Emits the top of the makefile: CFG defaults to the project name only when not set (e.g.
	 * "make CFG=other" overrides it), and "all" is the first rule, so a bare "make" builds
	 * $(PRODUCT).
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
	    // The leading dash makes make skip Makefile.init without error when it does not exist.
	    val += "-include Makefile.init" + LS;
	    val += LS;
	    val += ".PHONY: all" + LS;
	    val += LS;
	    val += "all: $(PRODUCT)" + LS;
	    return val;	    
	}
	
	/**
	 * Lists sources by bare file name as backslash-continued lines, e.g. a.c and sub/b.c give
	 * "C_SOURCES =  \", "\ta.c", "\tb.c"; the subfolder is restored later by the dependency and
	 * compile rules.
	 */
	private String GenerateSourceLine() 
	{  
		String val = "C_SOURCES = ";
		String name = new String();
		for (int i=0; i<source_list.size(); i++)
		{
			name = source_list.get(i).getName();
			// Only .c and .C count as C; other extensions go to CPP_SOURCES or are left out of
			// both lists.
			if (name.endsWith(".c") || name.endsWith(".C"))
				val += " \\" + LS + "\t" + name;
		}
		val += LS;		
		
		try 
		{
			// CPP_SOURCES is written only for projects with the C++ nature; otherwise the variable
			// stays undefined and expands to nothing where it is used.
			if (project.hasNature("valtetix.appcoe.project.appcoeccnature"))
			{
				val += "CPP_SOURCES = ";
				for (int i=0; i<source_list.size(); i++)
				{
					name = source_list.get(i).getName();
					if (name.endsWith(".CPP") || name.endsWith(".c++") || name.endsWith(".cc") || name.endsWith(".cpp") || name.endsWith(".cxx") )
						val += " \\" + LS + "\t" + name;
					
				}
			}
		
		} catch (CoreException e)
		{
			e.printStackTrace();
		}
		
		// Ends the CPP_SOURCES line, or adds a blank line when no C++ list was written.
		val += LS;
		
		return val;	
	}
	
	/**
	 * OBJS derives object names from the source lists by suffix substitution, e.g. a.c becomes
	 * a.o, so the object files land in make's working directory beside the makefile.
	 */
	private String GenerateObjectLine()
	{
		String val = new String();
		try {
			if(project.hasNature("valtetix.appcoe.project.appcoeccnature"))
			{
				val += " OBJS = $(CPP_SOURCES:.cpp=.o) $(C_SOURCES:.c=.o)";
			}
			else
			{
				val += "OBJS = $(C_SOURCES:.c=.o)" + LS;
			}
			
			// If hasNature throws, no OBJS line is emitted and the method returns an empty string.
			val += LS;
			
		} 	catch (CoreException e)
		{
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Opens the per-configuration ifeq block matched against cfg; it stays open until the "endif #
	 * cfg" written by GenerateDependencies.
	 */
	private String GenerateCommandLineSettings()
	{
		String val = new String();
	    val += "# ----------------------------------------------------------------------------" + LS;
	    val += "# Configuration " + cfg + LS;
	    val += "# ----------------------------------------------------------------------------" + LS;
	    val += LS;
	    val += "ifeq (\"$(CFG)\", \"" + cfg + "\")" + LS;
	    val += LS;
	    val += "# define the following if they are not passed on the command line" + LS;
	    val += LS;
	    // Each ifndef lets a variable passed on the make command line win over the default written
	    // here.
	    val += "ifndef TOOL_DIR" + LS;
	    val += "# TOOL_DIR is the location of the tools you wish to compile with" + LS;
	    val += "TOOL_DIR = /usr" + LS;
	    val += "endif" + LS;
	    val += LS;
	    val += "ifndef ROOT_DIR" + LS;
	    val += "# ROOT_DIR is the directory where your acme products reside" + LS;
		try {
			// ROOT_DIR must match the base that GenerateCPPFlags uses for its relative include
			// paths: the parent of the project directory for full-source or Ada builds, the
			// project directory otherwise.
			if(pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE"))
			{
				// If cross os full source then generate path to parent directory
				val += "ROOT_DIR = $(PWD)/.." + LS;
			}
			else if(project.hasNature("valtetix.appcoe.ada.adacnature"))
			{
				// If this is an ada project, use relative path to parent  directory
				val += "ROOT_DIR = $(PWD)/.." + LS;
			}
			else
			{
				// If hasNature throws, no ROOT_DIR assignment is written between the ifndef and
				// endif.
				val += "ROOT_DIR = $(PWD)" + LS;
			}
		} catch (CoreException e)
		{
			e.printStackTrace();
		} 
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
	    // := expands $(PATH) once at assignment; a recursive = referring to itself would make make
	    // report an infinite recursion.
	    val += "PATH := $(TOOL_DIR)/bin:$(PATH)"+ LS;
	    val += LS;    
	    // Every tool name is prefixed with CROSS, e.g. CROSS = ppc_8xx- makes CC ppc_8xx-gcc; with
	    // CROSS empty the native tools are used.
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
	 * Each include directory is made relative to the same base that ROOT_DIR points at. With
	 * OS_FULL_SOURCE or the Ada nature the base is the parent of dest_path, matching ROOT_DIR =
	 * $(PWD)/... Otherwise the base is dest_path itself. For example, with dest_path /w/proj and a
	 * header /w/proj/inc/a.h, the other branch yields "/inc" and emits -I$(ROOT_DIR)/inc.
	 */
	private String GenerateCPPFlags() 
	{  
		String val = new String();
		int substringLen = 0;
		// parentBase decides whether include paths are cut against the parent of dest_path or
		// against dest_path itself.
		boolean parentBase = pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE");
		try {
			parentBase = parentBase || project.hasNature("valtetix.appcoe.ada.adacnature");
		} catch (CoreException e)
		{
			e.printStackTrace();
		}
		
		// Get all include paths		
		LinkedList<String> list = new LinkedList<String>();
		String relpath;
		for (int i=0; i<header_list.size(); i++)
		{
			File thisFile = header_list.get(i);
			relpath = new String();
			File destDir = new File(dest_path);
			if (parentBase)
			{
				// Works on string lengths only, e.g. dest_path /w/proj and header folder
				// /w/proj/inc give 13 - 2 = 11, so relpath becomes "/proj/inc"; a folder no longer
				// than /w leaves relpath empty.
				substringLen = thisFile.getParent().length() - destDir.getParent().length();
				if (substringLen > 0)
					relpath = thisFile.getParent().substring(destDir.getParent().length()).replace(File.separator, "/");
			}
			else if (!thisFile.getParent().equals(dest_path))
			{
				// A header beside the project, e.g. in /w/lib/inc, gives "/../lib/inc".
				relpath = relativeToProject(thisFile.getParentFile()).replace(File.separator, "/");
			}
			// Keeps the first occurrence of each folder, so the -I order follows the header list,
			// and an empty relpath yields a single -I$(ROOT_DIR).
			if(list.contains(relpath) == false)
				list.add(relpath);
		}
		for(int x=0; x<list.size(); x++)
		{
			val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)" + list.get(x) + LS;
		}
	
		try {
			if(project.hasNature("valtetix.appcoe.ada.adacnature"))
			{
				val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)/ada_rtl" + LS;
				val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)/ada_rtl/XIL" + LS;
				val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)/c_rtl/src" + LS;				
				val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)/$(CFG)/ada2CC++/include" + LS;
			}
			
			// The -m32 here matches the one added to CFLAGS, CXXFLAGS and LDFLAGS, so all stages
			// target the same word size.
			if (pref.getSetting("OS_ARCHITECTURE").equals("32-bit"))
				val += "CPPFLAGS_FOR_PROJECT += -m32" + LS;
			
			// These three defines sit inside the try, so a CoreException from the Ada check above
			// leaves them out along with the -m32 flag.
			val += "CPPFLAGS_FOR_PROJECT += -D_DEBUG" + LS;
			val += "CPPFLAGS_FOR_PROJECT += -DOS_TARGET=OS_LINUX" + LS;
			val += "CPPFLAGS_FOR_PROJECT += -DOS_HOST=OS_FALSE" + LS;
			
			if(project.hasNature("valtetix.appcoe.ada.adacnature"))
			{
				val += "CPPFLAGS_FOR_PROJECT += -funsigned-char" + LS;
				val += "CPPFLAGS_FOR_PROJECT += -fmessage-length=0" + LS;
				val += "CPPFLAGS_FOR_PROJECT += -ansi" + LS;
			}
		} catch (CoreException e)
		{
			e.printStackTrace();
		}
		
		// Only the exact value "64-bit" selects OS_TRUE; "32-bit", any other value or an empty
		// setting gives OS_FALSE.
		if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
			val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_TRUE" + LS;
		else
			val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_FALSE" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DGNU_TOOLS=1" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -fpermissive" + LS;
		
		return val;
	}
	
	/**
	 * Assembler flags are fixed and do not depend on preferences or natures.
	 */
	private String GenerateASFlags()
	{
		String val = new String();
		val += "ASFLAGS_FOR_PROJECT += --gstabs" + LS;
	    val += "ASFLAGS_FOR_PROJECT += --fatal-warnings" + LS;
	    return val;
	}
	
	/**
	 * C flags set a debug build with no optimisation and profiling; -m32 is added only when the
	 * architecture setting is exactly "32-bit".
	 */
	private String GenerateCFlags()
	{
		String val = new String();
		if(pref.getSetting("OS_ARCHITECTURE").equals("32-bit"))
		{
		    val += "CFLAGS_FOR_PROJECT += -m32" + LS;
		}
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
	
	/**
	 * Same flag set as GenerateCFlags, written to the C++ variable used by the link rule.
	 */
	private String GenerateCXXFlags()
	{
		String val = new String();
		if(pref.getSetting("OS_ARCHITECTURE").equals("32-bit"))
		{
		    val += "CXXFLAGS_FOR_PROJECT += -m32" + LS;
		}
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
	
	private String GenerateLDFlags()
	{
		String val = new String();
	    if(pref.getSetting("OS_ARCHITECTURE").equals("32-bit"))
	    {
	    	val += "LDFLAGS_FOR_PROJECT += -m32" + LS;
	    }
	    // The output name is joined to -o with no space, e.g. "-odemo_out", which gcc accepts as
	    // -o demo_out.
	    val += "LDFLAGS_FOR_PROJECT += -o" + product + LS;
	    // Interface libraries are linked only for a full-source build, each one switched on by its
	    // own INCLUDE_OS_* setting being exactly "OS_TRUE".
	    if(pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE")) 
	    {
		    if(pref.getSetting("INCLUDE_OS_VXWORKS").equals("OS_TRUE"))
		    { 
		    		val += "LDFLAGS_FOR_PROJECT += -lvxworks_interface" + LS;
		    }
		    if(pref.getSetting("INCLUDE_OS_POSIX").equals("OS_TRUE"))
		    { 
		    	val += " LDFLAGS_FOR_PROJECT += -lposix_interface" + LS;
		    }
		    if(pref.getSetting("INCLUDE_OS_THREADX").equals("OS_TRUE"))
		    { 
		    	val += "LDFLAGS_FOR_PROJECT += -lthreadx_interface" + LS;
		    }	    
		    if(pref.getSetting("INCLUDE_OS_NUCLEUS").equals("OS_TRUE"))
		    { 
		    	val += "LDFLAGS_FOR_PROJECT += -lnucleus_interface" + LS;
		    }
		    if(pref.getSetting("INCLUDE_OS_PSOS").equals("OS_TRUE"))
		    { 
		    	val += "LDFLAGS_FOR_PROJECT += -lpsos_interface" + LS;
		    } 
		    if(pref.getSetting("INCLUDE_OS_UITRON").equals("OS_TRUE"))
		    { 
		    	val += " LDFLAGS_FOR_PROJECT += -luitron_interface" + LS;
		    }
		    if(pref.getSetting("INCLUDE_OS_WINDOWS").equals("OS_TRUE"))
		    { 
		    	val += " LDFLAGS_FOR_PROJECT += -lwindows_interface" + LS;
		    } 
		    if(pref.getSetting("INCLUDE_OS_FREERTOS").equals("OS_TRUE"))
		    { 
		    	val += "LDFLAGS_FOR_PROJECT += -lfreertos_interface" + LS;
		    } 
		    if(pref.getSetting("INCLUDE_OS_UCOS").equals("OS_TRUE"))
		    { 
		    	val += "LDFLAGS_FOR_PROJECT += -lucos_interface" + LS;
		    }
		    if(pref.getSetting("INCLUDE_OS_VRTX").equals("OS_TRUE"))
		    { 
		    	val += "LDFLAGS_FOR_PROJECT += -lvrtx_interface" + LS;
		    }
		    if(pref.getSetting("INCLUDE_OS_QNX").equals("OS_TRUE"))
		    { 
		    	val += "LDFLAGS_FOR_PROJECT += -lqnx_interface" + LS;
		    }
		    if(pref.getSetting("INCLUDE_OS_RTLINUX").equals("OS_TRUE"))
		    { 
		    	val += "LDFLAGS_FOR_PROJECT += -lrtlinux_interface" + LS;
		    }
		    
		    // -lcross_os is added after every selected interface library and only for full-source
		    // builds.
		    val += "LDFLAGS_FOR_PROJECT += -lcross_os" + LS;
		    
	    }
	    
	    try {
		    if(project.hasNature("valtetix.appcoe.ada.adacnature"))
		    {
		    	val += "LDFLAGS_FOR_PROJECT += -lrtl" + LS;
			val += "LDFLAGS_FOR_PROJECT += -ladartl" + LS;
			    
		    }
	    } catch (CoreException e)
	    {
	    	e.printStackTrace();
	    }
	    
	    // System libraries follow the project and Ada libraries, and the link rule places LDFLAGS
	    // after the object files.
	    val += "LDFLAGS_FOR_PROJECT += -lrt" + LS;
	    val += "LDFLAGS_FOR_PROJECT += -lpthread" + LS;
	    val += "LDFLAGS_FOR_PROJECT += -lm" + LS;
	    val += "LDFLAGS_FOR_PROJECT += -L$(TOOL_DIR)/lib" + LS;
	    
		// Add all library paths
		ArrayList<String> libFolderNames = getLibraryPaths();
		// Each path from getLibraryPaths is joined directly to $(ROOT_DIR) with no separator
		// added.
		for  (String name:libFolderNames)
		{
			val += "LDFLAGS_FOR_PROJECT += -L$(ROOT_DIR)" + name + LS;
		}
		
		return val;
	}
	
	/**
	 * Writes one prerequisite line per source, e.g. dest_path /w/proj and /w/proj/sub/a.c give
	 * "a.o: sub/a.c", which lets make find sources outside its working folder; the closing endif
	 * ends the CFG block.
	 */
	private String GenerateDependencies()
	{
		String val = new String();
		val += "# Dependencies" + LS;  
		for (int i=0; i<source_list.size(); i++)
		{
			File thisFile = source_list.get(i);
			String relpath = new String();
			int index;
			String filenameroot = new String();
			filenameroot = thisFile.getName();
			// Every source name needs a dot: with none, lastIndexOf returns -1 and substring(0,
			// -1) throws StringIndexOutOfBoundsException.
			index = filenameroot.lastIndexOf('.');
			filenameroot = filenameroot.substring(0, index);	
			// Assumes each source path starts with dest_path plus one separator; the first
			// dest_path.length()+1 characters are dropped by position without checking.
			relpath = thisFile.getPath().substring(dest_path.length()+1).replace(File.separator, "/");
			val += filenameroot + ".o: " + relpath + LS;
		}
		val += "endif # " + cfg + LS;
		return val;
	}
		
	/**
	 * Gives each object an explicit recipe compiling its relative source path into $@, e.g. "a.o:"
	 * then "$(CC) ... -c -o a.o sub/a.c"; these rules lie outside the CFG block.
	 */
	private String GenerateFileStatements()
	{
		String val = new String();
		val += "# ----------------------------------------------------------------------------" +  LS;
		val += "# Project files" + LS;
		val += "# ----------------------------------------------------------------------------" +  LS;
		for (int i=0; i<source_list.size(); i++)
		{
			File thisFile = source_list.get(i);
			String relpath = new String();
			int index;
			String filenameroot = new String();
			filenameroot = thisFile.getName();
			index = filenameroot.lastIndexOf('.');
			filenameroot = filenameroot.substring(0, index);	
			relpath = thisFile.getPath().substring(dest_path.length()+1);
			relpath = relpath.replace(File.separator, "/");
			// The recipe line must start with a tab, which is why "\t" is prepended; make rejects
			// recipes indented with spaces.
			val += filenameroot + ".o: " + LS
					+ "\t$(CC) $(CFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) -c -o $@ " + relpath + LS;
		}
		return val;
	}
	
	/**
	 * Writes the guard against empty source lists, the link rule and the clean targets, wrapped in
	 * optional user include files.
	 */
	private String GenerateTargetStatements()
	{
		String val = new String();
		val += "# ----------------------------------------------------------------------------" +  LS;
		val += "# Project targets" +  LS;
		val += "# ----------------------------------------------------------------------------" +  LS;
		val += LS;
	    val += "# User-defined macro definitions" + LS;
	    val += LS;
	    // As with Makefile.init, the dash makes a missing Makefile.defs harmless.
	    val += "-include Makefile.defs" + LS;
	    val += LS;
	    try {
			if(project.hasNature("valtetix.appcoe.project.appcoeccnature"))
			{
			    // $(strip) removes the whitespace left when both lists are empty, so the ifeq
			    // compares against "" and $(error) stops make before any rule runs.
			    val += "ifeq \"$(strip $(C_SOURCES) $(CPP_SOURCES))\" \"\"" + LS;
			}
			else
			{
				val += "ifeq \"$(C_SOURCES)\" \"\"" + LS;
			}
			
	    } catch (CoreException e)
	    {
	    	e.printStackTrace();
	    }
	    val += "$(error Project does not contain any source files)" + LS;
	    val += "endif" + LS;
	    val += LS;
	    val += "# Targets" + LS;
	    val += LS;
	    val+= ".PHONY: rebuild clean distclean" + LS;
	    val += LS;
	    val += "$(PRODUCT): $(OBJS)" + LS;
	    // $^ is every prerequisite, i.e. all of OBJS; linking goes through $(CXX) with the C++
	    // flags.
	    val += "\t$(CXX) $(CXXFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) $^ $(LDFLAGS_FOR_PROJECT)" + LS;
	    val += "\t-@echo Done." + LS;
	    val += LS;
	    val += "rebuild: clean all" + LS;
	    val += LS;
	    val += "clean:" + LS;
	    // $$ escapes the dollar for make, so the shell receives ${obj}; the leading @ hides the
	    // command line.
	    val += "\t@for obj in $(OBJS); do rm -f $${obj}; done;" + LS;
	    // The leading - lets clean continue when the product or core file is already missing.
	    val += "\t-@$(RM) $(PRODUCT)" + LS;
	    val += "\t-@$(RM) core" + LS;
	    val += LS;
	    val += "distclean: clean" + LS;
	    val += "\t-@$(RM) *~" + LS;
	    val += LS;
	    val += "# User-defined targets" + LS;
	    val += LS;
	    // Makefile.targets is included last, after the built-in targets, and is skipped when
	    // absent.
	    val += "-include Makefile.targets" + LS;
	    val += LS;
	    
	    return val;
	}
}
