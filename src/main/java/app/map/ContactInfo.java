package app.map;

/**
 * Plain holder for one unit; every field except unitId may be set in any order after construction
 * and may stay null.
 */
public final class ContactInfo {

	private int unitId;
	private String name;
	private String coordinateX;
	private String coordinateY;
	private String barks;
	/**
	 * A new unit starts without bark warning and with battery 0 until the setters say otherwise.
	 */
	private boolean barkWarning = false;
	private int battery = 0;
	private String balance;

	public ContactInfo(int unitId)
	{
		this.unitId = unitId;
	}
	
	public final void setName(String name)
	{
		this.name = name;
	}

	public final void setCoordinateX(String coordinateX)
	{
		this.coordinateX = coordinateX;
	}

	public final void setCoordinateY(String coordinateY)
	{
		this.coordinateY = coordinateY;
	}

	public final void setBarks(String barks)
	{
		this.barks = barks;
	}

	public final void setBarkWarning(boolean barkWarning)
	{
		this.barkWarning = barkWarning;
	}

	public final void setBattery(int battery)
	{
		this.battery = battery;
	}

	public final void setBalance(String balance)
	{
		this.balance = balance;
	}
	
	public final int getUnitId()
	{
		return this.unitId;
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getCoordinateX()
	{
		return this.coordinateX;
	}

	public final String getCoordinateY()
	{
		return this.coordinateY;
	}
	
	public final String getBarks()
	{
		return this.barks;
	}

	public final boolean isBarkWarning()
	{
		return this.barkWarning;
	}

	public final int getBattery()
	{
		return this.battery;
	}

	public final String getBalance()
	{
		return this.balance;
	}
	
	/**
	 * Barks count as present for any non-null value, including an empty string.
	 */
	public final boolean hasBarks()
	{
		if (this.barks == null)
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Same rule as hasBarks: only null means absent.
	 */
	public final boolean hasBalance()
	{
		if (this.balance == null)
		{
			return false;
		} else
		{
			return true;
		}
	}

}
