package com.selbetor.OilPriceChanger.Main;

import com.selbetor.OilPriceChanger.Config;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Панель окна "О программе": название модуля и версия программы.
 */
public class frmAbout extends JPanel {
	private static final long serialVersionUID = 1L;

	public frmAbout() {
		setLayout(new GridLayout(2, 1));
		add(new JLabel(Config.logo_title));
		add(new JLabel("Версия: " + Config.version));
	}
}
