package app.jalrino.notation;

import com.welbeto.songnote.model.JalrinoNotation;

import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class TabTrack {

	@com.google.gson.annotations.SerializedName("a")
	public LinkedList<TreeMap<Integer, TabNote>> columns;
	
	public TabTrack() {
		this.columns = new LinkedList<TreeMap<Integer, TabNote>>();
	}
	
	/**
	 * Builds and returns the current jalrino notation based on this TabTrack contents.
	 * @return The jalrino notation
	 */
	public JalrinoNotation buildNotation() {
		
		// Every entry yields the same element with no fret, at string 0, column 0, added at index 0, so
		// the note data itself is not carried over.
		JalrinoNotation notation = new JalrinoNotation();
		
		for (TreeMap<Integer, TabNote> column : columns) {
			
			for (Map.Entry<Integer, TabNote> entry : column.entrySet()) {
				
				// Fails with a NullPointerException if any column maps a string to a null note.
				Objects.requireNonNull(entry.getValue());
				
				JalrinoNotation.JalrinoElement element = new JalrinoNotation.JalrinoElement();
				element.setFret(JalrinoNotation.JalrinoElement.NO_FRET);
				element.setString(0);
				element.setColumn(0);
				
				notation.addOrReplace(0, element);
			}
		}
		
		return notation;
	}
	
	public static class TabNote {
		
	}
}
