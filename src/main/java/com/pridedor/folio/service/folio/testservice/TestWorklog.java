/*
 * Holds one test worklog: its log date, time spent, author and remaining time. The author falls
 * back to "admin" when none was given.
 */
package com.pridedor.folio.service.folio.testservice;

import java.util.Date;

import org.joda.time.LocalDate;

public class TestWorklog
{
	private Date logDate;
	private String timespent;
	private String author = null;
	private String remainingTime = null;

	/**
	 * Converts the Joda LocalDate to a Date at midnight in the default time zone. A null logDate
	 * would fail here.
	 */
	TestWorklog(LocalDate logDate, String timespent, String author, String remainingTime)
	{
		this.logDate = logDate.toDate();
		this.timespent = timespent;
		this.author = author;
		this.remainingTime = remainingTime;
	}

	public Date getLogDate()
	{
		return logDate;
	}

	public String getTimespent()
	{
		return timespent;
	}

	public String getAuthor()
	{
		return author == null ? "admin" : author;
	}

	public String getRemainingTime()
	{
		return remainingTime;
	}
}
