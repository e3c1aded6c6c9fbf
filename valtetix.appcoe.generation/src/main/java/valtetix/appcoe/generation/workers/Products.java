/*
 * Builds, for one project, the list of products the build may involve. The configured target comes
 * first, with the configured version, followed by one entry per interface name.
 */
package valtetix.appcoe.generation.workers;

import java.util.ArrayList;

import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;

public class Products extends ArrayList<Product>
{
    /**
     * Serial version uid.
     */
    private static final long serialVersionUID = -1500892367779235416L;
    
    private IProject project;
    /**
     * Fifteen interface names, added in this order after the target, so index 0 always holds the
     * target product and the list holds sixteen entries.
     */
    private String[] interfaces = 
    {
        "BSD_INTERFACE", "THREADX_INTERFACE",
        "NUCLEUS_INTERFACE", "NUCLEUS_NET_INTERFACE",
        "POSIX_INTERFACE", "PSOS_INTERFACE",
        "PSOS_CLASSIC_INTERFACE", "UITRON_INTERFACE",
        "VXWORKS_INTERFACE", "WINDOWS_INTERFACE",
        "UCOS_INTERFACE", "FREERTOS_INTERFACE", 
        "VRTX_INTERFACE", "QNX_INTERFACE",
        "RTLINUX_INTERFACE"
    };
    
    public Products(IProject project)
    {
        this.project = project;
        AppCOEPreferences pref = new AppCOEPreferences(this.project);
        String target = pref.getSetting("Target"); 
        String version = pref.getSetting("Version");
        add(new Product(target, version, project));
        for(String inter: interfaces)
        {
            // Every interface gets the fixed version string "INTERFACE", which then keys its
            // TargetXML library and include lookups.
            add(new Product(inter, "INTERFACE", project));
        }
    }

}
