/*
 * ЗАГЛУШКА: стоит вместо сервера отчетов офиса, который здесь недоступен. Отдает по HTTP страницы
 * отчетов, которые программа открывает в браузере (http://<webaddress>:<webport>/pgdb/...), и
 * строит их из той же базы по параметрам запроса. Адрес, порт и базу берет из oilprice.cfg.
 *
 * Запуск из корня проекта после сборки:
 *   java -cp target/oilpricechanger.jar stubs/ReportServer.java -l log -c conf
 */

import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer {
	static INIFile ini;

	public static void main(String[] args) throws Exception {
		String logDir = "log", confDir = "conf";
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("-l")) logDir = args[i + 1];
			if (args[i].equals("-c")) confDir = args[i + 1];
		}
		LogWriter log = new LogWriter(logDir);
		ini = new INIFile(confDir + "/oilprice.cfg", log);
		String address = ini.getProperty("server", "webaddress", "localhost");
		int port = Integer.parseInt(ini.getProperty("server", "webport", "50000"));
		HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				log.writeErr("Отчет " + ex.getRequestURI() + ": " + e.getMessage());
				send(ex, 500, "text/plain", "Ошибка отчета: " + e.getMessage());
			}
		});
		server.start();
		System.out.println("Сервер отчетов: http://" + address + ":" + port + "/pgdb/");
	}

	static void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		switch (path) {
		case "/pgdb/local/loil/newprice/report2.cgi":
			send(ex, 200, "text/html", newPrice(p));
			break;
		case "/pgdb/reports/svoil/oilpricematrix/report.cgi":
			send(ex, 200, "text/html", page("Матрица цен на топливо с " + p.get("dt1") + " по " + p.get("dt2"),
					table(matrix(p), false)));
			break;
		case "/pgdb/reports/svoil/oilpricematrix/excel.cgi":
			attach(ex, "oilpricematrix.csv", table(matrix(p), true));
			break;
		case "/pgdb/local/dict/psupplier/report.cgi":
			send(ex, 200, "text/html", page("Справочник поставщиков", table(suppliers(p), false)));
			break;
		case "/pgdb/local/dict/psupplier/excel.cgi":
			attach(ex, "psupplier.csv", table(suppliers(p), true));
			break;
		default:
			send(ex, 404, "text/plain", "Нет такого отчета: " + path);
		}
	}

	static Map<String, String> params(String query) throws Exception {
		Map<String, String> p = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return p;
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://" + ini.getProperty("server", "dbhost", "localhost") + ":"
				+ ini.getProperty("server", "dbport", "5432") + "/" + ini.getProperty("server", "dbname", "oilprice"),
				ini.getProperty("server", "dbuser", ""), ini.getProperty("server", "dbpass", ""));
	}

	// целые числа из текста вида "ARRAY[12,15]" или "12,15"
	static Integer[] ids(String s) {
		List<Integer> list = new ArrayList<>();
		Matcher m = Pattern.compile("\\d+").matcher(s == null ? "" : s);
		while (m.find()) list.add(Integer.valueOf(m.group()));
		return list.toArray(new Integer[0]);
	}

	// Наряд на новые цены: time - время активизации, azs - АЗС, pr - "код-цена;код-цена"
	static String newPrice(Map<String, String> p) throws Exception {
		Map<Integer, String> prices = new LinkedHashMap<>();
		for (String item : p.getOrDefault("pr", "").split(";")) {
			String[] kv = item.split("-");
			if (kv.length == 2) prices.put(Integer.valueOf(kv[0].trim()), kv[1].trim());
		}
		List<List<String>> rows = new ArrayList<>();
		rows.add(list("АЗС", "Номер", "Топливо", "Новая цена"));
		try (Connection c = db()) {
			Map<Integer, String> titles = new HashMap<>();
			PreparedStatement st = c.prepareStatement("SELECT prodcod, title FROM pd_products WHERE prodcod = ANY(?)");
			st.setArray(1, c.createArrayOf("integer", prices.keySet().toArray()));
			ResultSet rs = st.executeQuery();
			while (rs.next()) titles.put(rs.getInt(1), rs.getString(2));
			st = c.prepareStatement("SELECT title, doc_num FROM sd_ident WHERE id = ANY(?) ORDER BY title");
			st.setArray(1, c.createArrayOf("integer", ids(p.get("azs"))));
			rs = st.executeQuery();
			while (rs.next())
				for (Map.Entry<Integer, String> e : prices.entrySet())
					rows.add(list(rs.getString(1), rs.getString(2), titles.getOrDefault(e.getKey(), e.getKey().toString()),
							e.getValue()));
		}
		return page("Новые цены на топливо", "<p>Время активизации: " + esc(p.get("time")) + "</p>" + table(rows, false));
	}

	// Цены, поставленные выбранным АЗС (azs "12,15") с dt1 по dt2 (dd/MM/yyyy): строка - АЗС и время,
	// столбец - продукт
	static List<List<String>> matrix(Map<String, String> p) throws Exception {
		Map<Integer, String> prods = new TreeMap<>(Collections.reverseOrder()); // продукты по убыванию кода
		Map<String, Map<Integer, String>> cells = new LinkedHashMap<>();
		try (Connection c = db()) {
			PreparedStatement st = c.prepareStatement("SELECT s.title, s.doc_num, to_char(p.settime, 'DD/MM/YYYY HH24:MI'),"
					+ " p.prod, p.price, pr.title FROM pd_prodprices p JOIN sd_ident s ON s.id = p.id_shop"
					+ " JOIN pd_products pr ON pr.prodcod = p.prod"
					+ " WHERE p.id_shop = ANY(?) AND p.settime >= to_date(?, 'DD/MM/YYYY') AND p.settime < to_date(?, 'DD/MM/YYYY') + 1"
					+ " ORDER BY s.title, s.id, p.settime");
			st.setArray(1, c.createArrayOf("integer", ids(p.get("azs"))));
			st.setString(2, p.get("dt1"));
			st.setString(3, p.get("dt2"));
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				prods.put(rs.getInt(4), rs.getString(6));
				cells.computeIfAbsent(rs.getString(1) + "\t" + rs.getString(2) + "\t" + rs.getString(3), k -> new HashMap<>())
						.put(rs.getInt(4), rs.getString(5));
			}
		}
		List<List<String>> rows = new ArrayList<>();
		rows.add(list("АЗС", "Номер", "Время"));
		rows.get(0).addAll(prods.values());
		for (Map.Entry<String, Map<Integer, String>> e : cells.entrySet()) {
			List<String> row = list(e.getKey().split("\t"));
			for (Integer prod : prods.keySet()) row.add(e.getValue().getOrDefault(prod, ""));
			rows.add(row);
		}
		return rows;
	}

	// Условие sql строит окно поставщиков: ('<поиск>'='' OR ...) [AND showing_o=true|false].
	// Из него берутся только строка поиска и фильтр, запрос строится с параметрами.
	static final Pattern SUP = Pattern.compile("^\\('((?:[^']|'')*)'=''.*\\)\\s*(?:AND showing_o=(true|false))?\\s*$",
			Pattern.DOTALL);

	static List<List<String>> suppliers(Map<String, String> p) throws Exception {
		Matcher m = SUP.matcher(p.getOrDefault("sql", "(''='')").trim());
		if (!m.matches()) throw new Exception("неверное условие отбора");
		String find = m.group(1).replace("''", "'");
		List<List<String>> rows = new ArrayList<>();
		rows.add(list("Номер", "Наименование", "Договор", "Статус"));
		try (Connection c = db()) {
			PreparedStatement st = c.prepareStatement("SELECT id_o, title_o, contract_o, showing_o FROM pf_get_sup_list()"
					+ " WHERE (?='' OR id_o::text=? OR UPPER(title_o) LIKE '%'||UPPER(?)||'%' OR UPPER(contract_o) LIKE '%'||UPPER(?)||'%')"
					+ " AND (?::boolean IS NULL OR showing_o=?::boolean) ORDER BY title_o");
			for (int i = 1; i <= 4; i++) st.setString(i, find);
			st.setString(5, m.group(2));
			st.setString(6, m.group(2));
			ResultSet rs = st.executeQuery();
			while (rs.next())
				rows.add(list(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4) ? "Активный" : "Не активный"));
		}
		return rows;
	}

	static List<String> list(String... s) {
		List<String> l = new ArrayList<>();
		for (String x : s) l.add(x);
		return l;
	}

	// таблица HTML или CSV (';'), первая строка - заголовок
	static String table(List<List<String>> rows, boolean csv) {
		StringBuilder sb = new StringBuilder(csv ? "\uFEFF" : "<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">\n");
		for (int r = 0; r < rows.size(); r++) {
			if (!csv) sb.append("<tr>");
			for (int i = 0; i < rows.get(r).size(); i++) {
				String v = rows.get(r).get(i) == null ? "" : rows.get(r).get(i);
				if (csv) sb.append(i > 0 ? ";" : "").append('"').append(v.replace("\"", "\"\"")).append('"');
				else sb.append(r == 0 ? "<th>" : "<td>").append(esc(v)).append(r == 0 ? "</th>" : "</td>");
			}
			sb.append(csv ? "\r\n" : "</tr>\n");
		}
		return csv ? sb.toString() : sb.append("</table>").toString();
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body><h2>"
				+ esc(title) + "</h2>\n" + body + "\n</body></html>\n";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void attach(HttpExchange ex, String file, String body) throws Exception {
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file);
		send(ex, 200, "text/csv", body);
	}

	static void send(HttpExchange ex, int code, String type, String body) {
		try {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			ex.sendResponseHeaders(code, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		} catch (Exception e) {
			ex.close();
		}
	}
}
