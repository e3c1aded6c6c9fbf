/*
 * Builds a Visual Studio 2008 C++ project file (.vcproj XML) for the generated project and writes
 * it through the inherited WriteFile. Create joins four fragments in a fixed order: a header
 * holding the single Debug|Win32 configuration, the Source Files filter, the Header Files filter
 * and the footer. Compiler defines and the library list depend on settings read from
 * AppCOEPreferences. File entries and include paths come from source_list, header_list and
 * dest_path inherited from Project. Every line ends with CRLF whatever the host.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WindowsVS2008 extends Project {
	
	/**
	 * Set once in the constructor from getProjectName() and used for Name, RootNamespace and the
	 * output file name.
	 */
	private String project_name = null;
	private String LS = "\r\n"; //Line Seperator
	/**
	 * Host separator, used only in the linker OutputFile path, so that one path differs between
	 * hosts.
	 */
	private String seperator = System.getProperty("file.separator");
	private AppCOEPreferences pref;
	
	public WindowsVS2008(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
		project_name = getProjectName();
		pref = new AppCOEPreferences(project);
	}

	/**
	 * The order is required: GenerateTarget opens <Files> without closing it and
	 * GenerateHeaderFiles closes it, so reordering or dropping either yields malformed XML. For a
	 * project named demo the file written is demo.vcproj.
	 */
	public void Create() {
		String text = GenerateHeader();
		text += GenerateTarget();
		text += GenerateHeaderFiles();
		text += GenerateFooter();
		WriteFile(project_name + ".vcproj", text);
	}
	
	private String GenerateHeader()
	{
		String val = new String();
		
		val += "<?xml version=\"1.0\" encoding=\"Windows-1252\"?>" + LS;
		val += "<VisualStudioProject" + LS;
		val += "\tProjectType=\"Visual C++\"" + LS;
		val += "\tVersion=\"9.00\"" + LS;
		val += "\tName=\"" + project_name + "\"" + LS;
		val += "\tProjectGUID=\"{402E4D94-09FE-48CF-A379-4374816E9020}\"" + LS;
		val += "\tRootNamespace=\"" + project_name + "\"" + LS;
		val += "\tKeyword=\"Win32Proj\"" + LS;
		val += "\tTargetFrameworkVersion=\"196613\"" + LS;
		val += "\t>" + LS;
		val += "\t<Platforms>" + LS;
		val += "\t\t<Platform" + LS;
		val += "\t\t\tName=\"Win32\"" + LS;
		val += "\t\t/>" + LS;
		val += "\t</Platforms>" + LS;
		val += "\t<ToolFiles>" + LS;
		val += "\t</ToolFiles>" + LS;
		val += "\t<Configurations>" + LS;
		val += "\t\t<Configuration" + LS;
		val += "\t\t\tName=\"Debug|Win32\"" + LS;
		val += "\t\t\tOutputDirectory=\"$(SolutionDir)$(ConfigurationName)\"" + LS;
		val += "\t\t\tIntermediateDirectory=\"$(ConfigurationName)\"" + LS;
		val += "\t\t\tConfigurationType=\"1\"" + LS;
		val += "\t\t\tCharacterSet=\"2\"" + LS;
		val += "\t\t\t>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCPreBuildEventTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCCustomBuildTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCXMLDataGeneratorTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCWebServiceProxyGeneratorTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCMIDLTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCCLCompilerTool\"" + LS;
		val += "\t\t\t\tOptimization=\"0\"" + LS;
		// The quotes around the include and define attributes are written here, so those two
		// helpers return bare semicolon-separated lists.
		val += "\t\t\t\tAdditionalIncludeDirectories=\"";
		val += generateIncludePaths();
		val += "\"" + LS;
		val += "\t\t\t\tPreprocessorDefinitions=\"";
		val += GenerateCompilerDefines();
		val += "\"" + LS;
		val += "\t\t\t\tMinimalRebuild=\"true\"" + LS;
		val += "\t\t\t\tBasicRuntimeChecks=\"3\"" + LS;
		val += "\t\t\t\tRuntimeLibrary=\"3\"" + LS;
		val += "\t\t\t\tUsePrecompiledHeader=\"0\"" + LS;
		val += "\t\t\t\tWarningLevel=\"3\"" + LS;
		val += "\t\t\t\tDebugInformationFormat=\"4\"" + LS;
		val += "\t\t\t\tCompileAs=\"1\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCManagedResourceCompilerTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCResourceCompilerTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCPreLinkEventTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCLinkerTool\"" + LS;
		// Unlike the include and define helpers, the two linker helpers return complete attribute
		// lines with their own indentation and LS.
		val += generateLibLine();
		val += "\t\t\t\tOutputFile=\"$(OutDir)"+seperator+"aa.exe\"" + LS;
		val += "\t\t\t\tLinkIncremental=\"2\"" + LS;
		val += generateLibPathLine();
		val += "\t\t\t\tGenerateDebugInformation=\"true\"" + LS;
		val += "\t\t\t\tSubSystem=\"1\"" + LS;
		val += "\t\t\t\tTargetMachine=\"1\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCALinkTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCManifestTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCXDCMakeTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCBscMakeTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCFxCopTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCAppVerifierTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t\t<Tool" + LS;
		val += "\t\t\t\tName=\"VCPostBuildEventTool\"" + LS;
		val += "\t\t\t/>" + LS;
		val += "\t\t</Configuration>" + LS;
		val += "\t</Configurations>" + LS;
		val += "\t<References>" + LS;
		val += "\t</References>" + LS;
		
		
		return val;
	}
	
	private String generateLibPathLine()
	{
		String command = new String("\t\t\t\tAdditionalLibraryDirectories=\"");
		String end = new String("\"" + LS);
		String paths = new String("");
		
		// Each path gets a ".." prefix and a trailing ";", e.g. ["/lib/a", "/lib/b"] becomes
		// "../lib/a;../lib/b;" before the last character is cut. The list must be non-empty: with
		// no paths, substring(0, -1) throws StringIndexOutOfBoundsException.
		ArrayList<String> libPaths = getLibraryPaths();
		for (String path : libPaths)
		{
			paths += ".."+path+";";
		}
		
		//remove the trailing semi colon
		paths = paths.substring(0, paths.length()-1);
		
		return command + paths + end;
	}
	
	private String generateLibLine()
	{
		String command = "\t\t\t\tAdditionalDependencies=\"";
		String end = "\""+LS;
		String libs = new String();
		
		// Names are space-separated with ".lib" added and winmm.lib is always included, e.g.
		// ["os"] with a ThreadX target gives "os.lib winmm.lib tx.lib".
		ArrayList<String> libNames = getLibraryNames();
		for (String name : libNames)
		{
			libs += name + ".lib ";
		}
		libs += "winmm.lib";
	
		/*Link the ThreadX library when ThreadX is the target*/
		if (pref.getSetting("Target").equals("ThreadX"))
		{
			libs += " tx.lib";
		}
		
		return command + libs + end;
	}
	
	private String GenerateTarget()
	{
		String val = new String();
		
		// Left open here and closed at the end of GenerateHeaderFiles.
		val += "\t<Files>" + LS;
		val += "\t\t<Filter" + LS;
		val += "\t\t\tName=\"Source Files\"" + LS;
		val += "\t\t\tFilter=\"cpp;c;cc;cxx;def;odl;idl;hpj;bat;asm;asmx\"" + LS;
		val += "\t\t\tUniqueIdentifier=\"{4FC737F1-C7A5-4376-A066-2A32D752A2FF}\"" + LS;
		val += "\t\t\t>" + LS;
		
		val += GenerateTargetSource();
		
		val += "\t\t</Filter>" + LS;
		
		return val;
	}
	
	private String GenerateHeaderFiles()
	{
		String val = new String();
		
		val += "\t\t<Filter" + LS;
		val += "\t\t\tName=\"Header Files\"" + LS;
		val += "\t\t\tFilter=\"h;hpp;hxx;hm;inl;inc;xsd\"" + LS;
		val += "\t\t\tUniqueIdentifier=\"{93995380-89BD-4b04-88EB-625FBE52EBFB}\"" + LS;
		val += "\t\t\t>" + LS;
		
		val += GenerateHeaderFileSource();
		
		val += "\t\t</Filter>" + LS;
		val += "\t</Files>" + LS;
		
		return val;
	}

	private String GenerateFooter()
	{
		String val = new String();
		
		val += "\t<Globals>" + LS;
		val += "\t</Globals>" + LS;
		val += "</VisualStudioProject>" + LS;
		val += LS;
		
		
		return val;
	}
	
	private String GenerateCompilerDefines()
	{
		String val = new String();

		// Only the exact value "64-bit" selects OS_CPU_64BIT=OS_TRUE. In the same way only
		// "ThreadX" selects OS_THREADX, so 64-bit plus ThreadX gives
		// "...;OS_CPU_64BIT=OS_TRUE;OS_TARGET=OS_THREADX" and anything else falls back to OS_FALSE
		// and OS_WINDOWS.
		if(pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
		{
			val += "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_TRUE";
		}
		else
		{
			val += "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_FALSE";
		}

		if (pref.getSetting("Target").equals("ThreadX"))
		{
			val += ";OS_TARGET=OS_THREADX";
		}
		else
		{
			val += ";OS_TARGET=OS_WINDOWS";
		}
		
		return val;
	}
	
	private String GenerateTargetSource()
	{
		String val = new String();
		for (int i = 0; i < source_list.size(); i++)
		{
			File thisFile = source_list.get(i);
			// Strips the dest_path prefix, so every source file must lie under dest_path. For
			// example, dest_path "C:/gen/demo" and file "C:/gen/demo/src/a.c" give "/src/a.c",
			// then "\src\a.c", written as ".\src\a.c".
			String relpath = thisFile.getPath().substring(dest_path.length());
			relpath = relpath.replace("/", "\\");
			val += "\t\t\t<File  " + LS;
			val += "\t\t\t\tRelativePath=\"."+relpath+"\"" + LS;
			val += "\t\t\t\t>" + LS;
			val += "\t\t\t</File>" + LS;
		}
		return val;
	}
	
	private String GenerateHeaderFileSource()
	{
		String val = new String();
		for (int i = 0; i < header_list.size(); i++)
		{
			File thisFile = header_list.get(i);
			// Headers are made relative with the inherited relativeToProject rather than by
			// cutting dest_path. The result then gets the same backslash conversion and "." prefix
			// as source files.
			String relpath = relativeToProject(thisFile);
			relpath = relpath.replace("/", "\\");
			val += "\t\t\t<File  " + LS;
			val += "\t\t\t\tRelativePath=\"."+relpath+"\"" + LS;
			val += "\t\t\t\t>" + LS;
			val += "\t\t\t</File>" + LS;
		}
		
		return val;
		
	}
	
	private String generateIncludePaths()
	{
		String val = new String();
		LinkedList<String> list = new LinkedList<String>();
		// A local pref built fresh from project shadows the field. Destination Path is the root
		// both offsets below are measured from.
		AppCOEPreferences pref = new AppCOEPreferences(project);
		String rootPath = pref.getSetting("Destination Path");
		
		//count how many directory levels the destination lies below the root
		File diffPath = new File(dest_path.substring(rootPath.length()+1));
		int pathCount = 0;
		while (diffPath != null)
		{
			diffPath = diffPath.getParentFile();
			pathCount++;
		}
				
		for (int i = 0; i < header_list.size(); i++)
		{
			File thisFile = header_list.get(i);
			
			String relpath = new String();
			// For a header "/root/inc/os.h", the parent "/root/inc" becomes "inc" and then
			// "../../inc" with pathCount 2, which resolves from /root/out/demo back to /root/inc.
			// A header whose parent is not longer than rootPath adds an empty entry.
			int substringLen = (thisFile.getParent().length()-rootPath.length());
			if(substringLen > 0)
			{
				relpath = thisFile.getParent().substring(rootPath.length()+1);
				relpath = relpath.replace(File.separator, "/");
				for (int x = 0; x < pathCount; x++)
				{
					relpath = "../" + relpath;
				}
			}
			
			// Duplicate directories are dropped and the first-seen order is kept.
			if(!list.contains(relpath))
			{
				list.add(relpath);
			}
		}
		
		// Joins the entries with ";". With no headers the result is an empty string, giving an
		// empty AdditionalIncludeDirectories.
		for (int x = 0; x < list.size(); x++)
		{
			if (x == 0)
			{
				val = list.get(x);
			}
			else
			{
				val += (";"+list.get(x));
			}
			
		}
		
		return val;
	}
}
