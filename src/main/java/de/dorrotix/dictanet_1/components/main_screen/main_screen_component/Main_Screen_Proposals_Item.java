/*
 * Holds one proposal row read from a database cursor, made of a subject text with its contact id
 * and last-use value, and shows the subject in the adapter's ViewHolder.
 */
package de.dorrotix.dictanet_1.components.main_screen.main_screen_component;

import android.database.Cursor;
import android.view.View;

public class Main_Screen_Proposals_Item {

    private int _id;

    private String _proposal;

    private long _contactID, _lastUse;

    /**
     * Main constructor (get data from db cursor)
     */
    public Main_Screen_Proposals_Item(Cursor c) {

        _id = c.getInt(c.getColumnIndex("_id"));
        _proposal = c.getString(c.getColumnIndex("subject"));
        _contactID = c.getLong(c.getColumnIndex("contact_id"));
        // last_used is read as text and then parsed, so a null or non-numeric value throws
        // NumberFormatException.
        _lastUse = Long.valueOf(c.getString(c.getColumnIndex("last_used")));

    }

    public int getID () { return _id; }


    public String getProposal () {
        // A null subject reads as an empty string here, while setData passes the raw field.
        return _proposal != null ? _proposal : "";
    }

    long getContactID() { return _contactID; }

    long getLastUse () {
        return _lastUse;
    }

    public void setData(Main_Screen_Proposals_Item_Adapter.ViewHolder item) {
        // The row is made visible each time it is bound.
        item.item.setVisibility(View.VISIBLE);
        item.proposal_text.setText(_proposal);
    }

}
