/*
 * Describes one product of a project by name and version. At construction it works out from the
 * project's preferences whether that product is included and whether it is the OS Abstractor.
 * Library names and include paths are read on demand from the TargetXML singleton, keyed by the
 * same name and version.
 */
package valtetix.appcoe.generation.workers;

import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.TargetXML;

import org.eclipse.core.resources.IProject;

/**
 * Product initialization based on user configuration.
 * All product based methods that determine what gets copied 
 * or compiled etc are in this class.
 *
 */
public class Product
{
    
    private IProject project;
    private String name;
    private String version;
    
    // product characteristics. Example, if it is OS Abstractor.
    private boolean isAbstractor;
    /**
     * Starts false and is only ever set to true, when the product's INCLUDE_OS_* setting is
     * exactly "OS_TRUE".
     */
    private boolean productIncluded;
    
    public Product(String name, String version, IProject project)
    {
        this.isAbstractor = false;
        this.productIncluded = false;
        this.name = name;
        this.version = version;
        this.project = project;
        // Runs last, so the defaults above are already set before the preference lookup may change
        // them.
        SetProductSpecificValues(); 
    }
    
    private void SetProductIncluded(String settingName)
    {
        // A fresh preference object is built for each lookup, reading the project given to the
        // constructor.
        AppCOEPreferences pref = new AppCOEPreferences(project);
        if(pref.getSetting(settingName).equals("OS_TRUE"))
        {
            productIncluded = true;
        }
        
    }
    
    private void SetProductSpecificValues()
    {
        // Ten interface names map to their own switches. Any other name, such as the target name
        // that Products adds first, is treated as the OS Abstractor and follows
        // INCLUDE_OS_ABSTRACTOR.
        if(this.name.equals("BSD_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_BSD");
        }
        else if(name.equals("NUCLEUS_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_NUCLEUS");
        }
        else if(name.equals("THREADX_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_THREADX");
        }
        else if(name.equals("NUCLEUS_NET_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_NUCLEUS_NET");
        }
        else if(name.equals("POSIX_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_POSIX");
        }
        else if(name.equals("PSOS_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_PSOS");
        }
        else if(name.equals("PSOS_CLASSIC_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_PSOS_CLASSIC");
        }
        else if(name.equals("UITRON_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_UITRON");
        }
        else if(name.equals("VXWORKS_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_VXWORKS");
        }
        else if(name.equals("WINDOWS_INTERFACE"))
        {
            SetProductIncluded("INCLUDE_OS_WINDOWS");
        }
        else
        {
            this.isAbstractor = true;
            SetProductIncluded("INCLUDE_OS_ABSTRACTOR");
        }       
    }  
    
    public boolean IsAbstractor()
    {
        return isAbstractor;
    }
    
    public String GetName()
    {
        return name;
    }
    
    public String GetVersion()
    {
        return version;
    }
    
    public boolean ProductIncluded()
    {
        return productIncluded;
    }
    
    /**
     * Returns the library name for the product.
     *
     * @return the library name for the product.
     */
    public String GetLibraryName()
    {
        TargetXML targetxml = TargetXML.getInstance();
        // Looked up in TargetXML on every call; nothing is cached in this object.
        return targetxml.getLibName(name, version);
    }
    
    /**
     * Returns the include paths for the product.
     * @return include paths
     */
    public LinkedList<String> GetIncludePaths()
    {
        TargetXML targetxml = TargetXML.getInstance();
        // Same name and version key as GetLibraryName; the list comes straight from TargetXML.
        return targetxml.getIncludePaths(name, version);
    }
}
