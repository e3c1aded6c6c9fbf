package valtetix.appcoe.generation.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.target.TargetActivator;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Inserts OS_INLINE ahead of each function named in the project's Inline_List setting. The first
 * matching declaration found in the target's include directory is marked, and that header is
 * rewritten in place.
 */
public class SetupInlines {
	/************************ENCODING FORMAT***********************/
	
	private final static String ENCODING = "UTF-8";	//All encoding of included files is UTF-8
	private final static String INLINE = "OS_INLINE ";
	private final static String LINE_SEPARATOR_VALUE_WINDOWS = "\r\n";
	private final static String LINE_SEPARATOR_VALUE_UNIX = "\n";
	/**
	 * Static, so the separator chosen by the most recent InitiateSetupInlines call applies to
	 * every instance of this class.
	 */
	private static String LS = "";
	private ICProject proj;
	File target_dir;
	
	public SetupInlines(ICProject proj, File target_dir)
	{
		super();
		this.proj = proj;
		this.target_dir = target_dir;
	}
	
	/**
	 * InitiateSetupInlines
	 * 
	 * Description: Sets up all enabled inline functions. The functions are
	 * looked up in the include files located within the include directory
	 * of the target directory.
	 */
	public void InitiateSetupInlines ()
	{
		AppCOEPreferences prefs = new AppCOEPreferences(proj.getProject() );
		final String target = prefs.getSetting("Target");
		
		//pick the line separator for the target
		if( target.startsWith("Windows") ){
			LS=LINE_SEPARATOR_VALUE_WINDOWS;
		}
		
		else{
			LS=LINE_SEPARATOR_VALUE_UNIX;
		}
		
		String[] inline_array = null;
		
		String inline_list  = prefs.getSetting("Inline_List");
	
		final File main_include = new File(target_dir, File.separatorChar + INCLUDE_DIRECTORY_NAME);
		if (inline_list != null)
		{
			if( ! inline_list.trim().equals("") )
			{
				// Entries are split on the host path separator, for example "a;b" on Windows and
				// "a:b" on Linux. Any other separator is kept as part of one name.
				inline_array = inline_list.split(File.pathSeparator);
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}
		
		//Get the list of POSIX APIs from the contained file/projectresources  
		ArrayList<String> posixApiList = new ArrayList<String>();
		Bundle bundle= TargetActivator.getDefault().getBundle();
		// Resolve the bundle's /apis folder to a file path.
		String root = "";
		URL entry = bundle.getEntry("/apis");
		URL entryFileUrl = null;
		try 
		{
			// entryFileUrl stays null if this fails, so a later getPath call would throw when any
			// INCLUDE_OS_* setting is OS_TRUE.
			entryFileUrl = FileLocator.toFileURL(entry); 
			
		} catch (IOException e) {
			new AppCOEException(e);
		} 
		
		// getSetting must return non-null for the three INCLUDE_OS_* keys, since equals is called
		// on the result.
		if(prefs.getSetting("INCLUDE_OS_POSIX").equals("OS_TRUE")) 
		{
			if("win32".equals(Platform.getOS()))
			{
				// A file URL path on Windows looks like "/C:/dir/apis/". Dropping the first
				// character gives "C:/dir/apis/".
				root = entryFileUrl.getPath().substring(1);
				if("true".equals(System.getProperty("debugModeEclipseBuild"))) 
				{
					System.out.printf("\n%-10s: %s\n%-10s: Windows\n%-10s: %s","class", Thread.currentThread().getStackTrace()[1],"OS","root",root);
				}
			}
			else if("linux".equals(Platform.getOS()))
			{
				root = entryFileUrl.getPath();
				if("true".equals(System.getProperty("debugModeEclipseBuild"))) 
				{
					System.out.printf("\n%-10s: %s\n%-10s: Linux\n%-10s: %s","class", Thread.currentThread().getStackTrace()[1],"OS","root",root);
				}
			}
			// root is still "" on a host that is neither win32 nor linux, so this name resolves
			// against the working directory.
			File posixApiFile = new File(root, "user-exceptions-posix-interface.txt");
			if(posixApiFile.exists()) //check if file exist then fill the array list if file not found don't throw any exception
			{
				try 
				{
					BufferedReader br = new BufferedReader(new FileReader(posixApiFile));
					String line = null;
					while((line=br.readLine()) != null)
					{
						line = line.trim();
						if(line.length() > 0 && !line.startsWith("#")) //skip empty lines and # comments
						{
							posixApiList.add(line);
						}
					}
					br.close();
				}catch(FileNotFoundException e)
				{
					new AppCOEException(e);
				}catch(IOException e)
				{
					new AppCOEException(e);
				}
					
			}
		}
	
		
		// Get the list of uITRON APIs from the file 
		
		ArrayList<String> uItronApiList = new ArrayList<String>();
		if(prefs.getSetting("INCLUDE_OS_UITRON").equals("OS_TRUE"))  
		{
			if("win32".equals(Platform.getOS()))
			{
				root = entryFileUrl.getPath().substring(1);
				if("true".equals(System.getProperty("debugModeEclipseBuild"))) 
				{
					System.out.printf("\n%-10s: %s\n%-10s: Windows\n%-10s: %s","class", Thread.currentThread().getStackTrace()[1],"OS","root",root);
				}
			}
			else if("linux".equals(Platform.getOS()))
			{
				root = entryFileUrl.getPath();
				if("true".equals(System.getProperty("debugModeEclipseBuild"))) 
				{
					System.out.printf("\n%-10s: %s\n%-10s: Linux\n%-10s: %s","class", Thread.currentThread().getStackTrace()[1],"OS","root",root);
				}
			}
			File uItronApiFile = new File(root, "user-exceptions-uitron-api.txt");
			if(uItronApiFile.exists()) //check if file exist then fill the array list if file not found don't throw any exception
			{
				 
				try {
					BufferedReader br = new BufferedReader(new FileReader(uItronApiFile));
					String line=null;
					while((line= br.readLine())!=null)
					{
						line = line.trim();
						if(line.length() > 0 && !line.startsWith("#")) //skip empty lines and # comments
						{
							uItronApiList.add(line);
						}
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	
		//Get the list of Windows APIs from the contained file/projectresources 
		ArrayList<String> windowsApiList = new ArrayList<String>();
		if(prefs.getSetting("INCLUDE_OS_WINDOWS").equals("OS_TRUE")) 
		{
			if("win32".equals(Platform.getOS()))
			{
				root = entryFileUrl.getPath().substring(1);
				if("true".equals(System.getProperty("debugModeEclipseBuild"))) 
				{
					System.out.printf("\n%-10s: %s\n%-10s: Windows\n%-10s: %s","class", Thread.currentThread().getStackTrace()[1],"OS","root",root);
				}
			}
			else if("linux".equals(Platform.getOS()))
			{
				root = entryFileUrl.getPath();
				if("true".equals(System.getProperty("debugModeEclipseBuild"))) 
				{
					System.out.printf("\n%-10s: %s\n%-10s: Linux\n%-10s: %s","class", Thread.currentThread().getStackTrace()[1],"OS","root",root);
				}
			}
			File windowsApiFile = new File(root, "user-exceptions-windows-xp-api.txt");
			if(windowsApiFile.exists()) //check if file exist then fill the array list if file not found don't throw any exception
			{
				try {
					BufferedReader br = new BufferedReader(new FileReader(windowsApiFile));
					String line=null;
					while((line= br.readLine())!=null)
					{
						line = line.trim();
						if(line.length() > 0 && !line.startsWith("#")) //skip empty lines and # comments
						{
							windowsApiList.add(line);
						}
					}
					br.close();
				}catch(FileNotFoundException e) {
					new AppCOEException(e);
				}catch(IOException e) {
					new AppCOEException(e);
				}
			}
		}
		// listFiles returns null when the include directory is missing or unreadable: no header to mark.
		final File[] include_files = main_include.listFiles();
		if (include_files == null)
			return;
		
		// *************************************************************
		// Prefix POSIX APIs with "PX_" and uITRON APIs with "UX_"
		// *************************************************************
		for (int i = 0; i < inline_array.length; i++)                                         
		{
			// A name is prefixed at most once. The POSIX list is checked first, so if a name
			// appears in both lists it gets "PX_", not "UX_".
			if(posixApiList.contains(inline_array[i])) 
			{
				inline_array[i] = POSIX_PREFIX + inline_array[i];
			}
			else if(uItronApiList.contains(inline_array[i])) 
			{
				 inline_array[i] = UITRON_PREFIX + inline_array[i];
			}
			// Empty entries such as the one in "a;;b" are skipped after prefixing, so they never
			// reach the file search.
			if(!inline_array[i].trim().equals(""))
			{
				InlineCheckFunction(inline_array[i], include_files);
			}
		}
	}
	
	private static final String UITRON_PREFIX = "UX_";
	private static final String POSIX_PREFIX = "PX_";
	private static final String INCLUDE_DIRECTORY_NAME = "include";
			
	/**
	 * InlineCheckGetFileContents
	 * 
	 * Description: Reads the passed file and splits its contents into lines.
	 * 
	 * Param File: Name of file to parse.
	 * Return: Lines of the file, or null if it could not be read.
	 */
	private String[] InlineCheckGetFileContents(File includeFile)
	{
		// The reader decodes the whole stream, so a multi-byte UTF-8 character stays whole.
		char[] b = new char[8];
		final StringBuffer tmp_buf = new StringBuffer(b.length);
		String[] lines;
		try
		{
			final InputStreamReader reader = new InputStreamReader(new FileInputStream(includeFile), ENCODING);
			String inline = new String();
			int i = reader.read(b);
			while (i != -1)
			{
				tmp_buf.delete(0,tmp_buf.length());	//Clear our tmp_buf
				tmp_buf.append(b, 0, i);
				inline += tmp_buf.toString();
				i = reader.read(b);
			}
			reader.close();
			// Splitting on "\n" keeps any '\r' at the end of each line. Trailing empty lines are
			// dropped, so the rewritten file can be shorter than the original.
			lines = inline.split("\n");
			return lines;
		}
		catch (FileNotFoundException e){
			new AppCOEException(e);
		}
		catch (IOException e){
			new AppCOEException(e);
		}	
		return null;
	}
	
	/**
	 * InlineCheckValidateMatch
	 * 
	 * Description: Helper function for InlineCheckFunction, this function will
	 * perform much of the work involved in the validation process of the passed
	 * function string.
	 * 
	 * Param String: Name of function to validate.
	 * Param String[]: All lines of code inside this file.
	 * Param int: Current line being validated.
	 * Return: Positive position for a valid function match, 0 for a #define
	 * match, -1 otherwise.
	 */
	private int InlineCheckValidateMatch(String function_name,
			String[] lines,
			final int index)
	{	
		String check_line = lines[index];
		// Only the first occurrence of function_name in the line is checked. If that occurrence
		// fails the checks, later occurrences are never tried.
		int begin_index = check_line.indexOf(function_name) + function_name.length();
		int position = begin_index;
		if (check_line.length() > begin_index)
		{
			//Ensure the function_name is preceded by a space or starts the line
			int start = check_line.indexOf(function_name) - 1;
			char prev_char = ' '; //Dummy character
			if (start >= 0)
				prev_char = check_line.charAt(start);
			// A tab or '*' before the name does not count as a boundary, so "\tfoo(" and "*foo("
			// return -1.
			if (prev_char == ' ')
			{
				//Now we need to ensure that the next character is '(' or ' '
				char next_char = check_line.charAt(position);
				// After split("\n") a line never contains '\n', so only '(' or ' ' can pass this
				// check.
				if (next_char != '\n' && next_char != '(' && next_char != ' ')
					return -1;
				int lindex = index;
				while (true)
				{	
					if (next_char == '(')
					{
						//Match is acceptable and valid
						return position;
					}
					if (next_char == '\n')
					{
						check_line = lines[lindex++];
						position = 0;
						next_char = check_line.charAt(position);
						continue;
					}
					if (next_char != ' ') 
						break;
					// Post-increment rereads the current character, so the first space is examined
					// twice before the scan moves on.
					next_char = check_line.charAt(position++);
				}
				//Check if this a #define function match
				//This will display the space offset between the function and '#define'
				position = check_line.indexOf("#define");
				if (position == -1)
				{
					return -1;
				}
				position += "#define".length();
				// start now points one past the first character of the name. It is compared with
				// the scan position after "#define" and its following spaces.
				start += 2;
				if (position < start)
				{
					//This is a MACRO define function, so lets confirm it is in format #define[SPACE]FUNCTION NAME
					for (next_char = check_line.charAt(position); next_char == ' '; next_char = check_line.charAt(position++));
					if (position == start)
					{
						//Here we move past the function name and grab the special name of this function
						position += function_name.length();
						for (next_char = check_line.charAt(position); next_char == ' '; next_char = check_line.charAt(position++));
						start = position - 1; 
						for (next_char = check_line.charAt(position); 
								((next_char != '\n' || next_char != '(' || next_char != ' ') && position != check_line.length());
								next_char = check_line.charAt(position++));
						String dst = check_line.substring(start, position);
						// Only the local parameter is reassigned, so the macro's replacement name
						// never reaches the caller.
						function_name = dst;
						//This match is acceptable
						return 0;
					}								
				}
				return -1;
			}
		}
		return -1;
	}
	
	public void WriteInlinedFile(File file, String[] lines)
	{
		try
		{
			String inline = new String();
			for (int z = 0; z < lines.length; z++)
			{
				inline += lines[z];
				inline += '\n';
			}		
			// The file is deleted and recreated rather than truncated. If writing fails after this
			// point, the original header is lost.
			file.delete();	//Delete everything
			final FileWriter writer = new FileWriter(file, Charset.forName(ENCODING), true); //Open & Append
			writer.append(inline);
			writer.close();
		}
		catch (FileNotFoundException e){
			new AppCOEException(e);
		}
		catch (IOException e){
			new AppCOEException(e);
		}	
	}
	
	/**
	 * SetupInlineModifyLine
	 * 
	 * Description: Takes the passed arguments of function, line, and position to
	 * convert the specified function line to its proper inline format.
	 * 
	 * Param String: Function to check.
	 * Param String: Line of code to convert.
	 * Param int: Position of the match.
	 * Return: String converted functional line of code.
	 */
	private String SetupInlineModifyLine(String function_name,
			String line,
			int position)
	{
		String delim = ";";
		boolean trailing_semi = false;
		if (line.trim().endsWith(delim))
			trailing_semi = true;
		// Text after the last ';' is its own element. Without a trailing ';' it is rejoined with
		// no delimiter, so "a;b" stays "a;b".
		String[] splitline = line.split(delim);
		line = "";
		for (int z = 0; z < splitline.length; z++)
		{
			if (z == (splitline.length - 1) && trailing_semi == false)
				delim = "";
			if (splitline[z].contains(function_name))
			{	
				int index = splitline[z].indexOf(function_name) + function_name.length();
				if (splitline[z].length() > index)
				{
					char next_char = splitline[z].charAt(index);
					if (next_char == '\n' || next_char == '(' || next_char == ' ')
					{
						// The marker goes on its own line before the segment, for example "int
						// foo(void);" becomes "OS_INLINE " + LS + "int foo(void);". That line is
						// then written back inside a single array element.
						line += INLINE + LS + splitline[z] + delim; //Place the line in front of the valid line
					}
					else
						line += splitline[z] + delim;
				}
				else
					line += INLINE + LS + splitline[z] + delim; //Place the line in front of the valid line
			}
			else
				line += splitline[z] + delim;
		}
		return line;
	}
	
	/**
	 * InlineCheckFunction
	 * 
	 * Description: Function which performs all of the logical work, and non-
	 * user interface work involved in validating a user-specified inline
	 * function. When checking a function, modifying, if necessary, occurs
	 * as well.
	 * 
	 * Param String: Name of module to inline.
	 * Param File[]: Include files to search for the function.
	 * Return: False if a #define match was found, true otherwise.
	 */
	private boolean InlineCheckFunction (String function_name, File[] include_files)
	{	
		for (int m = 0; m < include_files.length; m++) {
			final String[] lines = InlineCheckGetFileContents(include_files[m]);
			// lines is null if the header could not be read, for example a folder: it is skipped.
			if (lines == null)
				continue;
			for (int y = 0; y < lines.length; y++) {
				// Only the comment-stripped copy is searched. The modification and position checks
				// use the raw line, which can still contain comments.
				final CommentRemover comment_remove = new CommentRemover();
				final String check_line = comment_remove.removeComments(lines[y]);
				if (check_line.length() != 0) {
					if (check_line.contains(function_name)){
						//Now that we know this function matches, let's confirm that
						//this is a valid function call on a single line, meaning, that
						//white-space is not particularly relevant.
						int position = InlineCheckValidateMatch(function_name, lines, y);
						// A positive position means a declaration or call match on this line. A
						// zero position means a #define match and ends the search without changing
						// the file.
						if (position > 0) {
							// A marker on the line before is the one an earlier run placed there.
							if (y > 0 && lines[y - 1].trim().equals(INLINE.trim()))
								return true;
							lines[y] = SetupInlineModifyLine(function_name, lines[y], position);
							if (lines[y].trim().startsWith(INLINE)){
								// This strips one OS_INLINE when the line already began with it,
								// so running again does not stack the markers.
								if (lines[y].trim().substring(INLINE.length()).trim().startsWith(INLINE)){
									lines[y] = lines[y].trim().substring(INLINE.length()); // remove multiple inlines.
								}
							}
							WriteInlinedFile(include_files[m], lines);
							// Only the first qualifying line across all include files is modified.
							// Other declarations of the same name are left untouched.
							return true;
						}
						else if (position == 0) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
}
