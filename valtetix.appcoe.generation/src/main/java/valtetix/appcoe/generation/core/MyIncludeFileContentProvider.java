package valtetix.appcoe.generation.core;

import org.eclipse.cdt.core.parser.IncludeFileContentProvider;

/**
 * Include file content provider with no behaviour of its own.
 */
@SuppressWarnings("rawtypes")
public class MyIncludeFileContentProvider extends IncludeFileContentProvider
{

}
