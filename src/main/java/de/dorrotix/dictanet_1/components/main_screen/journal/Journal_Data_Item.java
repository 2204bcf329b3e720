/*
 * Holds one journal row (date, title, value) and paints it into the adapter's view holder.
 * Depending on the title, it shows a read-only layout, an editable layout with a save icon, or a
 * right-aligned sum layout. The adapter creates items, finds them by their random id, edits them
 * through the setters and calls setData whenever a row is bound. So each call must set every
 * visibility and gravity it depends on.
 */
package de.dorrotix.dictanet_1.components.main_screen.journal;

import android.view.Gravity;
import android.view.View;

import de.dorrotix.dictanet_1.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class Journal_Data_Item {
    /**
     * Random per instance and never taken from the entries, so the id only identifies the item
     * while it lives in memory.
     */
    private String id       = UUID.randomUUID().toString();
    private String date;
    private String title;
    private String value;

    /**
     * A one-element array yields a row with only a title; any other length reads the first three
     * entries as date, title and value and ignores the rest.
     */
    public Journal_Data_Item(String[] entries) {
        if(entries.length == 1) {
            this.date   = "";
            this.title  = entries[0];
            this.value  = "";
        }
        else {
            this.date   = entries[0];
            this.title  = entries[1];
            this.value  = entries[2];
        }
    }

    /**
     * A non-empty value is read with a comma or a dot as decimal separator. It is shown in the
     * default locale's currency format.
     */
    public void setData(Journal_Data_Item_Adapter.ViewHolder holder) {
        NumberFormat currency = NumberFormat.getCurrencyInstance();

        holder.jdi_date.setText(date);
        holder.jdi_title.setText(title);
        // Reset on every bind because a SUM row turns the title right-aligned and the same holder
        // may be bound again.
        holder.jdi_title.setGravity(Gravity.LEFT);
        // For example "12,5" becomes 12.5 before it is put through the currency format; an empty
        // value shows as blank text.
        if(!value.isEmpty()) holder.jdi_value.setText(currency.format(Float.valueOf(value.replace(",", "."))));
        else                 holder.jdi_value.setText("");

        if(title.equals("SUM")) {
            holder.jdi_title.setText("\u2211");
            holder.jdi_title.setGravity(Gravity.RIGHT);
            holder.jdi_date.setVisibility(View.VISIBLE);
            holder.jdi_title.setVisibility(View.VISIBLE);
            holder.jdi_value.setVisibility(View.VISIBLE);

            holder.jdi_date_edit.setVisibility(View.GONE);
            holder.jdi_title_edit.setVisibility(View.GONE);
            holder.jdi_value_edit.setVisibility(View.GONE);

            holder.jdi_icon.setImageResource(R.drawable.main_screen_opt_journal_vector);
            holder.jdi_icon.setVisibility(View.INVISIBLE);
        }
        else if(title.equals("NEW")) {
            // Hide the normal fields
            holder.jdi_date.setVisibility(View.GONE);
            holder.jdi_title.setVisibility(View.GONE);
            holder.jdi_value.setVisibility(View.GONE);

            // Show the editable fields
            holder.jdi_date_edit.setVisibility(View.VISIBLE);
            holder.jdi_title_edit.setVisibility(View.VISIBLE);
            holder.jdi_value_edit.setVisibility(View.VISIBLE);

            holder.jdi_icon.setVisibility(View.INVISIBLE);

            // Put today's date in the new entry
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            // Formatted as day.month.four-digit year and written to both the plain and the
            // editable date field.
            String today = sdf.format( Calendar.getInstance().getTime());

            holder.jdi_date.setText(today);
            holder.jdi_date_edit.setText(today);
            holder.jdi_icon.setImageResource(R.drawable.main_screen_opt_save_vector);
            holder.jdi_icon.setVisibility(View.VISIBLE);
        }
        else {
            holder.jdi_date.setVisibility(View.VISIBLE);
            holder.jdi_title.setVisibility(View.VISIBLE);
            holder.jdi_value.setVisibility(View.VISIBLE);

            holder.jdi_date_edit.setVisibility(View.GONE);
            holder.jdi_title_edit.setVisibility(View.GONE);
            holder.jdi_value_edit.setVisibility(View.GONE);

            holder.jdi_icon.setVisibility(View.INVISIBLE);
        }
    }

    String  getID()     { return this.id; }
    String  getDate()   { return this.date; }
    /**
     * Each setter stores the value and returns it unchanged.
     */
    String  setDate(String date)    { this.date = date; return date; }
    String  getTitle()  { return this.title; }
    String  setTitle(String title)    { this.title = title; return title; }
    String  getValue()  { return this.value; }
    String  setValue(String value)      { this.value = value; return value; }

}
