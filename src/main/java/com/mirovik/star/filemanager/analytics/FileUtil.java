/*
 * Reads text fully into memory. readLines returns a file's lines as a list of String without line
 * terminators, and readStream returns a stream's whole content as one UTF-8 string.
 */
package com.mirovik.star.filemanager.analytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * File utilities
 * 
 */
public final class FileUtil {

	/**
	 * Read all lines of a file
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static List readLines(File file) throws IOException {
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		List result = new ArrayList();
		while (true) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			result.add(line);
		}
		br.close();
		fr.close();
		return result;
	}
	
	/**
	 * Returns null when the stream is null or reading fails, and "" for an empty stream. A '\n'
	 * follows every line, the last included, so "a\r\nb" becomes "a\nb\n". Closing the reader also
	 * closes the given stream.
	 */
	public static String readStream(InputStream is) {
		String output = null;
		if (is != null) {
			try {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
				reader.close();
				output = sb.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return output;
	}

}
