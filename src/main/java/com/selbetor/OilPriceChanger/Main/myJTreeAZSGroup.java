/*
 * Keeps a scrollable folder tree of station groups for one user, rebuilt from the database by
 * refresh_grp. The query returns each group's depth and label in parent-before-child order. A
 * cursor node then walks up or down the tree to find where each group is inserted. getPath reads
 * the identifier in parentheses from the selected label, and getCount reports how many group nodes
 * were added.
 */
package com.selbetor.OilPriceChanger.Main;

import com.selbetor.OilPriceChanger.Config;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class myJTreeAZSGroup extends JScrollPane 
{ 
  private static final long serialVersionUID = 1L;
  /**
   * The root label has no parentheses, so getPath returns "" while the root is selected.
   */
  private DefaultMutableTreeNode top= new DefaultMutableTreeNode(" Все"); //корень
  private JTree Tree=new JTree(top); //само дерево
  
  private ConnectDB lconn;
  private LogWriter llog;
  private int liUser; //номер пользователя
  private int iCount=0; //количество элементов в дереве
  
  //отображение списка деревом групп в виде папок
  private TreeCellRenderer render= new TreeCellRenderer()
  {
    // One label is reused for every cell, so each call resets all of its properties.
    JLabel jLabel = new JLabel();
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, 
        boolean isExpanded, boolean isLeaf, int row, boolean isHasFocus) 
    {
      jLabel.setBackground(isSelected? Color.BLACK : Color.BLUE);
      jLabel.setForeground(isSelected? Color.BLUE : Color.BLACK);
      jLabel.setFont(new Font("Dialog",Font.PLAIN,12));
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      jLabel.setText(node.getUserObject().toString());
      jLabel.setIcon(Config.group_folder);
      return jLabel;
    }
  };
    
  
    public myJTreeAZSGroup(ConnectDB conn, LogWriter log, int iUser) {
      lconn=conn;
      llog=log;
      liUser=iUser;
      setViewportView(Tree);
      Tree.setCellRenderer(render);
      setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
      setFocusable(true);
      refresh_grp(); //генерация набора групп
    }
  
    public void refresh_grp() { //заполнение набора групп
      ResultSet rs=null;
      DefaultMutableTreeNode localNode=null;
      TreeNode tn = null;
      int n;
      int old_level=0;
      // Clearing and reloading the root drops the old nodes from the view before new ones are
      // inserted.
      top.removeAllChildren();
      ((DefaultTreeModel)Tree.getModel()).reload(top);
      tn = top.getRoot();
      Tree.setSelectionRow(0);
      iCount=0;
      String query = "WITH gr AS ";
      // The CASE columns zero the numbers below a group's level, so sorting by n1..n4 puts a group
      // before the subgroups that share its leading numbers.
      query = query + "(SELECT id, title, sf_get_azsid(id)||'-' as path, sf_get_azsid(id) as path2, reserv as level, ";
      query = query + " CASE WHEN reserv>=1 THEN num_company ELSE 0 END as n1, ";
      query = query + " CASE WHEN reserv>=2 THEN num_proprietor ELSE 0 END as n2, ";
      query = query + " CASE WHEN reserv>=3 THEN num_exploit ELSE 0 END as n3, ";
      query = query + " CASE WHEN reserv>=4 THEN num_owner ELSE 0 END as n4 ";
      query = query + " FROM sd_ident WHERE deleted=false AND reserv!=5), ";
      query = query + " gr2 AS ";
      // The self-join pairs each group with every group whose path is its prefix. c counts these
      // ancestors, and ln=1 picks the deepest one as par_id.
      query = query + " (SELECT gr1.*, gr2.id as par_id, count(*) over (partition by gr1.id) as c, ";
      query = query + " row_number() over (partition by gr1.id order by gr2.level DESC) as ln  ";
      query = query + " FROM gr as gr1 LEFT JOIN gr as gr2 ON gr1.path LIKE gr2.path||'%' AND gr1.id!=gr2.id ";
      query = query + " ), ";
      query = query + " idin AS ";
      // Keeps only the groups whose path prefixes the id of at least one reserv_o=5 entry in this
      // user's shop list.
      query = query + " (SELECT g.id FROM gr2 as g, sf_get_shop_list(" + liUser + ",1) as i  ";
      query = query + "  WHERE i.reserv_o=5 AND sf_get_azsid(i.id_o::integer) LIKE g.path||'%') ";
      query = query + " SELECT CASE WHEN gr2.par_id IS NULL THEN 0 ELSE gr2.c END as level, gr2.title||' ('||gr2.path2||')' ";
      query = query + "  FROM gr2 ";
      query = query + " WHERE ln=1 AND gr2.id IN (SELECT id FROM idin) ";
      query = query + " ORDER BY gr2.n1, gr2.n2, gr2.n3, gr2.n4";
      try{
        rs=lconn.QueryAsk(query);
        while(rs.next()) {
          // Levels 0,1,1,0 trace as follows: the first row goes under the root, the second moves
          // into it, the third stays there, and the fourth climbs one parent back to the root.
          if (old_level>rs.getInt(1)) 
            for(n=rs.getInt(1);n<old_level;n++) tn = tn.getParent();
          // Descends a single level, into the node just added, so depth is expected to grow by at
          // most one per row.
          if (old_level<rs.getInt(1)) tn = tn.getChildAt(tn.getChildCount()-1);
          old_level=rs.getInt(1);
          localNode=(DefaultMutableTreeNode)(tn);
          DefaultMutableTreeNode localNode2=new DefaultMutableTreeNode(rs.getString(2));
          ((DefaultTreeModel)Tree.getModel()).insertNodeInto(localNode2, localNode, localNode.getChildCount());
          Tree.expandPath(new TreePath(localNode.getPath()));
          iCount++;
        }
      } catch(SQLException e) { llog.writeErr(e.getMessage());}
    }
    
    public void addTreeSelectionListener(TreeSelectionListener tl) {
      Tree.addTreeSelectionListener(tl);
    }
    
    /**
     * Takes the text from the last "(" and strips parentheses and spaces; for example, "Север (7)"
     * gives "7".
     */
    public String getPath() {//вывод полного ИД
      String temp=Tree.getLastSelectedPathComponent().toString();
      if (temp.indexOf("(")==-1) return "";
      else return temp.substring(temp.lastIndexOf("(")).replaceAll("[() ]","");
    }
    public int getCount() { return iCount; }
}
