/*
 * Shows a message in a small window titled Error, with its icon read from icon.gif; closing the
 * window ends the whole program through System.exit, not just this window.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class Err extends JFrame 
{
   public Err(String s)
   {

	setTitle("Error");
	setSize(250,50);
	addWindowListener (new WindowAdapter()
	{
		public void windowClosing(WindowEvent e)
		{
			System.exit(0);
		}
	});


	Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
	Image img = kit.getImage("icon.gif");	
	this.setIconImage(img);
	int screenHeight = screenSize.height;
      	int screenWidth = screenSize.width;
	setLocation((screenWidth - (screenWidth/2)),(screenHeight - (screenHeight/2)));

	Container c = getContentPane();
	JLabel errMes = new JLabel();	
	errMes.setText(s);
	c.add(errMes);
	setVisible (true);
	// Runs after the window is shown, resizing it to fit the label and replacing the 250 by 50
	// size set earlier.
	pack();

   }
}
