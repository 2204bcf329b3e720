/*
 * Plain holder for one deadline row: thirteen strings set by the constructor and an int id with a
 * getter but no setter. Nothing is parsed, so dates and the done value stay in the export's text
 * form, whereas CalendarData turns its times into milliseconds.
 */
package de.dorrotix.eakte.room.db;

/**
 * One deadline of the deadline export, all values as the export writes them.
 */
public class PeriodData {

    /**
     * With no setter, this stays 0 in every object, and 0 is the value PeriodDataDao_Impl binds to
     * its nullif slot.
     */
    private int id;
    private String reason;
    private String dossierNmb;
    private String desc;
    private String ref;
    private String clerk;
    private String comment;
    private String clerkFrom;
    private String pool;
    private String note;
    private String poolKey;
    private String periodEnd;
    private String periodStart;
    private String done;


    /**
     * Arguments in column order. The id stays 0, so the insert gives a fresh key.
     */
    public PeriodData(
            String reason,
            String dossierNmb,
            String desc,
            String ref,
            String clerk,
            String comment,
            String clerkFrom,
            String pool,
            String note,
            String poolKey,
            String periodEnd,
            String periodStart,
            String done) {
        // Fields take the parameters of the same name, with periodEnd before periodStart. Since
        // all are Strings, a swap at a call site compiles silently.
        this.reason = reason;
        this.dossierNmb = dossierNmb;
        this.desc = desc;
        this.ref = ref;
        this.clerk = clerk;
        this.comment = comment;
        this.clerkFrom = clerkFrom;
        this.pool = pool;
        this.note = note;
        this.poolKey = poolKey;
        this.periodEnd = periodEnd;
        this.periodStart = periodStart;
        this.done = done;
    }


    public int getId() {
        return id;
    }


    /**
     * Each getter returns its field as stored, null where the constructor received null.
     */
    public String getReason() {
        return reason;
    }

    public String getDossierNmb() {
        return dossierNmb;
    }

    public String getDesc() {
        return desc;
    }

    public String getRef() {
        return ref;
    }

    public String getClerk() {
        return clerk;
    }

    public String getComment() {
        return comment;
    }

    public String getClerkFrom() {
        return clerkFrom;
    }

    public String getPool() {
        return pool;
    }

    public String getNote() {
        return note;
    }

    public String getPoolKey() {
        return poolKey;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    public String getDone() {
        return done;
    }
}
