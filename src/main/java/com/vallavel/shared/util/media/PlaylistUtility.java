package com.vallavel.shared.util.media;

import com.vallavel.shared.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

/**
 * Class for parsing playlists.
 */
public class PlaylistUtility
{

	private static final String TAG = LogUtils.makeLogTag(PlaylistUtility.class);

	/**
	 * 
	 * @param pls URL of PLS to parse
	 * @return list of stream URLs found in the playlist
	 * @throws IOException
	 */
	public static List<String> parsePLS(String pls) throws IOException
	{
		URL url = new URL(pls);
		URLConnection connect = url.openConnection();
		// Reads the playlist text through a 1024-character buffer.
		BufferedReader in = new BufferedReader(new InputStreamReader(connect.getInputStream()), 1024);
		LinkedList<String> streams = new LinkedList<String>();
		boolean done = false;
		// A read error ends parsing with the streams read so far
		while (!done)
		{
			try
			{
				String line = "";
				// Read the file
				while ((line = in.readLine()) != null)
				{
					line = parseLine(line);

					// Add the url
					// if it names port 80 or no port (the colon after the scheme aside)
					if (line != null
							&& !line.equals("")
							&& (line.contains(":80") || !line.substring(line.indexOf(":") + 1)
									.contains(":")))

					{
						LogUtils.LOGI(TAG, line);
						streams.add(line);
					}
				}
				done = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				done = true;
			}
		}
		in.close();

		return streams;
	}

	/**
	 * Parse the line within the playlist
	 * 
	 * @param line raw playlist line
	 * @return the part of the line starting at "http", an empty string if there is none, or null for a null line
	 */
	private static String parseLine(String line)
	{
		String url = null;
		if (line == null)
			return null;

		line = line.trim();

		// Find the position of the streams
		if (line.indexOf("http") >= 0)
		{
			url = line.substring(line.indexOf("http"));
		}
		else
			url = "";

		return url;
	}
}
