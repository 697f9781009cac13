package app.ui;

import Datas.Parameters;

import syslog.LoggerAppli;

import util.FileUtils;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import obnotia.administration.editors.extensions.BrowsableComponent;

public class ImageChooserBrowser implements BrowsableComponent
{
	private final Component parent;
	private String resultingUrl;
	private boolean cancelled;

	public ImageChooserBrowser(Component parent)
	{
		this.parent = parent;
	}

	/**
	 * Stays cancelled unless the user approves a file.
	 */
	public void show()
	{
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
				String destPath = FileUtils.toSafeFileName(sourcePath);
				// Copies the image under a sanitised name into the parent of the current folder;
				// the result is that relative name.
				FileUtils.copyFile(sourcePath, FileUtils.joinPathSecure(FileUtils.getParentDirectory(Parameters.currentFolder.getPath()), destPath));
				resultingUrl = destPath;
			}
			catch (Exception ex)
			{
				LoggerAppli.log(ex);
			}
			// Also cleared after a failed copy, leaving resultingUrl unchanged from before.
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
