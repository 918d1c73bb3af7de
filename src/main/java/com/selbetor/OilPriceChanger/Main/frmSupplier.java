/*
 * Shows and maintains the supplier directory, either in a standalone frame or in a document-modal
 * dialog over the owner window. It holds a sortable, read-only table, a search field, an
 * active/inactive filter menu, and buttons to create, edit, delete and export. refresh() reloads
 * the table from pf_get_sup_list() using the search text and the filter fragment, saves the
 * URL-encoded condition in sqlprint for export, and returns the largest supplier id; callers put
 * that id plus one into the number field. Selecting a row calls refresh_info(), which caches the
 * full card in the list_* fields that Edit uses to prefill the shared input panel jPAll. Escape
 * closes the window from most components through klExit.
 */
package com.selbetor.OilPriceChanger.Main;

import com.selbetor.OilPriceChanger.Text_RU;
import com.selbetor.OilPriceChanger.mycomp.myBrowser;
import com.selbetor.OilPriceChanger.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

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
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

// справочник поставщиков
public class frmSupplier {

  /**
   * local supplies the connection, logger, ini settings, Type and permission flags, and frmown is
   * used both for centering and as the dialog owner, so it must not be null. Field initializers
   * run before this body, so every widget declared below already exists here.
   */
  public frmSupplier(frmLogo local,javax.swing.JFrame frmown,boolean asFrame){

    // если asFrame то отдельное окно frame, иначе модальный Dialog
    if(asFrame){
      // Only one of frm or dlg is created and the other stays null; ww points at whichever one
      // exists, so the rest of the setup works with either kind of window.
      frm = new JFrame("Справочник поставщиков");
      frm.setResizable(false); // окно нельзя менять
      ww=frm;
    } else {
      // DOCUMENT_MODAL blocks input to the owner's window hierarchy while this dialog is open.
      dlg =new JDialog(frmown, "Справочник поставщиков", Dialog.ModalityType.DOCUMENT_MODAL);
      dlg.setResizable(false); // окно нельзя менять
      ww=dlg;
    }
    // The size is used twice: once to size the window and once to center it over the owner.
    Dimension frmSize = new Dimension(750,670); // размер окна

    frmLogoInLocal=local;
    conn = local.conn; // соединение
    log = local.log; // логер

    // With a null layout, each component is placed only by its setBounds rectangle, so every
    // component added to ww needs explicit bounds or it gets zero size.
    ww.setLayout(null);
    ww.setSize(frmSize); // сайз окна
    // Centers on the owner, for example an owner at x=100 with width 1000 gives 100 + 500 - 375 =
    // 225.
    ww.setLocation(frmown.getX() + frmown.getWidth()/2 - (int)frmSize.getWidth()/2,frmown.getY() + frmown.getHeight()/2 - (int)frmSize.getHeight()/2 ); // позиц окна

    // Key events reach only the focused component, so klExit is also attached to the buttons,
    // table, text area and labels below.
    ww.addKeyListener(klExit); // вешаем слушателя закрытия окна
    jPInsert.setSize(300, 150); // сайз паненли
    // The TIN label is built here rather than in its field declaration because its text comes from
    // local.loadini, which also receives Text_RU.text_tin.
    jLTIN= new JLabel(local.loadini.getProperty("server", "innname", Text_RU.text_tin));
    // ep receives the plain "id name" lines that refresh() collects.
    ep.setContentType("text");


      //////////////////////////////////////////////////////////
      // Кнопка удалить
      //////////////////////////////////////////////////////////
      jBDel.setBounds(new Rectangle(210, 590, 100, 25));
      // The table has an auto-created row sorter, so the selected view row is converted to a model
      // row before reading from the model. Column 1 (name) is shown in the confirmation, and
      // column 0 (id) is passed to pf_do_sup_del with a trailing '0' argument.
      jBDel.addActionListener(   new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(jTable.getSelectedRow() < 0){ // если запись не выбрана
            JOptionPane.showMessageDialog(null, "Не выбран поставщик из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
          } else if((JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить карточку с поставщиком '" +
                  model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),1) + "' ?",
                  "Подтверждение", JOptionPane.YES_NO_OPTION)) == JOptionPane.YES_OPTION  ){ // если выбрана запись
            try {
              conn.ExecAsk("SELECT * FROM pf_do_sup_del('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString()+"','0')");
              String warn;
              // A non-empty string from conn.getWarninig() is shown in place of the success text.
              if((warn=conn.getWarninig()).length()==0) warn = "Карточка успешно удалена.";
              JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
            } catch( SQLException e1 ) {
              JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
              log.writeOp(e1.getMessage());
            }
            // Runs after both success and error inside the confirmed branch. It reloads the list
            // and proposes the next number, so ids 3, 7 and 12 give "13".
            jTFIndex.setText(String.valueOf(refresh()+1)); // обнавл и устан инд
          }
        }
      });
      jBDel.addKeyListener(klExit);
      // Only Type 0 keeps the delete button; it is hidden, not just disabled, for every other
      // value.
      if(local.Type!=0) jBDel.setVisible(false); // при Type != 0 кнопка скрыта

      //////////////////////////////////////////////////////////
      //кнопка добавления
      //////////////////////////////////////////////////////////
      jBNew.setBounds(new Rectangle(10, 590, 100, 25));
      // Clears every text field and proposes the next free number, but leaves the status combo at
      // its last selection.
      jBNew.addActionListener(   new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jTFIndex.setText(String.valueOf(refresh()+1)); // обнавл и задаем индекс
          jTFName.setText("");
          jTFBank.setText("");
          jTFAddress.setText("");
          jTFAddress_real.setText("");
          jTFextra.setText("");
          jTFphone.setText("");
          jTFTIN.setText("");
          jTFContract.setText("");
          jText.setText("Создать новую карточку?");
          // The same jPAll panel is shown on each pass, so after a validation or database error
          // the dialog reopens with the entered values intact. The loop ends on No or close, or at
          // the break after a successful insert.
          while(JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки поставщика", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){ // если выбрана запись
            if(jTFName.getText().length()==0) {
              JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            } else if(jTFIndex.getText().length()==0){
              JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            } else { // добаление поставщика в базу
              try {
                // Every text is passed through sqlStr so an apostrophe stays inside its literal,
                // and the combo index (0 inactive, 1 active) is sent as the status.
                conn.ExecAsk("SELECT * FROM pf_do_sup_add('"+sqlStr(jTFIndex.getText())+"','"+sqlStr(jTFName.getText())+"','"+
                      sqlStr(jTFTIN.getText())+"','"+
                      sqlStr(jTFBank.getText())+"','"+
                      sqlStr(jTFAddress.getText())+"','"+
                      sqlStr(jTFAddress_real.getText())+"','"+
                      sqlStr(jTFphone.getText())+"','"+
                      sqlStr(jTFextra.getText())+"','"+
                      sqlStr(jTFContract.getText())+"','"+
                      jCBEnable.getSelectedIndex()+"','0')");
                String warn;
                if((warn=conn.getWarninig()).length()==0) warn = "Карточка успешно создана.";
                JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
                // Reloads before leaving the loop so the new card appears in the table right away.
                jTFIndex.setText(String.valueOf(refresh()+1)); // обнавл и задаем индекс
                break;
              } catch( SQLException e1 ) {
                JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                log.writeOp(e1.getMessage());
              }
            }
          }
        }
      });
      jBNew.addKeyListener(klExit);

      //////////////////////////////////////////////////////////
      jBEdit.setBounds(new Rectangle(110, 590, 100, 25));
      jBEdit.setMargin(new Insets(1, 1, 1, 1));

      // Prefills the panel from the list_* cache that refresh_info() filled for the current
      // selection, not from the table row.
      jBEdit.addActionListener(   new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(jTable.getSelectedRow() < 0){ // если запись не выбрана
            JOptionPane.showMessageDialog(null, "Не выбран поставщик из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
          } else { // если выбрана запись
            jTFIndex.setText(String.valueOf(list_num));
            jTFName.setText(list_name);
            jTFTIN.setText(list_tin);
            jTFBank.setText(list_bank);
            jTFAddress.setText(list_address);
            jTFAddress_real.setText(list_address_real);
            jTFphone.setText(list_phone);
            jTFextra.setText(list_extra);
            jTFContract.setText(list_contract);

            // list_uses is 0 or 1, which matches the combo order set when the items are added
            // (inactive first, active second).
            jCBEnable.setSelectedIndex(list_uses);
            jText.setText("Сохранить изменения?");
            /////////////////////////
            while(JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки поставщика", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){ // если выбрана запись
              if(jTFName.getText().length()==0){
                JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              } else if(jTFIndex.getText().length()==0){
                JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              } else { // изменение записи
                try {
                  // The first argument is the id of the selected row as stored and the second is
                  // the number from the field, so editing can change a supplier's number.
                  conn.ExecAsk("SELECT * FROM pf_do_sup_change('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString()+"',"+
                      "'"+sqlStr(jTFIndex.getText())+"', '"+
                      sqlStr(jTFName.getText())+"', '"+
                      sqlStr(jTFTIN.getText())+"', '"+
                      sqlStr(jTFBank.getText())+"', '"+
                      sqlStr(jTFAddress.getText())+"', '"+
                      sqlStr(jTFAddress_real.getText())+"', '"+
                      sqlStr(jTFphone.getText())+"', '"+
                      sqlStr(jTFextra.getText())+"', '"+
                      sqlStr(jTFContract.getText())+"', '"+
                      jCBEnable.getSelectedIndex()+"','0')");
                  String warn;
                  if((warn=conn.getWarninig()).length()==0) warn = "Карточка успешно изменена.";
                  JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
                  // refresh() clears the selection and resets list_num, so the next edit needs a
                  // fresh row selection, which reloads the card.
                  jTFIndex.setText(String.valueOf(refresh()+1)); // обнавл и задаем индекс
                  break;
                } catch( SQLException e1 ) {
                  JOptionPane.showMessageDialog(null, e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                  log.writeOp(e1.getMessage());
                }
              }
            }
          }
        }
      });
      jBEdit.addKeyListener(klExit);
      /////
      jTable.addKeyListener(klExit);


    jBPrint.setBounds(new Rectangle(635, 590, 100, 25));
    jBPrint.setMargin(new Insets(1, 1, 1, 1));
    // Shows the export menu just under the button by using the button height as the y offset.
    jBPrint.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JButton cl = (JButton) e.getSource();
        jpopuplist.show(cl, 0, cl.getHeight());
      }
    });
    jBPrint.addKeyListener(klExit);
    jpopuplist.add(m1);
    jpopuplist.add(m2);

    // Both export items use sqlprint, the URL-encoded WHERE condition from the last refresh(), so
    // the export matches the search and filter on screen.
    m1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      new myBrowser(frmLogoInLocal, "local/dict/psupplier",    "sql="+sqlprint,   true);
      }
    });
    
    m2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        new myBrowser(frmLogoInLocal, "local/dict/psupplier/excel.cgi?sql="+sqlprint);
        }
    });

      //////////////////////////////////////////////////////////
      // Создание таблицы - область отображения списка результатов
      //////////////////////////////////////////////////////////
      jTable.getSelectionModel().addListSelectionListener( new ListSelectionListener(){
        // Skips intermediate events while a selection is being dragged. The row check also skips
        // the empty selection that refresh() causes with clearSelection().
        public void valueChanged(ListSelectionEvent e) {
          if(!e.getValueIsAdjusting() && (jTable.getSelectedRow()>-1)){
            refresh_info();
          }
        }
      } );

      jLIEnable.setBounds(new Rectangle(365, 410, 170, 15));

      // Sets preferred widths for the four model columns: number, name, contract and status.
      column = jTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(150);
      column = jTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(350);
      column = jTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(220);

      column = jTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(120);


    //////////////////////////////////////////////////////////
    // создание GridLayout для отображения полей
    //////////////////////////////////////////////////////////
    jPInsert.add(jLIndex);
    jPInsert.add(jTFIndex);
      jPInsert.add(jLName);
      jPInsert.add(jTFName);
      jPInsert.add(jLTIN);
      jPInsert.add(jTFTIN);
      jPInsert.add(jLBank);
      jPInsert.add(jTFBank);
      jPInsert.add(jLAddress);
      jPInsert.add(jTFAddress);
      jPInsert.add(jLAddress_real);
      jPInsert.add(jTFAddress_real);
      jPInsert.add(jLphone);
      jPInsert.add(jTFphone);
      jPInsert.add(jLextra);
      jPInsert.add(jTFextra);
      jPInsert.add(jLContract);
      jPInsert.add(jTFContract);
      jPInsert.add(jLIEnable);
      jPInsert.add(jCBEnable);

    //////////////////////////////////////////////////////////
    // область вывода информации о поставщике
    //////////////////////////////////////////////////////////
    JTOut.setEnabled(false);
    JTOut.setDisabledTextColor(Color.BLACK);
    JTOut.setBackground(new Color(231,231,231));
    JTOut.addKeyListener(klExit);

    jInputT = new JScrollPane(JTOut);
    jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    jInputT.setBounds(new Rectangle(10, 480, 725, 108));

    // сортировка
    jTable.setAutoCreateRowSorter(true);
    // устанавливаем выделение сразу всей строки
    jTable.setRowSelectionAllowed(true);
    // This mode allows a run of adjacent rows to be selected, while all the actions use only
    // getSelectedRow(), the first selected row.
    jTable.getSelectionModel().setSelectionMode(
          ListSelectionModel.SINGLE_INTERVAL_SELECTION);

    jText.setPreferredSize(new Dimension(0, 24));
    jText.setHorizontalAlignment(JLabel.CENTER); // разнесение текста по центру
    jText.setVerticalAlignment(JLabel.CENTER);

    // jText sits under the input grid, and the create and edit handlers change its prompt before
    // showing jPAll.
    jPAll.add(jText, BorderLayout.SOUTH); // подпись
    jPAll.add(jPInsert, BorderLayout.CENTER); //поля ввода


    ww.add(jBEdit, null);
    ww.add(jBNew, null);
    ww.add(jBDel, null);
    ww.add(jBPrint, null);

    ww.add(jInputT, null);

    // Item order defines the status codes: index 0 is inactive and index 1 is active, as sent to
    // the database and stored in list_uses.
    jCBEnable.addItem("Не активный");
    jCBEnable.addItem("Активный");
    jCBEnable.setSelectedIndex(1); // инициализация

      // First load of the table; the returned maximum id becomes the proposed number for a new
      // card.
      jTFIndex.setText(String.valueOf(refresh()+1)); // обнавл и устан инд

    //////////////////////////////////////////////////////////
    // отображение таблицы с результатами показа записей
    //////////////////////////////////////////////////////////
    JScroll = new JScrollPane(jTable);
    JScroll.setBounds(new Rectangle(10, 10, 725, 440));
    ww.add(JScroll);

    //////////////////////////////////////////////////////////
    // поиск бд условию
    //////////////////////////////////////////////////////////
    lblFind.setBounds(new Rectangle(10, 455, 150, 20));
    lblFind.addKeyListener(klExit);
    ww.add(lblFind, null);
    tfFind.setBounds(new Rectangle(80, 455, 555, 21));
    // Uses its own listener instead of klExit: Escape first clears a non-empty search and reloads,
    // and closes the window only when the field is already empty. Enter reloads with the typed
    // text.
    tfFind.addKeyListener( new java.awt.event.KeyListener(){
      public void keyTyped(KeyEvent e) {}
      public void keyReleased(KeyEvent e) {}
      public void keyPressed(KeyEvent e) {
        int chCode = e.getKeyCode();
        if(chCode==KeyEvent.VK_ESCAPE)
          if(tfFind.getText().equals("")) ww.dispose();
          else { tfFind.setText(""); refresh(); }
        if(chCode==KeyEvent.VK_ENTER) refresh();
      }
    });
    ww.add(tfFind, null);

    btFind.setBounds(new Rectangle(635, 455, 100, 20));
    btFind.addActionListener( new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent ex) {
        refresh();
      }
    });
    btFind.addKeyListener(klExit);
    ww.add(btFind, null);

    //////////////////////////////////////////////////////////
    // активность кнопок
    //////////////////////////////////////////////////////////
    jBNew.setEnabled(local.localConf.bOper[53]);
    jBEdit.setEnabled(local.localConf.bOper[53]);
    jBDel.setEnabled(local.localConf.bOper[53]);

    ////////////////////////////////////////////////////////////
    //показ
    ////////////////////////////////////////////////////////////

    filterAll.setSelected(true);
    filterGroup.add(filterAll);
    filterGroup.add(filterActive);
    filterGroup.add(filterInactive);

          filterMenu.add(filterAll);
          filterMenu.add(filterActive);
          filterMenu.add(filterInactive);

    menuBar.add(filterMenu);
    filterAll.addActionListener(al);
    filterActive.addActionListener(al);
    filterInactive.addActionListener(al);

    // Window has no setJMenuBar, so the menu bar is set through whichever of frm or dlg was
    // created.
    if(asFrame) frm.setJMenuBar(menuBar);
    else dlg.setJMenuBar(menuBar);
    

    // Shown last so the window appears with all components and data already in place.
    ww.setVisible(true); // устан вид формы
  }
  
  /////////////////////////////////////////////
  /// ПЕРЕМЕННЫЕ    //////////////////////////
  /////////////////////////////////////////////
  // заголовки колонок
  String[] columnNames = { "Ном.", "Наименование", "Договор", "Статус"
  };

  /**
   * Starts empty; rows are added only by refresh().
   */
  Object[][] data = { };

  // табличка с данными ... модель, чтоб сделать ненамбиабл
  private DefaultTableModel model = new DefaultTableModel(data, columnNames) {
       // Cells cannot be edited, so a double click does not open an editor. Column 0 reports Long
       // so the sorter orders numbers numerically (9 before 10) instead of as text.
       public boolean isCellEditable(int rowIndex, int mColIndex) {
           return false; } // табл не редактив
       public Class<?> getColumnClass(int columnIndex) { // типы для сортировки
         switch (columnIndex) {
         case 0:
           return Long.class; // числовое поле
         default:
           return Object.class;
         }
       }
      };

  private JTable jTable = new JTable(model); // создаем тслицу
  private TableColumn column = null; // колонки таблицы
  private JScrollPane JScroll; // for table

  private JButton jBDel = new JButton("Удалить"); // кнопка удалить
  private JButton jBNew = new JButton("Создать"); // кнопка добавить
  private JButton jBEdit = new JButton("Изменить"); // кнопка изменить
  private JButton jBPrint = new JButton("Выгрузить");
  private JPopupMenu jpopuplist=new JPopupMenu();
  private JMenuItem m1=new JMenuItem("Открыть в Web");
  private JMenuItem m2=new JMenuItem("Открыть в Excel");

  private myJTextField jTFName = new myJTextField(128,0); // наименование
  private myJTextField jTFIndex = new myJTextField(10,1); //индекс поставщика
  private myJTextField jTFTIN = new myJTextField(1023,0); // TIN
  private myJTextField jTFAddress = new myJTextField(1023,0); // Address
  private myJTextField jTFAddress_real = new myJTextField(1023,0); // Address_real
  private myJTextField jTFBank = new myJTextField(1023,0); // Bank
  private myJTextField jTFphone = new myJTextField(1023,0); // phone
  private myJTextField jTFextra = new myJTextField(1023,0); // Extra
  private myJTextField jTFContract = new myJTextField(1023,0); // Contract №

  private JComboBox jCBEnable = new JComboBox(); // активность поставщика

  private JLabel jLIndex = new JLabel("Номер *");
  private JLabel jLName = new JLabel("Наименование *");
  private JLabel jLIEnable = new JLabel("Статус *");
  private JLabel jLTIN ;
  private JLabel jLAddress = new JLabel("Адрес юридический");
  private JLabel jLAddress_real = new JLabel("Адрес фактический");
  private JLabel jLBank = new JLabel("Банковские реквизиты");
  private JLabel jLphone = new JLabel("Телефон");
  private JLabel jLextra = new JLabel("Дополнительно");
  private JLabel jLContract = new JLabel("Договор");
  /**
   * Ten rows by two columns, one row per label/field pair.
   */
  private JPanel jPInsert = new JPanel(new GridLayout(10,2));
  private JScrollPane jInputT; // информация о поставщике
  private JTextArea JTOut = new JTextArea();
  private JLabel lblFind = new JLabel("Поиск:");
  private JTextField tfFind = new JTextField();
  private JButton btFind = new JButton("Найти");
  private JPanel jPAll = new JPanel(new BorderLayout());
  private JLabel jText = new JLabel(" ");

  /////

  private frmLogo frmLogoInLocal; // ссыль на лого
  
  /**
   * Both conn and log are taken from the frmLogo passed to the constructor.
   */
  public ConnectDB conn; // соединение с базой данных
  /**
   * One shared result set, reassigned by both refresh() and refresh_info().
   */
  private java.sql.ResultSet rs=null; // рс

  public LogWriter log; // запись логов
  
  private javax.swing.JEditorPane ep = new javax.swing.JEditorPane();

  /////
  //переменные для передачи информации о выбранном поставщике
  private long list_num=-1;
  /**
   * The list_* fields cache the card of the selected supplier; list_num -1 means no card is
   * loaded, which makes refresh_info() query again.
   */
  private String list_name="";
  private String list_tin="";
  private String list_bank="";
  private String list_address="";
  private String list_address_real="";
  private String list_phone="";
  private String list_extra="";
  private String list_contract="";
  /**
   * Status as a combo index: 1 active, 0 inactive.
   */
  private int list_uses=0;

  private JFrame frm;
  private JDialog dlg;
  /**
   * Common handle for frm or dlg, used for layout, cursor and dispose().
   */
  private Window ww;
  
  private String imasArray="";
  private String ishopArray="";

  /////  меню фильтра
  javax.swing.JMenuBar menuBar =new javax.swing.JMenuBar();
  //
  javax.swing.JMenu filterMenu = new javax.swing.JMenu("Фильтр");
    javax.swing.JRadioButtonMenuItem filterAll = new javax.swing.JRadioButtonMenuItem("Все поставщики");
    javax.swing.JRadioButtonMenuItem filterActive = new javax.swing.JRadioButtonMenuItem("Все активные поставщики");
    javax.swing.JRadioButtonMenuItem filterInactive = new javax.swing.JRadioButtonMenuItem("Все не активные поставщики");
   javax.swing.ButtonGroup filterGroup = new javax.swing.ButtonGroup();
  /**
   * Records which filter is chosen: 1 all, 2 active, 3 inactive.
   */
  int curpos=1;
  /**
   * SQL fragment appended after the search condition in refresh(); empty means no status filter.
   */
  String filter="";
  /**
   * URL-encoded WHERE condition from the last refresh(), passed to the export pages.
   */
  String sqlprint="";

  /////////////////////////////////////////////
  // закрытие формы
  /////////////////////////////////////////////
  KeyListener klExit = new KeyListener() {
    // Escape disposes the frame or dialog held in ww.
    public void keyPressed(KeyEvent e) { if(e.getKeyCode()==KeyEvent.VK_ESCAPE) ww.dispose(); }
    public void keyReleased(KeyEvent e) { }
    public void keyTyped(KeyEvent e) { }
  };
  
 
  /////////////////////////////////////////////////////
  //запускалка по выбранному
  /////////////////////////////////////////////////////
  ActionListener al=new ActionListener() {
    // Shared by the three filter items; radiofn() reads which one is selected.
    public void actionPerformed(ActionEvent e) { 
    radiofn();
    }
  };

  // экранирование кавычек для строкового литерала SQL
  private static String sqlStr(String s){
    // Doubles single quotes, so O'Neil becomes O''Neil and stays one string literal when wrapped
    // in quotes.
    return s.replace("'", "''");
  }
  
  /**
   * Clears the selection and all rows, queries with the current search and filter, refills the
   * model, and returns the largest id seen (0 if no rows).
   */
  private long refresh(){ // обновление
    long maxi=0;
    String names="";
    jTable.clearSelection();
    while (model.getRowCount()>0) model.removeRow(0); // чистим таблицу
    try{
        ////////////////
        ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));  //вишим часы.
        // Escaped once and used four times. An empty search matches everything through ''=''.
        // Otherwise a row matches on an exact id, or on a name or contract containing the text
        // case-insensitively; for example "12" finds id 12 and any name containing 12.
        String find=sqlStr(tfFind.getText());
        rs=conn.QueryAsk("SELECT id_o, title_o, contract_o, showing_o   FROM pf_get_sup_list()  WHERE ('"+
                         find+"'=''  OR id_o::text='"+find+
                         "'  OR UPPER(title_o) LIKE '%'||UPPER('"+find+"')||'%'"+
                         "  OR UPPER(contract_o) LIKE '%'||UPPER('"+find+"')||'%') "+filter+" ORDER BY title_o");
        ////////////////
        String str="('"+find+"'=''  OR id_o::text='"+find+
                         "'  OR UPPER(title_o) LIKE '%'||UPPER('"+find+"')||'%'"+
                         "  OR UPPER(contract_o) LIKE '%'||UPPER('"+find+"')||'%') "+filter;
        // If encoding fails, sqlprint keeps the value from the previous refresh.
        try{
            sqlprint= java.net.URLEncoder.encode(str,"utf-8");
        }catch(Exception th){
           th.printStackTrace();
        }
        
        // Besides filling the table, tracks the largest id and builds one "id name" line per
        // supplier for ep.
        while (rs.next()) { // формирование новой строки и добавление в таблицу
            model.addRow(new Object[] {rs.getLong(1), rs.getString(2), rs.getString(3),
                    rs.getBoolean(4)?"Активный":"Не активный"});

            // The result set is read in title order, so the maximum id has to be tracked by
            // comparison.
            if(maxi<rs.getLong(1)) maxi=rs.getLong(1);
            names=names + rs.getString(1) +" "+rs.getString(2) +"\n";
        }
    } catch (SQLException e2) { JOptionPane.showMessageDialog(null, e2.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); log.writeErr(e2.getMessage());
    } finally { 
        // Restores the normal cursor on both success and SQL error. After an error, the table
        // keeps only the rows read before it failed.
        ww.setCursor(Cursor.getDefaultCursor()); }
    ep.setText(names);
    // Notifies the table listeners once more that rows were added to the model.
    model.newRowsAdded(new javax.swing.event.TableModelEvent(model)); // добавление строк обновлнно
    JTOut.setText(" ");
    // Resetting to -1 makes the next selection reload the card, even for the same supplier.
    list_num=-1;
    return maxi;
  }

  private void refresh_info(){ // обновление информации по прешедшей
    // The card is queried only when the selected id differs from the cached list_num. If the query
    // returns no row, the previous cache and text are left unchanged; an SQL error is only logged,
    // with no dialog.
    if(list_num != func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString())){
      try{
          rs=conn.QueryAsk("SELECT * FROM pf_get_sup_info("+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()),0).toString()+")");
          if (rs.next()) {
            list_num=rs.getLong(1);
            list_name=rs.getString(2);
            list_tin=rs.getString(3);
            list_bank=rs.getString(4);
            list_address=rs.getString(5);
            list_address_real=rs.getString(6);
            list_phone=rs.getString(7);
            list_extra=rs.getString(8);
            list_contract=rs.getString(9);
            // Converts the boolean status to the combo index used by Edit.
            list_uses=rs.getBoolean(10)?1:0;
            JTOut.setText(
              list_name+ "  " + list_tin+ "\n" +
              list_address+ "\n" +
              list_address_real+ "\n" +
              list_phone+ "\n" +
              list_bank+ "\n" +
              list_extra 
              );
            // Moves the caret to the start so the horizontally scrolled area shows the beginning
            // of each line.
            JTOut.setCaretPosition(0); // устан каретки в начало
          }
      } catch (SQLException e) { log.writeErr(e.getMessage());}
    }
  }
  
  
   /////////////////////////////////////////////////////
  //запускалка по выбранному
  /////////////////////////////////////////////////////
  private void radiofn(){
     // Sets the SQL filter fragment for the chosen item, reloads the table, then records the
     // choice in curpos.
     if(filterAll.isSelected()){
        filter = ""; refresh(); curpos=1;
     } else if(filterActive.isSelected()){
        filter =" AND showing_o=true "; refresh(); curpos=2;
     } else if(filterInactive.isSelected()){
        filter =" AND showing_o=false "; refresh(); curpos=3;
     }
  }
  
  ////////////////////////////////////////////////////
  // функция фильтрации
  ////////////////////////////////////////////////////
  private void rowfilter(String tt, TableRowSorter<javax.swing.table.TableModel> sorter){
    // Upper-cases the text, builds a regex row filter for the given column indices, and installs
    // it on the sorter. A malformed pattern returns early and leaves the sorter's current filter
    // in place.
    java.util.List filters=null;
    filters = new ArrayList();
    String ll=tt.toUpperCase();
    RowFilter filter;
    try {
      filters.add(RowFilter.regexFilter(ll,0,4));
      filter = RowFilter.andFilter(filters);
    } catch (PatternSyntaxException ex) {  return; }
    sorter.setRowFilter(filter);
  }
  

/**
 * Paints column 0 of the selected row blue. Otherwise a cell is red when the model value in column
 * 4 prints as "f", and white in all other cases.
 */
private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
      Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if(table.getSelectedRow()==row && column==0){
             cell.setBackground(Color.BLUE);
      }
      else if(table.getModel().getValueAt(row, 4).toString().equals("f")){
             cell.setBackground(Color.RED);
      }
      else cell.setBackground(Color.WHITE);
      return cell;
    }
};

  
} // end class
