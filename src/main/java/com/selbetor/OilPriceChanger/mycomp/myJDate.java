/*
 * A date-only field that places a myJCalendar in the centre with an empty panel on the west and
 * passes values in dd/MM/yyyy form.
 */
package com.selbetor.OilPriceChanger.mycomp;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JPanel;

public class myJDate extends JPanel {
	private static final long serialVersionUID = 1L;
	public myJCalendar SDay = new myJCalendar();
	public JPanel pl1 = new JPanel();
	public JPanel pl2 = new JPanel();
	public JPanel pl3 = new JPanel();
	
	Calendar calendar = new GregorianCalendar();
	
	public myJDate() {
		this.setLayout(new BorderLayout());
		this.add(pl3, BorderLayout.WEST);
		this.add(SDay, BorderLayout.CENTER);
	}
	
	public String getValue(){
		return SDay.getValueSlash();
	}
	
	/**
	 * Only the first ten characters are used, so a trailing time part is dropped.
	 */
	public void setValue(String s){
		SDay.setValue2(s.substring(0,10));
	}
	

}
