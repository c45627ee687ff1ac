/*
 * Builds the JAXB-serialized view of a stored attachment for REST replies. The static factory
 * copies the model's fields and stores the URL supplied by the caller. It also formats the
 * creation time as text, using the locale taken from the given I18n.
 */
package com.pridedor.folio.web.rest.folio.attachment;

import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.Locale;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class AttachmentEntry extends RestTemplate{

    @XmlElement
    public Long id;

    @XmlElement
    public String author;

    @XmlElement
    public String mimeType;

    @XmlElement
    public String filename;

    @XmlElement
    public Long filesize;

    @XmlElement
    public String created;

    @XmlElement
    public String comment;

    @XmlElement
    public String url;

    /**
     * Marked both transient and XmlTransient, so the localization helper stays available for
     * formatting but is left out of the serialized output.
     */
    @XmlTransient
    protected transient I18n i18n;

    public AttachmentEntry(I18n i18n) {
        this.i18n = i18n;
    }

    public static AttachmentEntry from(Attachment attachment, I18n i18n, String attachmentUrl) {
        AttachmentEntry attachmentEntry = new AttachmentEntry(i18n);
        attachmentEntry.id = attachment.getId();
        attachmentEntry.author = attachment.getAuthor();
        attachmentEntry.mimeType = attachment.getMimeType();
        attachmentEntry.filename = attachment.getFilename();
        attachmentEntry.filesize = attachment.getFilesize();
        // The creation time is sent as a locale-formatted string rather than a date, so clients
        // receive text already shaped for the user's locale.
        attachmentEntry.created = DateUtils.formatDateAndTime(attachment.getCreated(), getLocale(i18n));
        attachmentEntry.comment = attachment.getComment();
        attachmentEntry.url = attachmentUrl;
        return attachmentEntry;
    }

    private static Locale getLocale(I18n i18n) {
        // A null I18n falls back to the JVM default locale instead of failing.
        return i18n != null ? i18n.getLocale() : Locale.getDefault();
    }

}
