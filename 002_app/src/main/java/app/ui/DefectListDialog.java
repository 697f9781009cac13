/*
 * Shows a list of text items in a one-column table with no header, as a dialog that the close
 * button or the Escape key hides. The constructor builds the components, fills the table with one
 * row per item, and then sizes the window to fit. Closing with the window's own close box disposes
 * the dialog. The close button and Escape only hide it, so the caller can still use the dialog
 * object afterwards.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import IHM.BpRollover;
import IHM.DataGrid;
import IHM.DlgEditDatas;
import Langues.Trd;

public class DefectListDialog extends DlgEditDatas {

	/**
	 * initLayout must run first because it creates defectTable and installs the DefaultTableModel
	 * that the cast below relies on. The title is set before Trd.traductionDesktopApp is applied
	 * to the whole dialog. An empty list leaves the table with no rows.
	 */
	public DefectListDialog(Frame owner, List<String> items) {
		super(owner);
		initLayout();
		setLocationRelativeTo(owner);
		setTitle(Trd.getStrApp("Liste des défauts à corriger"));
		Trd.traductionDesktopApp(this);
		DefaultTableModel model = (DefaultTableModel)defectTable.getModel();
		int i = 1;
		// One array is reused for every row, because DefaultTableModel.addRow copies its elements
		// into a new row vector.
		Object[] rowData = new Object[1];
		for (String item : items) {
			rowData[0] = item;
			model.addRow(rowData);
		}
		defectTable.setHeaderVisible(false);
		// Packing again after the rows are added lets the dialog take the table's 800x400
		// preferred viewport into account.
		pack();

		registerKeys();
	}

	private BpRollover closeButton;
	private DataGrid defectTable;
	private JScrollPane scrollPane;

	/**
	 * The model starts with a single placeholder column, "Title 1". The constructor hides its
	 * header, so that label is never shown.
	 */
	private void initLayout() {

		closeButton = new BpRollover();
		scrollPane = new JScrollPane();
		defectTable = new DataGrid();

		// Only the window's own close box disposes the dialog. The button and the Escape key call
		// setVisible(false) instead.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		setMinimumSize(new Dimension(260, 170));

		closeButton.setText("Fermer");
		closeButton.setFont(new Font("Tahoma", 1, 11));
		closeButton.setIconTextGap(0);
		closeButton.setRacineNomRessource("btn");

		// The handler is tied to the mouse press, not to an action event, so the dialog hides as
		// soon as the button goes down.
		closeButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				onCloseClicked(evt);
			}
		});

		defectTable
				.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Title 1" }));
		defectTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		defectTable.setPreferredScrollableViewportSize(new Dimension(800, 400));
		// Filling the viewport height lets the table area stretch to the scroll pane even when
		// there are only a few rows.
		defectTable.setFillsViewportHeight(true);
		defectTable.setRowHeight(15);
		defectTable.setRowMargin(2);
		scrollPane.setViewportView(defectTable);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The scroll pane spans the full width. The close button is pushed to the right by a gap
		// that can stretch from 0 upwards.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												Alignment.TRAILING).addComponent(
												scrollPane).addGroup(
												layout.createSequentialGroup()
														.addGap(0, 609,
																Short.MAX_VALUE)
														.addComponent(
																closeButton,
																GroupLayout.PREFERRED_SIZE,
																84,
																GroupLayout.PREFERRED_SIZE)))
								.addContainerGap()));
		// The top gap can grow without limit, so any extra height goes above the 398-pixel scroll
		// pane and the button stays near the bottom edge.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap(44, Short.MAX_VALUE)
								.addComponent(scrollPane,
										GroupLayout.PREFERRED_SIZE, 398,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(closeButton,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addGap(11, 11, 11)));
		pack();
	}

	private void onCloseClicked(MouseEvent evt) {
		setVisible(false);
	}

	// Enregistrer la touche Esc (fermeture fenetre)
	private void registerKeys() {
		// IME-Echap : Ferme la fenetre
		getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
		// The "Cancel" key name links this action to the Escape stroke put in the input map just
		// above.
		getRootPane().getActionMap().put("Cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
	}

}
