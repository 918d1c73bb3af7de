/*
 * Shows a modal dialog that lists carriers from udict.pd_carrier in a sortable, read-only table,
 * with a search field, a filter menu for active and inactive carriers, and buttons that create,
 * edit and delete cards through udict database functions. Every search and every data change goes
 * through refresh, which rebuilds the table from a query built from the search text and the filter
 * fragment. refresh returns the highest id it loaded, so the number field can offer the next one.
 * Selecting a row calls refresh_info, which loads the full record into the list_* fields, and the
 * edit action fills its form from those fields. Create and edit share one form panel, jPAll, shown
 * in a confirmation dialog that reopens until the input passes its checks and the database call
 * succeeds, or until the user declines.
 */
package com.selbetor.OilPriceChanger.Main;

import com.selbetor.OilPriceChanger.Text_RU;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class frmCarrier {

	// Окно

	String[] columnNames = { "Ном.", "Наименование",
			"Договор", "Статус" };
	/**
	 * Starts empty, and rows come only from refresh.
	 */
	Object[][] data = new Object[0][];

	private DefaultTableModel model = new DefaultTableModel(data, columnNames) {
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false; // Запрет редактирования любой ячейки
		}

		// Declaring Long for column 0 lets the automatic row sorter compare ids as numbers, so 10
		// sorts after 9 rather than before 2.
		@Override
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Long.class; // Столбец #1 имеет тип Long.class
			default:
				return Object.class; // В остальных случаях тип Object.class
			}
		}
	};

	private JTable jTable = new JTable(model);

	private TableColumn column = null;
	// таблица

	private JScrollPane JScroll;

	private JButton jBDel = new JButton("Удалить");
	private JButton jBNew = new JButton("Создать");
	private JButton jBEdit = new JButton("Изменить");

	/**
	 * Form fields shared by the create and edit dialogs, and each of those actions sets every text
	 * field before showing the form.
	 */
	private myJTextField jTFName = new myJTextField(128, 0);
	private myJTextField jTFIndex = new myJTextField(10, 1);
	private myJTextField jTFTIN = new myJTextField(1023, 0);
	private myJTextField jTFAddress = new myJTextField(1023, 0);
	private myJTextField jTFAddress_real = new myJTextField(1023, 0);
	private myJTextField jTFBank = new myJTextField(1023, 0);
	private myJTextField jTFphone = new myJTextField(1023, 0);
	private myJTextField jTFextra = new myJTextField(1023, 0);
	private myJTextField jTFContract = new myJTextField(1023, 0);
	/**
	 * The item index doubles as the status value sent to the database: 0 for inactive and 1 for
	 * active, matching list_uses.
	 */
	private JComboBox jCBEnable = new JComboBox();
	private JLabel jLIndex = new JLabel("Номер *");
	private JLabel jLName = new JLabel("Наименование *");
	private JLabel jLIEnable = new JLabel("Статус *");
	private JLabel jLTIN;
	private JLabel jLAddress = new JLabel("Адрес юридический");
	private JLabel jLAddress_real = new JLabel("Адрес фактический");
	private JLabel jLBank = new JLabel("Банковские реквизиты");
	private JLabel jLphone = new JLabel("Телефон");
	private JLabel jLextra = new JLabel("Дополнительно");
	private JLabel jLContract = new JLabel("Договор");
	/**
	 * Ten rows of label and field pairs, filled in the constructor.
	 */
	private JPanel jPInsert = new JPanel(new GridLayout(10, 2));
	private JScrollPane jInputT;
	/**
	 * Read-only summary of the selected carrier, filled by refresh_info and blanked by refresh.
	 */
	private JTextArea JTOut = new JTextArea();

	private JLabel lblFind = new JLabel("Поиск:");

	private JTextField tfFind = new JTextField();
	private JButton btFind = new JButton("Найти");

	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText = new JLabel(" ");

	private frmLogo frmLogoInLocal;
	public ConnectDB conn;
	/**
	 * One result set is reused by both refresh and refresh_info.
	 */
	private ResultSet rs = null;
	public LogWriter log;

	// Переменные
	private long list_num = -1;
	private String list_name = "";
	private String list_tin = "";
	private String list_bank = "";
	private String list_address = "";
	private String list_address_real = "";
	private String list_phone = "";
	private String list_extra = "";
	private String list_contract = "";
	/**
	 * Holds 1 when the record's showing flag is true and 0 otherwise, so it can go straight into
	 * jCBEnable.setSelectedIndex.
	 */
	private int list_uses = 0;
	// Переменные

	private JDialog dlg;
	private Window ww;

	private JFrame frmMainLocal;

	JMenuBar menuBar = new JMenuBar();
	JMenu filterMenu = new JMenu("Фильтр");
	JRadioButtonMenuItem filterAll = new JRadioButtonMenuItem(
			"Все грузоперевозчики");
	JRadioButtonMenuItem filterActive = new JRadioButtonMenuItem(
			"Все активные грузоперевозчики");
	JRadioButtonMenuItem filterInactive = new JRadioButtonMenuItem(
			"Все не активные грузоперевозчики");

	ButtonGroup filterGroup = new ButtonGroup();

	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem mauto = new JMenuItem("Транспорт");

	/**
	 * Records which filter item radiofn applied last: 1 for all, 2 for active and 3 for inactive.
	 */
	int curpos = 1;

	/**
	 * SQL fragment that refresh appends inside its WHERE clause; when it is empty, status does not
	 * restrict the rows.
	 */
	String filter = "";

	public frmCarrier(frmLogo frmLogoInLocal, JFrame frmMainLocal) {
		// Создание окна
		dlg = new JDialog(frmMainLocal, "Справочник грузоперевозчиков",
				Dialog.ModalityType.DOCUMENT_MODAL);
		dlg.setResizable(false);
		ww = dlg;
		Dimension WinSize = new Dimension(750, 670);

		this.frmLogoInLocal = frmLogoInLocal;

		// The connection and the log are shared with frmLogoInLocal, not opened here.
		conn = frmLogoInLocal.conn;
		log = frmLogoInLocal.log;
		this.frmMainLocal = frmMainLocal;

		// Создание окна

		ww.setLayout(null);
		ww.setSize(WinSize);

		// Centres the dialog over frmMainLocal. For example, a main window at x=100 that is 1000
		// wide gives 100+500-375=225 for this 750-wide dialog.
		ww.setLocation(frmMainLocal.getX() + frmMainLocal.getWidth() / 2
				- (int) WinSize.getWidth() / 2, frmMainLocal.getY()
				+ frmMainLocal.getHeight() / 2 - (int) WinSize.getHeight() / 2);
		ww.addKeyListener(klExit);

		jPInsert.setSize(300, 150);

		jLTIN = new JLabel(frmLogoInLocal.loadini.getProperty("server",
				"innname", Text_RU.text_tin)); // Имя тэги ИНН в шапке

		jBDel.setBounds(new Rectangle(210, 590, 100, 25));
		jBDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A value of -1 means no row is selected.
				if (jTable.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null, "Не выбран грузоперевозчик из списка.",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
				} else {
					// The view index must go through the row sorter to reach the model row,
					// because sorting by a header reorders the view rows; column 1 supplies the
					// name shown in the prompt.
					int i = JOptionPane.showConfirmDialog(null,
							"Вы уверены, что хотите удалить карточку с грузоперевозчиком '"
									+ model.getValueAt(
											jTable.getRowSorter()
													.convertRowIndexToModel(
															jTable.getSelectedRow()),
											1) + "' ?", "Подтверждение",
							JOptionPane.YES_NO_OPTION);
					// Closing the confirmation returns -1 and deletes nothing.
					if (i == JOptionPane.YES_OPTION) {
						try {
							// Column 0 of the selected model row is the carrier id passed to the
							// delete function.
							conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_del('"
									+ model.getValueAt(
											jTable.getRowSorter()
													.convertRowIndexToModel(
															jTable.getSelectedRow()),
											0).toString() + "','0')");
							// A non-empty warning from the connection is shown instead of the
							// success text.
							String warn = conn.getWarninig();
							if (warn.length() == 0) {
								warn = "Карточка успешно удалена.";
							}
							JOptionPane.showMessageDialog(null, warn, "",
									JOptionPane.PLAIN_MESSAGE);
						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(null, ex.getMessage(),
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}

						// Reloads the table and offers the next number for the next create.
						jTFIndex.setText(String.valueOf(refresh() + 1));
					}
				}
			}
		});
		jBDel.addKeyListener(klExit);

		// When frmLogoInLocal.Type is not 0, the delete button is hidden, whatever the enable flag
		// set further down says.
		if (frmLogoInLocal.Type != 0)
			jBDel.setVisible(false);

		jBNew.setBounds(new Rectangle(10, 590, 100, 25));
		jBNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// refresh runs first, so the offered number is the largest loaded id plus one;
				// loaded ids 3, 7 and 12 give 13.
				jTFIndex.setText(String.valueOf(refresh() + 1));
				jTFName.setText("");
				jTFBank.setText("");
				jTFAddress.setText("");
				jTFAddress_real.setText("");
				jTFextra.setText("");
				jTFphone.setText("");
				jTFTIN.setText("");
				jTFContract.setText("");

				jText.setText("Создать новую карточку?");

				// After a failed check or an SQL error the dialog reopens with the user's input
				// still in place; declining or closing it leaves without saving.
				while (JOptionPane.showConfirmDialog(null, jPAll,
						"Создание карточки грузоперевозчика",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					if (jTFName.getText().length() == 0) {
						JOptionPane.showMessageDialog(null,
								"Не введено наименование.", "Ошибка",
								JOptionPane.ERROR_MESSAGE);
						continue;
					}
					if (jTFIndex.getText().length() == 0) {
						JOptionPane.showMessageDialog(null,
								"Не введен номер.", "Ошибка",
								JOptionPane.ERROR_MESSAGE);
						continue;
					}
					try {
						// Each text value passes through sqlStr so that single quotes survive
						// inside the quoted literals, and the status is sent as the combo index, 0
						// or 1.
						conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_add('"
								+ sqlStr(jTFIndex.getText())
								+ "','"
								+ sqlStr(jTFName.getText())
								+ "','"
								+ sqlStr(jTFTIN.getText())
								+ "','"
								+ sqlStr(jTFBank.getText())
								+ "','"
								+ sqlStr(jTFAddress.getText())
								+ "','"
								+ sqlStr(jTFAddress_real.getText())
								+ "','"
								+ sqlStr(jTFphone.getText())
								+ "','"
								+ sqlStr(jTFextra.getText())
								+ "','"
								+ sqlStr(jTFContract.getText())
								+ "','"
								+ jCBEnable.getSelectedIndex()
								+ "','0')");
						String warn = conn.getWarninig();
						if (warn.length() == 0)
							warn = "Карточка успешно создана.";
						JOptionPane.showMessageDialog(null, warn, "",
								JOptionPane.PLAIN_MESSAGE);

						jTFIndex.setText(String.valueOf(refresh() + 1));
						// The loop ends through this return only after a successful call.
						return;
					} catch (SQLException ex) {
						JOptionPane.showMessageDialog(null, ex.getMessage(),
								"Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(ex.getMessage());
					}
				}
			}
		});
		jBNew.addKeyListener(klExit);

		jBEdit.setBounds(new Rectangle(110, 590, 100, 25));
		jBEdit.setMargin(new Insets(1, 1, 1, 1));
		jBEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (jTable.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null, "Не выбран грузоперевозчик из списка.",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
				} else {
					// Fills the form from the list_* cache that refresh_info loaded when the row
					// was selected.
					jTFIndex.setText(String.valueOf(list_num));
					jTFName.setText(list_name);
					jTFTIN.setText(list_tin);
					jTFBank.setText(list_bank);
					jTFAddress.setText(list_address);
					jTFAddress_real.setText(list_address_real);
					jTFphone.setText(list_phone);
					jTFextra.setText(list_extra);
					jTFContract.setText(list_contract);
					jCBEnable.setSelectedIndex(list_uses);

					jText.setText("Сохранить изменения?");

					while (JOptionPane.showConfirmDialog(null, jPAll,
							"Изменение карточки грузоперевозчика",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						if (jTFName.getText().length() == 0) {
							JOptionPane.showMessageDialog(null,
									"Не введено наименование.",
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							continue;
						}
						if (jTFIndex.getText().length() == 0) {
							JOptionPane
									.showMessageDialog(null,
											"Не введен номер.",
											"Ошибка", JOptionPane.ERROR_MESSAGE);
							continue;
						}
						try {
							// The first argument is the current id taken from the table and the
							// second is the number typed in the form, so the two can differ.
							conn.ExecAsk("SELECT * FROM udict.pf_do_carrier_change('"
									+ model.getValueAt(
											jTable.getRowSorter()
													.convertRowIndexToModel(
															jTable.getSelectedRow()),
											0).toString()
									+ "','"
									+ sqlStr(jTFIndex.getText())
									+ "', '"
									+ sqlStr(jTFName.getText())
									+ "', '"
									+ sqlStr(jTFTIN.getText())
									+ "', '"
									+ sqlStr(jTFBank.getText())
									+ "', '"
									+ sqlStr(jTFAddress.getText())
									+ "', '"
									+ sqlStr(jTFAddress_real.getText())
									+ "', '"
									+ sqlStr(jTFphone.getText())
									+ "', '"
									+ sqlStr(jTFextra.getText())
									+ "', '"
									+ sqlStr(jTFContract.getText())
									+ "', '"
									+ jCBEnable.getSelectedIndex()
									+ "','0')");
							String warn = conn.getWarninig();
							if (warn.length() == 0)
								warn = "Карточка успешно изменена.";
							JOptionPane.showMessageDialog(null, warn, "",
									JOptionPane.PLAIN_MESSAGE);

							// After refresh, list_num is -1 and the selection is cleared, so
							// selecting the row again reloads the edited record.
							jTFIndex.setText(String.valueOf(refresh() + 1));
							return;
						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(null, ex.getMessage(),
									"Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}
					}

				}

			}
		});
		jBEdit.addKeyListener(klExit);

		jTable.addKeyListener(klExit);
		// Runs once a mouse or keyboard selection settles. getSelectedRow returns -1 after refresh
		// clears the selection, which is why that case is skipped.
		jTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					// Определяем слушатель выбора строки в списке
					public void valueChanged(ListSelectionEvent e) {
						// Если выбор строки завершен (mouse button was released)
						// то предпринимаем следующие действия
						if (!e.getValueIsAdjusting()) {
							if (jTable.getSelectedRow() > -1) { // Если выбрана
																// корректная
																// строка
								refresh_info(); // Обновление информации о грузоперевозчике
							}
						}
					}
				});

		jLIEnable.setBounds(new Rectangle(365, 410, 170, 15));
		column = jTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);
		column = jTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(350);
		column = jTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(220);
		column = jTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(120);
		// Дизайн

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

		JTOut.setEnabled(false);
		JTOut.setDisabledTextColor(Color.BLACK);
		JTOut.setBackground(new Color(231, 231, 231));
		JTOut.addKeyListener(klExit);

		// The summary area scrolls only sideways, so each long line stays on one line.
		jInputT = new JScrollPane(JTOut);
		jInputT
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		jInputT.setBounds(new Rectangle(10, 480, 725, 108));

		// Every convertRowIndexToModel call in this class relies on this sorter, because without
		// it getRowSorter returns null.
		jTable.setAutoCreateRowSorter(true);
		jTable.setRowSelectionAllowed(true);
		// This mode still allows a range to be selected, but every action reads only the first
		// selected row through getSelectedRow.
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		jText.setPreferredSize(new Dimension(0, 24));
		jText.setHorizontalAlignment(JLabel.CENTER);
		jText.setVerticalAlignment(JLabel.CENTER);

		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);
		// Дизайн

		// Окружение

		ww.add(jBEdit, null);
		ww.add(jBNew, null);
		ww.add(jBDel, null);
		ww.add(jInputT, null);

		// Items are added in this order so that index 0 is inactive and index 1 is active, and the
		// dialog starts with active selected.
		jCBEnable.addItem("Не активный");
		jCBEnable.addItem("Активный");
		jCBEnable.setSelectedIndex(1);

		// The first refresh fills the table before the dialog is shown.
		jTFIndex.setText(String.valueOf(refresh() + 1));

		JScroll = new JScrollPane(jTable);
		JScroll.setBounds(new Rectangle(10, 10, 725, 440));
		ww.add(JScroll);

		lblFind.setBounds(new Rectangle(10, 455, 150, 20));
		lblFind.addKeyListener(klExit);
		ww.add(lblFind, null);

		tfFind.setBounds(new Rectangle(80, 455, 555, 21));
		tfFind.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			// Escape with an empty search closes the dialog; with text in the field it clears the
			// search and reloads every row the filter allows. Enter runs the search.
			public void keyPressed(KeyEvent e) {
				int code = e.getKeyCode();
				if (code == KeyEvent.VK_ESCAPE) {
					if (tfFind.getText().equals("")) {
						ww.dispose();
					} else {
						tfFind.setText("");
						refresh();
					}
				}
				if (code == KeyEvent.VK_ENTER) {
					refresh();
				}
			}
		});
		ww.add(tfFind, null);

		btFind.setBounds(new Rectangle(635, 455, 100, 20));
		btFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		btFind.addKeyListener(klExit);
		ww.add(btFind, null);

		mauto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens frmCarrierAuto for the id of the selected carrier, and reloads the table
				// once that constructor returns.
				new frmCarrierAuto(frmLogoInLocal, frmMainLocal,
						model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(
								jTable.getSelectedRow()), 0).toString());
				refresh();
			}
		});
		jpopup.add(mauto);

		jTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Only presses of a button other than the left one open the popup, and the row
				// under the pointer is selected first so the menu acts on that row.
				if (e.getButton() != MouseEvent.BUTTON1)
					if (e.getID() == MouseEvent.MOUSE_PRESSED) {
						// Dividing the pointer's y coordinate by the row height gives the view
						// row; with 16-pixel rows, y=50 maps to row 3.
						int row = Math.round(e.getY() / jTable.getRowHeight());
						// Щелчок ниже последней строки ничего не выбирает
						if (row < jTable.getRowCount()) {
							jTable.setRowSelectionInterval(row, row);
							if (jTable.getSelectedRowCount() > 0) {
								jpopup.show(jTable, e.getX(), e.getY());
							}
						}
					}
			}
		});

		// The create, edit and delete buttons all follow the same flag of localConf.bOper.
		jBNew.setEnabled(frmLogoInLocal.localConf.bOper[53]);
		jBEdit.setEnabled(frmLogoInLocal.localConf.bOper[53]);
		jBDel.setEnabled(frmLogoInLocal.localConf.bOper[53]);

		// menu
		filterGroup.add(filterAll);
		filterGroup.add(filterActive);
		filterGroup.add(filterInactive);

		filterAll.setSelected(true); // Вначале выбраны все грузоперевозчики
		filterMenu.add(filterAll);
		filterMenu.add(filterActive);
		filterMenu.add(filterInactive);

		menuBar.add(filterMenu);

		// The three radio items share one listener, and radiofn works out from the selection state
		// which item was chosen.
		filterAll.addActionListener(al);
		filterActive.addActionListener(al);
		filterInactive.addActionListener(al);

		dlg.setJMenuBar(menuBar);
		// menu

		// Окружение

		ww.setVisible(true);
	}

	// Экранирование одинарных кавычек для подстановки в строку SQL
	private static String sqlStr(String s) {
		// Doubles each single quote for SQL string literals, so O'Brien becomes O''Brien.
		return s.replace("'", "''");
	}

	/**
	 * Empties the model and reloads the carriers that match the search text and the filter. It
	 * returns the largest id among the loaded rows, or 0 when no rows load or the query fails.
	 */
	private long refresh() {
		long max = 0;
		String allProduct = "";
		// The selection is cleared before rows are removed, so the selection listener sees -1 and
		// does not call refresh_info in the middle of the reload.
		jTable.clearSelection();
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		try {
			ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Empty search text matches every row. Otherwise a row matches when its id as text
			// equals the search, or when its title or contract contains the search, ignoring case;
			// "trans" matches a title "TransCargo". The filter fragment is ANDed inside the outer
			// parentheses.
			rs = conn.QueryAsk("SELECT id_carrier, title, contract, showing  "
					+ " FROM udict.pd_carrier "
					+ " WHERE full_del=false AND (('"
					+ sqlStr(tfFind.getText())
					+ "'=''  OR id_carrier::text='"
					+ sqlStr(tfFind.getText())
					+ "' "
					+ " OR UPPER(title) LIKE '%'||UPPER('"
					+ sqlStr(tfFind.getText())
					+ "')||'%' "
					+ " OR UPPER(contract) LIKE '%'||UPPER('"
					+ sqlStr(tfFind.getText())
					+ "')||'%') "
					+ filter
					+ ") ORDER BY title");

			while (rs.next()) {
				model
						.addRow(new Object[] {
								rs.getLong(1),
								rs.getString(2),
								rs.getString(3),
								(rs.getBoolean(4)) ? "Активный"
										: "Не активный", });
				// max is taken only from the rows that the current search and filter return.
				if (max < rs.getLong(1))
					max = rs.getLong(1);
				allProduct += rs.getString(1) + " " + rs.getString(2) + "\n";
			}
		} catch (SQLException er) {
			log.writeErr(er.getMessage());
		} finally {
			// The cursor is restored in finally, so a failed query does not leave the wait cursor
			// showing.
			ww.setCursor(Cursor.getDefaultCursor());
		}

		model.newRowsAdded(new TableModelEvent(model));
		JTOut.setText(" ");
		// Resetting the cache makes refresh_info reload even when the same id is selected again.
		list_num = -1;

		return max;
	}

	/**
	 * Loads the full record of the selected carrier into the list_* cache and the summary area,
	 * and skips the query when that id is already cached.
	 */
	private void refresh_info() {
		if (list_num != func.StrToInt(model.getValueAt(
				jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)
				.toString())) {
			try {
				rs = conn
						.QueryAsk("SELECT id_carrier, title, tin, bank, address, real_address, phone, extra, contract, showing "
								+ " FROM udict.pd_carrier"
								+ " WHERE id_carrier="
								+ model.getValueAt(
										jTable.getRowSorter().convertRowIndexToModel(
												jTable.getSelectedRow()), 0).toString()
								+ ";");
				if (rs.next()) {
					list_num = rs.getLong(1);
					list_name = rs.getString(2);
					list_tin = rs.getString(3);
					list_bank = rs.getString(4);
					list_address = rs.getString(5);
					list_address_real = rs.getString(6);
					list_phone = rs.getString(7);
					list_extra = rs.getString(8);
					list_contract = rs.getString(9);
					// A true showing flag maps to 1, matching the item order in jCBEnable.
					list_uses = (rs.getBoolean(10) ? 1 : 0);

					JTOut.setText(list_name + "  " + list_tin + "\n"
							+ list_address + "\n" + list_address_real + "\n"
							+ list_phone + "\n" + list_bank + "\n" + list_extra);
					// Moving the caret to 0 scrolls the summary back to its start.
					JTOut.setCaretPosition(0);
				}
			} catch (SQLException er) {
				log.writeErr(er.getMessage());
			}
		}
	}

	/**
	 * Sets the SQL fragment and curpos for whichever filter item is selected, then reloads. The
	 * ButtonGroup keeps exactly one of the three items selected.
	 */
	private void radiofn() {

		if (filterAll.isSelected()) {
			filter = "";
			refresh();
			curpos = 1;
			return;
		}
		if (filterActive.isSelected()) {
			filter = " AND showing=true ";
			refresh();
			curpos = 2;
			return;
		}
		if (filterInactive.isSelected()) {
			filter = " AND showing=false ";
			refresh();
			curpos = 3;
			return;
		}

	}

	/**
	 * Attached to the dialog and most of its controls, so Escape closes the window from wherever
	 * the focus is.
	 */
	KeyListener klExit = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			int code = e.getKeyCode();
			if (code == KeyEvent.VK_ESCAPE) {
				ww.dispose();
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}
	};

	/**
	 * Shared by the three filter menu items.
	 */
	ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			radiofn();
		}
	};

	// Создаем новый рендерер для таблицы
	private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component result = super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			if (table.getSelectedRow() == row && column == 0)
				result.setBackground(Color.BLUE);
			else {
				if (table.getModel().getValueAt(row, 4).toString().equals("f"))
					result.setBackground(Color.RED);
				else
					result.setBackground(Color.WHITE);
			}

			return result;
		}
	};

	private void rowfilter(String expr, TableRowSorter<TableModel> prSorter) {
		RowFilter<TableModel, Object> rf = null;
		List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
		expr = expr.toUpperCase();
		try {
			filters.add(RowFilter.regexFilter(expr, 0, 4));

			rf = RowFilter.andFilter(filters);
		} catch (PatternSyntaxException e) {
			// If current expression doesn't parse, don't update.
			return;
		}

		prSorter.setRowFilter(rf);

	}
}
