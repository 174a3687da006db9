/*
 * Wraps an implicit LCDUI List that shows entry names while a Vector keeps the matching addresses
 * at the same positions. setItems fills both together, show puts the list on the MIDlet's display,
 * and commandAction reports back to the MapCallback: back calls onComplete, and selecting an entry
 * calls onStatus with that entry's address. Failures in each of these methods are caught and
 * ignored.
 */
package app.map;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.AppContext;

public final class ListScreen implements CommandListener {

	private MapCallback navigator;
	private Image icon;
	private Command backCommand;
	private Command okCommand;
	private List list;
	private Vector items;
	
	public ListScreen(MapCallback calledBy)
	{
		try {
			this.navigator = calledBy;
			items = new Vector();			
			// If the image fails to load, icon stays null and entries are appended without an
			// image.
			try{ this.icon = Image.createImage("/home.png"); Image.createImage("/friend.png"); } catch(Exception e) { }

			this.list = new List(unnamed.Messages.getString(unnamed.Messages.LOADING_ELLIPSIS), List.IMPLICIT);
			this.backCommand = new Command(unnamed.Messages.getString(unnamed.Messages.BACK_ALT), Command.EXIT, 0);
			this.okCommand = new Command(unnamed.Messages.getString(unnamed.Messages.REFRESH_LIST), Command.SCREEN, 0);

			this.list.addCommand(this.backCommand);
			this.list.setCommandListener(this);
		} catch (Exception e)
		{
		}
	}
	
	public final void setItems(String[][] items)
	{
		try {
			int i;
			String name, address;
			this.items = new Vector();
			this.list.deleteAll();
			this.list.setTitle(unnamed.Messages.getString(unnamed.Messages.LOADING_ELLIPSIS));
			// The refresh command is removed while loading and added again only after the list is
			// filled.
			this.list.removeCommand(this.okCommand);
			
			for (i = 0; i < items.length; i++)
			{
				name = items[i][0];
				address = items[i][1];
				try{
					// A row is added to both the list and the Vector in the same step, so their
					// indexes stay aligned; a row that throws is skipped and later rows still
					// load.
					if ( !name.equals(null) && !address.equals(null) )
					{
						this.items.addElement(address);
						this.list.append(name, this.icon);
					}
				}catch(Exception e) { }
			}
			this.list.setTitle(unnamed.Messages.getString(unnamed.Messages.SELECT_GPS));
			this.list.addCommand(this.okCommand);
		} catch (Exception e)
		{
		}
	}
	
	public final void show()
	{
		Display display = Display.getDisplay(AppContext.getMidlet());
		display.setCurrent(this.list);
	}
	
	public final void commandAction(Command c, Displayable d) {
		try{
			if (c == this.backCommand)
			{
	            this.navigator.onComplete();
	            return;
			} else if(c == this.okCommand)
			{
				return;
			} else if (c == List.SELECT_COMMAND)
			{
	            int i = this.list.getSelectedIndex();
				// getSelectedIndex gives -1 when nothing is selected, so there is no address to
				// report.
				if (i == -1)
				{
					return;
				}
				this.navigator.onStatus(this.items.elementAt(i).toString());
			}
		} catch (Throwable e)
		{
		}
	}
}
