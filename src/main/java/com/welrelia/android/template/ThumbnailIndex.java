/*
 * Builds a movie's thumbnail strip from a "<movieName>.index" text file and numbered images.
 * getImages counts the images, then loads the index rows into the paired times and labels lists.
 * It then makes one HighlightableLabelView per row that has an image, each with a
 * ThumbnailClickListener that seeks to that row's time. The movie name lives on the activity and
 * the constructor sets it, so every file name here is built from it.
 */
package com.welrelia.android.template;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ThumbnailIndex {
    final MoviePlayerActivity activity;
    private List times;
    private List labels;

    public ThumbnailIndex(MoviePlayerActivity moviePlayer, String movieNameToShow) {
        this.activity = moviePlayer;
        this.activity.movieName = movieNameToShow;
        this.times = new ArrayList();
        this.labels = new ArrayList();
    }

    final String getLabel(int i) {
        return (String) this.labels.get(i);
    }

    /**
     * Reads one row per line, splitting on commas. A row whose time fails to parse (a header or a
     * blank line) adds neither label nor time, so the two lists stay paired; a row without the
     * language's column gets an empty label.
     */
    private void loadIndex() {
        BufferedReader reader = null;
        try {
            String language = Locale.getDefault().getISO3Language();
            reader = new BufferedReader(new InputStreamReader(this.activity.dataEngine.openStream(this.activity.movieName + ".index"), "UTF-8"));
            // column of the label for each language; column 0 holds the time
            String[] languageMap = new String[]{"TIME", "fra", "eng", "spa", "deu"};
            // Defaults to column 2, the eng column: a device set to deu reads column 4, while one
            // set to ita falls back to 2.
            int labelIndex = 2;
            for (int i = 0; i < languageMap.length; i++) {
                if (language != null && language.equalsIgnoreCase(languageMap[i])) {
                    labelIndex = i;
                }
            }
            int lineNumber = 0;
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    String[] fields = line.split(",");
                    lineNumber++;
                    // split drops trailing empty strings, so only a line made of commas alone
                    // gives no fields. That line ends the load, and later rows are not read.
                    if (fields.length == 0) {
                        return;
                    }
                    try {
                        // Times are whole seconds turned into milliseconds for seekTo: 75 becomes
                        // 75000.
                        Integer time = Integer.valueOf(Integer.parseInt(fields[0]) * 1000);
                        // Quotes are stripped from the label, so "Intro" becomes Intro.
                        this.labels.add(fields.length > labelIndex ? fields[labelIndex].replace("\"", "") : "");
                        this.times.add(time);
                    } catch (NumberFormatException e) {
                        Log.e("MPA", "Error parsing CSV time: " + fields[0] + " line " + lineNumber);
                    }
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            Log.e("MPA", "Error reading index file", e);
        } finally {
            try {
                // Runs on every exit, including the early returns, so the stream is closed once it
                // has been opened.
                if (reader != null) reader.close();
            } catch (IOException e) {
                Log.e("MPA", "Error closing index file", e);
            }
        }
    }

    /**
     * Counts the rows read, one time and one label each.
     */
    final int getCount() {
        return this.times.size();
    }

    public final int getTime(int i) {
        return ((Integer) this.times.get(i)).intValue();
    }

    public final HighlightableLabelView[] getImages(int width, int height) {
        int i = 0;
        // Images are counted before the index is read. Each call loads the index again, and
        // loadIndex only appends.
        int nImages = this.activity.dataEngine.listMatching(this.activity.movieName + "_(\\d+)\\.(dat|jpg)").length;
        loadIndex();
        int nLabels = this.labels.size();
        if (nImages != nLabels) {
            Log.e("MPA", "getImages inconsistency between image and CSV: " + this.activity.movieName + " image count: " + nImages + " csv count: " + nLabels);
        }
        // With 12 images and 10 rows, 10 thumbnails are built and the mismatch is logged.
        int count = Math.min(nImages, nLabels);
        HighlightableLabelView[] thumbnails = new HighlightableLabelView[count];
        while (i < count) {
            String fileSpec = this.activity.movieName + "_" + i;
            // Images are looked up by position 0 to count-1, .jpg first and then .dat; if neither
            // loads, null is passed on.
            Bitmap bitmap = this.activity.dataEngine.loadBitmap(fileSpec + ".jpg");
            if (bitmap == null) {
                bitmap = this.activity.dataEngine.loadBitmap(fileSpec + ".dat");
            }
            thumbnails[i] = new HighlightableLabelView(this.activity, bitmap, getLabel(i), width, height);
            thumbnails[i].setOnClickListener(new ThumbnailClickListener(this, i));
            i++;
        }
        return thumbnails;
    }
}
