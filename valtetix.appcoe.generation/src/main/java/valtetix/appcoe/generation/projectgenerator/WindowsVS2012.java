/*
 * Builds the text of an MSBuild C++ project file (.vcxproj) with Debug and Release Win32
 * configurations and writes it under the project's name. Create joins fixed-order fragments: the
 * XML header, the configuration list, the property groups, the compiler and linker settings, one
 * item per header, one item per source, and the closing imports. Each settings helper builds a new
 * AppCOEPreferences for the Eclipse project and reads "Target", "OS_ARCHITECTURE" or "Destination
 * Path", which change the defines, libraries and include paths. The header and source lists,
 * dest_path and project come from the Project base class.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WindowsVS2012 extends Project {
	/**
	 * getSubSystem returns this value unchanged, so both configurations link as console programs.
	 */
	private static final String SUBSYSTEM_CONSOLE = "Console";
	/**
	 * getProjectType returns only this constant, so every branch that tests it for TYPE_APP is
	 * taken.
	 */
	private static final String TYPE_APP = "Application";
	
	/**
	 * Hands the progress monitor and Eclipse project to the base class, which holds the file lists
	 * and paths read by the generators below.
	 */
	protected WindowsVS2012(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
		
	}
	
	/**
	 * The order of the addAll calls is the order of elements in the file. header opens the Project
	 * element and footer closes it, so footer must stay last.
	 */
	public void Create()
	{
		ArrayList<String> text = new ArrayList<String>();

		text.addAll(header());
		text.addAll(projectConfigurations());
		text.addAll(propertyGroups());
		text.addAll(itemDefinitions());
		text.addAll(headers());
		text.addAll(sources());
		text.addAll(footer());
		// The file is named after the project plus ".vcxproj", for example "demo.vcxproj" for a
		// project named demo.
		WriteFile(this.getProjectName() + ".vcxproj", text);		
	}
	
	private ArrayList<String> header()
	{
		ArrayList <String> val = new ArrayList<String>();
		val.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		val.add("<Project DefaultTargets=\"Build\" ToolsVersion=\"4.0\" xmlns=\"http://schemas.microsoft.com/developer/msbuild/2003\">");
		return val;
	}
	
	private ArrayList<String> footer()
	{
		ArrayList <String> val = new ArrayList<String>();
		// The C++ targets import comes after all item definitions and items, so the settings above
		// are already defined when it is read.
		val.add("  <Import Project=\"$(VCTargetsPath)\\Microsoft.Cpp.targets\" />");
		val.add("  <ImportGroup Label=\"ExtensionTargets\">");
		val.add("  </ImportGroup>");
		val.add("</Project>");
		return val;
	}
	
	private ArrayList<String> projectConfigurations()
	{
		ArrayList <String> val = new ArrayList<String>();
		val.add("  <ItemGroup Label=\"ProjectConfigurations\">");
		// These two Include values are the only configurations. Every Condition string later in
		// the file compares against "Debug|Win32" or "Release|Win32" and must match them exactly.
		val.add("    <ProjectConfiguration Include=\"Debug|Win32\">");
		val.add("      <Configuration>Debug</Configuration>");
		val.add("      <Platform>Win32</Platform>");
		val.add("    </ProjectConfiguration>");
		val.add("    <ProjectConfiguration Include=\"Release|Win32\">");
		val.add("      <Configuration>Release</Configuration>");
		val.add("      <Platform>Win32</Platform>");
		val.add("    </ProjectConfiguration>");
		val.add("  </ItemGroup>");
		return val;
	}


	private String getProjectType() {
		return TYPE_APP;
	}
	
	private String getSubSystem()
	{
		return SUBSYSTEM_CONSOLE;
	}
	
	/**
	 * Builds a semicolon-terminated define list, so callers can append
	 * "%(PreprocessorDefinitions)" with no separator. The settings read here must not be null,
	 * because equals is called on them.
	 */
	private String getCompilerDefines()
	{
		AppCOEPreferences pref = new AppCOEPreferences(project);

		String val = new String();
		
		// Only the exact value "64-bit" sets OS_CPU_64BIT=OS_TRUE. This changes only the
		// preprocessor symbols; the platform stays Win32 and the linker target stays MachineX86.
		// Release swaps _DEBUG for NDEBUG in this string.
		if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
		{
			val += "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_TRUE;";	
		}
		else
		{
			val += "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_FALSE;";		
		}
		
		// Any Target other than exactly "ThreadX" selects OS_WINDOWS. For example, "32-bit" with
		// "ThreadX" gives
		// "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_FALSE;OS_TARGET=OS_THREADX;".
		if (pref.getSetting("Target").equals("ThreadX"))
		{
			val += "OS_TARGET=OS_THREADX;";	
		}
		else
		{
			val += "OS_TARGET=OS_WINDOWS;";
		}
		return val;
	}
	
	/**
	 * Prefixes each library path with ".." and ends each one with ";", so "/lib/x" becomes
	 * "../lib/x;". An empty list gives an empty string.
	 */
	private  String generateLibPathLine() {
		String paths = new String();
		ArrayList<String> libPaths = super.getLibraryPaths();
		for(String path: libPaths) {
			paths += "..";
			paths += path;
			paths +=";";		
		}
		return paths;
	}

	/**
	 * Adds ".lib;" to each library name, then always adds winmm.lib, and adds tx.lib only for the
	 * ThreadX target. For example, names ["core"] with Target "ThreadX" give
	 * "core.lib;winmm.lib;tx.lib;".
	 */
	private  String generateLibLine() {
		AppCOEPreferences pref = new AppCOEPreferences(project);

		String libs = new String();
		ArrayList<String> libNames = super.getLibraryNames();
		for(String name: libNames) {
			libs += name;
			libs += ".lib;";		
		}
		libs += "winmm.lib;";
		
		if (pref.getSetting("Target").equals("ThreadX"))
			libs += "tx.lib;";
		
		return libs;
	}
	
	/**
	 * Turns each distinct header directory into a path relative to the project directory. For this
	 * to work, dest_path must start with the "Destination Path" root followed by one separator
	 * character.
	 */
	private String generateIncludePaths()
	{
		String val = new String();
		LinkedList<String> list = new LinkedList<String>();
		AppCOEPreferences pref = new AppCOEPreferences(project);
		
		String rootPath = pref.getSetting("Destination Path");
		
		// Depth of the project directory below the destination root
		File diffPath = new File(dest_path.substring(rootPath.length() + 1));
		int pathCount = 0;
		
		// Counts how many getParentFile() steps it takes to reach null, and the result is at least
		// 1. For example, "a/b" counts 2 ("a", null), and an empty remainder counts 1.
		while (diffPath != null)
		{
			diffPath = diffPath.getParentFile();
			pathCount++;
		}

		// For example, root "C:\out", dest_path "C:\out\proj" and header "C:\out\inc\a.h" give
		// pathCount 1, remainder "inc", and relpath "../inc".
		for (int i = 0; i < header_list.size(); i++)
		{
			File thisFile = header_list.get(i);
			String relpath = new String();
			int substringLen = thisFile.getParent().length() - rootPath.length();
			// A header whose directory is the root itself leaves relpath empty, so an empty entry
			// is added to the list.
			if (substringLen > 0)
			{
				relpath = thisFile.getParent().substring(rootPath.length() + 1).replace(File.separator, "/");
				for(int x = 0 ; x < pathCount; x++)
				{
					relpath = "../" + relpath;
				}
			}
			// Duplicates are dropped and first-seen order is kept. contains scans the whole list,
			// so this cost grows with the number of headers.
			if (!list.contains(relpath))
				list.add(relpath);
		}
		
		// Joins the entries with ";" and adds no trailing separator, which is why callers add ";"
		// before %(AdditionalIncludeDirectories). With no headers the result is empty, and the
		// element then starts with ";".
		for(int x = 0 ; x < list.size(); x++)
		{
			if (x == 0)
				val = list.get(x);
			else
				val += ";" + list.get(x);
		}
		
		return val;
	}
	
	private ArrayList<String> propertyGroups()
	{
		ArrayList <String> val = new ArrayList<String>();
		
		val.add("  <PropertyGroup Label=\"Globals\">");
		// A fresh random GUID is made on each call, so every regeneration gives the project a
		// different ProjectGuid, in uppercase and wrapped in braces.
		val.add("    <ProjectGuid>{" + UUID.randomUUID().toString().toUpperCase()+ "}</ProjectGuid>");
		val.add("    <Keyword>Win32Proj</Keyword>");
		val.add("    <RootNamespace>" + this.getProjectName() + "</RootNamespace>");
		val.add("  </PropertyGroup>");
		
		// Default.props is imported before the per-configuration property groups, and
		// Microsoft.Cpp.props after them, in the order MSBuild C++ projects expect.
		val.add("  <Import Project=\"$(VCTargetsPath)\\Microsoft.Cpp.Default.props\" />");
		
		val.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\" Label=\"Configuration\">");
		val.add("    <ConfigurationType>" + getProjectType() + "</ConfigurationType>");
		val.add("    <UseDebugLibraries>true</UseDebugLibraries>");
		val.add("    <PlatformToolset>v110</PlatformToolset>");
		val.add("    <CharacterSet>MultiByte</CharacterSet>");
		val.add("  </PropertyGroup>");
		
		val.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\" Label=\"Configuration\">");
		val.add("    <ConfigurationType>" + getProjectType() + "</ConfigurationType>");
		val.add("    <UseDebugLibraries>false</UseDebugLibraries>");
		val.add("    <PlatformToolset>v110</PlatformToolset>");
		val.add("    <WholeProgramOptimization>true</WholeProgramOptimization>");
		val.add("    <CharacterSet>MultiByte</CharacterSet>");
		val.add("  </PropertyGroup>");

		val.add("  <Import Project=\"$(VCTargetsPath)\\Microsoft.Cpp.props\" />");
		val.add("  <ImportGroup Label=\"ExtensionSettings\">");
		val.add("  </ImportGroup>");
		
		val.add("  <ImportGroup Label=\"PropertySheets\" Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\">");
		val.add("    <Import Project=\"$(UserRootDir)\\Microsoft.Cpp.$(Platform).user.props\" Condition=\"exists('$(UserRootDir)\\Microsoft.Cpp.$(Platform).user.props')\" Label=\"LocalAppDataPlatform\" />");
		val.add("  </ImportGroup>");
		
		val.add("  <ImportGroup Label=\"PropertySheets\" Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\">");
		val.add("    <Import Project=\"$(UserRootDir)\\Microsoft.Cpp.$(Platform).user.props\" Condition=\"exists('$(UserRootDir)\\Microsoft.Cpp.$(Platform).user.props')\" Label=\"LocalAppDataPlatform\" />");
		val.add("  </ImportGroup>");
		
		val.add("  <PropertyGroup Label=\"UserMacros\" />");
		// Incremental linking is enabled for Debug and disabled for Release.
		if (getProjectType().equals(TYPE_APP))
		{
			val.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\">");
			val.add("    <LinkIncremental>true</LinkIncremental>");
			val.add("  </PropertyGroup>");

			val.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\">");
			val.add("    <LinkIncremental>false</LinkIncremental>");
			val.add("  </PropertyGroup>");
		}
		
		return val;
	}
	
	/**
	 * The Debug and Release groups mirror each other. They differ in optimization, runtime checks,
	 * runtime library, debug information, COMDAT folding and reference optimization, and in _DEBUG
	 * versus NDEBUG.
	 */
	private ArrayList<String> itemDefinitions()
	{
		ArrayList <String> val = new ArrayList<String>();
		
		val.add("  <ItemDefinitionGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\">");
		val.add("    <ClCompile>");
		val.add("      <PrecompiledHeader>");
		val.add("      </PrecompiledHeader>");
		val.add("      <WarningLevel>Level3</WarningLevel>");
		val.add("      <Optimization>Disabled</Optimization>");
		// The include paths and defines are recomputed for each configuration, so preferences are
		// read again here.
		val.add("      <AdditionalIncludeDirectories>" + generateIncludePaths() + ";%(AdditionalIncludeDirectories)" + "</AdditionalIncludeDirectories>");
		val.add("      <PreprocessorDefinitions>" + getCompilerDefines() + "%(PreprocessorDefinitions)" + "</PreprocessorDefinitions>");
		val.add("      <MinimalRebuild>true</MinimalRebuild>");
		val.add("      <BasicRuntimeChecks>EnableFastChecks</BasicRuntimeChecks>");
		val.add("      <RuntimeLibrary>MultiThreadedDebugDLL</RuntimeLibrary>");
		val.add("    </ClCompile>");
		val.add("    <Link>");
		val.add("      <SubSystem>" + getSubSystem() + "</SubSystem>");
		val.add("      <GenerateDebugInformation>true</GenerateDebugInformation>");
		if (getProjectType().equals(TYPE_APP))
		{
			// The library lines end in ";", so the inherited %(...) values follow directly.
			val.add("      <AdditionalDependencies>" + this.generateLibLine() + "%(AdditionalDependencies)" + "</AdditionalDependencies>");
			val.add("      <OutputFile>$(OutDir)$(TargetName)$(TargetExt)</OutputFile>");
			val.add("      <AdditionalLibraryDirectories>" + this.generateLibPathLine() + "%(AdditionalLibraryDirectories)" + "</AdditionalLibraryDirectories>");
			val.add("      <TargetMachine>MachineX86</TargetMachine>");
		}
		val.add("    </Link>");
		val.add("  </ItemDefinitionGroup>");
		val.add("  <ItemDefinitionGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\">");
		val.add("    <ClCompile>");
		val.add("      <PrecompiledHeader>");
		val.add("      </PrecompiledHeader>");
		val.add("      <WarningLevel>Level3</WarningLevel>");
		val.add("      <Optimization>MaxSpeed</Optimization>");
		val.add("      <FunctionLevelLinking>true</FunctionLevelLinking>");
		val.add("      <IntrinsicFunctions>true</IntrinsicFunctions>");
		val.add("      <AdditionalIncludeDirectories>" + generateIncludePaths() + ";%(AdditionalIncludeDirectories)" + "</AdditionalIncludeDirectories>");
		// replace swaps every "_DEBUG;" in the string. The generated list holds exactly one.
		val.add("      <PreprocessorDefinitions>" + getCompilerDefines().replace("_DEBUG;", "NDEBUG;") + "%(PreprocessorDefinitions)" + "</PreprocessorDefinitions>");
		val.add("      <MinimalRebuild>true</MinimalRebuild>");
		val.add("      <BasicRuntimeChecks>Default</BasicRuntimeChecks>");
		val.add("      <RuntimeLibrary>MultiThreadedDLL</RuntimeLibrary>");
		val.add("    </ClCompile>");
		val.add("    <Link>");
		val.add("      <SubSystem>" + getSubSystem() + "</SubSystem>");
		val.add("      <GenerateDebugInformation>false</GenerateDebugInformation>");
		val.add("      <EnableCOMDATFolding>true</EnableCOMDATFolding>");
		val.add("      <OptimizeReferences>true</OptimizeReferences>");
		if (getProjectType().equals(TYPE_APP))
		{
			val.add("      <AdditionalDependencies>" + this.generateLibLine()  + ";%(AdditionalDependencies)" + "</AdditionalDependencies>");
			val.add("      <OutputFile>$(OutDir)$(TargetName)$(TargetExt)</OutputFile>");
			val.add("      <AdditionalLibraryDirectories>" + this.generateLibPathLine()  + "%(AdditionalLibraryDirectories)" + "</AdditionalLibraryDirectories>");
			val.add("      <TargetMachine>MachineX86</TargetMachine>");
		}
		val.add("    </Link>");
		val.add("  </ItemDefinitionGroup>");
		
		return val;
	}
	
	/**
	 * Emits one ClInclude per header, in header_list order.
	 */
	private ArrayList<String> headers()
	{
		ArrayList <String> val = new ArrayList<String>();
		
		val.add("  <ItemGroup>");
		
		for(File header: header_list)
		{
			// The path relative to dest_path ("..\lib" for a header beside the project), with a
			// leading separator kept after ".\".
			String relpath = relativeToProject(header);
			// Forward slashes become backslashes, so every item path uses the Windows separator.
			relpath = relpath.replace("/", "\\");
			val.add("    <ClInclude Include=\".\\" + relpath + "\" />");
		}
		
		val.add("  </ItemGroup>");
		
		return val;
		
	}

	/**
	 * Emits one ClCompile per source file, in source_list order, with each path taken relative to
	 * dest_path.
	 */
	private ArrayList<String> sources()
	{
		ArrayList <String> val = new ArrayList<String>();
		
		val.add("  <ItemGroup>");
		
		for(File source: source_list)
		{
			// Every entry in source_list must lie under dest_path, or substring returns the wrong
			// text or throws. The leading separator is kept after ".\" as in headers().
			String relpath = source.getPath().substring(dest_path.length());
			// Converts forward slashes to backslashes in the same way as headers().
			relpath = relpath.replace("/", "\\");
			val.add("    <ClCompile Include=\".\\" + relpath + "\" />");
		}
		
		val.add("  </ItemGroup>");
		
		return val;
		
	}
	
}
