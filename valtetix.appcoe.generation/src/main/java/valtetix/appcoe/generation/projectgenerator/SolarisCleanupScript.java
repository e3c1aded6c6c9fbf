/*
 * Writes two cleanup scripts into the project's destination folder, one for csh and one for bash.
 * Each runs ipcs, removes every shared memory, semaphore and message queue entry with ipcrm, then
 * runs ipcs again to show what is left. The two texts differ only in their first line.
 */
package valtetix.appcoe.generation.projectgenerator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SolarisCleanupScript extends Project {
    public SolarisCleanupScript(SubProgressMonitor monitor, IProject project) {
        super(monitor, project);
    }

    public void Create() {
        String text = GenerateCshCleanup();
        WriteFile("csh_ipcrm.sh",text);
        text = GenerateBashCleanup();
        WriteFile("bash_ipcrm.sh",text);
    }

    private String GenerateCshCleanup() {
        String val = new String();
        val += "#!/bin/csh" +"\n";
        // awk turns each ipcs row whose first column is m, s or q into an option made of that
        // letter and the id, so a row "m 12" becomes "-m12". Lines end with "\n", not LS, so the
        // script uses Unix line endings.
        val += "ipcrm `ipcs | awk '{if (($1 == \"m\") || ($1 == \"s\") || ($1 == \"q\")) print sprintf(\"-%s%s\",$1,$2) }'`"+"\n";
        val += "ipcs"+"\n";
        return val;
    }

    private String GenerateBashCleanup() {
        String val = new String();
        val += "#!/bin/bash" +"\n";
        val += "ipcrm `ipcs | awk '{if (($1 == \"m\") || ($1 == \"s\") || ($1 == \"q\")) print sprintf(\"-%s%s\",$1,$2) }'`"+"\n";
        val += "ipcs"+"\n";
        return val;
    }    
}
