/*
 * Configures the shared code chooser for payment kinds: it lists every pd_payments row by id and
 * shows "Все средства" when no kind is chosen.
 */
package com.selbetor.OilPriceChanger.mycomp.Chooser;

import com.selbetor.connect.ConnectDB;

/**
 * Выбор видов оплаты из справочника pd_payments.
 */
public class myChoosePaymentMainPanel extends myChoosePanel {
	private static final long serialVersionUID = 1L;

	public myChoosePaymentMainPanel(ConnectDB conn) {
		super(conn, "SELECT id, title FROM pd_payments ORDER BY id", "Все средства", "Виды оплаты");
	}
}
