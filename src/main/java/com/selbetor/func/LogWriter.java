package com.selbetor.func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Журнал программы: ошибки и операции дописываются строками с отметкой времени в файл
 * oilprice.log папки, заданной ключом -l.
 */
public class LogWriter {
	private File file;

	public LogWriter(String log_dir) {
		new File(log_dir).mkdirs();
		file = new File(log_dir, "oilprice.log");
	}

	// ошибка
	public void writeErr(String s) {
		write("ERR", s);
	}

	// операция
	public void writeOp(String s) {
		write("OP ", s);
	}

	private synchronized void write(String type, String s) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + type + " " + s;
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
			w.write(line + System.lineSeparator());
		} catch (IOException e) {
			// журнал недоступен - пишем в поток ошибок
			System.err.println(line);
		}
	}
}
