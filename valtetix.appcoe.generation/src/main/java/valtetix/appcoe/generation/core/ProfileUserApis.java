/*
 * Inserts profiler entry and exit hook calls into chosen C functions of a project's source files,
 * using the CDT GCC parser to find line ranges. getAPI_FileNames maps each requested name or
 * prototype to a "name,;,/path" string by parsing every .c file in the project. getFunctionBody
 * then splits one file into the lines before, inside and after the function's definition, addHooks
 * edits the inside lines in place, and saveFile writes the three lists back out in order. The
 * lists and the flags first, last, returnFound and addReturn are instance state shared by these
 * calls, so getFunctionBody must run before addHooks and saveFile for each function.
 */
package valtetix.appcoe.generation.core;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import valtetix.appcoe.core.log.GenerationLog;
import valtetix.appcoe.core.util.AppCOEException;

import org.eclipse.cdt.core.dom.ICodeReaderFactory;
import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarationStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.parser.CodeReader;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.cdt.internal.core.dom.NullCodeReaderFactory;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTCompoundStatement;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTFunctionDefinition;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTIfStatement;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTReturnStatement;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTTranslationUnit;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;

public class ProfileUserApis {
	
	
	private IProject proj; 
	/**
	 * Lines of the target file before the function definition; with apiBody and fileBody2 it holds
	 * every line of the file, in the order saveFile writes them.
	 */
	ArrayList<String> fileBody1 = new ArrayList<String>();
	/**
	 * One element per line of the function definition. addHooks keeps the element count equal to
	 * the parsed line count while it edits, so one element may hold several lines joined by LS.
	 */
	ArrayList<String> apiBody = new ArrayList<String>();
	ArrayList<String> fileBody2 = new ArrayList<String>();
	/**
	 * An empty ScannerInfo, so the parser gets no include paths or predefined macros.
	 */
	IScannerInfo info;
	IParserLogService log;
	ICodeReaderFactory readerFactory;
	/**
	 * Set by the declaration visitor in addHooks after its first visit, so that the function
	 * definition itself is skipped.
	 */
	boolean first = false;
	/**
	 * 1-based line number within apiBody where the last top-level declaration of the function body
	 * ends; 0 means there is none.
	 */
	int last = 0;
	private  String targetDirPath;
	/**
	 * Joins lines inside one list element; println then writes them as separate lines of the
	 * output file.
	 */
	static String LS = System.getProperty("line.separator");
	static String ENTRY_HOOK = "INT_OS_Profiler_User_Func_Ent_Hook();";
	static String EXIT_HOOK = "INT_OS_Profiler_User_Func_Ext_Hook();";
	/**
	 * Together these decide whether addHooks puts an exit hook before the closing line: it does so
	 * when no return was seen, or when the last return of a checked shape sits in an if without
	 * else.
	 */
	boolean returnFound = false;
	boolean addReturn = false;
	/**
	 * A field because it is written from inside the anonymous resource visitor, which cannot
	 * assign a local of the enclosing method.
	 */
	private String apiFileName = null;
	
	public ProfileUserApis(IProject proj,String targetDirPath){
		
		this.proj = proj;
		this.targetDirPath = targetDirPath;
		info = new ScannerInfo();
		log = new DefaultLogService();
		// Included files are read as empty: CDT reads them through its plug-in class, which the
		// served parser runs without.
		readerFactory = NullCodeReaderFactory.getInstance();
	}
	
	/**
	 * Writes fileBody1, apiBody and fileBody2 in that order to targetDirPath joined directly with
	 * fileName, one println per element.
	 */
	public void saveFile(String fileName){
		try {
			PrintWriter pw = new PrintWriter(targetDirPath  + fileName);
			for (String line : fileBody1) {
					pw.println(line);
				}
			for (String line : apiBody) {
				pw.println(line);
			}
			for (String line : fileBody2) {
				pw.println(line);
			}
			pw.close();
		} catch (FileNotFoundException e) {
			new AppCOEException(e);
		}
	}
	
	
	public void addHooks(){
		// Reset the visitor state so a second call starts fresh.
		last = 0;
		first = false;
		addReturn = false;
		returnFound = false;
		
		StringBuilder sb = new StringBuilder();
		
		// Joined with "\n" so that line N of the parsed text is apiBody element N-1.
		for (String line : apiBody) {
			sb = sb.append(line + "\n");
		}
	
		try {
			
			CodeReader reader = new CodeReader(sb.toString().toCharArray());
			IASTTranslationUnit translationUnit = GCCLanguage.getDefault().getASTTranslationUnit(reader, info, readerFactory, null, log);
			
			ASTVisitor visitor = new ASTVisitor() {
				
					public int visit(IASTDeclaration decl ){
						// The first declaration visited is the function definition itself. It is
						// skipped, and so are declarations in nested blocks, so that last only tracks
						// the declarations at the top of the function body.
						if(first == true && decl.getParent() instanceof IASTDeclarationStatement && decl.getParent().getParent().getParent() instanceof CASTFunctionDefinition){
							int current = decl.getFileLocation().getEndingLineNumber();
							if(current>last)
								last = current;
						}
						first = true;
						return PROCESS_CONTINUE;
					}
					
					public int visit(IASTStatement statement){
						// Every return whose parent is a block gets the exit hook in front of it;
						// only the shapes checked below change addReturn, which otherwise keeps
						// its earlier value.
						if (statement instanceof CASTReturnStatement) {
							returnFound = true;
							
							if (statement.getParent() instanceof  CASTCompoundStatement) {
								if(statement.getParent().getParent() instanceof CASTIfStatement) {
									// Matches an if that sits directly in the function body: if,
									// then its enclosing block, then the function definition.
									if(statement.getParent().getParent().getParent().getParent() instanceof CASTFunctionDefinition){
										// a return inside an if without else still needs an exit hook at the function end
										IASTStatement elseclause =  ((CASTIfStatement) statement.getParent().getParent()).getElseClause();
										if(elseclause != null){
											addReturn = false;
										}else{
											addReturn = true;
										}
									}
								}else if(statement.getParent().getParent() instanceof CASTFunctionDefinition) {
									addReturn = false;
								}
								int start = statement.getFileLocation().getStartingLineNumber();
								int end = statement.getFileLocation().getEndingLineNumber();
								String rStmt = "";
								int j = 1;
								for (int i = start; i<=end; i++) {
									if(rStmt.equals("")){
										rStmt = rStmt + apiBody.remove(i-j);
									}else{
										rStmt = rStmt + LS+ apiBody.remove(i-j);
									}
									j++;
								}
							
								// The rebuilt return lines go back in as one element, padded with
								// empty lines, so line numbers from the AST still map to list indexes.
								apiBody.add(start-1 , rStmt.replace(statement.getRawSignature(), EXIT_HOOK+LS+statement.getRawSignature()));       
								// Adds j-2 empty elements, one for each removed line after the
								// first; in the example above, one empty element at index 5.
								for (int i = 2; i< j; i++) {
									apiBody.add(start+i-2, "");
								}
								return PROCESS_CONTINUE;
							} else if (statement.getParent() instanceof  CASTIfStatement) {
								if(statement.getParent().getParent().getParent() instanceof CASTFunctionDefinition){
									// a return inside an if without else still needs an exit hook at the function end
									IASTStatement elseclause =  ((CASTIfStatement) statement.getParent()).getElseClause();
									if(elseclause != null){
										addReturn = false;
									}else{
										addReturn = true;
									}
								}
								int start = statement.getParent().getFileLocation().getStartingLineNumber();
								int end = statement.getParent().getFileLocation().getEndingLineNumber();
								String rStmt = "";
								int j = 1;
								for (int i = start; i<=end; i++) {
									if(rStmt.equals("")){
										rStmt = rStmt + apiBody.remove(i-j);
									}else{
										rStmt = rStmt + LS+ apiBody.remove(i-j);
									}
									j++;
								}
							
								// Braces wrap the hook and the return so both stay under the if;
								// "if (x) return 1;" becomes "if (x) {", the hook, "return 1;" and
								// "}" on separate lines.
								apiBody.add(start-1 , rStmt.replace(statement.getRawSignature(), "{"+LS+EXIT_HOOK+LS+statement.getRawSignature()+ LS+"}"));     
								
								// keep the line count unchanged by padding with empty lines
								for (int i = 2; i< j; i++) {
									apiBody.add(start+i-2, "");
								}
								
								
							
								return PROCESS_CONTINUE;
							} 
						}
						return PROCESS_CONTINUE;
					}
				};
			// Declarations drive last and statements drive the return edits, so both kinds are
			// visited.
			visitor.shouldVisitStatements     = true;
			visitor.shouldVisitDeclarations     = true;
			
			translationUnit.accept(visitor);
			
			// The exit hook goes in front of the last element, the function's closing line, when
			// no return was seen or the deciding return sat in an if without else.
			if(returnFound == false || addReturn == true){
				String closingLine = apiBody.get(apiBody.size()-1);
				apiBody.remove(apiBody.size()-1);
				apiBody.add(EXIT_HOOK+LS+closingLine);
			}
			
			// last stays 0 when the function body starts with no declaration. In that
			// case the entry hook is put right after the first "{", and every line up to that
			// brace is joined into element 0.
			if(last == 0){
				String openingLines = "";
				// Each removal is followed by i--, which undoes the loop's i++, so every pass
				// reads index 0 again until the line with "{" is taken.
				for(int i =0; i<apiBody.size(); i++){
					String line = apiBody.get(i);
					if(line.contains("{")){
						openingLines = openingLines + line.replace("{", "{"+LS+ENTRY_HOOK)+LS;
						apiBody.remove(i);
						break;
					}else{
						openingLines = openingLines + line + LS;
						apiBody.remove(i);
						i--;
					}
				}
				apiBody.add(0, openingLines);
			}else{
				apiBody.add(last,ENTRY_HOOK);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	
	/**
	 * Fills the three lists for the function named apiName in fName. Returns false, with the lists
	 * empty, if the file cannot be parsed or has no definition with that name.
	 */
	public boolean getFunctionBody(final String apiName, final String fName) {
		// Fresh lists on each call, so lines of an earlier function do not remain.
		fileBody1 = new ArrayList<String>();
		apiBody = new ArrayList<String>();
		fileBody2 = new ArrayList<String>();
		
		try {
			
			
			// The path is targetDirPath concatenated with fName, the same path read again below.
			CodeReader reader = new CodeReader(targetDirPath + fName );
			IASTTranslationUnit translationUnit = GCCLanguage.getDefault().getASTTranslationUnit(reader, info, readerFactory, null, log);
			
			ASTVisitor visitor = new ASTVisitor() {
				public int visit(IASTDeclaration declaration) {
					if (declaration instanceof CASTFunctionDefinition) {
						IASTFunctionDeclarator decl = ((CASTFunctionDefinition)declaration).getDeclarator();
						
						// Only the raw text of the declarator's name is compared, so apiName must
						// be a bare name.
						if (decl.getName().getRawSignature().equals(apiName)) {
							try {
								BufferedReader br = new BufferedReader(new FileReader(targetDirPath + fName ));
								
							    int start = declaration.getFileLocation().getStartingLineNumber();
							    int end = declaration.getFileLocation().getEndingLineNumber();
							    int i = 0;
							    String line = null;
							    
							    while ((line = br.readLine()) != null) {
							    	i++;
							    	
							    	if( i < start){
							    		fileBody1.add(line);
							    	}else if(i >= start && i <= end){
							    		apiBody.add(line);
							    	}else{
							    		fileBody2.add(line);
							    	}
							    }
							    br.close();
							} catch (FileNotFoundException e) {
								new AppCOEException(e);
							} catch (IOException e) {
								new AppCOEException(e);
							}
						}
					}
				    return PROCESS_CONTINUE;
				}
			};
			
			visitor.shouldVisitDeclarations     = true;
			translationUnit.accept(visitor);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success means at least one line went into apiBody.
		return !apiBody.isEmpty();
	}
	
	public ArrayList<String> getAPI_FileNames(String[] apiNames,GenerationLog log){
		ArrayList<String> list = new ArrayList<String>();
		String missingFuncNames = "";

		for (String entry : apiNames) {
			
			// An entry may be a full prototype; getfuncName reduces it to the name used for the
			// search.
			String fName = getfuncName(entry);
			if(fName!=null){
				entry = fName;
			}
			// Gives "name,;,/path", or null when no .c file in the project defines the name.
			String output = getFilePathAndOffsetDetails(entry);
			if(output == null){
				missingFuncNames = missingFuncNames + entry + ", ";
			}else{
				list.add(output);
			}
		}
		// Names are collected with a trailing ", ", which substring drops: missing a and b give
		// "a, b".
		if(!missingFuncNames.equals("")){
			log.NewLogEntry(2, "User Api Profiling", "These Apis ( " + missingFuncNames.substring(0,missingFuncNames.length()-2) + " ) Are Not Found In This Project."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return list;
		
	}

	private String getFilePathAndOffsetDetails(final String apiName) {
		
		// Cleared first so a miss returns null rather than the result of the previous name.
		apiFileName = null;
		try {
			// Every resource in the project is visited, and returning true descends into folders.
			// The walk does not stop on a match, so when several files define the name, the last
			// one visited is returned.
			proj.accept(new IResourceProxyVisitor() {
				 @Override
				 public boolean visit(final IResourceProxy proxy) throws CoreException {
				 if (proxy.getType() == IResource.FILE && proxy.getName().endsWith(".c")) {
				 CodeReader reader = null;
				try {
					reader = new CodeReader (proxy.requestResource().getRawLocation().toString());
				} catch (IOException e) {
					// an unreadable file is logged and skipped; the walk goes on
					new AppCOEException(e);
					return true;
				}
				
				 IASTTranslationUnit translationUnit = GCCLanguage.getDefault().getASTTranslationUnit(reader, info, readerFactory, null, log);
				 ASTVisitor visitor = new ASTVisitor() {
					@Override
					public int visit(IASTDeclarator decl) {
							// Only declarators of function definitions at the top level of the
							// file count, so prototypes and nested declarators are passed over.
							if((decl.getParent() instanceof CASTFunctionDefinition)&& decl.getParent().getParent() instanceof CASTTranslationUnit) {
								if(decl.getName().toString().equals(apiName)) {
									// The path is the workspace full path without its first
									// segment, the project name, plus a leading "/"; foo defined
									// in src/a.c gives "foo,;,/src/a.c".
									apiFileName = apiName + ",;," + "/"+proxy.requestFullPath().removeFirstSegments(1).toString();
									// The rest of this file is not visited.
									return PROCESS_ABORT;
								}
							}
							
							return PROCESS_CONTINUE;
						 }
				 };
				 visitor.shouldVisitDeclarators =true;
				 
				 translationUnit.accept(visitor);
			 
				 }
				 
				 return true;
				 }
				 },
				 IResource.NONE);
			} catch (CoreException e) {
				new AppCOEException(e);
			}
		return apiFileName;

	}
	
	/**
	 * Takes the last word, separated by whitespace or "*", before the first "(". For example,
	 * "static int *foo(void)" gives "foo". A plain name without "(" is returned as it is.
	 */
	private String getfuncName(String funcPrototype){
		String funcName = null;
		String[] parts = funcPrototype.split("\\(");
		if(parts.length > 0){
			String part = parts[0];	
			// The character class splits on whitespace or "*", so "int *foo" gives the words
			// "int", "" and "foo".
			String[] words = part.trim().split("[\\s*]");
			if(words.length >0){
				funcName = words[words.length-1];
			}
		}
		return funcName;
		
	}

}
