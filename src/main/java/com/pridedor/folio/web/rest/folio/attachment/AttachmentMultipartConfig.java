/*
 * Supplies multipart upload limits to the REST layer from the webwork.multipart.maxSize setting. A
 * single file may be up to that size, and a whole request up to ten times it. A blank setting, or
 * one that is not a positive integer, falls back to half of Integer.MAX_VALUE and logs a warning.
 */
package com.pridedor.folio.web.rest.folio.attachment;

import com.atlassian.plugins.rest.common.multipart.MultipartConfig;
import com.pridedor.folio.util.format.NumberFormat;
import com.pridedor.folio.util.math.MathUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import webwork.config.Configuration;

public class AttachmentMultipartConfig implements MultipartConfig {

	private static final Logger log = Logger.getLogger(AttachmentMultipartConfig.class);

    public long getMaxFileSize() {
        return getMaxAttachmentSize();
    }

    public long getMaxSize() {
        // The multiplication is done in long, so ten times the default (1073741823 × 10 =
        // 10737418230) does not overflow int.
        return getMaxAttachmentSize() * 10L;
    }

    public static final int DEFAULT_MAX_ATTACHMENT_SIZE = Integer.MAX_VALUE/2;

    public static Integer getMaxAttachmentSize() {
        // Any IllegalArgumentException raised while reading or parsing the setting is caught below
        // and also yields the default.
        try {
            String maxSizeStr = Configuration.getString("webwork.multipart.maxSize");
            if(StringUtils.isBlank(maxSizeStr)) {
                log.warn("Property 'webwork.multipart.maxSize' is not set. Defaulting to "+DEFAULT_MAX_ATTACHMENT_SIZE);
                return DEFAULT_MAX_ATTACHMENT_SIZE;
            }else if(!MathUtils.isPositiveInteger(maxSizeStr)){
                log.warn("Property 'webwork.multipart.maxSize' with value '"+maxSizeStr+"' is not positive integer. Defaulting to "+DEFAULT_MAX_ATTACHMENT_SIZE);
                return DEFAULT_MAX_ATTACHMENT_SIZE;
                
            }
            return NumberFormat.asInteger(maxSizeStr);
        }catch(IllegalArgumentException e){
            log.warn("Failed getting maximum attachment size from Configuration ('webwork.multipart.maxSize' property). Defaulting to "+DEFAULT_MAX_ATTACHMENT_SIZE,e);
            return DEFAULT_MAX_ATTACHMENT_SIZE;
        }
       
    }
}
