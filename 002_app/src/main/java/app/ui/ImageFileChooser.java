/*
 * File chooser with an image preview accessory; the preferred size measured once the preview is
 * attached is reapplied each time addNotify runs.
 */
package app.ui;

import java.awt.Dimension;

import javax.swing.JFileChooser;

import obnotia.administration.editors.filechooser.ImagePreview;

public class ImageFileChooser extends JFileChooser
{
	Dimension savedPreferredSize;
	final ImageChooserBrowser owner;
	public ImageFileChooser(ImageChooserBrowser owner)
	{
		super();
		this.owner=owner;
		setAccessory(new ImagePreview(this));
		savedPreferredSize = getPreferredSize();
	}

	@Override
	public void addNotify()
	{
		setPreferredSize(savedPreferredSize);
		super.addNotify();
	}
}
