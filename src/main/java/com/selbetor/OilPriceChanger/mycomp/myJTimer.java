/*
 * A date and time entry made of hour and minute spinners to the west of a myJCalendar, all set to
 * the current moment at construction. getValue joins the calendar's yyyy-MM-dd with the spinner
 * values into one date-time string, and setEnabled and setCurDay act on all three parts together.
 */
package com.selbetor.OilPriceChanger.mycomp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class myJTimer extends JPanel {
	private static final long serialVersionUID = 1L;
	public JSpinner Shour = new JSpinner(new SpinnerNumberModel(1, 0, 23, 1));
	public JSpinner Sminute = new JSpinner(new SpinnerNumberModel(1, 0, 59, 1));
	public myJCalendar SDay = new myJCalendar();
	public JPanel pl1 = new JPanel();
	public JPanel pl2 = new JPanel();
	public JPanel pl3 = new JPanel();
	
	/**
	 * The "00" pattern shows single digits with a leading zero inside the spinners.
	 */
	JComponent editor1 = new JSpinner.NumberEditor(Shour, "00");
	JComponent editor2 = new JSpinner.NumberEditor(Sminute, "00");
	
	Calendar calendar = new GregorianCalendar();
	
	public myJTimer() {
		this.setLayout(new BorderLayout());
		pl1.setLayout(new BorderLayout());
		pl2.setLayout(new BorderLayout());
		pl3.setLayout(new GridLayout(1, 2));

		Shour.setEditor(editor1);
		Sminute.setEditor(editor2);
		
		Shour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		Sminute.setValue(calendar.get(Calendar.MINUTE));
		
		pl1.add(Shour, BorderLayout.CENTER);
		pl1.add(new JLabel(":"), BorderLayout.EAST);		
		pl2.add(new JLabel(" "), BorderLayout.EAST);
		pl2.add(Sminute, BorderLayout.CENTER);
		
		
		pl3.add(pl1);
		pl3.add(pl2);
		
		this.add(pl3, BorderLayout.WEST);
		this.add(SDay, BorderLayout.CENTER);
	}
	
	public String getValue(){
		String s1=Shour.getValue().toString();
		String s2=Sminute.getValue().toString();
	    // Spinner values print without padding, so hour 9 and minute 5 become 09 and 05, and the
	    // result ends in 09:05:00.
	    if(s1.length()==1) { s1="0"+s1; }
	    if(s2.length()==1) { s2="0"+s2; }
	    
		return SDay.getValue()+" "+s1+":"+s2+":00";
	}
	
	public void setEnabled(boolean nn) {
		Shour.setEnabled(nn);
		Sminute.setEnabled(nn);
		SDay.setEnabled(nn);
	}

	/**
	 * Sets the spinners and the calendar to the current time and date.
	 */
	public void setCurDay(){
	    calendar = new GregorianCalendar();
	    Shour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
	    Sminute.setValue(calendar.get(Calendar.MINUTE));
	    // setToday gives the calendar its construction-time date, which can differ from the clock
	    // date read just above.
	    SDay.setToday();		
	}
	
}
