package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

public class HistoryItem {
	
	@Expose @SerializedName("MemberHistoryId")
	public int memberHistoryId = -1;
	
	@Expose @SerializedName("Type")
	public int type = -1;
	/**
	 * Not annotated, so Gson leaves it at -1 and only code sets it.
	 */
	public int subtype = -1;
	
	public int stringIndex;
	
	@Expose @SerializedName("Date")
	private String date;
	
	@Expose @SerializedName("Message")
	private String message;
	
	@Expose @SerializedName("IsEditable")
	private int isEditable;

	public HistoryItem() {
		
		stringIndex = -1;
	}
	
	/**
	 * Builds "date time message" from the raw Date string; message itself is left as it is, so
	 * every call gives the same text. A null message gives "".
	 */
	public String getMessage() {
		String datePart="", timePart="";
		
		if (null != date) {
			datePart = Lib.DateTimeStringToLocalPrintable2(date);
			timePart = Lib.DateTimeStringToLocalTime(date);
		}
		
		
		if (null != message)
			return datePart+" "+timePart+" "+message;
		else
			return "";
		
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsEditable() {
		return isEditable;
	}

	public void setIsEditable(int isEditable) {
		this.isEditable = isEditable;
	}
	
	
}
