/*
 * Routes tagged messages to android.util.Log through two gates and a level filter. Each public
 * method (warn, error, debug, info, verbose, and log, which calls info) and each private Object
 * variant first checks outputEnabled, then calls logByLevel with a level char. logByLevel checks
 * logEnabled, then the flag for that level or forceLog, and calls the matching Log method. Object
 * variants log the result of toString. The context field is only reachable through its private
 * getter and setter.
 */
package com.seltarix.logging;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public final class Logger2 
{
	/**
	 * Master switch read in logByLevel; as initialised it is false, so no call reaches Log until
	 * it is set true. Being a boxed Boolean, a null here would throw on unboxing.
	 */
	private static Boolean logEnabled = false;
	/**
	 * Per-level flags; each one is read only for its own level char in logByLevel.
	 */
	private static Boolean verboseEnabled = true;
	private static Boolean debugEnabled = true;
	private static Boolean infoEnabled = true;
	private static Boolean warnEnabled = true;
	private static Boolean errorEnabled = true;
	/**
	 * When true, overrides the five per-level flags, but neither logEnabled nor outputEnabled.
	 */
	private static Boolean forceLog = false;
	/**
	 * Outer gate read by every logging method before logByLevel is called.
	 */
	private static Boolean outputEnabled = true;
	private static String deviceName;
	private static String logFilePath;
	private static String tagPrefix;
	private static String tagSuffix;
	private static String sessionId;
	private static String userName;
	private static String lastMessage;
	private static String lastTag;
	private static Context appContext;
	private static boolean initialized = false;
	
	private static Context getContext()
	{
		return appContext;
	}
	
	private static void setContext(Context p_c) 
	{
		appContext = p_c;
	}
	
	private static void warnObject(String p_tag, Object p_object) 
	{
		if(outputEnabled)
		{
			try 
			{
				// toString runs inside the try, but only IOException is caught, so a null object
				// throws NullPointerException to the caller.
				logByLevel(p_tag, p_object.toString(), 'w');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public static void warn(String p_tag, String p_text)
	{
		if(outputEnabled)
		{
			try 
			{
				logByLevel(p_tag, p_text, 'w');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	private static void logByLevel(String p_tag, String p_text, char p_level) throws IOException
	{
		if(logEnabled)
		{
			// Each level char matches exactly one of these checks, and a char other than v, d, i,
			// w or e logs nothing. Example: with logEnabled true, warnEnabled false and forceLog
			// true, warn("T", "x") still reaches Log.w.
			if ((verboseEnabled || forceLog) && p_level == 'v') 
			{
				Log.v(p_tag, p_text);  
	        }
	        
			if ((debugEnabled || forceLog) && p_level == 'd') 
			{
				Log.d(p_tag, p_text);  
	        }
	        
			if ((infoEnabled || forceLog) && p_level == 'i') 
			{
				Log.i(p_tag, p_text);  
	        }
	        
			if ((warnEnabled || forceLog) && p_level == 'w') 
			{
				Log.w(p_tag, p_text);  
	        }
	        
			if ((errorEnabled || forceLog) && p_level == 'e') 
			{
				Log.e(p_tag, p_text);  
	        }
		}
	}

	private static void errorObject(String p_tag, Object p_object) 
	{
		if(outputEnabled)
		{
			try 
			{
				logByLevel(p_tag, p_object.toString(), 'e');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public static void error(String p_tag, String p_text) 
	{
		if(outputEnabled)
		{	
			try 
			{
				logByLevel(p_tag, p_text, 'e');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	private static void debugObject(String p_tag, Object p_object) 
	{
		if(outputEnabled)
		{
			try 
			{
				logByLevel(p_tag, p_object.toString(), 'd');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public static void debug(String p_tag, String p_text) 
	{
		if(outputEnabled)
		{
			try 
			{	
				logByLevel(p_tag, p_text, 'd');
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	private static void infoObject(String p_tag, Object p_object)
	{
		if(outputEnabled)
		{
			try 
			{
				logByLevel(p_tag, p_object.toString(), 'i');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as info.
	 */
	public static void log(String p_tag, String p_text)
	{
		info(p_tag, p_text);
	}

	public static void info(String p_tag, String p_text)
	{
		if(outputEnabled)
		{
			try 
			{
				logByLevel(p_tag, p_text, 'i');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	private static void verboseObject(String p_tag, Object p_object) 
	{
		if(outputEnabled)
		{
			try 
			{
				logByLevel(p_tag, p_object.toString(), 'v');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public static void verbose(String p_tag, String p_text) 
	{
		if(outputEnabled)
		{
			try 
			{
				logByLevel(p_tag, p_text, 'v');
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
}
