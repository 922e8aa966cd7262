package com.evsavex;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What reached the engine: the lines the native library's stand-in prints, without their prefix.
 */
public final class Engine
{
	private static final String PREFIX = "Emulator: ";
	private static final List<String> calls = new ArrayList<String>();

	static
	{
		// Installed once, when the class loads; every line is still printed, and only lines with
		// the prefix are recorded.
		System.setOut(new PrintStream(System.out, true)
		{
			@Override
			public void println(String line)
			{
				if (line != null && line.startsWith(PREFIX))
				{
					// Lines can be printed from other threads, so every access to the list is
					// synchronized.
					synchronized (calls)
					{
						calls.add(line.substring(PREFIX.length()));
					}
				}
				super.println(line);
			}
		});
	}

	/** Forgets the calls so far */
	public static void clear()
	{
		synchronized (calls)
		{
			calls.clear();
		}
	}

	public static List<String> calls()
	{
		synchronized (calls)
		{
			// A copy, so callers never see later additions or iterate while the list changes.
			return new ArrayList<String>(calls);
		}
	}
}
