/*
 * Sets up a new project's files from templates bundled in this plug-in under a fixed 6.0.0 folder.
 * Create passes the .cproject template URL to the inherited modifyAndCopyFile with the argument
 * "lynxos". It then writes .project through modifyAndCopy and copies .lwproject with FileUtil. The
 * inherited dest_path and project fields decide where the files are written and which name goes
 * into .project. Parse, XPath and I/O failures in modifyAndCopy are rethrown as AppCOEException.
 */
package valtetix.appcoe.generation.projectgenerator;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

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

public class LuminocityProject6 extends EclipseProject
{
    /**
     * Ends in a slash so a file name can be appended directly, e.g. relativePath + ".cproject"
     * gives /DefaultFiles/Luminocity/6.0.0/.cproject.
     */
    private String relativePath = "/DefaultFiles/Luminocity/6.0.0/";
	protected LuminocityProject6(SubProgressMonitor monitor,IProject project) 
	{
		super(monitor,project);
	}
	/**
	 * Method for creating a new LuminocityProject
	 */
	public void Create() throws AppCOEException
	{	
        Bundle bundle = Activator.getDefault().getBundle();            
		// Copy .cproject, .project and .lwproject
        
        URL url = bundle.getEntry(relativePath + ".cproject");
        modifyAndCopyFile(url, "lynxos");
        
        modifyAndCopy(".project");     
        
        FileUtil.copyFile(bundle, relativePath, dest_path, ".lwproject", "dotlwproject");        
	}
	
	/**
	 * Always reads the dotproject template, whatever fName is, so only the output file under
	 * dest_path carries fName.
	 */
	private void modifyAndCopy(String fName) throws AppCOEException
	{
        String defaultFname = "dotproject";
		
        URL url = Activator.getDefault().getBundle().getEntry(relativePath + defaultFname);
        
        try
        {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document dom = factory.newDocumentBuilder().parse(url.openStream());
            XPath xPath = XPathFactory.newInstance().newXPath();
            XPathExpression nameX  = xPath.compile("//projectDescription/name/text()");
            // NODE yields the first matching text node, or null when the name element is missing
            // or empty.
            Node nameN = (Node)nameX.evaluate(dom, XPathConstants.NODE);
            nameN.setNodeValue(project.getName());
            FileOutputStream fos = new FileOutputStream(dest_path + FS + fName);
            
            // The constructor's third argument turns indenting off, but setIndenting(true) below
            // turns it back on with a one-space step.
            OutputFormat format = new OutputFormat("xml", "UTF-8", false);
            format.setIndent(1);
            format.setIndenting(true);
            XMLSerializer output = new XMLSerializer(fos, format);
            output.asDOMSerializer();
            output.serialize(dom);
            fos.close();
        }catch(XPathExpressionException e)
        {
        	// Each checked failure is wrapped so that callers of Create deal with one exception
        	// type.
        	throw new AppCOEException(e);
        }catch(DOMException e)
        {
        	throw new AppCOEException(e);
        }catch(FileNotFoundException e)
        {
        	throw new AppCOEException(e);
        }catch(SAXException e)
        {
        	throw new AppCOEException(e);
        }catch(IOException e)
        {
        	throw new AppCOEException(e);
        }catch(ParserConfigurationException e)
        {
        	throw new AppCOEException(e);
        }
        
	}


}
