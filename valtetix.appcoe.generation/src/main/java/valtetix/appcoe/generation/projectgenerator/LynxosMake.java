/*
 * Builds the text of a GNU make file for a LynxOS target from the project's source and header
 * lists and its stored preferences, and writes it out as makefile. The constructor derives the
 * configuration and product names from the project name and loads the per-project preferences.
 * Create then joins the header banner and each Generate section in a fixed order before one
 * WriteFile call. The Generate methods only return strings, reading the inherited source_list,
 * header_list, dest_path and project plus the preference object. Their order matters, because the
 * configuration section opens an ifeq block that the dependency section closes.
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
 * Inherits the file lists, destination path, line separator LS and file writing from Project;
 * every generator here is private, and only Create ties them together.
 */
public class LynxosMake extends Project {
	/**
	 * Value of the CFG make variable and of the ifeq guard around the tool and flag sections; it
	 * is set to the project name.
	 */
	private String cfg = null;
	/**
	 * Name of the linked output, the project name plus the suffix _out, used both as PRODUCT and
	 * as the -o argument to the linker.
	 */
	private String product = null;
	/**
	 * Per-project preferences, read for full-source mode, architecture and the interface libraries
	 * to link.
	 */
	private AppCOEPreferences pref;
	private static final String OS_COPYRIGHT_YEAR = "2012";
	
	/**
	 * Fixed comment banner placed first in the makefile; every line starts with '#', so make
	 * ignores it.
	 */
	private String HEADER = 
	"#******************************************************************************#" + LS + 
	"#*                                                                            *#" + LS + 
	"#*        Copyright (c) " + OS_COPYRIGHT_YEAR +" Example Systems, Inc.                            *#" + LS + 
	"#*                                                                            *#" + LS + 
	"#* PROPRIETARY RIGHTS of Example Systems are involved in the                  *#" + LS + 
	"#* subject matter of this material.  All manufacturing, reproduction,         *#" + LS + 
	"#* use, and sales rights pertaining to this subject matter are governed       *#" + LS + 
	"#* by the license agreement.  The recipient of this software implicitly       *#" + LS + 
	"#* accepts the terms of the license.                                          *#" + LS + 
	"#*                                                                            *#" + LS + 
	"#* For information please contact,                                            *#" + LS + 
	"#*                                                                            *#" + LS + 
	"#*              Example Systems LLC                                           *#" + LS + 
	"#*              Suite 100                                                     *#" + LS + 
	"#*              100 Example Road                                              *#" + LS + 
	"#*              Exampletown, EX 00000                                         *#" + LS + 
	"#*              Tel:    (555) 555 - 0100                                      *#" + LS + 
	"#*              Email:  info@examplesystems.example                           *#" + LS + 
	"#*              Web:    www.examplesystems.example                            *#" + LS + 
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
	 * For a project named demo this yields CFG demo and PRODUCT demo_out.
	 */
	public  LynxosMake(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
		this.cfg = getProjectName();
		this.product = getProjectName() + "_out";
		pref = new AppCOEPreferences(project);
	}

	/**
	 * The sequence is fixed. The CPP, C, C++, assembler and linker flag sections and the
	 * dependency lines fall inside the ifeq block that GenerateCommandLineSettings opens and
	 * GenerateDependencies closes. Moving a section across either end changes whether it depends
	 * on CFG. The per-file rules and the targets come after the block and always apply.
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

		// Write out the raw output to a file called makefile.
		WriteFile("makefile", text);
	}

	private String GenerateDefs() {
		String val = new String();
		// Setup global variable definitions.
		val += "ifndef CFG" + LS;
		// ifndef lets a command line such as make CFG=other override the default. Any value other
		// than the project name then skips the whole configuration block, tool names and flags
		// included.
		val += "CFG = " + this.cfg + LS;
		val += "endif" + LS;
		val += LS;
		val += "PRODUCT = " + this.product + LS;
		val += LS;
		val += "# User-defined initialization" + LS;
		val += LS;
		// The leading '-' makes make ignore a missing Makefile.init.
		val += "-include Makefile.init" + LS;
		val += LS;
		val += ".PHONY: all" + LS;
		val += LS;
		// all is the first rule, so a plain make call builds $(PRODUCT).
		val += "all: $(PRODUCT)" + LS;

		return val;
	}

	private String GenerateSourceLine() {
		String val;
		val = "C_SOURCES = ";
		String name = new String();
		// Only .c and .C names are listed, each on its own continuation line, and they are bare
		// names without directories. For example, main.c gives 'C_SOURCES =  \' followed by a line
		// holding a tab and main.c.
		for (int i = 0; i < source_list.size(); i++) {
			name = source_list.get(i).getName();
			if (name.endsWith(".c") || name.endsWith(".C")) {
				val += " \\" + LS + "\t" + name;
			}
		}
		val += LS;
		try {
			// C++ sources are listed only for projects with the C++ nature. If the nature check
			// throws, the stack trace is printed and no CPP_SOURCES line is written, so the
			// variable expands empty in make.
			if (project
					.hasNature("valtetix.appcoe.project.appcoeccnature")) {
				val += "CPP_SOURCES = ";
				for (int i = 0; i < source_list.size(); i++) {
					name = source_list.get(i).getName();
					if (name.endsWith(".CPP") || name.endsWith(".c++")
							|| name.endsWith(".cc") || name.endsWith(".cpp")
							|| name.endsWith(".cxx")) {

						val += " \\" + LS + "\t" + name;
					}
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// This ends the CPP_SOURCES line, or adds a blank line when that line was not written.
		val += LS;
		return val;
	}

	private String GenerateObjectLine() {
		// OBJS - Write out the object list.
		String val = new String();
		// Substitution references map each .c and .cpp suffix to .o, so a.c becomes a.o and b.cpp
		// becomes b.o. These names are the prerequisites of $(PRODUCT) and the files that clean
		// removes.
		val += "OBJS = $(C_SOURCES:.c=.o) $(CPP_SOURCES:.cpp=.o)" + LS;
		return val;
	}
	private String GenerateCommandLineSettings() {

		// Setup the command line variable for a given build
		String val = new String();

		val += "# ----------------------------------------------------------------------------" + LS;
		val += "# Configuration " + this.cfg + LS;
		val += "# ----------------------------------------------------------------------------" + LS;
		val += LS;
		// Opens the block closed by the endif at the end of GenerateDependencies; everything in
		// between applies only when CFG equals the project name.
		val += "ifeq (\"$(CFG)\", \"" + this.cfg + "\")" + LS;
		val += LS;
		val += "# define the following if they are not passed on the command line" + LS;
		val += LS;
		// Each ifndef keeps a value already given on the command line or in the environment.
		val += "ifndef TOOL_DIR" + LS;
		val += "# TOOL_DIR is the location of the tools you wish to compile with" + LS;
		val += "TOOL_DIR = /usr/lynxos/cdk/linux-elf-x86" + LS;
		val += "endif" + LS;
		val += LS;
		val += "ifndef ROOT_DIR" + LS;
		val += "# ROOT_DIR is the directory where your examplesystems products reside" + LS;
		// Windows separators become '/' so make and the shell accept the path. The trailing '/'
		// lets include and library entries append directly after it. With full OS source it is
		// the parent of dest_path, the base of the include paths in GenerateCPPFlags.
		val += "ROOT_DIR = " + (pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE")
				? new File(dest_path).getParent() : dest_path).replace(File.separator, "/") + "/" + LS;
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
		// := expands PATH at once, so the tool bin directory is prepended a single time instead of
		// PATH referring to itself recursively.
		val += "PATH := $(TOOL_DIR)/bin:$(PATH)" + LS;
		val += LS;
		// Every tool name gets the CROSS prefix; with the empty default they resolve to plain gdb,
		// gcc and so on, found first in $(TOOL_DIR)/bin.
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
	 * Writes one -I entry per distinct header directory, relative to ROOT_DIR, then appends fixed
	 * defines plus options that depend on the Ada nature and the architecture preference.
	 */
	private String GenerateCPPFlags() {
		String val = new String();
		File thisFile;

		int substringLen = 0;
		String relpath;
		LinkedList<String> list = new LinkedList<String>();

		for (int i = 0; i < header_list.size(); i++) {
			thisFile = header_list.get(i);
			relpath = new String();
			File destDir = new File(dest_path);
			// With full source, ROOT_DIR is the parent of dest_path, so the header's directory is
			// cut after that prefix. dest_path /w/os/proj and a header in /w/os/include give
			// /include, hence -I$(ROOT_DIR)/include. The cut assumes the header lies under that
			// parent.
			if (pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE")) {
				// We now determine if that difference between the directories
				// is the length of the parent dir name which tells us that we
				// need to prepend the parent directory.
				substringLen = thisFile.getParent().length()
						- destDir.getParent().length();
				// A header directly in the parent, such as /w/os, gives a length difference of 0
				// and keeps the empty relpath, meaning ROOT_DIR itself.
				if (substringLen > 0)
					relpath = thisFile.getParent()
							.substring(destDir.getParent().length()).replace(
									File.separator, "/");
			} else if (!thisFile.getParent().equals(dest_path)) {
				// The location relative to the destination path; a header
				// beside the project, e.g. in /w/lib/inc, gives "/../lib/inc".
				relpath = relativeToProject(thisFile.getParentFile()).replace(File.separator, "/");
			}

			// If it's not in the list, add it.
			if (!list.contains(relpath))
				list.add(relpath);
		}
		// Entries keep first-seen order, and the contains check dropped duplicates, so two headers
		// in one directory yield a single -I. Without full source, a header in dest_path itself
		// keeps the empty relpath and becomes plain -I$(ROOT_DIR).
		for (int x = 0; x < list.size(); x++) {
			val += "CPPFLAGS_FOR_PROJECT += -I$(ROOT_DIR)" + list.get(x) + LS;
		}

	
		val += "CPPFLAGS_FOR_PROJECT += -D_DEBUG" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DOS_TARGET=OS_LYNXOS" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DOS_HOST=OS_FALSE" + LS;
		
		try {
			// Ada projects also get unsigned chars, unwrapped diagnostics and strict ANSI mode. A
			// failing nature check only prints the stack trace and leaves out these three flags.
			if (project
					.hasNature("valtetix.appcoe.ada.adacnature")) {
				val += "CPPFLAGS_FOR_PROJECT += -funsigned-char" + LS;
				val += "CPPFLAGS_FOR_PROJECT += -fmessage-length=0" + LS;
				val += "CPPFLAGS_FOR_PROJECT += -ansi" + LS;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// Only the exact value 64-bit selects OS_TRUE; any other setting gives OS_FALSE.
		if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
			val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_TRUE" + LS;
		else val += "CPPFLAGS_FOR_PROJECT += -DOS_CPU_64BIT=OS_FALSE" + LS;
		
		val += "CPPFLAGS_FOR_PROJECT += -DGNU_TOOLS=1" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DVMOS_JOBCTL" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DVMOS_DEV" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DVMOS_TERMIO" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DVMOS_NFS" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -DVMOS_DBG" + LS;
		val += "CPPFLAGS_FOR_PROJECT += -mthreads" + LS;
				
		return val;
	}

	 /**
	  * --gstabs asks the GNU assembler for stabs debug information, and --fatal-warnings turns its
	  * warnings into errors.
	  */
	 private String GenerateASFlags() {  
		 String val = new String();
		 val += "ASFLAGS_FOR_PROJECT += --gstabs" + LS;
		 val += "ASFLAGS_FOR_PROJECT += --fatal-warnings" + LS;
		 return val;
	 }
	 
	 /**
	  * Builds for debugging with no optimisation and the listed warnings; GenerateFileStatements
	  * passes these flags to each compile.
	  */
	 private String GenerateCFlags() {  
		 String val = new String();
		 val += "CFLAGS_FOR_PROJECT += -g" + LS;
		 val += "CFLAGS_FOR_PROJECT += -O0" + LS;
		 val += "CFLAGS_FOR_PROJECT += -Wall" + LS;
		 val += "CFLAGS_FOR_PROJECT += -Wformat" + LS;
		 val += "CFLAGS_FOR_PROJECT += -Wpointer-arith" + LS;
		 val += "CFLAGS_FOR_PROJECT += -Wswitch" + LS;
		 val += "CFLAGS_FOR_PROJECT += -Wunused" + LS;
		 return val;
	 }
	 
	 /**
	  * Same flags as the C set under the C++ variable, which is used when $(PRODUCT) is linked
	  * with $(CXX).
	  */
	 private String GenerateCXXFlags() {  
		 String val = new String();
		 val += "CXXFLAGS_FOR_PROJECT += -g" + LS;
		 val += "CXXFLAGS_FOR_PROJECT += -O0" + LS;
		 val += "CXXFLAGS_FOR_PROJECT += -Wall" + LS;
		 val += "CXXFLAGS_FOR_PROJECT += -Wformat" + LS;
		 val += "CXXFLAGS_FOR_PROJECT += -Wpointer-arith" + LS;
		 val += "CXXFLAGS_FOR_PROJECT += -Wswitch" + LS;
		 val += "CXXFLAGS_FOR_PROJECT += -Wunused" + LS;
		 return val;
	 }
	 
	 private String GenerateLDFlags() {  
		 String val = new String();
		 
		 // No space follows -o, so demo_out gives -odemo_out. The target rule puts LDFLAGS last,
		 // after the objects.
		 val += "LDFLAGS_FOR_PROJECT += -o" + product + LS;
		 // Interface libraries, cross_os and the Ada runtimes are linked only with full OS source.
		 // Each interface library depends on its own INCLUDE_OS_ preference being OS_TRUE.
		 if (pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE")){
			 if (pref.getSetting("INCLUDE_OS_VXWORKS").equals("OS_TRUE"))
				 val += "LDFLAGS_FOR_PROJECT += -lvxworks_interface" + LS;
			 if (pref.getSetting("INCLUDE_OS_POSIX").equals("OS_TRUE"))
				 val += " LDFLAGS_FOR_PROJECT += -lposix_interface" + LS;
			 if (pref.getSetting("INCLUDE_OS_THREADX").equals("OS_TRUE"))
				 val += "LDFLAGS_FOR_PROJECT += -lthreadx_interface" + LS;
			 if (pref.getSetting("INCLUDE_OS_NUCLEUS").equals("OS_TRUE"))
				 val += "LDFLAGS_FOR_PROJECT += -lnucleus_interface" + LS;
			 if (pref.getSetting("INCLUDE_OS_PSOS").equals("OS_TRUE"))
				 val += "LDFLAGS_FOR_PROJECT += -lpsos_interface" + LS;
			 if (pref.getSetting("INCLUDE_OS_UITRON").equals("OS_TRUE"))
				 val += " LDFLAGS_FOR_PROJECT += -luitron_interface" + LS;
			 if (pref.getSetting("INCLUDE_OS_WINDOWS").equals("OS_TRUE"))
				 val += " LDFLAGS_FOR_PROJECT += -lwindows_interface" + LS;
			 val += "LDFLAGS_FOR_PROJECT += -lcross_os" + LS;
		
			 try {
				if (project
						.hasNature("valtetix.appcoe.ada.adacnature")) {
					val += "LDFLAGS_FOR_PROJECT += -lrtl" + LS;
					val += "LDFLAGS_FOR_PROJECT += -ladartl" + LS;
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}		 
		 }
		 // These system libraries and the tool library path are added in both modes.
		 val += "LDFLAGS_FOR_PROJECT += -lbsd" + LS;
		 val += "LDFLAGS_FOR_PROJECT += -lc" + LS;
		 val += "LDFLAGS_FOR_PROJECT += -lstdc++" + LS;
		 val += "LDFLAGS_FOR_PROJECT += -L$(TOOL_DIR)/lib" + LS;
		 // Each name from getLibraryPaths is placed directly after $(ROOT_DIR), which already ends
		 // in '/'.
		 ArrayList<String> libFolderNames = getLibraryPaths();
         for(String name : libFolderNames)
         {
        	 val += "LDFLAGS_FOR_PROJECT += -L$(ROOT_DIR)" + name + LS;
         }
        return val;
	 }

	// This function writes out the dependencies.
	private String GenerateDependencies() {
		File thisFile;
		String val = new String();
		val += "# Dependencies" + LS;
		// Each source name must contain a dot, because the root is cut at the last one, so
		// util.test.c gives util.test. The path cut assumes the file lies under dest_path plus one
		// separator: dest_path /w/proj and /w/proj/src/a.c give the line a.o: src/a.c.
		for (int i = 0; i < source_list.size(); i++) {
			thisFile = source_list.get(i);
			String relpath = new String();
			String filenameroot = new String();
			filenameroot = thisFile.getName();
			// make a new name (source name less the extension)
			int index = filenameroot.lastIndexOf('.');
			filenameroot = filenameroot.substring(0, index);
			// Find our relative path to the destination path by cutting the
			// root destination path off the path of the file.
			relpath = thisFile.getPath().substring(
					dest_path.length() + 1).replace(File.separator, "/");

			val += filenameroot + ".o: " + relpath + LS;
			
		}
		// Closes the ifeq block opened in GenerateCommandLineSettings.
		val += "endif # " + this.cfg + LS;
		return val;

	}

	private String GenerateFileStatements() {
		File thisFile;
		String val = new String();
		val += "# ----------------------------------------------------------------------------" + LS;
		val += "# Project files" + LS;
		val += "# ----------------------------------------------------------------------------" + LS;

		// loop through the files and output the section for each file
		for (int i = 0; i < source_list.size(); i++) {
			thisFile = source_list.get(i);
			String relpath = new String();
			String filenameroot = new String();

			filenameroot = thisFile.getName();

			// make a new name (source name less the extension)
			int index = filenameroot.lastIndexOf('.');
			filenameroot = filenameroot.substring(0, index);

			// Find our relative path to the destination path by cutting the
			// root destination path off the path of the file.
			relpath = thisFile.getPath()
					.substring(dest_path.length() + 1);
			relpath = relpath.replace(File.separator, "/");
			val += filenameroot + ".o: " + LS;
			val += "\t$(CC) $(CFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) -c -o $@ "
					+ relpath + LS;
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
		// Makefile.defs is read before the targets, so definitions there can affect them; like the
		// other -include lines, it is optional.
		val += "-include Makefile.defs" + LS;
		val += LS;
		// make stops with this error when C_SOURCES and CPP_SOURCES expand to nothing.
		val += "ifeq \"$(strip $(C_SOURCES) $(CPP_SOURCES))\" \"\"" + LS;
		val += "$(error Project does not contain any source files)" + LS;
		val += "endif" + LS;
		val += LS;
		val += "# Targets" + LS;
		val += LS;
		val += ".PHONY: rebuild clean distclean" + LS;
		val += LS;
		// $^ lists every object once, and LDFLAGS come last, so -o and the libraries follow the
		// objects.
		val += "$(PRODUCT): $(OBJS)" + LS;
		val += "\t$(CXX) $(CXXFLAGS_FOR_PROJECT) $(CPPFLAGS_FOR_PROJECT) $^ $(LDFLAGS_FOR_PROJECT)" + LS;
		val += "\t-@echo Done." + LS;
		val += LS;
		val += "rebuild: clean all" + LS;
		val += LS;
		val += "clean:" + LS;
		// $$ passes a single $ to the shell, which then expands obj. A leading '-' ignores errors
		// from the command, and '@' hides it.
		val += "\t@for obj in $(OBJS); do rm -f $${obj}; done;" + LS;
		val += "\t-@$(RM)" + " $(PRODUCT)" + LS;
		val += "\t-@$(RM) core" + LS;
		val += LS;
		val += "distclean: clean" + LS;
		val += "\t-@$(RM) *~" + LS;
		val += LS;
		val += "# User-defined targets" + LS;
		val += LS;
		// Extra user rules come after all, so none of them becomes the default goal.
		val += "-include Makefile.targets" + LS;
		val += LS;
		return val;

	}
}
