/*
 * Tests of what the windows rest on: the INIFile settings reader, the ConnectDB wrapper and the
 * database functions. setUp opens a ConnectDB on config() and requires an empty status before any
 * test. Results of the sql helper are compared as rows joined by newlines and columns joined by
 * '|'.
 */
package com.selbetor.OilPriceChanger;

import static com.selbetor.OilPriceChanger.Gui.*;
import static org.junit.Assert.*;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

/**
 * Правила, на которых стоят окна: файл настроек, соединение, функции базы.
 */
public class RulesTest extends Gui {
	ConnectDB conn;

	@Before
	public void setUp() throws Exception {
		conn = new ConnectDB("target/test-log", config());
		assertEquals("", conn.GetStatus());
	}

	@Test
	public void iniFileGivesDefaultsForMissingFileSectionOrKey() throws Exception {
		LogWriter log = new LogWriter("target/test-log");
		// A missing file gives the passed default.
		assertEquals("x", new INIFile("target/no-such.cfg", log).getProperty("server", "dbname", "x"));
		String dir = config("autoname=admin");
		// more.cfg holds only a comment and an [other] section, so the [server] lookup below gives
		// 'd'.
		Files.write(Paths.get(dir, "more.cfg"), "; комментарий\n[other]\nautoname=nobody\n".getBytes(StandardCharsets.UTF_8));
		INIFile ini = new INIFile(dir + "/oilprice.cfg", log);
		assertEquals("admin", ini.getProperty("server", "autoname", ""));
		// A key written with an empty value gives '', not the default.
		assertEquals("", ini.getProperty("server", "autopass", "?"));
		assertEquals("?", ini.getProperty("server", "nokey", "?"));
		assertEquals("d", new INIFile(dir + "/more.cfg", log).getProperty("server", "autoname", "d"));
	}

	@Test
	public void execKeepsServerNoticesAndThrowsRefusals() throws Exception {
		conn.ExecAsk("DO $$BEGIN RAISE NOTICE 'Готово'; END$$");
		// A server NOTICE is kept and read back through getWarninig.
		assertEquals("Готово", conn.getWarninig());
		conn.ExecAsk("SELECT * FROM pf_do_sup_del('3','0')");
		// The next call raises no notice, and it clears the kept one.
		assertEquals("", conn.getWarninig());
		try {
			conn.ExecAsk("SELECT * FROM pf_do_sup_del('3','0')");
			fail();
		} catch (SQLException e) {
			// A second delete of supplier 3 is refused, with the server's error text as the
			// message.
			assertEquals("ERROR: Поставщик с номером 3 не найден.", e.getMessage());
		}
		assertEquals("1\n2", sql("SELECT id_o FROM pf_get_sup_list() ORDER BY 1"));
		// номер удаленной карточки можно занять снова
		conn.ExecAsk("SELECT * FROM pf_do_sup_add('3','Новый','','','','','','','','1','0')");
		assertEquals("Новый|t", sql("SELECT title_o, showing_o FROM pf_get_sup_list() WHERE id_o=3"));
	}

	@Test
	public void loginNeedsActiveUserRightAndPassword() throws Exception {
		// sf_do_login_check returns 1 for the right pair and no row otherwise; the password check
		// is case-sensitive.
		assertEquals("1", sql("SELECT * FROM sf_do_login_check(23, 'admin', 'admin')"));
		assertEquals("", sql("SELECT * FROM sf_do_login_check(23, 'admin', 'Admin')"));
		sql("UPDATE sd_users SET active=false WHERE name='operator' RETURNING id");
		assertEquals("admin", sql("SELECT * FROM sf_get_active_user_list(23)"));
		// A deactivated user drops out of the active list and cannot log in.
		assertEquals("", sql("SELECT * FROM sf_do_login_check(23, 'operator', 'operator')"));
		assertEquals("admin", sql("SELECT * FROM sf_get_active_user_list(102)"));
		assertEquals("", sql("SELECT * FROM sf_get_one_local_conf(12345)"));
	}

	@Test
	public void stationPathsAndUserGroups() throws Exception {
		// sf_get_azsid gives a dash-joined path from the top down, e.g. id 6 gives 1-1-1-1-6 and
		// id 11 gives 1-2-1-1-11.
		assertEquals("1|1-1|1-1-1|1-1-1-1|1-1-1-1-6|1-2-1-1-11",
				sql("SELECT string_agg(sf_get_azsid(id), '|' ORDER BY id) FROM sd_ident WHERE id IN (1,2,4,5,6,11)"));
		// путь АЗС начинается с пути каждого предка и '-', и только их
		assertEquals("6|1,2,4,5\n11|1,3,9,10", sql("SELECT s.id, string_agg(g.id::text, ',' ORDER BY g.id) FROM sd_ident s, sd_ident g"
				+ " WHERE s.id IN (6, 11) AND g.reserv < 5 AND sf_get_azsid(s.id) LIKE sf_get_azsid(g.id)||'-%' GROUP BY s.id ORDER BY s.id"));
		// у пользователя без АЗС 11 группа "Трасса" - только из АЗС 8, группы лимитов без АЗС 11 нет
		sql("DELETE FROM sd_user_shop WHERE id_user=2 AND id_shop=11 RETURNING id_shop");
		assertEquals("6,7|Город|1\n8|Трасса|2", sql("SELECT id_o, title_o, id_num_o FROM sf_get_shop_list_dict(2, 2, 4) ORDER BY 2"));
		assertEquals("3|Корпоративные клиенты", sql("SELECT id_o, title_o FROM sf_get_shop_list_dict(2, 2, 9)"));
		// User 2 now sees shops 6, 7 and 8, since 11 was removed above.
		assertEquals("6\n7\n8", sql("SELECT id_o FROM sf_get_shop_list(2, 1) ORDER BY 1"));
	}
}
