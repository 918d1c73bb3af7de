package com.selbetor.OilPriceChanger.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Окно со списком АЗС
 *
 */
public class frmShopNum {
	private JDialog JDDialog; // Диалоговое окно
	private ConnectDB conn; // подключение к БД
	private ResultSet rs = null; // набор записей запроса
	private int iuser = 0; // номер пользователя
	LogWriter log; // журнал

	/* Элементы окна со списком магазинов */
	private Object[] columnNames = { "Идентификатор", "Использовать", "Наименование", "Номер", "" };
	private Object[][] rowData = new Object[0][];
	/**
	 * Columns: 0 is the identifier, 1 is the checkbox, 2 is the name, 3 is the number, and 4 is
	 * the upper-cased name used only by the search filter.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only columns 1 and 4 are editable. Column 4 has zero width, so in practice only the
			// checkbox can be edited.
			int[] aColomnsReadOnly = { 0, 2, 3 };
			for (int i = 0; i < aColomnsReadOnly.length; i++) {
				if (column == aColomnsReadOnly[i])
					return false;
			}
			return true;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
			// Boolean makes JTable draw column 1 as a checkbox.
			case 1:
				return Boolean.class;
			default:
				return Object.class;
			}
		}
	};
	private JTable Tablem = new JTable(model); // список магазинов
	private JScrollPane Scroll = new JScrollPane(Tablem); // скроллинг
	private JButton BOk = new JButton("Выполнить"); // выполнить
	private JButton BCancel = new JButton("Отменить"); // отмена
	private JButton BAll = new JButton("Выделить все"); // выделить все
	private JButton BNo = new JButton("Отменить все"); // отменить выделение
														// для всех
	private JLabel lblFind = new JLabel("Поиск:"); // метка для поле ввода поиска
	private JTextField tfFind = new JTextField(); // поле ввода поиска
	private JButton btFind = new JButton("Найти"); // кнопка "найти"

	/* Переменные для хранения информации */
	public int iCount = 0; // количество магазинов доступных
	public int iCountLocal = 0; // количество локальных
	public int iCountNotLocal = 0; // количество не локальных
	String iMasShop = null; // строка с идентификаторами магазинов
	String iMasShop2 = null; // строка с идентификаторами и наименованиями магазинов
	String iMasShopM = null; // строка с номерами магазинов
	String sResShop = ""; // наименование выбранного магазина
	int iResShop = -1; // краткий идентификатор выбранного магазина
	int itype = 1; // 1 - получить список всех доступных АЗС, 2 - сгруппировать
					// АЗС
	String stFullAzsList = ""; // полный список АЗС
	boolean bRef = false; // признак обновления отметок в модели
	boolean pOne = false; // выбор одного магазина или нескольких
	int dicttype = -1; // тип справочника
	private InputMap im;
	private KeyStroke key;
	private Action tabAction;
	final TableRowSorter<TableModel> sorter;
	boolean refresh = false;
	String sgroup = "";
	String spath = "";
	public boolean markAll = false;

	/* Конструктор */
	public frmShopNum(frmLogo Main, Window owner) {
		Dimension dModal = new Dimension(400, 600); // размер окна

		/* Передаюстя параметры данной программы */
		conn = Main.conn;
		log = Main.log;
		iuser = Main.iUserNum;

		/* Конструирование диалогового окна */
		JDDialog = new JDialog(owner, "Список АЗС", Dialog.ModalityType.DOCUMENT_MODAL);

		JDDialog.setSize(dModal);
		// Centres the dialog on its owner. For example, owner x=100 and width 800 give
		// 100+400-200=300.
		JDDialog.setLocation(owner.getX() + owner.getWidth() / 2 - (int) dModal.getWidth() / 2,
				owner.getY() + owner.getHeight() / 2 - (int) dModal.getHeight() / 2);
		JDDialog.setResizable(false); // запрет на изменение размера

		/* Корректировка свойств таблицы */
		TableColumn column = null;
		// Columns 0, 3 and 4 get zero width. This hides them while keeping their values in the
		// model for the result strings and the filter.
		column = Tablem.getColumnModel().getColumn(0);
		column.setMaxWidth(0);
		column.setMinWidth(0);
		column.setPreferredWidth(0);

		column = Tablem.getColumnModel().getColumn(1);
		column.setPreferredWidth(50);

		column = Tablem.getColumnModel().getColumn(2);
		column.setPreferredWidth(150);

		column = Tablem.getColumnModel().getColumn(3);
		column.setMaxWidth(0);
		column.setMinWidth(0);
		column.setPreferredWidth(0);

		column = Tablem.getColumnModel().getColumn(4);
		column.setMaxWidth(0);
		column.setMinWidth(0);
		column.setPreferredWidth(0);

		// kl is a field initializer, so it is already set when the constructor body runs. It is
		// attached to several components so Esc works wherever focus is.
		Tablem.addKeyListener(kl); // обработчик нажатия клавиш
		Tablem.setAutoCreateRowSorter(true); // сортировка списка

		/* Корректировкая свояств кнопок */
		BOk.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));
		BAll.setMargin(new Insets(1, 1, 1, 1));
		BNo.setMargin(new Insets(1, 1, 1, 1));

		/* Создание диалогового окна и добавление элементов */
		FormLayout frmLayout = new FormLayout(
				"5px, 50px, fill:50px:grow(1),5px,fill:100px:grow(1),5px,fill:50px:grow(1), 50px,5px",
				"5px,20px,5px,1px:grow(1),5px, 20px,5px, 20px, 5px");
		JDDialog.setLayout(frmLayout);

		Scroll.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				Tablem.requestFocus();
			}

			@Override
			public void focusLost(FocusEvent e) {

			}
		});

		// Переход на "Отмена" по TAB
		im = Tablem.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
		tabAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BCancel.requestFocus();
			}
		};
		// im.get(key) is the action key already bound to TAB, so remapping it in the action map
		// makes TAB move focus to Cancel.
		Tablem.getActionMap().put(im.get(key), tabAction);

		// Нажатие "Выполнить" по Enter
		im = Tablem.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		tabAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i = 0;
				iMasShop = "ARRAY[";
				iMasShop2 = "";
				iMasShopM = "ARRAY[";
				for (int k = 0; k < iCount; k++) {
					// Walks model rows in model order, not view order, so checked rows hidden by
					// the search filter are still collected. If several rows are checked, the last
					// one checked sets iResShop and sShop.
					if (model.getValueAt(k, 1).toString() == "true") {
						iMasShop = iMasShop + model.getValueAt(k, 0) + ",";
						iMasShop2 = iMasShop2 + model.getValueAt(k, 0) + "-"
								+ model.getValueAt(k, 2).toString().replace("-", "").replace(",", "") + ",";
						iMasShopM = iMasShopM + model.getValueAt(k, 3) + ",";
						if (itype == 1) {
							iResShop = func.StrToInt(model.getValueAt(k, 0).toString());
							sResShop = model.getValueAt(k, 2).toString();
						} else {
							iResShop = func.StrToInt(model.getValueAt(k, 3).toString());
							sResShop = model.getValueAt(k, 2).toString();
						}
						i++;
					}
				}
				// Drops the trailing comma, giving for example "ARRAY[12,15]". iMasShop2 gets
				// pairs like "12-Name,15-Other"; dashes and commas are stripped from names so the
				// pairs can be split again.
				iMasShop = iMasShop.substring(0, iMasShop.length() - 1) + "]";
				if (iMasShop2.length() > 0)
					iMasShop2 = iMasShop2.substring(0, iMasShop2.length() - 1);
				iMasShopM = iMasShopM.substring(0, iMasShopM.length() - 1) + "]";
				// The dialog stays open until at least one row is checked. Hiding it unblocks the
				// modal Show* call that opened it.
				if (i == 0)
					JOptionPane.showMessageDialog(null, "Не выбран ни один магазин.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				else
					JDDialog.setVisible(false);
			}
		};
		Tablem.getActionMap().put(im.get(key), tabAction);

		// Изменение переключателя "Использовать" по Space
		im = Tablem.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
		tabAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// In single-choice mode Space only checks the row, and the model listener unchecks
				// the rest. Otherwise it toggles the row. The view row is converted because the
				// table may be sorted or filtered.
				if (pOne) {
					model.setValueAt(true, Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow()), 1);
				} else {
					model.setValueAt(
							new Boolean(!new Boolean(model.getValueAt(
									Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow()), 1)
									.toString())),
							Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow()), 1);
				}
			}
		};
		Tablem.getActionMap().put(im.get(key), tabAction);

		Tablem.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selects the first row on focus so that Space and Enter have a row to act on.
				if (Tablem.getRowCount() > 0 && Tablem.getSelectedRow() == -1) {
					Tablem.setRowSelectionInterval(0, 0);
				}
				Tablem.repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				Tablem.repaint();
			}
		});

		// Replaces the sorter created by setAutoCreateRowSorter, so the search filter and all
		// convertRowIndexToModel calls use this one.
		sorter = new TableRowSorter<TableModel>(model);
		Tablem.setRowSorter(sorter);

		/* Обработчики событий на кнопках */

		/* Выполнить */
		BOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = 0;
				iMasShop = "ARRAY[";
				iMasShop2 = "";
				iMasShopM = "ARRAY[";
				for (int k = 0; k < iCount; k++) {
					// Same collection as the Enter action. With itype 1, iResShop takes the
					// identifier (column 0); otherwise it takes the number (column 3).
					if (model.getValueAt(k, 1).toString() == "true") {
						iMasShop = iMasShop + model.getValueAt(k, 0) + ",";
						iMasShop2 = iMasShop2 + model.getValueAt(k, 0) + "-"
								+ model.getValueAt(k, 2).toString().replace("-", "").replace(",", "") + ",";
						iMasShopM = iMasShopM + model.getValueAt(k, 3) + ",";
						if (itype == 1) {
							iResShop = func.StrToInt(model.getValueAt(k, 0).toString());
							sResShop = model.getValueAt(k, 2).toString();
						} else {
							iResShop = func.StrToInt(model.getValueAt(k, 3).toString());
							sResShop = model.getValueAt(k, 2).toString();
						}
						i++;
					}
				}
				iMasShop = iMasShop.substring(0, iMasShop.length() - 1) + "]";
				if (iMasShop2.length() > 0)
					iMasShop2 = iMasShop2.substring(0, iMasShop2.length() - 1);
				iMasShopM = iMasShopM.substring(0, iMasShopM.length() - 1) + "]";
				if (i == 0)
					JOptionPane.showMessageDialog(null, "Не выбран ни один магазин.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				else
					JDDialog.setVisible(false);
			}
		});
		BOk.addKeyListener(kl); // обработчик нажатий на клавиши

		/* Отмена */
		BCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel, the close box and Esc all reset the results to null and -1, so callers
				// can tell a cancel from a choice.
				iMasShop = null;
				iMasShop2 = null;
				iMasShopM = null;
				iResShop = -1;
				JDDialog.setVisible(false);
			}
		});
		BCancel.addKeyListener(kl);

		/* Изменение данных в моделе */
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// The bRef guard stops recursion, because each setValueAt below fires this
				// listener again. The refresh guard skips the rows removed and added by
				// get_list_shop. In single-choice mode, only the model row under the selected view
				// row stays checked.
				if (pOne && !bRef && !refresh) {
					bRef = true;
					for (int i = 0; i < iCount; i++)
						if (i != Tablem.getRowSorter().convertRowIndexToModel(Tablem.getSelectedRow()))
							model.setValueAt(false, i, 1);
					bRef = false;
				}
			}
		});

		BAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < iCount; i++)
					model.setValueAt(true, i, 1);
			}
		});
		BAll.addKeyListener(kl);

		/* Отменить все */
		BNo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < iCount; i++)
					model.setValueAt(false, i, 1);
			}
		});
		BNo.addKeyListener(kl);

		/* Нажатие на кнопку крестик */
		JDDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JDDialog.addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent arg0) {

			}

			@Override
			public void windowClosed(WindowEvent arg0) {

			}

			@Override
			public void windowClosing(WindowEvent arg0) {
				iMasShop = null;
				iMasShop2 = null;
				iMasShopM = null;
				iResShop = -1;
				JDDialog.setVisible(false);
			}

			@Override
			public void windowDeactivated(WindowEvent arg0) {

			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {

			}

			@Override
			public void windowIconified(WindowEvent arg0) {

			}

			@Override
			public void windowOpened(WindowEvent arg0) {

			}

		});
		JDDialog.addKeyListener(kl);

		/* Кнопка "Найти" */
		btFind.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rowfilter(tfFind.getText(), sorter);
			}
		});

		/* Событие нажатия на клавишу в поле ввода поиска */
		tfFind.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					rowfilter(tfFind.getText(), sorter);
			}
		});

		JDDialog.add(Scroll, new CellConstraints(2, 4, 7, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(BOk, new CellConstraints(7, 8, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(BCancel, new CellConstraints(5, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(BAll, new CellConstraints(2, 2, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(BNo, new CellConstraints(5, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(lblFind, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(tfFind, new CellConstraints(3, 6, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(btFind, new CellConstraints(7, 6, 2, 1, CellConstraints.FILL, CellConstraints.FILL));

		// Loads the list with the defaults itype 1, empty sgroup and spath, and dicttype -1. Show,
		// Show2, Show3 and ShowOne show this list, reloading it only after a group list was loaded
		// (Show3 also after another dictionary type).
		get_list_shop();
	}

	/**
	 * Показа окна список АЗС для сгруппированных АЗС
	 * 
	 * @param dicttype
	 *            тип справочника
	 * @return строка с идентификаторами
	 */
	public String ShowGroup(int dicttype) {
		itype = 2;
		this.dicttype = dicttype;
		get_list_shop();
		// Если не найден список доступных магазинов
		if (iCount == 0) {
			return null;
		} else {
			if (iCount == 1) {
				// With exactly one group the dialog is skipped and that group is returned directly.
				return "ARRAY[" + model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 0).toString()
						+ "]";
			} else {
				pOne = false;
				BAll.setVisible(true);
				BNo.setVisible(true);
				// The dialog is DOCUMENT_MODAL, so this call blocks until the dialog is hidden.
				// The fields read next hold the user's result.
				JDDialog.setVisible(true);
				return iMasShop;
			}
		}
	}

	/**
	 * Показа окна список АЗС для сгруппированных АЗС по номеру
	 * 
	 * @param dicttype
	 *            тип справочника
	 * @return строка с номерами
	 */
	public String ShowGroup2(int dicttype) {
		itype = 2;
		this.dicttype = dicttype;
		get_list_shop();
		// Если не найден список доступных магазинов
		if (iCount == 0) {
			return null;
		} else {
			if (iCount == 1) {
				return "ARRAY[" + model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 3).toString()
						+ "]";
			} else {
				pOne = false;
				BAll.setVisible(true);
				BNo.setVisible(true);
				JDDialog.setVisible(true);
				return iMasShopM;
			}
		}
	}

	/**
	 * Показать окно со списком АЗС
	 * 
	 * @return строка с идентификаторами АЗС
	 */
	public String Show() {
		reload_list_shop(this.dicttype);
		// Если не найден список доступных магазинов
		if (iCount == 0) {
			return null;
		} else {
			if (iCount == 1) {
				return "ARRAY[" + model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 0).toString()
						+ "]";
			} else {
				pOne = false;
				BAll.setVisible(true);
				BNo.setVisible(true);
				JDDialog.setVisible(true);
				return iMasShop;
			}
		}
	}

	/**
	 * Показать окно со списком АЗС (3)
	 * 
	 * @param dicttype
	 *            тип справочника
	 * @return строка с идентификаторами АЗС
	 */
	public String Show3(int dicttype) {
		reload_list_shop(dicttype);
		// Если не найден список доступных магазинов
		if (iCount == 0) {
			return null;
		} else {
			if (iCount == 1) {
				return "ARRAY[" + model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 0).toString()
						+ "]";
			} else {
				pOne = false;
				BAll.setVisible(true);
				BNo.setVisible(true);
				JDDialog.setVisible(true);
				return iMasShop;
			}
		}
	}

	/**
	 * Показать окно со списком АЗС из одной группы
	 * 
	 * @param sgroup
	 *            наименование группы
	 * @param spath
	 *            фильтр по дереву
	 * @return строка с идентификаторами АЗС
	 */
	public String ShowInOneGroup(String sgroup, String spath) {
		// Если не найден список доступных магазинов
		if (iCount == 0) {
			return null;
		} else {
			if (iCount == 1) {
				return "ARRAY[" + model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 0).toString()
						+ "]";
			} else {
				itype = 1;
				this.sgroup = sgroup;
				this.spath = spath;
				pOne = false;
				get_list_shop();
				BAll.setVisible(true);
				BNo.setVisible(true);
				JDDialog.setVisible(true);
				return iMasShop;
			}
		}
	}

	/**
	 * Показать окно со списком АЗС, результат в виде пар
	 * "идентификатор-наименование" через запятую
	 * 
	 * @return строка с идентификаторами и наименованиями АЗС
	 */
	public String Show2() {
		reload_list_shop(this.dicttype);
		// Если не найден список доступных магазинов
		if (iCount == 0) {
			return null;
		} else {
			if (iCount == 1) {
				return model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 0).toString() + "-"
						+ model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 2).toString()
								.replace("-", "").replace(",", "");
			} else {
				pOne = false;
				// Cleared before showing. After a cancel it is null instead.
				iMasShop2 = "";
				BAll.setVisible(true);
				BNo.setVisible(true);
				JDDialog.setVisible(true);
				return iMasShop2;
			}
		}
	}

	/**
	 * Список АЗС, который разделен '
	 * 
	 * @return строка с формированным списком
	 */
	public String ShowAZSList() {
		String res = "";

		reload_list_shop(this.dicttype);

		for (int i = 0; i < iCount; i++)
			res += model.getValueAt(i, 3) + ":" + model.getValueAt(i, 2) + "'";

		if (res.length() > 0)
			res = res.substring(0, res.length() - 1);

		return res;
	}

	/**
	 * Список АЗС в группе, который разделен '
	 * 
	 * @return строка с формированным списком
	 */
	public String ShowGrpList() {
		String res = "";

		itype = 2;
		get_list_shop();
		for (int i = 0; i < iCount; i++)
			res += model.getValueAt(i, 3) + ":" + model.getValueAt(i, 2) + "'";

		if (res.length() > 0)
			res = res.substring(0, res.length() - 1);

		return res;
	}

	/**
	 * Показать группу, которую можно выбрать только одну
	 * 
	 * @param dicttype
	 *            номер справочника
	 * @return выбранный идентификатор
	 */
	public int ShowGroupOne(int dicttype) {
		itype = 2;
		this.dicttype = dicttype;
		get_list_shop();
		// Если не найден список доступных магазинов
		if (iCount == 0) {
			return -1;
		} else {
			if (iCount == 1) {
				// A single group returns its number (column 3), matching what itype 2 selection
				// returns.
				return func.StrToInt(model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 3).toString());
			} else {
				pOne = true;
				BAll.setVisible(false);
				BNo.setVisible(false);
				JDDialog.setVisible(true);
				return iResShop;
			}
		}
	}

	/**
	 * Показать АЗС, в котором можно выбрать только одну
	 * 
	 * @return выбранный идентификатор
	 */
	public int ShowOne() {
		reload_list_shop(this.dicttype);
		// Если не найден список доступных магазинов
		if (iCount == 0) {
			return -1;
		} else {
			if (iCount == 1) {
				return func.StrToInt(model.getValueAt(Tablem.getRowSorter().convertRowIndexToModel(0), 0).toString());
			} else {
				pOne = true;
				BAll.setVisible(false);
				BNo.setVisible(false);
				JDDialog.setVisible(true);
				return iResShop;
			}
		}
	}

	/**
	 * Экранирование одинарных кавычек для подстановки в строковый литерал SQL
	 */
	private static String sqlQuote(String value) {
		// Doubles single quotes, for example it's becomes it''s. Null input gives null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Снова загружает список АЗС, если загружен список групп или список другого типа справочника
	 */
	private void reload_list_shop(int dicttype) {
		if (itype != 1 || this.dicttype != dicttype) {
			itype = 1;
			this.dicttype = dicttype;
			get_list_shop();
		}
	}

	/**
	 * Краткое описание метода get_list_shop(): получает список доступных АЗС
	 */
	void get_list_shop() {
		// Идентефикатор магазина, тип, Название магазина, номер магазина
		refresh = true;
		int i = 0;
		stFullAzsList = "";
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		iCountLocal = 0;
		iCountNotLocal = 0;
		String stmp = "";
		if (itype == 2) {
			// Dictionary types 2, 4 and 9 read from sf_get_shop_list_dict, and the rest from
			// sf_get_shop_list.
			if (dicttype == 2 || dicttype == 4 || dicttype == 9) {
				stmp = "SELECT id_o, type_o, title_o, id_num_o, upper(title_o)  FROM sf_get_shop_list_dict( "
						+ String.valueOf(iuser) + ", " + String.valueOf(itype) + ", " + String.valueOf(dicttype)
						+ ") ORDER BY title_o";
			} else {
				stmp = "SELECT id_o, type_o, title_o, id_num_o, upper(title_o)  FROM sf_get_shop_list( "
						+ String.valueOf(iuser) + ", " + String.valueOf(itype) + ") ORDER BY title_o";
			}
		} else {
			if (sgroup.equals("")) {
				if (dicttype == 2 || dicttype == 4 || dicttype == 9) {
					stmp = "SELECT id_o, type_o, title_o, id_num_o, upper(title_o)  FROM sf_get_shop_list_dict( "
							+ String.valueOf(iuser) + ", " + String.valueOf(itype) + ", " + String.valueOf(dicttype)
							+ ") WHERE (sf_get_azsid(id_o::integer) LIKE '" + sqlQuote(spath) + "-%' OR '"
							+ sqlQuote(spath) + "'='') ORDER BY title_o";
				} else {
					stmp = "SELECT id_o, type_o, title_o, id_num_o, upper(title_o)  FROM sf_get_shop_list( "
							+ String.valueOf(iuser) + ", " + String.valueOf(itype)
							+ ") WHERE (sf_get_azsid(id_o::integer) LIKE '" + sqlQuote(spath) + "-%' OR '"
							+ sqlQuote(spath) + "'='') ORDER BY title_o";
				}
			} else { // Если нужно показать магазины только из одной группы

				if (dicttype == 2 || dicttype == 4 || dicttype == 9) {
					stmp = "SELECT id_o, type_o, title_o, id_num_o, upper(title_o)  FROM sf_get_shop_list_dict( "
							+ String.valueOf(iuser) + ", " + String.valueOf(itype) + ", " + String.valueOf(dicttype)
							+ ") WHERE id_o IN (SELECT unnest(t) FROM (SELECT (string_to_array(id_o,',')) as t FROM sf_get_shop_list_dict( "
							+ String.valueOf(iuser) + ", 2, 4) WHERE title_o='" + sqlQuote(sgroup)
							+ "' LIMIT 1) as m) AND (sf_get_azsid(id_o::integer) LIKE '" + sqlQuote(spath) + "-%' OR '"
							+ sqlQuote(spath) + "'='') ORDER BY title_o";
				} else {
					stmp = "SELECT id_o, type_o, title_o, id_num_o, upper(title_o)  FROM sf_get_shop_list( "
							+ String.valueOf(iuser) + ", " + String.valueOf(itype)
							+ ") WHERE id_o IN (SELECT unnest(t) FROM (SELECT (string_to_array(id_o,',')) as t FROM sf_get_shop_list_dict( "
							+ String.valueOf(iuser) + ", 2, 4) WHERE title_o='" + sqlQuote(sgroup)
							+ "' LIMIT 1) as m) AND (sf_get_azsid(id_o::integer) LIKE '" + sqlQuote(spath) + "-%' OR '"
							+ sqlQuote(spath) + "'='') ORDER BY title_o";
				}
			}

		}

		try {
			rs = conn.QueryAsk(stmp);
			while (rs.next()) {
				// type_o 0 counts as local, and any other value as not local.
				if (rs.getInt(2) == 0)
					iCountLocal++;
				else
					iCountNotLocal++;
				// markAll sets the initial checkbox state. upper(title_o) fills hidden column 4
				// for the search.
				model.addRow(new Object[] { rs.getString(1), new Boolean(markAll), rs.getString(3), rs.getString(4),
						rs.getString(5) });
				if (stFullAzsList.length() > 0) {
					stFullAzsList += ",";
				}
				stFullAzsList += rs.getString(1) + "-" + rs.getString(3).replace("-", "").replace(",", "") + ")";
				i++;
			}
		} catch (SQLException ex) {
			// On a query error the error is shown and logged, and iCount becomes the number of rows
			// read before it.
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			log.writeErr(ex.getMessage()); // запись в журнал ошибки
		}
		iCount = i;
		refresh = false;
	}

	// Содержит по меньшей мере, 1 локальный магазин
	public boolean hasLocal() {
		return iCountLocal > 0;
	}

	// Содержит по меньшей мере, 1 не локальный магаз
	public boolean hasNotLocal() {
		return iCountNotLocal > 0;
	}

	/**
	 * Метод для возврата строки с полным списком АЗС
	 * 
	 * @return итоговая строка
	 */
	public String getFillAzsList() {
		return stFullAzsList;
	}

	/**
	 * Возвращает наименование выбранной АЗС
	 * 
	 * @return наименование выбранной АЗС
	 */
	public String getName() {
		return sResShop;
	}

	/**
	 * Фильтрация списка АЗС по наименованию (регулярное выражение без учета
	 * регистра)
	 * 
	 * @param text
	 *            искомая строка
	 * @param sorter
	 *            сортировщик таблицы, которому устанавливается фильтр
	 */
	private void rowfilter(String text, TableRowSorter<TableModel> sorter) {
		RowFilter<TableModel, Object> rf = null;
		List<RowFilter<TableModel, Object>> filters = new ArrayList<RowFilter<TableModel, Object>>();
		// Upper-casing makes the search match the upper-cased name column regardless of the case
		// typed. An empty text matches every row.
		text = text.toUpperCase();
		try {
			// regexFilter matches when the pattern is found anywhere in the value.
			filters.add(RowFilter.regexFilter(text, 4));

			rf = RowFilter.<TableModel, Object> andFilter(filters);
		} catch (PatternSyntaxException e) {
			// An invalid pattern keeps the previous filter.
			return;
		}
		sorter.setRowFilter(rf);
	}

	/* Обработчики клавиши Esc */
	KeyListener kl = new KeyListener() {
		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				iMasShop = null;
				iMasShop2 = null;
				iMasShopM = null;
				iResShop = -1;
				JDDialog.setVisible(false);
			}
		}
	};
}
