/*
 * Builds a Visual Studio 2017 C++ project file (.vcxproj) for an Eclipse project, as a list of
 * text lines that is written out once at the end. Create() joins the fixed sections in the order
 * MSBuild expects and writes them through the Project base class. The compiler defines, linked
 * libraries, include paths and file lists are taken from AppCOEPreferences settings and from the
 * dest_path, header_list, source_list and library lists that Project supplies. Only the Win32
 * Debug and Release configurations are produced, and every conditional group repeats those two
 * pairs.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WindowsVS2017 extends Project {

	protected WindowsVS2017(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
	}

	/**
	 * The order of the sections matters: MSBuild reads the configuration list and globals before
	 * the imports that use them. footer() closes the Project element that header() opens. Each
	 * call writes a new file, so the ProjectGuid changes on every run.
	 */
	public void Create() {
		ArrayList<String> text = new ArrayList<String>();
		text.addAll(header());
		text.addAll(projectConfigurations());
		text.addAll(propertyGroups());
		text.addAll(itemDefinitions());
		text.addAll(headers());
		text.addAll(sources());
		text.addAll(footer());
		WriteFile(getProjectName() + ".vcxproj", text);
	}

	private ArrayList<String> header() {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		lines.add("<Project DefaultTargets=\"Build\" ToolsVersion=\"15.0\" xmlns=\"http://schemas.microsoft.com/developer/msbuild/2003\">");
		return lines;
	}

	/**
	 * Microsoft.Cpp.targets has to be the last import, after all item groups, so that the build
	 * targets see every setting made above it.
	 */
	private ArrayList<String> footer() {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("  <Import Project=\"$(VCTargetsPath)\\Microsoft.Cpp.targets\" />");
		lines.add("  <ImportGroup Label=\"ExtensionTargets\">");
		lines.add("  </ImportGroup>");
		lines.add("</Project>");
		return lines;
	}

	/**
	 * The "Debug|Win32" and "Release|Win32" pairs here must match, character for character, the
	 * Condition strings in propertyGroups() and itemDefinitions(). Otherwise those groups never
	 * apply.
	 */
	private ArrayList<String> projectConfigurations() {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("  <ItemGroup Label=\"ProjectConfigurations\">");
		lines.add("    <ProjectConfiguration Include=\"Debug|Win32\">");
		lines.add("      <Configuration>Debug</Configuration>");
		lines.add("      <Platform>Win32</Platform>");
		lines.add("    </ProjectConfiguration>");
		lines.add("    <ProjectConfiguration Include=\"Release|Win32\">");
		lines.add("      <Configuration>Release</Configuration>");
		lines.add("      <Platform>Win32</Platform>");
		lines.add("    </ProjectConfiguration>");
		lines.add("  </ItemGroup>");
		return lines;
	}

	private String getProjectType() {
		return TYPE_APP;
	}

	private String getSubSystem() {
		return SUBSYSTEM_CONSOLE;
	}

	/**
	 * The result ends with ";" so callers can append %(PreprocessorDefinitions) directly. For
	 * example, a 64-bit architecture with target ThreadX gives
	 * "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_TRUE;OS_TARGET=OS_THREADX;". The
	 * comparisons are exact and case-sensitive, so any other architecture value yields OS_FALSE
	 * and any other target yields OS_WINDOWS.
	 */
	private String getCompilerDefines() {

		AppCOEPreferences pref = new AppCOEPreferences(project);
		String result = new String();

		if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit")) {
			result += "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_TRUE;";
		} else {
			result += "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_FALSE;";
		}

		if (pref.getSetting("Target").equals("ThreadX")) {
			result += "OS_TARGET=OS_THREADX;";
		} else {
			result += "OS_TARGET=OS_WINDOWS;";
		}

		return result;

	}

	/**
	 * Each library path is prefixed with ".." and followed by ";". For example, "/libs/core"
	 * becomes "../libs/core;". An empty list gives an empty string, which leaves only the
	 * inherited directories.
	 */
	private String generateLibPathLine() {
		String paths = new String();
		ArrayList<String> libPaths = getLibraryPaths();
		for (String path : libPaths) {
			paths += "..";
			paths += path;
			paths += ";";
		}
		return paths;
	}

	/**
	 * For example, the names ["core","net"] give "core.lib;net.lib;winmm.lib;". winmm.lib is added
	 * in every case, and tx.lib is added only for the ThreadX target.
	 */
	private String generateLibLine() {

		AppCOEPreferences pref = new AppCOEPreferences(project);
		String libs = new String();
		ArrayList<String> libNames = getLibraryNames();
		for (String name : libNames) {
			libs += name;
			libs += ".lib;";
		}

		libs += "winmm.lib;";

		if (pref.getSetting("Target").equals("ThreadX")) {
			libs += "tx.lib;";
		}

		return libs;
	}

	private String generateIncludePaths() {

		String result = new String();
		LinkedList<String> list = new LinkedList<String>();
		AppCOEPreferences pref = new AppCOEPreferences(project);

		// Setup level of local paths
		String rootPath = pref.getSetting("Destination Path");

		// dest_path must start with the destination root plus one separator and be longer than it.
		// Otherwise this substring throws. The remaining part is what pathCount measures.
		File diffPath = new File(dest_path.substring(rootPath.length() + 1));
		int pathCount = 0;

		// Counts one step per ancestor plus one for the final null. An empty remainder counts 1,
		// and "gen/app" counts 2 (gen, null).
		while (diffPath != null) {

			diffPath = diffPath.getParentFile();
			pathCount++;
		}

		// Add include paths to the list and also make them
		// relative to the parent directory.
		for (int i = 0; i < header_list.size(); i++) {
			File thisFile = header_list.get(i);
			String relpath = new String();
			// A header whose folder is the root itself, or lies outside it, gives a zero or
			// negative length. Its relpath then stays empty and adds an empty entry.
			int substringLen = thisFile.getParent().length() - rootPath.length();

			if (substringLen > 0) {
				relpath = thisFile.getParent().substring(rootPath.length() + 1);
				relpath = relpath.replace(File.separator, "/");

				// This climbs out of dest_path back to the root. For example, root "C:\w" and
				// dest_path "C:\w\gen\app" give pathCount 2, so a header in "C:\w\src\inc" becomes
				// "../../src/inc".
				for (int x = 0; x < pathCount; x++) {
					relpath = "../" + relpath;
				}
			}

			// Many headers share a folder, so each relative path is kept only once, in the order
			// it is first seen.
			if (!list.contains(relpath)) {
				list.add(relpath);
			}

		}

		// Generate final string for use
		for (int x = 0; x < list.size(); x++) {
			// The entries are joined with ";" and there is no trailing separator. With no headers
			// the result is empty, and the caller still appends
			// ";%(AdditionalIncludeDirectories)".
			if (x == 0) {
				result = list.get(x);
			} else {
				result += ";" + list.get(x);
			}
		}

		return result;
	}

	private ArrayList<String> propertyGroups() {

		ArrayList<String> lines = new ArrayList<String>();
		lines.add("  <PropertyGroup Label=\"Globals\">");
		// A fresh random GUID is made on each generation, uppercased and put inside braces as
		// Visual Studio writes it.
		lines.add("    <ProjectGuid>{" + UUID.randomUUID().toString().toUpperCase() + "}</ProjectGuid>");
		lines.add("    <Keyword>Win32Proj</Keyword>");
		lines.add("    <RootNamespace>" + getProjectName() + "</RootNamespace>");
		lines.add("    <WindowsTargetPlatformVersion>10.0.14393.0</WindowsTargetPlatformVersion>");
		lines.add("  </PropertyGroup>");
		// Microsoft.Cpp.Default.props must come before the Configuration property groups, and
		// Microsoft.Cpp.props after them. The groups set values that the second import reads.
		lines.add("  <Import Project=\"$(VCTargetsPath)\\Microsoft.Cpp.Default.props\" />");
		lines.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\" Label=\"Configuration\">");
		lines.add("    <ConfigurationType>" + getProjectType() + "</ConfigurationType>");
		lines.add("    <UseDebugLibraries>true</UseDebugLibraries>");
		lines.add("    <PlatformToolset>v141</PlatformToolset>");
		lines.add("    <CharacterSet>MultiByte</CharacterSet>");
		lines.add("  </PropertyGroup>");
		lines.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\" Label=\"Configuration\">");
		lines.add("    <ConfigurationType>" + getProjectType() + "</ConfigurationType>");
		lines.add("    <UseDebugLibraries>false</UseDebugLibraries>");
		lines.add("    <PlatformToolset>v141</PlatformToolset>");
		lines.add("    <WholeProgramOptimization>true</WholeProgramOptimization>");
		lines.add("    <CharacterSet>MultiByte</CharacterSet>");
		lines.add("  </PropertyGroup>");
		lines.add("  <Import Project=\"$(VCTargetsPath)\\Microsoft.Cpp.props\" />");
		lines.add("  <ImportGroup Label=\"ExtensionSettings\">");
		lines.add("  </ImportGroup>");
		lines.add("  <ImportGroup Label=\"PropertySheets\" Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\">");
		lines.add("    <Import Project=\"$(UserRootDir)\\Microsoft.Cpp.$(Platform).user.props\" Condition=\"exists('$(UserRootDir)\\Microsoft.Cpp.$(Platform).user.props')\" Label=\"LocalAppDataPlatform\" />");
		lines.add("  </ImportGroup>");
		lines.add("  <ImportGroup Label=\"PropertySheets\" Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\">");
		lines.add("    <Import Project=\"$(UserRootDir)\\Microsoft.Cpp.$(Platform).user.props\" Condition=\"exists('$(UserRootDir)\\Microsoft.Cpp.$(Platform).user.props')\" Label=\"LocalAppDataPlatform\" />");
		lines.add("  </ImportGroup>");
		lines.add("  <PropertyGroup Label=\"UserMacros\" />");
		// getProjectType() returns TYPE_APP in every case, so the LinkIncremental groups are
		// always written.
		if (getProjectType().equals(TYPE_APP)) {
			lines.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\">");
			lines.add("    <LinkIncremental>true</LinkIncremental>");
			lines.add("  </PropertyGroup>");
			lines.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\">");
			lines.add("    <LinkIncremental>false</LinkIncremental>");
			lines.add("  </PropertyGroup>");
		}

		return lines;
	}

	private ArrayList<String> itemDefinitions() {

		ArrayList<String> lines = new ArrayList<String>();
		lines.add("  <ItemDefinitionGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\">");
		lines.add("    <ClCompile>");
		lines.add("      <PrecompiledHeader>");
		lines.add("      </PrecompiledHeader>");
		lines.add("      <WarningLevel>Level3</WarningLevel>");
		lines.add("      <Optimization>Disabled</Optimization>");
		// generateIncludePaths() and getCompilerDefines() are called again for each configuration.
		// Each call reads the preferences again, so both configurations get the same values.
		lines.add("      <AdditionalIncludeDirectories>" + generateIncludePaths() + ";%(AdditionalIncludeDirectories)</AdditionalIncludeDirectories>");
		lines.add("      <PreprocessorDefinitions>" + getCompilerDefines() + "%(PreprocessorDefinitions)</PreprocessorDefinitions>");
		lines.add("      <MinimalRebuild>true</MinimalRebuild>");
		lines.add("      <BasicRuntimeChecks>EnableFastChecks</BasicRuntimeChecks>");
		lines.add("      <RuntimeLibrary>MultiThreadedDebugDLL</RuntimeLibrary>");
		lines.add("    </ClCompile>");
		lines.add("    <Link>");
		lines.add("      <SubSystem>" + getSubSystem() + "</SubSystem>");
		lines.add("      <GenerateDebugInformation>true</GenerateDebugInformation>");
		if (getProjectType().equals(TYPE_APP)) {
			// The Link settings for libraries, output file and library directories are written
			// only for application projects. TargetMachine MachineX86 matches the Win32 platform
			// declared in projectConfigurations().
			lines.add("      <AdditionalDependencies>" + generateLibLine() + "%(AdditionalDependencies)</AdditionalDependencies>");
			lines.add("      <OutputFile>$(OutDir)$(TargetName)$(TargetExt)</OutputFile>");
			lines.add("      <AdditionalLibraryDirectories>" + generateLibPathLine() + "%(AdditionalLibraryDirectories)</AdditionalLibraryDirectories>");
			lines.add("      <TargetMachine>MachineX86</TargetMachine>");
		}
		lines.add("    </Link>");
		lines.add("  </ItemDefinitionGroup>");
		lines.add("  <ItemDefinitionGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\">");
		lines.add("    <ClCompile>");
		lines.add("      <PrecompiledHeader>");
		lines.add("      </PrecompiledHeader>");
		lines.add("      <WarningLevel>Level3</WarningLevel>");
		lines.add("      <Optimization>MaxSpeed</Optimization>");
		lines.add("      <FunctionLevelLinking>true</FunctionLevelLinking>");
		lines.add("      <IntrinsicFunctions>true</IntrinsicFunctions>");
		lines.add("      <AdditionalIncludeDirectories>" + generateIncludePaths() + ";%(AdditionalIncludeDirectories)</AdditionalIncludeDirectories>");
		// Release uses the same define list as Debug, with "_DEBUG;" swapped for "NDEBUG;". All
		// the other defines, including the OS_ ones, stay the same.
		lines.add("      <PreprocessorDefinitions>" + getCompilerDefines().replace("_DEBUG;", "NDEBUG;") + "%(PreprocessorDefinitions)</PreprocessorDefinitions>");
		lines.add("      <MinimalRebuild>true</MinimalRebuild>");
		lines.add("      <BasicRuntimeChecks>Default</BasicRuntimeChecks>");
		lines.add("      <RuntimeLibrary>MultiThreadedDLL</RuntimeLibrary>");
		lines.add("    </ClCompile>");
		lines.add("    <Link>");
		lines.add("      <SubSystem>" + getSubSystem() + "</SubSystem>");
		lines.add("      <GenerateDebugInformation>false</GenerateDebugInformation>");
		lines.add("      <EnableCOMDATFolding>true</EnableCOMDATFolding>");
		lines.add("      <OptimizeReferences>true</OptimizeReferences>");
		if (getProjectType().equals(TYPE_APP)) {
			lines.add("      <AdditionalDependencies>" + generateLibLine() + ";%(AdditionalDependencies)</AdditionalDependencies>");
			lines.add("      <OutputFile>$(OutDir)$(TargetName)$(TargetExt)</OutputFile>");
			lines.add("      <AdditionalLibraryDirectories>" + generateLibPathLine() + "%(AdditionalLibraryDirectories)</AdditionalLibraryDirectories>");
			lines.add("      <TargetMachine>MachineX86</TargetMachine>");
		}
		lines.add("    </Link>");
		lines.add("  </ItemDefinitionGroup>");

		return lines;
	}

	private ArrayList<String> headers() {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("  <ItemGroup>");

		for (File header : header_list) {
			// The path relative to dest_path ("..\lib" for a header beside the project), with
			// separators turned to backslashes, is written under ".\" so MSBuild resolves it
			// against the project file's folder.
			String relpath = relativeToProject(header);
			relpath = relpath.replace("/", "\\");
			lines.add("    <ClInclude Include=\".\\" + relpath + "\" />");

		}

		lines.add("  </ItemGroup>");
		return lines;
	}

	private ArrayList<String> sources() {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("  <ItemGroup>");

		for (File source : source_list) {
			// The path below dest_path, as in headers(). Every source file must lie under dest_path.
			String relpath = source.getPath().substring(dest_path.length());
			relpath = relpath.replace("/", "\\");
			lines.add("    <ClCompile Include=\".\\" + relpath + "\" />");

		}

		lines.add("  </ItemGroup>");

		return lines;
	}

	/**
	 * These values are written directly into the SubSystem and ConfigurationType elements, so they
	 * must be names that MSBuild accepts there.
	 */
	private static final String SUBSYSTEM_CONSOLE = "Console";
	private static final String TYPE_APP = "Application";

}
