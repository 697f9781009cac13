package app.ui;

import Datas.Data;
import Datas.DataRecord;

import Stockage.SGBD;

import com.toedter.calendar.JDateChooser;

import Langues.Trd;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Window;
import java.sql.Types;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Form built from Data items: a label column, then one control per item, one row each, placed with
 * absolute bounds.
 */
public class DataDialog extends BaseDialog
{
	ImageToggleLabel helpButton;
	private SGBD database;

	public DataDialog(Window frame, SGBD dbConnection)
	{
		super(frame);
		database = dbConnection;
		// All constructors pass through here, so the OK and cancel buttons exist before any fields
		// are bound.
		initActions();
	}

	public DataDialog(Window frame)
	{
		// The cast picks this constructor; a bare null would be ambiguous with (Window, String).
		this(frame, (SGBD)null);
	}

	public DataDialog(Window frame, String title)
	{
		this(frame, (SGBD)null);
		caption = title;
		setTitle(caption);
	}

	@Override
	protected final void initActions()
	{
		okButton = new ImageToggleLabel();
		okButton.setText("OK");
		okButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		okButton.setResourceName("btn");

		cancelButton = new ImageToggleLabel();
		cancelButton.setText("Abandon");
		cancelButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		cancelButton.setResourceName("btn");

		add(okButton);
		add(cancelButton);
		super.initActions();
	}

	/**
	 * this(frame) resolves to the Window constructor, since a Frame is a Window.
	 */
	public DataDialog(Frame frame, String title)
	{
		this(frame);
		caption = title;
		setTitle(caption);
	}

	protected void addData(Data... values)
	{
		DataRecord datas = new DataRecord();
		datas.addAll(Arrays.asList(values));
		// Data labels are translated before the controls are built; the dialog itself is
		// translated once its components are added.
		Trd.getStrApp(datas);
		bindFields(datas);
		Trd.getStrApp(this);
	}

	/**
	 * Layout datas on dialog
	 * @param datas datas to show
	 */
	@Override
	protected void bindFields(DataRecord datas)
	{
		wideSize = 250;
		currentSize=defaultSize;
		FontMetrics fontMetrics = getFontMetrics(getFont());
		int avgCharLength = fontMetrics.charWidth('X');
		int lineheight = fontMetrics.getHeight();
		int yPosition = 5;
		int valuePosition = 50;
		int controlPosition = 10;
		int labelMargin = 5;
		int labelWidth = 0;
		JTextField textfield = new JTextField();
		int borderHeight = textfield.getInsets().top+textfield.getInsets().bottom;

		for (Data field : datas)
		{
			labelWidth = Math.max(labelWidth, fontMetrics.stringWidth(field.getLibelle()));
		}
		// Controls start 15 pixels past the widest label, e.g. a widest label of 80 pixels puts
		// every control at x = 95.
		int valueLength = labelWidth + controlPosition + 5;
		for (Data data : datas)
		{
			// Create labels
			String text;
			if (data.parentData != null)
				text = data.parentData.getLibelle();
			else
				text = data.getLibelle();
			JLabel label = new JLabel(text);
			int edtWidth = data.getMaxLength();
			// Control widths are capped at 80 columns.
			if (edtWidth > 80)
				edtWidth = 80;

			switch (data.getDataType())
			{
					// Boolean field: displays a checkbox
				case Types.BOOLEAN:
				{
					edtWidth = 2;
					JCheckBox checkBox = new JCheckBox();
					checkBox.setBounds(valueLength-4, valuePosition, 20, lineheight+borderHeight);
					add(checkBox);
					bindingGroup.bindField(checkBox, data);
					break;
				}
					// Integer field: show datalist or lookup string, else a text field
				case Types.INTEGER:
				{
					// A lookup map or a parent item turns an integer into a combo; otherwise it is
					// a plain 10-column field.
					if (data.getHashMapLookup()==null&&data.parentData==null)
					{
						edtWidth = 10;
						JTextField textEdit = new JTextField(edtWidth);
						textEdit.setBounds(valueLength, valuePosition, avgCharLength*textEdit.getColumns(), lineheight+borderHeight);
						add(textEdit);
						bindingGroup.bindField(textEdit, data);
						break;
					}
					JComboBox combo = new JComboBox<>();
					int maxw=10;// minimum size
					if (data.parentData!=null)
					{
						maxw=data.parentData.getMaxLength();
					}
					else
					{
						for (String display : data.getHashMapLookup().values())
							maxw = Math.max(maxw, display.length()+4);// margin+scrollbar
					}
					edtWidth = maxw;
					if (edtWidth > 80)
						edtWidth = 80;
					combo.setBounds(valueLength, valuePosition, avgCharLength*edtWidth, lineheight+borderHeight);
					add(combo);
					bindingGroup.bindCombo(combo, data, database);
					break;
				}
					// Date
				case Types.DATE:
				case Types.TIMESTAMP:
				{
					edtWidth=20;
					JDateChooser calendar = new JDateChooser();
					// French shows day first; every other language shows month first.
					if (Trd.trdDesktopApp().locale().getLanguage().equals((new Locale("fr")).getLanguage())) {
						calendar.setDateFormatString("dd/MM/yyyy");
					} else {
						calendar.setDateFormatString("MM/dd/yyyy");
					}
					// The chooser is drawn 12 characters wide, but 20 columns count toward the
					// dialog width.
					calendar.setBounds(valueLength, valuePosition, avgCharLength*12, lineheight+borderHeight);
					add(calendar);
					bindingGroup.bindField(calendar, data);
					break;
				}

				case Types.VARCHAR: // Text
				{
					if (data.getHashMapLookup()!=null)
					{// datalist is present
						JComboBox combo = new JComboBox<>();
						int maxw=10;// minimum size
						for (String display : data.getHashMapLookup().values())
							maxw = Math.max(maxw, display.length()+4);// margin+scrollbar
						edtWidth = maxw;
						if (edtWidth > 80)
							edtWidth = 80;
						combo.setBounds(valueLength, valuePosition, avgCharLength*edtWidth, lineheight+borderHeight);
						add(combo);
						bindingGroup.bindField(combo, data);
					}
					else
					{// no datalist
						JTextField textEdit;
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
						bindingGroup.bindField(textEdit, data);
					}
					break;
				}
				// Other types get only a label, yet they still take a row and join values.
				default:
					break;
			}
			values.add(data);
			label.setBounds(controlPosition, valuePosition+borderHeight/2, avgCharLength*data.getLibelle().length(), lineheight);
			add(label);

			// The dialog width is at least 250 and grows to fit the widest row plus 15 pixels.
			wideSize = Math.max(wideSize, valueLength+(avgCharLength*edtWidth)+15);
			// Row pitch is 5 + line height + border, e.g. 5 + 16 + 4 = 25 pixels; rows start at y
			// = 50.
			valuePosition += yPosition+lineheight+borderHeight;
		}
		// Leaves 55 pixels under the last row for the buttons, which sit 45 pixels above the
		// bottom.
		currentSize = Math.max(currentSize,valuePosition+55);
		setSize(wideSize, currentSize);
		this.setLocationRelativeTo(getParent());
		// Two 100-pixel buttons with a 10-pixel gap, right-aligned; at width 250, OK spans 25–125
		// and cancel spans 135–235.
		okButton.setBounds(wideSize-225, currentSize-45, 100, 25);
		cancelButton.setBounds(wideSize-115, currentSize-45, 100, 25);
		if (helpButton != null)
		{
			this.add(helpButton);
			// At width 370 OK starts at 145, clear of the help button at 5–105.
			if (wideSize < 370)
			{
				wideSize = 370;
				setSize(wideSize, currentSize);
				okButton.setBounds(wideSize-225, currentSize-45, 100, 25);
				cancelButton.setBounds(wideSize-115, currentSize-45, 100, 25);
			}
			helpButton.setBounds(5, currentSize-45, 100, 25);
		}
		// Runs after all controls are added and laid out.
		super.bindFields(datas);
	}
}
