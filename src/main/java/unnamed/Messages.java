/*
 * Maps short numeric message ids to display text in one of two languages. Each public constant
 * takes the next value of a shared counter during class initialization, so ids run 0, 1, 2 and
 * upward in declaration order, and the final counter value sizes the lookup array. The static
 * block asks AppContext for a locale once. It fills the array from the Swedish table when the
 * locale starts with "sv" and from the English table otherwise. Callers pass a constant to
 * getString, which checks the range and returns the stored text.
 */
package unnamed;

/**
 * All strings used in Application
 * 
 */
public final class Messages {

	/** Next index to be assigned */
	private static short nextIndex = 0;

	/**
	 * Static initializers run in textual order, so nextIndex is already 0 here, and each constant
	 * below takes the current value before the increment: ERROR is 0, ERROR_NO_POSITIONS 1,
	 * POSITIONS_LOADED 2 and WRONG_FILE_FORMAT 3. Because each value comes from an expression with
	 * a side effect, these fields are not compile-time constants, so they cannot serve as case
	 * labels in a switch. Inserting or reordering a line shifts the id of every constant after it.
	 */
	public static final short ERROR = nextIndex++;
	public static final short ERROR_NO_POSITIONS = nextIndex++;
	public static final short POSITIONS_LOADED = nextIndex++;
	public static final short WRONG_FILE_FORMAT = nextIndex++;

	/**
	 * The blank line does not restart numbering; REGISTER continues the same sequence at 4.
	 */
	public static final short REGISTER = nextIndex++;
	public static final short USER_ID = nextIndex++;
	public static final short PASSWORD = nextIndex++;
	public static final short REGISTER_ACTION = nextIndex++;
	/**
	 * EXIT, EXIT_MENU, EXIT_TITLE, EXIT_COMMAND and EXIT_SHORT hold the same text in both tables
	 * but are separate slots, so changing one leaves the others as they are; the same holds for
	 * the repeated Cancel, Back, Loading and Zoom entries.
	 */
	public static final short EXIT = nextIndex++;
	public static final short REQUIRED_VALUE_MISSING = nextIndex++;
	public static final short NO_INTERNET = nextIndex++;
	public static final short LOADING = nextIndex++;
	public static final short CHECKING_ACCOUNT = nextIndex++;
	public static final short ACCOUNT_VERIFIED = nextIndex++;
	public static final short REGISTERING = nextIndex++;
	public static final short SET_PHONE_ID_FAILED = nextIndex++;
	public static final short SELECT_UNIT = nextIndex++;
	public static final short HELP = nextIndex++;
	public static final short SETTINGS = nextIndex++;
	public static final short ABOUT = nextIndex++;
	public static final short EXIT_MENU = nextIndex++;
	public static final short GPS = nextIndex++;
	public static final short MISC = nextIndex++;
	public static final short CANCEL = nextIndex++;
	public static final short EXIT_TITLE = nextIndex++;
	public static final short CONFIRM_EXIT = nextIndex++;
	public static final short UNIT = nextIndex++;
	public static final short OWN = nextIndex++;
	public static final short YES = nextIndex++;
	public static final short NO = nextIndex++;
	public static final short CENTER_QUESTION = nextIndex++;
	public static final short RESET_DISTANCE_QUESTION = nextIndex++;
	public static final short AUTO_RELOAD_QUESTION = nextIndex++;
	public static final short CENTER_ACTION = nextIndex++;
	public static final short ZOOM_IN = nextIndex++;
	public static final short ZOOM_OUT = nextIndex++;
	public static final short RELOAD_POSITIONS = nextIndex++;
	public static final short UNIT_STATUS = nextIndex++;
	public static final short EXIT_COMMAND = nextIndex++;
	public static final short SELECT_UNIT_TITLE = nextIndex++;
	public static final short ZOOM_IN_LIMIT = nextIndex++;
	public static final short ZOOM_OUT_LIMIT = nextIndex++;
	public static final short PAN_LEFT = nextIndex++;
	public static final short PAN_RIGHT = nextIndex++;
	public static final short PAN_UP = nextIndex++;
	public static final short PAN_DOWN = nextIndex++;
	public static final short SHOW_MENU = nextIndex++;
	public static final short LOAD_RECENT_POSITIONS = nextIndex++;
	public static final short ZOOM_IN_KEY = nextIndex++;
	public static final short ZOOM_OUT_KEY = nextIndex++;
	public static final short KEY_HINT = nextIndex++;
	public static final short CURRENT_TIME = nextIndex++;
	public static final short UNIT_NAME = nextIndex++;
	public static final short LAST_POSITION = nextIndex++;
	public static final short SCREEN_WIDTH_KM = nextIndex++;
	public static final short EXIT_SHORT = nextIndex++;
	public static final short SELECT_UNIT_SHORT = nextIndex++;
	public static final short LOADING_DOTS = nextIndex++;
	public static final short RELOAD = nextIndex++;
	public static final short BACK = nextIndex++;
	public static final short LOADING_PLAIN = nextIndex++;
	public static final short SENDING = nextIndex++;
	public static final short RECEIVING = nextIndex++;
	public static final short CONTENT_LENGTH = nextIndex++;
	public static final short UNKNOWN_LENGTH = nextIndex++;
	public static final short DOWNLOAD_COMPLETE = nextIndex++;
	public static final short CANCEL_SHORT = nextIndex++;
	public static final short OK = nextIndex++;
	public static final short ERROR_TITLE = nextIndex++;
	public static final short MAP_LOAD_FAILED = nextIndex++;
	public static final short MAP_LOAD_FAILED_RETRY = nextIndex++;
	public static final short MAP_IMAGE_FAILED = nextIndex++;
	public static final short MAP_DOWNLOAD_FAILED = nextIndex++;
	public static final short SERVER_CONNECT_FAILED = nextIndex++;
	public static final short NEXT = nextIndex++;
	public static final short CANCEL_ALT = nextIndex++;
	public static final short NEW_VERSION = nextIndex++;
	public static final short CONTACT_VERSION_PREFIX = nextIndex++;
	public static final short DOWNLOAD_VERSION_SUFFIX = nextIndex++;
	public static final short DOWNLOAD = nextIndex++;
	public static final short REMIND_LATER = nextIndex++;
	public static final short DONT_REMIND = nextIndex++;
	public static final short DOWNLOAD_CHOICES = nextIndex++;
	public static final short DOWNLOAD_HELP = nextIndex++;
	public static final short CERTIFICATE = nextIndex++;
	public static final short UNSIGNED = nextIndex++;
	public static final short JAR_FILE = nextIndex++;
	public static final short UNIT_INFO = nextIndex++;
	public static final short NAME = nextIndex++;
	public static final short BARKS = nextIndex++;
	public static final short BATTERY = nextIndex++;
	public static final short BALANCE = nextIndex++;
	public static final short SELECT_GPS = nextIndex++;
	public static final short LOADING_ELLIPSIS = nextIndex++;
	public static final short REFRESH_LIST = nextIndex++;
	public static final short BACK_ALT = nextIndex++;
	public static final short SAVE_TO_FILE = nextIndex++;
	public static final short LOAD_FROM_FILE = nextIndex++;
	public static final short SEARCHING_GPS = nextIndex++;
	public static final short CANCEL_GPS = nextIndex++;
	public static final short ACQUIRING_POSITION = nextIndex++;
	public static final short CONNECT_GPS = nextIndex++;
	public static final short SHOW_GPS_INFO = nextIndex++;
	public static final short AUTOCONNECT_ON = nextIndex++;
	public static final short AUTOCONNECT_OFF = nextIndex++;
	public static final short SELECT_GPS_PROMPT = nextIndex++;
	public static final short INTERNAL_GPS = nextIndex++;
	public static final short BLUETOOTH = nextIndex++;
	public static final short CANCEL_BT = nextIndex++;
	public static final short GPS_CONNECTED = nextIndex++;
	public static final short GPS_ACQUIRED_HINT = nextIndex++;
	public static final short OK_ALT = nextIndex++;
	public static final short GPS_CONNECT_FAILED = nextIndex++;
	public static final short GPS_NOT_FOUND_HINT = nextIndex++;
	public static final short GPS_POSITION_NOT_FOUND = nextIndex++;
	/**
	 * NORTH through WEST hold single compass letters, and the two tables differ for EAST and WEST,
	 * so code that shows a direction should fetch these ids rather than use fixed letters.
	 */
	public static final short NORTH = nextIndex++;
	public static final short SOUTH = nextIndex++;
	public static final short EAST = nextIndex++;
	public static final short WEST = nextIndex++;
	public static final short ME = nextIndex++;
	public static final short UNIT_SHORT = nextIndex++;
	public static final short TOTAL = nextIndex++;
	public static final short NO_GPS_CONNECTED = nextIndex++;
	public static final short EMPTY = nextIndex++;
	public static final short MY_WAYPOINTS = nextIndex++;
	public static final short WAYPOINT = nextIndex++;
	public static final short NAME_ALT = nextIndex++;
	public static final short DB_CORRUPT = nextIndex++;
	public static final short UPDATE = nextIndex++;
	public static final short SAVE = nextIndex++;
	public static final short SAVE_WAYPOINT = nextIndex++;
	public static final short DELETE = nextIndex++;
	/**
	 * Last id in the sequence: with 4 constants in the first group and 129 in the second,
	 * NEW_WAYPOINT receives 132 and leaves nextIndex at 133.
	 */
	public static final short NEW_WAYPOINT = nextIndex++;

	/**
	 * Snapshot of the counter after the last constant, 133 here, used as the length of the lookup
	 * array so that every id from 0 to 132 has a slot. This line must stay below the final
	 * constant: a constant declared after it would get id 133, equal to the array length, so
	 * assigning it in the static block would throw ArrayIndexOutOfBoundsException during class
	 * initialization.
	 */
	private static short stringCount = nextIndex;

	/**
	 * Lookup table indexed by message id. It is null until the static block below runs; both
	 * branches of that block replace it with an array of stringCount entries before class
	 * initialization completes.
	 */
	private static String[] strings = null;

	static {
		// The locale is read once, during class initialization, so the chosen language stays fixed
		// for the life of the class even if the value reported by AppContext changes later. The
		// result is used directly with startsWith, so it must be a non-null string.
		String loc = AppContext.getLocale();
		// The test is a case-sensitive prefix match: "sv" and "sv-SE" select Swedish, while "SV",
		// "en" or any other value falls through to the English default.
		if (loc.startsWith("sv")) {
			// ####1)#################### Localization: Swedish #######
			strings = new String[stringCount];

			// Each id is assigned once in this branch. A new constant needs an entry here and in
			// the English branch; a slot left unassigned stays null, and getString returns null
			// for it.
			strings[ERROR] = "Fel";
			strings[ERROR_NO_POSITIONS] = "Fel, inga positioner";
			strings[POSITIONS_LOADED] = "Positioner laddade";
			strings[WRONG_FILE_FORMAT] = "Fel fil format";
			strings[REGISTER] = "Registrera";
			strings[USER_ID] = "Användar-ID";
			strings[PASSWORD] = "Lösenord";
			strings[REGISTER_ACTION] = "Registrera";
			strings[EXIT] = "Avsluta";
			strings[REQUIRED_VALUE_MISSING] = "Obligatorisk uppgift saknas.";
			strings[NO_INTERNET] = "Hittar inget Internet, avsluta programmet och försök igen";
			strings[LOADING] = "Laddar...";
			strings[CHECKING_ACCOUNT] = "Verifierar konto...";
			strings[ACCOUNT_VERIFIED] = "Kontot är verifierat.";
			strings[REGISTERING] = "Registrerar...";
			strings[SET_PHONE_ID_FAILED] = "Misslyckades att sätta telefonens ID";
			strings[SELECT_UNIT] = "Välj enhet";
			strings[HELP] = "Hjälp";
			strings[SETTINGS] = "Inställningar";
			strings[ABOUT] = "Om";
			strings[EXIT_MENU] = "Avsluta";
			strings[GPS] = "GPS";
			strings[MISC] = "Diverse";
			strings[CANCEL] = "Avbryt";
			strings[EXIT_TITLE] = "Avsluta";
			// The text ends with a space, so anything concatenated onto it starts after a gap; the
			// English entry keeps the same trailing space.
			strings[CONFIRM_EXIT] = "Bekräfta att du vill avsluta ";
			strings[UNIT] = "Enhet";
			strings[OWN] = "Egen";
			strings[YES] = "Ja";
			strings[NO] = "Nej";
			strings[CENTER_QUESTION] = "Vilken position vill du centrera?";
			strings[RESET_DISTANCE_QUESTION] = "Vilken total distans vill du nollställa?";
			strings[AUTO_RELOAD_QUESTION] = "Vill du ladda ner positioner automatiskt?";
			strings[CENTER_ACTION] = "< Centrera >";
			strings[ZOOM_IN] = "Zooma in";
			strings[ZOOM_OUT] = "Zooma ut";
			strings[RELOAD_POSITIONS] = "Ladda nya positioner >";
			strings[UNIT_STATUS] = "Enhetsstatus";
			strings[EXIT_COMMAND] = "Avsluta";
			strings[SELECT_UNIT_TITLE] = "Välj enhet";
			strings[ZOOM_IN_LIMIT] = "Det går inte att zooma in mer";
			strings[ZOOM_OUT_LIMIT] = "Det går inte att zooma ut mer";
			strings[PAN_LEFT] = "Panorera vänster";
			strings[PAN_RIGHT] = "Panorera höger";
			strings[PAN_UP] = "Panorera upp";
			strings[PAN_DOWN] = "Panorera ner";
			strings[SHOW_MENU] = "Visa meny";
			strings[LOAD_RECENT_POSITIONS] = "Ladda nyaste tillgängliga positioner";
			strings[ZOOM_IN_KEY] = "Zooma in";
			strings[ZOOM_OUT_KEY] = "Zooma ut";
			strings[KEY_HINT] = "Hitta funktioner genom att prova tycka på telefonens knappar.";
			strings[CURRENT_TIME] = "Nuvarande tid";
			strings[UNIT_NAME] = "Enhetsnamn";
			strings[LAST_POSITION] = "Senaste position";
			strings[SCREEN_WIDTH_KM] = "Skärmbredd i km";
			strings[EXIT_SHORT] = "Avsluta";
			strings[SELECT_UNIT_SHORT] = "Välj enhet";
			strings[LOADING_DOTS] = "Laddar...";
			strings[RELOAD] = "Ladda om";
			strings[BACK] = "Tillbaka";
			strings[LOADING_PLAIN] = "Laddar";
			strings[SENDING] = "Skickar";
			strings[RECEIVING] = "Tar emot";
			strings[CONTENT_LENGTH] = "Datastorlek";
			strings[UNKNOWN_LENGTH] = "Okänd storlek";
			strings[DOWNLOAD_COMPLETE] = "Nedladdningen slutförd";
			strings[CANCEL_SHORT] = "Avbryt";
			strings[OK] = "OK";
			strings[ERROR_TITLE] = "Fel";
			strings[MAP_LOAD_FAILED] = "Laddning av kartan misslyckades";
			strings[MAP_LOAD_FAILED_RETRY] = "Laddning av kartan misslyckades. Vänligen försök igen.";
			strings[MAP_IMAGE_FAILED] = "Misslyckades att skapa kartbilden. Vänligen försök igen.";
			strings[MAP_DOWNLOAD_FAILED] = "Kartnedladdningen misslyckades. Vänligen försök igen.";
			strings[SERVER_CONNECT_FAILED] = "Svårighet att kontakta servern. Vänligen försök igen.";
			strings[NEXT] = "Fortsätt";
			strings[CANCEL_ALT] = "Avbryt";
			strings[NEW_VERSION] = "Ny version tillgänglig";
			// This prefix is identical in both tables and ends with a space, while
			// DOWNLOAD_VERSION_SUFFIX starts with one, so joining prefix, some text and suffix
			// keeps a space on each side of the inserted text.
			strings[CONTACT_VERSION_PREFIX] = "Contact GPS Viewer version ";
			strings[DOWNLOAD_VERSION_SUFFIX] = " kan laddas ner. Vad vill du göra?";
			strings[DOWNLOAD] = "Ladda ner";
			strings[REMIND_LATER] = "Påminn mig senare";
			strings[DONT_REMIND] = "Påminn mig inte";
			strings[DOWNLOAD_CHOICES] = "Val av nedladdning";
			strings[DOWNLOAD_HELP] = "Om nedladdning med Certifikat inte fungerar i din mobil, prova Osignerad eller JAR-fil";
			strings[CERTIFICATE] = "Certifikat";
			strings[UNSIGNED] = "Osignerad";
			strings[JAR_FILE] = "JAR-fil";
			strings[UNIT_INFO] = "Enhetsstatus";
			strings[NAME] = "Namn";
			strings[BARKS] = "Skall";
			strings[BATTERY] = "Batteri";
			strings[BALANCE] = "Saldo";
			strings[SELECT_GPS] = "Välj gps";
			strings[LOADING_ELLIPSIS] = "Laddar...";
			strings[REFRESH_LIST] = "Uppdatera listan";
			strings[BACK_ALT] = "Tillbaka";
			strings[SAVE_TO_FILE] = "Spara till Fil";
			strings[LOAD_FROM_FILE] = "Hämta från Fil";
			strings[SEARCHING_GPS] = "Letar efter GPS...";
			strings[CANCEL_GPS] = "Avbryt";
			strings[ACQUIRING_POSITION] = "Hämtar egen position...";
			strings[CONNECT_GPS] = "Anslut till GPS";
			strings[SHOW_GPS_INFO] = "Visa GPS info";
			strings[AUTOCONNECT_ON] = "Autokoppling är PÅ";
			strings[AUTOCONNECT_OFF] = "Autokoppling är AV";
			strings[SELECT_GPS_PROMPT] = "Välj vilken sorts GPS du vill använda för egen position.";
			strings[INTERNAL_GPS] = "Inbyggd";
			strings[BLUETOOTH] = "Blåtand";
			strings[CANCEL_BT] = "Avbryt";
			strings[GPS_CONNECTED] = "GPS:en är nu ansluten";
			strings[GPS_ACQUIRED_HINT] = "När GPS:en har hittat din position kan du se dess koordinater här och som en blå nål på kartan.";
			strings[OK_ALT] = "OK";
			strings[GPS_CONNECT_FAILED] = "Kan inte ansluta GPS:en";
			strings[GPS_NOT_FOUND_HINT] = "Antigen har du inte denna typ av GPS eller så är den inte ansluten.";
			strings[GPS_POSITION_NOT_FOUND] = "Hittar ingen GPS position.";
			strings[NORTH] = "N";
			strings[SOUTH] = "S";
			strings[EAST] = "O"; // EAST = "E" in English
			strings[WEST] = "V"; // WEST = "W" in English
			strings[ME] = "Jag";
			strings[UNIT_SHORT] = "Enh";
			strings[TOTAL] = "Tot";
			strings[NO_GPS_CONNECTED] = "Ingen GPS ansluten ";
			strings[EMPTY] = "";
			strings[MY_WAYPOINTS] = "Mina Platser";
			strings[WAYPOINT] = "Plats";
			strings[NAME_ALT] = "Namn";
			strings[DB_CORRUPT] = "Fel! DBas strukturen är korrupt";
			strings[UPDATE] = "Uppdatera";
			strings[SAVE] = "Spara";
			strings[SAVE_WAYPOINT] = "Spara Plats";
			strings[DELETE] = "Radera";
			strings[NEW_WAYPOINT] = "Ny Plats";
			// ####1 end##############################
		} else {
			// ####2)#################### Default: English #######
			strings = new String[stringCount];
			// Default table, used for every locale that does not start with "sv". It must cover
			// the same ids as the Swedish table; because both arrays are sized by stringCount, an
			// id missing from one branch only shows up as null when that language is active.
			strings[ERROR] = "Error";
			strings[ERROR_NO_POSITIONS]="Error no positions";
			strings[POSITIONS_LOADED]="Positions loaded";
			strings[WRONG_FILE_FORMAT]="Wrong file format";
			strings[REGISTER]="Register";
			strings[USER_ID]="User ID";
			strings[PASSWORD]="Password";
			strings[REGISTER_ACTION]="Register";
			strings[EXIT]="Exit";
			strings[REQUIRED_VALUE_MISSING]="Required value missing.";
			strings[NO_INTERNET]="Can't find any Internet, please exit program and try again";
			strings[LOADING]="Loading...";
			strings[CHECKING_ACCOUNT]="Checking account status...";
			strings[ACCOUNT_VERIFIED]="Account verified.";
			strings[REGISTERING]="Registering...";
			strings[SET_PHONE_ID_FAILED]="Unable to set PhoneID";
			strings[SELECT_UNIT]="Select Unit";
			strings[HELP]="Help";
			strings[SETTINGS]="Settings";
			strings[ABOUT]="About";
			strings[EXIT_MENU]="Exit";
			strings[GPS]="GPS";
			strings[MISC]="Misc";
			strings[CANCEL]="Cancel";
			strings[EXIT_TITLE]="Exit";
			strings[CONFIRM_EXIT]="Confirm exit of ";
			strings[UNIT]="Unit";
			strings[OWN]="Own";
			strings[YES]="Yes";
			strings[NO]="No";
			strings[CENTER_QUESTION]="What position do you want to center?";
			strings[RESET_DISTANCE_QUESTION]="What total distance do you want to reset?";
			strings[AUTO_RELOAD_QUESTION]="Do you want to reload positions automaticly?";
			strings[CENTER_ACTION]="< Center >";
			strings[ZOOM_IN]="Zoom In";
			strings[ZOOM_OUT]="Zoom Out";
			strings[RELOAD_POSITIONS]="Reload Positions >";
			// UNIT_STATUS and UNIT_INFO share the text "Unit Info" here and "Enhetsstatus" in
			// Swedish, yet stay separate ids that can be changed independently.
			strings[UNIT_STATUS]="Unit Info";
			strings[EXIT_COMMAND]="Exit";
			strings[SELECT_UNIT_TITLE]="Select Unit";
			strings[ZOOM_IN_LIMIT]="Unable to zoom in more";
			strings[ZOOM_OUT_LIMIT]="Unable to zoom out more";
			strings[PAN_LEFT]="Pan Left";
			strings[PAN_RIGHT]="Pan Right";
			strings[PAN_UP]="Pan Up";
			strings[PAN_DOWN]="Pan Down";
			strings[SHOW_MENU]="Show Menu";
			strings[LOAD_RECENT_POSITIONS]="Load Most Recent Positions";
			strings[ZOOM_IN_KEY]="Zoom In";
			strings[ZOOM_OUT_KEY]="Zoom Out";
			strings[KEY_HINT]="Press a key to find its function.";
			strings[CURRENT_TIME]="Current Time";
			strings[UNIT_NAME]="Unit Name";
			strings[LAST_POSITION]="Last Position";
			strings[SCREEN_WIDTH_KM]="Screen Width km";
			strings[EXIT_SHORT]="Exit";
			strings[SELECT_UNIT_SHORT]="Select Unit";
			strings[LOADING_DOTS]="Loading...";
			strings[RELOAD]="Reload";
			strings[BACK]="Back";
			strings[LOADING_PLAIN]="Loading";
			strings[SENDING]="Sending";
			strings[RECEIVING]="Receiving";
			strings[CONTENT_LENGTH]="Content-Length";
			strings[UNKNOWN_LENGTH]="Unknown Length";
			strings[DOWNLOAD_COMPLETE]="Download Complete";
			strings[CANCEL_SHORT]="Cancel";
			strings[OK]="OK";
			strings[ERROR_TITLE]="Error";
			strings[MAP_LOAD_FAILED]="Unable to load map";
			strings[MAP_LOAD_FAILED_RETRY]="Unable to load map. Please try again.";
			strings[MAP_IMAGE_FAILED]="Failed to create map image. Please try again.";
			strings[MAP_DOWNLOAD_FAILED]="Failed to download map image. Please try again.";
			strings[SERVER_CONNECT_FAILED]="Dificulty connecting to server. Please try again.";
			strings[NEXT]="Next";
			strings[CANCEL_ALT]="Cancel";
			strings[NEW_VERSION]="New Version Available";
			strings[CONTACT_VERSION_PREFIX]="Contact GPS Viewer version ";
			strings[DOWNLOAD_VERSION_SUFFIX]=" can be downloaded. What do you want to do?";
			strings[DOWNLOAD]="Download";
			strings[REMIND_LATER]="Remind me later";
			strings[DONT_REMIND]="Don't remind me";
			strings[DOWNLOAD_CHOICES]="Download choices";
			strings[DOWNLOAD_HELP]="If downloading with Certificate doesn't work in your mobile, try Unsigned or JAR-file";
			strings[CERTIFICATE]="Certificate";
			strings[UNSIGNED]="Unsigned";
			strings[JAR_FILE]="JAR-file";
			strings[UNIT_INFO]="Unit Info";
			strings[NAME]="Name";
			strings[BARKS]="Barks";
			strings[BATTERY]="Battery";
			strings[BALANCE]="Balance";
			strings[SELECT_GPS]="Select Gps";
			strings[LOADING_ELLIPSIS]="Loading...";
			// REFRESH_LIST has the same English text as RELOAD but a different Swedish text, so
			// the two ids are not interchangeable even where their English wording matches.
			strings[REFRESH_LIST]="Reload";
			strings[BACK_ALT]="Back";
			strings[SAVE_TO_FILE]="Save to File";
			strings[LOAD_FROM_FILE]="Load from File";
			strings[SEARCHING_GPS]="Searching for GPS...";
			strings[CANCEL_GPS]="Cancel";
			strings[ACQUIRING_POSITION]="Acquiring own position...";
			strings[CONNECT_GPS]="Connect to GPS";
			strings[SHOW_GPS_INFO]="Show GPS info";
			// With its trailing space the ON text is 18 characters, the same as the OFF text
			// below; the Swedish pair is also 18 characters each without padding.
			strings[AUTOCONNECT_ON]="Autoconnect is ON ";
			strings[AUTOCONNECT_OFF]="Autoconnect is OFF";
			strings[SELECT_GPS_PROMPT]="Select the GPS to use for your position.";
			strings[INTERNAL_GPS]="Internal";
			strings[BLUETOOTH]="Bluetooth";
			strings[CANCEL_BT]="Cancel";
			strings[GPS_CONNECTED]="GPS is now connected";
			strings[GPS_ACQUIRED_HINT]="When the GPS has acquired your position you will see your positions coordinates here and as a blue needle on the map.";
			strings[OK_ALT]="OK";
			strings[GPS_CONNECT_FAILED]="Unable to connect GPS";
			strings[GPS_NOT_FOUND_HINT]="Either you do not have this type of GPS receiver or it is not connected.";
			strings[GPS_POSITION_NOT_FOUND]="Can't find GPS position.";
			strings[NORTH]="N";
			strings[SOUTH]="S";
			strings[EAST]="E";
			strings[WEST]="W";
			strings[ME]="Me";
			strings[UNIT_SHORT]="Unit";
			strings[TOTAL]="Tot";
			strings[NO_GPS_CONNECTED]="No GPS connected ";
			strings[EMPTY]="";
			strings[MY_WAYPOINTS]="My Waypoints";
			strings[WAYPOINT]="Waypoint";
			strings[NAME_ALT]="Name";
			strings[DB_CORRUPT]="Error! DBase structure is corrupt";
			strings[UPDATE]="Update";
			strings[SAVE]="Save";
			strings[SAVE_WAYPOINT]="Save Waypoint";
			strings[DELETE]="Delete";
			strings[NEW_WAYPOINT]="New Waypoint";
			// ####2 end##############################
		}
	}

	/** Returns the localized string for the given id */
	public static String getString(int id) {
		// The parameter is an int, so the short constants widen without a cast and any int value
		// can arrive. Negative ids and ids at or past the array length are rejected before
		// indexing. With 133 entries, getString(133) throws IllegalArgumentException with the
		// message "id=133 is out of bounds. max=133", while getString(132) returns the
		// NEW_WAYPOINT text.
		if (id < 0 || id >= strings.length) {
			// The reported max is the array length, one past the largest valid id, so a message
			// showing max=133 means ids 0 through 132 are accepted.
			throw new IllegalArgumentException("id=" + id
					+ " is out of bounds. max=" + strings.length);
		}
		// Returns the entry for the active language; for ERROR (0) that is "Fel" under a Swedish
		// locale and "Error" otherwise. The value is whatever the static block stored, so an id
		// without an assignment in the active branch yields null rather than an exception.
		return strings[id];
	}
}
