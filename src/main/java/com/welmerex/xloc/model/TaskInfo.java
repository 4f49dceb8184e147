package com.welmerex.xloc.model;

/**
 * The location task given at login: dates as yyyy-MM-dd, frequencies in minutes.
 */
public class TaskInfo {
	public String taskid = "";
	public String startdate = "";
	/** empty: no end */
	public String enddate = "";
	/** minutes between two fixes */
	public String locfrequence = "5";
	/** minutes between two uploads */
	public String reportfrequence = "5";
}
