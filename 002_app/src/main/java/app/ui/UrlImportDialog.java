package app.ui;

import Langues.Trd;

import mail.WebUtils;

import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Asks for a web page URL and returns it only when the user accepts.
 */
public class UrlImportDialog extends BaseDialog
{
	public UrlImportDialog(Window frame)
	{
		super(frame);
		initLayout();
		initActions();
	}

	@Override
	protected final void initActions()
	{
		// The binding group is initialised here and again before every show.
		bindingGroup.init();
		// Import and cancel are registered as the base dialog's OK and cancel before
		// super.initActions.
		okButton = importButton;
		cancelButton = cancelButton3;
		setTitle(Trd.getStrApp("Import URL"));
		super.initActions();
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Returns null when cancelled; otherwise returns the text as normalised by checkInput.
	 */
	String showAndGetUrl()
	{
		String url = null;
		bindingGroup.init();
		setVisible(true);
		if (isAccepted())
		{
			url = urlField.getText();
		}
		return url;
	}

	@Override
	protected boolean checkInput()
	{
		// The normalised URL is written back into the field, so it is what gets validated, shown
		// in the error and returned.
		urlField.setText(WebUtils.normalizeUrl(urlField.getText()));
		// The base check's result is ignored; only URL validity decides acceptance.
		super.checkInput();
		boolean accept = WebUtils.isUrlValid(urlField.getText());
		if (!accept)
		{
			MessageDialog.showDialog(this, Trd.getStrAppFormat("URL%sInconnu", urlField.getText()));
		}
		return accept;
	}

	private void initLayout()
	{
		urlLabel = new javax.swing.JLabel();
		cancelButton3 = new ImageToggleLabel();
		urlField = new javax.swing.JTextField();
		importButton = new ImageToggleLabel();

		urlLabel.setText("URL page web");

		cancelButton3.setText("Abandon");
		cancelButton3.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		cancelButton3.setIconTextGap(0);
		cancelButton3.setResourceName("btn");

		importButton.setText("Import");
		importButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		importButton.setIconTextGap(0);
		importButton.setResourceName("btn");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addGroup(layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(importButton, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cancelButton3, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
										.addGroup(layout.createSequentialGroup()
												.addComponent(urlLabel)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
												.addComponent(urlField, GroupLayout.PREFERRED_SIZE, 551, GroupLayout.PREFERRED_SIZE)))
												.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap(40, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(urlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(urlLabel))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(cancelButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(importButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addContainerGap())
				);

		pack();
	}

	// Variables declaration - do not modify
	private ImageToggleLabel cancelButton3;
	private ImageToggleLabel importButton;
	private javax.swing.JTextField urlField;
	private javax.swing.JLabel urlLabel;
	// End of variables declaration
}
