/*
 * Builds a new project from templates bundled under /DefaultFiles/Momentics_4/. Create writes
 * .project with its name set to the workspace project name and copies .cdtproject and Makefile
 * with FileUtil. modifyAndCopyCommonDotMKFile, called separately with a target value, reads the
 * bundled common.mk and builds make variable lines from the inherited include, library, source and
 * symbol lists. It writes the file back through WriteFile, with those lines placed right after the
 * include $(QCONFIG) line. Settings read through a per-project AppCOEPreferences choose the path
 * prefix, whether library lines are emitted and the 64-bit symbol value.
 */
package valtetix.appcoe.generation.projectgenerator;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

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
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A subclass of Project for creating
 * a new Project of type Momentics.
 */
public class MomenticsProject extends Project {
    private String relativePath = "/DefaultFiles/Momentics_4/";
    
    /**
     * Created in the constructor from the same project; OS_FULL_SOURCE and OS_ARCHITECTURE are
     * read from it while common.mk is built.
     */
    private AppCOEPreferences pref ;
    
	protected MomenticsProject(SubProgressMonitor monitor,IProject project) 
	{
		super(monitor, project);
		
		pref = new AppCOEPreferences(project);
	}

	/**
	 * Method for creating a new MomenticsProject
	 */
	public void Create() 
	{	
       Bundle bundle = Activator.getDefault().getBundle();            

       
       modifyAndCopy(".project");
             
       FileUtil.copyFile(bundle, relativePath, dest_path, ".cdtproject", "dotcdtproject"); 
       FileUtil.copyFile(bundle, relativePath, dest_path, "Makefile", null);
       
	}

	/**
	 * Each list section writes every entry but the last with a trailing backslash continuation,
	 * then writes the last entry with a plain line end, reusing the loop index i. An empty list
	 * leaves i at 0, so entries.get(0) throws IndexOutOfBoundsException, which the IOException
	 * catch does not handle.
	 */
	protected void modifyAndCopyCommonDotMKFile(String osTarget)
	{
		String fName = "common.mk";
		URL url = Activator.getDefault().getBundle().getEntry(relativePath + fName);
		
		try 
        {
    		BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
    		String line = null;
    		
    		StringBuffer incPaths = new StringBuffer();
    		incPaths = incPaths.append("EXTRA_INCVPATH+=");
    		
    		ArrayList<String> entries = getIncludePaths();
    		int i;
    		
    		String prefix = new String();
    		// Entries are appended with no separator, so an entry "/include" becomes
    		// $(PROJECT_ROOT)/../include for a full-source build and $(PROJECT_ROOT)/include
    		// otherwise.
    		if (pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE"))
    			prefix = "$(PROJECT_ROOT)/..";
    		else
    			prefix = "$(PROJECT_ROOT)";
    		
    		// Trace with entries [a, b]: the loop runs once, for i=0, and appends prefix+a plus "
    		// \" and LS; it exits with i=1, and the next statement appends prefix+b and LS.
    		for (i=0; i < entries.size()-1; i++)
    		{
    			incPaths = incPaths.append(	prefix + 
    										entries.get(i) + "  \\"+LS);    			
    		}
    		incPaths = incPaths.append(	prefix +
    									entries.get(i) + LS);    		
    		
    		StringBuffer libPaths = new StringBuffer();
    		// Library search paths are emitted only for full-source builds; otherwise libPaths
    		// stays empty and adds nothing to the output.
    		if (pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE"))
    		{
    			libPaths = libPaths.append("EXTRA_LIBVPATH+=");
    	    		
    			entries = getLibraryPaths();
   	    		
    			for (i=0; i < entries.size()-1; i++)
    			{
    				// Make's patsubst maps the current directory name from a leading o to a
    				// leading a, e.g. o.le to a.le, so each path points at a CPU- and
    				// variant-specific subfolder.
    				libPaths = libPaths.append( prefix +
    											entries.get(i) + 
    											"/$(CPU)/$(patsubst o%,a%,$(notdir $(CURDIR)))  \\" +LS);
    			}
    			libPaths = libPaths.append( prefix +
    										entries.get(i) + 
    										"/$(CPU)/$(patsubst o%,a%,$(notdir $(CURDIR)))" +LS);
    		}

    		StringBuffer srcPaths = new StringBuffer();
    		srcPaths = srcPaths.append("EXTRA_SRCVPATH+=");
    		
    		entries = getSourcePaths();
    		
    		for (i=0; i < entries.size()-1; i++)
    		{
    			// Source paths always use $(PROJECT_ROOT)/ with its own slash and ignore the
    			// full-source prefix.
    			srcPaths = srcPaths.append(	"$(PROJECT_ROOT)/" + 
    										entries.get(i) + "  \\" +LS);
    		}
    		srcPaths = srcPaths.append(	"$(PROJECT_ROOT)/" +
    									entries.get(i) + LS);
    		
    		StringBuffer libs = new StringBuffer();
    		if (pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE"))
    		{
    			// Wrapping the names in -Bstatic ... -Bdynamic links only these libraries
    			// statically.
    			libs = libs.append("LIBS+=-Bstatic ");
    	    	entries = getLibraryNames();
    	    		
    	    	for (i=0; i < entries.size()-1; i++)
    	    		libs = libs.append(	entries.get(i) + " ");
    	    	
    	    	libs = libs.append(	entries.get(i) + " -Bdynamic" + LS);
    		}
    		StringBuffer cFlags = new StringBuffer();
    		cFlags = cFlags.append("CCFLAGS+=");
    		
    		entries = getSymbols();
    		
    		// A symbol containing OS_TARGET, OS_HOST or OS_CPU_64BIT, tested in that order, is
    		// replaced whole; e.g. with osTarget "X", such a symbol becomes -DOS_TARGET=X. Other
    		// symbols pass through unchanged.
    		for (i=0; i < entries.size()-1; i++)
    		{
    			String symbol = entries.get(i);
    			if (symbol.contains("OS_TARGET"))
    			{
    				symbol = "OS_TARGET=" + osTarget;
    			}else if (symbol.contains("OS_HOST"))
    			{
    				symbol = "OS_HOST=OS_FALSE";
    			}else if (symbol.contains("OS_CPU_64BIT"))
    			{
        			if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
        				symbol = "OS_CPU_64BIT=OS_TRUE";    			
        			else
        				symbol = "OS_CPU_64BIT=OS_FALSE";
    			}

    			cFlags = cFlags.append(	"-D"+symbol + "  \\" +LS);
    		}
    		// Applies the same mapping to the last symbol, which gets no continuation backslash.
    		String symbol = entries.get(i);
			if (symbol.contains("OS_TARGET"))
			{
				symbol = "OS_TARGET=" + osTarget;
			}else if (symbol.contains("OS_HOST"))
			{
				symbol = "OS_HOST=OS_FALSE";
			}else if (symbol.contains("OS_CPU_64BIT"))
			{
    			if (pref.getSetting("OS_ARCHITECTURE").equals("64-bit"))
    				symbol = "OS_CPU_64BIT=OS_TRUE";    			
    			else
    				symbol = "OS_CPU_64BIT=OS_FALSE";
			}
    		cFlags = cFlags.append(	"-D"+symbol + LS);    		
    		
    		String trimmedLine;
    		StringBuffer beforeInclude = new StringBuffer();
    		StringBuffer afterInclude = new StringBuffer();
    		StringBuffer current = beforeInclude;
    		// Trimmed lines go into beforeInclude up to and including the first line that equals
    		// include $(QCONFIG), ignoring case; later lines go into afterInclude. Without such a
    		// line, everything stays in beforeInclude and the generated settings end up at the end
    		// of the file.
    		while((line = br.readLine())!=null)
    		{
    			//The trim below is genuinely for common.mk. other 
    			//type files may not need.
    			//The trim removes all the leading and trailing spaces
    			trimmedLine = line.trim();
    			current = current.append(trimmedLine+LS);
    			if (trimmedLine.equalsIgnoreCase("include $(QCONFIG)"))
    				current = afterInclude;    				
    		}
    		
    		// The generated settings go right after "include $(QCONFIG)"
    		String content = beforeInclude.toString()+
    						 incPaths.toString()+
    						 libPaths.toString()+
    						 srcPaths.toString()+
    						 libs.toString()+
    						 cFlags.toString()+
    						 afterInclude.toString();
    		// The output keeps the template's name, common.mk.
    		WriteFile(fName, content);
            
        }catch(IOException e)
        {
        	new AppCOEException(e);
        }
	}
	
	/**
	 * Reads the bundled "dotproject" template, sets projectDescription/name to the workspace
	 * project name, and writes it as fName in dest_path; a template without a name text node makes
	 * nameNode null.
	 */
	private void modifyAndCopy(String fName) 
	{
        String defaultFname = "dotproject";
		
        URL url = Activator.getDefault().getBundle().getEntry(relativePath + defaultFname);
        
        try
        {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document dom = factory.newDocumentBuilder().parse(url.openStream());
            XPath xPath = XPathFactory.newInstance().newXPath();
            XPathExpression nameExpression  = xPath.compile("//projectDescription/name/text()");
            Node nameNode = (Node)nameExpression.evaluate(dom, XPathConstants.NODE);
            nameNode.setNodeValue(project.getName());
            FileOutputStream fos = new FileOutputStream(dest_path + FS + fName);
            
            OutputFormat format = new OutputFormat("xml", "UTF-8", false);
            format.setIndent(1);
            format.setIndenting(true);
            XMLSerializer output = new XMLSerializer(fos, format);
            output.asDOMSerializer();
            output.serialize(dom);
        }catch(XPathExpressionException e)
        {
        	new AppCOEException(e);
        }catch(DOMException e)
        {
        	new AppCOEException(e);
        }catch(FileNotFoundException e)
        {
        	new AppCOEException(e);
        }catch(SAXException e)
        {
        	new AppCOEException(e);
        }catch(IOException e)
        {
        	new AppCOEException(e);
        }catch(ParserConfigurationException e)
        {
        	new AppCOEException(e);
        }
        
	}

}
