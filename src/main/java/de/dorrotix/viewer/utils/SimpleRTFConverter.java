package de.dorrotix.viewer.utils;

import de.dorrotix.viewer.beans.Dummy_Item;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SimpleRTFConverter {

    public static File convert(Dummy_Item item) {
        int i;

        // replace swaps every ".rtf" in the path and is case-sensitive, so for "Doc.RTF" the path
        // stays unchanged, the file exists and the method returns null.
        String htmlPath = item.getFilePath().replace(Ext_Utils.RTF_EXT, Ext_Utils.HTM_EXT);
        if(!new File(htmlPath).exists()) {
            // Retrieve the RTF file...
            String rtfcode;
            File input = new File(item.getFilePath());
            FileInputStream fis = null;
            BufferedWriter out = null;
            try {
                //// Try to read the RTF line-by-line...
                fis = new FileInputStream(input);
                // No charset is given, so the bytes are read with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;
                long loopcount = 0;
                while ((line = br.readLine()) != null) {
                    // Skip the first line and the first token of the second line
                    if (loopcount > 1) {
                        sb.append(line).append("\n");
                    } else if (loopcount == 1) {
                        // replace removes every occurrence of the first space-separated token, not
                        // only the leading one; "\fs20 a\fs20" becomes " a".
                        sb.append(line.replace(line.split(" ")[0], "")).append("\n");
                    }
                    loopcount++;
                }
                br.close();

                // Get characters and convert them in html escape codes...
                rtfcode = sb.toString().replace("\\par", "<br>");
                // Each piece after an apostrophe gives its first two characters as a hex code,
                // e.g. "\'e4" becomes "&#xe4;".
                String array[] = rtfcode.split("'");
                for (String win_char : array) {
                    // A piece shorter than two characters cannot hold a hex pair, and substring(0,
                    // 2) would throw on it.
                    if (win_char.length() < 2)
                        continue;
                    // replace covers all occurrences, so a code seen again later finds nothing
                    // left to change. For an apostrophe in ordinary text, such as "it's", the
                    // target "\'s " is absent and nothing changes.
                    rtfcode = rtfcode.replace("\\'" + win_char.substring(0, 2), "&#x" + win_char.substring(0, 2) + ";");
                }
                // Apply styles
                array = rtfcode.split("\\{");
                String html = "<html><head><title></title></head><body>";
                for (i = 0; i < array.length; i++) {
                    String word[] = array[i].split("\\}");
                    // Only a piece made entirely of "}" characters yields an empty array, because
                    // split drops trailing empty strings.
                    if (word.length == 0)
                        continue;
                    String ostyle = "";
                    String cstyle = "";
                    String fword = word[0];
                    if (fword.equals(" ")) {
                        fword = "";
                    }

                    // The control word is removed everywhere in the group and one leading space is
                    // dropped, so "\b Hello" becomes "<b>Hello</b>".
                    if (fword.contains("\\b")) {
                        ostyle += "<b>";
                        cstyle += "</b>";
                        fword = fword.replace("\\b", "");
                        if (fword.startsWith(" "))
                            fword = fword.replaceFirst(" ", "");
                    }
                    if (fword.contains("\\i")) {
                        ostyle += "<i>";
                        cstyle += "</i>";
                        fword = fword.replace("\\i", "");
                        if (fword.startsWith(" "))
                            fword = fword.replaceFirst(" ", "");
                    }
                    if (fword.contains("\\ul")) {
                        ostyle += "<u>";
                        cstyle += "</u>";
                        fword = fword.replace("\\ul", "");
                        if (fword.startsWith(" "))
                            fword = fword.replaceFirst(" ", "");
                    }
                    // A piece without "}" is appended raw, so any styles found in it are not
                    // applied and its control words stay in the output.
                    if (word.length == 1) {
                        html = html + word[0];
                    } else {
                        // Only word[1] follows the group; in "\b x}y}z" the result is "<b>x</b>y",
                        // and z is not appended.
                        html = html + ostyle + fword + cstyle + word[1];
                    }
                }
                html = html + "</body></html>";

                // Create html...
                File output = new File(htmlPath);
                output.createNewFile();
                // The file is written as UTF-8, and the escaped characters are already hex
                // references.
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
                out.write(html);
                out.flush();
                out.close();
                fis.close();

                // The finally block still runs and closes both streams again; closing these
                // streams a second time does nothing.
                return output;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // After an exception these release whichever streams were opened, and closeQuietly
                // skips the null ones.
                closeQuietly(out);
                closeQuietly(fis);
            }
        }else return null;

        // Reached only after one of the caught exceptions.
        return null;
    }

    /**
     * Close errors are printed rather than thrown, so cleanup cannot replace the method's return
     * value.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
