/*
 * Performs desktop client startup: keeps the JavaFX runtime alive when its windows close, puts
 * shared background colours into the Swing defaults, switches to the platform look and feel, then
 * builds the main CampaignPanel, stores it in MainClientDesktop.mainFrame and starts its session.
 * Any exception that escapes these steps is logged, and startup stops at that point.
 */
package Appli;

import app.ui.CampaignPanel;

import syslog.LoggerAppli;

import Lib.OS;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javafx.application.Platform;

import javax.swing.UIManager;
import javax.swing.border.LineBorder;

final class AppStartup implements Runnable
{

	@Override
	public void run()
	{

		try
		{
			boolean is16color;
			is16color = false;
			// With implicit exit off, closing the last JavaFX window does not shut the FX runtime
			// down, so later FX work can still run.
			javafx.application.Platform.setImplicitExit(false);
			if (OS.getFamille() == OS.Famille.Mac)
			{
				// This check runs on macOS only and is purely diagnostic: each installed font that
				// cannot render 'C' prints a line to stderr, and nothing else changes.
				Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
				for (Font f : fonts)
				{
					if (!f.canDisplay('C'))
					{
						System.err.println("Display C not ok");
					}
				}
			}
			try
			{
				// Values put into UIManager take precedence over look-and-feel defaults and
				// survive the setLookAndFeel call below. They are set before the main panel is
				// built because components read them when they are created. Any failure in this
				// block is swallowed so that startup continues.
				UIManager.put("Panel.background", MainClientDesktop.backgroundColor);
				UIManager.put("Button.background", MainClientDesktop.backgroundColor);
				UIManager.put("Label.background", MainClientDesktop.backgroundColor);
				UIManager.put("ScrollPane.background", MainClientDesktop.backgroundColor);
				UIManager.put("Viewport.background", MainClientDesktop.backgroundColor);
				UIManager.put("SplitPane.background", MainClientDesktop.backgroundColor);
				UIManager.put("ToggleButton.background", MainClientDesktop.backgroundColor);
				UIManager.put("TableHeader.background", MainClientDesktop.backgroundColor);
				UIManager.put("CheckBox.background", MainClientDesktop.backgroundColor);
				UIManager.put("RadioButton.background", MainClientDesktop.backgroundColor);
				UIManager.put("ScrollBar.background", MainClientDesktop.backgroundColor);
				UIManager.put("OptionPane.background", MainClientDesktop.backgroundColor);
				UIManager.put("ToolBar.background", MainClientDesktop.backgroundColor);
				UIManager.put("MenuBar.background", MainClientDesktop.backgroundColor);
				UIManager.put("TabbedPane.unselectedBackground", MainClientDesktop.backgroundColor);
				UIManager.put("InternalFrame.borderColor", MainClientDesktop.backgroundColor);
				UIManager.put("TabbedPane.light", MainClientDesktop.backgroundColor);
				UIManager.put("ScrollPane.background", MainClientDesktop.backgroundColor);
				UIManager.put("ComboBox.background", MainClientDesktop.backgroundColor);

				UIManager.put("ToolBar.dockingBackground", MainClientDesktop.backgroundColor);
				UIManager.put("TextField.inactiveBackground", MainClientDesktop.backgroundColor);
				UIManager.put("FormattedTextField.inactiveBackground", MainClientDesktop.backgroundColor);

				UIManager.put("TitledBorder.border", new LineBorder(new java.awt.Color(200, 200, 200), 1));
			}
			catch (Exception e)
			{
			}
			// is16color stays false, so the system look and feel is installed on every run.
			if (!is16color)
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			MainClientDesktop.mainFrame = new CampaignPanel();
			MainClientDesktop.mainFrame.startSession();
		}
		catch (Exception ex)
		{
			LoggerAppli.log(ex);
		}

	}

}
