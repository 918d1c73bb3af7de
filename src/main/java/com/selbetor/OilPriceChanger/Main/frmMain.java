/*
 * Builds the main price-setting window. A station-group tree and a group list narrow a station
 * table, ticking one station loads its products and latest prices into the price table, and the
 * user types new prices there. Tree and list selections call refresh_azs, which reloads the
 * station table and then calls refresh to reload the price table; the shared flag bRef keeps the
 * station model's listener from reacting while that reload runs. The post button writes one price
 * change per product through a database function, the print button opens a preview report, and
 * menu items open reference forms and price-matrix reports.
 */
package com.selbetor.OilPriceChanger.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.OilPriceChanger.Config;
import com.selbetor.OilPriceChanger.mycomp.myBrowser;
import com.selbetor.OilPriceChanger.mycomp.myJCalendar;
import com.selbetor.OilPriceChanger.mycomp.myJTimer;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

/**
 * Everything is built in the constructor, which makes the frame visible at its end, so creating an
 * instance is enough to show the window.
 */
public class frmMain extends JFrame{
	private static final long serialVersionUID = 1L;
	private	JButton BOk=new JButton("Провести");

	private JButton BPrint=new JButton("Печать");

	/**
	 * Column 2 holds the price typed by the user; column 3 shows the station's current price, and
	 * its asterisk matches the one in the lbltime text.
	 */
	private Object icolumnNames[]={"Код","Сорт","Новая цена","Цена на АЗС*"};
	private	Object irowData[][]={};
	/**
	 * Only column 2 can be edited, so the code, product name and current price stay read-only.
	 */
	private DefaultTableModel	imodel=new DefaultTableModel(irowData,icolumnNames){
					public boolean isCellEditable(int row,int column){
						if (column==2) return true;
						return false;
				}
	};
	private	JTable ITable=new JTable(imodel){
		// Selects the editor's whole text when a cell starts editing, so typing replaces the old
		// value instead of appending to it.
		public Component prepareEditor(TableCellEditor editor, int row, int columnTableCell) {
			Component component = super.prepareEditor(editor, row, columnTableCell);
			if (component instanceof JTextComponent) {
			((JTextField) component).selectAll();
			}
			return component;
		}
		
	};

	private	DefaultListModel<String> listModel=new DefaultListModel <String>();//Переменная для дефолтной модели групп
	public final JList list= new JList<String>(listModel);//Объявляем лист для отображения групп АЗС
	JScrollPane scrollPanelist = new JScrollPane(list);//Скролл панель для группы
	
	private	JScrollPane	ScrollITable=new JScrollPane(ITable);
	
	/**
	 * Column 0 keeps the station id used in queries and is hidden by its width; column 1 is the
	 * tick box; column 2 is the name searched by the filter.
	 */
	private	Object columnNames[]={"Идентификатор","Использовать","Наименование"};//Название колонок
	private	Object rowData[][]={};
	private	DefaultTableModel	model=new DefaultTableModel(rowData,columnNames){
					private static final long serialVersionUID = 1L;
					public boolean isCellEditable(int row,int column){
						if (column==0 || column==2) return false;
						return true;
				}
				
				// Returning Boolean for column 1 makes the table draw and edit that column as a
				// check box.
				public Class getColumnClass(int columnIndex) {
					switch (columnIndex) {
					case 1: return Boolean.class;
					default: return Object.class;
					}}};
	private	JTable Tablem=new JTable(model);
	private	JScrollPane AZSScroll=new JScrollPane(Tablem);
	private JLabel	lbltime=new JLabel();
	private JLabel	lblfilter=new JLabel("Поиск:");
	private JTextField	tffilter=new JTextField();
	private JButton btnfilter=new JButton("Поиск");

	public ConnectDB conn; // В эту переменную помещаем класс соединения с БД
	/**
	 * Shared by refresh, refreshgrouplist and refresh_azs; each query replaces the previous result
	 * held here.
	 */
	private ResultSet rs=null; // В этой переменной возвращаем набор записей
	public LogWriter log;
	int iUserNum=-1;//Номер пользователя
	String val=null;//Значение возвращаемое из диалогового окна
	public INIFile loadini=null;//Файл ini

	public int	iInvoiceType=0;	// Тип основной операции
	public int	iInvoiceSybType=0; // Подтип операции

/****************************************
*********** Переменные меню     *********
*****************************************/
	private 	JMenuBar menuBar=new JMenuBar();

	//меню "Файл"
	private 	JMenu menuFile=new JMenu("Файл");
	private 		JMenuItem menuFileExit=new JMenuItem("Выход");

	//Меню "Справочники"
	private 	JMenu menuEdit=new JMenu("Справочники");
	private 		JMenuItem menuFileESupplier=new JMenuItem("Справочник поставщиков");
	private 		JMenuItem menuFileCarrier=new JMenuItem("Справочник грузоперевозчиков");
	private 		JMenuItem menuFileELimit=new JMenuItem("Справочник лимитов топлива");

	//меню "Отчеты"
	private 	JMenu menuReport=new JMenu("Отчеты");
	private 		JMenuItem menuCurPrice=new JMenuItem("Цены АЗС");
	private 		JMenu menuCurPriceMatrix=new JMenu("Матрица цен на топливо");
	private 			JMenuItem menuCurPriceMatrixWeb=new JMenuItem("В браузер");
	private 			JMenuItem menuCurPriceMatrixExcel=new JMenuItem("В Excel");

	// Меню "Помощь"
	private 	JMenu menuHelp=new JMenu("Помощь");
	private 		JMenuItem menuHelpAbout=new JMenuItem("О программе");

	public myJTreeAZSGroup TreeAzsGroup;
	
	/**
	 * Set while code itself rewrites the station table, so the model listener does not treat those
	 * changes as a user tick.
	 */
	private boolean bRef=false;
	/**
	 * Holds this frame for the anonymous listeners, which pass it to frmShopNum as the parent
	 * window.
	 */
	private JFrame	dg=null;

/****************************************
*********** Конструктор формы   *********
*****************************************/
	public frmMain(frmLogo frmLogoIn)	{
		// The connection, log, ini file and user number all come from the login form, so it must
		// be fully set up before this frame is built.
		super(Config.logo_title);
		//Инициализация переменных
		conn=frmLogoIn.conn;
		log=frmLogoIn.log;

		loadini=frmLogoIn.loadini;
		iUserNum=frmLogoIn.iUserNum;
		
		dg=this;
		
		setSize(800,700);
		setLocationRelativeTo(null);

		// Content columns and rows alternate with 5px gaps, and the CellConstraints below use
		// these 1-based indexes, so changing the spec shifts every add call; the three 100px rows
		// grow equally and column 5 grows twice as fast as column 2.
		setLayout(new FormLayout("5px,fill:40px:grow(1),100px,5px,fill:1px:grow(2),150px,150px,5px"
			,					"5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px,20px,5px,20px,5px"
		));

		// Closing is handled by the window listener below, which asks for confirmation before
		// exiting.
		setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);//Переопределяем обработку вызода из программы
		
		BPrint.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				String 	val1="";	//АЗС
				// Commits a cell that is still being edited; otherwise the last typed price is not
				// yet in imodel and would be left out of the report.
				TableCellEditor te=ITable.getCellEditor();
				if (te!=null) te.stopCellEditing();
				// The tree path limits which stations the selection dialog offers.
				String 	xpath=TreeAzsGroup.getPath();

//	Получаем время вступления ценны силу
				myJTimer	panelTimer=new myJTimer();
	      // Cancelling the time dialog ends the action before any station dialog appears.
	      if(javax.swing.JOptionPane.showConfirmDialog(null, 
			  new Object[] {new JLabel("Укажите время и дату активизации"),new JLabel("вступления в силу цен")
            ,new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), panelTimer}, 
            "Ввод даты активизации цен",JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION) return;

//		Определение активных групп
		if (frmLogoIn.localConf.bConf[79].equals("2")){
	//Диалоговое окно для выбора групп или АЗС
			ButtonGroup bg = new ButtonGroup();
			// This choice is offered only when config entry 79 is "2"; any other value goes
			// straight to the station picker. Single stations is the default choice.
			JRadioButton Group = new JRadioButton("Выбранные АЗС");
			JRadioButton Azs = new JRadioButton("Выбранные группы АЗС");
			bg.add(Group);
			bg.add(Azs);
			
			JPanel jp = new JPanel();
			jp.setLayout(new GridLayout(2, 1));
			jp.add(Group);
			jp.add(Azs);
			Group.setSelected(true);
			
			if (javax.swing.JOptionPane.showConfirmDialog(null, jp,
				 "Изменение АЗС поставщика", javax.swing.JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION){
				//Диалоговое окно для выбора АЗС
				 if (Group.isSelected()){
					 frmShopNum aNum=new frmShopNum(frmLogoIn, dg); 
					 // Index 0 is the "Все АЗС" entry added by refreshgrouplist, so only a real
					 // group restricts the picker to that group's stations; otherwise an empty
					 // group name is passed.
					 if (list.getSelectedIndex()>0 && (!(list.getSelectedValue().toString().equals("Все АЗС")))){
						val1=aNum.ShowInOneGroup(list.getSelectedValue().toString(),	xpath);
					 } else {val1=aNum.ShowInOneGroup("",	xpath);}
					 // A null result means the picker was cancelled, so nothing is printed.
					 if (val1==null) return;
				 }
				 
	//Диалоговое окно для выбора групп АЗС
				if (Azs.isSelected()){
					frmShopNum aGroup=new frmShopNum(frmLogoIn, dg);
					val1=aGroup.ShowGroup(4);
					if (val1==null) return;

				}
				
			} else return;
//Запуск окна выбора АЗС в обычном режиме			
		} else {
			frmShopNum aNum=new frmShopNum(frmLogoIn, dg);
			 if (list.getSelectedIndex()>0 && (!(list.getSelectedValue().toString().equals("Все АЗС")))){
					val1=aNum.ShowInOneGroup(list.getSelectedValue().toString(),	xpath);
				 } else {val1=aNum.ShowInOneGroup("",	xpath);}
				 if (val1==null) return;
		}

			//Формируем массив с изменяемыми ценами
		String val2="";
		// Joins code-price pairs with ";" for every row with a typed price, skipping blank rows;
		// with prices typed for codes 95 and 92 the result is "95-p;92-q", where each price has
		// its comma turned into a dot and goes through func.moneyCon with 2.
		for (int i=0; i<imodel.getRowCount(); i++){
			if (!imodel.getValueAt(i, 2).toString().equals("")){
				if (val2.length()>0) val2+=";";
					val2+=imodel.getValueAt(i, 0).toString()+"-"+
							func.moneyCon(imodel.getValueAt(i, 2).toString().replace(',', '.'),2);//Формируем строку ввода цен
				}
			}
			//Перобразуем	строку в URL код
			try {
				// All three values are URL-encoded as UTF-8 before going into the report address,
				// since they can hold characters such as ";", ":" or "/".
				String	time=URLEncoder.encode(panelTimer.getValue(), "utf-8"); 
				val1=URLEncoder.encode(val1, "utf-8");
				val2=URLEncoder.encode(val2, "utf-8");

				// The preview is requested by constructing myBrowser with the relative report path
				// and query; the object is not used afterwards.
				myBrowser browser=new myBrowser(frmLogoIn,
							"local/loil/newprice/report2.cgi?time="+time+
							"&azs="+val1+
							"&pr="+val2);
				
			} catch (UnsupportedEncodingException e) {}
		}
	});

		BOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){

				// Final so the check-box listener below can reach it.
				final myJTimer TTimer=new myJTimer(); //Таймер для получения времени исполнения действия
				String 	val1="";	//АЗС
				JCheckBox Isurgent=new JCheckBox("Отправить срочное изменение цены.");
	      	Isurgent.addActionListener( new ActionListener() {
	      		public void actionPerformed( ActionEvent event ) {
	      			// An urgent change disables the time picker and calls setCurDay on it;
	      			// unticking the box enables the picker again.
	      			if ( Isurgent.isSelected() ) {
	      				TTimer.setEnabled(false);
	      				TTimer.setCurDay();
	      			}
	      			else 
	      			{
	     					TTimer.setEnabled(true);
	      			}
	      		}
	      	});
				// As in the print action, a pending cell edit is committed first so the last typed
				// price is posted.
				TableCellEditor te=ITable.getCellEditor();
				if (te!=null) te.stopCellEditing();
				String 	xpath=TreeAzsGroup.getPath();

//	Получаем время вступления ценны силу
	      if(javax.swing.JOptionPane.showConfirmDialog(null, new Object[] {
	    		new JLabel("Укажите время и дату активизации")
	    	  ,new JLabel("вступления в силу цен"),new JLabel("(ЧЧ:ММ  День/Месяц/Год):"), TTimer, Isurgent}, 
            "Ввод даты активизации цен", JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION) return;

			 //Определение активных групп
				if (frmLogoIn.localConf.bConf[79].equals("2")){
			//Диалоговое окно для выбора групп или АЗС
					ButtonGroup bg = new ButtonGroup();
					// Same station-or-group choice as the print action, offered only when config
					// entry 79 is "2"; cancelling any dialog posts nothing.
					JRadioButton Group = new JRadioButton("Выбранные АЗС");
					JRadioButton Azs = new JRadioButton("Выбранные группы АЗС");
					bg.add(Group);
					bg.add(Azs);
					
					JPanel jp = new JPanel();
					jp.setLayout(new GridLayout(2, 1));
					jp.add(Group);
					jp.add(Azs);
					Group.setSelected(true);
					
					if (javax.swing.JOptionPane.showConfirmDialog(null, jp,
							 "Изменение цены АЗС", javax.swing.JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION){
						//Диалоговое окно для выбора АЗС
						 
						if (Group.isSelected()){
							frmShopNum aNum=new frmShopNum(frmLogoIn, dg); 
							if (list.getSelectedIndex()>0 && (!(list.getSelectedValue().toString().equals("Все АЗС")))){
								val1=aNum.ShowInOneGroup(list.getSelectedValue().toString(),	xpath);
							} else {val1=aNum.ShowInOneGroup("",	xpath);}
							if (val1==null) return;
						}
						 
							//Диалоговое окно для выбора групп АЗС
						if (Azs.isSelected()){
							frmShopNum aGroup=new frmShopNum(frmLogoIn, dg);
							val1=aGroup.ShowGroup(4);
							if (val1==null) return;
			
						}
						
					} else return;
				//Запуск окна выбора АЗС в обычном режиме			
				} else {
					frmShopNum aNum=new frmShopNum(frmLogoIn, dg);
					 if (list.getSelectedIndex()>0 && (!(list.getSelectedValue().toString().equals("Все АЗС")))){
							val1=aNum.ShowInOneGroup(list.getSelectedValue().toString(),	xpath);
						 } else {val1=aNum.ShowInOneGroup("",	xpath);}
						 if (val1==null) return;
				}

	//Обработка кода события по нажатию кнопки проведения
			for (int i=0; i<imodel.getRowCount(); i++){
				if (!imodel.getValueAt(i, 2).toString().equals(""))
				try {
					// An urgent change passes an empty string where the timer value goes
					// otherwise; both forms also send the current server time and the user chosen
					// on the login form, with single quotes doubled in every inserted text.
					if ( Isurgent.isSelected() ) {
						conn.ExecAsk("SELECT pf_do_price_change(t,'"
								+imodel.getValueAt(i, 0).toString().replace("'", "''")+"','"+
								func.moneyCon(imodel.getValueAt(i, 2).toString().replace(',', '.'),2).replace("'", "''")+"', '',TO_CHAR(now(),'YYYY-MM-DD HH24:MI:SS'),'"+frmLogoIn.cbUser.getSelectedItem().toString().replace("'", "''")+"') FROM (SELECT DISTINCT unnest("+val1+") as t) as a;");
					}
					else {conn.ExecAsk("SELECT pf_do_price_change(t,'"
									+imodel.getValueAt(i, 0).toString().replace("'", "''")+"','"+
									func.moneyCon(imodel.getValueAt(i, 2).toString().replace(',', '.'),2).replace("'", "''")+"', '"+TTimer.getValue().replace("'", "''")+"'" 
									+",TO_CHAR(now(),'YYYY-MM-DD HH24:MI:SS'),'"+frmLogoIn.cbUser.getSelectedItem().toString().replace("'", "''")+"') FROM (SELECT DISTINCT unnest("+val1+") as t) as a;");
						}
				} catch (java.sql.SQLException se){
					// A failed product is reported with its name and logged, and the loop goes on
					// with the next product.
					javax.swing.JOptionPane.showMessageDialog(null,"Не выгружена цена на "
							+val1+" для "+imodel.getValueAt(i, 1).toString(), "", javax.swing.JOptionPane.ERROR_MESSAGE);
					log.writeOp(se.getMessage());				
				}
			}
			// Shown after the loop whether or not any statement failed.
			javax.swing.JOptionPane.showMessageDialog(null,"Цены поставлены в очередь на отправку.", "",
					javax.swing.JOptionPane.PLAIN_MESSAGE);
			
		}
	});

		//Устанавливаем поля первой таблицы
		Tablem.getColumnModel().getColumn(0).setMaxWidth(0);
		// Width 0 on all three settings hides the id column while keeping it in the model for
		// refresh to read.
		Tablem.getColumnModel().getColumn(0).setMinWidth(0);
		Tablem.getColumnModel().getColumn(0).setPreferredWidth(0);
		Tablem.getColumnModel().getColumn(1).setPreferredWidth(50);
		Tablem.getColumnModel().getColumn(2).setPreferredWidth(150);
		
		// Gives the table a sorter from the start, because refresh calls getRowSorter during the
		// first refresh_azs below, before the explicit sorter is set.
		Tablem.setAutoCreateRowSorter(true);
		
		ITable.setRowSelectionAllowed(true);
		ITable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
//Дерево АЗС
		TreeAzsGroup=new myJTreeAZSGroup(conn,log,iUserNum);
		// Any tree selection change reloads the station table for the new path.
		TreeAzsGroup.addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent event) {
				refresh_azs();
			}

		});
		// CellConstraints take column, row, column span and row span in the grid above; the price
		// table spans columns 5 to 7 and rows 2 to 6.
		add(TreeAzsGroup,new CellConstraints(2,2,2,1,CellConstraints.FILL,CellConstraints.FILL));
		add(ScrollITable,new CellConstraints(5,2,3,5));
		add(scrollPanelist,new CellConstraints(2,4,2,1));
		add(AZSScroll,new CellConstraints(2,6,2,1));
		add(BOk, new CellConstraints(7,10));
		add(lbltime, new CellConstraints(5,8,3,1));
		add(BPrint, new CellConstraints(6,10));
		add(lblfilter,new CellConstraints(2,8,2,1));
		add(tffilter, new CellConstraints(2,10));
		add(btnfilter, new CellConstraints(3,10));


		setJMenuBar(menuBar);
		menuFile.add(menuFileExit);
		menuBar.add(menuFile);
		menuBar.add(menuEdit);
		menuEdit.add(menuFileESupplier);
		menuEdit.add(menuFileCarrier);
		menuEdit.add(menuFileELimit);

		menuBar.add(menuReport);
		menuReport.add(menuCurPrice);	
		menuReport.add(menuCurPriceMatrix);
		menuCurPriceMatrix.add(menuCurPriceMatrixWeb);
		menuCurPriceMatrix.add(menuCurPriceMatrixExcel);
		
		menuHelp.add(menuHelpAbout);
		menuBar.add(menuHelp);

//Действие для отображения окна "О программе"
		menuHelpAbout.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
			JOptionPane.showMessageDialog(null,new frmAbout(),"О программе", JOptionPane.PLAIN_MESSAGE );
			}
		});	

//Действие для закрытия формы
		menuFileExit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
					if(JOptionPane.showConfirmDialog(null, "Закончить работу с программой '"+Config.logo_title+"'","Подтверждение",
						javax.swing.JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
						// dispose and exit run only on Yes; No leaves the program open.
						dispose();
						System.exit(0);
					};
			}
		});	

//Справочник поставщиков
		menuFileESupplier.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
					// Each reference form is created with the login form and this frame; the
					// returned object is not kept.
					frmSupplier ffrmSupplier=new frmSupplier(frmLogoIn,frmMain.this,false);
			}
		});	

//Справочник грузоперевозчиков
		menuFileCarrier.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				frmCarrier FrmCarrier=new frmCarrier(frmLogoIn,frmMain.this);
			}
		});	

//Справочник лимитов топлива
		menuFileELimit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				frmLimit FrmLimit=new frmLimit(frmLogoIn,frmMain.this,false);
			}
		});	

//Цены АЗС
		menuCurPrice.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				frmStatus TablOil=new frmStatus( frmLogoIn, frmMain.this );
			}
		});	

//Отчет с матрицей цен
		menuCurPriceMatrixWeb.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent){
				String val="";
				String 	xpath=TreeAzsGroup.getPath();//Получение группы АЗС из дерева
				frmShopNum aNum=new frmShopNum(frmLogoIn, dg);
				// markAll is set before the picker is shown; its effect lies inside frmShopNum.
				aNum.markAll=true;
				//Вводим список АЗС для запроса
				if (list.getSelectedIndex()>0 && (!(list.getSelectedValue().toString().equals("Все АЗС")))){
					val=aNum.ShowInOneGroup(list.getSelectedValue().toString(),	xpath);
				} else {val=aNum.ShowInOneGroup("",	xpath);}
				if (val==null) return;
				// Keeps only digits and commas of the picker result, so a text such as "{12, 15}"
				// becomes "12,15" before going into the report address.
				val=val.replaceAll("[^0-9,]", "");//Удаляем все лишнее из строки

				myJCalendar dt1=new myJCalendar();
				myJCalendar dt2=new myJCalendar();
				
				if(JOptionPane.showConfirmDialog(null, new Object[] {new JLabel("Укажите дату начала отчета"),dt1,
																						new JLabel("Укажите дату окончания отчета"),dt2}, 
								"Ввод даты активизации цен",JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION) return;

				// Both dates go into the address as getValueSlash returns them, without URL
				// encoding.
				String val1=dt1.getValueSlash();
				String val2=dt2.getValueSlash();

				myBrowser browser=new myBrowser(frmLogoIn,"reports/svoil/oilpricematrix/report.cgi?dt1="+val1+"&dt2="+val2+"&azs="+val);
			}
		});	

//Отчет с матрицей цен (EXCEL)
		menuCurPriceMatrixExcel.addActionListener(new ActionListener(){
			// Same steps as the browser report above; only the report script differs.
			public void actionPerformed(ActionEvent actionEvent){
				String val="";
				String 	xpath=TreeAzsGroup.getPath();//Получение группы АЗС из дерева
				frmShopNum aNum=new frmShopNum(frmLogoIn, dg);
				aNum.markAll=true;
				//Вводим список АЗС для запроса
				if (list.getSelectedIndex()>0 && (!(list.getSelectedValue().toString().equals("Все АЗС")))){
					val=aNum.ShowInOneGroup(list.getSelectedValue().toString(),	xpath);
				} else {val=aNum.ShowInOneGroup("",	xpath);}
				if (val==null) return;
				val=val.replaceAll("[^0-9,]", "");//Удаляем все лишнее из строки

				myJCalendar dt1=new myJCalendar();
				myJCalendar dt2=new myJCalendar();
				
				if(JOptionPane.showConfirmDialog(null, new Object[] {new JLabel("Укажите дату начала отчета"),dt1,
																						new JLabel("Укажите дату окончания отчета"),dt2}, 
								"Ввод даты активизации цен",JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION) return;

				String val1=dt1.getValueSlash();
				String val2=dt2.getValueSlash();

				myBrowser browser=new myBrowser(frmLogoIn,"reports/svoil/oilpricematrix/excel.cgi?dt1="+val1+"&dt2="+val2+"&azs="+val);
			}
		});	

//Действие для закрытия окна
		this.addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent event) {}
			public void windowClosed(WindowEvent event) {}
			// The only listener method with behaviour: since the frame does nothing on close by
			// itself, it asks the same question as the Exit menu item.
			public void windowClosing(WindowEvent event) {
				if(JOptionPane.showConfirmDialog(null, "Закончить работу с программой '"+Config.logo_title+"'","Подтверждение",
						javax.swing.JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
					dispose();
					System.exit(0);
				};
			}
			public void windowDeactivated(WindowEvent event) {}
			public void windowDeiconified(WindowEvent event) {}
			public void windowIconified(WindowEvent event) {}
			public void windowOpened(WindowEvent event) {}
		});	

	// The group list is filled before its selection listener is added, and refresh_azs then loads
	// the stations explicitly for the initial selection.
	refreshgrouplist();//Заполняем лист для групп
	refresh_azs();		//Заполняем таблицу АЗС и таблицу с ценами
		
//Выбор другой группы в списке
	list.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent listSelectionEvent) {
			// Skips intermediate events while the selection is still changing, and the -1 index
			// seen when the selection is cleared.
			if(!listSelectionEvent.getValueIsAdjusting()){
				if (list.getSelectedIndex()>=0)
					refresh_azs();
				}
			}
		});	
	
	scrollPanelist.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );   
	scrollPanelist.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );



//Действие для таблицы выбора АЗС: отмечена может быть только одна АЗС
	model.addTableModelListener(new TableModelListener(){
		// Keeps at most one tick: on a user change every row except the selected one is unticked,
		// then the price table is reloaded. bRef is raised first because each setValueAt fires
		// this listener again; refresh_azs raises it too so a reload is not taken for a tick.
		public void tableChanged(TableModelEvent tableModelEvent) {
			if (!bRef){
				bRef=true;//Флаг, что обновляем всю таблицу
				for (int	i=0; i<model.getRowCount(); i++){
					// The selected row is a view index, so it is converted to a model index before
					// being compared with model rows.
					if (i!=Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow())){
						model.setValueAt(false,i, 1);
					}
				}
				refresh();
				bRef=false;
			}
		}
	});
	
	// Replaces the auto-created sorter; the search filter works on this one.
	TableRowSorter<TableModel> sorter=new TableRowSorter<TableModel>(model);
	Tablem.setRowSorter(sorter);
	

//Фильтрация по строке
	btnfilter.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent actionEvent){
			// Filtering happens only on the button or on Enter, not while typing.
			rowfilter(tffilter.getText(),sorter);
		}
	});

	tffilter.addKeyListener(new KeyListener(){
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {} 
		public void keyPressed(KeyEvent event) {
			// Enter in the search field filters the same way as the button.
			if(event.getKeyCode() == KeyEvent.VK_ENTER)
			rowfilter(tffilter.getText(),sorter);
		}
	});	


	// The frame is shown only after all listeners and data are in place.
	setVisible(true);

	}
/****************************************
***********	Функция обновления  *********
***********  список с ценами      *********
*****************************************/
	void	refresh(){
		// Stays empty when no station is ticked, which selects the product-only branch below.
		String		val="";	//Идентификатор выбранной АЗС
		lbltime.setText("");
	//1. Определяем выбранную АЗС
		if (Tablem.getRowCount()>0){
			// Scans visible rows only, so a ticked station hidden by the filter is not found; if
			// several were ticked the last one in view order would win.
			for (int j=0; j<Tablem.getRowCount(); j++){
				if (model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(j),1).toString().equals("true")) 
					val=model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(j),0).toString();
			}
		}
	//2. Обновляем таблицу
		ITable.clearSelection();
		while (imodel.getRowCount()>0) imodel.removeRow(0);//Очитска таблицы

	//Если АЗС не выбрана, выводим только список продуктов
		if (val.length()==0){
			// Without a ticked station every product is listed, highest code first, with an empty
			// current price.
			try{		
				rs=conn.QueryAsk("SELECT prodcod, title, '' FROM pd_products ORDER BY prodcod DESC");
				while (rs.next()){
					imodel.addRow(new Object[] {rs.getString(1),
																		 rs.getString(2),
																		 "",
																		 rs.getString(3)});	//В теге 3 записываем старую цену
				}
			}catch(java.sql.SQLException se){log.writeErr(se.getMessage());}
		} else {
		//Заполение грида данными
			try{
				// Lists products that have at least one price row for the station and also appear
				// in pj_tanksbook for the station's highest shift number. row_number ordered by
				// settime descending keeps only the latest price per product, rounded to 2 places
				// as text; a null price becomes an empty string. val goes into the query unquoted,
				// as a number.
				rs=conn.QueryAsk("SELECT pd_products.prodcod, pd_products.title, "
       +"CASE WHEN a.price IS NULL THEN '' ELSE Round(a.price,2)::text END "
					+" FROM pd_products,(SELECT prod, price FROM "
				    +"      (SELECT prod, price, row_number() over (partition by prod order by settime desc) as rn, "
				    +"         row_number() over (partition by prod order by settime) as rn2 "
						+" FROM pd_prodprices WHERE id_shop="+val+") as t WHERE rn=1) as a,"
						+" (select DISTINCT prodcod FROM pj_tanksbook WHERE id_shop="+val+" and shift=(SELECT max(num) FROM sj_shifts WHERE id_shop="+val+")) as t2 "
					+" WHERE pd_products.prodcod=a.prod AND pd_products.prodcod=t2.prodcod ORDER BY prodcod DESC");

				while (rs.next()){
					imodel.addRow(new Object[] {rs.getString(1),rs.getString(2),"",rs.getString(3)});
				}

			//Запрос на определение времени последнего обновления даныых или ввода цен
				rs=conn.QueryAsk("SELECT TO_CHAR(tt,'HH24:MI DD/MM/YYYY') FROM"
						+"(SELECT max(timebeg) as tt FROM sj_tranz WHERE id_shop="+val+" UNION SELECT max(settime) as tt FROM pd_prodprices WHERE id_shop="+val+") as m "
						+"ORDER BY tt desc LIMIT 1");
      
				// The inner query takes the latest transaction time and latest price time for the
				// station, UNION drops a duplicate, and the rows are sorted descending and the
				// first is formatted; a null value leaves the label empty.
				if (rs.next()){
					if (rs.getString(1)!=null) 
						lbltime.setText("* Информация обновлена: "+rs.getString(1));
				}
			} catch (java.sql.SQLException se){log.writeErr(se.getMessage());}
		}
	}

/****************************************
*********** Функция обновления  *********
********* список групп АЗС      *********
*****************************************/
	void	refreshgrouplist(){
		// Index 0 is the "Все АЗС" entry, which every group check in this class treats as no
		// group.
		listModel.addElement("Все АЗС");
		try{
			// Each returned title is shown as a group name; refresh_azs later looks the title up
			// again to get the group's id list.
			rs=conn.QueryAsk("SELECT id_o, type_o, title_o "+
							" FROM sf_get_shop_list_dict( "+String.valueOf(iUserNum)+", 2, 4) "+
							" ORDER BY title_o");

			while (rs.next()){
				listModel.addElement(rs.getString(3));
			}
		}catch(java.sql.SQLException se){log.writeErr(se.getMessage());}
		// Entries are appended to the existing list without clearing it; only the constructor
		// calls this method.
		this.list.setSelectedIndex(0);
	}

/****************************************
*********** Функция обновления  *********
********* список АЗС для       *********
********* установки цены        *********
*****************************************/
	void	refresh_azs(){
		// Raised for the whole reload so the model listener ignores row removals and additions;
		// refresh is then called directly.
		this.bRef=true;
		Tablem.clearSelection();

		while (model.getRowCount()>0) model.removeRow(0);//Очитска таблицы

		// An empty path matches every station; otherwise a station is kept when sf_get_azsid for
		// it starts with the path followed by "-".
		String 	xpath=TreeAzsGroup.getPath();//Получение группы АЗС из дерева
		//Заполнения таблицы с выбором АЗС

		try{

		// For a real group, the group's id_o is read by title, split on commas and used as the set
		// of allowed station ids, on top of the tree path test; a group whose id_o is "3,7" limits
		// the table to stations 3 and 7.
		if (this.list.getSelectedIndex()>0 && (!(this.list.getSelectedValue().toString().equals("Все АЗС")))){
			rs=conn.QueryAsk("SELECT id_o, type_o, title_o "+
					" FROM sf_get_shop_list_dict( "+String.valueOf(iUserNum)+", 1, 4) "+
					" WHERE id_o IN (SELECT unnest(t) FROM (SELECT (string_to_array(id_o,',')) as t "+
					" FROM sf_get_shop_list_dict( "+String.valueOf(iUserNum)+", 2, 4) "+
					" WHERE title_o='"+list.getSelectedValue().toString().replace("'", "''")+"' LIMIT 1) as m) AND (sf_get_azsid(id_o::integer) LIKE '"+xpath+
					"-%' OR '"+xpath+"'='') ORDER BY title_o");	//АЗС выбранной группы
		} else {
				rs=conn.QueryAsk("SELECT id_o, type_o, title_o "+
						" FROM sf_get_shop_list_dict( "+String.valueOf(iUserNum)+", 1, 4) "+
						" WHERE (sf_get_azsid(id_o::integer) LIKE '"+xpath+
						"-%' OR '"+xpath+"'='') ORDER BY title_o");
			}

			while (rs.next()){
				// Every station starts unticked.
				model.addRow(new Object[] {rs.getString(1),new Boolean(false),rs.getString(3)});
			}			

		}catch(java.sql.SQLException se){log.writeErr(se.getMessage());}

		// Notifies the table of a full data change while bRef is still raised, so the model
		// listener ignores it.
		model.newRowsAdded(new TableModelEvent(model));
		// The reload leaves every row unticked, so refresh finds no station and lists products
		// only.
		this.refresh();


		this.bRef=false;

	}


	  /**
	   * Filters the station table on the name in column 2. The prefix (?iu) makes matching
	   * case-insensitive for Cyrillic as well as Latin letters, and the match may occur anywhere
	   * in the name, so "north" finds "NORTH 12"; an empty word matches every row.
	   */
	  private void rowfilter(String filterword,TableRowSorter<TableModel> sorter){
		  RowFilter<TableModel,Object> rf=null;
		  List<RowFilter<TableModel,Object>> rfs=new ArrayList<RowFilter<TableModel,Object>>();
		  String fil=filterword.toUpperCase();
		  try{
			  rfs.add(RowFilter.regexFilter("(?iu)"+fil,2,2));

			  rf=RowFilter.andFilter(rfs);
		  } catch (java.util.regex.PatternSyntaxException e){
			  // Text that is not a valid regular expression, such as "(", leaves the current
			  // filter unchanged.
			  return;
		  }
	  sorter.setRowFilter(rf);
	  }
 
}
