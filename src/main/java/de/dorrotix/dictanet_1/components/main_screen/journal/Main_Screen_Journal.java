/*
 * Shows journals stored as CSV files in the journal directory as a row of colored tabs above an
 * entry list and a currency total. After inflation the view binds its children and loads each .csv
 * file into the static csvData list, adding one tab per journal whose tag is its index in that
 * list. Tapping a tab renders that journal through regenList and records that index in activeTab.
 * The static view fields and csvData let the static regenList and deleteCurrentJournal work
 * without an instance, so both rely on onFinishInflate having run first. In each file the first
 * line holds path, title and color, and later lines are entries or SUM rows.
 */
package de.dorrotix.dictanet_1.components.main_screen.journal;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.dialog.Input_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class Main_Screen_Journal extends RelativeLayout
{
    static String TAG = Main_Screen_Journal.class.getSimpleName();

    static RelativeLayout journal;
    static LinearLayout tabLayout;
    static ListView list;
    static TextView total;
    RelativeLayout tabHeader;
    Button add;
    /**
     * Colors of the journals loaded by init; updateColors keeps picking until nextColor is not one
     * of them.
     */
    ArrayList<Integer> colorList = new ArrayList<Integer>();

    /**
     * Color given to the next journal that generateNewCSV creates; it is also shown on the tab
     * header.
     */
    int nextColor;
    /**
     * Index into csvData of the tab tapped last, matching that tab's tag.
     */
    static int activeTab;

    /**
     * Static, so it outlives an instance; init clears it before reloading.
     */
    static ArrayList<CSVData> csvData = new ArrayList<>();
    /**
     * Stays 0 until init resolves the theme's action bar size, and every tab is sized from it.
     */
    int actionBarHeight = 0;

    Basic_Dialog inputDialog;

    public Main_Screen_Journal(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        journal = findViewById(R.id.journal);
        tabLayout = findViewById(R.id.journal_tab_host);
        tabHeader = findViewById(R.id.journal_tab_header);
        tabLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        add = findViewById(R.id.journal_tab_add);
        add.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Person owner = PersonRepo.getOwnerPerson();
                // The file name is built from the owner's name and the current epoch seconds, and
                // the file goes into the journal directory.
                generateNewCSV(new File(FileManager.journal, WFFile.generateFilename(owner.getName(), owner.getName(), "", "0", String.valueOf(System.currentTimeMillis() / 1000L), "", null, null) + ".csv"));
                // generateNewCSV appends its journal to csvData, so the new tab belongs at the
                // last index.
                addNewTab(csvData.size() - 1);
            }
        });

        list = findViewById(R.id.journal_entries);
        total = findViewById(R.id.journal_total);

        // Runs last because init may click the add button and needs every view bound.
        init();
    }

    /**
     * Registers the journal in csvData before writing, so a failed write is only logged and the
     * in-memory journal and its tab remain.
     */
    private void generateNewCSV(File file)
    {
        ArrayList<String[]> newCSVData = new ArrayList<>();
        newCSVData.add(new String[]{file.getAbsolutePath(), "Neuer Eintrag", String.valueOf(nextColor)});

        CSVData data = new CSVData(newCSVData);
        csvData.add(data);

        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(file);

            // Each field ends with ";" and no newline follows; String.split drops trailing empty
            // strings, so reading the file back still yields exactly three header fields.
            for(String[] csv : newCSVData)
            {
                StringBuilder sb = new StringBuilder();
                for(String s : csv)
                {
                    sb.append(s).append(";");
                }

                fos.write(sb.toString().getBytes());
            }

            fos.close();
        }
        catch(java.io.IOException e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        // Chooses a fresh color for the next journal, because the current one has just been used.
        updateColors();
    }

    private void init()
    {
        csvData.clear();
        updateColors();

        File journalDir = FileManager.journal;
        File[] journals = journalDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getAbsolutePath().endsWith(".csv");
            }
        });

        // An empty directory gets one journal created through the add button, so at least one tab
        // exists to select.
        if(journals.length == 0)
        {
            add.performClick();

            // Lists again so the newly written file is read by the loop below like any other.
            journals = journalDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getAbsolutePath().endsWith(".csv");
                }
            });

            // The loop below reads the new file again, so the entry and tab made by the click are dropped.
            csvData.remove(csvData.size() - 1);
            tabLayout.removeViewAt(tabLayout.getChildCount() - 1);
        }

        TypedValue tv = new TypedValue();
        // Tabs are actionBarHeight high and twice that wide; if the attribute does not resolve,
        // the height stays 0.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Tabs are tagged 0, 1, 2… in the order listFiles returns the files.
        for(File journal : journals)
        {
            CSVData data = new CSVData(readCSVData(journal));
            csvData.add(data);

            colorList.add(data.color);
            addNewTab(csvData.size() - 1);
        }

        updateColors();
        // Tapping the first tab shows journal 0 and sets activeTab to 0.
        tabLayout.getChildAt(0).performClick();
    }

    private void updateColors()
    {
        nextColor = getRandomColor();
        // Redraws until the color is unused, so the number of tries is unbounded but in practice
        // short.
        while(colorList.contains(nextColor))
            nextColor = getRandomColor();

        tabHeader.setBackgroundColor(nextColor);
    }


    public static void deleteCurrentJournal(final Context ctx)
    {
        // The journal is captured now, so the dialog's yes action deletes this one even if
        // activeTab changes meanwhile.
        final CSVData data = csvData.get(activeTab);

        Basic_Dialog dialog = Alert_Dialog.newInstance(R.string.dialog_header_tip, R.layout.dialog_info_body,
                "Möchten Sie das aktive Journal unwiederruflich löschen=",
                new ArrayList<Basic_Dialog.Button>()
                {{
                    add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
                        @Override
                        public void run()
                        {
                            FileHelper.delete(new File(data.path));
                            csvData.remove(data);

                            // Goes backwards because removing a child shifts the indices of later
                            // children. With tags 0, 1, 2 and activeTab 1, tag 1 is removed and
                            // tag 2 becomes 1, so the tags again match the csvData indices after
                            // the remove.
                            for(int i = tabLayout.getChildCount() - 1; i >= 0; i--)
                            {
                                int tag = (int)tabLayout.getChildAt(i).getTag();
                                if(tag == activeTab)
                                    tabLayout.removeView(tabLayout.getChildAt(i));
                                else if(tag > activeTab)
                                    tabLayout.getChildAt(i).setTag(tag - 1);
                            }

                            // With no journal left the action bar is reconfigured; otherwise the
                            // first tab is tapped to show a journal and reset activeTab.
                            if(csvData.size() == 0)
                                ((MainActivity)ctx).topActBar.set_Journal_Config();
                            else
                                tabLayout.getChildAt(0).performClick();
                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_no, null));
                }});

        Alert_Dialog.showDialog(((MainActivity)ctx).getSupportFragmentManager(), dialog);
    }

    private void addNewTab(int position)
    {
        TextView newTab = new TextView(getContext());
        newTab.setLayoutParams(new LayoutParams(actionBarHeight * 2, actionBarHeight));

        newTab.setText(csvData.get(position).title);
        newTab.setGravity(Gravity.CENTER);
        newTab.setEllipsize(TextUtils.TruncateAt.END);
        newTab.setMaxLines(1);

        newTab.setBackgroundColor(csvData.get(position).color);
        // The tag is the csvData index that the click, rename and delete code look up.
        newTab.setTag(position);
        newTab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the tag when tapped rather than capturing position, so re-tagging after a
                // delete is respected.
                regenList(getContext(), csvData.get((int)v.getTag()), false);
                activeTab = (int)v.getTag();
            }
        });
        newTab.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(final View buttonView)
            {
                // Long press lets the user rename the journal
                inputDialog = Input_Dialog.showDialog(((MainActivity)getContext()).getSupportFragmentManager(),
                        Input_Dialog.newInstance(R.layout.dialog_input_body, -1, "Geben Sie einen Namen für Ihr Journal ein", Input_Dialog.MODE_DEFAULT,
                                new ArrayList<Basic_Dialog.Button>()
                                {{
                                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            // A semicolon is the field separator, so one in a
                                            // title would split the header line when read back.
                                            String text = ((Input_Dialog)inputDialog).getInputValue().replace(";", ",");
                                            ((TextView) buttonView).setText(text);
                                            Basic_Dialog.setDismissible(true);

                                            CSVData current = csvData.get((int) buttonView.getTag());
                                            current.title = text;
                                            writeCSVData(current);
                                        }
                                    }));

                                    add(new Basic_Dialog.Button(R.string.dialog_cancel, new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            Basic_Dialog.setDismissible(true);
                                        }
                                    }));
                                }}));

                // Returning false leaves the long-press event unconsumed.
                return false;
            }
        });

        tabLayout.addView(newTab);
    }

    private int getRandomColor()
    {
        Random rnd = new Random();
        // Alpha is fixed at 255, so every color is opaque, and each channel is 0–255.
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    private static void writeCSVData(CSVData data)
    {
        // Rewrites the whole file: the header line, then one line per entry.
        File file = new File(data.path);
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(file);
            StringBuilder sb = new StringBuilder();
            sb.append(data.path).append(";");
            sb.append(data.title).append(";");
            sb.append(data.color).append("\n");

            fos.write(sb.toString().getBytes());

            for(Journal_Data_Item journal_data_item : data.entries)
            {
                // The NEW placeholder is skipped because the CSVData constructor appends it again
                // on load.
                if(journal_data_item.getTitle().equals("NEW"))
                    continue;

                // Only the word SUM is stored, because regenList recomputes its value every time
                // the list is shown.
                if(journal_data_item.getTitle().equals("SUM"))
                {
                    sb = new StringBuilder();
                    sb.append(journal_data_item.getTitle()).append("\n");

                    fos.write(sb.toString().getBytes());
                }
                else
                {
                    sb = new StringBuilder();
                    // Entry lines are date;title;value.
                    sb.append(journal_data_item.getDate()).append(";");
                    sb.append(journal_data_item.getTitle()).append(";");
                    sb.append(journal_data_item.getValue()).append("\n");

                    fos.write(sb.toString().getBytes());
                }
            }

            fos.close();
        }
        catch(java.io.IOException e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    private ArrayList<String[]> readCSVData(File file)
    {
        ArrayList<String[]> data = new ArrayList<>();
        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(file);

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String currentLine = null;

            while((currentLine = reader.readLine()) != null)
            {
                // An entry line becomes {date, title, value}, a SUM line becomes {"SUM"}, and the
                // header line becomes {path, title, color}.
                String[] csvLine = currentLine.split(";");
                data.add(csvLine);
            }
        } catch (IOException e)
        {
            // Read errors surface as unchecked exceptions, unlike the write methods, which only
            // log.
            throw new RuntimeException("Error in reading CSV file: " + e);
        } finally
        {
            try
            {
                stream.close();
            } catch (IOException e)
            {
                throw new RuntimeException("Error while closing input stream: "+e);
            }
        }

        return data;
    }

    /**
     * Non-static inner class, so instances are created from instance methods.
     */
    class CSVData
    {
        String path;
        String title;
        int color;
        CopyOnWriteArrayList<Journal_Data_Item> entries;

        public CSVData(ArrayList<String[]> data)
        {
            // First line holds path, title and color of the journal
            String[] csvInfo = data.get(0);
            path = csvInfo[0];
            title = csvInfo[1];
            // Colors are stored as signed ints; opaque black is written as "-16777216", and
            // parseInt reads it back.
            color = Integer.parseInt(csvInfo[2]);

            entries = new CopyOnWriteArrayList<>();

            for(int i = 1; i < data.size(); i++)
            {
                // Rows after the header become entries in file order.
                entries.add(new Journal_Data_Item(data.get(i)));
            }

            // Placeholder row for adding a new entry
            entries.add(new Journal_Data_Item(new String[]{"NEW"}));
        }
    }

    /**
     * Callers pass write as true after changing entries, so the file is saved before the list is
     * rebuilt.
     */
    public static void regenList(Context ctx, CSVData data, boolean write)
    {
        if(write)
            writeCSVData(data);

        journal.setBackgroundColor(data.color);
        list.setAdapter(new Journal_Data_Item_Adapter(ctx, R.layout.journal_data_item, data));
        list.invalidateViews();

        // sum is the running subtotal since the previous SUM row, and overall is the total of all
        // entries.
        float sum = 0;
        float overall = 0;

        for(Journal_Data_Item item : data.entries)
        {
            if(item.getTitle().equals("SUM") || item.getTitle().equals("NEW"))
            {
                if(item.getTitle().equals("SUM"))
                {
                    // Each SUM row shows the subtotal of the entries above it, back to the
                    // previous SUM, and then the subtotal restarts. For example, values "1,5",
                    // "2", SUM, "3" give SUM "3.5" and a total of 6.5.
                    item.setValue(String.valueOf(sum));
                    sum = 0;
                }
            }
            else
            {
                // Commas are turned into dots so values such as "1,5" parse; a value that still
                // isn't a number throws NumberFormatException.
                sum += Float.parseFloat(item.getValue().replace(",", "."));
                overall += Float.parseFloat(item.getValue().replace(",", "."));
            }
        }

        // Uses the default locale's currency symbol and decimal style.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        total.setText(format.format(overall));
    }
}
