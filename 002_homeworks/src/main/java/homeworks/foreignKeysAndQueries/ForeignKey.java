/*
 * Holds one foreign key as two table names, two column names and the actions taken on delete and
 * on update, read either from the expected-key file or from a database. Keys read from a database
 * also carry the numeric ids of both tables, which are used to look up their actions through
 * setAction. The two comparison methods let a checker pair keys by their table names.
 */
package homeworks.foreignKeysAndQueries;

public class ForeignKey {
    public String primaryTable;
    public String foreignTable;
    public String primaryColumn;
    public String foreignColumn;
    public String name;
    public int primaryId;
    public int foreignId;
    public ForeignKeyType onDelete;
    public ForeignKeyType onUpdate;

    /**
     * Takes the foreign side before the primary side, unlike the field order; used for expected
     * keys, so the actions are set here and both ids stay 0.
     */
    public ForeignKey(String foreignTable, String primaryTable, String foreignColumn, String primaryColumn, ForeignKeyType onDelete, ForeignKeyType onUpdate) {
        this.primaryTable = primaryTable;
        this.foreignTable = foreignTable;
        this.primaryColumn = primaryColumn;
        this.foreignColumn = foreignColumn;
        this.onDelete = onDelete;
        this.onUpdate = onUpdate;
    }

    /**
     * Used for keys read from a database: the table ids are set, while the actions stay null until
     * setAction or a default fills them.
     */
    public ForeignKey(String foreignTable, String primaryTable, int foreignId, int primaryId, String foreignColumn, String primaryColumn) {
        this.primaryTable = primaryTable;
        this.foreignTable = foreignTable;
        this.primaryColumn = primaryColumn;
        this.foreignColumn = foreignColumn;
        this.primaryId = primaryId;
        this.foreignId = foreignId;
    }

    /**
     * Maps action code C, D, N or R to its type and stores it by event: event C sets onUpdate and
     * event D sets onDelete, so setAction("D", "N") makes onDelete SET_NULL. The action code is
     * checked before the event, and any unknown code throws IllegalArgumentException.
     */
    public void setAction(String event, String action) {
        ForeignKeyType actionType;
        switch (action) {
            case "C":
                actionType = ForeignKeyType.CASCADE;
                break;
            case "D":
                actionType = ForeignKeyType.SET_DEFAULT;
                break;
            case "N":
                actionType = ForeignKeyType.SET_NULL;
                break;
            case "R":
                actionType = ForeignKeyType.RESTRICT;
                break;
            default:
                throw new IllegalArgumentException("Tundmatu tegevuse liik: " + action);
        }
        if (event.equals("C")) {
            this.onUpdate = actionType;
        } else if (event.equals("D")) {
            this.onDelete = actionType;
        } else {
            throw new IllegalArgumentException("Tundmatu sündmuse liik: " + event);
        }
    }

    @Override
    public String toString() {
        return "Välisvõti {" +
                "primaarse tabeli nimi='" + primaryTable + '\'' +
                ", välise tabeli nimi='" + foreignTable + '\'' +
                ", primaarne tulp='" + primaryColumn + '\'' +
                ", väline tulp='" + foreignColumn + '\'' +
                ", kustutamisel=" + onDelete +
                ", uuendamisel=" + onUpdate +
                '}';
    }

    /**
     * Both table names must match exactly, case included.
     */
    public boolean isSameTable(ForeignKey key) {
        return this.primaryTable.equals(key.primaryTable) && this.foreignTable.equals(key.foreignTable);
    }

    /**
     * True when the two table names are swapped, e.g. primary a and foreign b against primary b
     * and foreign a.
     */
    public boolean isReverseKey(ForeignKey key) {
        return this.primaryTable.equals(key.foreignTable) && this.foreignTable.equals(key.primaryTable);
    }
}
