/*
 * Collects the comments and the numbered notes of one section. Comments are appended to the
 * CommentEntries holder with no checks, while addNote removes duplicate notes by their text and
 * stamps each note with a 1-based reference that equal notes share.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;
import com.pridedor.folio.web.rest.folio.comment.CommentEntry;
import com.pridedor.folio.web.rest.folio.overview.NoteEntry;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class OverviewSectionEntry extends RestTemplate {

    @XmlElement
    public CommentEntries commentEntries = new CommentEntries();

    public void addComment(CommentEntry comment) {
        commentEntries.comments.add(comment);
    }

    public List<CommentEntry> getCommentEntries() {
        return commentEntries.comments;
    }

    @XmlElement
    private List<NoteEntry> notes = Lists.newArrayList();

    public List<NoteEntry> getNotes() {
        // Callers get a read-only view, so notes can only enter through addNote and the numbering
        // stays consistent.
        return Collections.unmodifiableList(notes);
    }

    public void addNote(NoteEntry note) {
        if (note == null) {
            return;
        }
        // Example: the first note gets "1" and a second, different one gets "2"; a third with the
        // same text as the first is not stored and gets "1".
        NoteEntry existingNote = findNote(note);
        if (existingNote == null) {
            notes.add(note);
            note.reference = Integer.toString(notes.size());
        } else {
            note.reference = existingNote.reference;
        }
    }

    private NoteEntry findNote(NoteEntry note) {
        for (NoteEntry aNote : notes) {
            if (aNote.note.equals(note.note)) {
                return aNote;
            }
        }
        return null;
    }

}
