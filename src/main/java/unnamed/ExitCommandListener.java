/*
 * Ends the application on any command, whatever command or screen fired it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandListener implements CommandListener {

  public final void commandAction(Command command, Displayable disp) {
    AppContext.getMidlet().notifyDestroyed();
  }
}
