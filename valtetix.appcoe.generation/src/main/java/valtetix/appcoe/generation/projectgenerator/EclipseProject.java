/*
 * Generates build-configuration files for a workspace project in the inherited destination
 * directory dest_path. modifyAndCopyFile parses a template from a URL into a DOM and runs six
 * XPath-driven edits in a fixed order. The edits fill in compiler flags, defined symbols, include
 * paths, source entries, libraries and library paths from the superclass's lists and the project
 * preferences. It then writes the tree out as .cproject and substitutes the project name into the
 * written text. updateAndCopyFile re-serializes the project's .project with every nature whose
 * text contains 'appcoe' removed, while updateAndCopyFileAppcoeProject re-serializes it unchanged.
 */
package valtetix.appcoe.generation.projectgenerator;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EclipseProject extends Project {

	/**
	 * Project-specific settings created once in the constructor; its OS_ARCHITECTURE value decides
	 * whether compiler flags drop or gain -m32 and how OS_CPU_64BIT is defined.
	 */
	private AppCOEPreferences pref;
	
	public EclipseProject(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
		pref = new AppCOEPreferences(project);
	}

	/**
	 * Modifies the .cproject file based on project properties.
	 * @param file
	 */
	protected void modifyAndCopyFile(URL file, String targetOS) throws AppCOEException {
		
		// The output is always named .cproject, whatever template the URL points at;
		// LuminocityProject passes a .cdtbuild template here and still gets a .cproject file.
		String fileName = ".cproject";
		
		try {
			// Create a factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			
			// Use the factory to create one or more DocumentBuilder objects.
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// Use the DocumentBuilder parse() method to parse an XML file and return a Document object.
			Document dom = db.parse(file.openStream());
			// One XPath object serves all six edits; each helper resets it before compiling its
			// own expression.
			XPath xPath = XPathFactory.newInstance().newXPath();
			
			//Add Defined Flags.
			String exp = "//option[@valueType='string']";
			// All six edits change only the in-memory tree and must finish before it is written;
			// each picks its targets with its own expression, so none of them depends on another's
			// additions.
			addDefinedFlags(dom, xPath, exp);
			
			//Add Defined symbols
			exp = "//option[@valueType='definedSymbols']";
			addDefinedSymbols(dom, xPath, exp);
			
			//Add include paths
			exp = "//option[@valueType='includePath']";
			addIncludeEntries(dom, xPath, exp);
			
			//Add source entries paths
			exp = "//sourceEntries";
			addSourceEntries(dom, xPath, exp);

			//add lib's
			exp = "//option[@valueType='libs']";
			addLibEntries(dom, xPath, exp);
			
			
			//add lib paths
			exp = "//option[@valueType='libPaths']";
			addLibPathEntries(dom, xPath, exp);
			
			FileOutputStream fos = new FileOutputStream(dest_path + FS + fileName);
			try {
				OutputFormat format =new OutputFormat("xml", "UTF-8", false);
				// Only the root element is serialized below, so the document's first child is
				// written out separately as a processing instruction, using its name as the target
				// and its value as the data; this expects the template to begin with a processing
				// instruction before the root.
				Node firstChild = dom.getFirstChild();
				
			      format.setIndenting(true);
			      // A line width of zero turns off line wrapping, so long attribute values such as
			      // flag lists stay on one line.
			      format.setLineWidth(0);
			      format.setPreserveSpace(true);
				XMLSerializer output =new XMLSerializer(fos,format);
				output.processingInstruction(firstChild.getNodeName(), firstChild.getNodeValue());
				output.serialize(dom.getDocumentElement());
				
				fos.close();
			} catch (IOException e) {
				throw new AppCOEException(e);
			}
			
			// Replace the project name placeholder in the written file
			BufferedReader br;
			// The placeholder is replaced as plain text after writing, so it is found in attribute
			// values and text alike; the whole file is read into memory before it is overwritten.
			br = new BufferedReader(new FileReader(dest_path + FS + fileName));
			ArrayList<String> lines = new ArrayList<String>();
		    String line = null;
		    while ((line = br.readLine()) != null) {
			    	// For a project named demo, a line containing value="__AFNAME__/src" becomes
			    	// value="demo/src".
			    	lines.add(line.replace("__AFNAME__", project.getName()));
		    }
		    br.close();
		    
		    // Opening the PrintWriter truncates the file, and println ends each line with the
		    // platform line separator.
		    PrintWriter pw = new PrintWriter(dest_path + FS + fileName);
		    for(String writable : lines){
		    		pw.println(writable);
		    }
		    pw.close();
		    
		} catch (FileNotFoundException e1) {
			throw new AppCOEException(e1);
		} catch (DOMException e1) {
			throw new AppCOEException(e1);
		} catch (SAXException e1) {
			throw new AppCOEException(e1);
		} catch (IOException e1) {
			throw new AppCOEException(e1);
		} catch (ParserConfigurationException e) {
			throw new AppCOEException(e);
		}
	}

	/**
	 * Rewrites the value attribute of every string-typed option to match the architecture setting.
	 * For "64-bit" the value is split on single spaces and rebuilt without any token equal to
	 * -m32, so "-O0 -m32 -g" becomes "-O0 -g". For any other setting, " -m32" is appended when
	 * absent, so "-O2" becomes "-O2 -m32". The final trim removes the trailing space left by the
	 * rebuild.
	 */
	private void addDefinedFlags(Document dom, XPath xPath, String exp) {
		try {
			// Use xpath to search for the matching nodes
			xPath.reset();
			XPathExpression xPathExpression;
			xPathExpression = xPath.compile(exp);

			NodeList nodeList = (NodeList) xPathExpression.evaluate(dom,XPathConstants.NODESET);
			for(int i=0; i<nodeList.getLength(); i++){
				
				String temp = nodeList.item(i).getAttributes().getNamedItem("value").getNodeValue();
				if(pref.getSetting("OS_ARCHITECTURE").equals("64-bit")){
					if(temp.contains("-m32")){
						String[] flags = temp.split(" ");
						temp = new String();
						for(String flag : flags){
							if(!flag.trim().equals("-m32")){
								temp += flag + " ";
							}
						}
					}
				} else{
					if(!temp.contains("-m32")){
						temp += " -m32";
					}
				}
				
				nodeList.item(i).getAttributes().getNamedItem("value").setNodeValue(temp.trim());
			}
			
		} catch (XPathExpressionException e1) {
			new AppCOEException(e1);
		} catch (DOMException e) {
			new AppCOEException(e);
		}
	}
	
	
	/**
	 * Appends one listOptionValue with builtIn="false" per entry of getSymbols to every
	 * definedSymbols option, after any values already there. The name before the first '=' picks
	 * the value. OS_HOST has OS_TRUE switched to OS_FALSE, so "OS_HOST=OS_TRUE" becomes
	 * "OS_HOST=OS_FALSE". OS_CPU_64BIT is rebuilt from the architecture setting. OS_LIB_BUILD and
	 * OS_TARGET still get an element, but with an empty value, and any other entry is copied as
	 * is.
	 */
	private void addDefinedSymbols(Document dom, XPath xPath, String exp) {
		// getOwnerDocument on the root returns dom itself; new nodes must be created by that
		// document to be appended into it.
		Document owner = dom.getDocumentElement().getOwnerDocument();
		try {
			// Use xpath to search for the matching nodes
			xPath.reset();
			XPathExpression xPathExpression;
			xPathExpression = xPath.compile(exp);

			NodeList nodeList = (NodeList) xPathExpression.evaluate(dom,XPathConstants.NODESET);
			ArrayList<String> symbols = getSymbols();
			for(int i=0; i<nodeList.getLength(); i++){
				
				Node node = nodeList.item(i);
				
				for(String opt : symbols){
					String prefix[] = opt.split("=");
					Element elementLOV = owner.createElement("listOptionValue");
					Attr builtInAttr = owner.createAttribute("builtIn");
					Attr valueAttr = owner.createAttribute("value");
					
					builtInAttr.setNodeValue("false");
					
					// An entry without '=' splits into a one-element array holding the whole
					// string, so it is copied verbatim unless it equals one of the names checked
					// here.
					if(prefix[0].equals("OS_HOST")){
						valueAttr.setNodeValue(opt.replace("OS_HOST=OS_TRUE", "OS_HOST=OS_FALSE"));
					} else if(prefix[0].equals("OS_CPU_64BIT")){
						if(pref.getSetting("OS_ARCHITECTURE").equals("64-bit")){
							valueAttr.setNodeValue("OS_CPU_64BIT=OS_TRUE");
						} else{
							valueAttr.setNodeValue("OS_CPU_64BIT=OS_FALSE");
						}
					}else if(prefix[0].equals("OS_LIB_BUILD")){
						valueAttr.setNodeValue("");
					}else if(prefix[0].equals("OS_TARGET")){
						valueAttr.setNodeValue("");
					} else{
						valueAttr.setNodeValue(opt);
					}
					elementLOV.setAttributeNode(builtInAttr);
					elementLOV.setAttributeNode(valueAttr);
	
					node.appendChild(elementLOV);
				}
			}
			
		} catch (XPathExpressionException e1) {
			new AppCOEException(e1);
		} catch (DOMException e) {
			new AppCOEException(e);
		}
	}
	
	/**
	 * Replaces the contents of every sourceEntries element with one entry element per path from
	 * getSourcePaths, each using the path as its name, kind="sourcePath" and flags
	 * "VALUE_WORKSPACE_PATH|RESOLVED". Template entries are discarded first, so an empty path list
	 * leaves the element empty.
	 */
	private void addSourceEntries(Document dom, XPath xPath, String exp) {
		Document owner = dom.getDocumentElement().getOwnerDocument();
		try {
			// Use xpath to search for the matching nodes
			xPath.reset();
			XPathExpression xPathExpression;
			xPathExpression = xPath.compile(exp);

			NodeList nodeList = (NodeList) xPathExpression.evaluate(dom,XPathConstants.NODESET);
			ArrayList<String> sourceEntries = getSourcePaths();
			for(int i=0; i<nodeList.getLength(); i++){
				
				Node node = nodeList.item(i);
				NodeList children = node.getChildNodes();
				// Remove from the end, since the child list is live
				for(int j=children.getLength()-1; j>=0; j--){
					Node childNode = children.item(j);
					node.removeChild(childNode);
				}
				
				for(String opt : sourceEntries){
					Element entryElement = owner.createElement("entry");
					Attr flagsAttr = owner.createAttribute("flags");
					Attr kindAttr = owner.createAttribute("kind");
					Attr nameAttr = owner.createAttribute("name");
					
					flagsAttr.setNodeValue("VALUE_WORKSPACE_PATH|RESOLVED");
					kindAttr.setNodeValue("sourcePath");
					nameAttr.setNodeValue(opt);
					
					entryElement.setAttributeNode(flagsAttr);
					entryElement.setAttributeNode(kindAttr);
					entryElement.setAttributeNode(nameAttr);
					
					node.appendChild(entryElement);
				}
				
			}
			
		} catch (XPathExpressionException e1) {
			new AppCOEException(e1);
		} catch (DOMException e) {
			new AppCOEException(e);
		}
	}
	
	/**
	 * Adds one listOptionValue per library name to every libs option, inserting each before the
	 * option's original first child, which is captured before the loop. New names therefore
	 * precede existing values and keep their list order: libs [a, b] over an existing [x] give a,
	 * b, x. When the option has no children the reference is null and insertBefore appends.
	 */
	private void addLibEntries(Document dom, XPath xPath, String exp) {
		Document owner = dom.getDocumentElement().getOwnerDocument();
		try {
			// Use xpath to search for the matching nodes
			xPath.reset();
			XPathExpression xPathExpression;
			xPathExpression = xPath.compile(exp);

			NodeList nodeList = (NodeList) xPathExpression.evaluate(dom,XPathConstants.NODESET);
			ArrayList<String> libs = getLibraryNames();
			for(int i=0; i<nodeList.getLength(); i++){
				
				Node node = nodeList.item(i);
				Node refChild = node.getFirstChild();
				for(String opt : libs){
					
					Element elementLOV = owner.createElement("listOptionValue");
					Attr builtInAttr = owner.createAttribute("builtIn");
					Attr valueAttr = owner.createAttribute("value");
					
					builtInAttr.setNodeValue("false");
					valueAttr.setNodeValue(opt);
					elementLOV.setAttributeNode(builtInAttr);
					elementLOV.setAttributeNode(valueAttr);
	
					node.insertBefore(elementLOV, refChild);

				}
			}
			
		 } catch (XPathExpressionException e1) {
			new AppCOEException(e1);
		} catch (DOMException e) {
			new AppCOEException(e);
		}
	}
	
	/**
	 * Adds workspace-relative library search paths to every libPaths option, but does nothing when
	 * OS_OPTIMIZED is OS_TRUE. Slashes become ${DirectoryDelimiter}, and ${workspace_loc} is
	 * prefixed, with a delimiter between them unless the path already starts with one. The result
	 * is wrapped in double quotes, so both "proj/lib" and "/proj/lib" give
	 * ${workspace_loc}${DirectoryDelimiter}proj${DirectoryDelimiter}lib.
	 */
	private void addLibPathEntries(Document dom, XPath xPath, String exp) {
		Document owner = dom.getDocumentElement().getOwnerDocument();
		// Preferences are read anew here rather than taken from the field.
		AppCOEPreferences pref = new AppCOEPreferences(project);
		if(!pref.getSetting("OS_OPTIMIZED").equals("OS_TRUE")){
		try {
			// Use xpath to search for the matching nodes
			xPath.reset();
			XPathExpression xPathExpression;
			xPathExpression = xPath.compile(exp);

			NodeList nodeList = (NodeList) xPathExpression.evaluate(dom,XPathConstants.NODESET);
			ArrayList<String> libPaths = getLibraryPaths();
			for(int i=0; i<nodeList.getLength(); i++){
								
				Node node = nodeList.item(i);
				for(String opt : libPaths){
					opt = opt.replace("/","${DirectoryDelimiter}");
					
					if(opt.startsWith("${DirectoryDelimiter}")){
						opt = "\"${workspace_loc}" + opt + "\"";
					} else{
						opt = "\"${workspace_loc}${DirectoryDelimiter}" + opt + "\"";
					}
					
					Element elementLOV = owner.createElement("listOptionValue");
					Attr builtInAttr = owner.createAttribute("builtIn");
					Attr valueAttr = owner.createAttribute("value");
					
					builtInAttr.setNodeValue("false");
					valueAttr.setNodeValue(opt);
					elementLOV.setAttributeNode(builtInAttr);
					elementLOV.setAttributeNode(valueAttr);
	
					node.appendChild(elementLOV);
				}
			}
			
		} catch (XPathExpressionException e1) {
			new AppCOEException(e1);
		} catch (DOMException e) {
			new AppCOEException(e);
		}
		}
	}
	
	/**
	 * Appends one quoted include path per entry of getIncludePaths to every includePath option,
	 * converting slashes to ${DirectoryDelimiter} as for library paths. The base depends on
	 * OS_OPTIMIZED: OS_TRUE gives ${ProjDirPath}, and anything else gives ${workspace_loc}. For
	 * example, "inc" becomes ${ProjDirPath}${DirectoryDelimiter}inc in quotes when optimized.
	 */
	private void addIncludeEntries(Document dom, XPath xPath, String exp) {
		Document owner = dom.getDocumentElement().getOwnerDocument();
		try {
			// Use xpath to search for the matching nodes
			xPath.reset();
			XPathExpression xPathExpression;
			xPathExpression = xPath.compile(exp);

			NodeList nodeList = (NodeList) xPathExpression.evaluate(dom,XPathConstants.NODESET);
			ArrayList<String> includePaths = getIncludePaths();
			for(int i=0; i<nodeList.getLength(); i++){
				
				Node node = nodeList.item(i);
				for(String opt : includePaths){
					opt = opt.replace("/","${DirectoryDelimiter}");
					AppCOEPreferences pref = new AppCOEPreferences(project);
					if(pref.getSetting("OS_OPTIMIZED").equals("OS_TRUE"))
					{
					if(opt.startsWith("${DirectoryDelimiter}")){
						opt = "\"${ProjDirPath}" + opt + "\"";
					} else{
						opt = "\"${ProjDirPath}${DirectoryDelimiter}" + opt + "\"";
					  }
					}
					else
					{
						if(opt.startsWith("${DirectoryDelimiter}")){
							opt = "\"${workspace_loc}" + opt + "\"";
						} else{
							opt = "\"${workspace_loc}${DirectoryDelimiter}" + opt + "\"";
						}
					}
					
					Element elementLOV = owner.createElement("listOptionValue");
					Attr builtInAttr = owner.createAttribute("builtIn");
					Attr valueAttr = owner.createAttribute("value");
					
					builtInAttr.setNodeValue("false");
					valueAttr.setNodeValue(opt);
					elementLOV.setAttributeNode(builtInAttr);
					elementLOV.setAttributeNode(valueAttr);
					
					node.appendChild(elementLOV);
				}
				
			}
			
		} catch (XPathExpressionException e1) {
			new AppCOEException(e1);
		} catch (DOMException e) {
			new AppCOEException(e);
		}
	}
	
	/**
	 * Removes the AppCOE natures from the .project file of the project and copies it
	 * @param file - IFile : Source File
	 */
	protected void updateAndCopyFile(IFile file) throws AppCOEException {
		// Parses the workspace .project from its current contents and deletes each nature element
		// under natures whose text contains 'appcoe', matched case-sensitively. It then writes the
		// whole document under the same file name into dest_path with one-space indentation.
		try {
			// Using factory get an instance of document builder, without external entities
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// With external entities and external DTD loading turned off, the parser reads only
			// the file's own content and does not fetch a DOCTYPE reference.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse using builder to get DOM representation of the XML file
			Document dom = db.parse(file.getContents());
			
			XPath xPath = XPathFactory.newInstance().newXPath();
			
			// Use xpath to find the AppCOE natures
			XPathExpression xPathExpression = xPath.compile("//natures/nature[contains(text(),'appcoe')]");
			NodeList nodeList = (NodeList) xPathExpression.evaluate(dom,XPathConstants.NODESET);
			
			for(int i=0; i<nodeList.getLength(); i++) {
				Node removable = nodeList.item(i);
				// Each match is detached from its own parent, so the remaining natures keep their
				// order.
				removable.getParentNode().removeChild(removable);
			}
			
			// Do the changes to generates the updated .project file
			FileOutputStream fos = new FileOutputStream(dest_path + FS + file.getName());
			OutputFormat format = new OutputFormat("xml", "UTF-8", false);	     
			format.setIndent(1);
			format.setIndenting(true);
			XMLSerializer serializer = new XMLSerializer(fos, format);
			serializer.asDOMSerializer();
			// Unlike the .cproject path, the whole document is serialized, so nodes before the
			// root are kept without a separate processing-instruction step.
			serializer.serialize(dom);		
			fos.close();
			
		} catch (XPathExpressionException e) {
			// Every checked failure, including a CoreException from reading the workspace file, is
			// wrapped in AppCOEException for the caller.
			throw new AppCOEException(e);
		} catch (DOMException e) {
			throw new AppCOEException(e);
		} catch (FileNotFoundException e) {
			throw new AppCOEException(e);
		} catch (SAXException e) {
			throw new AppCOEException(e);
		} catch (IOException e) {
			throw new AppCOEException(e);
		} catch (ParserConfigurationException e) {
			throw new AppCOEException(e);
		} catch (CoreException e) {
			throw new AppCOEException(e);
		}
		
	}
	
	
	/**
	 * Copies the .project file of the project unchanged
	 * @param file - IFile : Source File
	 */
	protected void updateAndCopyFileAppcoeProject(IFile file) throws AppCOEException {
		// Performs the same parse and write as updateAndCopyFile without removing any nature;
		// because the output is re-serialized, its whitespace and layout follow the serializer
		// settings rather than the source file.
		try {
			// Using factory get an instance of document builder, without external entities
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse using builder to get DOM representation of the XML file
			Document dom = db.parse(file.getContents());
			
			// Write the .project file to the destination
			FileOutputStream fos = new FileOutputStream(dest_path + FS + file.getName());
			OutputFormat format = new OutputFormat("xml", "UTF-8", false);	     
			format.setIndent(1);
			format.setIndenting(true);
			XMLSerializer serializer = new XMLSerializer(fos, format);
			serializer.asDOMSerializer();
			serializer.serialize(dom);		
			fos.close();
			
		}  catch (DOMException e) {
			throw new AppCOEException(e);
		} catch (FileNotFoundException e) {
			throw new AppCOEException(e);
		} catch (SAXException e) {
			throw new AppCOEException(e);
		} catch (IOException e) {
			throw new AppCOEException(e);
		} catch (ParserConfigurationException e) {
			throw new AppCOEException(e);
		} catch (CoreException e) {
			throw new AppCOEException(e);
		}
		
	}
	
}
