package app.map;

/**
 * Plain holder for one contact; every field except kind may be set in any order after construction
 * and may stay null.
 */
public final class ContactInfo {

	private int kind;
	private String name;
	private String address;
	private String email;
	private String label;
	/**
	 * A new contact starts offline with status 0 until the setters say otherwise.
	 */
	private boolean online = false;
	private int status = 0;
	private String note;

	public ContactInfo(int kind)
	{
		this.kind = kind;
	}
	
	public final void setName(String name)
	{
		this.name = name;
	}

	public final void setAddress(String address)
	{
		this.address = address;
	}

	public final void setEmail(String email)
	{
		this.email = email;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final void setOnline(boolean online)
	{
		this.online = online;
	}

	public final void setStatus(int status)
	{
		this.status = status;
	}

	public final void setNote(String note)
	{
		this.note = note;
	}
	
	public final int getKind()
	{
		return this.kind;
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getAddress()
	{
		return this.address;
	}

	public final String getEmail()
	{
		return this.email;
	}
	
	public final String getLabel()
	{
		return this.label;
	}

	public final boolean isOnline()
	{
		return this.online;
	}

	public final int getStatus()
	{
		return this.status;
	}

	public final String getNote()
	{
		return this.note;
	}
	
	/**
	 * A label counts as present for any non-null value, including an empty string.
	 */
	public final boolean hasLabel()
	{
		if (this.label == null)
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Same rule as hasLabel: only null means absent.
	 */
	public final boolean hasNote()
	{
		if (this.note == null)
		{
			return false;
		} else
		{
			return true;
		}
	}

}
