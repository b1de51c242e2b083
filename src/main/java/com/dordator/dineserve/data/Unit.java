/*
 * Describes a unit of measure, holds the SQL that creates the unit table and seeds it with sixteen
 * standard units, and fixes the row ids those seeds are expected to get. The volumetric flag is
 * kept as an int (1 or 0) to match the BOOLEAN column, and isVolumetric and setIs_volumetric
 * convert it to and from boolean. Constructors fill different subsets of the fields, and anything
 * not passed keeps its Java default.
 */
package com.dordator.dineserve.data;

public class Unit {

    public final static String TABLE_NAME = "unit";

    public final static String UNIT_NAME = "name";

    /**
     * Besides the mapped fields this declares volume and mass columns, with their display unit ids
     * stored as TEXT, and an abstract flag that has no field here.
     */
    public final static String UNIT_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME + " (                                                           " +
                                                             "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                             UNIT_NAME + " TEXT NOT NULL, " +
                                                             "uuid TEXT," +
                                                             "is_volumetric BOOLEAN, " +
                                                             "amount REAL, " +
                                                             "volume decimal, " +
                                                             "volume_display_unit_id TEXT," +
                                                             "mass decimal," +
                                                             "mass_display_unit_id TEXT," +
                                                             "abstract BOOLEAN " +
                                                     ");";

    public long id;
    public String name;
    public double amount;
    /**
     * Holds the uuid column's value; the seed rows give each standard unit a fixed uuid.
     */
    public String UUID;

    public int is_volumetric; // volumetric units can be translated into other volumetric units.

    public int volume;
    public String volume_display_unit_id;
    public double mass;
    public String mass_display_unit_id;

    /**
     * Sets volume, not is_volumetric, so a unit built this way reports isVolumetric as false.
     */
    public Unit(long i, String n, String u, double a, int v, String v_id, double m, String m_id) {
        this.id = i;
        this.name = n;
        this.UUID = u;
        this.amount = a;
        this.volume = v;
        this.volume_display_unit_id = v_id;
        this.mass = m;
        this.mass_display_unit_id = m_id;
    }

    public Unit(long i, String n, String u, double a, int volumetric) {
        this.id = i;
        this.name = n;
        this.UUID = u;
        this.amount = a;
        this.is_volumetric = volumetric;
    }

    public Unit(long i, String n, String u, int volumetric) {
        this.id = i;
        this.name = n;
        this.UUID = u;
        this.is_volumetric = volumetric;
    }

    public Unit(long i, String n, String u, double a) {
        this.id = i;
        this.name = n;
        this.amount = a;
        this.UUID = u;
    }

    public Unit(long i, String n, double a) {
        this.id = i;
        this.name = n;
        this.amount = a;
    }

    public Unit(long i, String n) {
        this.id = i;
        this.name = n;
    }

    public void setName(String s) { this.name = s;}

    public String getName() { return this.name; }

    public long getId() { return this.id; }

    public void setId(long k) { this.id = k; }

    /**
     * True only when the stored int is exactly 1; 0 or any other value reads as false.
     */
    public boolean isVolumetric() { return this.is_volumetric==1; }

    /**
     * Stores true as 1 and false as 0, the same encoding the seed rows use for is_volumetric.
     */
    public void setIs_volumetric(boolean val) { this.is_volumetric = val==true? 1:0; }

    public Unit() {}

    /**
     * Capitalizes only the first character, so "cup" prints as "Cup" and "mL" stays "mL". A null
     * name throws NullPointerException, and an empty one throws StringIndexOutOfBoundsException.
     */
    public String toString() {
        String returnName = name;
        returnName = Character.toUpperCase(returnName.charAt(0)) + returnName.substring(1);
        return returnName;
    }

    /**
     * These ids match the seed rows only when INSERT_STANDARD_UNITS_QUERY runs in array order on a
     * unit table that has never held rows. AUTOINCREMENT then assigns 1 to tsp through 16 to g,
     * and any row inserted earlier shifts every one of them.
     */
    public static final long TSP_ID = 1;
    public static final long TBSP_ID = 2;
    public static final long FLOZ_ID = 3;
    public static final long CUP_ID = 4;
    public static final long PT_ID = 5;
    public static final long QT_ID = 6;
    public static final long GAL_ID = 7;
    public static final long L_ID = 8;
    public static final long ML_ID = 9;
    public static final long DL_ID = 10;
    public static final long LB_ID = 11;
    public static final long OZ_ID = 12;
    public static final long MCG_ID = 13;
    public static final long MG_ID = 14;
    public static final long KG_ID = 15;
    public static final long G_ID = 16;

    /**
     * Each statement inserts one unit with a uuid, name, amount and volumetric flag, and the array
     * order fixes the ids above. Volumetric amounts put mL at 1.0 and litre at 1000.0, and mass
     * amounts put g at 1.0 and kg at 1000.0, so each amount reads as a multiple of that base. For
     * example, a cup at 240.0 divided by a tbsp at 14.7867648 gives about 16.23 tablespoons per
     * cup. The amounts are quoted, and the REAL column's affinity stores them as numbers.
     */
    public static final String[] INSERT_STANDARD_UNITS_QUERY = {
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('7e772dbf-9bd9-4ada-ae62-3fe1fb7aff39', 'tsp', '4.92892159', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('3422de01-f48f-4cb3-9ac9-9c3725172e80', 'tbsp', '14.7867648', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('32ecf27c-3814-43f8-91a8-bee23d2cbce4', 'fl oz', '29.5735296', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('48f96975-9852-415b-9216-5386c7572f11', 'cup',  '240.0', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('218a46d9-9d36-4dd1-a388-b58c4f77c8f3', 'pt',  '473.176473', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('057a5c4f-6a40-48d9-86ac-a2fe8e1b0a63', 'qt', '946.352946', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('ce7f6d55-91c2-4e0c-9201-35c66106eedb', 'gal', '3785.41178', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('4b4cf474-a4f9-4e29-8d61-b9586efdf776', 'litre', '1000.0', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('c579c5c4-9752-414d-87e4-35d11418674f', 'mL', '1.0', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('780be1b1-547f-4c2f-af19-1ac9372e8d24', 'dL', '100', 1 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('8936d329-0bff-448a-b2b8-91eed20832be', 'lb', '453.592', 0);",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('d6fecd6d-bf0f-4652-8098-f66cd2b869bd', 'oz', '28.3495', 0);",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('52beb9ec-ab92-4733-86f1-23fc905dfab7', 'mcg', '0.000001', 0);", // yes, this should be "µg"
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('fb449e65-d775-4707-8f47-749c197b2daf', 'mg', '0.001', 0 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('6fb7bb06-cb17-4bce-9ec8-ab52e0b50f70', 'kg', '1000.0', 0 );",
        "INSERT INTO " + TABLE_NAME + " (uuid, " + UNIT_NAME + ",  amount, is_volumetric) VALUES ('56538717-de89-488b-9e1f-1057283a8815', 'g', '1.0', 0 );"
    };
}
