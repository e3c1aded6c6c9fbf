/*
 * Generates a project's target-specific files as soon as it is constructed. It reads the
 * "Project", "GENERATE_PROJECT" and "Target" preferences and asks TargetXML which builder class
 * fits the target and project. It loads that class by name, builds it with the monitor and
 * project, and calls its public no-argument Create. The result goes to the GenerationLog: level 0
 * on success, level 1 with the exception message when a reflection step fails.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.TargetXML;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ProjectGenerator
{
    private IProject project;
    private SubProgressMonitor monitor;
    private GenerationLog log;

    public ProjectGenerator(SubProgressMonitor monitor, IProject project, GenerationLog log) {
        this.project = project;
        this.monitor = monitor;
        this.log = log;
        create();
    }

    private void create(){

        try {
            AppCOEPreferences pref = new AppCOEPreferences(project);
            String proj = pref.getSetting("Project");
            String generate_project = pref.getSetting("GENERATE_PROJECT");

            // Generation runs only when a Project setting exists and GENERATE_PROJECT is anything
            // other than "OS_FALSE".
            if((proj != null) && (generate_project.compareTo("OS_FALSE") != 0))
            {
                TargetXML targetxml = TargetXML.getInstance();

                String target = pref.getSetting("Target");
                String classname = targetxml.getProjectBuilderClass(target, proj);

                monitor.beginTask("Generating Project Files for ' " + target + " '", 1);
                // Cancellation is checked once, before the builder is loaded. The
                // OperationCanceledException is not caught below, so it reaches the caller.
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }

                // instantiate the target specific project builder and run it
                Class builderClass = Class.forName(classname);
                Class params[] = {SubProgressMonitor.class, IProject.class};

                Object paramsObj[] = {monitor, project};
                // getDeclaredConstructor also finds non-public constructors, such as the protected
                // ones of builders in this package. The parameter types must be exactly
                // SubProgressMonitor and IProject.
                Constructor construct = builderClass.getDeclaredConstructor(params);
                Object builder = construct.newInstance(paramsObj);

                // getMethod finds only a public Create with no parameters, including one inherited
                // from a superclass.
                Method method = builderClass.getMethod("Create");
                // An exception thrown inside Create arrives wrapped in InvocationTargetException.
                // The wrapper's own message, not the cause's, is what gets logged.
                method.invoke(builder);

                // One unit of work, matching the total of 1 given to beginTask.
                monitor.worked(1);
                monitor.done();
                log.NewLogEntry(0,"Generate Project Files","Generation of Project Files successful");
            }

        } catch (SecurityException e) {
            log.NewLogEntry(1,"Generate Project Files","Generation of Project Files Failed Due Exception " + e.getMessage());
        } catch (IllegalArgumentException e) {
            log.NewLogEntry(1,"Generate Project Files","Generation of Project Files Failed Due Exception " + e.getMessage());
        } catch (ClassNotFoundException e) {
            log.NewLogEntry(1,"Generate Project Files","Generation of Project Files Failed Due Exception " + e.getMessage());
        } catch (NoSuchMethodException e) {
            log.NewLogEntry(1,"Generate Project Files","Generation of Project Files Failed Due Exception " + e.getMessage());
        } catch (InstantiationException e) {
            log.NewLogEntry(1,"Generate Project Files","Generation of Project Files Failed Due Exception " + e.getMessage());
        } catch (IllegalAccessException e) {
            log.NewLogEntry(1,"Generate Project Files","Generation of Project Files Failed Due Exception " + e.getMessage());
        } catch (InvocationTargetException e) {
            log.NewLogEntry(1,"Generate Project Files","Generation of Project Files Failed Due Exception " + e.getMessage());
        }
    }


}
