/*
 * Holds a note text and an optional reference that serialize together as one element; the two
 * factories fill both fields in one call.
 */
package com.pridedor.folio.web.rest.folio.overview;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NoteEntry {

    @XmlElement
    public String note;

    @XmlElement
    public String reference;

    public static NoteEntry aNote(String note) {
        // Leaves reference null, so a caller needs only the note text.
        return aNote(note, null);
    }

    public static NoteEntry aNote(String note, String reference) {
        NoteEntry entry = new NoteEntry();
        entry.note = note;
        entry.reference = reference;
        return entry;
    }
}
