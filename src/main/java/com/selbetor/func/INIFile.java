/*
 * Reads the whole file once in the constructor into a flat map. A read failure is logged and keeps
 * whatever lines were already read.
 */
package com.selbetor.func;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Файл настроек в формате INI: секции [имя], строки ключ=значение, комментарии с ';' или '#'.
 * Если файла или ключа нет, getProperty отдает значение по умолчанию.
 */
public class INIFile {
	private Map<String, String> values = new HashMap<String, String>();

	public INIFile(String path, LogWriter log) {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String section = "";
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (!line.startsWith(";") && !line.startsWith("#") && line.indexOf('=') > 0) {
					// Section and key are joined with "]": under [server], "dbport = 5432" becomes
					// "server]dbport" → "5432". Only the first '=' splits the line, so "a=b=c"
					// gives "b=c". A repeated key keeps its last value, and lines before any
					// section go under "".
					values.put(section + "]" + line.substring(0, line.indexOf('=')).trim(),
							line.substring(line.indexOf('=') + 1).trim());
				}
			}
		} catch (IOException e) {
			log.writeErr("Не прочитан файл настроек " + path + ": " + e.getMessage());
		}
	}

	public String getProperty(String section, String key, String def) {
		String value = values.get(section + "]" + key);
		return value == null ? def : value;
	}
}
