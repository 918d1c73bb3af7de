/*
 * A static block turns System.exit from the program's Main package into a SecurityException and
 * records the code in exitCode, so start can run frmLogo.main on its own thread and the tests keep
 * running after the program quits. config writes a temporary settings folder. startReportServer
 * launches one report server stub per JVM on the shared webPort, and login or main then wait for
 * windows. Waits poll through waitFor; conditions and component changes run on the event thread
 * via call or edt, while click and clickAny only queue the press.
 */
package com.selbetor.OilPriceChanger;

import static org.junit.Assert.fail;

import com.selbetor.OilPriceChanger.Main.frmLogo;
import com.selbetor.OilPriceChanger.Main.frmMain;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

/**
 * Запуск программы так, как ее запускает пользователь (frmLogo.main), и работа с ее окнами из
 * теста: поиск окон и элементов, нажатия, чтение таблиц. System.exit программы перехватывается и
 * запоминается в exitCode. Тесты-наследники начинают с базы из sql/, закрывают окна после себя и
 * в конце загружают базу заново.
 */
public class Gui {
	/**
	 * Volatile because checkExit sets it on whichever thread called exit, while the test thread
	 * reads it. start clears it before each launch.
	 */
	public static volatile Integer exitCode;
	/**
	 * Picked once per JVM by binding a ServerSocket to port 0 and closing it, so every config and
	 * the single report server use the same port.
	 */
	static int webPort;
	static Process reportServer;

	static {
		// выход программы из обработчика окна виден как исключение потока окон
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			// Intercepted exits surface as a SecurityException on the thread that called exit,
			// often the event thread; only other errors are printed.
			if (!(e instanceof SecurityException))
				e.printStackTrace();
		});
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkPermission(Permission p, Object context) {
			}

			public void checkExit(int status) {
				// Only an exit with a class of the Main package on the stack is refused; other
				// exits, such as the test runner's at the end, go through. For example, frmMain
				// calling System.exit(0) sets exitCode to 0 and throws.
				for (StackTraceElement e : new Throwable().getStackTrace())
					if (e.getClassName().startsWith("com.selbetor.OilPriceChanger.Main")) {
						exitCode = status;
						throw new SecurityException("exit " + status);
					}
			}
		});
	}

	public static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	static INIFile conf() {
		return new INIFile("conf/oilprice.cfg", new LogWriter("target/test-log"));
	}

	public static Connection db() throws Exception {
		INIFile ini = conf();
		return DriverManager.getConnection("jdbc:postgresql://" + ini.getProperty("server", "dbhost", "") + ":"
				+ ini.getProperty("server", "dbport", "") + "/" + ini.getProperty("server", "dbname", ""),
				ini.getProperty("server", "dbuser", ""), ini.getProperty("server", "dbpass", ""));
	}

	// база заново из sql/schema.sql и sql/data.sql
	public static void resetDb() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			// Dropping both schemas with CASCADE lets schema.sql build from scratch. One execute
			// runs the several statements in the string in order.
			st.execute("DROP SCHEMA IF EXISTS udict CASCADE; DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
			st.execute(read("sql/schema.sql"));
			st.execute(read("sql/data.sql"));
		}
	}

	@Before
	public void resetDatabase() throws Exception {
		resetDb();
	}

	@After
	public void closeWindows() throws Exception {
		closeAll();
	}

	// после тестов класса база снова такая, как ее загружает sql/load.sh
	@AfterClass
	public static void reloadDatabase() throws Exception {
		resetDb();
	}

	public static String sql(String query) throws Exception {
		// Flattens the result: columns are joined with "|", rows with a newline, and NULL becomes
		// "null". Rows (a, 1) and (b, 2) give "a|1\nb|2"; no rows give "".
		try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			String res = "";
			while (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					res += (res.length() > 0 ? (i == 1 ? "\n" : "|") : "") + rs.getString(i);
			return res;
		}
	}

	/**
	 * Папка настроек: conf/oilprice.cfg с заменой ключей ("autoname=admin"); браузер сохраняет
	 * страницу в файл page этой папки.
	 */
	public static String config(String... keys) throws Exception {
		if (webPort == 0)
			try (ServerSocket s = new ServerSocket(0)) {
				webPort = s.getLocalPort();
			}
		File dir = Files.createTempDirectory("oilcfg").toFile();
		String cfg = read("conf/oilprice.cfg");
		List<String> all = new ArrayList<String>();
		all.add("webport=" + webPort);
		// Instead of a real browser, curl saves the requested page to dir/page, where page later
		// reads it.
		all.add("browser=curl -sS -o " + dir + "/page");
		for (String k : keys)
			all.add(k);
		for (String k : all)
			cfg = cfg.replaceAll("(?m)^" + k.substring(0, k.indexOf('=') + 1) + ".*$", Matcher.quoteReplacement(k));
		Files.write(Paths.get(dir.getPath(), "oilprice.cfg"), cfg.getBytes(StandardCharsets.UTF_8));
		return dir.getPath();
	}

	// страница, которую получила команда браузера, когда в ней появится text
	public static String page(String conf, String text) throws Exception {
		File f = new File(conf, "page");
		waitFor(() -> {
			try {
				return f.exists() && read(f.getPath()).contains(text);
			} catch (Exception e) {
				return false;
			}
		}, "страница с " + text);
		String res = read(f.getPath());
		// Deleting the file makes the next call wait for a fresh export instead of rereading the
		// old one.
		f.delete();
		return res;
	}

	// заглушка сервера отчетов stubs/ReportServer.java отдельным процессом, как ее запускает README
	public static void startReportServer(String conf) throws Exception {
		if (reportServer != null)
			return;
		// The stub runs as a Java source file, with the program's classes and the PostgreSQL
		// driver jar on the classpath.
		String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
				+ new File(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		reportServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				"stubs/ReportServer.java", "-l", "target/test-log", "-c", conf)
				.redirectErrorStream(true).redirectOutput(new File("target/test-log/report-server.out")).start();
		// All test classes in the JVM share the process, so it is stopped only at JVM shutdown.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> reportServer.destroy()));
		waitFor(() -> {
			try (Socket s = new Socket("localhost", webPort)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, "сервер отчетов");
	}

	/**
	 * Frames present before start, so logo skips frmLogo windows left from earlier launches.
	 */
	static List<Frame> before;

	public static void start(String conf) throws Exception {
		exitCode = null;
		before = Arrays.asList(Frame.getFrames());
		String log = Files.createTempDirectory("oillog").toString();
		// frmLogo.main runs on a separate thread so the test thread stays free to drive the
		// windows; an intercepted exit ends that thread quietly.
		new Thread(() -> {
			try {
				frmLogo.main(new String[] { "-l", log, "-c", conf });
			} catch (SecurityException e) {
				// программа завершилась
			}
		}).start();
	}

	// окно входа последнего запуска: через него окна получают соединение и настройки
	public static frmLogo logo() {
		for (Frame f : Frame.getFrames())
			if (f instanceof frmLogo && !before.contains(f))
				return (frmLogo) f;
		fail("программа не запущена");
		return null;
	}

	// вход через диалог
	public static frmMain login(String user, String pass) throws Exception {
		Window w = dialog("Вход в систему");
		edt(() -> {
			find(w, javax.swing.JComboBox.class, null).setSelectedItem(user);
			find(w, javax.swing.JPasswordField.class, null).setText(pass);
		});
		click(w, "Ок");
		return main();
	}

	// главное окно программы
	public static frmMain main() {
		return (frmMain) waitWindow(w -> w instanceof frmMain, "главное окно");
	}

	public static void closeAll() throws Exception {
		// Several passes with pauses also dispose windows that open after an earlier pass, for
		// instance from events still queued.
		for (int i = 0; i < 5; i++) {
			edt(() -> {
				for (Window w : Window.getWindows())
					w.dispose();
			});
			Thread.sleep(200);
		}
	}

	public static void waitFor(Supplier<Boolean> cond, String what) {
		// Polls every 100 ms for up to 20 s, evaluating the condition on the event thread, and
		// fails with what on timeout.
		long end = System.currentTimeMillis() + 20000;
		while (!call(() -> cond.get())) {
			if (System.currentTimeMillis() > end)
				fail("не дождались: " + what);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static Window waitWindow(Predicate<Window> p, String what) {
		Window[] res = new Window[1];
		// The last showing match in getWindows order wins; the array lets the lambda hand it back.
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					res[0] = w;
			return res[0] != null;
		}, what);
		return res[0];
	}

	public static Window dialog(String title) {
		return waitWindow(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()), "окно " + title);
	}

	// окно сообщения с текстом
	public static Window message(String text) {
		return waitWindow(w -> w instanceof Dialog && text(w).contains(text), "сообщение " + text);
	}

	// все надписи окна
	public static String text(Container c) {
		String s = "";
		for (JLabel l : all(c, JLabel.class))
			s += l.getText() + "\n";
		return s;
	}

	public static <T extends Component> List<T> all(Container c, Class<T> cls) {
		List<T> res = new ArrayList<T>();
		// A JMenu keeps its items in a popup, so getMenuComponents is needed to reach them. The
		// walk is depth-first, with parents before children.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component ch : children) {
			if (cls.isInstance(ch))
				res.add(cls.cast(ch));
			if (ch instanceof Container)
				res.addAll(all((Container) ch, cls));
		}
		return res;
	}

	// элемент класса cls с текстом text (null - любой)
	public static <T extends Component> T find(Container c, Class<T> cls, String text) {
		// With text null, the first component of the class wins; otherwise only buttons and labels
		// with exactly that text match.
		for (T t : all(c, cls))
			if (text == null || (t instanceof AbstractButton && text.equals(((AbstractButton) t).getText()))
					|| (t instanceof JLabel && text.equals(((JLabel) t).getText())))
				return t;
		fail("нет " + cls.getSimpleName() + " " + text);
		return null;
	}

	// таблица с колонкой column
	public static JTable table(Container c, String column) {
		for (JTable t : all(c, JTable.class))
			for (int i = 0; i < t.getColumnCount(); i++)
				if (column.equals(t.getColumnName(i)))
					return t;
		fail("нет таблицы с колонкой " + column);
		return null;
	}

	// колонка таблицы в порядке строк на экране
	public static List<String> column(JTable t, int col) {
		return call(() -> {
			List<String> res = new ArrayList<String>();
			for (int i = 0; i < t.getRowCount(); i++)
				res.add(String.valueOf(t.getValueAt(i, col)));
			return res;
		});
	}

	// дождаться строк таблицы в колонке col
	public static void expect(JTable t, int col, String... values) {
		List<String> want = Arrays.asList(values);
		try {
			waitFor(() -> column(t, col).equals(want), "строки " + want);
		} catch (AssertionError e) {
			// Repeats the comparison with assertEquals so that a timeout reports both the wanted
			// rows and the actual rows.
			org.junit.Assert.assertEquals(want, column(t, col));
		}
	}

	// выделить строку, в колонке col которой text
	public static int select(JTable t, int col, String text) {
		int row = column(t, col).indexOf(text);
		if (row < 0)
			fail("нет строки " + text);
		edt(() -> t.setRowSelectionInterval(row, row));
		return row;
	}

	// правый щелчок по строке таблицы с text в колонке col: контекстное меню
	public static void rightClick(JTable t, int col, String text) {
		int row = select(t, col, text);
		edt(() -> {
			// Presses at x 5 and 2 pixels below the row top, as a popup trigger with BUTTON3: row
			// 1 with height 16 gives y 18.
			int y = row * t.getRowHeight() + 2;
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, y, 1, true,
					MouseEvent.BUTTON3));
		});
	}

	// пункт меню или кнопка в любом открытом окне
	public static void clickAny(String text) {
		AbstractButton[] b = new AbstractButton[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					for (AbstractButton a : all(w, AbstractButton.class))
						if (text.equals(a.getText()) && a.isShowing())
							b[0] = a;
			return b[0] != null;
		}, "пункт " + text);
		SwingUtilities.invokeLater(() -> b[0].doClick());
	}

	// нажатие без ожидания: за ним может открыться модальное окно
	public static void click(Container c, String text) {
		AbstractButton b = find(c, AbstractButton.class, text);
		// Queued with invokeLater so a modal dialog opened by the button cannot block the test
		// thread, which then finds it with dialog or message.
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	// ответ в окне: нажатие и ожидание, пока окно закроется
	public static void answer(Window w, String text) {
		click(w, text);
		waitFor(() -> !w.isShowing(), "закрытие " + text);
	}

	// нажатие клавиши в элементе
	public static void key(Component c, int code) {
		edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
				KeyEvent.CHAR_UNDEFINED)));
	}

	public static void menu(Container c, String... path) {
		// Every element but the last names a JMenu to descend into; the last is clicked there.
		for (int i = 0; i < path.length - 1; i++)
			c = find(c, JMenu.class, path[i]);
		click(c, path[path.length - 1]);
	}

	public static void edt(Runnable r) {
		call(() -> {
			r.run();
			return null;
		});
	}

	public static <T> T call(Callable<T> c) {
		try {
			// invokeAndWait cannot be called from the event thread, so code already on it runs
			// directly. Elsewhere the result passes back through a list, and any exception is
			// wrapped in a RuntimeException.
			if (SwingUtilities.isEventDispatchThread())
				return c.call();
			List<T> res = new ArrayList<T>();
			SwingUtilities.invokeAndWait(() -> {
				try {
					res.add(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			return res.get(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
