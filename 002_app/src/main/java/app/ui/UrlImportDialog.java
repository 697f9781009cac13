/*
 * Prompts for a web page address. showAndGetUrl refreshes the bindings, shows the dialog and
 * returns the field text only when the modal result is true, otherwise null. validateDatas
 * rewrites the text through InternetFct.miseEnFormeURLHttp and accepts it only when isURLValid
 * approves; otherwise it shows a message naming the address. The constructor builds the components
 * in initLayout before init registers Import and Abandon as the base dialog's buttons.
 */
package app.ui;

import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.MessageBox;

import Internet.InternetFct;

import Langues.Trd;

import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class UrlImportDialog extends DlgEditDatas
{
	public UrlImportDialog(Window frame)
	{
		super(frame);
		initLayout();
		init();
	}

	@Override
	protected final void init()
	{
		// Bindings are refreshed before the base init runs.
		bindingGroup.refresh();
		// Import and cancel are registered as the base dialog's OK and cancel before super.init.
		bpOK = importButton;
		bpCancel = cancelButton;
		// The title comes from the application's translation table.
		setTitle(Trd.getStrApp("Import URL"));
		super.init();
		// Packs after super.init and the title change, then centres on the parent.
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Returns null when cancelled; otherwise returns the text as normalised by validateDatas.
	 */
	String showAndGetUrl()
	{
		String url = null;
		// Bindings are refreshed before each showing, so reopening starts from the bound values.
		bindingGroup.refresh();
		setVisible(true);
		if (getModalResult())
		{
			url = urlField.getText();
		}
		return url;
	}

	@Override
	protected boolean validateDatas()
	{
		// The normalised text is written back into the field first, so the validity check, the
		// message and the returned text all see it.
		urlField.setText(InternetFct.miseEnFormeURLHttp(urlField.getText()));
		super.validateDatas();
		// The result of super.validateDatas is ignored; only the URL check decides acceptance.
		boolean accept = InternetFct.isURLValid(urlField.getText());
		if (!accept)
		{
			MessageBox.showMessage(this, Trd.getStrAppFormat("URL%sInconnu", urlField.getText()));
		}
		return accept;
	}

	private void initLayout()
	{
		urlLabel = new javax.swing.JLabel();
		cancelButton = new BpRollover();
		urlField = new javax.swing.JTextField();
		importButton = new BpRollover();

		urlLabel.setText("URL page web");

		cancelButton.setText("Abandon");
		cancelButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		cancelButton.setIconTextGap(0);
		cancelButton.setRacineNomRessource("btn");

		importButton.setText("Import");
		importButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		importButton.setIconTextGap(0);
		importButton.setRacineNomRessource("btn");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontal layout: the label with a stretchable gap before a 551-pixel URL field, and
		// the two 95-pixel buttons below at the right.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addGroup(layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(importButton, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
										.addGroup(layout.createSequentialGroup()
												.addComponent(urlLabel)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
												.addComponent(urlField, GroupLayout.PREFERRED_SIZE, 551, GroupLayout.PREFERRED_SIZE)))
												.addContainerGap())
				);
		// Vertical layout: a stretchable top gap, the URL row, then the button row.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap(40, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(urlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(urlLabel))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(importButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addContainerGap())
				);

		pack();
	}

	// Variables declaration - do not modify
	private BpRollover cancelButton;
	private BpRollover importButton;
	/**
	 * Holds the address; validation replaces it with its normalised form.
	 */
	private javax.swing.JTextField urlField;
	private javax.swing.JLabel urlLabel;
	// End of variables declaration
}
