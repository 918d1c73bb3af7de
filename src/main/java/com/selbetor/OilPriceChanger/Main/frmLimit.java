/*
 * Shows the product limit records from pd_products_limits in a sortable table and lets the user
 * create, edit and delete them, and change which АЗС or АЗС groups a limit applies to. The
 * constructor builds either a standalone frame or a document-modal dialog, wires the buttons and
 * popup menu, loads the rows through refresh() and then shows the window. Create and edit share
 * one form panel, jPInsert, whose fields are reset or filled before each use. Each write calls a
 * server function through conn.ExecAsk, shows the conn.getWarninig() text or a default message,
 * and then reloads the table through refresh().
 */
package com.selbetor.OilPriceChanger.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.OilPriceChanger.mycomp.Chooser.myChooseOilProdPanel;
import com.selbetor.OilPriceChanger.mycomp.Chooser.myChoosePaymentMainPanel;
import com.selbetor.OilPriceChanger.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmLimit 
{
    /**
     * Column 0 holds the record id, which every action reads back to identify the selected limit.
     */
    String[] columnNames = { "Ном.","Наименование","Тип", "Значение","Статус"};

    /**
     * Zero rows to start with; rows are added only by refresh().
     */
    Object[][] data = new Object[0][];
    
    /**
     * No cell can be edited in place. Column 0 reports Long so that the auto row sorter orders ids
     * numerically, putting 10 after 9 rather than between 1 and 2.
     */
    private DefaultTableModel model=new DefaultTableModel(data, columnNames)
    {
        @Override
        public boolean isCellEditable(int row, int column) {
        return false;
        }
        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0:
                    return Long.class;
                default:
                    return Object.class;
            }
        }
      };
    
    private JTable jTable=new JTable(model);
    
    /**
     * Scratch reference, reused while each column's width is set in the constructor.
     */
    private TableColumn column=null;
    
    private JScrollPane JScroll;
    
    private JButton jBDel=new JButton("Удалить");
    private JButton jBNew=new JButton("Создать");
    private JButton jBEdit=new JButton("Изменить");
    
    /**
     * Six rows of label/editor pairs shared by the create and edit dialogs, so values from one use
     * stay until they are overwritten.
     */
    private JPanel jPInsert=new JPanel(new GridLayout(6, 2));
    
    private JLabel ltitle1=new JLabel("Наименование:");
    private myJTextField jTFTitle1=new myJTextField(1000,0);
    
    private JLabel ltyp=new JLabel("Тип записи:");
    /**
     * The selected index is sent to the server as the type code. The combo is built in the
     * constructor because its item count depends on configuration.
     */
    private JComboBox ITyp;
    
    private JLabel lpay1=new JLabel("Виды оплаты:");
    private myChoosePaymentMainPanel chPay;

    private JLabel lOilProd1=new JLabel("Сорта топлива:");
    private myChooseOilProdPanel chOilProd;
    
    private JLabel lsum1=new JLabel("Значение:");
    private myJTextField jTFSum1=new myJTextField(20,5);
    
    private JLabel lstatus1=new JLabel("Статус:");
    private JComboBox Istatus1=new JComboBox(new String[]{"Не активная","Активная"});
    
    /**
     * Copied from frmLogo in the constructor before the chooser panels are built, because those
     * panels receive this connection.
     */
    public ConnectDB conn;

    /**
     * Shared by refresh(), the edit handler and showAZS(); each assigns a new query result here,
     * so it holds only the latest one.
     */
    private ResultSet rs=null;
    
    public LogWriter log;
    
    private  JFrame frm;
    /**
     * Only one of frm and dlg is created. The other stays null.
     */
    private  JDialog dlg;
    
    /**
     * Points at whichever window was created; layout, sizing, cursor changes and child dialogs all
     * go through it.
     */
    private Window ww;
    
    private JPopupMenu jpopup=new JPopupMenu();
    
    private JMenuItem msetazs=new JMenuItem("Установить АЗС лимита");
    private JMenuItem mgetazs=new JMenuItem("Отобразить АЗС лимита");
        
    /**
     * Aut_Manual true builds a standalone JFrame, false a dialog owned by parent. In both cases
     * parent is read to centre the window, so it must not be null.
     */
    public frmLimit(final frmLogo frmLogoIn,JFrame parent,boolean Aut_Manual)
    {
        
        if(Aut_Manual)
        {
            frm=new JFrame("Справочник лимитов топлива");
            frm.setResizable(false);
            ww=frm;
        }
        else
        {
            dlg=new JDialog(parent,"Справочник лимитов топлива", Dialog.ModalityType.DOCUMENT_MODAL);
            dlg.setResizable(false);
            ww=dlg;
        }
        
        
        final Dimension window_size=new Dimension(750,580);                        
        
        this.conn=frmLogoIn.conn;
        this.log=frmLogoIn.log;

        // When configuration entry 165 equals "1", a third type is offered. Item indices 0, 1 and
        // 2 match the typ codes that refresh() turns back into labels.
        if(frmLogoIn.localConf.bConf[165].equals("1"))
            this.ITyp=new JComboBox(new String[]{"Постоплата, л","Лимит в литрах","Лимит в сумме"});
        else
            this.ITyp=new JComboBox(new String[]{"Постоплата, л","Лимит в литрах"});
        
        // The grid has 5px margins, a growing first content column, three 100px columns for the
        // buttons, a growing table row and a 20px button row.
        ww.setLayout(new FormLayout("5px,100px:grow(1),100px,100px,100px,5px","5px,200px:grow(1),5px, 20px, 5px"));
        ww.setSize(window_size);
        // Centres over parent. For example, a parent at x=100 with width 1000 gives 100+500-375 =
        // 225.
        ww.setLocation(parent.getX()+parent.getWidth()/2-(int)window_size.getWidth()/2,parent.getY()+parent.getHeight()/2-(int)window_size.getHeight()/2);
        
        this.jPInsert.setSize(300,150);
        
        jBDel.addActionListener(new ActionListener()
        {
            
            public void actionPerformed (ActionEvent event) 
            {
                                
              // getSelectedRow() returns -1 when nothing is selected.
              if(jTable.getSelectedRow()<0)
              {
                  JOptionPane.showMessageDialog(null, "Не выбран лимит из списка", "Ошибка", JOptionPane.ERROR_MESSAGE);
                  return;
              }
                
              if(JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить карточку с лимитом?","Подтверждение",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
              {return;}
                  
              try 
              {
              // The selected index is a view index. Once the table is sorted it differs from the
              // model index, so it is converted before the id is read from column 0.
              conn.ExecAsk("SELECT * FROM pf_do_products_limits_del("+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+",'0')");
              
              // Any server warning replaces the default success text.
              String info=conn.getWarninig();
              
              if(info.length()==0)
                  info="Карточка успешно удалена.";
              
              JOptionPane.showMessageDialog(null, info, "", JOptionPane.PLAIN_MESSAGE);
              
              }
              catch (SQLException ex)
              {
                  JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                  log.writeOp(ex.getMessage());
              }
                          
              // Runs outside the try, so the table reloads after a failure as well as after a
              // success.
              refresh();

            }
        });
        
        jBNew.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent event){
            
            // Clears the shared form so that values left by an earlier edit do not carry over.
            // Status defaults to index 1, the active state.
            jTFTitle1.setText("");
            chPay.clear();
            chOilProd.clear();
            jTFSum1.setText("");
            Istatus1.setSelectedIndex(1);
                        
            // Answering No or closing the dialog ends the loop. A validation error or SQL error
            // shows the same panel again with the entries kept, and only a successful call leaves
            // through break.
            while(JOptionPane.showConfirmDialog(null,  jPInsert,"Создание лимита", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION )
            {
               if(jTFTitle1.getText().length()==0)
               {
                    JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    continue;   
               }
               
                if(jTFSum1.getText().length()==0)
               {
                    JOptionPane.showMessageDialog(null, "Не введено значение.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    continue;   
               }
               
               try 
               {
               // Arguments in order: NULL, the title with quotes doubled (O'Neil becomes
               // 'O''Neil'), the type index, the chooser text for products and then payments, each
               // cast to integer[], the value as quoted text, the status index as quoted text, and
               // '0'.
               conn.ExecAsk("SELECT * FROM pf_do_products_limits_add(NULL,'"+jTFTitle1.getText().replace("'", "''")+"',"+ITyp.getSelectedIndex()+","+chOilProd.gettext()+"::integer[], "+chPay.gettext()+"::integer[],'"+jTFSum1.getText().replace("'", "''")+"','"+Istatus1.getSelectedIndex()+"','0');");
               
               String info=conn.getWarninig();

               if(info.length()==0)
                   info="Карточка успешно создана.";
        
               JOptionPane.showMessageDialog(null, info, "", JOptionPane.PLAIN_MESSAGE);

               refresh();
               break;
               }
               catch (SQLException ex)
               {
               JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
               log.writeOp(ex.getMessage());
               }
            }   
                        
        }});
     
        jBEdit.setMargin(new Insets(1,1,1,1));        
        jBEdit.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent event){
        
           if(jTable.getSelectedRow()<0)
           {
              JOptionPane.showMessageDialog(null, "Не выбран лимит из списка", "Ошибка", JOptionPane.ERROR_MESSAGE);
              return;
           }
                        
           try 
           {
               // Each array column is returned in two forms: an SQL expression ('null' or
               // 'ARRAY[1,2]') and display text ('Все средства'/'Все продукты' or '1,2'). For
               // example, id_payments {1,2} gives 'ARRAY[1,2]' and '1,2'.
               rs= conn.QueryAsk("SELECT id, title, typ, "
                       + "value, "
                       + " CASE WHEN id_payments IS NULL THEN 'null'"
                       + " ELSE 'ARRAY['||array_to_string(id_payments,',')||']'"
                       + " END, "
                       + " CASE WHEN id_payments IS NULL THEN 'Все средства'"
                       + " ELSE array_to_string(id_payments,',')"
                       + " END , "
                       + " CASE WHEN prodcod IS NULL THEN 'null'"
                       + " ELSE 'ARRAY['||array_to_string(prodcod,',')||']'"
                       + " END, "
                       + " CASE WHEN prodcod IS NULL THEN 'Все продукты'"
                       + " ELSE array_to_string(prodcod,',')"
                       + " END, "
                       + " CASE WHEN showing THEN 1 ELSE 0 END"
                       + " FROM pd_products_limits"
                       + " WHERE id="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
           
               // The query filters by id, so it yields at most one row. If it yields none, the
               // form keeps whatever it last held.
               while(rs.next())
               {
                   jTFTitle1.setText(rs.getString(2));
                
                   // A stored type the combo cannot show ends the action without opening the
                   // editor. For example, typ 2 with only two items gives 2 > 1, so the handler
                   // returns.
                   if(rs.getInt(3)>ITyp.getItemCount()-1)return;
                   ITyp.setSelectedIndex(rs.getInt(3));

                   // Each chooser receives both the SQL form and the display form of its array.
                   chPay.settext(rs.getString(5),rs.getString(6));
                   chOilProd.settext(rs.getString(7),rs.getString(8));
                
                   jTFSum1.setText(rs.getString(4));
                
                   // Column 9 is 1 or 0, matching the two Istatus1 indices.
                   Istatus1.setSelectedIndex(rs.getInt(9));
               }
    
           }
           catch (SQLException ex)
           {
               JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
               log.writeErr(ex.getMessage());
               return;
           }
                        
            // Follows the same validation and retry rules as the create loop.
            while(JOptionPane.showConfirmDialog(null,  jPInsert,"Изменение лимита", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION )
            {
               if(jTFTitle1.getText().length()==0)
               {
                    JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    continue;   
               }
               
                if(jTFSum1.getText().length()==0)
               {
                    JOptionPane.showMessageDialog(null, "Не введено значение.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    continue;   
               }
               
               try 
               {
               // Takes the same arguments as the add call, except that the first is the selected
               // id, read again from the table when saving.
               conn.ExecAsk("SELECT * FROM pf_do_products_limits_change("
                       +model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+",'"
                       +jTFTitle1.getText().replace("'", "''")+"',"
                       +ITyp.getSelectedIndex()+","
                       +chOilProd.gettext()+"::integer[], "
                       +chPay.gettext()+"::integer[],'"
                       +jTFSum1.getText().replace("'", "''")+"','"
                       +Istatus1.getSelectedIndex()
                       +"','0');");
               
               String info=conn.getWarninig();

               if(info.length()==0)
                   info="Карточка успешно изменена.";
        
               JOptionPane.showMessageDialog(null, info, "", JOptionPane.PLAIN_MESSAGE);

               refresh();
               break;
               }
               catch (SQLException ex)
               {
               JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
               log.writeOp(ex.getMessage());
               }
            }   
                        
        }});
        
            
        column=jTable.getColumnModel().getColumn(0);
        // Preferred widths of 150, 350, 220, 120 and 120 px, 960 in total.
        column.setPreferredWidth(50*3);
 
        column=jTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(50*7);
        
        column=jTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(50*4+20);
                
        column=jTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(50*2+20);

        column=jTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(50*2+20);
                
        // getRowSorter() is non-null only because of this setting, and every handler that converts
        // the selected index depends on it.
        jTable.setAutoCreateRowSorter(true);
        jTable.setRowSelectionAllowed(true);
        // A contiguous range can be selected, but each action uses only the first selected row
        // through getSelectedRow().
        jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        
        this.jPInsert.add(ltitle1);
        this.jPInsert.add(jTFTitle1);
        
        this.jPInsert.add(ltyp);
        this.jPInsert.add(ITyp);
        
        this.jPInsert.add(lpay1);
        // Built here rather than with the fields, because conn is assigned only in this
        // constructor.
        this.chPay=new myChoosePaymentMainPanel(this.conn);
        this.jPInsert.add(chPay);

        this.jPInsert.add(lOilProd1);
        this.chOilProd=new myChooseOilProdPanel(this.conn);
        this.jPInsert.add(chOilProd);
        
        this.jPInsert.add(lsum1);
        this.jPInsert.add(jTFSum1);

        this.jPInsert.add(lstatus1);
        this.jPInsert.add(Istatus1);
        
        msetazs.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent event){
        
            if(jTable.getSelectedRow()<0)
            {
              JOptionPane.showMessageDialog(null, "Не выбран лимит из списка", "Ошибка", JOptionPane.ERROR_MESSAGE);
              return;
            }
        
            // frmLogoIn is passed on because setAZS() reads its configuration and opens its
            // pickers with it.
            setAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
          
        }});
        jpopup.add(msetazs);

        mgetazs.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent event){
        
            if(jTable.getSelectedRow()<0)
            {
              JOptionPane.showMessageDialog(null, "Не выбран лимит из списка", "Ошибка", JOptionPane.ERROR_MESSAGE);
              return;
            }
        
            showAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
            
            
        }});
        jpopup.add(mgetazs);

        JScroll = new JScrollPane(jTable);
        
        jTable.addMouseListener(new MouseAdapter()  
        {       
         @Override
         public void mousePressed(MouseEvent e) 
         {            
                // A left press is left to the normal table selection and never opens the popup.
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    return;
                }
                                        
                if(e.getID()==MouseEvent.MOUSE_PRESSED)
                { 
                    // select the row under the cursor before showing the popup
                    int rowNumber=e.getY()/jTable.getRowHeight();
                    // The row is taken from the press height. For example, y=47 with a row height
                    // of 16 gives row 2.
                    jTable.setRowSelectionInterval(rowNumber, rowNumber);
                                    
                    if(jTable.getSelectedRowCount()>0)
                    {
                        // Re-evaluated on each popup, so this item needs both permission entry 102
                        // and a single selected row.
                        mgetazs.setEnabled(jTable.getSelectedRowCount()==1 && frmLogoIn.localConf.bOper[102]);
                        jpopup.show(jTable,e.getX(), e.getY());
                    }
                    
                }

         }
        });
 
        // Permission entry 102 enables or disables all three buttons and both popup items.
        jBNew.setEnabled(frmLogoIn.localConf.bOper[102]);
        jBEdit.setEnabled(frmLogoIn.localConf.bOper[102]);
        jBDel.setEnabled(frmLogoIn.localConf.bOper[102]);
        msetazs.setEnabled(frmLogoIn.localConf.bOper[102]);
        mgetazs.setEnabled(frmLogoIn.localConf.bOper[102]);
                
        // The buttons take columns 3 to 5 of the 20px row. The table spans columns 2 to 5 of the
        // growing row.
        ww.add(jBNew, new CellConstraints(3,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
        ww.add(jBEdit, new CellConstraints(4,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
        ww.add(jBDel, new CellConstraints(5,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
                
        ww.add(JScroll,new CellConstraints(2,2,4,1,CellConstraints.FILL,CellConstraints.FILL));
        
        // Rows load before the window is shown.
        refresh();
        
        // For the modal dialog this call blocks until the dialog closes, so the constructor
        // returns only after that.
        ww.setVisible(true);
        
    }

    /**
     * Reloads every row of the table from the database, replacing the current contents.
     */
    private void refresh()
    {
            // The wait cursor is restored in the finally block whether or not the query fails.
            ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Selection is cleared before rows are removed, so it cannot point at rows that no
            // longer exist.
            jTable.clearSelection();

            // Removes rows from the top until none remain.
            while(model.getRowCount()>0)
                model.removeRow(0);

            try 
            {
                // Rows flagged full_del are skipped. typ 0 and 1 get their own labels, and any
                // other code shows the third label.
                rs= conn.QueryAsk("SELECT id, title, "
                        + "CASE typ WHEN 0 THEN 'Постоплата, л' WHEN 1 THEN 'Лимит в литрах' ELSE 'Лимит в сумме' END, "
                        + "prodcod, id_payments, value, showing "
                        + "  FROM pd_products_limits WHERE full_del=false");

                while(rs.next())
                {
                     Object[] row = new Object[5];

                     row[0]=rs.getLong(1);
                     row[1]=rs.getString(2);
                     row[2]=rs.getString(3);
                     // The table's value column is read from result column 6, value.
                     row[3]=rs.getString(6);

                     // The showing flag becomes one of two status labels.
                     if(rs.getBoolean(7))
                        row[4]="Активный";
                     else
                        row[4]="Не активный";
                     
                     model.addRow(row);
                }  
            }
            catch (SQLException ex)
            {
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                log.writeErr(ex.getMessage());
            }
               finally {
                          ww.setCursor(Cursor.getDefaultCursor());
                        }
                                
            // Sends a change event covering the whole model after the reload.
            model.newRowsAdded(new TableModelEvent(model));
    }

    /**
     * Opens a read-only list of the groups and individual АЗС linked to the limit, built as HTML
     * in one label.
     */
    void showAZS(String id_limit)
    {
        // Owned by ww and document-modal. The null layout means each child is placed with explicit
        // bounds.
        final JDialog dlgparamshow=new JDialog(ww,"Список АЗС лимита", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(600,500));
        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2
        - dlgparamshow.getWidth()/2,ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);

        JLabel infoparams= new JLabel();
        infoparams.setVerticalAlignment(SwingConstants.TOP);

        JScrollPane scrinfoparams=new JScrollPane( infoparams );
        scrinfoparams.setBounds(new Rectangle(10, 10, 580, 430));
        scrinfoparams.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrinfoparams.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        JButton jbExitinfoparams=new JButton("Закрыть");
        jbExitinfoparams.setBounds(new Rectangle( 490, 447,100, 20));
        jbExitinfoparams.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent event) 
        {
            dlgparamshow.dispose();
        } 
        });

        dlgparamshow.add(jbExitinfoparams);

        // Default text, kept only when neither query returns a row.
        infoparams.setText(infoparams.getText()+"<html>Доступно всем АЗС.</html>");

        try 
        {

          // bgr and bshop mark that a section's header is still to be written. bNoD marks that the
          // default text has not yet been replaced.
          boolean bgr=true;

          boolean bNoD=true;

          // Group links are access rows whose id_shop is -1 and whose id_matrix is not -1.
          rs=conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, pd_products_limits_access as t1 WHERE t1.id="+id_limit+" AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");

          while(rs.next())
          {
              if(bgr)
              {
                  // The first row found in either section replaces the default text with a bare
                  // opening tag.
                  if(bNoD)
                     infoparams.setText("<html>");
                  
                  infoparams.setText(infoparams.getText()+"<div>Для группы АЗС: </div><br/><table>");

                  bNoD=false;
                  bgr=false;
              }
              infoparams.setText(infoparams.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
          }

          // A table is closed only if this section opened one.
          if(!bgr)
             infoparams.setText(infoparams.getText()+"</table><br/><br/>");


          boolean bshop=true;

          // Single АЗС links have id_shop set and id_matrix -1. Title and doc_num are joined with
          // a space.
          rs=conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, pd_products_limits_access as t1 WHERE t1.id="+id_limit+" AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");

          while(rs.next())
          {
              if(bshop)
              {
                  // bNoD is shared with the group section, so the text is reset at most once.
                  // Groups found earlier stay in place.
                  if(bNoD)
                     infoparams.setText("<html>");

                  infoparams.setText(infoparams.getText()+"<div>Для АЗС: </div><br/><table>");

                  bNoD=false;
                  bshop=false;
              }
              infoparams.setText(infoparams.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
          }

          if(!bshop)
           infoparams.setText(infoparams.getText()+"</table><br/><br/>");


        }
        catch (SQLException ex)
        {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
            this.log.writeErr(ex.getMessage());       
            // On a query error the dialog is never shown.
            return;
        }


        // For example, one group and no single АЗС produces
        // <html><div>…</div><br/><table><tr><td>title</td></tr></table><br/><br/></html>.
        infoparams.setText(infoparams.getText()+"</html>");
                                        
        dlgparamshow.add(scrinfoparams);
                                        

        dlgparamshow.setVisible(true);

    }

    /**
     * Asks which АЗС or groups to pick and whether to grant or revoke access, then passes the
     * choice to the server and reloads the table.
     */
    void setAZS(String id_limit, frmLogo frmLogoIn)
    {
          
          // Empty means not chosen, and such values are later sent as SQL null.
          String group="";
          String fgroup="";  
                   
          String str1="";
          
          // When configuration entry 79 equals "2" the user picks between single АЗС and groups.
          // Otherwise only single АЗС can be picked.
          if(frmLogoIn.localConf.bConf[79].equals("2"))
          {
              ButtonGroup ACC=new ButtonGroup();
              final JRadioButton rb_shop=new JRadioButton("Выбранные АЗС");
              final JRadioButton rb_group=new JRadioButton("Выбранные группы АЗС");

              ACC.add(rb_shop);
              ACC.add(rb_group);

              JPanel G=new JPanel();
              G.setLayout(new GridLayout(2,1));

              G.add(rb_shop);
              G.add(rb_group);

              rb_shop.setSelected(true);
              
              if(JOptionPane.showConfirmDialog(null,G,"Изменение АЗС лимита",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
              {
                  return;
              }

              if(rb_shop.isSelected())
              {
                frmShopNum frmSdlgshop=new frmShopNum(frmLogoIn, ww);
                // A null result from the picker means it was cancelled, and nothing is saved.
                str1=frmSdlgshop.Show3(9);
                
                if(str1==null)
                    return;
              }
 
              if(rb_group.isSelected())
              {
                  frmShopNum frmSdlg=new frmShopNum(frmLogoIn, ww);
                  group=frmSdlg.ShowGroup(9);
                                    
                  if(group==null)
                      return;       
              }   

          }
          else
          {
                frmShopNum frmSdlgshop=new frmShopNum(frmLogoIn, ww);
                str1=frmSdlgshop.Show3(9);

                if(str1==null)
                    return;
          }

              ButtonGroup ACC=new ButtonGroup();
              final JRadioButton rb_grant=new JRadioButton("Дать доступ");
              final JRadioButton rb_refuse=new JRadioButton("Отменить доступ");

              ACC.add(rb_grant);
              ACC.add(rb_refuse);

              JPanel G=new JPanel();
              G.setLayout(new GridLayout(2,1));

              G.add(rb_grant);
              G.add(rb_refuse);

              rb_grant.setSelected(true);

              // fgroup becomes "1" to grant and "0" to revoke. Answering No or closing the dialog
              // returns without saving.
              if(JOptionPane.showConfirmDialog(null,G,"Изменение АЗС лимита",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
              {
                  fgroup="1";

                  if(rb_grant.isSelected())
                      fgroup="1";
 
                  if(rb_refuse.isSelected())
                       fgroup="0";
              }
              else
              return;
    
          // Each path fills only one of str1 and group, so the other goes to the server as null.
          if(group.length()==0)
              group="null";
          
          if(str1.length()==0)
              str1="null";
  
          String info="";
          
          try
          {            
              // id_limit and fgroup are quoted. str1 and group are inserted as they are, so they
              // must already be valid SQL text.
              conn.ExecAsk("SELECT * FROM pf_do_products_limits_access_change('"+id_limit+"', '"+fgroup+"' ,"+str1+","+group+",'0')");
             
              info=conn.getWarninig();
             
          }
          catch (SQLException ex)
          {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
            this.log.writeErr(ex.getMessage());
            return;
          }
                    
          // Any server warning replaces the default success text.
          if(info.length()==0)
              info="Данные сохранены.";
          
          JOptionPane.showMessageDialog(null, info, "", JOptionPane.PLAIN_MESSAGE);
          
          // The table is reloaded after the server call succeeds.
          refresh();
          
    }
        
}
