/*
 * Describes one foreign-key link between a foreign table and column and a primary table and
 * column. It also carries optional numeric ids, a name, and ON DELETE/ON UPDATE actions. setAction
 * turns single-letter codes into ForeignKeyType values for either event. equals compares names
 * case-insensitively together with the actions, while isSameTable and isReverseKey compare only
 * table names, case-sensitively.
 */
package util;

public class ForeignKey {

    private String primaryTable;
    private String foreignTable;
    private String primaryColumn;
    private String foreignColumn;
    private String name;
    /**
     * Stay 0 unless set by the id constructor or the setters; equals and toString ignore them.
     */
    private int primaryId;
    private int foreignId;
    private ForeignKeyType onDelete;
    private ForeignKeyType onUpdate;

    /**
     * Takes the foreign table and column before the primary ones; the ids stay 0 and name stays
     * null.
     */
    public ForeignKey(String foreignTable, String primaryTable,
                      String foreignColumn, String primaryColumn,
                      ForeignKeyType onDelete, ForeignKeyType onUpdate) {
        this.primaryTable = primaryTable;
        this.foreignTable = foreignTable;
        this.primaryColumn = primaryColumn;
        this.foreignColumn = foreignColumn;
        this.onDelete = onDelete;
        this.onUpdate = onUpdate;
    }

    /**
     * Leaves onDelete and onUpdate null until setAction or the setters fill them.
     */
    public ForeignKey(String foreignTable, String primaryTable, int foreignId, int primaryId, String foreignColumn,
                      String primaryColumn) {
        this.primaryTable = primaryTable;
        this.foreignTable = foreignTable;
        this.primaryColumn = primaryColumn;
        this.foreignColumn = foreignColumn;
        this.primaryId = primaryId;
        this.foreignId = foreignId;
    }

    /**
     * Compares the four names case-insensitively, so Orders matches ORDERS, and compares the two
     * actions by identity, where two nulls also match; name and ids are not compared. Its
     * ForeignKey parameter makes it an overload of Object.equals, so calls through an Object-typed
     * reference do not reach it. A null name on either side throws NullPointerException.
     */
    public boolean equals(ForeignKey foreignKey2) {
        return primaryTable.toLowerCase().equals(foreignKey2.getPrimaryTable().toLowerCase()) &&
                foreignTable.toLowerCase().equals(foreignKey2.getForeignTable().toLowerCase()) &&
                foreignColumn.toLowerCase().equals(foreignKey2.getForeignColumn().toLowerCase()) &&
                primaryColumn.toLowerCase().equals(foreignKey2.getPrimaryColumn().toLowerCase()) &&
                onDelete == foreignKey2.getOnDelete() &&
                onUpdate == foreignKey2.getOnUpdate();
    }

    public String getPrimaryTable() {
        return primaryTable;
    }

    public void setPrimaryTable(String primaryTable) {
        this.primaryTable = primaryTable;
    }

    public String getForeignTable() {
        return foreignTable;
    }

    public void setForeignTable(String foreignTable) {
        this.foreignTable = foreignTable;
    }

    public String getPrimaryColumn() {
        return primaryColumn;
    }

    public void setPrimaryColumn(String primaryColumn) {
        this.primaryColumn = primaryColumn;
    }

    public String getForeignColumn() {
        return foreignColumn;
    }

    public void setForeignColumn(String foreignColumn) {
        this.foreignColumn = foreignColumn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public int getForeignId() {
        return foreignId;
    }

    public void setForeignId(int foreignId) {
        this.foreignId = foreignId;
    }

    public ForeignKeyType getOnDelete() {
        return onDelete;
    }

    public void setOnDelete(ForeignKeyType onDelete) {
        this.onDelete = onDelete;
    }

    public ForeignKeyType getOnUpdate() {
        return onUpdate;
    }

    public void setOnUpdate(ForeignKeyType onUpdate) {
        this.onUpdate = onUpdate;
    }

    /**
     * Parses the action before the event, so a bad action throws even when the event is valid, and
     * neither field changes when an exception is thrown. For example, setAction("D", "C") sets
     * onDelete to CASCADE, and setAction("C", "R") sets onUpdate to RESTRICT. A null action or
     * event throws NullPointerException.
     */
    public void setAction(String event, String action) {
        ForeignKeyType type;
        switch (action) {
            case "C":
                type = ForeignKeyType.CASCADE;
                break;
            case "D":
                type = ForeignKeyType.SET_DEFAULT;
                break;
            case "N":
                type = ForeignKeyType.SET_NULL;
                break;
            case "R":
                type = ForeignKeyType.RESTRICT;
                break;
            default:
                throw new IllegalArgumentException("Unknown action type: " + action);
        }
        if(event.equals("C")){
            this.onUpdate = type;
        }
        else if (event.equals("D")){
            this.onDelete = type;
        }
        else{
            throw new IllegalArgumentException("Unknown event type: " + event);
        }
    }

    /**
     * Includes the four names and both actions but leaves out name and the ids.
     */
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
     * Compares only the table names, case-sensitively unlike equals, and ignores columns and
     * actions.
     */
    public boolean isSameTable(ForeignKey foreignKey) {
        return primaryTable.equals(foreignKey.getPrimaryTable()) &&
                foreignTable.equals(foreignKey.getForeignTable());
    }

    /**
     * True when the tables are swapped: a key with foreignTable A and primaryTable B is the
     * reverse of one with foreignTable B and primaryTable A. Columns are ignored and the
     * comparison is case-sensitive.
     */
    public boolean isReverseKey(ForeignKey key) {
        return primaryTable.equals(key.getForeignTable()) && foreignTable.equals(key.getPrimaryTable());
    }
}
