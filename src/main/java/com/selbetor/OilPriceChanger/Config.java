/*
 * Holds application-wide settings as static fields: the version string, configuration file name,
 * browser name, logo title and two icons loaded from classpath resources when the class is first
 * initialized.
 */
package com.selbetor.OilPriceChanger;

import javax.swing.ImageIcon;

public class Config {
	public static String version="OilPriceChanger 2.3.1";
	public static String config_file="oilprice.cfg";
	public static String browser="firefox";
	public static String logo_title="Модуль управления топливом";
	public static ImageIcon logo_file=new ImageIcon(Config.class.getResource("/com/selbetor/OilPriceChanger/resource/start_logo.png"));
	public static ImageIcon group_folder=new ImageIcon(Config.class.getResource("/com/selbetor/OilPriceChanger/resource/folder.png"));
	
}
