package com.lorrivia.host.drm;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AssetsHelper
{
	public static final String TAG = AssetsHelper.class.getSimpleName();
	
	/**
	 * HashMap containing messages from a LorriviaStrings text file in the assets
	 */
	private static HashMap<String, String> messageMap = new HashMap<String,String>();
	
	private static ArrayList<String> lines = new ArrayList<String>();
	
	private static String llang = Locale.getDefault().getLanguage();
	
	/**
	 * Load LorriviaStrings.txt if needed, then retrieve the value for key.
	 * Load failures are logged and ignored.
	 */
	protected static String get(Context c, String key)
	{
		String lang = Locale.getDefault().getLanguage();
		
		// If hashmap is null or empty
		// Or if language is not the same as Locale.getDefault()
		if(messageMap == null || messageMap.size()==0 || !lang.equalsIgnoreCase(llang)) {
			try {
				messageMap = loadLorriviaStrings(c);
			}
			catch(Exception e) {
				Logger.printStackTrace(e);
			}
		}
		
		String val = match(key);
		Logger.debug(TAG+": get: KEY= "+key+", VALUE= "+val);
		return val;
	}
	
	/**
	 * Load LorriviaStrings.txt into a hashmap
	 * XXX: For simplification, we throw Exception if load fails.
	 */
    protected static HashMap<String, String> loadLorriviaStrings(Context c) throws Exception
	{
		HashMap<String, String> map = new HashMap<String, String>();

		lines.clear();

	 	llang = Locale.getDefault().getLanguage();
		String fileName = "LorriviaStrings_"+llang+".txt";
		AssetManager assetManager = c.getAssets();
		InputStream in=null;
		try {
		 	// open file within the assets folder
			in = assetManager.open(fileName);
		} 
		catch(Exception e) {
			// in case the file is not found then load the generic
			// LorriviaStrings.txt
			in = assetManager.open("LorriviaStrings.txt");
		}

		InputStreamReader inputreader = new InputStreamReader(
				in, Charset.forName("UTF-8"));

		BufferedReader buffreader = new BufferedReader(inputreader);

		try {
			// read first line
			String line = buffreader.readLine();
			Logger.debug(TAG+": loadLorriviaStrings: Line Length = "+line.length());
			
			String key = line.substring(0, line.indexOf("="));
			String value = line.substring(line.indexOf("=") + 1, line.length());
			
			// put the entry into the map
			map.put(key.trim(), value.trim());
			Logger.debug(TAG+": loadLorriviaStrings: "+
					"(key,value)= ("+key+", "+value+")");

			lines.add(line); // store first line

			while (( line = buffreader.readLine()) != null) {
				Logger.debug(TAG+": loadLorriviaStrings: Line Length = "+line.length());
				key = line.substring(0, line.indexOf("="));
				value = line.substring(line.indexOf("=") + 1, line.length());
				
				// put the entry into the map
				map.put(key.trim(), value.trim());
				Logger.debug(TAG+": loadLorriviaStrings: "+
						"(key,value)= ("+key+", "+value+")");

				lines.add(line); // store the line
			}
		} 
		catch (Exception e) {
			throw new IOException(e.toString());
		}
		finally
		{
			if(in!=null) {
				in.close();
			}
		}
		
		return map;
	}
    
    private static String match(String key)
    {
		final Pattern p = Pattern.compile(String.format(Locale.getDefault(), "\\b(%s)=\\s*(.+?)\\s*$", key));
		for (final String t : lines) {
			final Matcher m = p.matcher(t);
			if (m.find()) {
				String group0 = m.group(0);
				String group1 = m.group(1);
				String group2 = m.group(2);
				Logger.debug(group0+","+group1+":"+group2);
				return group2;
			}
		}
		return null;
	}
}
