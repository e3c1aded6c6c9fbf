/*
 * Works out the folder where a project's files are generated and collects the C/C++ files around
 * it, then gives subclasses helpers to write generated files and to build include paths, source
 * paths, preprocessor symbols and library lists. The constructor reads the "Destination Path"
 * preference, sets dest_path and scans once for headers and sources. getIncludePaths and
 * getSourcePaths only read the lists made then. If the project is null, the constructor skips all
 * of this, and dest_path and both lists stay null. Headers are gathered from the parent of
 * dest_path, so sibling folders count, while sources come only from under dest_path.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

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
import valtetix.appcoe.generation.core.WorkspaceLibraryProjects;
import valtetix.appcoe.generation.workers.Product;
import valtetix.appcoe.generation.workers.Products;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Project {
    /**
     * May be null, in which case the constructor sets nothing else and every helper that reads
     * project or the lists cannot be used.
     */
    protected IProject project = null;
    protected String dest_path;

    /**
     * Header files found anywhere below the parent folder of dest_path, in depth-first walk order.
     */
    protected LinkedList<File> header_list;
    /**
     * Source files found anywhere below dest_path itself.
     */
    protected LinkedList<File> source_list;
    protected SubProgressMonitor monitor;
    protected String FS = File.separator;

    /** The line separator used when joining lines of generated files */
    protected String LS = System.getProperty("line.separator");


    protected Project(SubProgressMonitor monitor, IProject project) {
        this.project = project;
        this.monitor = monitor;
        if(project != null) {

            AppCOEPreferences pref = new AppCOEPreferences(project);
            String prefValue = pref.getSetting("Destination Path");
            File destFile = new File(prefValue);
            // An existing folder "/work/out" gets a trailing separator, so project "demo" gives
            // "/work/out/demo". A setting that names no existing folder is joined to the name
            // unchanged, so "/work/out" gives "/work/outdemo".
            if(destFile.exists() == true) {
                prefValue = destFile.getPath();
                if(prefValue.endsWith(FS) == false) {
                    prefValue += FS;
                }
            }
            dest_path = prefValue + project.getName();
            // The header scan starts one level above dest_path, so headers in folders beside the
            // project are included. dest_path must already be set here.
            header_list = generateHeaderList(new File(dest_path).getParent());
            source_list = generateSourceList(dest_path);
        }
    }

    protected final String getProjectName(){
        return project.getName();

    }

    /**
     * Each line is followed by LS, so the text ends with a separator, and an empty list writes an
     * empty file.
     */
    protected void WriteFile( String filename,
            ArrayList<String> text) {
        String comp = new String();

        for(String line : text) {
            comp += line + LS;
        }

        WriteFile(filename,comp);
    }

    /**
     * The target is always inside dest_path. An existing file is deleted first, so append mode
     * writes onto an empty file. IOException is handed to AppCOEException here.
     */
    protected final void WriteFile( String filename,
            String text) {

        File fileout  = new File(dest_path + FS + filename);
        if(fileout.exists() == true){
            fileout.delete();
        }
        FileWriter writer;
        try {
            writer = new FileWriter(fileout, true);
            writer.append(text);
            writer.close();
        } catch (IOException e) {
            new AppCOEException(e);
        }
    }    

    /**
     * Same as the two-argument form, but the caller chooses the folder in place of dest_path.
     */
    protected final void WriteFile(String filename,
            String text,
            String dest_path_new) {
        File fileout  = new File(dest_path_new + FS + filename);
        if(fileout.exists() == true) {
            fileout.delete();
        }
        FileWriter writer;
        try {
            writer = new FileWriter(fileout, true);
            writer.append(text);
            writer.close();
        } catch (IOException e) {
            new AppCOEException(e);
        }
    }

    /**
     * Recurses into every subfolder by absolute path. The extension test is case-sensitive, so
     * "x.H" is not collected.
     */
    private final LinkedList<File> generateHeaderList(String node){
        LinkedList <File>list = new LinkedList <File>();
        File path = new File(node);
        File[] paths = path.listFiles();
        String name = new String();

        for(int i = 0;i < paths.length; i++){

            if(paths[i].isDirectory())
                list.addAll(generateHeaderList(paths[i].getAbsolutePath()));
            else
            {
                name = paths[i].getName();
                if((name.endsWith(".h") == true) || (name.endsWith(".hh") == true) || (name.endsWith(".hpp") == true) || (name.endsWith(".hxx") == true))
                    list.add(paths[i]);
            }
        }
        return list;
    }

    /**
     * Uses the same walk as the header scan. Case matters: ".c" and ".C" are listed separately, as
     * are ".s" and ".S".
     */
    private final LinkedList<File> generateSourceList(String node){

        LinkedList <File> list =
            new LinkedList <File>();
        File path = new File(node);
        File[] paths = path.listFiles();
        String name = new String();

        for(int i = 0;i < paths.length; i++)
        {

            if(paths[i].isDirectory())
                list.addAll(generateSourceList(paths[i].getAbsolutePath()));
            else
            {
                name = paths[i].getName();
                if((name.endsWith(".c") == true) || (name.endsWith(".C") == true) || (name.endsWith(".c++") == true) || (name.endsWith(".cc") == true) || (name.endsWith(".cpp") == true) || (name.endsWith(".cxx") == true) || (name.endsWith(".asm") == true) || (name.endsWith(".S") == true) || (name.endsWith(".s") == true))
                    list.add(paths[i]);
            }
        }
        return list;
    }

    /**
     * The path of a file or folder relative to dest_path, after a separator: "/include" for a folder
     * in the project, "/../common" for one beside it.
     */
    protected String relativeToProject(File file) {
        return File.separator + new File(dest_path).toPath().relativize(file.toPath()).toString();
    }

    /**
     * Reads the project's .cproject and returns the value attribute of every listOptionValue under
     * an option whose valueType is definedSymbols. Values keep document order and repeats are
     * dropped. If parsing fails, the result is null. A failure inside the loop returns the symbols
     * gathered so far.
     */
    protected ArrayList<String> getSymbols() {
        IFile file = project.getFile(".cproject");

        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        ArrayList<String> symbols = null;

        try{
            dbFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // With entity expansion also turned off, only the file's own content reaches the XPath
            // query.
            dbFactory.setExpandEntityReferences(false);
            dBuilder = dbFactory.newDocumentBuilder();
            Document dom = dBuilder.parse(file.getContents());

            XPath xPath =  XPathFactory.newInstance().newXPath();
            String exp = "//option[@valueType='definedSymbols']/listOptionValue";
            XPathExpression xPathExpression = xPath.compile(exp);
            NodeList nodeList = (NodeList) xPathExpression.evaluate(dom, XPathConstants.NODESET);

            symbols = new ArrayList<String>();
            for(int i =0; i<nodeList.getLength();i++){
                String symbol = nodeList.item(i).getAttributes().getNamedItem("value").getNodeValue();
                if(symbols.contains(symbol) == false) {
                    symbols.add(symbol);
                }
            }
        }catch (final XPathExpressionException e){
            new AppCOEException(e);
        }catch (final DOMException e){
            new AppCOEException(e);
        }catch (final SAXException e){
            new AppCOEException(e);
        }catch (final IOException e){
            new AppCOEException(e);
        }catch (final ParserConfigurationException e){
            new AppCOEException(e);
        }catch (final CoreException e){
            new AppCOEException(e);
        }

        return symbols;

    }

    protected ArrayList<String> getLibraryPaths(){
        WorkspaceLibraryProjects libProjects = new WorkspaceLibraryProjects(project);
        return libProjects.getLibraryPaths();
    }

    /**
     * Drops the system libraries winmm, pthread, rt and m. ArrayList.remove(Object) removes only
     * the first match, so a name listed twice stays once.
     */
    protected ArrayList<String> getLibraryNames(){

        WorkspaceLibraryProjects libProjects = new WorkspaceLibraryProjects(project);
        ArrayList<String> libNames = libProjects.getIncludedLibraryNames();

        libNames.remove("winmm");
        libNames.remove("pthread");
        libNames.remove("rt");
        libNames.remove("m");

        // with an optimized OS, product libraries are not linked by name
        AppCOEPreferences pref = new AppCOEPreferences(project);
        // When this setting is "OS_TRUE", every product's library name is also removed from the
        // list.
        if(pref.getSetting("OS_OPTIMIZED").equals("OS_TRUE")){
            Products products = new Products(project);
            for(Product product : products) {
                libNames.remove(product.GetLibraryName());
            }
            return libNames;
        }

        return libNames;
    }

    /**
     * Returns each distinct header folder once, in first-seen order, as a path with "/"
     * separators. A header directly in the folder used as base gives "". Ada projects also get two
     * runtime folders at the end.
     */
    protected ArrayList<String> getIncludePaths(){

        AppCOEPreferences pref = new AppCOEPreferences(project);

        int substringLen = 0;
        ArrayList <String> list = new ArrayList <String> ();
        for(int i = 0; i < header_list.size(); i++)
        {
            File thisFile = header_list.get(i);
            String relpath = new String();

            File destDir = new File(dest_path);
            if(pref.getSetting("OS_FULL_SOURCE").equals("OS_TRUE")){
                // In full-source mode paths are taken from the parent of dest_path. With parent
                // "/w", the folder "/w/demo/inc" gives "/demo/inc". A header directly in "/w"
                // gives length 0 and keeps "".
                substringLen = thisFile.getParent().length() - destDir.getParent().length();
                if(substringLen > 0)
                    relpath = thisFile.getParent().substring(destDir.getParent().length()).replace(File.separator, "/");
            }else if(thisFile.getParent().equals(dest_path) == false) {
                // A header beside the project, e.g. in <parent>/lib/inc, gives "/../lib/inc".
                relpath = relativeToProject(thisFile.getParentFile()).replace(File.separator, "/");
            }

            if(list.contains(relpath) == false) {
                list.add(relpath);
            }
        }
        try {
            // A CoreException here is printed, and the list is returned without the Ada entries.
            if(project.hasNature("valtetix.appcoe.ada.adacnature")) {
                list.add("../ada_rtl/");
                list.add("../ada_rtl/XIL/");
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns distinct source directories relative to dest_path, for example "src/a" for
     * dest_path/src/a/x.c. A file directly in dest_path gives the empty string, the root folder.
     */
    protected ArrayList<String> getSourcePaths()
    {
        ArrayList <String> list = new  ArrayList <String> ();
        for(int i = 0; i < source_list.size() ; i++)
        {
            File thisFile = source_list.get(i);
            String relpath = new String();
            String filename = thisFile.getName();

            // This relies on every source path starting with dest_path, which the constructor's
            // scan ensures. With dest_path "/w/demo", "/w/demo/src/a/x.c" becomes "src/a/x.c".
            // Then index = 9 - (3 + 1) = 5 gives "src/a". For "/w/demo/x.c", 3 - 4 = -1 is clamped
            // to 0, giving "".
            relpath = thisFile.getPath().substring(dest_path.length() + 1);
            int index = relpath.length() - (filename.length() + 1);
            relpath = relpath.substring(0, Math.max(index, 0));
            relpath = relpath.replace(FS,"/");

            if(list.contains(relpath) == false) {
                list.add(relpath);
            }
        }
        return list;
    }
}
