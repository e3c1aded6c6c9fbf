/*
 * Fills a new CodeWarrior MQX project's destination folder from template files in this plug-in's
 * bundle. Create copies the analysis points config and the pemicro file. It writes the launch
 * configurations, the RSE systems file and .project, each with every __PROJECTNAME__ replaced by
 * the project name. Last, it passes the bundle's .cproject template to modifyAndCopyFile with
 * "mqx". dest_path, LS and modifyAndCopyFile are inherited from EclipseProject.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.generation.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

public class CodeWarriorMQX extends EclipseProject {

	/**
	 * Bundle folder holding every template used here; the entry names below are resolved relative
	 * to it.
	 */
	protected String relativePath = "/DefaultFiles/codewarrior_10.2/";

	protected CodeWarriorMQX(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
	}

	public void Create() throws AppCOEException {
		Bundle bundle = Activator.getDefault().getBundle();
		
		FileUtil.copyFile(bundle, relativePath, dest_path, "SaAnalysispointsManager.apconfig", "SaAnalysispointsManager.apconfig");
		// Launch file names get the project name as a prefix; for example, project "demo" yields
		// "demo_Int_Flash_Debug_PnE U-MultiLink.launch".
		updateFileTag(project.getName() + "_Int_Flash_Debug_PnE U-MultiLink.launch", bundle.getEntry(relativePath + "Int_Flash_Debug_PnE U-MultiLink.launch"),"__PROJECTNAME__");
		updateFileTag(project.getName() + "_Int_Flash_Release_PnE U-MultiLink.launch", bundle.getEntry(relativePath + "Int_Flash_Release_PnE U-MultiLink.launch"), "__PROJECTNAME__");
		updateFileTag(project.getName() + "_Int_RAM_PnE U-MultiLink.launch", bundle.getEntry(relativePath + "Int_RAM_PnE U-MultiLink.launch"), "__PROJECTNAME__");
		updateFileTag("ReferencedRSESystems.xml", bundle.getEntry(relativePath + "ReferencedRSESystems.xml"), "__PROJECTNAME__");

		// The bundle stores this template as dotproject, and it is written out under the name
		// .project.
		updateFileTag(".project", bundle.getEntry(relativePath + "dotproject"),"__PROJECTNAME__");
		
		// Copy the pemicro file "Int_Flash_Debug_PnE U-MultiLink.pemicro" into the project.
		CopyPemicro();
		
		// Read the contents of the source file
		URL url = bundle.getEntry("/DefaultFiles/codewarrior_10.2/.cproject");
		modifyAndCopyFile(url, "mqx");
	}
	
	/*
	 * Method to copy the pemicro config file, prefixed with the project name
	 * eg: <project>_Int_Flash_Debug_PnE U-MultiLink.pemicro
	 */
	private void CopyPemicro() {
		Bundle bundle = Activator.getDefault().getBundle();
		String fileName = "Int_Flash_Debug_PnE U-MultiLink.pemicro";
		String targetName = project.getName() + "_" + fileName;
		FileUtil.copyFile(bundle, relativePath, dest_path, targetName, fileName);		
	}
	
	private void updateFileTag(String targetFileName, URL srcPath, String tag) throws AppCOEException {
		try {
			// Reads the template line by line, replaces every occurrence of the tag and ends each
			// line with LS. The output's line endings therefore follow LS whatever the template
			// used.
			BufferedReader br = new BufferedReader(new InputStreamReader(srcPath.openStream()));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while((line=br.readLine()) != null )
				sb = sb.append(line.replace(tag, project.getName())+LS);
			br.close();
			
			// Writes dest_path/targetFileName, overwriting any existing file; failures in reading
			// or writing are rethrown as AppCOEException.
			FileWriter fileWriter = new FileWriter(dest_path+'/'+targetFileName);
			fileWriter.write(sb.toString());
			fileWriter.flush();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			throw new AppCOEException(e);
		} catch (IOException e) {
			throw new AppCOEException(e);
		}
	}
	
}
