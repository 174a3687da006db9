package unnamed;

/**
 * Plain field holder. The copy constructor copies each field, so later assignments to one record
 * never affect the other.
 */
final class UnitRecord {

    //--- Public Data Members -----------------------------------------------------------------

    public String note;
    public String label;
    public String code;
    public String phone;
    public String email;
    public char kind;
    public String group;
    public char mark;
    public String title;
    public String subtitle;
    public String extra;
    public String details;
    public String summary;

    //--- Public Constructors -----------------------------------------------------------------

    public UnitRecord() {
    }

    /**
     * other must not be null. A new field must also be added here, or copies will drop it.
     */
    public UnitRecord(UnitRecord other) {
        this.note    = other.note;
        this.label   = other.label;
        this.code    = other.code;
        this.phone   = other.phone;
        this.email   = other.email;
        this.kind    = other.kind;
        this.group   = other.group;
        this.mark    = other.mark;
        this.title   = other.title;
        this.subtitle= other.subtitle;
        this.extra   = other.extra;
        this.details = other.details;
        this.summary = other.summary;
    }
}
