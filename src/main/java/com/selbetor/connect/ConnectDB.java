package com.selbetor.connect;

import com.selbetor.OilPriceChanger.Config;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 * Соединение с базой PostgreSQL по настройкам секции [server] файла oilprice.cfg из папки
 * конфигурации: dbhost, dbport, dbname, dbuser, dbpass; там же адрес сервера отчетов (webaddress,
 * webport).
 */
public class ConnectDB {
	private Connection con = null;
	private String status = ""; // причина, по которой нет соединения
	private String warning = ""; // сообщения сервера последнего ExecAsk
	private String webAddress;
	private String webPort;

	public ConnectDB(String log_filename, String conf_filename) {
		LogWriter log = new LogWriter(log_filename);
		INIFile ini = new INIFile(conf_filename + "/" + Config.config_file, log);
		webAddress = ini.getProperty("server", "webaddress", "localhost");
		webPort = ini.getProperty("server", "webport", "50000");
		String url = "jdbc:postgresql://" + ini.getProperty("server", "dbhost", "localhost") + ":"
				+ ini.getProperty("server", "dbport", "5432") + "/" + ini.getProperty("server", "dbname", "oilprice");
		Properties props = new Properties();
		props.setProperty("user", ini.getProperty("server", "dbuser", ""));
		props.setProperty("password", ini.getProperty("server", "dbpass", ""));
		// в тексте ошибки только сообщение сервера, без места в функции: его показывают окна
		props.setProperty("logServerErrorDetail", "false");
		try {
			con = DriverManager.getConnection(url, props);
		} catch (SQLException e) {
			status = "Нет соединения с базой данных: " + e.getMessage();
			log.writeErr(status);
		}
	}

	/**
	 * "" когда соединение открыто, иначе причина.
	 */
	public String GetStatus() {
		return status;
	}

	/**
	 * Запрос, возвращающий строки; набор можно прокручивать (last, beforeFirst).
	 */
	public ResultSet QueryAsk(String sql) throws SQLException {
		return con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
	}

	/**
	 * Выполняет действие; сообщения сервера (RAISE NOTICE) сохраняются для getWarninig.
	 */
	public void ExecAsk(String sql) throws SQLException {
		warning = "";
		try (Statement st = con.createStatement()) {
			st.execute(sql);
			for (SQLWarning w = st.getWarnings(); w != null; w = w.getNextWarning()) {
				warning += (warning.length() > 0 ? "\n" : "") + w.getMessage();
			}
		}
	}

	public String getWarninig() {
		return warning;
	}

	public String getWebAddress() {
		return webAddress;
	}

	public String getWebPort() {
		return webPort;
	}
}
