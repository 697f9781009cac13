/*
 * Lets the user pick an image, copies it under a reduced ASCII name into the folder that holds the
 * current message's HTML file, and reports that relative name as the resulting URL. show must run
 * before the getters are read, because it resets the cancelled flag and, after a successful copy,
 * sets resultingUrl.
 */
package app.ui;

import Datas.ParamsAppliM4UClient;

import syslog.LoggerAppli;

import Lib.FileFct;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import obnotia.administration.editors.extensions.BrowsableComponent;

public class ImageChooserBrowser implements BrowsableComponent
{
	private final Component parent;
	/**
	 * Relative name of the last copied image; null until a copy succeeds.
	 */
	private String resultingUrl;
	private boolean cancelled;

	public ImageChooserBrowser(Component parent)
	{
		this.parent = parent;
	}

	public void show()
	{
		// Starts as cancelled, so closing the chooser without approving leaves it true.
		cancelled = true;
		JFileChooser chooser = new ImageFileChooser(this);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileFilter(new FileNameExtensionFilter("Images", "bmp", "gif", "jpg", "jpeg", "png"));
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				String sourcePath = chooser.getSelectedFile().getAbsolutePath();
				// Target file
				String destPath = FileFct.extractFileNameASCIIReduit(sourcePath);
				// Copies the image under a sanitised name into the folder of the current campaign's
				// HTML file; the result is that relative name.
				FileFct.copyFile(sourcePath, FileFct.concatPathSecure(FileFct.extractDir(ParamsAppliM4UClient.messageEnCoursStatic.getCheminMsgHtml()), destPath));
				resultingUrl = destPath;
			}
			catch (Exception ex)
			{
				LoggerAppli.log(ex);
			}
			// Approval clears cancelled even when the copy threw; resultingUrl then keeps its
			// previous value.
			cancelled = false;
		}
	}

	@Override
	public String getResultingURL()
	{
		return resultingUrl;
	}

	@Override
	public boolean isActionCancelled()
	{
		return cancelled;
	}
}
