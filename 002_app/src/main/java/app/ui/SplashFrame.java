/*
 * Undecorated window fixed at 356 by 256 pixels that shows the splash image from the application
 * resources, centred on screen.
 */
package app.ui;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class SplashFrame extends JFrame
{

	/**
	 * Creates the splash screen frame
	 */
	 public SplashFrame()
	 {
		 initComponents();
		 // Centring comes after initComponents has packed the frame, because the size must be
		 // known first; a null argument centres on the screen.
		 setLocationRelativeTo(null);
		 setIconImage(new ImageIcon(getClass().getResource("/Ressources/m4uIcone.png")).getImage());
		 splashLabel.setIcon(new ImageIcon(
				 getClass().getResource("/Ressources/splashscreen.gif")));
	 }

	 /**
	  * This method is called from within the constructor to initialize the form.
	  */
	 private void initComponents()
	 {

		 splashLabel = new JLabel();

		 // Closing this frame ends the whole application.
		 setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		 setMaximumSize(new java.awt.Dimension(356, 256));
		 setMinimumSize(new java.awt.Dimension(356, 256));
		 setUndecorated(true);
		 setPreferredSize(new java.awt.Dimension(356, 256));
		 setResizable(false);
		 // With no layout manager, the label is placed by setBounds to cover the whole frame.
		 getContentPane().setLayout(null);

		 splashLabel.setAlignmentY(0.0F);
		 splashLabel.setIconTextGap(0);
		 getContentPane().add(splashLabel);
		 splashLabel.setBounds(0, 0, 356, 256);

		 pack();
	 }

	 private JLabel splashLabel;
}
