/*
 * A date picker panel: a read-only text field shows the chosen date as dd/MM/yyyy, and the "..."
 * button opens a popup with a Monday-first grid of 42 day buttons. Two dates are kept apart:
 * yy/mm/dd is the month being browsed in the popup, and thisyy/thismm/thisdd is the chosen date
 * the field shows. The navigation buttons change the browsed month and call recompute to redraw
 * the grid. Clicking a day calls setDayActive, which copies the browsed month into the chosen
 * date. clearDayActive must run before the grid or the chosen day changes, because it finds the
 * highlighted cell from the current leadGap and thisdd.
 */
package com.selbetor.OilPriceChanger.mycomp;

import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class myJCalendar extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton btn = new JButton("...");
	private JTextField field = new JTextField("");
	private JPanel hide=new JPanel();
	private JPopupMenu jpopup=new JPopupMenu();

	/**
	 * Day cells by row and weekday column; six rows of seven cover the worst case, a 31-day month
	 * starting on Sunday, which needs 6+31=37 cells.
	 */
	protected JButton[][] labs;

	private JButton BLeft = new JButton("<");
	private JButton BSLeft = new JButton("<<");
	private JLabel Labelo=new JLabel("");
	private JButton BRight = new JButton(">");
	private JButton BSRight = new JButton(">>");
		
	/**
	 * Browsed month, zero-based like Calendar.MONTH; all three start at 0 and are reset to the
	 * chosen date each time the popup opens.
	 */
	protected int yy;
	protected int mm;
	protected int dd;

	private Calendar calendar = new GregorianCalendar();
	/**
	 * Chosen date shown in the field; the month is zero-based and printed plus one.
	 */
	private int thisyy;
	private int thismm;
	private int thisdd;
	/**
	 * Date captured at construction, restored by setToday.
	 */
	private int thisyyload;
	private int thismmload;
	private int thisddload;
	private String loadtoday;

	/**
	 * Empty cells before day 1 in the first row, set by recompute and used to map a day number to
	 * its cell.
	 */
	protected int leadGap = 0;
	public static final String[] months = { "Январь", "Февраль", "Март", "Апрель",
		"Май", "Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь" };	 	  
	public static final String[] days = { "Пн", "Вт", "Ср","Чт","Пт","Сб","Вс" };
	/**
	 * Day counts for a common year; recompute adds one to February in leap years.
	 */
	public static final int[] dom = { 31,28,31,30,31,30,31,31,30,31,30,31};
		
	private JButton[] b;
	
	public myJCalendar() {
		this.setLayout(new BorderLayout());
		field.setEditable(false);
		field.setDisabledTextColor(Color.BLACK);
		hide.setPreferredSize(new Dimension(250,200));
		hide.setBorder(BorderFactory.createEtchedBorder());
		hide.setLayout(new BorderLayout());
		thisyy = calendar.get(Calendar.YEAR);
		thismm = calendar.get(Calendar.MONTH);
		thisdd = calendar.get(Calendar.DAY_OF_MONTH);
		
		thisyyload=thisyy;
		thismmload=thismm;
		thisddload=thisdd;
		
		field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format((thismm+1))+"/"+new DecimalFormat("0000").format(thisyy));
		 
		loadtoday=new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format((thismm+1))+"/"+new DecimalFormat("0000").format(thisyy);
		 
		JPanel Panel1=new JPanel(new GridBagLayout());
			
		Labelo.setHorizontalAlignment(SwingConstants.CENTER);
		
		BSLeft.setMargin(new Insets(1, 1, 1, 1));
		BLeft.setMargin(new Insets(1, 1, 1, 1));
		BSRight.setMargin(new Insets(1, 1, 1, 1));
		BRight.setMargin(new Insets(1, 1, 1, 1));
		
		// The year buttons keep yy within 0..3000 and leave the month unchanged.
		BSLeft.addActionListener(new ActionListener(){
			   public void actionPerformed(ActionEvent arg0){
				   if(yy>0) {
					 clearDayActive();  
					 yy--;
					 recompute();
				   }
			   }
		});

		BSRight.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0){
				if(yy<3000) {
				   clearDayActive();
				   yy++;
				   recompute();
			   	}
		    }
		});
				
		BLeft.addActionListener(new ActionListener(){
		   public void actionPerformed(ActionEvent arg0){
			   // At January the view wraps to December of the previous year; recompute runs even
			   // when year 0 blocks the move.
			   if(mm>0) { clearDayActive(); mm--; } else if(yy>0){
				   clearDayActive();
				   mm=11;
				   yy--;
			   }
			   recompute();
		   }
		});

		BRight.addActionListener(new ActionListener(){
		   public void actionPerformed(ActionEvent arg0){
			   if(mm<11) {
				   clearDayActive(); 
				   mm++; 
			   } else if(yy<3000) {
				   clearDayActive();
				   yy++;
				   mm=0;
			   }
			   
			   recompute();
		   }
		});
			
		Panel1.add(BSLeft,new GridBagConstraints(0,0,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,0,5,0),0,0));
		Panel1.add(BLeft,new GridBagConstraints(1,0,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,0,5,0),0,0));			
		Panel1.add(Labelo,new GridBagConstraints(2,0,1,1,1.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,0,5,0),0,0));			
		Panel1.add(BRight,new GridBagConstraints(3,0,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,0,5,0),0,0));
		Panel1.add(BSRight,new GridBagConstraints(4,0,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,0,5,0),0,0));

		hide.add("North", Panel1);
				
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(7, 7));
		
		labs = new JButton[6][7];
		b=new JButton[7]; 
		 
		for (int i=0; i<7; i++) {
			panel.add(b[i]=new JButton(days[i]));			
			b[i].setMargin(new Insets(1, 1, 1, 1));
		}

		// Blank cells carry an empty action command and are ignored; otherwise the button text is
		// the day number, which becomes the chosen day of the browsed month, and the popup closes.
		ActionListener ll=new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String text = ae.getActionCommand();
				if(!text.equals("")) {
					clearDayActive();					
					setDayActive(Integer.parseInt(text));
					jpopup.setVisible(false);	
				}
			}
		};
		
		for (int i=0; i<6; i++) {
			for (int j=0; j<7; j++) {
				panel.add(labs[i][j]=new JButton(""));
				labs[i][j].addActionListener(ll);
				labs[i][j].setMargin(new Insets(1, 1, 1, 1));
			}
		}
		hide.add("Center",panel);
				
		jpopup.add(hide);
		
		// The browsed month is first moved to the chosen date so that the grid shows and
		// highlights it, then the popup opens just below the button.
		btn.addActionListener(new ActionListener(){
			   public void actionPerformed(ActionEvent ae){
				 JButton tmp=(JButton)ae.getSource();  
				 clearDayActive();
				 yy = thisyy;
			     mm = thismm;
			     dd = thisdd;
			     recompute();
				 jpopup.show(tmp,0,tmp.getHeight());
			   }
		});
				
		btn.setMargin(new Insets(1, 3, 1, 3));
		
		this.add(btn, BorderLayout.EAST);		
		this.add(field,BorderLayout.CENTER);
	 }
	
	/**
	 * Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
	 */
	public boolean isLeap(int year) {
		if(((year%4==0)&&(year%100!=0))||(year%400==0)){
			return true;
	    }
		return false;
	}

	protected void recompute() {
		if((mm<0)||(mm>11)) {
			mm = 0;
		}	
	    
		calendar=new GregorianCalendar(yy, mm, dd);
		int day = new GregorianCalendar(yy, mm, 1).get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so subtracting 2 gives a Monday-first
		// offset and Sunday's -1 becomes 6; a month starting on Wednesday (4) gets leadGap 2,
		// putting day 1 in labs[0][2].
		leadGap = day-2;
		if(leadGap==-1) { leadGap=6; }     
			
		int nof = dom[mm];
		
		if( (isLeap(calendar.get(Calendar.YEAR)))&&(mm==1) ){
		   nof += 1;
		}
		
		for(int i=0; i<leadGap; i++) {
		   labs[0][i].setText("");
		}   
		  
		for(int i=1; i<=nof; i++) {
		   // Day i goes to cell index i+leadGap-1; with leadGap 6, day 31 is index 36, which is
		   // row 5, column 1.
		   labs[(i+leadGap-1)/7][(i+leadGap-1)%7].setText(Integer.toString(i));
		}
				
		for(int i=leadGap+nof; i<42; i++) {
		   labs[i/7][i%7].setText("");
		}
		// A day is highlighted only when the browsed month is the chosen one; setDayActive also
		// rewrites the field.
		if((mm==thismm)&&(yy==thisyy)) { setDayActive(thisdd); }
		Labelo.setText(months[mm]+", "+yy);
		hide.repaint();
	}
	
	/**
	 * Resets the cell where thisdd sits in the grid now drawn to a default button background.
	 */
	private void clearDayActive() {
		if(thisdd>0) {
		 JButton l=labs[(thisdd+leadGap-1)/7][(thisdd+leadGap-1)%7];
		 l.setBackground(new JButton().getBackground());
		 l.repaint();
		}
	}
		
	/**
	 * A day of 0 or less means today's day of month. Month and year come from the browsed month,
	 * and the cell painted green is found with the leadGap of the last recompute.
	 */
	public void setDayActive(int d) {
		if(d<=0) {
		  thisdd=new GregorianCalendar().get(Calendar.DAY_OF_MONTH);	
		} else {
		  thisdd=d;
		}	
		
		thismm=mm;
		thisyy=yy;	
		
		field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format((thismm+1))+"/"+new DecimalFormat("0000").format(thisyy));

		Component l=labs[(thisdd+leadGap-1)/7][(thisdd+leadGap-1)%7];
		l.setBackground(Color.GREEN);
		l.repaint();
			
	}

	/**
	 * Turns dd/MM/yyyy into yyyy-MM-dd; text of seven characters or fewer is read as MM/yyyy and
	 * gives yyyy-MM.
	 */
	public String getValue() {
		if(field.getText().length()>7) {
			return field.getText().substring(6, 10)+"-"+field.getText().substring(3, 5)+"-"+field.getText().substring(0, 2);
		} else {
			return field.getText().substring(3, 7)+"-"+field.getText().substring(0, 2);
		}
	}

	public String getValuePoint() {
		return field.getText().substring(0, 2)+"."+field.getText().substring(3, 5)+"."+field.getText().substring(6, 10);
	}

	public String getValueSlash() {
		return field.getText().substring(0, 2)+"/"+field.getText().substring(3, 5)+"/"+field.getText().substring(6, 10);
	}

	/**
	 * Builds yyMMdd from the last two year digits, the month and the day.
	 */
	public String getShortValue() {
		return field.getText().substring(8, 10)+field.getText().substring(3, 5)+field.getText().substring(0, 2);
	}
	
	/**
	 * The setters update the chosen date and the field, but recompute redraws the month still
	 * browsed, since yy/mm are unchanged; the grid moves to the new date when the popup next
	 * opens.
	 */
	public void setValue(Date dd) {
		clearDayActive();
		field.setText(new SimpleDateFormat("dd/MM/yyyy").format(dd));
		thisdd=func.StrToInt(new SimpleDateFormat("dd").format(dd));
		thismm=func.StrToInt(new SimpleDateFormat("MM").format(dd))-1;
		thisyy=func.StrToInt(new SimpleDateFormat("yyyy").format(dd));	
		recompute();
	}

	/**
	 * Reads a yyyy-MM-dd layout by fixed character positions.
	 */
	public void setValue(String str) {
		clearDayActive();
		thisdd=func.StrToInt(str.substring(8, 10));
		thismm=func.StrToInt(str.substring(5, 7))-1;
		thisyy=func.StrToInt(str.substring(0, 4));
		field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format((thismm+1))+"/"+new DecimalFormat("0000").format(thisyy));
		recompute();
	}
	
	/**
	 * Reads dd?MM?yyyy by fixed positions, so any single-character separator works.
	 */
	public void setValue2(String str) {
		clearDayActive();
		thisdd=func.StrToInt(str.substring(0, 2));
		thismm=func.StrToInt(str.substring(3, 5))-1;
		thisyy=func.StrToInt(str.substring(6, 10));
		field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format((thismm+1))+"/"+new DecimalFormat("0000").format(thisyy));
		recompute();
	}
	
	/**
	 * Key listeners go to the field and the button, the components that take focus, instead of the
	 * panel.
	 */
	public void addKeyListener(KeyListener t){
		field.addKeyListener(t);	
		btn.addKeyListener(t);
	}
	
	/**
	 * Only the popup button is toggled; the field is never editable.
	 */
	public void setEnabled(boolean e) {
		btn.setEnabled(e);
	}

	/**
	 * Restores the construction-time date, not the current clock date.
	 */
	public void setToday() {
		clearDayActive();
		field.setText(loadtoday);
		thisdd=thisddload;
		thismm=thismmload;
		thisyy=thisyyload;	
		recompute();
	}
	
}
