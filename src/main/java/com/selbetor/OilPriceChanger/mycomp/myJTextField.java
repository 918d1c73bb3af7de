package com.selbetor.OilPriceChanger.mycomp;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Text field with a copy/paste popup. Typed input is filtered by mode t and limited to i
 * characters.
 */
public class myJTextField extends JTextField {
	  private static final long serialVersionUID = 1L;
	  private JPopupMenu jpp=new JPopupMenu();
	  private JMenuItem jcopy=new JMenuItem("копировать");
	  private JMenuItem jpaste=new JMenuItem("вставить");
	  private int tt;
	  private int len;
	  
	public myJTextField(int i, int t) {
		
		this.addKeyListener(new KeyListener(){

	    /**
	    * Handle the key typed event from the text field.
	    */
	    public void keyTyped(KeyEvent e) {
	      // Rejected keys are not consumed. In every mode below, their character is rewritten to
	      // (char)12 instead.
	      char c=e.getKeyChar();
	      
	      if(t==0) { //обычное поле но запрет на некоторые знаки  
		     if(c=='\''||c=='\\'||c=='$'||c=='%'||c=='|') {
		        e.setKeyChar((char)12);
		     }
	      }
	      
	      if(t==1) { //только цифры
	         if((c<'0'||c>'9') &&
	        	(c!=KeyEvent.VK_BACK_SPACE)){	          
	            e.setKeyChar((char)12);
	         }
	      }
	      
	      if(t==2) { //цифры и точка
		      if((c<'0'||c>'9') &&
		         (c!=KeyEvent.VK_BACK_SPACE) &&
		         (c!='.') ){
		          e.setKeyChar((char)12);
		      }
	      }		      

	      if(t==3) { //цифры и буквы A-U
		      if((c<'0'||c>'9') &&
		         (c!=KeyEvent.VK_BACK_SPACE) &&
		         (c<'A'||c>'U')){		    	  
		          e.setKeyChar((char)12);
		      }
	      }		      
		      
	      if(t==4) { //всё кроме запрещенных символов
		     if(c=='\''||c=='\\'||c=='$'||c=='%'||c==','||c=='|') {
		        e.setKeyChar((char)12);
		     }
		  }		      

		  if(t==5) { //цифры, точка и запятая
			if((c<'0'||c>'9') &&
			   (c!=KeyEvent.VK_BACK_SPACE) &&
			   (c!=',')            &&
			   (c!='.')){
		       e.setKeyChar((char)12);
			}
		  }		      
			  		  
	      // This length limit applies in every mode once the text reaches i characters.
	      if(getText().length()>=i) {
	    	  e.setKeyChar((char)12);
	      }
	    }
	    public void keyPressed(KeyEvent e) {}
	    public void keyReleased(KeyEvent e) {}

	  });
	  
      this.setPreferredSize(new Dimension(200, 0));
      
	  jcopy.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e) {
		    copy();
		  }});  

	  jpaste.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e) {
		    paste();
		  }});  
	 
	  jpp.add(jcopy);
	  jpp.add(jpaste);

	  this.addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent e) {
            // Any button other than BUTTON1 opens the copy/paste menu on MOUSE_PRESSED.
            if((e.getButton()!=MouseEvent.BUTTON1)&&(e.getID()==MouseEvent.MOUSE_PRESSED))
               jpp.show(e.getComponent(),e.getX(),e.getY());
          }});  

      tt=t;
      len=i;
		
	}
	
	/**
	 * Same filtering as the two-argument constructor, but without the fixed preferred size.
	 */
	public myJTextField(int i, int t,boolean nn) {
		
		this.addKeyListener(new KeyListener(){

	    /**
	    * Handle the key typed event from the text field.
	    */
	    public void keyTyped(KeyEvent e) {
	      char c=e.getKeyChar();
	      
	      if(t==0) { //обычное поле но запрет на некоторые знаки  
		     if(c=='\''||c=='\\'||c=='$'||c=='%'||c=='|') {
		        e.setKeyChar((char)12);
		     }
	      }
	      
	      if(t==1) { //только цифры
	         if((c<'0'||c>'9') &&
	        	(c!=KeyEvent.VK_BACK_SPACE)){	          
	            e.setKeyChar((char)12);
	         }
	      }
	      
	      if(t==2) { //цифры и точка
		      if((c<'0'||c>'9') &&
		         (c!=KeyEvent.VK_BACK_SPACE) &&
		         (c!='.') ){
		          e.setKeyChar((char)12);
		      }
	      }		      

	      if(t==3) { //цифры и буквы A-U
		      if((c<'0'||c>'9') &&
		         (c!=KeyEvent.VK_BACK_SPACE) &&
		         (c<'A'||c>'U')){		    	  
		          e.setKeyChar((char)12);
		      }
	      }		      
		      
	      if(t==4) { //всё кроме запрещенных символов
		     if(c=='\''||c=='\\'||c=='$'||c=='%'||c==','||c=='|') {
		        e.setKeyChar((char)12);
		     }
		  }		      

		  if(t==5) { //цифры, точка и запятая
			if((c<'0'||c>'9') &&
			   (c!=KeyEvent.VK_BACK_SPACE) &&
			   (c!=',')            &&
			   (c!='.')){
		       e.setKeyChar((char)12);
			}
		  }		      
			  		  
	      if(getText().length()>=i) {
	    	  e.setKeyChar((char)12);
	      }
	    }
	    public void keyPressed(KeyEvent e) {}
	    public void keyReleased(KeyEvent e) {}

	  });
	  
	  jcopy.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e) {
		    copy();
		  }});  

	  jpaste.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e) {
		    paste();
		  }});  
	 
	  jpp.add(jcopy);
	  jpp.add(jpaste);

	  this.addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent e) {
            if((e.getButton()!=MouseEvent.BUTTON1)&&(e.getID()==MouseEvent.MOUSE_PRESSED))
               jpp.show(e.getComponent(),e.getX(),e.getY());
          }});  

      tt=t;
      len=i;
		
	}
	
	/**
	 * Paste and setText skip the key filter. This strips apostrophe, backslash, $, % and | in mode 0
	 * (plus comma in mode 4) and cuts the result to len characters.
	 */
	public String getText2(){
    String sr=this.getText();
    if(tt==0) { sr=sr.replaceAll("['\\\\$%|]", ""); }
    if(tt==4) { sr=sr.replaceAll("['\\\\$%|,]", ""); }
    if(sr.length()>len) {  
      sr=sr.substring(0, len);
    }
    return sr;
	}
	
}
