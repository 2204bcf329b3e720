/*
 * Stand-in for PDFTron (com.pdftron.pdf.utils.HTML2PDF): the stand-in has no HTML renderer and
 * loads nothing, so fromUrl writes a plain one-page PDF (A4) that shows the page's title (its
 * host) and address, in the app's font (assets/default_font.ttf, embedded whole as a TrueType
 * font), into outputFolder/outputName and reports onConversionFinished to its listener (on the
 * main thread); onConversionFailed if it cannot be written. The PDF is written here by hand:
 * Android's PdfDocument is not used, its native part is missing under the host (Robolectric).
 */
package com.pdftron.pdf.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.IntUnaryOperator;

import org.apache.commons.io.IOUtils;

public class HTML2PDF {

    /** WinAnsiEncoding's codes 128..159 (0 where it has none). */
    private static final String WIN_ANSI_128 = "\u20ac\0\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\0\u017d\0"
            + "\0\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\0\u017e\u0178";

    public interface HTML2PDFListener {
        void onConversionFinished(String pdfOutput, boolean isComplete);

        void onConversionFailed(String error);
    }

    public static void fromUrl(Context context, String url, Uri outputFolder, String outputName, final HTML2PDFListener listener) {
        final File out = new File(outputFolder.getPath(), outputName);
        String error = null;
        try (InputStream in = context.getAssets().open("default_font.ttf"); OutputStream os = new FileOutputStream(out)) {
            String title = url == null ? null : Uri.parse(url).getHost();
            os.write(pdf(IOUtils.toByteArray(in), title == null ? "" : title, url == null ? "" : url));
        } catch (IOException | RuntimeException e) {
            error = String.valueOf(e.getMessage());
        }
        final String failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) {
                listener.onConversionFinished(out.getAbsolutePath(), true);
            } else {
                listener.onConversionFailed(failure);
            }
        });
    }

    /** One A4 page: the title at 18 pt, below it the address at 10 pt in lines of 80 characters. */
    private static byte[] pdf(byte[] ttf, String title, String url) throws IOException {
        ByteBuffer f = ByteBuffer.wrap(ttf);
        int head = table(f, "head"), hhea = table(f, "hhea"), hmtx = table(f, "hmtx"), os2 = table(f, "OS/2"), cmap = table(f, "cmap");
        float em = 1000f / (f.getShort(head + 18) & 0xFFFF);
        IntUnaryOperator u = offset -> Math.round(f.getShort(offset) * em);
        int sub = 0;
        // the Windows Unicode (3, 1) subtable of format 4
        for (int i = 0, n = f.getShort(cmap + 2) & 0xFFFF, s; i < n; i++) {
            s = cmap + f.getInt(cmap + 8 + 8 * i);
            sub = f.getInt(cmap + 4 + 8 * i) == 0x30001 && f.getShort(s) == 4 ? s : sub;
        }
        StringBuilder widths = new StringBuilder();
        for (int c = 32; c <= 255; c++) {
            char ch = c >= 128 && c < 160 ? WIN_ANSI_128.charAt(c - 128) : (char) c;
            // glyphs past hhea's numberOfHMetrics have the last advance
            int glyph = Math.min(glyph(f, sub, ch), (f.getShort(hhea + 34) & 0xFFFF) - 1);
            widths.append(ch == 0 || c == 127 ? 0 : u.applyAsInt(hmtx + 4 * glyph)).append(' ');
        }
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 40 782 Td (" + winAnsi(title) + ") Tj /F1 10 Tf 0 -30 Td");
        for (int i = 0; i < url.length(); i += 80) {
            text.append(" (").append(winAnsi(url.substring(i, Math.min(url.length(), i + 80)))).append(") Tj 0 -14 Td");
        }
        String content = text.append(" ET").toString(), font = new String(ttf, StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /TrueType /BaseFont /DefaultFont /FirstChar 32 /LastChar 255 /Widths [" + widths
                        + "] /Encoding /WinAnsiEncoding /FontDescriptor 6 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /FontDescriptor /FontName /DefaultFont /Flags 32 /FontBBox [" + u.applyAsInt(head + 36) + " " + u.applyAsInt(head + 38) + " "
                        + u.applyAsInt(head + 40) + " " + u.applyAsInt(head + 42) + "] /ItalicAngle 0 /Ascent " + u.applyAsInt(hhea + 4) + " /Descent "
                        + u.applyAsInt(hhea + 6) + " /CapHeight " + u.applyAsInt(f.getShort(os2) >= 2 ? os2 + 88 : hhea + 4) + " /StemV 80 /FontFile2 7 0 R >>",
                "<< /Length " + ttf.length + " /Length1 " + ttf.length + " >>\nstream\n" + font + "\nendstream"};
        // One char per byte (ISO-8859-1), so the text's length is the file's offset.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n"), xref = new StringBuilder("xref\n0 8\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        String trailer = "trailer\n<< /Size 8 /Root 1 0 R >>\nstartxref\n" + pdf.length() + "\n%%EOF\n";
        return pdf.append(xref).append(trailer).toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The offset of the font's table tag. */
    private static int table(ByteBuffer f, String tag) throws IOException {
        for (int i = 0, n = f.getShort(4) & 0xFFFF; i < n; i++) {
            if (tag.equals(new String(f.array(), 12 + 16 * i, 4, StandardCharsets.ISO_8859_1))) {
                return f.getInt(12 + 16 * i + 8);
            }
        }
        throw new IOException("default_font.ttf has no " + tag + " table");
    }

    /** The glyph of c in the cmap format 4 subtable at sub (0 if none). */
    private static int glyph(ByteBuffer f, int sub, char c) {
        int segX2 = sub == 0 ? 0 : f.getShort(sub + 6) & 0xFFFF;
        for (int i = 0; i < segX2; i += 2) {
            int end = f.getShort(sub + 14 + i) & 0xFFFF, start = f.getShort(sub + 16 + segX2 + i) & 0xFFFF;
            int delta = f.getShort(sub + 16 + 2 * segX2 + i), range = sub + 16 + 3 * segX2 + i, ro = f.getShort(range) & 0xFFFF;
            if (c <= end && c >= start) {
                int g = ro == 0 ? c : f.getShort(range + ro + 2 * (c - start)) & 0xFFFF;
                return g == 0 ? 0 : (g + delta) & 0xFFFF;
            }
        }
        return 0;
    }

    /** s in WinAnsiEncoding as a PDF string's text ('?' for what it lacks). */
    private static String winAnsi(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            int i = WIN_ANSI_128.indexOf(c);
            char w = c == 0 ? '?' : c >= 32 && c < 127 || c >= 160 && c <= 255 ? c : i >= 0 ? (char) (128 + i) : '?';
            b.append(w == '(' || w == ')' || w == '\\' ? "\\" + w : String.valueOf(w));
        }
        return b.toString();
    }
}
