/*
 * Reads comma-separated records with double-quote quoting, one record per readFields call.
 * readRecord supplies lines and detects end of input. readFields splits a record into fields,
 * pulling in further lines while a quoted field is still open. After end of input every call
 * returns null.
 */
package com.welrelia.android.template;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CsvReader {
    private BufferedReader reader;
    private boolean hasMore;
    private char separator;
    private char quote;
    private int skipLines;
    private boolean headerSkipped;

    public CsvReader(Reader reader) {
        this(reader, (byte) 0);
    }

    private CsvReader(Reader reader, byte b) {
        this.hasMore = true;
        this.reader = new BufferedReader(reader);
        this.separator = ',';
        this.quote = '\"';
        this.skipLines = 0;
    }

    private String readRecord() throws IOException {
        if (!this.headerSkipped) {
            for (int i = 0; i < this.skipLines; i++) {
                this.reader.readLine();
            }
            this.headerSkipped = true;
        }
        String line = this.reader.readLine();
        if (line == null) {
            this.hasMore = false;
        }
        // hasMore stays false once input ends, so later calls return null without reading.
        return !this.hasMore ? null : line;
    }

    public final String[] readFields() throws IOException {
        String line = readRecord();
        if (!this.hasMore || line == null) {
            return null;
        }
        List fields = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        boolean inQuotes = false;
        // a quoted field may span several lines
        do {
            if (inQuotes) {
                // An open quote continues the field on the next line, joined by a newline; if
                // input ends first, the fields gathered so far are returned.
                buffer.append("\n");
                line = readRecord();
                if (line == null) {
                    break;
                }
            }
            int i = 0;
            while (i < line.length()) {
                char ch = line.charAt(i);
                if (ch == this.quote) {
                    // Inside quotes a doubled quote gives one literal quote: "x""y" yields x"y.
                    if (!inQuotes || line.length() <= i + 1 || line.charAt(i + 1) != this.quote) {
                        inQuotes = !inQuotes;
                        // A quote is kept as text only past index 2 and with neither neighbour a
                        // separator. In a,"b,c",d the first quote is at index 2 and the second is
                        // followed by a separator, so neither is kept, giving a, b,c and d.
                        if (i > 2 && line.charAt(i - 1) != this.separator && line.length() > i + 1 && line.charAt(i + 1) != this.separator) {
                            buffer.append(ch);
                        }
                    } else {
                        buffer.append(line.charAt(i + 1));
                        i++;
                    }
                } else if (ch != this.separator || inQuotes) {
                    buffer.append(ch);
                } else {
                    fields.add(buffer.toString());
                    buffer = new StringBuffer();
                }
                i++;
            }
        } while (inQuotes);
        fields.add(buffer.toString());
        return (String[]) fields.toArray(new String[0]);
    }
}
