package unnamed;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Layout direction and the user-interface strings, read once from /strings.txt (UTF-8, one
 * id=text line each).
 */
public final class LayoutConfig
{
	/** Above 0, text is anchored to the right edge. */
	public static int direction= 0;

	private static Hashtable texts= null;

	/**
	 * The string with that id, or an empty string where the file has none.
	 */
	public static String text(int id)
	{
		if(texts == null)
		{
			texts= new Hashtable();
			String s= TextWrapper.normalize(resource("/strings.txt"));
			try
			{
				for(int start= 0, end; start < s.length(); start= end + 1)
				{
					end= s.indexOf('\n', start);
					if(end < 0) end= s.length();
					int equals= s.indexOf('=', start);
					if(equals > start && equals < end)
						texts.put(new Integer(Integer.parseInt(s.substring(start, equals).trim())), s.substring(equals + 1, end));
				}
			}
			catch(Throwable t)
			{}
		}
		String text= (String) texts.get(new Integer(id));
		return text != null ? text : "";
	}

	/**
	 * The whole of a UTF-8 resource, or as much of it as could be read.
	 */
	public static String resource(String name)
	{
		StringBuffer text= new StringBuffer();
		try
		{
			Reader in= new InputStreamReader(LayoutConfig.class.getResourceAsStream(name), "UTF-8");
			for(int c; (c= in.read()) != -1; )
				text.append((char) c);
			in.close();
		}
		catch(Throwable t)
		{}
		return text.toString();
	}
}
