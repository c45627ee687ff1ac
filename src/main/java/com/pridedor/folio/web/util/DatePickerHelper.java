/*
 * Converts between date text and Joda LocalDate or java.util.Date values using Jira's date-picker
 * and date-time-picker formatters. Each thread builds its own formatter of each style from the
 * injected factory the first time it needs one. Every call then adapts that formatter to the
 * logged-in user and the system zone. Parse and format failures are logged and turned into null,
 * so callers test for null instead of catching. canBeParsed is only a null test on parseToDate.
 */
package com.pridedor.folio.web.util;

import com.atlassian.jira.datetime.DateTimeFormatUtils;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.service.api.DateFormattingService;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatePickerHelper
    extends AbstractLoggable
    implements DateFormattingService
{


    /**
     * initialValue runs lazily on the first get() in a thread, not at construction, so the
     * autowired formatterFactory is already injected by the time it is read.
     */
    private ThreadLocal<DateTimeFormatter> dateFormatterThreadLocal = new ThreadLocal<DateTimeFormatter>()
    {
        @Override
        protected DateTimeFormatter initialValue()
        {
            return formatterFactory.formatter().withStyle( DateTimeStyle.DATE_PICKER );
        }
    };

    private ThreadLocal<DateTimeFormatter> dateAndTimeFormatterThreadLocal = new ThreadLocal<DateTimeFormatter>()
    {
        @Override
        protected DateTimeFormatter initialValue()
        {
            return formatterFactory.formatter().withStyle( DateTimeStyle.DATE_TIME_PICKER );
        }
    };

    @Autowired
    private DateTimeFormatterFactory formatterFactory;

    @Override
    public String getCalendarFormat()
    {
        return DateTimeFormatUtils.getDateFormat();
    }

    @Override
    public boolean canBeParsed( final String date )
    {
        return parseToDate( date ) != null;
    }


    @Override
    public LocalDate parseToDate( final String date )
    {
        // Null and empty input both return null without logging, so canBeParsed reports false for
        // them quietly.
        if ( StringUtils.isEmpty( date ) )
        {
            return null;
        }
        else
        {
            try
            {
                // The parsed Date is cut down to its calendar day, and any time part the text
                // carried is dropped.
                return new LocalDate( dateFormatter().parse( date ) );
            }
            catch ( Exception e )
            {
                logError( "Unable to parse date : " + date, e );
                return null;
            }
        }
    }

    @Override
    public String parseDateToString( final LocalDate date )
    {
        if ( date == null )
        {
            return null;
        }
        // A null LocalDate gives null before toDate() is called; otherwise formatting goes through
        // the Date overload with the date-only formatter.
        return parseDateToString( date.toDate() );
    }

    @Override
    public String parseDateToString( final Date date )
    {
        return formatDate(date, dateFormatter());
    }

    @Override
    public String parseDateAndTimeToString(Date date)
    {
        return formatDate(date, dateAndTimeFormatter());
    }

    /**
     * Shared by the date and date-time methods, which differ only in the formatter passed. Null
     * gives null, and a formatter exception is logged and also gives null.
     */
    private String formatDate(Date date, DateTimeFormatter dateTimeFormatter)
    {
        if ( date == null )
        {
            return null;
        }
        else
        {
            try
            {
                return dateTimeFormatter.format( date );
            }
            catch ( Exception e )
            {
                logError( "Unable to format date : " + date, e );
                return null;
            }
        }
    }

    private DateTimeFormatter dateFormatter()
    {
        // The per-thread instance carries only the style. The user and zone are applied on each
        // call, since one thread can serve different logged-in users.
        return dateFormatterThreadLocal.get().forLoggedInUser().withSystemZone();
    }

    private DateTimeFormatter dateAndTimeFormatter()
    {
        return dateAndTimeFormatterThreadLocal.get().forLoggedInUser().withSystemZone();
    }

}
