/*
 * Holds one row of the main screen history list and writes it into the adapter's ViewHolder. A row
 * is either a recorded dictation read from a database cursor or an address built from a string,
 * and the mode set by the constructor decides in setData whether date and length or the address
 * are shown.
 */
package de.dorrotix.dictanet_1.components.main_screen.main_screen_component;

import android.database.Cursor;
import android.view.View;

import de.dorrotix.dictanet_1.components.main_screen.Main_Screen_History;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Main_Screen_History_Item {

    private int _id = 0, _mode = Main_Screen_History.Modes.MODE_DICTATION; //mode: 0=lastRecords,1=addresses

    private String _address;

    private long _date, _length;

    /**
     * Main constructor (get data from db cursor)
     */
    public Main_Screen_History_Item(Cursor c) {

        // The cursor must be positioned on a row that has _id, date and length columns.
        _id = c.getInt(c.getColumnIndex("_id"));
        _date = c.getLong(c.getColumnIndex("date"));
        _length = c.getLong(c.getColumnIndex("length"));
        _address = "";

        _mode = Main_Screen_History.Modes.MODE_DICTATION;

    }

    public Main_Screen_History_Item (String address) {

        _mode = Main_Screen_History.Modes.MODE_ADDRESS;

        // Address entries have no database row, so they get a random id from 0 to 999.
        _id = (int) (Math.random()*1000.0D);

        _date = 0;
        _length = 0;

        _address = address;

    }

    public int getID () { return _id; }

    public String getAddress() {
        return _address;
    }

    public long getDate () { return _date; }
    public void setDate (long date) { _date = date; }

    public long getLength() {
        return _length;
    }
    public void setLength (long l) { _length = l; }

    public void setData(Main_Screen_History_Item_Adapter.ViewHolder item) {
        if (_mode == Main_Screen_History.Modes.MODE_DICTATION) {
            // A dictation row shows only day and month, such as "05.03.", plus its length as hours
            // and minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.", Locale.getDefault());
            item.date_text.setText(sdf.format(_date));
            item.length_text.setText(formatLength(_length));
            item.length_text.setVisibility(View.VISIBLE);
        }
        else {
            item.date_text.setText(_address);
            item.length_text.setVisibility(View.GONE);
        }
    }

    /**
     * @param length milliseconds
     * @return string as xx:xx
     */
    public static String formatLength (long length) {
        // Seconds and milliseconds are truncated: 3,725,000 ms gives 3725 s, which is 1 hour and
        // 62 - 60 = 2 minutes, so "01:02". %02d only pads, so 100 hours or more print three
        // digits.
        long seconds = length/1000;
        int hours = (int) (seconds/3600);
        int minutes = (int) ((seconds/60) - hours*60);
        return String.format(Locale.GERMAN, "%02d", hours) + ":" + String.format(Locale.GERMAN, "%02d", minutes);
    }

}
