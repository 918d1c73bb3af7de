/*
 * Keeps the chosen codes in value and the visible text in the field. The "..." button runs choose,
 * which loads the query rows into a table with checkboxes and pre-checks the codes already in
 * value. On OK it rewrites both value and text; on cancel or a query error it leaves them
 * unchanged.
 */
package com.selbetor.OilPriceChanger.mycomp.Chooser;

import com.selbetor.connect.ConnectDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Выбор набора кодов из справочника: текст только для чтения и кнопка "...", открывающая список с
 * отметками. Значение - "ARRAY[1,3]" отмеченных кодов или "null" (все), так что его можно
 * подставить в запрос с приведением ::integer[].
 */
public class myChoosePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private ConnectDB conn;
	private String query; // запрос списка: код, наименование
	private String allText; // текст для значения "null"
	private String title; // заголовок окна выбора
	/**
	 * Starts as "null", and the clear call in the constructor also sets the text to allText.
	 */
	private String value = "null";
	private JTextField field = new JTextField();
	private JButton btn = new JButton("...");

	/**
	 * Package-private, so only subclasses in this package supply the query. The query must return
	 * the code in column 1 and the name in column 2.
	 */
	myChoosePanel(ConnectDB conn, String query, String allText, String title) {
		this.conn = conn;
		this.query = query;
		this.allText = allText;
		this.title = title;
		setLayout(new BorderLayout());
		field.setEditable(false);
		btn.setMargin(new Insets(1, 3, 1, 3));
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
		add(field, BorderLayout.CENTER);
		add(btn, BorderLayout.EAST);
		clear();
	}

	// все значения
	public void clear() {
		settext("null", allText);
	}

	public void settext(String value, String text) {
		this.value = value;
		field.setText(text);
	}

	public String gettext() {
		return value;
	}

	private void choose() {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "", "Код", "Наименование" }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return column == 0;
			}

			public Class<?> getColumnClass(int column) {
				return column == 0 ? Boolean.class : Object.class;
			}
		};
		// Keeps only the digits and commas of value. "ARRAY[1,3]" gives ["1","3"], while "null"
		// gives [""], so nothing is checked. Codes are compared as strings taken from
		// rs.getString(1).
		List<String> checked = Arrays.asList(value.replaceAll("[^0-9,]", "").split(","));
		try {
			ResultSet rs = conn.QueryAsk(query);
			while (rs.next())
				model.addRow(new Object[] { checked.contains(rs.getString(1)), rs.getString(1), rs.getString(2) });
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JTable table = new JTable(model);
		table.getColumnModel().getColumn(0).setMaxWidth(30);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(350, 200));
		if (JOptionPane.showConfirmDialog(this, scroll, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		// A checkbox still being edited when OK is pressed is committed here; otherwise its last
		// click would not reach the model.
		if (table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();
		String ids = "";
		// Builds the code list in table order: if rows with codes 1 and 3 are checked, the result
		// is "1,3", stored as "ARRAY[1,3]" and shown as "1,3".
		for (int i = 0; i < model.getRowCount(); i++)
			if (Boolean.TRUE.equals(model.getValueAt(i, 0)))
				ids += (ids.length() > 0 ? "," : "") + model.getValueAt(i, 1);
		// ничего не отмечено - все значения
		if (ids.length() == 0)
			clear();
		else
			settext("ARRAY[" + ids + "]", ids);
	}
}
