package com.quararex.stat;

import com.mirovik.star.filemanager.analytics.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of the records that could not be sent: one JSON file holding "count" and the records
 * under "1".."count", each as {"type": 0 OnStart / 1 CustomEvent / 2 ErrorReport, "data": record}.
 */
final class FileStore
{

	static void save(String path, int type, JSONObject data) throws IOException
	{
		File file = new File(path);
		file.getParentFile().mkdirs();
		String content = read(path);
		try
		{
			JSONObject cache = content == null ? new JSONObject() : new JSONObject(content);
			int count = cache.optInt("count") + 1;
			cache.put("count", count);
			cache.put(String.valueOf(count), new JSONObject().put("type", type).put("data", data));
			FileWriter writer = new FileWriter(file);
			writer.write(cache.toString());
			writer.close();
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
	}

	/** The file's text, or null when there is none. */
	static String read(String path)
	{
		try
		{
			return FileUtil.readStream(new FileInputStream(path));
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
	}
}
