/*
 * Opens a report page from the web server in a browser, and each constructor does all the work. It
 * builds an http URL from the connection's web address and port, then tries the platform Desktop
 * browse action. If that is unavailable or fails, it starts the browser command read from the ini
 * file. Failures are only logged.
 */
package com.selbetor.OilPriceChanger.mycomp;

import com.selbetor.OilPriceChanger.Config;
import com.selbetor.OilPriceChanger.Main.frmLogo;
import com.selbetor.func.LogWriter;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class myBrowser {
	public LogWriter log;						//лог	
	/**
	 * Holds the bare host first, then is overwritten with the full report URL built from it.
	 */
	public String address = "";
	public String port = "50000"; 	        	//порт web		
	/**
	 * Command for the fallback launch, read from section server, key browser, with Config.browser
	 * as the default.
	 */
	public String browser = "";

	public myBrowser(frmLogo main, String report, String par, boolean bPar) {
		log = main.log;
		address = main.conn.getWebAddress();
		port = main.conn.getWebPort();
		browser = main.loadini.getProperty("server", "browser", Config.browser);
	    address = "http://"+address+":"+port+"/pgdb/"+report+"/report.cgi?"+par;
	    if (!Desktop.isDesktopSupported()) {
            try {
                // Runtime.exec(String) splits on whitespace, so the browser setting and the URL
                // become separate arguments.
                Runtime.getRuntime().exec(browser+" "+address);
            } catch (IOException e1) {
                log.writeErr("браузер "+browser+" недоступен.");
            }
            return;
        }
	    Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                Runtime.getRuntime().exec(browser+" "+address);
            } catch (IOException e1) {
                log.writeErr("браузер "+browser+" недоступен.");
            }
            return;
        }
        try {		    	
            URI uri = new URI(address);
            desktop.browse(uri);
        } catch (Exception e) {
            log.writeErr(e.getMessage());
            try {
                Runtime.getRuntime().exec(browser+" "+address);
            } catch (IOException e1) {
                log.writeErr("браузер "+browser+" недоступен.");
            }
        }
	}

	public myBrowser(frmLogo main, String report) {
		log = main.log;
		address = main.conn.getWebAddress();
		port = main.conn.getWebPort();
		browser = main.loadini.getProperty("server", "browser", Config.browser);
	    // Same flow, but the report path is used without report.cgi or a query.
	    address = "http://"+address+":"+port+"/pgdb/"+report;
	    if (!Desktop.isDesktopSupported()) {
            try {
                Runtime.getRuntime().exec(browser+" "+address);
            } catch (IOException e1) {
                log.writeErr("браузер "+browser+" недоступен.");
            }
            return;
        }
	    Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                Runtime.getRuntime().exec(browser+" "+address);
            } catch (IOException e1) {
                log.writeErr("браузер "+browser+" недоступен.");
            }
            return;
        }
        try {		    	
            URI uri = new URI(address);
            desktop.browse(uri);
        } catch (Exception e) {
            log.writeErr(e.getMessage());
            try {
                Runtime.getRuntime().exec(browser+" "+address);
            } catch (IOException e1) {
                log.writeErr("браузер "+browser+" недоступен.");
            }
        }
	}
}
