/*
 * Models a Realm-stored song idea with text fields, an audio path and list of short values,
 * labels, an instrument kept as a string, and an optional jalrino notation document held in memory
 * and in a separate JSON file. loadJalrino reads that file, picks a parser from the JSON's
 * top-level keys, and sets jalrinoIsEmpty, which hasJalrino reads. saveJalrino stamps version 3
 * and writes the file. Both default to jalrinoPath and overwrite it with the file they used. copy
 * builds a new Idea with the same id.
 */
package com.welbeto.songnote.model

import android.util.Log
import app.jalrino.holder.TabHolder
import app.jalrino.notation.TrackHolder
import com.google.gson.GsonBuilder
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File
import java.util.Date
import java.util.UUID
import org.json.JSONObject

open class Idea(
    var title: String = "",
    var description: String = "",
    var duration: Int = 0,
    @Transient private var instrumentValue: Instrument = Instrument.GUITAR,
    var audioPath: String = "",

    var labels: RealmList<Label> = RealmList(),

    favorite: Boolean = false,
    audioView: RealmList<Short> = RealmList(),
    jalrinoPath: String = "",
    creationDate: Date = Date(),
    modificationDate: Date = Date(),
    version: Int = VERSION
) : RealmObject() {

    var favorite: Boolean = favorite
    var audioView: RealmList<Short> = audioView
    var jalrinoPath: String = jalrinoPath
    var creationDate: Date = creationDate
    var modificationDate: Date = modificationDate
    var version: Int = version
    /**
     * Each new Idea draws a random UUID; copy() overwrites it with the source id.
     */
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()

    /**
     * Holds instrumentValue.toString(); getInstrument parses it with Instrument.valueOf, so the
     * two must stay inverse.
     */
    private var instrument: String = instrumentValue.toString()

    constructor(title: String, description: String) : this(title, description, 0)

    constructor(title: String) : this(title, "")

    constructor() : this("")

    fun getInstrument(): Instrument {
        return Instrument.valueOf(instrument)
    }

    fun setInstrument(instrument: Instrument) {
        this.instrument = instrument.toString()
    }

    /**
     * Judged by the values in audioView, not by audioPath.
     */
    fun hasAudio() : Boolean {
        return !audioView.isEmpty()
    }

    fun hasJalrino() : Boolean {
        return !jalrinoIsEmpty
    }

    /**
     * Starts true and changes only in loadJalrino and copy, so an Idea that was never loaded
     * reports no jalrino whatever jalrino holds.
     */
    var jalrinoIsEmpty :Boolean = true
    @Ignore var jalrino:Jalrino? = Jalrino()

    // TODO: this should return the result of the operation
    // TODO: exceptions
    // TODO: speed test
    fun loadJalrino(file: File = File(jalrinoPath)) {
        // A missing file or a directory leaves the jalrino and its empty flag unchanged.
        if (file.exists() && file.isFile) {
            // Set before parsing, so a read or parse error still leaves jalrinoPath pointing at
            // this file.
            jalrinoPath = file.path

            // Create Gson object
            val gson = GsonBuilder().setVersion(3.0).enableComplexMapKeySerialization().create()

            val jsonAsString = file.readText()
            // Parsed only to probe top-level keys; malformed JSON throws here.
            val jsonObject = JSONObject(jsonAsString)
            Log.d(LOG_TAG, "Load jalrino")
            Log.d(LOG_TAG, "jsonAsString = $jsonAsString")
            if (!jsonObject.has("version")) {

                Log.d(LOG_TAG, "Jalrino has no version. Attempting to load it from older versions")
                // A top-level "q" key selects TrackHolder with numberOfStrings 0; any other
                // unversioned file is read as TabHolder with 6 strings.
                if (jsonObject.has("q")) {
                    Log.d(LOG_TAG, "Trying to convert it from v1.0.0 - v1.1.1")
                    val v1 = gson.fromJson(jsonAsString, TrackHolder::class.java)

                    //TODO: implement method to convert between versions
                    Log.d(LOG_TAG, "Loaded jalrino from JSON, converting it to Jalrino instance")
                    Log.d(LOG_TAG, "Title = null")
                    // Only the converted notes are kept; the metadata fields become null or zero.
                    jalrino = Jalrino().apply {
                        title = null
                        subtitle = null
                        artist = null
                        comment = null
                        tuning = null
                        bpm = 0
                        capo = 0
                        numberOfStrings = 0
                        notes = v1.track.buildNotation()
                    }

                    Log.d(LOG_TAG, "Jalrino Title = ${jalrino?.title}")
                } else {
                    Log.d(LOG_TAG, "Could not convert from v1.0.0 - v1.1.1; Attempting to convert from 1.2.0")
                    val v2 = gson.fromJson(jsonAsString, TabHolder::class.java)

                    //TODO: implement method to convert between versions
                    Log.d(LOG_TAG, "Loaded jalrino from JSON, converting it to Jalrino instance")
                    Log.d(LOG_TAG, "Title = null")
                    jalrino = Jalrino().apply {
                        title = null
                        subtitle = null
                        artist = null
                        comment = null
                        tuning = null
                        bpm = 0
                        capo = 0
                        numberOfStrings = 6
                        notes = v2.track.buildNotation()
                    }

                    Log.d(LOG_TAG, "Jalrino Title = ${jalrino?.title}")
                }
            } else {
                // Load from Jalrino object
                jalrino = gson.fromJson(jsonAsString, Jalrino::class.java)
            }
            Log.d(LOG_TAG, "Success")
            // A null jalrino or null notes count as empty.
            jalrinoIsEmpty = jalrino?.notes?.isEmpty() ?: true
        }
    }

    // TODO: this should return the result of the operation
    // TODO: exceptions
    fun saveJalrino(outputFile: File = File(jalrinoPath)) {
        // The old file is removed and an empty one created before serialization starts.
        if (outputFile.exists()) {
            outputFile.delete()
        }
        outputFile.createNewFile()

        jalrinoPath = outputFile.path

        // Create Gson object
        val gson = GsonBuilder().create()

        Log.d(LOG_TAG, "Save jalrino")

        // Set the current jalrino version
        jalrino?.version = 3

        // This Gson has no version filter, so @Since fields above 3.0 are written but skipped by
        // loadJalrino.
        val json = gson.toJson(jalrino)
        Log.d(LOG_TAG, json.toString())

        outputFile.writeText(json)
    }

    /**
     * The copy keeps the same id and dates and shares the audioView list and the label objects;
     * only the jalrino is copied.
     */
    open fun copy() : Idea {
        val storedIdea = Idea()
        storedIdea.id = id
        storedIdea.title = title
        storedIdea.description = description
        storedIdea.duration = duration
        storedIdea.instrument = instrument
        storedIdea.audioPath = audioPath
        storedIdea.favorite = favorite
        storedIdea.jalrino = jalrino?.copy()
        storedIdea.jalrinoIsEmpty = jalrinoIsEmpty
        storedIdea.creationDate = creationDate
        storedIdea.modificationDate = modificationDate
        storedIdea.jalrinoPath = jalrinoPath
        storedIdea.audioView = audioView
        labels.forEach { label -> storedIdea.labels.add(label) }

        return storedIdea
    }

    fun setLabels(labels: List<Label>) {
        // Refills the existing RealmList instead of assigning a new one.
        this.labels.clear()
        labels.map { label -> this.labels.add(label) }
    }

    companion object {
        val LOG_TAG = "IDEA"

        val VERSION = 1
    }
}
