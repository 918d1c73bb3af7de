/*
 * Shows, in a modal dialog, a read-only table of the current prices per product for the stations
 * the user picks. The constructor first gets the selection from frmShopNum, either directly or
 * after choosing between single stations and station groups. A null selection ends the constructor
 * before any table exists, so nothing is shown. get_list_frm_grp then runs two queries over the
 * same selection: one gives the column headers and the other the rows. Both filter prices the same
 * way and order products by code descending, so the values line up under their headers. Escape
 * disposes the dialog through the key listener on both the dialog and the table.
 */
package com.selbetor.OilPriceChanger.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;

public class frmStatus extends JDialog implements KeyListener
{
  private static final long serialVersionUID = 1L;
  public ConnectDB conn; //соединение с базой
  private ResultSet rs=null;
  public LogWriter log;
  /**
   * The model is replaced on each get_list_frm_grp call, and its cells can never be edited.
   */
  private DefaultTableModel model;
  //массив строк[][] + массив название колон[], предполагается заранее
  //модель должна быть создана всегда
  private JTable Table;
  private JScrollPane Scroll;
  INIFile loadini=null;
  
  //обработка нажатия клавиш
  @Override
  public void keyPressed(KeyEvent event){
    // The listener is added to both the dialog and the table because focus usually sits in the
    // table.
    if(event.getKeyCode() == KeyEvent.VK_ESCAPE) dispose();
  }
  @Override
  public void keyReleased(KeyEvent event){}
  @Override
  public void keyTyped(KeyEvent event){}

  /**
   * Holds the selection string, which is pasted into "id = ANY(...)", so it must be an array
   * expression the database accepts.
   */
  String stp="";  // массив идентификаторов
  
  public frmStatus(frmLogo logo, frmMain fst)
  {
    // Because the dialog is modal, setVisible(true) at the end of the constructor blocks until the
    // dialog is closed.
    super(fst,"Состояние цен",Dialog.ModalityType.DOCUMENT_MODAL);
    this.loadini=logo.loadini;
    Dimension dim = new Dimension(800,600); //размеры формы по умолчанию 
    conn=logo.conn;
    log=logo.log;
    
    setLayout(null);
    setSize(dim);
    // Centres the dialog on fst; for example, fst at x=100 with width 1000 gives x = 100 + 500 -
    // 400 = 200.
    setLocation(fst.getX()+(fst.getWidth()/2)-((int)dim.getWidth()/2),fst.getY()+(fst.getHeight()/2)-((int)dim.getHeight()/2));
    
    addKeyListener (this);
 
    //Layout elements
    setLayout(new FormLayout("5px,100px:grow(1),5px","5px,fill:1px:grow(1),5px"));
    
    String mselect=""; // результаты проверки выделения
    // When config entry 79 is "2", the user first chooses between stations and groups; otherwise
    // the station picker opens directly.
    if(logo.localConf.bConf[79].equals("2"))
    {
      ButtonGroup bGroup=new ButtonGroup(); 
      JRadioButton rbShop=new JRadioButton("Выбранные АЗС");
      JRadioButton rbGrp=new JRadioButton("Выбранные группы АЗС");

      bGroup.add(rbShop); 
      bGroup.add(rbGrp);
      JPanel jp = new JPanel(); 
      jp.setLayout(new GridLayout(2,1));     
      jp.add(rbShop);
      jp.add(rbGrp);

      rbShop.setSelected(true);
      if(JOptionPane.showConfirmDialog(null, jp, "Выбор АЗС", JOptionPane.OK_CANCEL_OPTION) ==JOptionPane.OK_OPTION)
      {
        if(rbShop.isSelected())
        {
          frmShopNum shop=new frmShopNum(logo, this); 
          shop.markAll=true;
          String ident_grp=fst.TreeAzsGroup.getPath();
          // The list entry narrows the picker to one group unless index 0 or "Все АЗС" is
          // selected, in which case an empty string is passed.
          if((fst.list.getSelectedIndex()>0)&&(!(fst.list.getSelectedValue().toString()).equals("Все АЗС")))
            mselect=shop.ShowInOneGroup(fst.list.getSelectedValue().toString(),ident_grp);
          else
            mselect=shop.ShowInOneGroup("",ident_grp);
          // A null result means the picker was cancelled, so the dialog stays hidden.
          if(mselect==null) return;
        }
        // The buttons share a ButtonGroup, so only one of the two branches runs.
        if (rbGrp.isSelected())
          { 
            mselect=(new frmShopNum(logo, this)).ShowGroup(4); 
            if(mselect==null) return;
          }
      }
      else return;
    }
    else
    {
      frmShopNum shop=new frmShopNum(logo, this);
      shop.markAll=true;
      String ident_grp=fst.TreeAzsGroup.getPath();
      if((fst.list.getSelectedIndex()>0)&&(!(fst.list.getSelectedValue().toString()).equals("Все АЗС")))
        mselect=shop.ShowInOneGroup(fst.list.getSelectedValue().toString(),ident_grp);
      else
       mselect=shop.ShowInOneGroup("",ident_grp);
      if(mselect==null) return;
    }
    
    stp=mselect;
    get_list_frm_grp(mselect);
     
    // Table only exists after get_list_frm_grp, so this setup must follow that call.
    Table.setAutoCreateRowSorter(true); //сортировка по нажатию на заголовок
    Table.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    Table.setRowSelectionAllowed(true);
    Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    Table.addKeyListener(this);
    
    //добавляем на панель
 
    add(Scroll, new CellConstraints(2,2,1,1, CellConstraints.FILL,CellConstraints.FILL));
    this.setVisible(true);
  }
  
  /**
   * Builds the model in two passes: the header list comes first ("АЗС" plus product titles), then
   * one row per station with its prices in the same order.
   */
  void get_list_frm_grp(String mselect) //список идентификаторов АЗС
  {
    rs=null;
    String colnames="АЗС";
    String creteQueryString="WITH a AS (SELECT id FROM sd_ident WHERE id = ANY("+mselect+")), ";
    creteQueryString+=" b AS (SELECT id_shop, prod, price FROM ";
    creteQueryString+="          (SELECT id_shop, prod, price, row_number() over (partition by id_shop, prod order by settime desc) as rn, ";
    creteQueryString+="                row_number() over (partition by id_shop, prod order by settime) as rn2 ";
    creteQueryString+="           FROM pd_prodprices WHERE id_shop IN (SELECT id FROM a)) as t ";
    // rn=1 keeps the newest price per station and product. rn2!=1 drops it when it is also the
    // oldest, that is when only one price was ever set, but only for the listed product codes.
    creteQueryString+="          WHERE rn=1 AND (rn2!=1 OR prod NOT IN (50,80,92,95,98))) ";
    creteQueryString+="SELECT pd_products.title FROM pd_products WHERE pd_products.prodcod IN (SELECT prod FROM b) ORDER BY pd_products.prodcod DESC;";
      
    try{
      rs=conn.QueryAsk(creteQueryString);
      while(rs.next()){
        colnames=colnames+";"+rs.getString(1);
      }
    }
    catch(SQLException e){
      // On failure the header stays just "АЗС" and the error goes only to the log.
      log.writeErr(e.getMessage());
    }
    
    //заголовки колонок
    String[] columnNames = colnames.split(";");  
    final String[][] rowData = new String[0][];
    //создаем новую модель
    model = new DefaultTableModel(rowData, columnNames) 
    {
      private static final long serialVersionUID = 1L;
      //редактирование ячейки
      public boolean isCellEditable (int row, int col)
      {
        return false;
      }
    };
    
    //наша таблица теперь строится на нашей модели
    Table = new JTable(model);
    Scroll = new JScrollPane(Table); 

    //отображение по номерам магазина, из БД
    creteQueryString="WITH a AS (SELECT id, title||' '||doc_num as name FROM sd_ident WHERE id = ANY("+mselect+")), ";
    creteQueryString+=" b AS (SELECT id_shop, prod, price FROM ";
    creteQueryString+="          (SELECT id_shop, prod, price, row_number() over (partition by id_shop, prod order by settime desc) as rn, ";
    creteQueryString+="                row_number() over (partition by id_shop, prod order by settime) as rn2 ";
    creteQueryString+="           FROM pd_prodprices WHERE id_shop IN (SELECT id FROM a)) as t ";
    creteQueryString+="          WHERE rn=1 AND (rn2!=1 OR prod NOT IN (50,80,92,95,98))), ";
    // Pairs every selected station with every product found in b across all stations, so each row
    // has one cell per header column.
    creteQueryString+=" c AS (SELECT a.id, a.name, pd_products.prodcod FROM a, pd_products WHERE pd_products.prodcod IN (SELECT prod FROM b)), ";
    creteQueryString+=" f AS (SELECT c.id, c.name, c.prodcod, ";
    // A station with no price for a product gets an empty string; other prices are rounded to two
    // decimals as text.
    creteQueryString+=" CASE WHEN b.price IS NULL THEN '' ELSE Round(b.price,2)::text END as price ";
    // array_agg orders prices by prodcod descending, which has to match the header order from the
    // first query; the grouping does not keep f's order.
    creteQueryString+="          FROM c LEFT JOIN b ON c.id=b.id_shop AND c.prodcod=b.prod ORDER BY c.id, c.prodcod DESC) ";
    creteQueryString+="SELECT name, array_agg(price ORDER BY prodcod DESC) FROM f GROUP BY id, name";

    try{
      rs=conn.QueryAsk(creteQueryString);
      while(rs.next()){
        Array curArray= rs.getArray(2);
        // The cast works because the ::text conversion above makes the aggregated array an array
        // of text.
        String[] curArr =(String[]) curArray.getArray();
        // The name goes first, followed by the prices; for example, 3 prices give [name, p1, p2,
        // p3].
        Object[] s= new Object[curArr.length+1];
        s[0]=rs.getString(1);
        for(int i1=0;i1<curArr.length;i1++){
          s[i1+1]=curArr[i1];
        }
        model.addRow(s);
      }
    }
    catch(SQLException e){
      // Rows added before the error stay in the table.
      JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
      log.writeErr(e.getMessage());
    }
  }
}
