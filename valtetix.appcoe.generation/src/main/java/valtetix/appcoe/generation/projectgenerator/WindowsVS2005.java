/*
 * Builds a Visual Studio 2005 C++ project file (XML with Version 8.00) for an IProject as one
 * string and passes it to WriteFile. Create concatenates four sections in order: the header with a
 * single Debug|Win32 configuration, the source-file filter, the header and resource filters, and
 * the footer. Compiler defines and the library list depend on the "Target" and "OS_ARCHITECTURE"
 * preference settings. Include paths and file entries come from the source_list, header_list and
 * dest_path fields, and every line ends with CRLF.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WindowsVS2005 extends Project{

	
	private String project_name = null;
	/**
	 * Line terminator appended after every generated XML line, so the file always uses CRLF line
	 * endings.
	 */
	private String LS = "\r\n";
	/**
	 * Preferences for this project, read by generateLibLine and GenerateCompilerDefines to pick
	 * ThreadX or Windows settings.
	 */
	private AppCOEPreferences pref;

	/**
	 * Constructor
	 * @param monitor Reference to the AppCOE progress monitor
	 * @param project The Project objected to generate the project file for
	 */
	public WindowsVS2005(SubProgressMonitor monitor, IProject project){
		super(monitor, project);
		// Used for the Name and RootNamespace attributes and for the output file name
		// "<name>.vcproj".
		project_name = getProjectName();
		pref = new AppCOEPreferences(project);
	}
	
	/**
	 * Creates a project file
	 */
	public void Create(){
		String header = GenerateHeader();
		String target = GenerateTarget();
		String headerFiles = GenerateHeaderFiles();
		String footer = GenerateFooter();
		// The order matters for well-formed XML: GenerateTarget opens <Files> without closing it,
		// and GenerateHeaderFiles closes it.
		header = header + target + headerFiles + footer;
		String project_filename = project_name + ".vcproj";
		WriteFile(project_filename, header);
	}
	
	
	private String GenerateHeader(){
		String val = new String();
		val = val + "<?xml version=\"1.0\" encoding=\"Windows-1252\"?>" + LS;
		val = val + "<VisualStudioProject" + LS;
		val = val + "\tProjectType=\"Visual C++\"" + LS;
		val = val + "\tVersion=\"8.00\"" + LS;
		val = val + "\tName=\"" + project_name + "\"" + LS;
		// The ProjectGUID is a fixed literal, so every generated project carries the same value.
		val = val + "\tProjectGUID=\"{053C9EBE-0842-4281-B060-F2C75377CCA6}\"" + LS;
		val = val + "\tRootNamespace=\"" + project_name + "\"" + LS;
		val = val + "\tKeyword=\"Win32Proj\"" + LS;
		val = val + "\t>" + LS;
		val = val + "\t<Platforms>" + LS;
		val = val + "\t\t<Platform" + LS;
		val = val + "\t\t\tName=\"Win32\"" + LS;
		val = val + "\t\t/>" + LS;
		val = val + "\t</Platforms>" + LS;
		val = val + "\t<ToolFiles>" + LS;
		val = val + "\t</ToolFiles>" + LS;
		val = val + "\t<Configurations>" + LS;
		val = val + "\t\t<Configuration" + LS;
		val = val + "\t\t\tName=\"Debug|Win32\"" + LS;
		val = val + "\t\t\tOutputDirectory=\"$(SolutionDir)$(ConfigurationName)\"" + LS;
		val = val + "\t\t\tIntermediateDirectory=\"$(ConfigurationName)\"" + LS;
		val = val + "\t\t\tConfigurationType=\"1\"" + LS;
		val = val + "\t\t\tCharacterSet=\"1\"" + LS;
		val = val + "\t\t\t>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCPreBuildEventTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCCustomBuildTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCXMLDataGeneratorTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCWebServiceProxyGeneratorTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCMIDLTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCCLCompilerTool\"" + LS;
		val = val + "\t\t\t\tOptimization=\"0\"" + LS;
		// The include directory list is written inside the attribute's quotes, so
		// generateIncludePaths must not add quotes or line breaks.
		val = val + "\t\t\t\tAdditionalIncludeDirectories=\"";
		val = val + generateIncludePaths();
		val = val + "\"" + LS;
		val = val + "\t\t\t\tPreprocessorDefinitions=\"";
		val = val + GenerateCompilerDefines();
		val = val + "\"" + LS;
		val = val + "\t\t\t\tMinimalRebuild=\"true\"" + LS;
		val = val + "\t\t\t\tBasicRuntimeChecks=\"3\"" + LS;
		val = val + "\t\t\t\tRuntimeLibrary=\"0\"" + LS;
		val = val + "\t\t\t\tUsePrecompiledHeader=\"0\"" + LS;
		val = val + "\t\t\t\tWarningLevel=\"3\"" + LS;
		val = val + "\t\t\t\tDetect64BitPortabilityProblems=\"true\"" + LS;
		val = val + "\t\t\t\tDebugInformationFormat=\"4\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCManagedResourceCompilerTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCResourceCompilerTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCPreLinkEventTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCLinkerTool\"" + LS;
		// generateLibLine and generateLibPathLine return complete attribute lines with indentation
		// and CRLF, so no LS is appended here.
		val = val + this.generateLibLine();
		val = val + "\t\t\t\tLinkIncremental=\"2\"" + LS;
		val = val + this.generateLibPathLine();
		val = val + "\t\t\t\tGenerateDebugInformation=\"true\"" + LS;
		val = val + "\t\t\t\tSubSystem=\"1\"" + LS;
		val = val + "\t\t\t\tTargetMachine=\"1\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCALinkTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCManifestTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCXDCMakeTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCBscMakeTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCFxCopTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCAppVerifierTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t\t<Tool" + LS;
		val = val + "\t\t\t\tName=\"VCPostBuildEventTool\"" + LS;
		val = val + "\t\t\t/>" + LS;
		val = val + "\t\t</Configuration>" + LS;
		val = val + "\t</Configurations>" + LS;
		val = val + "\t<References>" + LS;
		val = val + "\t</References>" + LS;
		return val;
	}
	
	/**
	 * Prefixes each library path with ".." and ends it with ";", then drops the last ";". For
	 * example, "/lib" and "/ext" give AdditionalLibraryDirectories="../lib;../ext". An empty list
	 * gives an empty attribute.
	 */
	private String generateLibPathLine(){
		String command = new String("\t\t\t\tAdditionalLibraryDirectories=\"");
		String end = new String("\"" + LS);
		String paths = new String();
		ArrayList<String> libPaths = this.getLibraryPaths();
		for(String path: libPaths){
			paths = paths + "..";
			paths = paths + path + ";";
		}
		// drop the trailing separator
		if(paths.length() > 0){
			paths = paths.substring(0, paths.length()-1);
		}
		return command + paths + end;
	}
	
	/**
	 * Each project library name becomes "<name>.lib " with a trailing space, which separates it
	 * from the fixed Windows system libraries. For example, "os" gives "os.lib winmm.lib …
	 * ws2_32.lib", and " tx.lib" is appended only when Target is exactly "ThreadX".
	 */
	private String generateLibLine(){
		String command = "\t\t\t\tAdditionalDependencies=\"";
		String end = "\"" + LS;
		String libs = new String();
		ArrayList<String> libNames = this.getLibraryNames();
		for(String name: libNames){
			libs = libs + name + ".lib ";
		}
		libs = libs + "winmm.lib kernel32.lib user32.lib gdi32.lib winspool.lib " +
				"comdlg32.lib advapi32.lib shell32.lib ole32.lib oleaut32.lib " +
				"uuid.lib odbc32.lib odbccp32.lib ws2_32.lib";
		if(pref.getSetting("Target").equals("ThreadX")){
			libs = libs + " tx.lib";
		}
		return command + libs + end;
	}
	
	/**
	 * Opens the <Files> element and emits only the Source Files filter. The element is left open
	 * for GenerateHeaderFiles to close.
	 */
	private String GenerateTarget(){
		String val = new String();
		val = val + "\t<Files>" + LS;
		//Source File Header
		val = val + "\t\t<Filter" + LS;
		val = val + "\t\t\tName=\"Source Files\"" + LS;
		val = val + "\t\t\tFilter=\"cpp;c;cc;cxx;def;odl;idl;hpj;bat;asm;asmx\"" + LS;
		val = val + "\t\t\tUniqueIdentifier=\"{4FC737F1-C7A5-4376-A066-2A32D752A2FF}\"" + LS;
		val = val + "\t\t\t>" + LS;
		//Source Files
		val = val + GenerateTargetSource();
		val = val + "\t\t</Filter>" + LS;
		return val;
	}
	/**
	 * Emits the Header Files filter with one entry per header_list file, then an always-empty
	 * Resource Files filter, and closes <Files>.
	 */
	private String GenerateHeaderFiles(){
		String val = new String();
		//Header Files
		val = val + "\t\t<Filter" + LS;
		val = val + "\t\t\tName=\"Header Files\"" + LS;
		val = val + "\t\t\tFilter=\"h;hpp;hxx;hm;inl;inc;xsd\"" + LS;
		val = val + "\t\t\tUniqueIdentifier=\"{93995380-89BD-4b04-88EB-625FBE52EBFB}\"" + LS;
		val = val + "\t\t\t>" + LS;
		val = val + GenerateHeaderFileSource();
		val = val + "\t\t</Filter>" + LS;
		//Resource Files
		val = val + "\t\t<Filter" + LS;
		val = val + "\t\t\tName=\"Resource Files\"" + LS;
		val = val + "\t\t\tFilter=\"rc;ico;cur;bmp;dlg;rc2;rct;bin;rgs;gif;jpg;jpeg;jpe;resx;tiff;tif;png;wav\"" + LS;
		val = val + "\t\t\tUniqueIdentifier=\"{67DA6AB6-F800-4c08-8B7A-83BB121AAD01}\"" + LS;
		val = val + "\t\t\t>" + LS;
		val = val + "\t\t</Filter>" + LS;
		val = val + "\t</Files>" + LS;
		return val;
	}
	private String GenerateFooter(){
		String val = new String();
		val = val + "\t<Globals>" + LS;
		val = val + "\t</Globals>" + LS;
		val = val + "</VisualStudioProject>" + LS;
		// An extra CRLF leaves a blank line at the end of the file.
		val = val + LS;
		return val;
	}
	/**
	 * Only the exact values "64-bit" and "ThreadX" select the true/ThreadX branches; any other
	 * value falls to OS_FALSE or OS_WINDOWS. For example, 64-bit with ThreadX gives
	 * "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_TRUE;OS_TARGET=OS_THREADX".
	 */
	private String GenerateCompilerDefines(){
		String val = new String();
	
		if(pref.getSetting("OS_ARCHITECTURE").equals("64-bit")){
				val = val + "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_TRUE";
		}
		else{
			val = val + "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_FALSE";
		}
		
		if(pref.getSetting("Target").equals("ThreadX")){
			val = val + ";OS_TARGET=OS_THREADX";
		}
		else{
			val = val + ";OS_TARGET=OS_WINDOWS";
		}
		
		return val;
	}
	
	private String GenerateTargetSource(){
		String val = new String();
		
		for(int i = 0;i< source_list.size(); i++){
			File thisFile = source_list.get(i);
			// Strips the dest_path prefix by length, so each source path is expected to start with
			// dest_path. For example, dest_path "C:\out\p" and file "C:\out\p\src\a.c" give
			// "\src\a.c", written as ".\src\a.c".
			String relpath = thisFile.getPath().substring( dest_path.length());
			relpath = relpath.replace("/", "\\");
			val = val + "\t\t\t<File  " + LS;
			val = val + "\t\t\t\tRelativePath=\"";
			val = val + "." + relpath + "\"";
			val = val + LS;
			val = val + "\t\t\t\t>" + LS;
			val = val + "\t\t\t</File>" + LS;
		}
		
		return val;
	}
	
	private String GenerateHeaderFileSource(){
		String val = new String();
		
		for(int i = 0; i < header_list.size(); i++){
			File thisFile = header_list.get(i);
			// The path relative to dest_path, made relative with a leading "." as for source files;
			// a header beside the project, e.g. in <parent>/lib, gives ".\..\lib\a.h".
			String relpath = relativeToProject(thisFile);
			relpath = relpath.replace("/", "\\");
			val = val + "\t\t\t<File  " + LS;
			val = val + "\t\t\t\tRelativePath=\"";
			val = val + "." + relpath + "\"";
			val = val + LS;
			val = val + "\t\t\t\t>" + LS;
			val = val + "\t\t\t</File>" + LS;
		}
		return val;
	}
	
	private String generateIncludePaths(){
		String val = new String();
		LinkedList<String> list = new LinkedList<String>();
		
		// This local preferences object shadows the field but is built for the same project.
		AppCOEPreferences pref = new AppCOEPreferences(project);
		String rootPath = pref.getSetting("Destination Path");
		// pathCount counts the directory levels of dest_path below the "Destination Path" root.
		// For example, root "C:\root" and dest_path "C:\root\a\b" give "a\b", whose parents are
		// "a" and then null, so the count is 2.
		File diffPath = new File(dest_path.substring(rootPath.length()+1));
		int pathCount = 0;
		while(diffPath != null){
			diffPath = diffPath.getParentFile();
			pathCount++;
		}
		
		for(int i = 0; i < header_list.size(); i++){
			File thisFile = header_list.get(i);
			String relpath = new String();
			// When a header's directory is not longer than the root, relpath stays an empty string
			// and is still added to the list. Otherwise its root-relative directory gets one "../"
			// per level. For example, "C:\root\inc\x.h" with pathCount 2 gives "../../inc".
			int substringLen = thisFile.getParent().length()-rootPath.length();
			if(substringLen > 0){
				relpath = thisFile.getParent().substring(rootPath.length() + 1).replace(File.separator, "/");
				for(int x = 0; x < pathCount ; x++){
					relpath = "../" + relpath;
				}
			}
			// Duplicates are skipped, and directories keep the order in which headers first name
			// them.
			if(!list.contains(relpath)) list.add(relpath);
		}
		// Joins the collected directories with ";" and no trailing separator; an empty header list
		// yields an empty string.
		for(int x = 0; x < list.size(); x++){
			if(x == 0) 
				val = list.get(x);
			else
				val = val + ";" + list.get(x);
		}
		
		return val;
	}
	
}
