/*
 * Drives the supplier, carrier, vehicle and vehicle-section dictionaries through the running
 * program, using Gui helpers to open menus, fill cards, answer messages and wait for table rows.
 * Each test starts with login, which writes a temporary config, starts the report server stub and
 * launches the program. Results are checked in the windows, in the database through sql, and in
 * exports saved to the page file.
 */
package com.selbetor.OilPriceChanger;

import static com.selbetor.OilPriceChanger.Gui.*;
import static org.junit.Assert.*;

import com.selbetor.OilPriceChanger.Main.frmMain;
import com.selbetor.OilPriceChanger.mycomp.myJTextField;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Справочники: поставщики, грузоперевозчики, их авто, секции авто.
 */
public class DirectoryTest extends Gui {
	/**
	 * Config folder of the last login; page reads exported reports saved there.
	 */
	String conf;



	/**
	 * No login dialog is answered here: the autoname and autopass keys are expected to open the
	 * main window on their own.
	 */
	frmMain login(String user) throws Exception {
		conf = config("autoname=" + user, "autopass=" + user);
		startReportServer(conf);
		start(conf);
		return main();
	}

	// заполнить поля карточки по порядку и нажать "Да"; null - поле не трогать
	static void fill(Window w, String... values) {
		// Fields are matched by their order in a depth-first walk of the window. The card keeps
		// the values of a rejected attempt, so later calls pass only what changes.
		List<myJTextField> fields = all(w, myJTextField.class);
		edt(() -> {
			for (int i = 0; i < values.length; i++)
				if (values[i] != null)
					fields.get(i).setText(values[i]);
		});
		click(w, "Да");
	}

	@Test
	public void suppliersSearchFilterAndExport() throws Exception {
		menu(login("admin"), "Справочники", "Справочник поставщиков");
		Window w = dialog("Справочник поставщиков");
		JTable t = table(w, "Договор");
		expect(t, 1, "АО Топливный терминал", "ИП Ковалев", "ООО НефтеОпт");
		// Selecting a row shows its details in the text area, which is checked by substring.
		select(t, 1, "ООО НефтеОпт");
		assertTrue(call(() -> find(w, JTextArea.class, null).getText()).contains("7701000001/770101001"));
		JTextField search = find(w, JTextField.class, null);
		// The lower-case "д-15" still matches contract "Д-15/2026", so the search ignores case.
		edt(() -> search.setText("д-15"));
		key(search, KeyEvent.VK_ENTER);
		expect(t, 1, "АО Топливный терминал");
		click(w, "Выгрузить");
		// The browser command from config saves the page with curl, so page waits for the closing
		// tag before the rows are checked.
		clickAny("Открыть в Web");
		String page = page(conf, "</html>");
		assertTrue(page, page.contains("<td>2</td><td>АО Топливный терминал</td><td>Д-15/2026</td><td>Активный</td>"));
		assertFalse(page.contains("НефтеОпт"));
		// This Escape clears the search and brings back all rows. The later Escape, with the
		// search already empty, is expected to close the window.
		key(search, KeyEvent.VK_ESCAPE);
		expect(t, 1, "АО Топливный терминал", "ИП Ковалев", "ООО НефтеОпт");
		menu(w, "Фильтр", "Все не активные поставщики");
		expect(t, 1, "ИП Ковалев");
		click(w, "Выгрузить");
		clickAny("Открыть в Excel");
		String csv = page(conf, "ИП Ковалев");
		assertTrue(csv, csv.contains("\"3\";\"ИП Ковалев\";\"Д-03/2025\";\"Не активный\""));
		// Expects a header and one data row: the CSV ends lines with CRLF, so splitting gives
		// exactly two parts.
		assertEquals(2, csv.split("\r\n").length);
		key(search, KeyEvent.VK_ESCAPE);
		waitFor(() -> !w.isShowing(), "закрытие окна");
	}

	@Test
	public void supplierCreateEditDelete() throws Exception {
		menu(login("admin"), "Справочники", "Справочник поставщиков");
		Window w = dialog("Справочник поставщиков");
		JTable t = table(w, "Договор");
		click(w, "Создать");
		fill(dialog("Создание карточки поставщика"), null, "");
		click(message("Не введено наименование."), "Ок");
		// номер занят
		fill(dialog("Создание карточки поставщика"), "1", "ООО Новый");
		click(message("Номер 1 уже занят другим поставщиком."), "Ок");
		// предложенный номер: наибольший + 1
		fill(dialog("Создание карточки поставщика"), "4", null, "7706000006");
		click(message("Карточка успешно создана."), "Ок");
		// sql returns PostgreSQL booleans as "t". The name comes from the earlier attempt, since
		// this call passed null for it.
		assertEquals("ООО Новый|7706000006|t", sql("SELECT title, tin, showing FROM pd_supplier WHERE id=4"));
		select(t, 1, "ИП Ковалев");
		click(w, "Изменить");
		Window edit = dialog("Изменение карточки поставщика");
		assertEquals("ИП Ковалев", call(() -> all(edit, myJTextField.class).get(1).getText()));
		// The first combo box is switched to its second item before saving; afterwards only the
		// renamed row is checked.
		edt(() -> find(edit, JComboBox.class, null).setSelectedIndex(1));
		fill(edit, null, "ИП Ковалев А.");
		click(message("Карточка успешно изменена."), "Ок");
		// Rows stay sorted by name, so the new supplier comes last and the renamed one keeps its
		// place.
		expect(t, 1, "АО Топливный терминал", "ИП Ковалев А.", "ООО НефтеОпт", "ООО Новый");
		select(t, 1, "ИП Ковалев А.");
		click(w, "Удалить");
		click(dialog("Подтверждение"), "Да");
		click(message("Карточка успешно удалена."), "Ок");
		expect(t, 1, "АО Топливный терминал", "ООО НефтеОпт", "ООО Новый");
	}

	@Test
	public void withoutRightsChangesAreDisabled() throws Exception {
		// An operator login is expected to see all three dictionaries read-only. Each window is
		// disposed on the event thread before the next is opened from the menu.
		frmMain f = login("operator");
		for (String dict : new String[] { "Справочник поставщиков", "Справочник грузоперевозчиков", "Справочник лимитов топлива" }) {
			menu(f, "Справочники", dict);
			Window w = dialog(dict);
			for (String b : new String[] { "Создать", "Изменить", "Удалить" })
				assertFalse(dict + " " + b, find(w, JButton.class, b).isEnabled());
			edt(() -> w.dispose());
		}
	}

	// окно авто грузоперевозчика ООО АвтоТранс
	Window autos() throws Exception {
		// Vehicles are reached only through the carrier's context menu, so the right click must
		// open a popup that has "Транспорт".
		menu(login("admin"), "Справочники", "Справочник грузоперевозчиков");
		JTable t = table(dialog("Справочник грузоперевозчиков"), "Договор");
		rightClick(t, 1, "ООО АвтоТранс");
		clickAny("Транспорт");
		return dialog("Справочник авто грузоперевозчиков");
	}

	@Test
	public void carrierCreateFilterDelete() throws Exception {
		menu(login("admin"), "Справочники", "Справочник грузоперевозчиков");
		Window w = dialog("Справочник грузоперевозчиков");
		JTable t = table(w, "Договор");
		expect(t, 1, "ИП Сорокин", "ООО АвтоТранс");
		click(w, "Создать");
		fill(dialog("Создание карточки грузоперевозчика"), "1", "ООО Перевозчик");
		click(message("Номер 1 уже занят другим грузоперевозчиком."), "Ок");
		// Only the number is retyped: the card kept "ООО Перевозчик" from the rejected attempt,
		// and number 3 is free.
		fill(dialog("Создание карточки грузоперевозчика"), "3");
		click(message("Карточка успешно создана."), "Ок");
		// With the filter set to active carriers, ИП Сорокин is expected to drop out of the list.
		menu(w, "Фильтр", "Все активные грузоперевозчики");
		expect(t, 1, "ООО АвтоТранс", "ООО Перевозчик");
		select(t, 1, "ООО Перевозчик");
		click(w, "Удалить");
		click(dialog("Подтверждение"), "Да");
		click(message("Карточка успешно удалена."), "Ок");
		expect(t, 1, "ООО АвтоТранс");
	}

	@Test
	public void vehicleWithLegalEntityAndCertificationDate() throws Exception {
		Window w = autos();
		JTable t = table(w, "Рег номер");
		expect(t, 1, "А123ВС", "В456ОР");
		// отказ от новой карточки не стирает дату выбранного авто
		select(t, 1, "А123ВС");
		// The expected date is computed by the database in its own text form, so the comparison
		// does not depend on the client clock.
		String cert = sql("SELECT current_date + 180");
		click(w, "Создать");
		answer(dialog("Создание карточки авто грузоперевозчика"), "Нет");
		click(w, "Изменить");
		answer(dialog("Изменение карточки грузоперевозчика"), "Да");
		click(message("Карточка успешно изменена."), "Ок");
		assertEquals(cert, sql("SELECT next_cert FROM udict.pd_carrier_auto WHERE reg_num='А123ВС'"));
		// дата сертификации выбранного авто не переходит в новую карточку
		select(t, 1, "А123ВС");
		click(w, "Создать");
		Window card = dialog("Создание карточки авто грузоперевозчика");
		// Keeps only the card's "..." buttons: the first opens the list of legal entities, the
		// second opens the date dialog.
		List<JButton> more = all(card, JButton.class);
		more.removeIf(b -> !b.getText().equals("..."));
		SwingUtilities.invokeLater(() -> more.get(0).doClick());
		Window ul = dialog("Список ЮЛ");
		assertEquals(Arrays.asList("ООО ТК Юг", "ООО ТК Север"), column(table(ul, "Наименование"), 1));
		select(table(ul, "Наименование"), 1, "ООО ТК Север");
		click(ul, "Выбрать");
		SwingUtilities.invokeLater(() -> more.get(1).doClick());
		click(dialog("Дата"), "Применить");
		// The date dialog is expected to apply today by default, shown as dd/MM/yyyy in the fifth
		// text field.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		List<JTextField> texts = all(card, JTextField.class);
		// Waits because both fields are filled only after the modal dialogs close on the event
		// thread.
		waitFor(() -> texts.get(0).getText().equals("ООО ТК Север") && texts.get(4).getText().equals(today), "ЮЛ и дата");
		fill(card, "", "Volvo FH", "99", "30000");
		click(message("Не введен гос. номер"), "Ок");
		fill(dialog("Создание карточки авто грузоперевозчика"), "Е777КХ");
		click(message("Карточка успешно создана."), "Ок");
		expect(t, 1, "А123ВС", "В456ОР", "Е777КХ");
		assertEquals("ООО ТК Север", column(t, 3).get(2));
		select(t, 1, "Е777КХ");
		click(w, "Изменить");
		Window edit = dialog("Изменение карточки грузоперевозчика");
		assertEquals(Arrays.asList("ООО ТК Север", "Е777КХ", "Volvo FH", "99", today, "30000.00"),
				call(() -> Arrays.asList(texts.get(0).getText(), texts.get(1).getText(), texts.get(2).getText(),
						texts.get(3).getText(), texts.get(4).getText(), texts.get(5).getText())));
		click(edit, "Нет");
		click(w, "Удалить");
		click(dialog("Подтверждение"), "Да");
		click(message("Карточка успешно удалена."), "Ок");
		expect(t, 1, "А123ВС", "В456ОР");
	}

	@Test
	public void vehicleSections() throws Exception {
		Window w = autos();
		JTable autos = table(w, "Рег номер");
		// Sections are opened from the vehicle's context menu; their table is checked by product
		// name in column 2.
		rightClick(autos, 1, "А123ВС");
		clickAny("Секции");
		Window s = dialog("Справочник секций авто грузоперевозчиков");
		JTable t = table(s, "Секция");
		expect(t, 2, "АИ-92", "АИ-95");
		click(s, "Создать");
		fill(dialog("Создание карточки авто грузоперевозчика"), "", "5000");
		click(message("Не введен номер секции"), "Ок");
		Window card = dialog("Создание карточки авто грузоперевозчика");
		edt(() -> find(card, JComboBox.class, null).setSelectedItem("АИ-98"));
		// Section 1 already exists for this vehicle, so the card rejects it and keeps its other
		// values.
		fill(card, "1");
		click(message("Секция 1 у этого авто уже есть."), "Ок");
		fill(dialog("Создание карточки авто грузоперевозчика"), "3");
		click(message("Карточка успешно создана."), "Ок");
		expect(t, 2, "АИ-92", "АИ-95", "АИ-98");
		assertEquals(Arrays.asList("3", "5000.00"), Arrays.asList(column(t, 0).get(2), column(t, 1).get(2)));
		select(t, 0, "3");
		click(s, "Изменить");
		Window edit = dialog("Изменение карточки секции авто грузоперевозчика");
		assertEquals("АИ-98", call(() -> find(edit, JComboBox.class, null).getSelectedItem()));
		edt(() -> find(edit, JComboBox.class, null).setSelectedItem("ДТ"));
		fill(edit, null, "4500");
		click(message("Карточка успешно изменена."), "Ок");
		// Section 3 of the vehicle with id_auto 1 is read back, with volume and product code
		// joined by "|".
		assertEquals("4500.00|50", sql("SELECT volume, prodcod FROM udict.pd_carrier_auto_section WHERE id_auto=1 AND order_id=3"));
		select(t, 0, "1");
		click(s, "Удалить");
		click(dialog("Подтверждение"), "Да");
		click(message("Карточка успешно удалена."), "Ок");
		expect(t, 0, "2", "3");
	}
}
