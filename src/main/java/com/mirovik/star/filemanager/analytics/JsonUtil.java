/*
 * Converts between JSON and the app's data. readJsonFile parses a UTF-8 file into a JSONObject,
 * and toJsonObject turns a list of NameValuePair into one object. toJsonObject passes on a
 * JSONException through rethrowUnchecked without declaring it.
 */
package com.mirovik.star.filemanager.analytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import com.mirovik.star.filemanager.util.Strings;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用json类库工具类
 * 
 */
public final class JsonUtil {

	/**
	 * 读取json文件
	 * 
	 * @param pathname
	 * @return
	 */
	public static JSONObject readJsonFile(String pathname)
			throws JSONException {
		if (Strings.isEmpty(pathname)) {
			return null;
		}
		String content = null;
		try {
			File file = new File(pathname);
			if (file.exists()) {
				InputStream is = new FileInputStream(file);
				char[] buffer = new char[1024];
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "utf8"));
				int count;
				while ((count = reader.read(buffer)) != -1) {
					sb.append(buffer, 0, count);
				}
				is.close();
				reader.close();
				content = sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null is returned for an empty path, a missing file, an I/O error or an empty file, so
		// only malformed content reaches the JSONException.
		if (content == null || "".equals(content)) {
			return null;
		}
		return new JSONObject(content);
	}

	/**
	 * List对象转换成JSONObject
	 * 
	 * @param list
	 * @return
	 */
	public static JSONObject toJsonObject(List list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		JSONObject root = new JSONObject();
		try {
			// A repeated name overwrites the earlier value, since put replaces it.
			for (NameValuePair pair : (List<NameValuePair>) list) {
				root.put(pair.getName(), pair.getValue());
			}
		} catch (JSONException e) {
			throw JsonUtil.<RuntimeException>rethrowUnchecked(e);
		}
		return root;
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// original checked exception is thrown unchanged. The return type only lets callers write
		// "throw".
		throw (T) thrown;
	}
}
