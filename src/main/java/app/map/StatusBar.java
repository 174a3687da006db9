/*
 * Draws a centred info panel for one ContactInfo over the current screen. The panel holds a bold
 * title, a battery icon chosen from the battery level, and lines for the name, the coordinates
 * and, when present, barks and balance. The panel draws only when paint is called; show, hide and
 * isVisible just hold a flag for the caller to check. formatTime is a separate helper that turns a
 * millisecond time into a clock string.
 */
package app.map;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Messages;

public class StatusBar {

	private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int textColor = 0x000000;
	private int background = 0xffffff;
	private int panelColor = 0xdddddd;
	
	private Graphics graphics;
	
	private int screenWidth;
	private int screenHeight;
	private int barWidth;
	private int barHeight;
	private int barX;
	private int barY;
	/**
	 * smallFont is declared above, so it is already set when this initialiser runs; padding is
	 * half a line of that font.
	 */
	private int padding = smallFont.getHeight() / 2;
	
	private ContactInfo device;
	
    private boolean visible = false;
    private Image[] batteryImages;

    public StatusBar(Graphics g, ContactInfo device, int width, int height) {
    	this.graphics = g;
        this.screenWidth = width;
        this.screenHeight = height;
        this.device = device;

        // If an image fails to load, the later ones stay null; paint catches the resulting
        // drawImage failure and still draws the text.
        try {
        	batteryImages = new Image[6];
        	
			batteryImages[0] = Image.createImage("/battery/battery-1.png");
			batteryImages[1] = Image.createImage("/battery/battery-2.png");
			batteryImages[2] = Image.createImage("/battery/battery-3.png");
			batteryImages[3] = Image.createImage("/battery/battery-4.png");
			batteryImages[4] = Image.createImage("/battery/battery-5.png");
			batteryImages[5] = Image.createImage("/battery/battery-6.png");
			
		} catch(Exception e) {
		}
  	
        // Leaves ten pixels of margin on each side and room for six bold lines plus padding at top
        // and bottom, centred vertically. With a 240x320 screen, a 16 px bold font and padding 8,
        // the bar is 220 by 112 at (10, 104).
        barWidth = screenWidth - 20;
        barHeight = boldFont.getHeight() * 6 + 2 * padding;

        barX = 10;
        barY = (screenHeight / 2) - (barHeight / 2);
        
    }
    
    public void show() {
    	this.visible = true;
    }
    
    public void hide() {
    	this.visible = false;
    }
    
    public boolean isVisible() {
    	return this.visible;
    }

    public void paint() {
        graphics.setColor(background);
        graphics.fillRect(barX,
        	barY,
        	barWidth,
        	barHeight);

        // The panel is inset by one pixel, so the white fill shows as a one-pixel border.
        graphics.setColor(panelColor);
        graphics.fillRect(barX + 1,
        	barY + 1,
        	barWidth - 2,
        	barHeight - 2);

        graphics.setFont(boldFont);
        graphics.setColor(textColor);
        graphics.drawString(Messages.getString(Messages.UNIT_INFO),
        	barX + padding,
        	barY + padding,
        	Graphics.TOP | Graphics.LEFT);

        graphics.setFont(smallFont);
        graphics.setColor(textColor);

        int line = 0;
        
        try {
            Image batteryGraphic;
            // A battery above 80 picks image 0, and each step of 20 lower picks the next one. For
            // example, 55 gives image 2, and 0 or below gives image 5. Drawing failures are
            // ignored so the text still draws.
            if(device.getBattery()>80)batteryGraphic = batteryImages[0];
            else if(device.getBattery()>60)batteryGraphic = batteryImages[1];
            else if(device.getBattery()>40)batteryGraphic = batteryImages[2];
            else if(device.getBattery()>20)batteryGraphic = batteryImages[3];
            else if(device.getBattery()>0)batteryGraphic = batteryImages[4];
            else batteryGraphic = batteryImages[5];
            
            // Right-aligned about padding pixels inside the bar's right edge, level with the
            // title.
            graphics.drawImage(
            		batteryGraphic,
            		barX + 1 + barWidth - padding,
            		barY + padding,
            		Graphics.TOP | Graphics.RIGHT);
        } catch (Exception e) {
        }

        // line becomes 1 here, so the name sits one bold line below the title. Each later row adds
        // small-font lines after that first bold line.
        graphics.drawString(Messages.getString(Messages.NAME) + ": " + device.getName(),
        	barX + padding,
        	barY + boldFont.getHeight() * ++line + padding,
        	Graphics.TOP | Graphics.LEFT);
        
        // line advances only after a coordinate draws, so a coordinate that throws leaves no blank
        // row.
        try {
        	graphics.drawString(device.getCoordinateX(),
        		barX + padding,
            	barY + smallFont.getHeight()*line + boldFont.getHeight() + padding,
            	Graphics.TOP | Graphics.LEFT);
        	line++;
        } catch(Exception e){/*ignore*/}
        
        try {
          	graphics.drawString(device.getCoordinateY(),
               	barX + padding,
               	barY + smallFont.getHeight()*line + boldFont.getHeight() + padding,
               	Graphics.TOP | Graphics.LEFT);
               	line++;
        } catch (Exception e){/*ignore*/}

        if(device.hasBarks()) {
        	graphics.drawString(Messages.getString(Messages.BARKS)+": "+device.getBarks(),
            	barX + padding,
            	barY + smallFont.getHeight()*line + boldFont.getHeight() + padding,
            	Graphics.TOP | Graphics.LEFT);
        	line++;
        }
        
        // Balance is the last row, so line is not advanced after it.
        if(device.hasBalance()) {
          	graphics.drawString(Messages.getString(Messages.BALANCE)+": "+device.getBalance(),
               	barX + padding,
               	barY + smallFont.getHeight()*line + boldFont.getHeight() + padding,
               	Graphics.TOP | Graphics.LEFT);
        }
    }
    
    private StatusBar() {
    }
    
    /**
     * Date reads the argument as milliseconds, and the time is shown in the default time zone with
     * two-digit fields; for example, 9:05:03 in the day gives "09:05:03".
     */
    public static String formatTime(long microTime) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date(microTime));

    	int h = calendar.get(Calendar.HOUR_OF_DAY);
    	int m = calendar.get(Calendar.MINUTE);
    	int s = calendar.get(Calendar.SECOND);
    	
        return  (h < 10 ? "0" : "") + h + ":" + 
                (m < 10 ? "0" : "") + m + ":" + 
                (s < 10 ? "0" : "") + s;
    }
    
}
