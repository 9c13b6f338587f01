package com.welbeto.songnote.model;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The columns represent the horizontal position, and the strings, the vertical position.
 */
public class JalrinoNotation implements Iterable<JalrinoNotation.JalrinoElement> {

    /**
     * One map per column, keyed by string number; the map's sort order is what lets get() stop
     * early and the iterator return elements by string within a column.
     */
    @SerializedName("notes")
    public LinkedList<TreeMap<Integer, JalrinoElement>> notes = new LinkedList<>();

    /**
     * Adds a new column to the notation in the given column.
     *
     * @param column the position number, zero based.
     */
    public void addColumn(int column) {
        // Any column at or past the end appends one empty column, so addColumn(50) on a 3-column
        // notation adds column 3, not 50.
        if (column >= getNumberOfColumns())
            addColumn();
        else
            notes.add(column, new TreeMap<Integer, JalrinoElement>());
    }

    /**
     * Adds a new element in the notation. If the notation already has an element in this column
     * and string, the new element will replace the old one.
     *
     * @param element a new element.
     * @return true if the element was added or replaced.
     */
    public boolean addOrReplace(JalrinoElement element) {
        int column = element.getColumn();

        // Only the next free column may be created; a column two or more past the end is rejected.
        if (column > notes.size()) {
            return false;
        }
        else if (column == notes.size()) {
            addColumn();
        }
        else if (column < 0) {
            // A negative column means "the last column", creating one first if the notation is
            // empty.
            if (notes.size() == 0)
                addColumn();

            column = notes.size() - 1;
        }

        // The element's own column is rewritten so it always matches the map it is stored in.
        element.setColumn(column);

        if (get(column, element.getString()) != null)
            notes.get(column).remove(element.getString());

        notes.get(column).put(element.getString(), element);

        return true;
    }

    /**
     * Adjust the columns of all notations after the given index. This method is used to correct the
     * columns after removing a column.
     *
     * @param index: the column to start the adjustment.
     */
    public void adjustColumns(int index) {
        // Renumbers every stored element to its list index from index onward; needed after a
        // column is removed, because elements keep their own column value.
        int numOfColumns = getNumberOfColumns();

        if (index >= numOfColumns) {
            return;
        } else if (index < 0) {
            index = 0;
        }

        for (int i = index; i < numOfColumns; i++) {
            for (Map.Entry<Integer, JalrinoElement> entry : notes.get(i).entrySet()) {
                JalrinoElement value = entry.getValue();
                value.setColumn(i);
            }
        }
    }

    /**
     * Gets a note at given column and string in the notation, if any.
     *
     * @param column the column where to find the note.
     * @param string the string where to find the note.
     * @return the note if present; null otherwise.
     */
    public JalrinoElement get(int column, int string) {
        if (column >= notes.size())
            return null;

        if (column < 0)
            return null;

        TreeMap<Integer, JalrinoElement> set = notes.get(column);

        // Entries are in ascending string order, so once a larger string is seen the wanted one
        // cannot follow.
        for (Map.Entry<Integer, JalrinoElement> entry : set.entrySet()) {
            JalrinoElement element = entry.getValue();
            if (element.getString() > string)
                break;
            else if (element.getString() == string)
                return element;
        }

        return null;
    }

    /**
     * Gets the number of columns in this notation.
     *
     * @return the number of columns.
     */
    public int getNumberOfColumns() {
        return notes.size();
    }

    /**
     * Returns the number of elements in the column. It is equivalent to the number of strings
     * present in the column.
     *
     * @param column the column where to get the number of elements.
     * @return the number of elements.
     */
    public int getNumberOfElements(int column) {
        // A negative column is not checked here and would make notes.get throw.
        if (column >= getNumberOfColumns())
            return 0;

        TreeMap<Integer, JalrinoElement> element = notes.get(column);

        if (element != null)
            return element.size();
        else
            return 0;
    }

    /**
     * Queries if the column has this modifier in one of its elements.
     *
     * @param column the column to query.
     * @param modifier the modifier to query.
     * @param removeOneThatHaveIt If true, it returns false when the column also contains another
     *                            modifier, for example, Tapping and Harmonic.
     *                            Otherwise, it returns true as soon as one element has this
     *                            modifier.
     * @return true if the column has this modifier.
     */
    public boolean hasModifier(int column, Modifier modifier, boolean removeOneThatHaveIt) {
        return hasModifier(column, modifier, removeOneThatHaveIt,
                JalrinoElement.MAX_STRING);
    }

    public boolean isEmpty() {
        return notes.isEmpty();
    }

    /**
     * Tells if a column is about to be deleted. It happens when the fret of all elements is NO_FRET.
     *
     * @param column the column to check for deletion.
     * @return true if the column is about to be deleted.
     */
    public boolean isUseless(int column) {
        // An empty column also counts as useless, since no element contradicts it.
        if (column >= getNumberOfColumns())
            return false;

        if (column < 0)
            return false;

        TreeMap<Integer, JalrinoElement> set = notes.get(column);

        boolean uselessColumn = true;

        for (Map.Entry<Integer, JalrinoElement> entry : set.entrySet()) {
            JalrinoElement element = entry.getValue();
            if (element.getFret() != JalrinoElement.NO_FRET)
                uselessColumn = false;
        }

        return uselessColumn;
    }

    /**
     * Returns an iterator to go through all elements of the notation.
     *
     * @return an iterator that iterates through all elements sorted by column and then by string.
     */
    public Iterator<JalrinoElement> iterator() {
        return new Iterator<JalrinoElement>() {

            public Iterator<Map.Entry<Integer, JalrinoElement>> setIt;
            public Iterator<TreeMap<Integer, JalrinoElement>> columnIt = notes.iterator();

            private void assignSetIt() {
                // It finds the next set in one of the next columns that is not empty
                while (columnIt.hasNext()) {
                    TreeMap<Integer, JalrinoElement> set = columnIt.next();

                    if (!set.isEmpty()) {
                        setIt = set.entrySet().iterator();
                        break;
                    }
                }
            }

            public boolean hasNext() {
                if (setIt == null) {
                    assignSetIt();
                } else if (!setIt.hasNext()) {
                    assignSetIt();
                }

                // After the last non-empty column has been reached, columnIt is exhausted and the
                // answer rests only on whether setIt still has entries.
                if (setIt == null || (!columnIt.hasNext() && !setIt.hasNext())) {
                    return false;
                }
                else
                    return true;
            }

            // Relies on hasNext() having moved setIt onto a non-empty column; calling next() first
            // on a fresh iterator would fail because setIt is still null.
            public JalrinoElement next() {
                if (!setIt.hasNext()) {
                    if (columnIt.hasNext())
                        setIt = columnIt.next().entrySet().iterator();
                    else
                        return null;
                }

                return setIt.next().getValue();
            }

            // Removal through this iterator does nothing.
            public void remove() {
            }
        };
    }

    /**
     * Removes an element at the given column and string, if any.
     *
     * @param column the column to remove the element.
     * @param string the string to remove the element.
     * @return true if the column became empty and was removed.
     */
    public boolean remove(int column, int string) {
        if (column >= notes.size())
            return false;

        // Removing the last element of a column deletes the whole column and renumbers everything
        // after it, so later column indices shift down by one.
        if (get(column, string) != null) {
            TreeMap<Integer, JalrinoElement> subNotes = notes.get(column);
            subNotes.remove(string);

            if (subNotes.isEmpty()) {
                notes.remove(column);
                adjustColumns(0);
                return true;
            }
        }

        return false;
    }

    /**
     * Verifies if the column contains only NO_FRET elements, removing them in this case.
     *
     * @param column the column to verify.
     * @return true if the column was removed due to be empty.
     */
    public boolean removeColumnIfUseless(int column) {
        if (column >= getNumberOfColumns())
            return false;

        if (column < 0)
            return false;

        TreeMap<Integer, JalrinoElement> set = notes.get(column);

        // Removal goes through the iterator so the map is not modified while its entries are being
        // walked.
        for (Iterator<Map.Entry<Integer, JalrinoElement>> it = set.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, JalrinoElement> entry = it.next();
            JalrinoElement element = entry.getValue();
            if (element.getFret() == JalrinoElement.NO_FRET) {
                it.remove();
            }
        }

        if (set.isEmpty()) {
            notes.remove(column);
            // Only columns from the removed index onward moved, so renumbering starts there.
            adjustColumns(column);
            return true;
        }

        return false;
    }

    /**
     * Removes the elements with NO_FRET.
     */
    public void removeEmptyElementsAndAdjustColumns() {
        // column counts only the kept columns, so each element gets its index after earlier empty
        // columns were dropped; e.g. with columns [empty, A] A ends up at column 0.
        int column = 0;

        for (Iterator<TreeMap<Integer, JalrinoElement>> tmit = notes.iterator(); tmit.hasNext();) {
            TreeMap<Integer, JalrinoElement> treeMap = tmit.next();
            boolean hasNoElements = true;

            for (Iterator<Map.Entry<Integer, JalrinoElement>> it = treeMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Integer, JalrinoElement> entry = it.next();
                JalrinoElement element = entry.getValue();

                // Correcting the column
                element.setColumn(column);

                // The column is set before this check, so removed elements also had their column
                // rewritten.
                if (element.fret == JalrinoElement.NO_FRET) {
                    it.remove();
                } else {
                    hasNoElements = false;
                }
            }

            // Correcting the columns
            if (hasNoElements) {
                tmit.remove();
            } else {
                column++;
            }
        }
    }

    /**
     * Sets the fret of a position in notation.
     * If the given position is empty, it will create a new note. Otherwise, it will update the
     * existing note.
     * When adding a column that doesn't exists and is greater then the size of the columns, it
     * won't do anything (doesn't add).
     *
     * @param column the column to set the fret.
     * @param string the string to set the fret.
     * @param fret the fret to set. It may be any integer smaller than {@link JalrinoElement#MAX_FRET}
     *             and greater than {@link JalrinoElement#NO_FRET}, but if it is greater
     *             than that, it will assign {@link JalrinoElement#MAX_FRET} and {@link JalrinoElement#NO_FRET},
     *             respectively.
     * @return false if tried to add a column greater that the number of current columns. Otherwise, true.
     */
    public boolean setFret(int column, int string, int fret) {
        // A negative column targets a new column at the end; addOrReplace then appends it because
        // it equals the current size.
        if (column > notes.size())
            return false;

        if (column < 0)
            column = notes.size();

        JalrinoElement element = get(column, string);

        // A new element starts with NO_FRET, string 0 and no symbols; setString clamps to 0..9.
        if (element == null) {
            element = new JalrinoElement();
            element.setFret(fret);
            element.setString(string);
            element.setColumn(column);
        } else
            element.setFret(fret);

        // When the element already existed it is put back into the same map slot, which only
        // refreshes it.
        return addOrReplace(element);
    }

    /**
     * Sets a modifier in the specified position in the notation.
     * The new modifier will replace an existing one.
     *
     * @param column the column of a note.
     * @param string the string of a note.
     * @param modifier the modifier to set.
     * @return false if tried to add a column greater that the number of current columns. Otherwise, true.
     */
    public boolean setModifier(int column, int string, Modifier modifier) {
        if (column > notes.size())
            return false;

        if (column < 0)
            column = notes.size();

        JalrinoElement element = get(column, string);

        if (element == null) {
            element = new JalrinoElement();
            element.setModifier(modifier);
            element.setString(string);
            element.setColumn(column);
        } else
            element.setModifier(modifier);

        return addOrReplace(element);
    }

    /**
     * Sets a symbol in the specified position in the notation.
     * The new symbol will replace an existing one.
     *
     * @param column the column of a note.
     * @param string the string of a note.
     * @param symbol the symbol to set.
     * @return false if tried to add a column greater that the number of current columns. Otherwise, true.
     */
    public boolean setSymbol(int column, int string, Symbol symbol) {
        return setSymbol(column, string, symbol, null);
    }

    /**
     * Sets a tempo in the specified position in the notation.
     * The new tempo will replace an existing one.
     *
     * @param column the column of a note.
     * @param string the string of a note.
     * @param tempo the tempo to set.
     * @return false if tried to add a column greater that the number of current columns. Otherwise, true.
     */
    public boolean setTempo(int column, int string, Tempo tempo) {
        if (column > notes.size())
            return false;

        if (column < 0)
            column = notes.size();

        JalrinoElement element = get(column, string);

        if (element == null) {
            element = new JalrinoElement();
            element.setTempo(tempo);
            element.setString(string);
            element.setColumn(column);
        } else
            element.setTempo(tempo);

        return addOrReplace(element);
    }

    /**
     * Swaps the state of the modifier at the specified position.
     * If the note already had this modifier, it will be removed.
     * If the note doesn't have any modifier, it will set the this modifier.
     * If the note has a different modifier, this one will replace the old one.
     *
     * @param column the column of a note.
     * @param string the string of a note.
     * @param modifier the modifier to swap.
     */
    public void toggleModifier(int column, int string, Modifier modifier) {
        if (column > notes.size())
            return;

        if (column < 0)
            column = notes.size();

        // Toggling acts on the stored element directly, so a present element is changed without
        // calling addOrReplace.
        JalrinoElement element = get(column, string);

        if (element != null) {
            if (element.getModifier() == modifier) {
                element.setModifier(null);
            } else {
                element.setModifier(modifier);
            }
        } else {
            setModifier(column, string, modifier);
        }
    }

    /**
     * Toggles a symbol at the specified position.
     * If the note already had this symbol, it will be removed.
     * If the note doesn't have any symbol, it will set the this symbol.
     * If the note has a different symbol, this one will replace the old one.
     *
     * @param column the column of a note.
     * @param string the string of a note.
     * @param symbol the symbol to swap.
     */
    public void toggleSymbol(int column, int string, Symbol symbol) {
        toggleSymbol(column, string, symbol, null);
    }

    /**
     * Returns a copy of the notes.
     *
     * @return a copy of the notes.
     */
    public JalrinoNotation copy() {
        JalrinoNotation notation = new JalrinoNotation();

        for (TreeMap<Integer, JalrinoElement> map : notes) {
            TreeMap<Integer, JalrinoElement> newMap = new TreeMap<>();
            // Each element is copied too, so editing the copy leaves the original as it is.
            for (Map.Entry<Integer, JalrinoElement> entry : map.entrySet()) {
                newMap.put(entry.getKey(), entry.getValue().copy());
            }
            notation.notes.add(newMap);
        }

        return notation;
    }

    /**
     * Appends an empty column at the end.
     */
    public void addColumn() {
        notes.add(new TreeMap<Integer, JalrinoElement>());
    }

    /**
     * Adds or replaces an element, placing it at the given column instead of its current one.
     *
     * @param column the position of the element.
     * @param element the element to add.
     * @return false if tried to add a column greater that the number of current columns. Otherwise, true.
     */
    public boolean addOrReplace(int column, JalrinoElement element) {
        element.setColumn(column);
        return addOrReplace(element);
    }

    /**
     * Queries if the column has this modifier in one of its elements.
     *
     * @param column the column to query.
     * @param modifier the modifier to query.
     * @param removeOneThatHaveIt If true, it returns false when the column also contains another
     *                            modifier, for example, Tapping and Harmonic.
     *                            Otherwise, it returns true as soon as one element has this
     *                            modifier.
     * @param maxString the maximum string to query. It provides the possibility of checking only
     *                  for the chord.
     * @return true if the column has this modifier.
     */
    public boolean hasModifier(int column, Modifier modifier, boolean removeOneThatHaveIt,
                               int maxString) {
        if (column >= notes.size())
            return false;

        if (column < 0)
            return false;

        TreeMap<Integer, JalrinoElement> set = notes.get(column);

        // With removeOneThatHaveIt, the result becomes true on a match but any other non-null
        // modifier within maxString turns the answer into false straight away.
        boolean uselessColumn = false;

        for (Map.Entry<Integer, JalrinoElement> entry : set.entrySet()) {
            JalrinoElement element = entry.getValue();
            // Strings above maxString are skipped so only a part of the column, such as a chord,
            // is checked.
            if (element.getString() > maxString)
                continue;

            if (element.getModifier() == modifier) {
                if (removeOneThatHaveIt)
                    uselessColumn = true;
                else
                    return true;
            } else if (removeOneThatHaveIt && element.getModifier() != null) {
                return false;
            }
        }

        return uselessColumn;
    }

    /**
     * Sets a symbol in the specified position in the notation.
     * For the symbols PRE_BEND and BEND, the bend intensity should also be given.
     * The new symbol will replace an existing one.
     *
     * @param column the column of a note.
     * @param string the string of a note.
     * @param symbol the symbol to set.
     * @param bendIntensity the bend intensity. Optional.
     * @return false if tried to add a column greater that the number of current columns. Otherwise, true.
     */
    public boolean setSymbol(int column, int string,
                             Symbol symbol, BendIntensity bendIntensity) {
        // Unlike setFret, the bend intensity is always overwritten, so calling this with null
        // clears any earlier intensity.
        if (column > notes.size())
            return false;

        if (column < 0)
            column = notes.size();

        JalrinoElement element = get(column, string);

        if (element == null) {
            element = new JalrinoElement();
            element.setSymbol(symbol);
            element.setString(string);
            element.setColumn(column);
            element.setBendIntensity(bendIntensity);
        } else {
            element.setSymbol(symbol);
            element.setBendIntensity(bendIntensity);
        }

        return addOrReplace(element);
    }

    public void toggleSymbol(int column, int string,
                             Symbol symbol, BendIntensity bendIntensity) {
        if (column > notes.size())
            return;

        if (column < 0)
            column = notes.size();

        JalrinoElement element = get(column, string);

        if (element != null) {
            // Clearing the symbol also clears its bend intensity so no intensity is left without a
            // symbol.
            if (element.getSymbol() == symbol) {
                element.setSymbol(null);
                element.setBendIntensity(null);
            } else {
                element.setSymbol(symbol);
                element.setBendIntensity(bendIntensity);
            }
        } else {
            setSymbol(column, string, symbol, bendIntensity);
        }
    }

    public enum Symbol {
        LEGATO, PRE_BEND, BEND, PRE_BEND_RELEASE,
        BEND_RELEASE, SLIDE_UP, SLIDE_DOWN, PRE_SLIDE_UP, PRE_SLIDE_DOWN
    }

    public enum Modifier {
        PALM_MUTE, HARMONIC, TAPPING, VIBRATO
    }

    public enum BendIntensity {
        HALF, ONE, ONE_AND_A_HALF, TWO
    }

    public enum Tempo {
        WHOLE, HALF, QUARTER, EIGHTH, SIXTEENTH, THIRTY_SECOND, SIXTY_FOURTH
    }

    /**
     * Represents a note in the jalrino.
     */
    public static class JalrinoElement {
        @SerializedName("fret")
        private int fret = NO_FRET;

        @SerializedName("symbol")
        private Symbol symbol = null;

        @SerializedName("modifier")
        private Modifier modifier = null;

        @SerializedName("tempo")
        private Tempo tempo = null;

        @SerializedName("bendIntensity")
        private BendIntensity bendIntensity = null;

        @SerializedName("string")
        private int string = MIN_STRING;

        @SerializedName("column")
        private int column = 0;

        /**
         * X_FRET is -1 and NO_FRET is -2; NO_FRET marks an empty slot that the removal methods
         * drop, while X_FRET is kept.
         */
        public static final int X_FRET = -1;

        public static final int NO_FRET = X_FRET - 1;
        public static final int MAX_FRET = 99;

        public static final int MIN_STRING = 0;
        public static final int MAX_STRING = 9;

        public BendIntensity getBendIntensity() {
            return bendIntensity;
        }

        public int getColumn() {
            return column;
        }

        public int getFret() {
            return fret;
        }

        public Modifier getModifier() {
            return modifier;
        }

        public int getString() {
            return string;
        }

        public Symbol getSymbol() {
            return symbol;
        }

        public Tempo getTempo() {
            return tempo;
        }

        public void setBendIntensity(BendIntensity bendIntensity) {
            this.bendIntensity = bendIntensity;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        /**
         * Values above 99 become 99 and values below -2 become NO_FRET, so setFret(-5) stores
         * NO_FRET.
         */
        public void setFret(int fret) {
            if (fret > MAX_FRET)
                fret = MAX_FRET;
            else if (fret < NO_FRET)
                fret = NO_FRET;

            this.fret = fret;
        }

        public void setModifier(Modifier modifier) {
            this.modifier = modifier;
        }

        /**
         * String numbers are clamped to 0..9; e.g. 12 becomes 9, which can make two different
         * inputs land in the same slot.
         */
        public void setString(int string) {
            if (string > MAX_STRING)
                string = MAX_STRING;
            else if (string < MIN_STRING)
                string = MIN_STRING;

            this.string = string;
        }

        public void setSymbol(Symbol symbol) {
            this.symbol = symbol;
        }

        public void setTempo(Tempo tempo) {
            this.tempo = tempo;
        }

        /**
         * @return a copy of this note. The copy has not the references of this note.
         */
        public JalrinoElement copy() {
            JalrinoElement element = new JalrinoElement();
            element.column = this.column;
            element.fret = this.fret;
            element.symbol = this.symbol;
            element.modifier = this.modifier;
            element.string = this.string;
            element.tempo = this.tempo;
            element.bendIntensity = this.bendIntensity;

            return element;
        }
    }
}
