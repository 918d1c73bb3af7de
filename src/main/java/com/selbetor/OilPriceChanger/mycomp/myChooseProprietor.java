/*
 * Shows a modal dialog listing id and title rows from sd_ident and lets the user pick one. The
 * constructor builds the table, search row and buttons, then loads the list. getVal makes the
 * dialog visible and, because it is application-modal, blocks until a handler hides it; it then
 * returns the chosen id, and getName returns the matching title. Choose or a double click store
 * the selected row, Reset stores -1 and an empty title, and Close or Escape keep the previous
 * values.
 */
package com.selbetor.OilPriceChanger.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.OilPriceChanger.Main.frmLogo;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myChooseProprietor extends JDialog implements KeyListener {
    private static final long serialVersionUID = 1L;
	private ConnectDB conn;
    private ResultSet rs = null;            //результирующий набор данных
    public LogWriter log;                 //лог
    //таблица
    private Object[] columnNames = {
            "Номер",
            "Наименование"
    };
    private Object[][] rowData = new Object[][] {};
    //модель таблицы
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
        private static final long serialVersionUID = 1L;

        // Read-only cells let a double click select a row instead of starting an edit.
        public boolean isCellEditable(int rowIndex, int mColIndex) {
            return false;
        }

        // Declaring column 0 as Integer makes the row sorter order ids numerically, e.g. 9 before
        // 10, not as text.
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return Integer.class;
                default:
                    return Object.class;
            }
        }
    };
    private JTable Table = new JTable(model);
    private JScrollPane Scroll = new JScrollPane(Table);
    private TableColumn column;
    
    private JLabel lblFind = new JLabel("Поиск:");
	private myJTextField jTFind = new myJTextField(128,0); 
	private JButton btnFind = new JButton("Поиск");

    private JButton BChoose = new JButton("Выбрать");  
    private JButton BReset = new JButton("Сбросить");  
    private JButton BCancel = new JButton("Закрыть");    
    
    /**
     * Preferred widths by column index; a 0 would shrink that column to zero width.
     */
    private int iLenColumn[] = {120, 360, 300};  
    /**
     * Selected id: 0 until a choice is made, -1 after Reset. It survives Close, so getVal then
     * returns the earlier value.
     */
    int iVal = 0;
    String iName = "";

    //обработчики событий
    public void keyPressed(KeyEvent e){
        // Escape only hides the dialog, which ends the modal wait in getVal without touching iVal
        // or iName.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.setVisible(false);
        }
    }
    
    public void keyReleased(KeyEvent e){
    }
    
    public void keyTyped(KeyEvent e){
    }        

    public myChooseProprietor(frmLogo main)
    {
        // A null owner with APPLICATION_MODAL makes setVisible(true) block the caller until the
        // dialog is hidden.
        super((Dialog) null, "Список ЮЛ", ModalityType.APPLICATION_MODAL);
        
        Dimension sizeForm = new Dimension(600,400);
        conn = main.conn;
        log = main.log;
        
        this.setLayout(null);
        //задаем размеры    
        this.setSize(sizeForm);
        //размещение в центре экрана 
        this.setLocationRelativeTo(null);
        //событие
        this.addKeyListener(this);
        //ширина колонок                
        for (int i = 0; i < Table.getColumnCount(); i++){
            column = Table.getColumnModel().getColumn(i);
            if (iLenColumn[i]!=0) {
                column.setPreferredWidth(iLenColumn[i]);                        
            } else {
                column.setMaxWidth(0);
                column.setMinWidth(0);
                column.setPreferredWidth(0);
            }
        }
    
        //Уменьшаем кнопки
        BChoose.setMargin(new java.awt.Insets(1,1,1,1));
        BReset.setMargin(new java.awt.Insets(1,1,1,1));        
        BCancel.setMargin(new java.awt.Insets(1,1,1,1));
        
        // Seven columns and rows with 5px margins; only column 3 and row 2 grow, so extra space
        // goes to the search field and the table.
        setLayout(new FormLayout("5px, 80px, 10px:grow(1),100px,100px,100px,5px",
                "5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px"));
        // Key events go to the focused component, so each child also needs this listener for
        // Escape to work.
        Table.addKeyListener(this);
        BChoose.addKeyListener(this);
        BReset.addKeyListener(this);
        BCancel.addKeyListener(this);
        btnFind.addKeyListener(this);
        jTFind.addKeyListener(this);
        
        Table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                //если по таблице произведен двойной щелчок
                if (e.getClickCount() == 2 && Table.getSelectedRow() != -1 && e.getButton()==MouseEvent.BUTTON1){ 
                    //извлечение значения выбранной строки
                    iVal=Integer.parseInt(model.getValueAt((Table.getRowSorter()).convertRowIndexToModel(Table.getSelectedRow()), 0).toString());
                    iName=model.getValueAt((Table.getRowSorter()).convertRowIndexToModel(Table.getSelectedRow()), 1).toString();
                    setVisible(false);
                }
            }
        });

        //выделение строк
        Table.setRowSelectionAllowed(true);
        Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //сортировка
        Table.setAutoCreateRowSorter(true);

        //Выбрать
        BChoose.addActionListener (new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                // With no selection the button does nothing and the dialog stays open.
                if (Table.getSelectedRow() >= 0) {
                    iVal=Integer.parseInt(model.getValueAt((Table.getRowSorter()).convertRowIndexToModel(Table.getSelectedRow()), 0).toString());
                    iName=model.getValueAt((Table.getRowSorter()).convertRowIndexToModel(Table.getSelectedRow()), 1).toString();
                    setVisible(false);
                }
            } 
        }  ); 
        BReset.addActionListener (new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                iVal=-1;
                iName="";
                setVisible(false);
            } 
        }  ); 
        BCancel.addActionListener (new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                setVisible(false);
            } 
        }  ); 
        btnFind.addActionListener (new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
            	get_list_frm_sup();
            } 
        }  ); 
        // Enter in the search field runs the same search as the button.
        jTFind.addActionListener (new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) { 
            	get_list_frm_sup();
            } 
        }  ); 
        
        add(Scroll, new CellConstraints(2,2,5,1,CellConstraints.FILL,CellConstraints.FILL));
        add(lblFind, new CellConstraints(2,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
        add(jTFind, new CellConstraints(3,4,3,1,CellConstraints.FILL,CellConstraints.FILL));
        add(btnFind, new CellConstraints(6,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
        add(BChoose, new CellConstraints(4,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
        add(BReset, new CellConstraints(5,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
        add(BCancel, new CellConstraints(6,6,1,1,CellConstraints.FILL,CellConstraints.FILL));

    	// The first load runs with an empty search field, so all matching rows are listed.
    	get_list_frm_sup();
    }

    void get_list_frm_sup() {    
        Table.clearSelection();
        //очистка таблицы
        while (model.getRowCount()>0) model.removeRow(0);
        try {
            //экранирование кавычек в строке поиска
            String sFind = jTFind.getText().replace("'", "''");
        	// With empty text, ''='' is true and every non-deleted row with reserv=2 is returned.
        	// Otherwise titles containing the text anywhere match, e.g. oil matches Crude oil ltd.
        	rs = conn.QueryAsk("select id, title FROM sd_ident WHERE deleted = false AND reserv=2 AND ('"+sFind+"'='' OR title LIKE '%"+sFind+"%')");
            while (rs.next()) {
                model.addRow(new Object[] {
                       rs.getInt(1),
                       rs.getString(2)
                });
            }
        } catch (SQLException e) {
            // On a query error the table stays empty or partly filled, and only a log entry is
            // written.
            log.writeErr(e.getMessage());
        }            	
	}
    
	public int getVal(){
    	// Blocks here while the modal dialog is shown, then returns whatever a handler stored
    	// before hiding it.
    	this.setVisible(true);
		return iVal;
    };
    
    /**
     * Returns the title from the last choice without showing the dialog, so call it after getVal.
     */
    public String getName(){
		return iName;
    };

}
