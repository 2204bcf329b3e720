package de.dorrotix.eakte.room.db;

import de.dorrotix.eakte.Utils;

import java.text.ParseException;

/**
 * One appointment of the calendar export. Start and end are kept as milliseconds since the epoch.
 */
public class CalendarData {

    private int id;
    private String key;
    private String dossierNmb;
    private String desc;
    private long startDateTime;
    private long endDateTime;


    /**
     * Start and end come as text in the form of Utils.sdf (yyyy-MM-dd'T'HH:mm:ss); text after
     * that pattern is ignored. A value that does not parse is stored as 0.
     */
    public CalendarData(String key, String dossierNmb, String desc, String startDateTime, String endDateTime) {
        this.key = key;
        this.dossierNmb = dossierNmb;
        this.desc = desc;
        this.startDateTime = parseDateTime(startDateTime);
        this.endDateTime = parseDateTime(endDateTime);
    }


    private static long parseDateTime(String value) {
        try {
            return Utils.sdf.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }


    public int getId() {
        return id;
    }


    public String getKey() {
        return key;
    }


    public String getDossierNmb() {
        return dossierNmb;
    }


    public String getDesc() {
        return desc;
    }


    public long getStartDateTime() {
        return startDateTime;
    }


    public long getEndDateTime() {
        return endDateTime;
    }
}
