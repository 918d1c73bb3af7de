/*
 * GUI tests of the fuel-limit dictionary: creating, editing and deleting a limit card, setting
 * station access for a limit, and showing database errors. setUp starts the application with
 * autoname and autopass set to admin, opens the dictionary and keeps its window in w and its table
 * in t for the tests and helpers. The static helpers drive a card's '...' pickers, the fields that
 * read the picks back, and its name and value inputs. Results are checked on screen and by SQL on
 * pd_products_limits.
 */
package com.selbetor.OilPriceChanger;

import static com.selbetor.OilPriceChanger.Gui.*;
import static org.junit.Assert.*;

import com.selbetor.OilPriceChanger.mycomp.myJTextField;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Справочник лимитов топлива.
 */
public class LimitTest extends Gui {
	Window w;
	JTable t;

	@Before
	public void setUp() throws Exception {
		start(config("autoname=admin", "autopass=admin"));
		menu(main(), "Справочники", "Справочник лимитов топлива");
		w = dialog("Справочник лимитов топлива");
		t = table(w, "Значение");
	}


	// в окне выбора (виды оплаты или сорта топлива) отметить коды
	static void choose(Window card, int chooser, String title, String... codes) {
		// Only '...' buttons are kept, so chooser indexes the pickers in card order: 0 for 'Виды
		// оплаты', 1 for 'Сорта топлива'.
		List<JButton> more = all(card, JButton.class);
		more.removeIf(b -> !b.getText().equals("..."));
		// The click is queued with invokeLater and not waited for, so the test thread goes
		// straight on to find the picker window.
		SwingUtilities.invokeLater(() -> more.get(chooser).doClick());
		Window list = dialog(title);
		JTable t = table(list, "Код");
		for (String c : codes) {
			int row = column(t, 1).indexOf(c);
			edt(() -> t.setValueAt(true, row, 0));
		}
		answer(list, "Ок");
	}

	static List<String> choosers(Window card) {
		return call(() -> {
			List<JTextField> f = all(card, JTextField.class);
			// Dropping the myJTextField name and value inputs leaves the two fields that show the
			// picks, payments first.
			f.removeIf(x -> x instanceof myJTextField);
			// A new card gives ['Все средства', 'Все продукты']; after picks it gives, for
			// example, ['1,3', '92'].
			return Arrays.asList(f.get(0).getText(), f.get(1).getText());
		});
	}

	static void fill(Window card, String title, String value) {
		List<myJTextField> f = all(card, myJTextField.class);
		edt(() -> {
			f.get(0).setText(title);
			f.get(1).setText(value);
		});
		// After a validation message the card must be looked up again with dialog before the next
		// try.
		click(card, "Да");
	}

	@Test
	public void createEditDeleteLimit() throws Exception {
		expect(t, 1, "Корпоративный лимит", "Постоплата ДТ");
		click(w, "Создать");
		Window card = dialog("Создание лимита");
		JComboBox<?> typ = all(card, JComboBox.class).get(0);
		assertEquals(3, (int) call(() -> typ.getItemCount()));
		fill(card, "", "100");
		click(message("Не введено наименование."), "Ок");
		card = dialog("Создание лимита");
		fill(card, "Лимит АИ-92", "");
		click(message("Не введено значение."), "Ок");
		Window card2 = dialog("Создание лимита");
		assertEquals(Arrays.asList("Все средства", "Все продукты"), choosers(card2));
		choose(card2, 1, "Сорта топлива", "92");
		// 'Лимит в сумме' gives typ 2 in the row checked below.
		edt(() -> all(card2, JComboBox.class).get(0).setSelectedItem("Лимит в сумме"));
		fill(card2, "Лимит АИ-92", "300,5");
		click(message("Карточка успешно создана."), "Ок");
		expect(t, 2, "Лимит в литрах", "Постоплата, л", "Лимит в сумме");
		// The new card is id 3. id_payments is null because payments were left at 'Все средства',
		// and the typed 300,5 is stored as 300.5.
		assertEquals("2|300.5|{92}|null", sql("SELECT typ, value, prodcod, id_payments FROM pd_products_limits WHERE id=3"));

		// значения выбора возвращаются в окно изменения
		select(t, 1, "Лимит АИ-92");
		click(w, "Изменить");
		Window edit = dialog("Изменение лимита");
		assertEquals(Arrays.asList("Все средства", "92"), choosers(edit));
		choose(edit, 0, "Виды оплаты", "1", "3");
		assertEquals(Arrays.asList("1,3", "92"), choosers(edit));
		click(edit, "Да");
		click(message("Карточка успешно изменена."), "Ок");
		assertEquals("{1,3}|{92}", sql("SELECT id_payments, prodcod FROM pd_products_limits WHERE id=3"));
		select(t, 1, "Лимит АИ-92");
		click(w, "Изменить");
		Window edit2 = dialog("Изменение лимита");
		assertEquals(Arrays.asList("1,3", "92"), choosers(edit2));
		// 'Нет' closes the card without saving; 'Удалить' then acts on the row selected before the
		// card was opened.
		answer(edit2, "Нет");
		click(w, "Удалить");
		click(dialog("Подтверждение"), "Да");
		click(message("Карточка успешно удалена."), "Ок");
		expect(t, 1, "Корпоративный лимит", "Постоплата ДТ");
	}

	// установить АЗС лимита: группы или АЗС, дать или отменить доступ
	void setAzs(boolean groups, boolean grant, String... names) {
		// Each call runs the same chain on 'Постоплата ДТ': a kind dialog (single stations unless
		// groups is set), then ticking names in the list, then an access dialog that grants unless
		// 'Отменить доступ' is picked.
		rightClick(t, 1, "Постоплата ДТ");
		clickAny("Установить АЗС лимита");
		Window kind = dialog("Изменение АЗС лимита");
		if (groups)
			edt(() -> find(kind, JRadioButton.class, "Выбранные группы АЗС").doClick());
		answer(kind, "Да");
		Window shops = dialog("Список АЗС");
		JTable st = table(shops, "Использовать");
		for (String name : names) {
			int row = column(st, 2).indexOf(name);
			edt(() -> st.setValueAt(true, row, 1));
		}
		click(shops, "Выполнить");
		Window access = dialog("Изменение АЗС лимита");
		if (!grant)
			edt(() -> find(access, JRadioButton.class, "Отменить доступ").doClick());
		click(access, "Да");
		click(message("Данные сохранены."), "Ок");
	}

	String showAzs() {
		rightClick(t, 1, "Постоплата ДТ");
		clickAny("Отобразить АЗС лимита");
		Window list = dialog("Список АЗС лимита");
		String text = text(list);
		answer(list, "Закрыть");
		return text;
	}

	@Test
	public void grantAndRefuseStationsAndGroups() throws Exception {
		assertTrue(showAzs().contains("Доступно всем АЗС."));
		setAzs(false, true, "АЗС Северная");
		setAzs(true, true, "Северный куст");
		// повторный доступ уже данной АЗС не мешает новой
		setAzs(false, true, "АЗС Северная", "АЗС Южная");
		String text = showAzs();
		assertTrue(text, text.contains("<tr><td>Северный куст</td></tr>") && text.contains("<tr><td>АЗС Северная 4</td></tr>")
				&& text.contains("<tr><td>АЗС Южная 2</td></tr>"));
		// отмена снимает только отмеченные, и с не данной АЗС тоже
		setAzs(false, false, "АЗС Северная", "АЗС Центральная");
		text = showAzs();
		// 'АЗС Центральная' was never granted; revoking it together with Северная removes only
		// Северная.
		assertTrue(text, text.contains("Северный куст") && text.contains("АЗС Южная") && !text.contains("АЗС Северная"));
	}

	// ошибка базы при изменении АЗС лимита и при чтении лимита для изменения видна, а не
	// "Данные сохранены." и не окно изменения с прежними полями
	@Test
	public void databaseErrorsAreShown() throws Exception {
		rightClick(t, 1, "Постоплата ДТ");
		clickAny("Установить АЗС лимита");
		answer(dialog("Изменение АЗС лимита"), "Да");
		Window shops = dialog("Список АЗС");
		JTable st = table(shops, "Использовать");
		// This ends every other PostgreSQL session on the database, the application's among them,
		// so the save and the later read for 'Изменить' both fail.
		sql("SELECT pg_terminate_backend(pid) FROM pg_stat_activity WHERE datname=current_database() AND pid<>pg_backend_pid()");
		edt(() -> st.setValueAt(true, 0, 1));
		click(shops, "Выполнить");
		click(dialog("Изменение АЗС лимита"), "Да");
		answer(dialog("Ошибка"), "Ок");
		select(t, 1, "Постоплата ДТ");
		click(w, "Изменить");
		answer(dialog("Ошибка"), "Ок");
	}
}
