/*
 * Severity level of a comment, each constant carrying a localization key from getKey; its name()
 * is what the LEVEL column stores.
 */
package com.pridedor.folio.model.comment;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum CommentLvl implements LocalizedEnum{

    GENERIC("kt.folio.comment.generic"),
    WARNING("kt.folio.comment.warning"),
    SUCCESS("kt.folio.comment.success"),
    ERROR("kt.folio.comment.error");

    private String key;

    CommentLvl(String key){
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
