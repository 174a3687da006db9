package app.map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import net.sourceforge.floggy.persistence.FloggyException;
import net.sourceforge.floggy.persistence.ObjectSet;
import net.sourceforge.floggy.persistence.PersistableManager;

import tvp.storage.Waypoint;

import unnamed.Messages;
import unnamed.WaypointComparator;

/**
 * File browser.
 * 
 */
public final class FileBrowser extends List implements FileSystemListener, CommandListener {
  // Commands
  private Command loadCommand = new Command(Messages.getString(Messages.LOAD_FROM_FILE), Command.ITEM, 1);
  private Command saveCommand = new Command(Messages.getString(Messages.SAVE_TO_FILE), Command.OK, 1);
  private Command backCommand = new Command(Messages.getString(Messages.BACK_ALT), Command.BACK, 1);

  // Current directory path
  private String currentPath;
  // Midlet that uses this browser
  private MobileMain midlet;
  
  private PersistableManager store;
    
  // Icons
  private Image dirIcon, fileIcon;
  private String mode;
  /**
   * Each character is parsed as a single digit and used as a shift, so the key may contain only
   * the digits 0 to 9.
   */
  private String key=new String("93982346255682608");
  /**
   * Key position shared by encrypt and decrypt. It is not reset between calls, because the file
   * trailer records where encryption stopped.
   */
  private int keyIndex=0;

  /**
   * Constructs a file browser.
   * 
   * @param m  the MIDlet associated with this browser
   */
  FileBrowser(MobileMain m) {
    super("File Browser", List.IMPLICIT);
    midlet = m;
    store  = PersistableManager.getInstance();
    // Initially, the current path is root
    currentPath = "/";
    // Load the images for the icons
    try {
    	// If an icon fails to load, the image stays null and the List entries show text only.
    	dirIcon = Image.createImage("/icons/dir.png");
    } catch (IOException e) {
    	dirIcon = null;
    }
    try {
    	fileIcon = Image.createImage("/icons/file.png");
    } catch (IOException e) {
    	fileIcon = null;
    }
    // Add this listener
    FileSystemRegistry.addFileSystemListener(this);
  }

  /**
   * Convenience method for activating this file browser.
   * Start live list of files and directories.
   * 
   * @param fileType the browse mode ("load" or save)
   */
  public final void startBrowse(String fileType) {
	  // Read by showCurrentDir: "load" adds the load command, and any other value adds the save
	  // command.
	  mode = fileType;
    try {
      showCurrentDir();
    } catch (SecurityException se) {
      /*
       * If this is used without signing the package (SecurityPolicy
       * is insufficient), we will fail here with a SecurityException
       * during Connector.open(). Just display an alert with the problem.
       */
    	Alert alert = new Alert("Error", "You are not authorized to access the restricted API", 
				null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		
			Form form = new Form("Cannot access FileConnection");
			form.append(new StringItem(null, "You cannot run this MIDlet with the current " +
					"permissions. Sign the MIDlet suite, or run it " +
					"in a different security domain"));
			form.addCommand(backCommand);
			form.setCommandListener(this);
    
			Display display = midlet.getDisplay();
			display.setCurrent(alert, form);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

	/**
	 *  Command listener.
	 *  
	 *  @param  c the command
	 *  @param  s a displayable
	 */
	public final void commandAction(Command c, Displayable s) {
		String item = "";

		// the permission error form and an empty list have no selected item
		if (s instanceof List)
		{
			List list = (List) s;
			int index = list.getSelectedIndex();
			if (index >= 0)
			{
				item = list.getString(index);
			}
		}

		// SELECT_COMMAND reaches both this block and the load block below, which skips directory
		// entries.
		if ((c == List.SELECT_COMMAND) &&
				(item.endsWith("/") || item.equals("..")))
		{
			// Directory was selected.

			String selPath = item;

			FileBrowser selectedBrowser = this;

			// Root names from listRoots, such as "card/", become the whole path with no leading
			// slash. The root list has no ".." entry.
			if (currentPath.equals("/"))
			{
				if (!selPath.equals(".."))
				{
					selectedBrowser.currentPath = selPath;
					selectedBrowser.refresh();
				}
			}
			else
			{
				if (selPath.equals(".."))
				{
					// Move back up the directory 
					// tree by one level.

					int i;

					// The search starts before the trailing slash. For example, "a/b/" finds index
					// 1 and becomes "a/", while "a/" finds nothing and returns to the root.
					i = selectedBrowser.currentPath.lastIndexOf('/', selectedBrowser.currentPath.length()-2);
					if (i != -1) 
					{
						selectedBrowser.currentPath = selectedBrowser.currentPath.substring(0, i+1);
					}
					else 
					{
						selectedBrowser.currentPath = "/";
					}
				}
				else 
				{
					// Directory names end with '/', so the path keeps its trailing slash.
					selectedBrowser.currentPath = selectedBrowser.currentPath + selPath;
				}
				selectedBrowser.refresh();
			}
		}
		
		if ((c == loadCommand) || (c == List.SELECT_COMMAND))
		{
			if (item.length() > 0 && !item.endsWith("/") && !item.equals("..")) // load was selected
			{
				// load the selected file in a background thread
				new Thread(new ShowMessageTask(this, item)).start();				
			}

		}
		else if (c == saveCommand)
		{
			String fileName = "contactgpsconfig";			
			if (fileName.equals("")) 
			{
				Alert alert = new Alert("Error!", "File Name is empty. Please provide file name", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				
				Display display = midlet.getDisplay();
				display.setCurrent(alert);
				
			}else		
			{
				new Thread(new ShowDetailTask(this, fileName)).start();
				
			}
		}
		else if (c == backCommand)
		{
			midlet.showMiscScreen();
		}
	}

  /**
   * Refreshes the directory listing in a background thread.
   */
  private void refresh() {
	  // File access runs outside the thread that delivers commandAction.
	  new Thread(new RefreshScreenTask(this)).start();
  }

  /**
   * Show current directory contents.
   */
  final void showCurrentDir() {
    FileConnection currentDir = null;
    Enumeration e;
    List browser;
    
    try {
        if ("/".equals(currentPath)) {
            // list the exposed file root
            e = FileSystemRegistry.listRoots();
            // A new List is built and made current each time. This browser object only serves as
            // its listener.
            browser = new List(currentPath, List.IMPLICIT);
        }
        else {
            // open the current path to list the contents (dirs & files) of that folder
        	currentDir = (FileConnection) Connector.open("file://localhost/" + currentPath);
            e = currentDir.list();
            browser = new List(currentPath, List.IMPLICIT);
            /* add path to parent directory unless on top level */
            browser.append("..", dirIcon);
        }
    
        // file/directory icons are used, differentiate between
        // the two - by noting that directory name's end with '/'
        while(e.hasMoreElements())
        {
            String fileName = (String) e.nextElement();
            if (fileName.charAt(fileName.length()-1) == '/') {
            	browser.append(fileName, dirIcon);
            } else {
            	browser.append(fileName, fileIcon);
            }

        }

        if (mode.equals("load"))
        	browser.addCommand(loadCommand);
        else
            browser.addCommand(saveCommand);
        browser.addCommand(backCommand);

        browser.setCommandListener(this);
    
        // Closed before the list is shown, once all entries have been read into the List.
        if (currentDir != null) {
        	currentDir.close();
        }
        midlet.getDisplay().setCurrent(browser);

    } catch (IOException ex) {
    	// On failure, the previous screen stays current.
    	ex.printStackTrace();
    	try {
    		if (currentDir != null)
    			currentDir.close();
    	} catch (IOException ioe) {
    	}
    }

  }
 
  /*
   * Read the encrypted file and store the waypoints it contains
   */
  final void loadWaypoints(String fileName) {
	  FileConnection fc = null;
	  InputStream is = null;
	  String value=new String();
	  
	  try {
		  fc = (FileConnection)Connector.open("file://localhost/" + currentPath + fileName);		  
	      				
		  is = fc.openInputStream();
	      DataInputStream dis = new DataInputStream(is);
	      int t;
	      
	      // Each byte becomes one char in the range 0 to 255, matching the single-byte text that
	      // encrypt produces.
	      while ((t = dis.read()) !=-1)	
		  {
	        value +=(char)t;	        
		  }
	      
	      dis.close();
	      is.close();
	      
          fc.close();	      	     

	  }catch (Exception ex) {
		  try {
			  if (is != null)
				  is.close();
			  if (fc != null)
				  fc.close();
		  } catch (IOException ioe) {
		  }
		  Alert alert = new Alert("Error!", 
				  "Can not access file "+fileName+" in directory "+currentPath+"\nException: "+ex.getMessage(),
				  null, AlertType.ERROR);
		  alert.setTimeout(Alert.FOREVER);

		  Display display = midlet.getDisplay();
		  display.setCurrent(alert);
		  return;
   	  }

	// decrypt returns an empty string for input too short to hold the trailer, and that then fails
	// the header check below.
	String decr = decrypt(value);

	String conf = "";
	String gpsprov = "";
	String str1="";
	int lat = 0;
	int log = 0;
	int field = 0;
	String comp="";
	int count = 0;

	// After decryption, the text is the 11-character header "ContactGPS;" followed by
	// name;lat;lon; triples. For example, "ContactGPS;A;1;2;B;3;4;" gives two waypoints.
	for (int i = 0; i < decr.length(); i++)
	{		
		if(conf.equals(""))
		{
	        str1 = decr.substring(i, i+1);	
	        gpsprov += str1;	 			
			// Characters 1 to 10 only count, and the 11th triggers the header comparison, so the
			// verdict is made once.
			if (count >= 10)
			{				
				if (gpsprov.equals("ContactGPS;"))
					conf = "yes";
				else
					conf = "no";
			}else
				count++;
		}else if(conf.equals("yes"))
		{
	        str1 = decr.substring(i, i+1);	        
			// Text after the last ';' is never stored, so each triple needs its closing ';'.
			if (!str1.equals(";"))
			{
				comp += str1;
			}else
			{
				if (field == 0)
				{
					// gpsprov is reused here to hold the waypoint name.
					gpsprov = comp;
					comp = "";
				}
				if (field == 1)
				{
					lat = Integer.parseInt(comp);
					comp = "";
				}
				if (field == 2)
				{
					log = Integer.parseInt(comp);
					comp = "";
				}
				// After the longitude the triple is complete, and field returns to 0 for the next
				// name.
				if (field == 2)
				{
					field = 0;
	  				// Loaded waypoints get the load time as their timestamp.
	  				Waypoint w = new Waypoint(System.currentTimeMillis(), gpsprov, lat, log);
	  				// A failed save shows an alert but parsing goes on, and the final alert below
	  				// replaces it.
	  				try {
	  					this.store.save(w);
					} catch (FloggyException e) {
						Alert alert;
				        alert = new Alert(Messages.getString(Messages.ERROR));
				        alert.setTimeout(Alert.FOREVER);
					
				        Display display = midlet.getDisplay();
				        display.setCurrent(alert);
					}

				}else
					field++;
			}
		}		
	}

	if(conf.equals("yes"))
	{
	    Alert alert;
	    alert = new Alert(Messages.getString(Messages.POSITIONS_LOADED));
	    alert.setTimeout(Alert.FOREVER);
		
	    Display display = midlet.getDisplay();
	    display.setCurrent(alert);
	}else // "no", or too short to hold the header
	{
	    Alert alert;
	    alert = new Alert(Messages.getString(Messages.WRONG_FILE_FORMAT));
	    alert.setTimeout(Alert.FOREVER);
		
	    Display display = midlet.getDisplay();
	    display.setCurrent(alert);
	}
  }

  /**
   * Writes every stored waypoint, sorted by WaypointComparator, as one encrypted file. An empty
   * store writes nothing and shows an alert.
   */
  final void saveWaypoints(String fileName)
  {	
	  FileConnection currentDir = null;
	  OutputStream os = null;
	  
	  try {
			ObjectSet src = store.find(Waypoint.class, null, new WaypointComparator());
			if (src.size() > 0)
			{
				currentDir = (FileConnection)Connector.open("file:///"+ currentPath + fileName);
			      	
					// There is no ';' here because the first loop pass adds it, giving the header
					// "ContactGPS;" that the loader checks.
					String file="ContactGPS";
					for (int i=0; i<src.size(); i++) {
			            
			                // get the coordinates
			        	 	Waypoint w = (Waypoint) src.get(i);
			        	 	
			        	 	 file +=";";
			        		 // Names are written as they are, so a ';' inside a name splits into
			        		 // extra fields on load.
			        		 file +=w.name;
			        		 file +=";";
			        		 file +=Integer.toString(w.latitude);
			        		 file +=";";
			        		 file +=Integer.toString(w.longitude);	       		 	
	
			        }
					// The closing ';' lets the loader store the last longitude.
					file +=";";										
					
					String file2 = encrypt(file);					
				    // Uses the same single-byte encoding as encrypt, so the file holds one byte
				    // per encrypted character.
				    byte[] buffByte = file2.getBytes("ISO-8859-1");					          
	              
		            // Truncating first leaves no tail of a longer earlier file.
		            if (currentDir.exists())
		            	currentDir.truncate(0);
		            else
		            	currentDir.create();
		            
		            os = currentDir.openOutputStream();
		            
		            os.write(buffByte);
		            os.close();
		            currentDir.close();
				// Relists the directory so the new file appears.
				refresh();
			}else
			{
                Alert alert;
                alert = new Alert(Messages.getString(Messages.ERROR_NO_POSITIONS));
                alert.setTimeout(Alert.FOREVER);
				
                Display display = midlet.getDisplay();
                display.setCurrent(alert);
			}
		} catch (Exception e) {
			try {
				if (os != null)
					os.close();
				if (currentDir != null)
					currentDir.close();
			} catch (IOException ioe) {
			}
		    String err = "Can not create file '"+fileName+"'";
		    
		    if ( e.getMessage() != null && e.getMessage().length() > 0 )
		    	err += "\n"+e;
		    Alert alert = new Alert("Error!", err, null, AlertType.ERROR);
		    alert.setTimeout(Alert.FOREVER);
			
		    Display display = midlet.getDisplay();
		    display.setCurrent(alert);
		}	
	
  }  

	public final void rootChanged(int state, String name) {
		// before startBrowse there is no browse mode, and startBrowse lists the roots itself
		if (mode != null)
			refresh();
	}
  
	/**
	 * Adds the key digit at keyIndex to each byte, continuing from wherever keyIndex was left,
	 * then appends a 4-byte trailer. Sums above 255 keep only their low 8 bits when written.
	 */
	private String encrypt(String str)
	{		
		// Uses the platform default encoding, and decrypt converts back with the same default.
		byte[] buff = str.getBytes();
		int i;
		ByteArrayInputStream bais = new ByteArrayInputStream(buff);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		String val = new String();
		
		while ( (i = bais.read()) != -1)
		{
			String keys = key.substring(keyIndex, keyIndex+1);
			int shift = Integer.parseInt(keys);
			baos.write(i + shift); 
  			
			keyIndex++;
			
			if (keyIndex >= key.length())
				keyIndex = 0;			
		}
		
		// trailer: last key index used, then 'K', '\r', 'B'
		baos.write(keyIndex-1);
		baos.write((int)'K');
		baos.write((int)'\r');
		baos.write((int)'B');
		
  		try {
  			 // one char a byte, as the loader reads it back (the default encoding may be UTF-8)
  			 val = baos.toString("ISO-8859-1");
  			 bais.close();
  			 baos.close();  			 
  		}
  		catch (IOException ioe) {
  		}				
  		
		return val;
	}

	/**
	 * Walks from the end: the trailer gives the key index used on the last byte, then each byte is
	 * unshifted as the key steps backwards. Example: 4 data bytes written from index 0 end at
	 * index 3, so the trailer stores 3 and decryption uses indices 3, 2, 1, 0.
	 */
	private String decrypt(String str)
	{			
		// shorter than the trailer: nothing to decrypt
		if (str.length() < 4)
			return "";
		// The output excludes the 4 trailer bytes, and pos starts at its last slot.
		byte[] val = new byte[str.length()-4];	

		int i = str.length()-1;		
		int pos = str.length()-5;
		
		while (i >= 0)
		{
			// The byte cast undoes the 0 to 255 char mapping, so subtraction wraps the same way
			// the writer's addition did.
			int ch = (byte)str.charAt(i);

	        // A bad trailer stops the loop with val unfilled, so the header check in loadWaypoints
	        // fails.
	        if (i >= (str.length()-3))
	        {
	        	// check the trailer and read the last key index used
	        	if (ch != 'B' || ((byte)str.charAt(i-1)) != 13 || ((byte)str.charAt(i-2)) != 'K')
	        		break;
				// i now points at the key index byte, and the i-- below moves to the last data
				// byte.
				i=i-3;
				// the writer stores -1 when the key index wrapped to 0 on the last character
				keyIndex = ((byte)str.charAt(i) + key.length()) % key.length();
			}else
			{
	  			String keys = new String(key.substring(keyIndex, keyIndex+1));
	  			
	  			int num = Integer.parseInt(keys);
	  			
	  			ch -= num; 
	  			
	  			val[pos] = (byte)ch;
				pos--;
				
				keyIndex--;
				
				if (keyIndex < 0)
					keyIndex = key.length()-1;	  				  			
			}
			
			i--;
		} 
 
		return new String(val);
	}

}
