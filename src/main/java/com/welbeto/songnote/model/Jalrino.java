package com.welbeto.songnote.model;

import com.google.gson.annotations.SerializedName;

/**
 * Jalrino header data plus its notation; the bounded setters silently ignore out-of-range values
 * rather than clamping them.
 */
public class Jalrino {

    public static String DEFAULT_TUNING = "";

    public static final int MIN_NUMBER_OF_STRINGS = 1;
    public static final int MAX_NUMBER_OF_STRINGS = 9;
    public static final int DEFAULT_NUMBER_OF_STRINGS = 6;

    public static final int MAX_CAPO_FRET = 15;
    public static final int DEFAULT_CAPO_FRET = 0;

    public static final int MIN_BPM = 30;
    public static final int MAX_BPM = 300;
    public static final int DEFAULT_BPM = 120;

    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("artist")
    public String artist;
    @SerializedName("comment")
    public String comment;

    /**
     * Starts at 0, which is below MIN_BPM, so a jalrino built with new and never given a valid
     * setBpm call reports 0.
     */
    @SerializedName("bpm")
    private int bpm;

    @SerializedName("capo")
    private int capo;

    @SerializedName("numberOfStrings")
    private int numberOfStrings = DEFAULT_NUMBER_OF_STRINGS;

    @SerializedName("notes")
    public JalrinoNotation notes = new JalrinoNotation();

    @SerializedName("tuning")
    public String tuning;

    @SerializedName("version")
    public int version;
    /**
     * Current format number; the copy below does not carry the version field, so a copy always has
     * version 0.
     */
    public static final int VERSION = 3;

    public int getBpm() {
        return bpm;
    }

    public int getCapo() {
        return capo;
    }

    public int getNumberOfStrings() {
        return numberOfStrings;
    }

    public boolean isEmpty() {
        return notes.isEmpty();
    }

    /**
     * Values outside 30..300 are dropped and the previous bpm is kept, e.g. setBpm(20) after
     * setBpm(120) leaves 120.
     */
    public void setBpm(int bpm) {
        if (bpm >= MIN_BPM && bpm <= MAX_BPM)
            this.bpm = bpm;
    }

    /**
     * Fret 0 means no capo; anything outside 0..15 is ignored.
     */
    public void setCapo(int capo) {
        if (capo >= 0 && capo <= MAX_CAPO_FRET)
            this.capo = capo;
    }

    /**
     * Only 1..9 strings are accepted; other values leave the current count.
     */
    public void setNumberOfStrings(int numberOfStrings) {
        if (numberOfStrings >= MIN_NUMBER_OF_STRINGS && numberOfStrings <= MAX_NUMBER_OF_STRINGS)
            this.numberOfStrings = numberOfStrings;
    }

    public Jalrino copy() {
        Jalrino jalrino = new Jalrino();
        jalrino.title = this.title;
        jalrino.subtitle = this.subtitle;
        jalrino.artist = this.artist;
        jalrino.comment = this.comment;
        jalrino.bpm = this.bpm;
        jalrino.capo = this.capo;
        jalrino.numberOfStrings = this.numberOfStrings;
        // The notation is copied with its elements, so editing the copy leaves this one as it is.
        jalrino.notes = this.notes.copy();
        jalrino.tuning = this.tuning;
        return jalrino;
    }
}
