/*
 * Shows a modal dialog that lists the fuel sections of one carrier vehicle, identified by
 * cur_id_auto, and lets the user create, change or delete them through database functions in the
 * udict schema. The constructor builds the form, loads the product list with readprod, fills the
 * table with refresh and then shows the dialog. Selecting a row calls refresh_info, which caches
 * that section's number, volume and product in the list_ fields, and the Edit button prefills its
 * form from that cache. A delete attempt, or a successful create or change, resets list_section to
 * -1 and calls refresh, so the next selection reloads the cache.
 */
package com.selbetor.OilPriceChanger.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.OilPriceChanger.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmCarrierAutoSection{
	String [] columnNames = {
			  "Секция",
		      "Объем, л",
		      "Продукт",
		        };
	Object[][] data = {};
	/**
	 * Rows are read-only in place, since all edits go through the Create and Edit dialogs.
	 */
	private DefaultTableModel model = new DefaultTableModel(data, columnNames) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
		// Column 0 reports a numeric class, so the auto row sorter compares section numbers with
		// compareTo, giving 2 before 10, instead of comparing their text.
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Long.class;
			}
			return Object.class;
		}
};
    
	private JTable jTable = new JTable(model);
	private TableColumn column = null;
	private JScrollPane JScroll;
	private JButton jBDel = new JButton("Удалить");
	private JButton jBNew = new JButton("Создать");
	private JButton jBEdit = new JButton("Изменить");
	private myJTextField jTFNum = new myJTextField(4,1);
	private JLabel jLNUM = new JLabel("Номер");
	private myJTextField jTFVolume = new myJTextField(10,2);
	private JLabel jLVolume = new JLabel("Объем");
	private JComboBox myProd = new JComboBox();
	private JLabel jLProd = new JLabel("Продукт");
	/**
	 * The form has three rows: number, volume and product. Each input spans columns 2 and 3.
	 */
	private JPanel jPInsert = new JPanel(new FormLayout(
			" fill:100px:grow(1), fill:80px:grow(1), 20px",
			" 20px, 20px, 20px"));
	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText=new JLabel(" ");//Текст для диаложного окна

	private frmLogo frmLogoInLocal;// Здесь хранится ссылка на вызывающий модуль
	public ConnectDB conn;//ссылка на соединение с базой данных
	private ResultSet rs=null;
    public LogWriter log;
    /**
     * Cache of the selected row, filled by refresh_info. The value -1 forces the next refresh_info
     * call to query the database again.
     */
    private int list_section=-1;//секция авто ГП (список)
    private String list_volume="";//Объем (список)
    private int list_prod_id=-1;//код продукта (список)
    private String list_prod_title="";//Наименование продукта (список)
    private JDialog dlg;
	private Window ww;
	/**
	 * Parallel arrays filled by readprod: the product code and title at the same index. The combo
	 * box is filled in this order, so its selected index picks the code.
	 */
	private int[] prod_num = new int[0];
	private String[] prod_title = new String[0];
	int curpos=1;
	String cur_id_auto="";//код выбранной автомашины
	
	/**
	 * Because the dialog is document-modal, the final setVisible(true) blocks, and the constructor
	 * returns only after the dialog is closed.
	 */
	public frmCarrierAutoSection(frmLogo _frmLogoInLocal,JFrame w,String _cur_id_auto) {

		dlg = new JDialog(w, "Справочник секций авто грузоперевозчиков",
				Dialog.ModalityType.DOCUMENT_MODAL);
		dlg.setResizable(false);
		ww=dlg;

		Dimension dim = new Dimension(750,450);
		cur_id_auto=_cur_id_auto;
		
		frmLogoInLocal = _frmLogoInLocal;
		conn=frmLogoInLocal.conn;
		log=frmLogoInLocal.log;

		// A null layout means every component is placed by the setBounds calls below.
		ww.setLayout(null);
		ww.setSize(dim);
		// Centres the dialog over the parent. For example, a parent at x=100 that is 1000 wide
		// gives 100+500-375=225.
		ww.setLocation(
				w.getX() + w.getWidth() / 2
						- (int) dim.getWidth() / 2,
				w.getY() + w.getHeight() / 2
						- (int) dim.getHeight() / 2);
		// klExit is a field initializer, so it already exists here even though it is declared
		// below the constructor. It is also added to the buttons and the table, so Escape closes
		// the dialog whichever of them has focus.
		ww.addKeyListener(klExit);
		
		jPInsert.setSize(300, 150);
		

		jBDel.setBounds(new Rectangle(210, 390, 100,25));
		jBDel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if(jTable.getSelectedRow()<0){
					JOptionPane
					.showMessageDialog(
							null,
							"Не выбрана секция авто грузоперевозчика из списка.",
							"Ошибка",
							JOptionPane.ERROR_MESSAGE);
					
				}else{
					// The selected view row is converted to a model row because the row sorter may
					// have reordered the view.
					if (JOptionPane
							.showConfirmDialog(
									null,
									"Вы уверены, что хотите удалить карточку с секцией авто грузоперевозчика '"
											+ model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)
											+ "' ?",
									"Подтверждение",
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						try {
							conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_auto_section_del('"
									+ cur_id_auto
									+ "','"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()
									+"','0')");
							// An empty warning from the connection counts as success. Otherwise
							// the server's warning text is shown in place of the success message.
							String op_err=conn.getWarninig();
							if(op_err.length()==0) op_err="Карточка успешно удалена.";//то все ОК
							JOptionPane.showMessageDialog(null, op_err, "",
									JOptionPane.PLAIN_MESSAGE);
						} catch (SQLException e1) {
							JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка",
									JOptionPane.ERROR_MESSAGE);
							log.writeOp(e1.getMessage());
						}
						// This runs whether or not the delete failed, so the table is always
						// reloaded and the cache is cleared.
						list_section=-1;
						refresh();
					}
				}
				
			}});
		jBDel.addKeyListener(klExit);
		
		jBNew.setBounds(new Rectangle(10, 390, 100,25));
		jBNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				boolean ok_f=true;
				jTFNum.setText("");
				jTFVolume.setText("");
				// The number field is editable only for a new card. Edit disables it, because the
				// number identifies the section being changed.
				jTFNum.setEnabled(true);
				// If readprod failed or found no products, creating a card is refused, because
				// prod_num would have no index to select.
				if(prod_num.length==0){
					JOptionPane.showMessageDialog(null, "Справочник сортов топлива не заполнен", "Ошибка", JOptionPane.ERROR_MESSAGE);
				}else{
					myProd.removeAllItems();
					for(int i=0;i<prod_num.length;i++){
						myProd.addItem(prod_title[i]);}
					myProd.setSelectedIndex(0);
					
					jText.setText("Создать новую карточку?");
					// The form is shown again until a save succeeds or the user answers No. After
					// a validation error or SQLException the entered values are kept for another
					// try.
					while(ok_f){
						int res=JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки авто грузоперевозчика", JOptionPane.YES_NO_OPTION);
						if(res==JOptionPane.YES_OPTION){

							if(jTFNum.getText().length()==0){
								JOptionPane
								.showMessageDialog(
										null,
										"Не введен номер секции",
										"Ошибка",
										JOptionPane.ERROR_MESSAGE);
							}else{
								try {
									conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_auto_section_add('"
											+ cur_id_auto
											+ "','"+jTFNum.getText().replace("'", "''")
											+ "','"+jTFVolume.getText().replace("'", "''")
											+ "','"+prod_num[myProd.getSelectedIndex()]
											+ "','0')");
									String op_err=conn.getWarninig();
									if(op_err.length()==0) op_err="Карточка успешно создана.";//то все ОК
									JOptionPane.showMessageDialog(null, op_err, "",
											JOptionPane.PLAIN_MESSAGE);
									ok_f=false;
									list_section=-1;
									refresh();
								} catch (SQLException e1) {
									JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка",
											JOptionPane.ERROR_MESSAGE);
									log.writeOp(e1.getMessage());
								}
							}
						}else ok_f=false;
					}
					
				}
			}});
		jBNew.addKeyListener(klExit);

		jBEdit.setBounds(new Rectangle(110, 390, 100,25));
		jBEdit.setMargin(new Insets(1,1,1,1));
		jBEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				boolean ok_f=true;
				if(jTable.getSelectedRow()<0){
					JOptionPane
					.showMessageDialog(
							null,
							"Не выбрана секция авто грузоперевозчика из списка.",
							"Ошибка",
							JOptionPane.ERROR_MESSAGE);
					
				}else{
					// Prefills the form from the cache that refresh_info loaded for the selected
					// row.
					jTFNum.setText(String.valueOf(list_section));
					jTFVolume.setText(list_volume);
					jTFNum.setEnabled(false);
					int curpos_prod=0;
					myProd.removeAllItems();
					
					for(int i=0;i<prod_num.length;i++){
						myProd.addItem(prod_title[i]);
						// Preselects the product whose code matches the cached one. If none
						// matches, index 0 is kept.
						if(list_prod_id==prod_num[i]){curpos_prod=i;}
					}
					myProd.setSelectedIndex(curpos_prod);
					
					jText.setText("Сохранить изменения?");
					while(ok_f){
						int res=JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки секции авто грузоперевозчика", JOptionPane.YES_NO_OPTION);
						if(res==JOptionPane.YES_OPTION){
							if(jTFNum.getText().length()==0){
								JOptionPane
								.showMessageDialog(
										null,
										"Не введен гос. номер",
										"Ошибка",
										JOptionPane.ERROR_MESSAGE);
								
							}else{
								try {
									conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_auto_section_change('"
											+ cur_id_auto
											+ "','"+jTFNum.getText().replace("'", "''")
											+ "','"+jTFVolume.getText().replace("'", "''")
											+ "','"+prod_num[myProd.getSelectedIndex()]
											+ "','0')");
									String op_err=conn.getWarninig();
									if(op_err.length()==0) op_err="Карточка успешно изменена.";//то все ОК
									JOptionPane.showMessageDialog(null, op_err, "",
											JOptionPane.PLAIN_MESSAGE);
									// The cache is cleared only on success. On an exception the
									// loop shows the form again with the user's edits.
									list_section=-1;
									refresh();
									ok_f=false;
								} catch (SQLException e1) {
									JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка",
											JOptionPane.ERROR_MESSAGE);
									log.writeOp(e1.getMessage());
								}
							}
						}else ok_f=false;
					}
					
				}
				
			}});
		jBEdit.addKeyListener(klExit);

		jTable.addKeyListener(klExit);
		// Events that are still adjusting are skipped, so a drag selection triggers only one
		// lookup. Selections that end with no row selected are ignored.
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
		      public void valueChanged(ListSelectionEvent e) {
		        if ( !e.getValueIsAdjusting() ){
		          if(jTable.getSelectedRow() > -1){
		        	  refresh_info();
		          }
		        }
		      }});

		column = jTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);
		column = jTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(350);
		column = jTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(220);

		jPInsert.add(jLNUM, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jTFNum, new CellConstraints(2, 1, 2, 1,CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jLVolume, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jTFVolume, new CellConstraints(2, 2, 2, 1,CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(jLProd, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL));
		jPInsert.add(myProd, new CellConstraints(2, 3, 2, 1,CellConstraints.FILL,
				CellConstraints.FILL));
		
		// The row sorter is required: every handler calls getRowSorter().convertRowIndexToModel,
		// which would fail without it.
		jTable.setAutoCreateRowSorter(true); 
		

		jTable.setRowSelectionAllowed(true);
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);


		jText.setPreferredSize(new Dimension(0, 24));
		jText.setHorizontalAlignment(JLabel.CENTER);
		jText.setVerticalAlignment(JLabel.CENTER);

		// jPAll is the message body of the confirm dialogs for both Create and Edit. Only the
		// prompt text in jText changes between them.
		jPAll.add(jText,BorderLayout.SOUTH);
		jPAll.add(jPInsert,BorderLayout.CENTER);
		
		ww.add(jBEdit,null);
		ww.add(jBNew,null);
		ww.add(jBDel,null);
		
		// Products must be loaded before any button can be used, since Create and Edit fill the
		// combo box from prod_num and prod_title.
		readprod();//читаем справочник продуктов
		
		refresh();
		JScroll = new JScrollPane(jTable);
		JScroll.setBounds(new Rectangle(10, 10, 725, 375));
		ww.add(JScroll);
		
	    // All three editing buttons depend on the same permission flag from the caller's local
	    // configuration.
	    jBNew.setEnabled(frmLogoInLocal.localConf.bOper[53]);
	    jBEdit.setEnabled(frmLogoInLocal.localConf.bOper[53]);
	    jBDel.setEnabled(frmLogoInLocal.localConf.bOper[53]);
	    
		ww.setVisible(true);
	}

	/**
	 * Escape disposes the dialog, which also ends the blocking setVisible call in the constructor.
	 */
	KeyListener klExit = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			if( e.getKeyCode() == KeyEvent.VK_ESCAPE){
				ww.dispose();
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}
	};
	
	
	/**
	 * Rebuilds the table from the database: it joins the sections of cur_id_auto with product
	 * titles and adds one row per section. Volume is read as text, so it is shown exactly as
	 * stored.
	 */
	private long refresh(){
		long result=0;
		// Selection is cleared before rows are removed, so the selection listener does not run
		// refresh_info on rows that are disappearing.
		jTable.clearSelection();
		while (model.getRowCount() > 0)
			model.removeRow(0);
		try {
			// The wait cursor is reset in finally, so a failed query does not leave the dialog
			// showing it.
			ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			rs=conn.QueryAsk("SELECT order_id, volume::text, pd_products.title "
					+ "  FROM udict.pd_carrier_auto_section, pd_products "
					+ " WHERE id_auto="+cur_id_auto
					+ " AND pd_carrier_auto_section.prodcod=pd_products.prodcod "
					+ " ORDER BY id_auto");
			while(rs.next()){
				model.addRow(new Object[] { rs.getInt(1),rs.getString(2),rs.getString(3)});
			}
		} catch (SQLException e1) {
			JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			log.writeErr(e1.getMessage());
		}finally {
			ww.setCursor(Cursor.getDefaultCursor());
		}
		model.newRowsAdded(new TableModelEvent(model));
		return result;
	}
	/**
	 * Loads the products that have not been fully deleted, ordered by code, into prod_num and
	 * prod_title.
	 */
	private void readprod(){//читаем справочник продуктов
		int i=0;
		try {
			rs=conn.QueryAsk("SELECT prodcod, title FROM pd_products WHERE full_del=false ORDER BY prodcod");
			// Moving to the last row and reading its number sizes the arrays. For example, 5
			// products give arrays of length 5. This needs a scrollable result set, and
			// beforeFirst rewinds it for the loop.
			rs.last();
			prod_num=new int[rs.getRow()];
			prod_title=new String[rs.getRow()];
			rs.beforeFirst();
			while(rs.next()){
				prod_num[i]=rs.getInt(1);
				prod_title[i++]=rs.getString(2);
			}
		} catch (SQLException e) {
			// On failure the error is only logged. The arrays keep their old contents, which are
			// empty on the first call.
			log.writeErr(e.getMessage());
		}
	}
	private void refresh_info(){
		// The query is skipped when the selected section number equals the cached one.
		// func.StrToInt turns the table cell text back into an int for both the comparison and the
		// WHERE clause.
		if(list_section!=func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)
				.toString())){
			try {
				rs=conn.QueryAsk("SELECT order_id, volume::text, pd_products.prodcod, pd_products.title "
						+ "  FROM udict.pd_carrier_auto_section, pd_products "
						+ " WHERE order_id="+func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)
						.toString()) 
						+ " AND id_auto="+cur_id_auto
						+ " AND pd_carrier_auto_section.prodcod=pd_products.prodcod "
						+ " ORDER BY id_auto");
				// If no row is found, the previous cached values stay in place.
				if(rs.next()){
					list_section=rs.getInt(1);
					list_volume=rs.getString(2);
					list_prod_id=rs.getInt(3);
					list_prod_title=rs.getString(4);
				}
			}catch (SQLException e) {
				log.writeErr(e.getMessage());
			}
		}
	}
}
