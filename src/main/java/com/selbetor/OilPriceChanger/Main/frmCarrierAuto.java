/*
 * Shows a document-modal dialog listing the vehicles of one carrier, identified by cur_id_carrier,
 * and lets the user create, edit or delete vehicle cards through functions in the udict schema.
 * refresh() reloads the table from udict.pd_carrier_auto, and selecting a row calls
 * refresh_info(), which loads the full record into the list_* fields and a read-only text area.
 * Create and Edit both show the shared form panel jPAll inside a confirm dialog, which repeats
 * until a save succeeds or the user declines. list_id_auto caches the id last loaded, so code that
 * needs fresh data sets it to -1 first. A right-click popup opens the sections dialog for the
 * clicked row.
 */
package com.selbetor.OilPriceChanger.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.OilPriceChanger.mycomp.myChooseProprietor;
import com.selbetor.OilPriceChanger.mycomp.myJDate;
import com.selbetor.OilPriceChanger.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmCarrierAuto{

	/**
	 * Column 0 holds the vehicle id, which every delete, change and detail query reads back from
	 * the model.
	 */
	String[] columnNames = {"Ном.",
	"Рег номер",
	"Модель",
	"Филиал",
	"Статус"};
	Object[][] data = {
	};
	/**
	 * Cells are read-only because edits go through the form dialog. Column 0 reports Long, a
	 * Comparable type, so the row sorter compares ids by value rather than as text.
	 */
	private DefaultTableModel model = new DefaultTableModel( data, columnNames ){
		public boolean isCellEditable(int rowIndex, int colIndex){
	        return false;
		}
		public Class<?> getColumnClass(int column) {
	         switch (column){
	         case 0: return Long.class;
	         default: return Object.class;
	         }
		}  
	};
	private JTable jTable = new JTable(model);
	private TableColumn column = null;
	private JScrollPane JScroll;
	private JButton jBDel = new JButton("Удалить");
	private JButton jBNew = new JButton("Создать");
	private JButton jBEdit = new JButton("Изменить");
	private JTextField jTFProprietor = new JTextField();
	private JButton btnProprietor = new JButton("...");
	private JLabel jproprietor = new JLabel("Наименование ЮЛ");  
	private myJTextField jTFRegNum = new myJTextField(20,0);
	private JLabel jLRegNum = new JLabel("Гос. номер");
	private myJTextField jTFModel = new myJTextField(128,0);
	private JLabel jLModel = new JLabel("Модель");
	private myJTextField jTFRegNumExt = new myJTextField(128,0);
	private JLabel jLRegNumExt = new JLabel("Расш.гос. номер");
	private JTextField jTFCert = new JTextField();
	private JButton btnCert = new JButton("...");
	private JLabel LCert = new JLabel("Дата сертификации");
	private myJTextField jTFVolume = new myJTextField(10,2);
	private JLabel jLVolume = new JLabel("Объем");
	private JComboBox jCBTyp = new JComboBox();
	private JLabel jLTyp = new JLabel("Тип");
	private myJTextField jTFSpeed = new myJTextField(10,1);
	private JLabel jLSpeed = new JLabel("Средняя скорость");
	private myJTextField jTFautograph = new myJTextField(1023,0);
	private JLabel jLautograph = new JLabel("Идентификатор автографа");
	private JComboBox jCBEnable = new JComboBox();
	private JLabel jLIEnable = new JLabel("Статус");
 	private JPanel jPInsert = new JPanel(new FormLayout(" fill:100px:grow(1), fill:80px:grow(1), 20px"," 20px, 20px, 20px, 20px, 20px, 20px, 20px, 20px, 20px, 20px"));
	private JScrollPane jInputT;
  	private JTextArea JTOut = new JTextArea();
	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText = new JLabel(" ");
  	private frmLogo frmLogoInLocal;
	public ConnectDB conn;
	private ResultSet rs = null;
	public LogWriter log;
	// переменные для запоминания значений при последнем показе данных
	private long list_id_auto = -1;
	private int list_id_proprietor = -1;
	private String list_id_proprietor_title = "";
	private String list_reg_num = "";
	private String list_model = "";
	private String list_reg_num_ext = "";
	/**
	 * Holds the certification date that is actually sent to the database. The date dialog writes
	 * here, not only to jTFCert.
	 */
	private String list_next_cert = "";
	/**
	 * Proprietor id sent on create or change. It is "-1" for a new card until one is chosen with
	 * btnProprietor.
	 */
	private String list_new_id_proprietor = "";
	
	private String list_volume = "";
	/**
	 * Used directly as the jCBTyp index. 0, 1 and 2 follow the order of the items added in the
	 * constructor.
	 */
	private int list_type_id = 0;
	private int list_avg_speed = 0;
	private String list_autograph_id = "";
	/**
	 * Used as the jCBEnable index, so 1 means active and 0 means inactive.
	 */
	private int list_uses = 0;
	
	private JDialog dlg;
	private Window ww;
	private JFrame frmMainLocal;
	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem mauto = new JMenuItem("Секции");
    int curpos = 1;
  	/**
  	 * Carrier whose vehicles are listed. Its quotes are doubled before it goes into every SQL
  	 * string.
  	 */
  	String cur_id_carrier = "";

	/**
	 * Escape closes the dialog. The listener is attached to the window and to each focusable
	 * control, because key events reach only the focused component.
	 */
	KeyListener klExit = new KeyListener(){public void keyPressed(KeyEvent e) {if(e.getKeyCode() == KeyEvent.VK_ESCAPE){ww.dispose();}} public void keyReleased(KeyEvent e) {} public void keyTyped(KeyEvent e) {}};
	
 /**
  * Takes the connection, log and permission flags from frmLogoIn. setVisible(true) on a modal
  * dialog blocks, so the constructor returns only after the dialog is closed.
  */
 public frmCarrierAuto(final frmLogo frmLogoIn, JFrame frmMainLoc, String cur_id_carrier_l){
	 dlg = new JDialog(frmMainLoc, "Справочник авто грузоперевозчиков", Dialog.ModalityType.DOCUMENT_MODAL);
	 dlg.setResizable(false);
	 ww = dlg;
	 Dimension dim = new Dimension(750, 650);
     cur_id_carrier = cur_id_carrier_l;
     frmLogoInLocal = frmLogoIn;
     conn = frmLogoIn.conn;
     log = frmLogoIn.log;
     frmMainLocal = frmMainLoc;
     // With a null layout, each child's setBounds rectangle decides its position.
     ww.setLayout(null);
     ww.setSize(dim);
     // Centres the dialog on the main frame. For example, a frame at x=100 with width 1000 gives
     // 100+500-375=225.
     ww.setLocation(frmMainLoc.getX()+frmMainLoc.getWidth()/2-(int)dim.getWidth()/2,frmMainLoc.getY()+frmMainLoc.getHeight()/2-(int)dim.getHeight()/2);
	 ww.addKeyListener(klExit);
     
     jPInsert.setSize(300, 150);
     //Удалить
	  jBDel.setBounds(new Rectangle(210, 590, 100, 25));
	  // Delete needs a selected row and a confirmation. The list is reloaded whether or not the
	  // database call succeeded.
	  jBDel.addActionListener(new ActionListener(){
	  public void actionPerformed(ActionEvent e){
	   if(jTable.getSelectedRow() < 0){
	    JOptionPane.showMessageDialog(null, "Не выбрано авто грузоперевозчика из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
	    }else{
	    	// Selection indexes are view indexes, and they differ from model indexes once the
	    	// table is sorted, so they are converted first.
	    	if(JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить карточку с авто грузоперевозчиком '"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1)+"' ?", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
	    	try{
	     	 	 conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_auto_del('"+ cur_id_carrier.replace("'", "''") +"','"+ model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString().replace("'", "''") +"','0')");
	     	 	 String strTmp = conn.getWarninig();
	     	 	 // An empty warning from the connection is treated as success. Any non-empty
	     	 	 // warning is shown in place of the success text.
	     	 	 if(strTmp.length() == 0) strTmp = "Карточка успешно удалена.";
	     	 	 JOptionPane.showMessageDialog(null, strTmp, "", JOptionPane.PLAIN_MESSAGE);
	    	}catch(SQLException ex){
	     	 	 JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
	     	 	 log.writeOp(ex.getMessage());
	     	}
	    	list_id_auto = -1;
	    	refresh();
	   }
	  }
	}
	});
	jBDel.addKeyListener(klExit);
	//Создать
	 jBNew.setBounds(new Rectangle(10, 590, 100, 25));
	 // Create clears the form, sets status to Active, the type to its first item and the
	 // proprietor id to "-1", then shows the form.
	 jBNew.addActionListener(new ActionListener(){
	 public void actionPerformed(ActionEvent e){
		 jTFProprietor.setText("");
		 jTFRegNum.setText("");
		 jTFModel.setText("");
		 jTFRegNumExt.setText("");
		 jTFCert.setText("");
		 list_next_cert = "";
		 jTFVolume.setText("");
		 jCBTyp.setSelectedIndex(0);
		 jTFSpeed.setText("");
		 jTFautograph.setText("");
		 list_new_id_proprietor = "-1";
		 jCBEnable.setSelectedIndex(1);
		 jText.setText("Создать новую карточку?");
		 Boolean flag_save = true;
		 int dialogResult = 0;
		 // The form is shown again after a missing registration number or a failed insert, so the
		 // values already typed stay in place. It ends by return after success, or when the answer
		 // is No or the dialog is closed, since neither is YES_OPTION.
		 while( flag_save ){
		 dialogResult = JOptionPane.showConfirmDialog (null, jPAll,"Создание карточки авто грузоперевозчика", JOptionPane.YES_NO_OPTION );                    
	       if(dialogResult == JOptionPane.YES_OPTION){			  
	    	    if(jTFRegNum.getText().length() == 0){
					JOptionPane.showMessageDialog(null, "Не введен гос. номер", "Ошибка", JOptionPane.ERROR_MESSAGE);
					flag_save = true;
	    	    }else{
					try{
		            // Argument order: carrier, empty auto id, proprietor, reg number, model,
		            // extended number, certificate date, volume, type index, speed, autograph id,
		            // status index, '0'. Single quotes are doubled so values stay inside the SQL
		            // literals.
		            conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_auto_add('"+ cur_id_carrier.replace("'", "''") +"','','"+ list_new_id_proprietor.replace("'", "''") +"','"+ jTFRegNum.getText().replace("'", "''") +"','"+ jTFModel.getText().replace("'", "''") +"','"+ jTFRegNumExt.getText().replace("'", "''") +"','"+ list_next_cert.replace("'", "''") +"','"+ jTFVolume.getText().replace("'", "''") +"','"+ jCBTyp.getSelectedIndex() +"','"+ jTFSpeed.getText().replace("'", "''") +"','"+ jTFautograph.getText().replace("'", "''") +"','"+ jCBEnable.getSelectedIndex() +"','0')");
		      	    String strTmp = conn.getWarninig();
		      	    if(strTmp.length() == 0) strTmp = "Карточка успешно создана.";
		      	    JOptionPane.showMessageDialog(null, strTmp, "", JOptionPane.PLAIN_MESSAGE);
		      	// Resetting the cache makes the next selection reload its details from the new
		      	// list.
		      	list_id_auto = -1;
		      	refresh();
				return;
					}catch(SQLException ex){
					JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
					log.writeOp(ex.getMessage());
					}
	    	    }
      	}else{
      		flag_save = false;
      	}
		}
	}
	});
	jBNew.addKeyListener(klExit);
	//Изменить
	 jBEdit.setBounds(new Rectangle(110, 590, 100, 25));
	 jBEdit.setMargin(new Insets(1, 1, 1, 1));
	 // Edit fills the form from the database record of the selected row, not from the table cells.
	 jBEdit.addActionListener(new ActionListener(){
	 public void actionPerformed(ActionEvent e){
	  if(jTable.getSelectedRow() < 0){
		  JOptionPane.showMessageDialog(null, "Не выбрано авто грузоперевозчика из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
	  }else{
		    // Forcing list_id_auto to -1 makes refresh_info() query again even when this row was
		    // already loaded, so the form never shows stale values.
		    list_id_auto = -1; refresh_info();
		    jTFProprietor.setText(list_id_proprietor_title);
			jTFRegNum.setText(list_reg_num);
			jTFModel.setText(list_model);
			jTFRegNumExt.setText(list_reg_num_ext);
			jTFCert.setText(list_next_cert);
			jTFVolume.setText(list_volume);
			jCBTyp.setSelectedIndex(list_type_id);
			// avg_speed is read with getInt, so a NULL speed appears in the form as 0.
			jTFSpeed.setText(String.valueOf(list_avg_speed));
			jTFautograph.setText(list_autograph_id);
			// The current proprietor is kept unless btnProprietor picks another one.
			list_new_id_proprietor = String.valueOf(list_id_proprietor);
			jCBEnable.setSelectedIndex(list_uses);
			jText.setText("Сохранить изменения?");
			Boolean flag_save = true;
			int dialogResult = 0;
        while( flag_save ){
        	dialogResult = JOptionPane.showConfirmDialog (null, jPAll,"Изменение карточки грузоперевозчика", JOptionPane.YES_NO_OPTION );                    
	      if(dialogResult == JOptionPane.YES_OPTION){		  
		    if(jTFRegNum.getText().length() == 0){
				JOptionPane.showMessageDialog(null, "Не введен гос. номер", "Ошибка", JOptionPane.ERROR_MESSAGE);
				flag_save = true;
		    }else{
				try{
			     	 // Same arguments as the create call, except that the second one is the
			     	 // selected vehicle's id, read again from the selection when saving.
			     	 conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_auto_change('"+ cur_id_carrier.replace("'", "''") +"','"+ model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString().replace("'", "''") +"','"+ list_new_id_proprietor.replace("'", "''") +"','"+ jTFRegNum.getText().replace("'", "''") +"','"+ jTFModel.getText().replace("'", "''") +"','"+ jTFRegNumExt.getText().replace("'", "''") +"','"+ list_next_cert.replace("'", "''") +"','"+ jTFVolume.getText().replace("'", "''") +"','"+ jCBTyp.getSelectedIndex() +"','"+ jTFSpeed.getText().replace("'", "''") +"','"+ jTFautograph.getText().replace("'", "''") +"','"+ jCBEnable.getSelectedIndex() +"','0')");
			     	 String strTmp = conn.getWarninig();
			     	 if(strTmp.length() == 0) strTmp = "Карточка успешно изменена.";
			     	 JOptionPane.showMessageDialog(null, strTmp, "", JOptionPane.PLAIN_MESSAGE);
				 list_id_auto = -1;
				 refresh();
				return;
				}catch(SQLException ex){
				 JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
				 log.writeOp(ex.getMessage());
				}
			  }
	      }else{
	    	  flag_save = false;
	      }
			}
	  }
	 }
	});
	jBEdit.addKeyListener(klExit);
	
	jTable.addKeyListener(klExit);

	// Details load only once a selection has settled and is non-empty. The clearSelection() in
	// refresh() therefore triggers no query.
	jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){ public void valueChanged(ListSelectionEvent e){if(!e.getValueIsAdjusting()){if(jTable.getSelectedRow() > -1){ refresh_info(); }}}});

	jLIEnable.setBounds(new Rectangle(365, 410, 170, 15));
    // Sets widths for the first four columns only. The status column keeps its default width.
    column = jTable.getColumnModel().getColumn(0);column.setPreferredWidth(150);
    column = jTable.getColumnModel().getColumn(1);column.setPreferredWidth(350);
    column = jTable.getColumnModel().getColumn(2);column.setPreferredWidth(220);
    column = jTable.getColumnModel().getColumn(3);column.setPreferredWidth(120);

    // Form grid: labels in column 1 and fields in column 2. Fields with a "..." button leave
    // column 3 to the button, and the others span columns 2 and 3.
    jPInsert.add(jproprietor , new CellConstraints(1,1,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFProprietor, new CellConstraints(2,1,1,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(btnProprietor,new CellConstraints(3,1,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jLRegNum , new CellConstraints(1,2,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFRegNum, new CellConstraints(2,2,2,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jLModel,new CellConstraints(1,3,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFModel, new CellConstraints(2,3,2,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jLRegNumExt,new CellConstraints(1,4,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFRegNumExt, new CellConstraints(2,4,2,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(LCert , new CellConstraints(1,5,1,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jTFCert, new CellConstraints(2,5,1,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(btnCert,new CellConstraints(3,5,1,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jLVolume,new CellConstraints(1,6,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFVolume, new CellConstraints(2,6,2,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jLTyp,new CellConstraints(1,7,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jCBTyp, new CellConstraints(2,7,2,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jLSpeed,new CellConstraints(1,8,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFSpeed, new CellConstraints(2,8,2,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jLautograph,new CellConstraints(1,9,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFautograph, new CellConstraints(2,9,2,1, CellConstraints.FILL, CellConstraints.FILL));
	jPInsert.add(jLIEnable,new CellConstraints(1,10,1,1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jCBEnable, new CellConstraints(2,10,2,1, CellConstraints.FILL, CellConstraints.FILL));

    // Proprietor and certificate date can only be set through their buttons, which keeps the id
    // and date variables in step with the shown text.
    jTFProprietor.setEditable(false);
    jTFCert.setEditable(false);
    
    jInputT = new JScrollPane(JTOut); 
    // A disabled area cannot be edited. Setting the disabled text colour to black keeps it
    // readable.
    JTOut.setEnabled(false);
    JTOut.setDisabledTextColor(Color.BLACK);
    JTOut.setBackground(new Color(231,231,231)); 
    JTOut.addKeyListener(klExit);
  	jInputT.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    jInputT.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    jInputT.setBounds(new Rectangle(10, 480, 725, 108));
      
    // The row sorter is required, because every handler calls
    // jTable.getRowSorter().convertRowIndexToModel(), and without a sorter getRowSorter() returns
    // null.
    jTable.setAutoCreateRowSorter(true);
    jTable.setRowSelectionAllowed(true); 
    jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    
    jText.setPreferredSize(new Dimension(0,24));
    jText.setHorizontalAlignment(SwingConstants.CENTER);
    jText.setVerticalAlignment(SwingConstants.CENTER);
    
    jPAll.add(jText, BorderLayout.SOUTH);
    jPAll.add(jPInsert, BorderLayout.CENTER);

    // A result of 0 from the chooser means no choice, so the previous proprietor id and name are
    // kept.
    btnProprietor.addActionListener(new ActionListener(){
		 public void actionPerformed(ActionEvent e){
		      myChooseProprietor w = new myChooseProprietor(frmLogoIn);
		      int res = w.getVal();
		      if(res != 0){
		    	 list_new_id_proprietor = String.valueOf(res);
		      	 jTFProprietor.setText(w.getName());
		      }
		 }
	 });
    
    // Opens a date dialog. Apply stores the picked date, Reset clears it to an empty string, and
    // Cancel leaves it unchanged. Apply and Reset update both list_next_cert and jTFCert.
    btnCert.addActionListener(new ActionListener(){	
		public void actionPerformed(ActionEvent e){
		 final JDialog dlgask = new JDialog(null,"Дата",Dialog.ModalityType.APPLICATION_MODAL);
		 JButton button = new JButton("Применить");
		 JButton buttonNo = new JButton("Сбросить");
		 JButton button2 = new JButton("Отмена");
		 final myJDate tm = new myJDate();
		 JLabel jcomp2 = new JLabel("День/Месяц/Год):");
		 Dimension dim = new Dimension(350, 150);
		 dlgask.setLayout(new FormLayout(" 5px, fill:0px:grow(1), 100px, 100px, 100px, 5px"," 5px, 20px, 5px, 20px, 5px, 20px, 5px"));
		 dlgask.setSize(dim);
		 dlgask.setLocationRelativeTo(null);
		 dlgask.setResizable(false);
		 button.setMargin(new Insets(1, 1, 1, 1));
		 button2.setMargin(new Insets(1, 1, 1, 1));
		 buttonNo.setMargin(new Insets(1, 1, 1, 1));		
		 // Starts the picker on the current date when one is set, so Apply without changes keeps
		 // it.
		 if(list_next_cert.length() > 0) tm.setValue(list_next_cert);
			button.addActionListener(new ActionListener(){			
				public void actionPerformed(ActionEvent e){
	 				list_next_cert = tm.getValue();
		 			jTFCert.setText(tm.getValue());
					dlgask.dispose();
				}
			});
			buttonNo.addActionListener(new ActionListener(){			
				public void actionPerformed(ActionEvent e){
		 			list_next_cert = "";
		 			jTFCert.setText("");
					dlgask.dispose();
				}
			});
			button2.addActionListener(new ActionListener(){			
				public void actionPerformed(ActionEvent e){
					dlgask.dispose();
				}
			});
		 dlgask.add(button,new CellConstraints(5,6,1,1,CellConstraints.FILL, CellConstraints.FILL));
		 dlgask.add(button2,new CellConstraints(3,6,1,1,CellConstraints.FILL, CellConstraints.FILL));
		 dlgask.add(buttonNo,new CellConstraints(4,6,1,1,CellConstraints.FILL, CellConstraints.FILL));
		 dlgask.add(jcomp2,new CellConstraints(2,2,4,1,CellConstraints.FILL, CellConstraints.FILL));
		 dlgask.add(tm,new CellConstraints(2,4,4,1,CellConstraints.FILL, CellConstraints.FILL));
		 dlgask.setVisible(true);
		}
	 });
    
    // Opens the sections dialog for the selected vehicle id, then reloads the list.
    mauto.addActionListener(new ActionListener(){
   	public void actionPerformed(ActionEvent e){
   	   new frmCarrierAutoSection( frmLogoInLocal, frmMainLocal, model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() );
   	   refresh();
  		}
     });
    
    jpopup.add(mauto);
    	jTable.addMouseListener(new MouseAdapter() {
    	public void mousePressed(MouseEvent e) {
     		if(e.getButton() != MouseEvent.BUTTON1){
				if(e.getID() == MouseEvent.MOUSE_PRESSED) {
					// Selects the row under the cursor before showing the popup, so the menu acts
					// on the clicked row. Integer division picks the row: y=50 with a row height
					// of 16 gives 50/16=3, and Math.round sees the already truncated int.
					int y = e.getY();int ROW_HEIGHT = jTable.getRowHeight();int rowNumber = Math.round(y / ROW_HEIGHT);jTable.setRowSelectionInterval(rowNumber, rowNumber);
					int count = jTable.getSelectedRowCount();
					 if(count > 0){
					  jpopup.show(jTable, e.getX(), e.getY());	
					 }
				}			             
			}	
     	}
    	});
	
	ww.add(jBEdit, null);
	ww.add(jBNew, null);
	ww.add(jBDel, null);
	// Item order defines the indexes stored and sent: status 0 is inactive and 1 is active; type
	// 0, 1 and 2 are the three kinds added below.
	jCBEnable.addItem("Не активный");
	jCBEnable.addItem("Активный");
	jCBEnable.setSelectedIndex(1);
	jCBTyp.addItem("АЦ");
	jCBTyp.addItem("Тягач");
	jCBTyp.addItem("Прицеп");
	jCBTyp.setSelectedIndex(0);
	refresh();	
	
	JScroll = new JScrollPane(jTable);    
    JScroll.setBounds(new Rectangle(10, 10, 725, 440));	
    
	ww.add(JScroll);
	ww.add(jInputT);
	// Permission flag 53 from the local configuration enables or disables all three edit buttons.
	jBNew.setEnabled(frmLogoIn.localConf.bOper[53]);
	jBEdit.setEnabled(frmLogoIn.localConf.bOper[53]);
	jBDel.setEnabled(frmLogoIn.localConf.bOper[53]);
	// Blocks here until the modal dialog is disposed.
	ww.setVisible(true);
	
 }
  
 	/**
 	 * Clears selection and all rows, then reads this carrier's vehicles ordered by id, with the
 	 * proprietor title from sd_ident. On SQL error the table stays empty and only the log records
 	 * it. The returned self stays 0.
 	 */
 	private long refresh(){
		long self = 0;
		jTable.clearSelection();
	    while (model.getRowCount() > 0){ model.removeRow(0); }
	    try{
	 	 // The wait cursor is restored in finally, so it is reset on both success and error.
	 	 ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	 	 rs = conn.QueryAsk("SELECT id_auto, reg_num, model, sd_ident.title, showing " +
	 	                    "  FROM udict.pd_carrier_auto" +
	 	                    "    LEFT JOIN sd_ident ON id_proprietor = sd_ident.id" +
	 	                    " WHERE id_carrier='"+cur_id_carrier.replace("'", "''")+"'"+
	 	                    " ORDER BY id_auto");

	 	while(rs.next()){						
	 		// The showing flag becomes the same status text used in jCBEnable.
	 		model.addRow(new Object[]{rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), (rs.getBoolean(5)?"Активный":"Не активный")});
	 	}
	    }catch(SQLException ex){
	     log.writeErr(ex.getMessage());
	    }finally{
	     ww.setCursor(Cursor.getDefaultCursor());
	    }
	    model.newRowsAdded(new TableModelEvent(model));
	    // Clears the detail area, since no row is selected after a reload.
	    JTOut.setText(" ");
		return self;
	}
 	
	/**
	 * Needs a selected row. Nothing is loaded when the cached id already matches the selected id,
	 * so repeated selection of one row costs no query.
	 */
	private void refresh_info(){
	 if(list_id_auto != func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString())){
	    try{
	 	 // The date comes back as DD/MM/YYYY text, or an empty string when NULL, and volume comes
	 	 // back as text, so both fit the String fields. If no row matches, the cache is left
	 	 // unchanged.
	 	 rs = conn.QueryAsk("SELECT id_auto, id_proprietor, sd_ident.title, reg_num, model, reg_num_ext, CASE WHEN next_cert IS NULL THEN '' ELSE TO_CHAR(next_cert,'DD/MM/YYYY') END, volume::text,"+
	 	                    " type_id, avg_speed, autograph_id, showing" +
	 	                    "  FROM udict.pd_carrier_auto" +
	 	                    "    LEFT JOIN sd_ident ON id_proprietor = sd_ident.id" +
	 	                    " WHERE id_carrier='"+cur_id_carrier.replace("'", "''")+"'"+
	 	                    " AND id_auto='"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString().replace("'", "''")+"'"+
	 	                    ";");
	 	 if(rs.next()){
	 		 list_id_auto = rs.getInt(1);
	 		 list_id_proprietor = rs.getInt(2);
	 		 list_id_proprietor_title = rs.getString(3);
	 		 list_reg_num = rs.getString(4);
	 		 list_model = rs.getString(5);
	 		 list_reg_num_ext = rs.getString(6);
	 		 list_next_cert = rs.getString(7);
	 		 list_volume = rs.getString(8);
	 		 list_type_id = rs.getInt(9);
	 		 list_avg_speed = rs.getInt(10);
	 		 list_autograph_id = rs.getString(11);
	 		 // Converts the boolean showing column into the jCBEnable index.
	 		 list_uses = rs.getBoolean(12)?1:0;
	 		 // The detail area lists the extended number, certificate date, volume, average speed
	 		 // and autograph id, one per line.
	 		 JTOut.setText( list_reg_num_ext +"\n"+
	 				 		list_next_cert +"\n"+
	 				 		list_volume +"\n"+
	 				 		list_avg_speed +"\n"+
	 				 		list_autograph_id );
	 		// Moves the caret to the start so the area scrolls back to the first line.
	 		JTOut.setCaretPosition(0);
	 	 }
	    }catch(SQLException ex){
	     log.writeErr(ex.getMessage());
	    }
	  }
 	}
	
}
