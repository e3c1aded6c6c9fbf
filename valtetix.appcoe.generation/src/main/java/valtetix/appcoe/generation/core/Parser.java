/*
 * Scans a C/C++ project for calls to the APIs listed in a bundled .api file, then builds one
 * target source file and a header directory from matching encrypted files under the plug-in's
 * encrypted root. The lists of known APIs and of APIs in use, and the root path, are static, so
 * every Parser instance shares them. Calls must come in order: init sets the root and empties the
 * lists, initApiList fills the known-API list, findUsedApi fills the used list, and generateSource
 * and GenerateIncludes then read both. Lines of pulled-in files go through the same line check, so
 * APIs used only by those files are added too.
 */
package valtetix.appcoe.generation.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;

import valtetix.appcoe.core.encryption.Decrypt;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.core.util.TargetXML;
import valtetix.appcoe.target.TargetActivator;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.osgi.framework.Bundle;

public class Parser {
	private final static String LS = System.getProperty("line.separator");
	private final static String API_DIR = "apis";
	private final static String INCLUDE_DIRECTORY_NAME = "include";
	private final static String SOURCE_DIRECTORY_NAME = "source";
	private final static String HEADER_EXTENSION = "h";
	private final static String MESSAGE_DIALOG_TITLE = "AppCOE Optimized Target Code Generator";

	/**
	 * When the system property debugModeEclipseBuild is "true" this name is empty, so
	 * setEncryptedRoot resolves the bundle root itself rather than a subfolder.
	 */
	private final static String ENCRYPTED_DIRECTORY_NAME = "true".equals(System.getProperty("debugModeEclipseBuild")) ? "" : "encrypted";
	private final static String ENC_FILE_EXTENSION = ".enc";
	private final static String LOCATE_PATH_ERROR =
			"Could not find the source code for that target/version combination."
			+ LS + "Please contact Example Software Labs for assistance.";

	private final static String EMPTY_STRING = "";

	/**
	 * Both lists are static and replaced only by init; entries in used_list are the same objects
	 * as in api_list, never copies.
	 */
	private static LinkedList<ProductSearch> api_list = null;
	private static LinkedList<ProductSearch> used_list = null;

	/**
	 * Absolute file-system path of the encrypted folder; searchDirectories and GenerateIncludes
	 * resolve relative paths against it, so setEncryptedRoot must run before them.
	 */
	private static String root = null;
	private Bundle bundle = TargetActivator.getDefault().getBundle();

	private ICProject proj;
	private TargetXML targetxml;
	private File target_file;
	
	/**
	 * Marker lines inside each decrypted file: generateSource keeps only the text between the
	 * begin and end markers of each region.
	 */
	private static final String OS_TAG_BEGIN_SOURCE = "/* OSTAG: begin source */";
	private static final String OS_TAG_END_SOURCE = "/* OSTAG: end source */";
	private static final String OS_TAG_BEGIN_GLOBAL = "/* OSTAG: begin global */";
	private static final String OS_TAG_END_GLOBAL = "/* OSTAG: end global */";
	
	/**
	 * The banner pieces are written by generateSource in a set order, with each value line between
	 * them padded by adjust.
	 */
	private static String header = 
		"/******************************************************************************/\n" +
		"/*                                                                            */\n" +
		"/*        Copyright (c) " + Calendar.getInstance().get(java.util.Calendar.YEAR) + " Example Software Labs, Inc.                      */\n" +
		"/*                                                                            */\n" +
		"/* PROPRIETARY RIGHTS of Example Software Labs  are involved in the           */\n" +
		"/* subject matter of this material.  All manufacturing, reproduction,         */\n" +
		"/* by the license agreement.  The recipient of this software implicitly       */\n" +
	    "/* accepts the terms of the license.                                          */\n" +
		"/*                                                                            */\n" +
		"/* For information please contact,                                            */\n" +
		"/*                                                                            */\n" +
		"/*              Example Software Labs                                         */\n" +
		"/*              Example Office Park Suites                                    */\n" +
		"/*              100 Example Road                                              */\n" +
		"/*              Exampletown, ST 00000                                         */\n" +
		"/*              Tel:    (555) 555 - 0100                                      */\n" +
		"/*              Email:  info@vend.example                                     */\n" +
		"/*              Web:    www.vend.example                                      */\n" +
		"/*                                                                            */\n" +
		"/******************************************************************************/\n";
	private static String filenamehdr = 
		"/******************************************************************************/\n" +
		"/*                                                                            */\n" +
		"/* FILE NAME                                                                  */\n" +
		"/*                                                                            */\n";
	private static String releasehdr =
		"/*                                                                            */\n" +
		"/* RELEASE                                                                    */\n" +
		"/*                                                                            */\n";
	private static String lastrevhdr =
		"/*                                                                            */\n" +
		"/* BUILD OF LAST REVISION                                                     */\n" +
		"/*                                                                            */\n";
	private static String datehdr =
		"/*                                                                            */\n" +
		"/* DATE MODIFIED                                                              */\n" +
		"/*                                                                            */\n";
	private static String componenthdr =
		"/*                                                                            */\n" +
		"/* COMPONENT                                                                  */\n" +
		"/*                                                                            */\n";
	private static String authorhdr =
		"/*                                                                            */\n" +
		"/* LAST EDITED BY                                                             */\n" +
		"/*                                                                            */\n";
	private static String end =
		"/*                                                                            */\n" +
		"/******************************************************************************/\n\n";
	private static final String OS_FOOTER =
			"/******************************************************************************/" + LS +
			"/*                           End of File                                      */" + LS +
			"/******************************************************************************/" + LS;
	private static final String INCLUDE_HEADER = "#include \"";
	private static final String INCLUDE_FOOTER = "\"" + LS;

	public Parser(ICProject proj) {
		this.proj = proj;
		targetxml = TargetXML.getInstance();	
	}

	/**
	 * Initializes global lists and set root
	 */
	public void init() {
		// The root is set before the lists are reset, so a failed bundle lookup still leaves
		// usable empty lists.
		this.setEncryptedRoot();

		api_list = new LinkedList<ProductSearch>();
		used_list = new LinkedList<ProductSearch>();
	}

	/**
	 * generate Source code for follow the appropriate target/target_version
	 * combination of os_[target]_src.c
	 * 
	 * @param monitor
	 * @param Product
	 * @param Version
	 * @param target_dir
	 */
	public void generateSource(SubProgressMonitor monitor, String Product,
			String Version, File target_dir) {

		//      Initialize strings
		String outstring = EMPTY_STRING;
		String includes = EMPTY_STRING;
		String global = EMPTY_STRING;

		//      Initialize vars
		boolean tagging_error = false;
		int index = -1;
		int end_index = -1;

		AppCOEPreferences prefs = new AppCOEPreferences(this.proj.getProject());

		// Output goes to target_dir/source/, under the file name TargetXML gives for the product
		// and version.
		target_file = new File(new File(target_dir,
				File.separatorChar + SOURCE_DIRECTORY_NAME + File.separatorChar),
				targetxml.getTargetFileName(Product, Version));
		try {
			//Remove the previous version
			target_file.delete();
			// One unit per used entry plus one for the final write step.
			monitor.beginTask("Generating Source Files", used_list.size() + 1);

			for (int i = 0; i < used_list.size(); i++) {
				ProductSearch pSearchItem = used_list.get(i);
				// An entry that shares its file with an earlier used entry is skipped, so that file
				// is emitted only once.
				boolean shared = false;
				// Scans all earlier entries, so n used entries cost about n squared over two
				// filename comparisons.
				for (int x = 0; x < i; x++)
					if (used_list.get(x).filename.equals(pSearchItem.filename))
						shared = true;
				// Entries for other products add nothing but still report one unit of progress
				// below.
				if (Product.equals(pSearchItem.product)) {

					// Paths are tried in order; the first one holding the file wins through the
					// break further down.
					for (int path_index = 0; path_index < pSearchItem.paths.length; path_index++) {
						if (!shared) {

							// Searches the whole tree under the path for the file name plus
							// ".enc", ignoring case.
							File file = this.findFilePath(
									pSearchItem.paths[path_index],
									pSearchItem.filename
											+ Parser.ENC_FILE_EXTENSION);
							if (file != null) {

								if (monitor.isCanceled()) {
									throw new OperationCanceledException();
								}
								Decrypt dec = new Decrypt();
								String inline = dec.decrypt_file(file);
								String[] array = inline.split("\n");
								inline = EMPTY_STRING;

								// Lines before index 47 are dropped. Preprocessor include lines
								// are removed; every other line is checked for APIs, and since the
								// outer loop re-reads used_list.size() each pass, entries added
								// here are processed later in the same loop.
								for (int x = 47; x < array.length; x++) {
									String line = array[x];
									if (!line.startsWith("#")
											|| !line.substring(1).trim()
													.startsWith("include")) {
										this.checkLine(line);
										inline += (line + "\n");
									}
								}
								// The global region is the text between the end of the begin
								// marker and the start of the end marker, markers excluded.
								index = inline.indexOf(OS_TAG_BEGIN_GLOBAL);
								if (index != -1)
								{
									end_index = inline.indexOf(OS_TAG_END_GLOBAL);
									if (end_index != -1)
									{
										global = inline.substring(index + OS_TAG_BEGIN_GLOBAL.length(), end_index);
									}
									else
									{
										global = EMPTY_STRING;
										// A begin marker without an end marker makes the source
										// extraction below be skipped, so the whole file text is
										// kept.
										tagging_error = true;
									}
								}
								if (!tagging_error) {
									index = inline.indexOf(OS_TAG_BEGIN_SOURCE);
									if (index != -1)
									{
										end_index = inline.indexOf(OS_TAG_END_SOURCE);
										if (end_index != -1)
										{
											// If either source marker is missing, inline keeps the
											// whole file text.
											inline = inline.substring(index + OS_TAG_BEGIN_SOURCE.length(), end_index);
										}
									}
								}
								// Globals go in front of everything gathered so far, sources at
								// the end: after files A and B with globals gA, gB and sources sA,
								// sB the result is gB + gA + sA + sB.
								outstring = global + outstring + inline;
								// Reset so the next file does not reuse this file's global text or
								// marker positions.
								global = EMPTY_STRING;
								inline = EMPTY_STRING;
								index = -1;
								end_index = -1;
								break;
							}
						}
					}
				}
				monitor.worked(1);
			}

			// The project's saved target and version decide which include lines head the file.
			String retrieved_target_name = prefs.getSetting("Target");
			String retrieved_version_name = prefs.getSetting("Version");

			// A match with the saved settings gives a single include; otherwise os_target.h comes
			// first, posix_interface.h follows for the two POSIX-style products, and the product's
			// own include is last.
			if (retrieved_target_name.equals(Product)
					&& retrieved_version_name.equals(Version)) {
				includes = INCLUDE_HEADER
						+ targetxml.getIncludeName(retrieved_target_name,
								retrieved_version_name) + INCLUDE_FOOTER;
			} else {
				includes = INCLUDE_HEADER + "os_target.h" + INCLUDE_FOOTER;
				if ("QNX_INTERFACE".equals(Product)
						|| "RTLINUX_INTERFACE".equals(Product))
					includes += INCLUDE_HEADER + "posix_interface.h"
							+ INCLUDE_FOOTER;

				includes += INCLUDE_HEADER
						+ targetxml.getIncludeName(Product, Version)
						+ INCLUDE_FOOTER;
			}
			// The source folder may not exist yet.
			target_file.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(target_file, true);
			writer.write(header);
			writer.write(filenamehdr);
			// adjust pads each value line so its closing comment marker lines up with the banner.
			writer.write(adjust("/*          " + target_file.getName()));
			writer.write(authorhdr);
			writer.write(adjust("/*          Jane Doe"));
			writer.write(datehdr);
			writer.write(adjust("/*          " + Calendar.getInstance().getTime()));
			writer.write(end);
			// Final layout: banner, include lines, gathered code, then the footer.
			writer.write(includes + outstring + OS_FOOTER);
			writer.close();
			
			monitor.worked(1);
			monitor.done();
		} catch (IOException e) {
			new AppCOEException(e);
		} catch (CoreException e) {
			new AppCOEException(e);
		}
	}

	/**
	 * Generates the include (*.h) files from the target/target_version
	 * 
	 * @param Product
	 * @param Version
	 * @param target_dir
	 */
	public void GenerateIncludes(String Product, String Version, File target_dir) 
	{
		LinkedList<String> paths = null;
		// Every header path is copied into the same target_dir/include folder.
		File to_main_include = new File(target_dir, File.separatorChar
				+ INCLUDE_DIRECTORY_NAME);

		// An empty product copies the plain include directory
		if ("".equals(Product)) {
			paths = new LinkedList<String>();
			paths.add(File.separatorChar + INCLUDE_DIRECTORY_NAME);
		} else {
			paths = targetxml.getIncludePaths(Product, Version);
		}

		// A null or empty path list copies nothing.
		if (paths != null && !paths.isEmpty()) {

			// The filter passes only the extension "h" to FileUtil.
			String[] filter = { HEADER_EXTENSION };
			FileUtil copier = new FileUtil(filter);

			for (int i = 0; i < paths.size(); i++) {
				// Each relative path is resolved against the encrypted root before copying.
				copier.decryptCopyDirectory(new File(Parser.root, paths.get(i)),
						to_main_include);
			}
		}
	}

	/**
	 * @return the names of the APIs found in use
	 */
	public String[] getUsedAPI() {
		// Names come back in the order the APIs were first found.
		String[] ret_list = new String[used_list.size()];
		for (int i = 0; i < used_list.size(); i++) {
			ret_list[i] = used_list.get(i).name;
		}
		return ret_list;
	}

	/**
	 * Shows an information dialog with the given message
	 * 
	 * @param message
	 */
	private void showMessage(String message) {
		MessageDialog.openInformation(null,
				Parser.MESSAGE_DIALOG_TITLE, message);
	}

	/**
	 * Find the api in the source code or header file <br>
	 * and put on used list
	 * 
	 */
	public void findUsedApi() {

		if (this.proj.exists()) {
			IProject project = this.proj.getProject();
			// Only the used list is cleared; the known-API list stays loaded for this and later
			// scans.
			Parser.used_list.clear();

			try {
				// Returning true from visit makes the walk go on into every folder's children.
				project.accept(new IResourceProxyVisitor() {

					private static final String HH_EXTENSION = ".hh";
					private static final String H_EXTENSION = ".h";
					private static final String CC_EXTENSION = ".cc";
					private static final String CPP_EXTENSION = ".cpp";
					private static final String C_EXTENSION = ".c";

					/**
					 * {@inheritDoc}
					 */
					public boolean visit(IResourceProxy proxy)
							throws CoreException {
						if (proxy.getType() == IResource.FILE) {
							// Suffix checks on the name alone; ".cc" and ".hh" need their own
							// tests since they do not end with ".c" or ".h".
							if (proxy.getName().endsWith(C_EXTENSION)
									|| proxy.getName().endsWith(CPP_EXTENSION)
									|| proxy.getName().endsWith(CC_EXTENSION)
									|| proxy.getName().endsWith(H_EXTENSION)
									|| proxy.getName().endsWith(HH_EXTENSION)) {
								checkFile((IFile) proxy.requestResource());
							}
						}
						return true;
					}
				}, IResource.NONE);
			} catch (CoreException e) {
				new AppCOEException(e);
			}
		}
	}

	/**
	 * Load the production find in the file *.api in the plugin package to the
	 * api_list<br>
	 * This api_list is used to find the api used in the source code
	 * 
	 * @param product
	 * @param apiFileName
	 */
	public void initApiList(String product, LinkedList<String> product_paths, String apiFileName) {

		// One array of resolved folders is shared by every entry read from this .api file.
		File[] dirs = searchDirectories(product_paths);

		try {
			// The .api file is read from the plug-in bundle's apis folder.
			URL entry = bundle.getEntry("/" + Parser.API_DIR + "/" + apiFileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(entry.openStream()));
			String line = null;
			// Each line starting with "#" names a file, and the line after it names the API: "#
			// foo.c" followed by "foo_api" gives an entry with file "foo.c" and name "foo_api".
			// Other lines are skipped.
			while ((line = br.readLine()) != null) {
				if (line.trim().startsWith("#")) {
					String apiName = br.readLine().trim();
					api_list.add(new ProductSearch(product, line.substring(1).trim(), apiName, dirs));
				}
			}
		} catch (FileNotFoundException e) {
			new AppCOEException(e);
		} catch (IOException e) {
			new AppCOEException(e);
		}
	}

	/**
	 * Resolves the search paths against the encrypted root
	 * 
	 * @return the directories to search
	 * 
	 */
	private static File[] searchDirectories(LinkedList<String> search_paths) {

		// A null search path leaves a null slot at the same index.
		File[] dirs = new File[search_paths.size()];
		
		for (int i = 0; i < search_paths.size(); i++) {
			if (search_paths.get(i) != null)
				dirs[i] = new File(Parser.root, search_paths.get(i));
		}
		return dirs;
	}

	/**
	 * Check a C or C++ source file (includes headers) for API usage. The
	 * visitor tells them by their extension: the served CDT model can't.
	 * 
	 * @param file
	 */
	private void checkFile(IFile file) {
		InputStream stream = null;

		try {
			// The file's lines are fed to checkLine in file order, as the comment stripping below
			// needs.
			stream = file.getContents();
			BufferedReader in = new BufferedReader(new InputStreamReader(stream));
			String line = in.readLine();
			while (line != null) {
				checkLine(line);
				line = in.readLine();
			}
			in.close();
			stream.close();
		} catch (CoreException e) {
			new AppCOEException(e);
		} catch (IOException e) {
			new AppCOEException(e);
		}
	}

	/***************************************************************************
	 * 
	 * processes a line to see if it contains an API
	 * 
	 * @param line
	 * 
	 ***************************************************************************/
	private void checkLine(String line) throws CoreException 
	{
		CommentRemover comment_remove = new CommentRemover();
		// CommentRemover keeps its block-comment flag in a static field, so a comment opened on
		// one line blanks the following lines until it closes.
		String check_line = comment_remove.removeComments(line);
		
		// Lines that are blank or only a comment match nothing.
		if(check_line.length() == 0)
		{
			return;
		}

		// Each known API is tested against the comment-free line, ignoring case.
		for (int i = 0; i < api_list.size(); i++) 
		{
			ProductSearch search = api_list.get(i);

			if (check_line.toLowerCase().contains(search.name.toLowerCase()))
			{
				// Only the first occurrence is judged: for name "OS_Wait", the line "OS_Wait(x);"
				// gives index 7 and next char '(', so it counts, while "OS_Wait_All(x);
				// OS_Wait(y);" stops at '_' and is not counted.
				int index = check_line.toLowerCase().indexOf(
						search.name.toLowerCase())
						+ search.name.length();

				// The name may end exactly at the end of the line
				if(check_line.length() > index)
				{
					//Make sure it is the whole API being found
					char next_char = check_line.charAt(index);
					// Only these characters may follow a whole API name; a letter, digit or
					// underscore means a longer identifier.
					if (next_char == '/' || next_char == '\n' || next_char == '('
							|| next_char == ' ' || next_char == ';'
							|| next_char == ')' || next_char == ',') {
						AddToUsedList(search);
					}
				}
				else
				{
					// if the line ends with the search string, it isn't part of
					// a larger string, so we should include it
					AddToUsedList(search);
				}
			}
		}
	}

	/**
	 * Adds an entry once; repeated matches of the same API across lines or files leave the list
	 * unchanged.
	 */
	private void AddToUsedList(ProductSearch search) {
		// Relies on object identity because ProductSearch defines no equals. The entry is shared
		// with api_list, so it is kept as it is for a later scan; generateSource emits a file that
		// several used entries share only once.
		if (!used_list.contains(search)) {
			used_list.add(search);
		}
	}

	/**
	 * Find the file path from the root directory
	 * 
	 * @param in
	 * @param name
	 * @return
	 */
	private File findFilePath(File in, String name) {
		// Check if the file is a directory
		if (in.isDirectory()) {
			// Child names only; each is joined to the folder before recursing.
			String[] subs = in.list();

			// An empty folder falls through to the final null.
			if (subs.length > 0) {
				for (int i = 0; i < subs.length; i++) {
					// A bare child name is compared with the folder and its parent so that self or
					// parent entries are not searched again.
					File f2 = new File(subs[i]);

					if (!f2.equals(in) && !f2.equals(in.getParentFile())) {

						File return_path = findFilePath(new File(in, subs[i]),
								name);
						if (return_path != null)
							return return_path;
					}
				}
				return null;
			}
		} else {
			String comp = in.getName();
			// A plain file matches by name alone, ignoring case, wherever it sits in the tree.
			if (comp.compareToIgnoreCase(name) == 0) {
				return in;
			}
		}
		return null;
	}

	/**
	 * Sets the root for the encoded files. This is the path of the folder in
	 * the plug-in structure.
	 */
	private void setEncryptedRoot() {
		if (proj.exists()) {
			// FileLocator.toFileURL turns the bundle entry into a file URL whose path gives the
			// folder on disk.
			URL entry = bundle.getEntry("/" + Parser.ENCRYPTED_DIRECTORY_NAME);
			URL encryptedEntryFileUrl = null;

			try {
				encryptedEntryFileUrl = FileLocator.toFileURL(entry);
			} catch (IOException e) {
				new AppCOEException(e);
				this.showMessage(Parser.LOCATE_PATH_ERROR);
			}

			if ("win32".equals(Platform.getOS())) {
				// On Windows a file URL path starts with a slash before the drive, so
				// "/C:/plugins/x/" becomes "C:/plugins/x/".
				Parser.root = encryptedEntryFileUrl.getPath().substring(1);
				if ("true".equals(System.getProperty("debugModeEclipseBuild"))) { 
					// Prints the calling frame, the OS and the root for debugging.
					System.out.printf("\n%-18s: %s\n%-18s: Windows\n%-18s: %s\n",
							"class", Thread.currentThread().getStackTrace()[1],
							"OS", "root", Parser.root);
				}
			} else if ("linux".equals(Platform.getOS())) {
				// On Linux the path is used as it is; on any other OS root keeps its earlier
				// value.
				Parser.root = encryptedEntryFileUrl.getPath();
				if ("true".equals(System.getProperty("debugModeEclipseBuild"))) { 
					System.out.printf("\n%-18s: %s\n%-18s: Linux\n%-18s: %s\n",
							"class", Thread.currentThread().getStackTrace()[1],
							"OS", "root", Parser.root);
				}
			}
		}
	}

	/**
	 * Setup Inlines for components with an INLINE argument, This method calls
	 * the class that does the parse
	 * 
	 * @param target
	 */
	public void SetupInlines(File target) {
		// All inline parsing lives in SetupInlines; this method only passes it the project and
		// target.
		SetupInlines inlines = new SetupInlines(this.proj, target);
		inlines.InitiateSetupInlines();
	}

	/***************************************************************************
	 * 
	 * method for building header uniform for all APPCOE files
	 * 
	 * @param string
	 *            header string
	 * @return
	 * 
	 ***************************************************************************/
	private String adjust(String str) {
		int x = str.length();
		while (x < 78) {
			str += (" ");
			x++;
		}
		str += ("*/\n");
		return str;
	}

	/**
	 * Convert file to string
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	protected String convertFileToString(File fileName) throws IOException {
		// Reads line by line, so any line ending becomes "\n" and the last line always gets one.
		String line;
		BufferedReader stream;

		stream = new BufferedReader(new FileReader(fileName));
		StringBuffer inString = new StringBuffer("");
		line = stream.readLine();
		while (line != null) {
			inString.append(line + "\n");
			line = stream.readLine();
		}

		stream.close();

		return inString.toString();
	}

}
