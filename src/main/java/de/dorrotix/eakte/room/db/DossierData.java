package de.dorrotix.eakte.room.db;

/**
 * One entry of a dossier's lists: type 0 a category (rubrik_items), 1 an identifier (dks_items),
 * 2 an identifier folder (dks_dir). color is the colour number the export gives, 0 when none.
 */
public class DossierData {

    private int id;
    private String key;
    private String text;
    private int color;
    private int type;


    /**
     * The colour comes as the export's text; see parseColor.
     */
    public DossierData(String key, String text, String color, int type) {
        this(key, text, parseColor(color), type);
    }


    public DossierData(String key, String text, int color, int type) {
        this.key = key;
        this.text = text;
        this.color = color;
        this.type = type;
    }


    /**
     * The export writes colours as decimal numbers. Empty or other text gives 0.
     */
    static int parseColor(String color) {
        try {
            return Integer.parseInt(color.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    public int getId() {
        return id;
    }


    public String getKey() {
        return key;
    }


    public String getText() {
        return text;
    }


    public int getColor() {
        return color;
    }


    public int getType() {
        return type;
    }
}
