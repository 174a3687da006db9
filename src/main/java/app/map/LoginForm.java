/*
 * Collects a user ID and password on a form and passes them to MobileMain.registerPhone when the
 * login command fires. The constructor builds the form, prefills both fields from application
 * properties, registers itself as the command listener and shows the form at once. setStatus
 * writes messages into the line above the fields.
 */
package app.map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.AppContext;
import unnamed.Log;
import unnamed.Messages;

public final class LoginForm implements CommandListener {
   
    private MobileMain main;
    
    private Form form;
    private TextField usernameField;
    private TextField passwordField;
    private StringItem statusItem;

    private Command exitCommand;
    private Command loginCommand;
    
    /**
     * Any exception during construction is logged and not rethrown.
     */
    public LoginForm(MobileMain main) {
    	try {
	        this.main = main;
	        
	        this.form = new Form(Messages.getString(Messages.REGISTER));
	        statusItem = new StringItem("", "");

	        // Both fields accept at most 10 characters, and an initial property value longer than
	        // that makes the TextField constructor throw, which the catch below logs.
	        usernameField = new TextField(
	        	Messages.getString(Messages.USER_ID), 
	        	AppContext.getAppProperty("MobileViewer-Username"), 10, TextField.SENSITIVE);
	        
	        passwordField = new TextField(
	        	Messages.getString(Messages.PASSWORD),  
	        	AppContext.getAppProperty("MobileViewer-Password"), 10, TextField.PASSWORD | TextField.SENSITIVE | TextField.NON_PREDICTIVE);
	        
	        form.append(statusItem);
	        form.append(usernameField);
	        form.append(passwordField);

	        exitCommand = new Command(Messages.getString(Messages.EXIT), Command.EXIT, 0);
	        loginCommand = new Command(Messages.getString(Messages.REGISTER_ACTION), Command.OK, 0);
	
	        form.addCommand(exitCommand);
	        form.addCommand(loginCommand);
	
	        form.setCommandListener(this);
	
	        show();
    	} catch(Exception e) {
    		Log.error("LoginForm::LoginForm", e);
		}
    }
    
    /**
     * Returns true only when both fields hold at least one character; any exception while reading
     * them counts as invalid.
     */
    private boolean isInputValid() {
        try {
            if (usernameField.getString().length() <= 0) return false;
            if (passwordField.getString().length() <= 0) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Exit calls notifyDestroyed. Login either registers with the current field text or, if a
     * field is empty, shows the missing-value status and keeps the form open.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            main.notifyDestroyed();
        } else if (command == loginCommand) {
            if (isInputValid()) {
                main.registerPhone(
                    usernameField.getString(),
                    passwordField.getString());
            } else {
                setStatus(Messages.getString(Messages.REQUIRED_VALUE_MISSING));
            }
        }
    }

    public final void setStatus(String status) {
        statusItem.setText(status);
    }

    public final void show() {
        main.setScreen(form);
    }
}
