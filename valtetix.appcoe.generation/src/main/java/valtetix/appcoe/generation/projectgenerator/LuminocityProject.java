/*
 * Produces a Luminocity project's files in dest_path from templates bundled under one fixed
 * directory. Create first runs the inherited .cproject pipeline on the .cdtbuild template. It then
 * writes .project with its name element set to the project's name, and finally copies two further
 * templates through FileUtil. The .project step parses the "dotproject" template, replaces the
 * name text through XPath and re-serializes the whole document with one-space indentation.
 */
package valtetix.appcoe.generation.projectgenerator;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.generation.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Represents the LynxOS project template files.
 */

public class LuminocityProject extends EclipseProject {
	
	/**
	 * Template directory inside the bundle; it ends in a slash because file names are appended
	 * directly, e.g. "/DefaultFiles/Luminocity/3.0.5/dotproject".
	 */
	private String relativePath = "/DefaultFiles/Luminocity/3.0.5/";
	
	protected LuminocityProject(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
	}
	
	/**
	 * Creates the Luminocity project files
	 */
	
	public void Create() throws AppCOEException {
		Bundle bundle = Activator.getDefault().getBundle();
		String fileName = ".cdtbuild";
		
		URL url = bundle.getEntry(relativePath + fileName);
		// The inherited method writes its result as .cproject, not as .cdtbuild.
		modifyAndCopyFile(url, "lynxos");
		modifyAndCopy(".project");
		FileUtil.copyFile(bundle, relativePath, dest_path, ".cdtproject", "dotcdtproject");
		FileUtil.copyFile(bundle, relativePath, dest_path, ".lwproject", "dotlwproject");
	}
	
	/**
	 * fName only names the output file; the source is always the dotproject template.
	 */
	private void modifyAndCopy(String fName) throws AppCOEException {
		
		String defaultFname = "dotproject";
		URL url = Activator.getDefault().getBundle().getEntry(relativePath + defaultFname);
		
		// Create a factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		// Use the factory to create one or more DocumentBuilder objects.
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		
			// Use the DocumentBuilder parse() method to parse an XML file and return a Document object.
			Document dom = db.parse(url.openStream());
			
			XPath xPath = XPathFactory.newInstance().newXPath();
			
			//Set the project name.
			String exp = "//projectDescription/name/text()";
			XPathExpression xPathExpression = xPath.compile(exp);
			// The expression selects the text node inside name, so setting its value replaces the
			// template's name: for a project called demo the output holds <name>demo</name>.
			Node node = (Node) xPathExpression.evaluate(dom, XPathConstants.NODE);
			node.setNodeValue(project.getName());
			
			FileOutputStream fos = new FileOutputStream(dest_path + FS + fName);
			
			OutputFormat format = new OutputFormat("xml", "UTF-8", false);     
			format.setIndent(1);
			format.setIndenting(true);
			
			XMLSerializer output =new XMLSerializer(fos,format);
			output.asDOMSerializer();
			// The whole document is written, prolog included, with one-space indentation.
			output.serialize(dom);
			fos.close();
			
		} catch (XPathExpressionException e) {
			// Every checked failure from building the parser, parsing, XPath or writing is wrapped
			// in AppCOEException.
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
		}
	}
}
