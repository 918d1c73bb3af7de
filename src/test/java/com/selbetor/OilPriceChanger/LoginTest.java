/*
 * Tests of login, the about box and exit, each starting the application on its own config. Exits
 * are seen through exitCode, which must still be null after a declined exit and is 0 after the
 * login dialog is cancelled.
 */
package com.selbetor.OilPriceChanger;

import static com.selbetor.OilPriceChanger.Gui.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * Вход, "О программе", выход.
 */
public class LoginTest extends Gui {



	@Test
	public void loginThroughDialogOpensMainWindow() throws Exception {
		start(config());
		Window w = dialog("Вход в систему");
		JComboBox<?> users = find(w, JComboBox.class, null);
		// The combo holds exactly two users, with admin first.
		assertEquals(Arrays.asList(2, "admin", "operator"),
				call(() -> Arrays.asList(users.getItemCount(), users.getItemAt(0), users.getItemAt(1))));
		assertTrue(login("admin", "admin").isShowing());
	}

	@Test
	public void emptyPasswordThenWrongPasswordReopenThenCancelExits() throws Exception {
		start(config());
		click(dialog("Вход в систему"), "Ок");
		click(message("Необходимо ввести имя пользователя и пароль."), "Ок");
		Window w = dialog("Вход в систему");
		// Only the password is typed; the user combo is left as it was.
		edt(() -> find(w, javax.swing.JPasswordField.class, null).setText("wrong"));
		answer(w, "Ок");
		// неверный пароль: диалог открывается снова без сообщения
		click(dialog("Вход в систему"), "Отмена");
		waitFor(() -> exitCode != null, "выход");
		assertEquals(0, (int) exitCode);
	}

	@Test
	public void autoLoginFromConfigSkipsDialog() throws Exception {
		start(config("autoname=operator", "autopass=operator"));
		main();
		// имя для записи цен берется из списка пользователей
		assertEquals("operator", call(() -> logo().cbUser.getSelectedItem()));
		assertFalse(logo().localConf.bOper[53]);
		assertEquals("2", logo().localConf.bConf[79]);
	}

	@Test
	public void autoLoginWithWrongPairExits() throws Exception {
		start(config("autoname=admin", "autopass=bad"));
		click(message("Ошибка имя пользователя или пароля."), "Ок");
		waitFor(() -> exitCode != null, "выход");
	}

	@Test
	public void unreachableDatabaseShowsErrorAndExits() throws Exception {
		// Port 1 makes the connection fail, giving the message and then an exit.
		start(config("dbport=1"));
		click(message("Нет соединения с базой данных"), "Ок");
		waitFor(() -> exitCode != null, "выход");
	}

	@Test
	public void aboutShowsVersionAndExitAsksFirst() throws Exception {
		start(config("autoname=admin", "autopass=admin"));
		Frame f = main();
		menu(f, "Помощь", "О программе");
		Window about = dialog("О программе");
		assertTrue(text(about).contains(Config.version));
		click(about, "Ок");
		menu(f, "Файл", "Выход");
		click(dialog("Подтверждение"), "Нет");
		// waitFor cannot show that something did not happen. A fixed pause therefore gives an exit
		// started by mistake time to set exitCode or hide the window before the checks.
		Thread.sleep(500);
		assertNull(exitCode);
		assertTrue(f.isShowing());
		menu(f, "Файл", "Выход");
		click(dialog("Подтверждение"), "Да");
		waitFor(() -> exitCode != null, "выход");
	}
}
