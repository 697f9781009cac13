/*
 * Builds a data-entry dialog from a list of typed fields. addData collects the values, translates
 * them and passes them to initChamps, which lays out one label and one bound control per field
 * using absolute bounds. The control follows the field's SQL type: a checkbox for BOOLEAN, a combo
 * or text field for INTEGER and VARCHAR, and a date chooser for DATE and TIMESTAMP. The dialog
 * then sizes itself from the rows it placed and puts the OK, Abandon and optional help buttons
 * along the bottom edge.
 */
package app.ui;

import Datas.Data;
import Datas.Datas_2;

import IHM.BpRollover;
import IHM.DlgEditDatas;

import Stockage.SGBD;

import com.toedter.calendar.JDateChooser;

import Langues.Trd;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Window;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DataDialog extends DlgEditDatas
{
	/**
	 * Optional button that initChamps places at the bottom-left when it is set; null means the
	 * dialog has no help button.
	 */
	BpRollover helpButton;
	/**
	 * Connection handed only to the INTEGER lookup combo binding; it is null when a constructor
	 * without one was used.
	 */
	private SGBD database;

	public DataDialog(Window frame, SGBD dbConnection)
	{
		super(frame);
		database = dbConnection;
		// The OK and Abandon buttons are created and added here, before super.init runs.
		init();
	}

	public DataDialog(Window frame)
	{
		// The cast selects the SGBD constructor; a bare null would match both the SGBD and the
		// String overloads.
		this(frame, (SGBD)null);
	}

	public DataDialog(Window frame, String title)
	{
		this(frame, (SGBD)null);
		titre = title;
		setTitle(titre);
	}

	@Override
	protected final void init()
	{
		bpOK = new BpRollover();
		bpOK.setText("OK");
		bpOK.setFont(new Font("Tahoma", Font.BOLD, 11));
		bpOK.setRacineNomRessource("btn");

		bpCancel = new BpRollover();
		bpCancel.setText("Abandon");
		bpCancel.setFont(new Font("Tahoma", Font.BOLD, 11));
		bpCancel.setRacineNomRessource("btn");

		add(bpOK);
		add(bpCancel);
		super.init();
	}

	/**
	 * A Frame owner picks this overload over the Window one, with the same effect: no database,
	 * then the stored and window title are set.
	 */
	public DataDialog(Frame frame, String title)
	{
		this(frame);
		titre = title;
		setTitle(titre);
	}

	/**
	 * Translates the field list before layout, then translates the dialog after initChamps so that
	 * the components it added exist when translation runs.
	 */
	protected void addData(Data<?>... values)
	{
		Datas_2 datas = new Datas_2();
		datas.addAll(Arrays.asList(values));
		Trd.traductionDesktopApp(datas);
		initChamps(datas);
		Trd.traductionDesktopApp(this);
	}

	/**
	 * Layout datas on dialog
	 * @param datas datas to show
	 */
	@Override
	protected void initChamps(Datas_2 datas)
	{
		// Width starts at 250 pixels and height at minHeigth; both only grow as rows are placed.
		dlgWidth = 250;
		dlgHeigth=minHeigth;
		FontMetrics fontMetrics = getFontMetrics(getFont());
		// The width of 'X' serves as the average character width, so a control of n columns is
		// drawn n times that wide.
		int avgCharLength = fontMetrics.charWidth('X');
		int lineheight = fontMetrics.getHeight();
		int yPosition = 5;
		int valuePosition = 50;
		int controlPosition = 10;
		int labelMargin = 5;
		int labelWidth = 0;
		JTextField textfield = new JTextField();
		// Top plus bottom insets of a text field, added to each row height so that controls fit
		// with their borders.
		int borderHeight = textfield.getInsets().top+textfield.getInsets().bottom;

		// First pass finds the widest label, using the lookup's label when a lookup is attached,
		// so that every control starts at one common x.
		for (Data field : datas)
		{
			labelWidth = Math.max(labelWidth, fontMetrics.stringWidth(field.dataLookup != null ? field.dataLookup.getLibelle() : field.getLibelle()));
		}
		// Controls start just right of the widest label; for example, labelWidth 120 gives x = 120
		// + 10 + 5 = 135.
		int valueLength = labelWidth + controlPosition + 5;
		for (Data data : datas)
		{
			// Create labels
			String text;
			if (data.dataLookup != null)
				text = data.dataLookup.getLibelle();
			else
				text = data.getLibelle();
			JLabel label = new JLabel(text);
			// Column count for the control, capped at 80; the branches below may replace it.
			int edtWidth = data.getMaxLength();
			if (edtWidth > 80)
				edtWidth = 80;

			// Fields of any other SQL type get no control but still get a label and a row.
			switch (data.getDataType())
			{
					// Boolean field: displays a checkbox
				case Types.BOOLEAN:
				{
					edtWidth = 2;
					JCheckBox checkBox = new JCheckBox();
					// The checkbox sits 4 pixels left of the control column and is 20 pixels wide;
					// edtWidth 2 keeps its share of the dialog width small.
					checkBox.setBounds(valueLength-4, valuePosition, 20, lineheight+borderHeight);
					add(checkBox);
					bindingGroup.bind(checkBox, data);
					break;
				}
					// Integer field: show datalist or lookup string, else a text field
				case Types.INTEGER:
				{
					// With neither a lookup map nor a lookup data, the integer is edited in a
					// 10-column text field.
					if (data.getHashMapLookup()==null&&data.dataLookup==null)
					{
						edtWidth = 10;
						JTextField textEdit = new JTextField(edtWidth);
						textEdit.setBounds(valueLength, valuePosition, avgCharLength*textEdit.getColumns(), lineheight+borderHeight);
						add(textEdit);
						bindingGroup.bind(textEdit, data);
						break;
					}
					JComboBox combo = new JComboBox<>();
					// Combo width in characters is the lookup's max length, or for a map the
					// longest entry plus 4 with a floor of 10; for example, entries of 3 and 12
					// characters give 16.
					int maxw=10;// minimum size
					if (data.dataLookup!=null)
					{
						maxw=data.dataLookup.getMaxLength();
					}
					else
					{
						for (String display : (Collection<String>) data.getHashMapLookup().values())
							maxw = Math.max(maxw, display.length()+4);// margin+scrollbar
					}
					edtWidth = maxw;
					if (edtWidth > 80)
						edtWidth = 80;
					combo.setBounds(valueLength, valuePosition, avgCharLength*edtWidth, lineheight+borderHeight);
					add(combo);
					// Only this binding receives the database connection, which may be null.
					bindingGroup.bind(combo, data, database);
					break;
				}
					// Date
				case Types.DATE:
				case Types.TIMESTAMP:
				{
					edtWidth=20;
					JDateChooser calendar = new JDateChooser();
					// A French locale gets day-first dates; every other language gets month-first.
					if (Trd.trdDesktopApp().locale().getLanguage().equals((new Locale("fr")).getLanguage())) {
						calendar.setDateFormatString("dd/MM/yyyy");
					} else {
						calendar.setDateFormatString("MM/dd/yyyy");
					}
					// The chooser is drawn 12 characters wide, while edtWidth 20 set above is what
					// widens the dialog.
					calendar.setBounds(valueLength, valuePosition, avgCharLength*12, lineheight+borderHeight);
					add(calendar);
					bindingGroup.bind(calendar, data);
					break;
				}

				case Types.VARCHAR: // Text
				{
					// A VARCHAR with a lookup map becomes a combo sized like the integer one but
					// bound without the database.
					if (data.getHashMapLookup()!=null)
					{// datalist is present
						JComboBox combo = new JComboBox<>();
						int maxw=10;// minimum size
						for (String display : (Collection<String>) data.getHashMapLookup().values())
							maxw = Math.max(maxw, display.length()+4);// margin+scrollbar
						edtWidth = maxw;
						if (edtWidth > 80)
							edtWidth = 80;
						combo.setBounds(valueLength, valuePosition, avgCharLength*edtWidth, lineheight+borderHeight);
						add(combo);
						bindingGroup.bind(combo, data);
					}
					else
					{// no datalist
						JTextField textEdit;
						// Password fields mask their input; otherwise both kinds are sized from
						// the field's capped max length.
						if (data.isPassword())
						{
							textEdit = new JPasswordField(edtWidth);
						}
						else
						{
							textEdit = new JTextField(edtWidth);
						}
						textEdit.setBounds(valueLength, valuePosition, avgCharLength*textEdit.getColumns(), lineheight+borderHeight);
						add(textEdit);
						bindingGroup.bind(textEdit, data);
					}
					break;
				}
				default:
					break;
			}
			listeChamps.add(data);
			// The label is shifted down by half the border height to line up with the control, and
			// its width is estimated from its character count.
			label.setBounds(controlPosition, valuePosition+borderHeight/2, avgCharLength*text.length(), lineheight);
			add(label);

			// The dialog width covers the widest row: control x plus the control width plus 15.
			dlgWidth = Math.max(dlgWidth, valueLength+(avgCharLength*edtWidth)+15);
			// Each row advances by a 5-pixel gap plus line and border height; for example, height
			// 16 and border 4 give 25 pixels per row.
			valuePosition += yPosition+lineheight+borderHeight;
		}
		// The 55 extra pixels leave room for the button row, which is drawn 45 pixels above the
		// bottom edge.
		dlgHeigth = Math.max(dlgHeigth,valuePosition+55);
		setSize(dlgWidth, dlgHeigth);
		this.setLocationRelativeTo(getParent());
		// OK and Abandon are 100 by 25 pixels, anchored bottom-right, with Abandon 15 pixels from
		// the right edge.
		bpOK.setBounds(dlgWidth-225, dlgHeigth-45, 100, 25);
		bpCancel.setBounds(dlgWidth-115, dlgHeigth-45, 100, 25);
		// A help button goes bottom-left; the dialog is widened to at least 370 pixels so it
		// clears OK at x 145, and both buttons are placed again.
		if (helpButton != null)
		{
			this.add(helpButton);
			if (dlgWidth < 370)
			{
				dlgWidth = 370;
				setSize(dlgWidth, dlgHeigth);
				bpOK.setBounds(dlgWidth-225, dlgHeigth-45, 100, 25);
				bpCancel.setBounds(dlgWidth-115, dlgHeigth-45, 100, 25);
			}
			helpButton.setBounds(5, dlgHeigth-45, 100, 25);
		}
		super.initChamps(datas);
	}
}
