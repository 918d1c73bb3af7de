/*
 * GUI tests of the main window: narrowing the station list, ticking one station to see its prices,
 * sending new prices to chosen stations or groups, printing them, and the price reports. setUp
 * runs startReportServer and start on the same conf, and that conf is passed again to page(...)
 * when a report is read back. The helpers work on the two main tables kept in azs and prices.
 * Checks go both through the window and by SQL on pd_prodprices.
 */
package com.selbetor.OilPriceChanger;

import static com.selbetor.OilPriceChanger.Gui.*;
import static org.junit.Assert.*;

import com.selbetor.OilPriceChanger.Main.frmMain;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Before;
import org.junit.Test;

/**
 * Главное окно: станции и цены, новые цены, печать, цены АЗС, матрица цен.
 */
public class MainTest extends Gui {
	String conf;
	frmMain f;
	JTable azs; // АЗС главного окна
	JTable prices; // продукты и цены

	@Before
	public void setUp() throws Exception {
		conf = config("autoname=admin", "autopass=admin");
		startReportServer(conf);
		start(conf);
		f = main();
		azs = table(f, "Использовать");
		prices = table(f, "Новая цена");
	}


	// отметить АЗС в главном окне, как щелчком мыши
	void tick(String name, boolean value) {
		int row = select(azs, 2, name);
		// Column 1 is the 'Использовать' tick box in the row found by name.
		edt(() -> azs.setValueAt(value, row, 1));
	}

	// отметить строку в окне выбора АЗС или групп
	static void choose(Window w, String... names) {
		JTable t = table(w, "Использовать");
		for (String n : names) {
			int row = column(t, 2).indexOf(n);
			edt(() -> t.setValueAt(true, row, 1));
		}
	}

	String price(String prod) {
		// Finds the product's row by title in column 1 and returns column 3, the shown price, e.g.
		// '53.50' for АИ-95 at Центральная.
		return column(prices, 3).get(column(prices, 1).indexOf(prod));
	}

	@Test
	public void browseStationsAndPrices() throws Exception {
		expect(azs, 2, "АЗС Речная", "АЗС Северная", "АЗС Центральная", "АЗС Южная");
		assertEquals(Arrays.asList("Все АЗС", "Город", "Трасса"), call(() -> {
			JList<?> l = find(f, JList.class, null);
			return Arrays.asList(l.getModel().getElementAt(0), l.getModel().getElementAt(1), l.getModel().getElementAt(2));
		}));
		// узел дерева сужает список до АЗС своего ЮЛ
		JTree tree = find(f, JTree.class, null);
		edt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				if (tree.getPathForRow(i).getLastPathComponent().toString().equals("ООО ТК Север (1-2)"))
					tree.setSelectionRow(i);
		});
		expect(azs, 2, "АЗС Северная");
		edt(() -> tree.setSelectionRow(0));
		// группа из списка, выбранная и клавишами
		edt(() -> find(f, JList.class, null).setSelectedIndex(1));
		expect(azs, 2, "АЗС Центральная", "АЗС Южная");
		// Index 0 is 'Все АЗС', which lifts the group filter.
		edt(() -> find(f, JList.class, null).setSelectedIndex(0));
		// поиск по названию без учета регистра
		edt(() -> find(f, JTextField.class, null).setText("южн"));
		click(f, "Поиск");
		expect(azs, 2, "АЗС Южная");
		edt(() -> find(f, JTextField.class, null).setText(""));
		click(f, "Поиск");
		waitFor(() -> azs.getRowCount() == 4, "все АЗС");
		// без отметки - все продукты без цен
		expect(prices, 0, "98", "95", "92", "50");
		// Column 0 of prices holds product codes; ticking Центральная leaves three of the four,
		// with 98 gone.
		tick("АЗС Центральная", true);
		expect(prices, 0, "95", "92", "50");
		assertEquals("53.50", price("АИ-95"));
		assertTrue(call(() -> text(f)).contains("* Информация обновлена: "));
		// отмечена может быть только одна АЗС
		tick("АЗС Речная", true);
		// Counting 'true' cells shows that ticking Речная unticked Центральная.
		assertEquals(1, column(azs, 1).stream().filter(v -> v.equals("true")).count());
		assertEquals("62.00", price("АИ-98"));
		// и когда поиск скрыл отмеченную
		tick("АЗС Центральная", true);
		// Центральная is ticked, then hidden by the search. Ticking Северная must still untick it,
		// which the column check shows once all four rows are back.
		JTextField search = find(f, JTextField.class, null);
		edt(() -> search.setText("Сев"));
		key(search, KeyEvent.VK_ENTER);
		expect(azs, 2, "АЗС Северная");
		tick("АЗС Северная", true);
		edt(() -> search.setText(""));
		key(search, KeyEvent.VK_ENTER);
		waitFor(() -> azs.getRowCount() == 4, "все АЗС");
		// Rows are in name order, so only Северная, the second row, is ticked.
		assertEquals(Arrays.asList("false", "true", "false", "false"), column(azs, 1));
	}

	// ввести цену и нажать "Провести" или "Печать", в окне времени отметить срочность
	void priceOrder(String button, String price, boolean urgent) {
		// Always Центральная and АИ-95. The price text goes unparsed into column 2 of prices, so
		// callers can pass '52,3', '51.70' or 'abc'.
		tick("АЗС Центральная", true);
		int row = column(prices, 1).indexOf("АИ-95");
		edt(() -> prices.setValueAt(price, row, 2));
		click(f, button);
		Window w = dialog("Ввод даты активизации цен");
		if (urgent)
			edt(() -> find(w, JCheckBox.class, null).doClick());
		click(w, "Ок");
	}

	@Test
	public void setPricesForStationsAndGroups() throws Exception {
		priceOrder("Провести", "52,3", true);
		click(dialog("Изменение цены АЗС"), "Ок");
		Window shops = dialog("Список АЗС");
		click(shops, "Выполнить");
		// Nothing ticked gives this message and leaves the list open for choose.
		click(message("Не выбран ни один магазин."), "Ок");
		choose(shops, "АЗС Центральная", "АЗС Южная");
		click(shops, "Выполнить");
		click(message("Цены поставлены в очередь на отправку."), "Ок");
		tick("АЗС Речная", true);
		// Ticking another station and then Центральная again makes price() read Центральная's
		// prices after the order.
		tick("АЗС Центральная", true);
		assertEquals("52.30", price("АИ-95"));
		// Shop 7, one of the chosen stations, must carry 52.30 under admin; shop 8 was not chosen
		// and keeps 53.70.
		assertEquals("52.30|admin", sql("SELECT price, username FROM pd_prodprices WHERE id_shop=7 AND prod=95 ORDER BY settime DESC LIMIT 1"));
		assertEquals("53.70", sql("SELECT price FROM pd_prodprices WHERE id_shop=8 AND prod=95 ORDER BY settime DESC LIMIT 1"));

		// группы АЗС, время из окна
		priceOrder("Провести", "51.70", false);
		Window kind = dialog("Изменение цены АЗС");
		edt(() -> find(kind, JRadioButton.class, "Выбранные группы АЗС").doClick());
		click(kind, "Ок");
		Window groups = dialog("Список АЗС");
		assertEquals(Arrays.asList("Город", "Трасса"), column(table(groups, "Использовать"), 2));
		choose(groups, "Трасса");
		click(groups, "Выполнить");
		click(message("Цены поставлены в очередь на отправку."), "Ок");
		// Group Трасса covers shops 8 and 11, so two fresh 51.70 rows are expected.
		assertEquals("51.70\n51.70", sql("SELECT price FROM pd_prodprices WHERE id_shop IN (8,11) AND prod=95 AND settime>=now()-interval '2 minutes'"));
		// время из окна: минута нажатия, не позже текущей
		assertEquals("t", sql("SELECT max(settime) BETWEEN now()-interval '2 minutes' AND now() FROM pd_prodprices WHERE id_shop=8"));

		// цена не числом не записывается нулем
		priceOrder("Провести", "abc", true);
		click(dialog("Изменение цены АЗС"), "Ок");
		Window bad = dialog("Список АЗС");
		choose(bad, "АЗС Южная");
		click(bad, "Выполнить");
		// The non-numeric price is refused for the chosen shop, and the queue message still
		// follows.
		click(message("Не выгружена цена на ARRAY[7] для АИ-95"), "Ок");
		click(message("Цены поставлены в очередь на отправку."), "Ок");
		assertEquals("52.30|0", sql("SELECT (SELECT price FROM pd_prodprices WHERE id_shop=7 AND prod=95 ORDER BY settime DESC LIMIT 1),"
				+ " (SELECT count(*) FROM pd_prodprices WHERE price=0)"));
	}

	@Test
	public void printNewPrices() throws Exception {
		priceOrder("Печать", "52.3", false);
		// The Печать path asks 'Изменение АЗС поставщика' instead of 'Изменение цены АЗС'.
		click(dialog("Изменение АЗС поставщика"), "Ок");
		Window shops = dialog("Список АЗС");
		choose(shops, "АЗС Южная");
		click(shops, "Выполнить");
		String page = page(conf, "</html>");
		assertTrue(page, page.contains("<td>АЗС Южная</td><td>2</td><td>АИ-95</td><td>52.30</td>"));
		assertTrue(page, page.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertFalse(page.contains("Центральная"));
	}

	@Test
	public void currentPricesReport() throws Exception {
		menu(f, "Отчеты", "Цены АЗС");
		click(dialog("Выбор АЗС"), "Ок");
		click(dialog("Список АЗС"), "Выполнить");
		Window w = dialog("Состояние цен");
		JTable t = table(w, "АЗС");
		// The station column comes first, then products by descending code: 98, 95, 92, ДТ.
		assertEquals(Arrays.asList("АЗС", "АИ-98", "АИ-95", "АИ-92", "ДТ"),
				call(() -> Arrays.asList(t.getColumnName(0), t.getColumnName(1), t.getColumnName(2), t.getColumnName(3), t.getColumnName(4))));
		int row = column(t, 0).indexOf("АЗС Северная 4");
		// Северная has no АИ-98 or АИ-95 price, so those cells are empty.
		assertEquals(Arrays.asList("", "", "49.60", "59.50"),
				call(() -> Arrays.asList(t.getValueAt(row, 1), t.getValueAt(row, 2), t.getValueAt(row, 3), t.getValueAt(row, 4))));
		assertEquals(4, t.getRowCount());
	}

	// матрица цен за сегодня по всем АЗС
	String matrix(String item) throws Exception {
		// item is the submenu entry, 'В браузер' or 'В Excel'; the date dialog is accepted
		// unchanged.
		menu(f, "Отчеты", "Матрица цен на топливо", item);
		click(dialog("Список АЗС"), "Выполнить");
		click(dialog("Ввод даты активизации цен"), "Ок");
		return page(conf, "АЗС Южная");
	}

	@Test
	public void priceMatrixInBrowserAndExcel() throws Exception {
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		String page = matrix("В браузер");
		// Each row holds the name, the number, today at 00:00, then prices for 98, 95, 92 and ДТ.
		assertTrue(page, page.contains("<tr><td>АЗС Речная</td><td>3</td><td>" + today + " 00:00</td><td>62.00</td><td>53.70</td><td>49.30</td><td>59.20</td></tr>"));
		// Splitting on '<tr>' gives one piece more than there are rows, so the page holds exactly
		// five rows.
		assertEquals(5, page.split("<tr>").length - 1);
		String csv = matrix("В Excel");
		// The Excel form is ';'-separated, with every field quoted and blanks for missing prices.
		assertTrue(csv, csv.contains("\"АЗС Северная\";\"4\";\"" + today + " 00:00\";\"\";\"\";\"49.60\";\"59.50\""));
	}
}
