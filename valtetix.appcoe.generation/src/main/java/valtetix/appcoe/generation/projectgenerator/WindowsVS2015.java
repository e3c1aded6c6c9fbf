/*
 * Builds a Visual Studio C++ project file (.vcxproj) for a Win32 console application from the
 * inherited header list, source list and library settings. Create is the entry point: it joins the
 * line lists from seven private builders in XML order, with header opening the Project root and
 * footer closing it, and passes them to WriteFile. Compiler defines, include directories and link
 * libraries are read from the project's AppCOEPreferences on each call, so the Debug and Release
 * groups each read the settings again. Each builder returns a new list and shares nothing but
 * inherited fields.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WindowsVS2015 extends Project{
	/**
	 * Written as the linker SubSystem in both configurations, through getSubSystem.
	 */
	private static final String SUBSYSTEM_CONSOLE = "Console";
	/**
	 * Written as ConfigurationType; it also decides whether incremental-link and extra Link
	 * settings are emitted.
	 */
	private static final String TYPE_APP = "Application";
	
	/**
	 * The project handed up is the one AppCOEPreferences is built from when settings are read.
	 */
	protected WindowsVS2015(SubProgressMonitor monitor,IProject project) 
	{
		super(monitor, project);
	}
	/**
	 * The order of the appends is the order of the XML. Moving footer or header would leave the
	 * Project element unbalanced, and item definitions must follow the Microsoft.Cpp.props import
	 * emitted at the end of propertyGroups.
	 */
	public void Create() 
	{
		ArrayList<String> 	text = new ArrayList<String>();
		text.addAll(header());
		text.addAll(projectConfigurations());
		text.addAll(propertyGroups());
		text.addAll(itemDefinitions());
		text.addAll(headers());
		text.addAll(sources());
		text.addAll(footer());		
		WriteFile(getProjectName()+".vcxproj",  text);
	}
	private ArrayList<String> header() 
	{
		ArrayList<String>lines = new ArrayList<String>();
		
		lines.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		lines.add("<Project DefaultTargets=\"Build\" ToolsVersion=\"15.0\" xmlns=\"http://schemas.microsoft.com/developer/msbuild/2003\">");
		
		return lines;
	}
	/**
	 * Closes the Project element that header opens, after the Microsoft.Cpp.targets import.
	 */
	private ArrayList<String> footer()
	{
		ArrayList<String>lines = new ArrayList<String>();
		
		lines.add("  <Import Project=\"$(VCTargetsPath)\\Microsoft.Cpp.targets\" />");
		lines.add("  <ImportGroup Label=\"ExtensionTargets\">");
		lines.add("  </ImportGroup>");
		lines.add("</Project>");
		
		return lines;		
	}
	/**
	 * Declares exactly two configurations, Debug|Win32 and Release|Win32; every Condition string
	 * in the later groups must match one of these.
	 */
	private ArrayList<String> projectConfigurations() 
	{
		ArrayList<String>lines = new ArrayList<String>();
		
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
	private String getProjectType() 
	{
		return TYPE_APP;
	}
	private String getSubSystem() 
	{
		return SUBSYSTEM_CONSOLE;
	}
	/**
	 * Builds a semicolon-terminated list so the caller can append %(PreprocessorDefinitions)
	 * directly. For example, "64-bit" with Target "ThreadX" gives
	 * "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_TRUE;OS_TARGET=OS_THREADX;". Any
	 * other architecture value gives OS_CPU_64BIT=OS_FALSE, and any other Target gives OS_WINDOWS.
	 */
	private String getCompilerDefines() {
		
		AppCOEPreferences pref = new AppCOEPreferences(project);
		String 			  defines = new String();
		
		if(pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
			defines += "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_TRUE;";
		else
			defines += "WIN32;_DEBUG;_CONSOLE;OS_HOST=OS_FALSE;OS_CPU_64BIT=OS_FALSE;";
		
		if(pref.getSetting("Target").equals("ThreadX"))	
			defines += "OS_TARGET=OS_THREADX;";
		else
			defines += "OS_TARGET=OS_WINDOWS;";
		
		return defines;
	}
	/**
	 * Prefixes each library path with ".." and ends each with ";", so a path "/lib" becomes
	 * "../lib;". An empty list yields "", leaving only the MSBuild macro.
	 */
	private String generateLibPathLine()
	{
		String 				paths = new String();
		ArrayList<String>	libPaths = getLibraryPaths();
		
		for(String path : libPaths)
		{
			paths += ".." + path + ";";
		}
		return paths;
	}
	/**
	 * Each name gets ".lib;", so ["os","util"] becomes "os.lib;util.lib;winmm.lib;". winmm.lib is
	 * always added, and tx.lib follows only when Target is "ThreadX".
	 */
	private String generateLibLine()
	{
		AppCOEPreferences   pref = new AppCOEPreferences(project);
		String 				libs = new String();
		ArrayList<String>	libNames = getLibraryNames();
		
		for(String name : libNames)
		{
			libs += name + ".lib;";
		}
		libs += "winmm.lib;";
		if(pref.getSetting("Target").equals("ThreadX"))	
		{
			libs += "tx.lib;";
		}
		return libs;
	}
	/**
	 * Returns the unique header folders as paths relative to dest_path, joined by ";" with no
	 * trailing separator, in the order first met.
	 */
	private String generateIncludePaths() 
	{
		String 		 includePaths = new String();
		LinkedList<String> list = new LinkedList<String>();
		AppCOEPreferences pref = new AppCOEPreferences(project);
		String rootPath = pref.getSetting("Destination Path");
		// dest_path must begin with rootPath and be longer than it by more than one character, or
		// substring throws.
		File    diffPath = new File(dest_path.substring(rootPath.length()+1)); // relative path of generated folder
		int		pathCount = 0; 

		//Calculate how many dots for path reference
		while(diffPath != null)
		{
			diffPath = diffPath.getParentFile();
			pathCount++;
		} 
			
		//Make sure unique include paths are added
		for(int i = 0; i < header_list.size(); i++)
		{
			File 	thisFile = header_list.get(i);
			String  relpath = new String();
			
			int 	substringLen = thisFile.getParent().length() - rootPath.length(); //Accounts for WS relative path
			
			if(substringLen > 0) //Header file is inside working set
			{
				// For rootPath "C:\ws" and a header in "C:\ws\src\inc", with pathCount 2, this
				// yields "src\inc", then "src/inc", then "../../src/inc".
				relpath = thisFile.getParent().substring(rootPath.length() + 1);
				relpath = relpath.replace(File.separator, "/"); //Replace all "\" with "/"
				for(int x = 0; x < pathCount; x++)
				{
					relpath = "../" + relpath;
				}
			}
			// A header whose folder is not longer than rootPath leaves relpath empty, so all such
			// headers add one shared empty entry. The linear contains check keeps the first-seen
			// order.
			if(!list.contains(relpath)) //Add to list if not already present
			{
				list.add(relpath);
			}
		}

		//Create include directory string
		for(int x= 0; x < list.size();x++)
		{
			if(x== 0)
				includePaths = list.get(x);
			else
				includePaths += ";" + list.get(x);
		}

		return includePaths;
	}
	/**
	 * Emits globals, the per-configuration settings and the property-sheet imports, in the order
	 * MSBuild expects around the Default.props and Cpp.props imports.
	 */
	private ArrayList<String> propertyGroups() 
	{
		ArrayList<String>lines = new ArrayList<String>();
		
		lines.add("  <PropertyGroup Label=\"Globals\">");
		// A new random GUID is made on every call, so each regeneration gives the project a
		// different identity.
		lines.add("    <ProjectGuid>{" + UUID.randomUUID().toString().toUpperCase() + "}</ProjectGuid>");
		lines.add("    <Keyword>Win32Proj</Keyword>");
		lines.add("    <RootNamespace>" + getProjectName() + "</RootNamespace>");	
		lines.add("  </PropertyGroup>");	
		lines.add("  <Import Project=\"$(VCTargetsPath)\\Microsoft.Cpp.Default.props\" />");
		lines.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\" Label=\"Configuration\">");
		lines.add("    <ConfigurationType>" + getProjectType() + "</ConfigurationType>");
		lines.add("    <UseDebugLibraries>true</UseDebugLibraries>");
		lines.add("    <PlatformToolset>v110</PlatformToolset>");
		lines.add("    <CharacterSet>MultiByte</CharacterSet>");
		lines.add("  </PropertyGroup>");
		lines.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\" Label=\"Configuration\">");
		lines.add("    <ConfigurationType>" + getProjectType() + "</ConfigurationType>");
		lines.add("    <UseDebugLibraries>false</UseDebugLibraries>");
		lines.add("    <PlatformToolset>v110</PlatformToolset>");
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
		// getProjectType returns TYPE_APP, so Debug links incrementally and Release does not.
		if(getProjectType().equals(TYPE_APP))
		{
			lines.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\">");
			lines.add("    <LinkIncremental>true</LinkIncremental>");
			lines.add("  </PropertyGroup>");	
			lines.add("  <PropertyGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\">");
			lines.add("    <LinkIncremental>false</LinkIncremental>");
			lines.add("  </PropertyGroup>");
		}
		
		return lines;
	}
	/**
	 * Emits compiler and linker settings for Debug, then Release. Include paths and defines are
	 * computed again for each, which means new AppCOEPreferences reads.
	 */
	private ArrayList<String> itemDefinitions() 
	{
		ArrayList<String>lines = new ArrayList<String>();
		
		//Debug Configuration
		lines.add("  <ItemDefinitionGroup Condition=\"'$(Configuration)|$(Platform)'=='Debug|Win32'\">"); 
		lines.add("    <ClCompile>"); 
		lines.add("      <PrecompiledHeader>"); 
		lines.add("      </PrecompiledHeader>"); 
		lines.add("      <WarningLevel>Level3</WarningLevel>"); 
		lines.add("      <Optimization>Disabled</Optimization>"); 
		// generateIncludePaths has no trailing ";", so one is added before the macro; an empty
		// result still gives ";%(AdditionalIncludeDirectories)".
		lines.add("      <AdditionalIncludeDirectories>" +  generateIncludePaths() + ";%(AdditionalIncludeDirectories)</AdditionalIncludeDirectories>"); 
		lines.add("      <PreprocessorDefinitions>" + getCompilerDefines() + "%(PreprocessorDefinitions)</PreprocessorDefinitions>"); 
		lines.add("      <MinimalRebuild>true</MinimalRebuild>"); 
		lines.add("      <BasicRuntimeChecks>EnableFastChecks</BasicRuntimeChecks>"); 
		lines.add("      <RuntimeLibrary>MultiThreadedDebugDLL</RuntimeLibrary>"); 
		lines.add("    </ClCompile>"); 
		lines.add("    <Link>");
		lines.add("      <SubSystem>" + getSubSystem() + "</SubSystem>");
		lines.add("      <GenerateDebugInformation>true</GenerateDebugInformation>");
		if(getProjectType().equals(TYPE_APP))
		{
			lines.add("      <AdditionalDependencies>" + generateLibLine() + "%(AdditionalDependencies)</AdditionalDependencies>");
			lines.add("      <OutputFile>$(OutDir)$(TargetName)$(TargetExt)</OutputFile>");
			lines.add("      <AdditionalLibraryDirectories>" + generateLibPathLine() + "%(AdditionalLibraryDirectories)</AdditionalLibraryDirectories>");
			lines.add("      <TargetMachine>MachineX86</TargetMachine>");
		}
		lines.add("    </Link>");
		lines.add("  </ItemDefinitionGroup>");
		
		//Release Configuration
		lines.add("  <ItemDefinitionGroup Condition=\"'$(Configuration)|$(Platform)'=='Release|Win32'\">"); 
		lines.add("    <ClCompile>"); 
		lines.add("      <PrecompiledHeader>"); 
		lines.add("      </PrecompiledHeader>"); 
		lines.add("      <WarningLevel>Level3</WarningLevel>"); 
		lines.add("      <Optimization>MaxSpeed</Optimization>"); 
		lines.add("      <FunctionLevelLinking>true</FunctionLevelLinking>"); 
		lines.add("      <IntrinsicFunctions>true</IntrinsicFunctions>");
		lines.add("      <AdditionalIncludeDirectories>" +  generateIncludePaths() + ";%(AdditionalIncludeDirectories)</AdditionalIncludeDirectories>");
		// Release reuses the Debug defines and swaps "_DEBUG;" for "NDEBUG;", which relies on
		// getCompilerDefines always writing "_DEBUG;" with its semicolon.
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
		if(getProjectType().equals(TYPE_APP))
		{
			lines.add("      <AdditionalDependencies>" + generateLibLine() + ";%(AdditionalDependencies)</AdditionalDependencies>");
			lines.add("      <OutputFile>$(OutDir)$(TargetName)$(TargetExt)</OutputFile>");
			lines.add("      <AdditionalLibraryDirectories>" + generateLibPathLine() + "%(AdditionalLibraryDirectories)</AdditionalLibraryDirectories>");
			lines.add("      <TargetMachine>MachineX86</TargetMachine>");
		}
		lines.add("    </Link>");
		lines.add("  </ItemDefinitionGroup>"); 
		
		
		return lines;
	}
	/**
	 * Lists every header as a ClInclude item, with its path taken from relativeToProject and
	 * written with backslashes.
	 */
	private ArrayList<String> headers() 
	{
		ArrayList<String>lines = new ArrayList<String>();
		lines.add("  <ItemGroup>");
		for(File header : header_list)
		{
			// The path relative to dest_path ("..\lib" for a header beside the project). Its
			// leading separator follows the ".\" prefix.
			String relpath = relativeToProject(header);
			relpath= relpath.replace("/", "\\");
			lines.add("    <ClInclude Include=\".\\" + relpath +"\" />");
		}
		lines.add("  </ItemGroup>");
		return lines;
	}
	/**
	 * Lists every source as a ClCompile item, with its path taken from the text after dest_path
	 * and written with backslashes.
	 */
	private ArrayList<String> sources() 
	{
		ArrayList<String>lines = new ArrayList<String>();
		lines.add("  <ItemGroup>");
		for(File source : source_list)
		{
			// Only dest_path's length is cut off, so each source must lie beneath dest_path.
			String relpath = source.getPath().substring(dest_path.length());
			relpath= relpath.replace("/", "\\");
			lines.add("    <ClCompile Include=\".\\" + relpath+ "\" />");
		}
		lines.add("  </ItemGroup>");
		return lines;
	}
}
