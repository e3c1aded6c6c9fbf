/*
 * Generates Wind River Workbench project files for a VxWorks target in the inherited dest_path,
 * using templates bundled in the plugin under relativePath, which each Workbench subclass sets in
 * its constructor. Create writes .project with the project name and copies .wrmakefile. It then
 * builds .wrproject from a DKM or RTP template, adding defines, include paths and libraries, and
 * finally rewrites that file to fill in the project-name placeholder. Build settings come from the
 * project preferences, and symbols, include paths and library lists come from inherited getters.
 * Checked I/O, parser and XPath errors are rethrown as AppCOEException.
 */
package valtetix.appcoe.generation.projectgenerator;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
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
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.generation.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VxWorksWindRiver extends Project {
	/**
	 * Bundle-relative template folder with leading and trailing slashes; template names are
	 * appended to it directly, for example "/DefaultFiles/WindRiver_3_1/" + "dotproject".
	 */
	protected String relativePath;
	
	protected VxWorksWindRiver(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
	}
	
	/**
	 * The two .wrproject steps must stay in this order, because modifyDotWRProjectFile reads the
	 * file that modifyAndCopyDotWRProjectFile has just written.
	 */
	public void Create() throws AppCOEException
	{
		modifyAndCopyDotProjectFile();
		modifyAndCopyDotWrmakefile();
		modifyAndCopyDotWRProjectFile("OS_VXWORKS");
		modifyDotWRProjectFile();
	}
	
	/**
	 * Passes the bundle folder, the destination and the names .wrmakefile and dotwrmakefile to
	 * FileUtil.copyFile; no project-specific value is handed over.
	 */
	private void modifyAndCopyDotWrmakefile() {
		Bundle bundle = Activator.getDefault().getBundle();
		FileUtil.copyFile(bundle, relativePath, dest_path, ".wrmakefile", "dotwrmakefile"); 
	}

	/**
	 * Reads the generated .wrproject line by line, replaces every __PROJECTNAME__ with the project
	 * name, joins the lines with LS and overwrites the same file.
	 */
	private void modifyDotWRProjectFile() throws AppCOEException
	{
		String fName = ".wrproject";
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(dest_path                          
                        + '/' + fName));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = br.readLine()) != null)
			{
				sb = sb.append(line.replace("__PROJECTNAME__", project.getName()) + LS);
			}
			br.close();
			// The writer is opened only after the whole file is buffered and the reader is closed,
			// because opening a FileWriter truncates the file.
			FileWriter fileWriter = new FileWriter(dest_path + '/' + fName);
			fileWriter.write(sb.toString());
			fileWriter.flush();
			fileWriter.close();  
		}
	    catch (FileNotFoundException e) {throw new AppCOEException(e);}
	    catch (IOException e) {throw new AppCOEException(e);} 
	}
	
	/**
	 * Parses the chosen .wrproject template, appends a DEFINES macro, include paths and library
	 * options to it, and serializes it to dest_path/.wrproject; osTarget becomes the value of
	 * OS_TARGET.
	 */
	protected void modifyAndCopyDotWRProjectFile(final String osTarget) throws AppCOEException
	{
		AppCOEPreferences pref = new AppCOEPreferences(project);
		String projType = pref.getSetting("OS_KERNEL_MODE");
		String version = pref.getSetting("Version");
		String arch = pref.getSetting("OS_ARCHITECTURE");
		try
		{
			// VxWorks 6 user-mode projects use the RTP template, everything else DKM
			String type = "DKM";
			if(version.contains("6") && projType.equalsIgnoreCase("user mode"))
				type = "RTP";
			String fName = ".wrproject";
			String defaultFName = "dotwrproject";
			// Example: a 3.1 subclass with type RTP resolves
			// "/DefaultFiles/WindRiver_3_1/RTP/dotwrproject".
			URL url = Activator.getDefault().getBundle().getEntry(relativePath+type+ '/' + defaultFName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(url.openStream());
			XPath xPath = XPathFactory.newInstance().newXPath();
			Document owner = dom.getDocumentElement().getOwnerDocument();
	
			XPathExpression xPathExpression = xPath.compile("//wrxml/attributes/mapAttribute");
			// NODE evaluation returns only the first matching mapAttribute, so the DEFINES entry
			// is added there alone.
			Node node = (Node)xPathExpression.evaluate(dom, XPathConstants.NODE);

			String defines = new String();
			// Example: symbols OS_TARGET and OS_HOST with osTarget OS_VXWORKS give
			// "-DOS_TARGET=OS_VXWORKS -DOS_HOST=OS_FALSE ", including the trailing space.
			for(String opt : getSymbols())
			{
				if(opt.contains("OS_TARGET"))
					defines += "-DOS_TARGET=" + osTarget +" ";
				else if(opt.contains("OS_HOST"))
					defines += "-DOS_HOST=OS_FALSE ";
				else if(opt.contains("OS_CPU_64BIT") && arch.equals("64-bit"))
					defines += "-DOS_CPU_64BIT=OS_TRUE ";
				else
					defines += "-DOS_CPU_64BIT=OS_FALSE ";
			}
			// The defines are appended as the last child of that mapAttribute, in a
			// stringAttribute keyed BLD::Info|GlobalMacro|DEFINES.
			Element elementSA = owner.createElement("stringAttribute");
			Attr keyAttr = owner.createAttribute("key");
			Attr valueAttr = owner.createAttribute("value");
			keyAttr.setNodeValue("BLD::Info|GlobalMacro|DEFINES");
			valueAttr.setNodeValue(defines);
			elementSA.setAttributeNode(keyAttr);
			elementSA.setAttributeNode(valueAttr);
			node.appendChild(elementSA);
			 
			xPath.reset();
			// Every listAttribute whose key contains BLD::Info|Incl| gets one entry for each
			// include path, so the same paths are repeated in each matching list.
			xPathExpression = xPath.compile("//wrxml/attributes/mapAttribute/listAttribute[contains(@key,'BLD::Info|Incl|')]");
			NodeList nodeList = (NodeList)xPathExpression.evaluate(dom, XPathConstants.NODESET);
			ArrayList<String> includePaths = getIncludePaths();	
			for(int i = 0; i  < nodeList.getLength(); i++)
			{
				node = nodeList.item(i);
				for(String opt : includePaths)
				{
					elementSA = owner.createElement("stringAttribute");
					valueAttr = owner.createAttribute("value");
					// Example: project "demo" and path "/include" give "-I%Proj-demo%/../include";
					// the path is expected to start with a slash.
					valueAttr.setNodeValue("-I%Proj-"+project.getName()+"%/.."+opt);
					elementSA.setAttributeNode(valueAttr);
					node.appendChild(elementSA);
				}
			}
			addLibs(dom);
        	// Written with the JDK-internal Xerces serializer as UTF-8 and indented by one space;
        	// the stream is flushed and closed only on success.
        	FileOutputStream fos = new FileOutputStream(dest_path + FS + fName);
            OutputFormat format = new OutputFormat("xml", "UTF-8", false);
            format.setIndent(1);
            format.setIndenting(true);
            XMLSerializer output = new XMLSerializer(fos, format);
            output.asDOMSerializer();
            output.serialize( dom );
            
            fos.flush();        
            fos.close();
		}
		catch (XPathExpressionException e) {throw new AppCOEException(e);}
		catch (DOMException e) {throw new AppCOEException(e);}
		catch (FileNotFoundException e) {throw new AppCOEException(e);}
		catch (SAXException e) {throw new AppCOEException(e);}
		catch (IOException e) {throw new AppCOEException(e);}
		catch (ParserConfigurationException e) {throw new AppCOEException(e);}
	}
	/**
	 * For each listAttribute whose key contains BLD::Info|Libs|, appends one -l entry per library
	 * name and then one -L entry per library path; both lists are fetched again for each match.
	 */
	private void addLibs(Document dom) throws XPathExpressionException
	{
		XPath xPath = XPathFactory.newInstance().newXPath();
		Document owner = dom.getDocumentElement().getOwnerDocument();
		XPathExpression xPathExpression = xPath.compile("//wrxml/attributes/mapAttribute/listAttribute[contains(@key,'BLD::Info|Libs|')]");
		NodeList nodeList = (NodeList)xPathExpression.evaluate(dom, XPathConstants.NODESET);
		for(int i = 0; i  < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			Element elementSA;
			Attr valueAttr;
			ArrayList<String> libNames = getLibraryNames();
			for(String opt : libNames)
			{
				elementSA = owner.createElement("stringAttribute");
				valueAttr = owner.createAttribute("value");
				// Example: library "m" gives "-l m".
				valueAttr.setNodeValue("-l "+opt);
				elementSA.setAttributeNode(valueAttr);
				node.appendChild(elementSA);
			}
			
			ArrayList<String> libPaths = getLibraryPaths();
			for(String opt : libPaths)
			{
				elementSA = owner.createElement("stringAttribute");
				valueAttr = owner.createAttribute("value");
				// Example: path "/lib" gives "-L ../lib", relative to the parent of the project
				// directory.
				valueAttr.setNodeValue("-L .."+opt);
				elementSA.setAttributeNode(valueAttr);
				node.appendChild(elementSA);
			}
		}
	}
	/**
	 * Parses the bundled dotproject template, sets the text of projectDescription/name to the
	 * project name and writes the result to dest_path/.project.
	 */
	private void modifyAndCopyDotProjectFile() throws AppCOEException
	{
		String defaultFname = "dotproject";
		String fName = ".project";
		
		URL url = Activator.getDefault().getBundle().getEntry(relativePath+defaultFname);
		DocumentBuilderFactory dbf;
		DocumentBuilder db;

	    try 
	    {
	        dbf = DocumentBuilderFactory.newInstance();
	        db = dbf.newDocumentBuilder();
	        Document dom = db.parse(url.openStream());
	        XPath xPath = XPathFactory.newInstance().newXPath();
	        // text() matches only an existing text node, so the template's name element must
	        // already hold some text for the value to be replaced.
	        XPathExpression xPathExpression = xPath.compile("//projectDescription/name/text()");
	        Node node = (Node)xPathExpression.evaluate(dom, XPathConstants.NODE);
	        node.setNodeValue(project.getName());
	        FileOutputStream fos = new FileOutputStream(dest_path + FS + fName);
	        OutputFormat format = new OutputFormat("xml", "UTF-8", false);
	        format.setIndent(1);
	        format.setIndenting(true);
	        XMLSerializer output = new XMLSerializer(fos, format);
	        output.asDOMSerializer();
	        output.serialize( dom );
	        fos.close();
	    } 
	    catch (XPathExpressionException e) {throw new AppCOEException(e);}
	    catch (DOMException e) {throw new AppCOEException(e);}
	    catch (FileNotFoundException e) {throw new AppCOEException(e);}
	    catch (SAXException e) {throw new AppCOEException(e);}
	    catch (IOException e) {throw new AppCOEException(e);}
	    catch (ParserConfigurationException e) {throw new AppCOEException(e);}
	}
}
