package valtetix.appcoe.generation.core;

import valtetix.appcoe.core.util.AppCOEException;

public class CommentRemover
{
	private static final String SPLIT_END_COMMENT   = "\\*/";  // Used for string splitting
	private static final String SPLIT_BEGIN_COMMENT = "/\\*";  // Used for string splitting
	private static final String C_END_COMMENT       = "*/";    // Used for string end comparing
	private static final String CPP_COMMENT         = "//";    // Used for string comparing
	private static final String C_BEGIN_COMMENT     = "/*";    // Used for string comparing
	
	// State information, if the current string is in a multi-line comment or not
	// This implies that remove comments should only be called on originally sequential strings.
	private static boolean commented = false;
	
	private static final String EMPTY_STRING = "";
	
	/**
	 * Returns the line trimmed with comments removed, or null when splitting throws; "//" counts
	 * only outside a block comment and before any "/*" on the line.
	 */
	public String removeComments(String line)
	{
		String check_line = line;
		String[] line_split = null;
		String[] line_split2 = null;
		
		try
		{
			if(!commented && line.contains(CPP_COMMENT) && (!line.contains(C_BEGIN_COMMENT) || line.indexOf(CPP_COMMENT) < line.indexOf(C_BEGIN_COMMENT)))
			{
				// split drops trailing empty strings, so a line that is only "//" yields an empty
				// array; that case is why the length check is needed.
				line_split = line.split(CPP_COMMENT);
				
				if(line_split.length > 0)
				{
					check_line = line_split[0];
				}
				else
				{
					check_line = EMPTY_STRING;
				}
			}
			else if(commented)
			{
				if(line.contains(C_END_COMMENT))
				{					
					if(line.endsWith(C_END_COMMENT))
					{
						check_line = EMPTY_STRING;
					}
					else
					{
						line_split = line.split(SPLIT_END_COMMENT);  // Skip over comment
						check_line = line_split[1].trim();
					}
					
					commented = false;
				}
				else
				{
					check_line = EMPTY_STRING;
				}
			}
			else if(line.contains(C_BEGIN_COMMENT))
			{
				line_split = line.split(SPLIT_BEGIN_COMMENT);  // Split string at beginning of comment
				commented = true;
				
				if(line_split.length > 0)
				{
					check_line = line_split[0];
					
					if(line.contains(C_END_COMMENT))
					{
						if(!line.endsWith(C_END_COMMENT))
						{
							line_split2 = line.split(SPLIT_END_COMMENT);  // Skip over comment
							check_line = check_line + line_split2[1];
						}
						
						commented = false;
					}
				}
				else
				{
					check_line = EMPTY_STRING;
				}
			}
			else
			{
				check_line = line;
			}
			
			check_line = check_line.trim();
			return check_line;
		}
		catch (RuntimeException re)
		{
			// Report the error through AppCOEException
			new AppCOEException(re);
		}
		
		return null;
	}
}
