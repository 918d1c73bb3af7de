/*
 * Loads a user's operation rights and some program settings from the database into two arrays
 * indexed by id. Only rights 23, 52, 53 and 102 and settings 45, 46, 47, 79 and 165 are stored;
 * other returned ids are ignored. After an SQL error, entries not yet read keep false or the empty
 * string.
 */
package com.selbetor.OilPriceChanger.mycomp;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class myGetConfig {
	/**
	 * Sizes 103 and 166 make the largest ids stored, 102 and 165, valid indexes.
	 */
	public boolean []bOper = new boolean[103];
	public String []bConf = new String[166];
	
	private ResultSet rs=null;
	public myGetConfig(int iUserId, ConnectDB conn, LogWriter log){
		Arrays.fill(bOper, false);
		Arrays.fill(bConf, "");
		//права на операции
		try {
			// загружаем настройки пользователя
			rs = conn.QueryAsk("SELECT * FROM sf_get_user_list_rule('"+iUserId+"')");
			while (rs.next()) {
				switch (rs.getInt(1)) {
				case 23:
					// Any non-zero value grants the right.
					bOper[23] = rs.getInt(2)!=0;
					break;
				case 52:
					bOper[52] = rs.getInt(2)!=0;
					break;
				case 53:
					bOper[53] = rs.getInt(2)!=0;
					break;
				case 102:
					bOper[102] = rs.getInt(2)!=0;
					break;
				}
			}
			// загружаем настройки программы с сервера
			rs = conn.QueryAsk("SELECT a.id, sf_get_one_local_conf(a.id) FROM (SELECT unnest(ARRAY[45,46,47,79,165]::integer[]) as id) as a");
			while (rs.next()) {
				switch (rs.getInt(1)) {
				case 165:
					bConf[165] = rs.getString(2);
					break;
				case 79:
					bConf[79] = rs.getString(2);
					break;
				case 45:
					bConf[45] = rs.getString(2);
					break;
				case 46:
					bConf[46] = rs.getString(2);
					break;
				case 47:
					bConf[47] = rs.getString(2);
					break;
				}
			}
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
	}
	
}
