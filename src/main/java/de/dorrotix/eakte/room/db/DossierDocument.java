package de.dorrotix.eakte.room.db;

/**
 * One document of a dossier: its file name, date and description, with the category (rubrik) and
 * identifier (dks) it is filed under and their colours. The dossier itself is stored the same way,
 * with its reference number as name.
 */
public class DossierDocument {

    private int id;
    private String name;
    private String date;
    private String desc;
    private String cat;
    private String ident;
    private int catColor;
    private int identColor;


    /**
     * As the export lists a document: name, date, description, identifier key and colour, category
     * key and colour. Colours come as text (see DossierData.parseColor).
     */
    public DossierDocument(String name, String date, String desc, String dkskey, String dkscolor, String rubrikkey, String rubrikcolor) {
        this(name, date, desc, rubrikkey, dkskey, DossierData.parseColor(rubrikcolor), DossierData.parseColor(dkscolor));
    }


    /**
     * Arguments in column order.
     */
    public DossierDocument(String name, String date, String desc, String cat, String ident, int catColor, int identColor) {
        this.name = name;
        this.date = date;
        this.desc = desc;
        this.cat = cat;
        this.ident = ident;
        this.catColor = catColor;
        this.identColor = identColor;
    }


    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }


    public String getDate() {
        return date;
    }


    public String getDesc() {
        return desc;
    }


    public String getCat() {
        return cat;
    }


    public String getIdent() {
        return ident;
    }


    public int getCatColor() {
        return catColor;
    }


    public int getIdentColor() {
        return identColor;
    }
}
