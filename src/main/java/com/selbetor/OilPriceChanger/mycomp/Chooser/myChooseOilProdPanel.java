/*
 * Configures the shared code chooser for fuel grades: it lists products not marked deleted,
 * ordered by prodcod, and shows "Все продукты" when no grade is chosen.
 */
package com.selbetor.OilPriceChanger.mycomp.Chooser;

import com.selbetor.connect.ConnectDB;

/**
 * Выбор сортов топлива из справочника pd_products.
 */
public class myChooseOilProdPanel extends myChoosePanel {
	private static final long serialVersionUID = 1L;

	public myChooseOilProdPanel(ConnectDB conn) {
		super(conn, "SELECT prodcod, title FROM pd_products WHERE full_del=false ORDER BY prodcod", "Все продукты",
				"Сорта топлива");
	}
}
