/*
 * Holds one event read from JSON through Gson's field annotations, keeping several values in their
 * raw form (a date string, a type number, 0/1 flag numbers, latitude and longitude) and turning
 * each into a richer form only when its getter is first called. Each derived form is cached in a
 * private companion field. A setter replaces that cached form without touching the raw value. The
 * two byte-array methods carry the object plus the location coordinates, and must be used as a
 * pair because the reader expects exactly what the writer appends.
 */
package com.pridalor.nm.model;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class EventItem implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks an item whose id was never filled from JSON.
	 */
	@Expose @SerializedName("EventId")
	public int eventId = -1;
	
	@Expose @SerializedName("Title")
	public String title;

	/**
	 * Raw text behind getDate(), which parses it once into date.
	 */
	@Expose @SerializedName("DateTime")
	private String dateString;
	private Calendar date;

	@Expose @SerializedName("CreatedByFirstName")
	public String createdByFirstName;

	@Expose @SerializedName("CreatedByLastName")
	public String createdByLastName;

	@Expose @SerializedName("Description")
	public String description;

	/**
	 * -1 means no type arrived, so getType() leaves type null.
	 */
	@Expose @SerializedName("Type")
	private int typeInt = -1;
	private Types.EventType type = null;

	@Expose @SerializedName("ZipCode")
	public String zipCode;

	@Expose @SerializedName("NumberOfInvitees")
	public int numberOfInvitees = -1;

	@Expose @SerializedName("NumberOfAttendees")
	public int numberOfAttendees = -1;

	@Expose @SerializedName("Lat")
	private Double lat;

	@Expose @SerializedName("Lon")
	private Double lon;
	
	/**
	 * Transient, so default Java serialization skips it; serializeObject and deserializeObject
	 * carry its coordinates as two explicit doubles instead.
	 */
	private transient Location location = null;

	/**
	 * Returns the explicitly set location if there is one; otherwise builds it once from lat/lon,
	 * and stays null while either coordinate is missing.
	 */
	public Location getLocation() {
		// built lazily from the parsed latitude and longitude
		if(location==null && lat!=null && lon!=null){
			location = new Location("");
			location.setLatitude(lat);
			location.setLongitude(lon);
		}
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public boolean isSelected;

	@Expose @SerializedName("Category")
	public String category;

	@Expose @SerializedName("Street")
	public String street;

	@Expose @SerializedName("City")
	public String city;


	@Expose @SerializedName("State")
	public String state;

	@Expose @SerializedName("Country")
	public String country;

	@Expose @SerializedName("Telephone")
	public String telephone;

	/**
	 * Raw 0/1 value; isOwner() turns 1 into true.
	 */
	@Expose @SerializedName("Owner")
	private int ownerInt;
	private boolean owner = false;

	@Expose @SerializedName("Attending")
	private int attendingInt;
	private boolean attending = false;

	@Expose @SerializedName("Reminder")
	private int reminderInt;
	private boolean reminder = false;

	@Expose @SerializedName("Global")
	private int globalInt;
	private Types.EventGlobalType globalType = null;
	
	@Expose @SerializedName("Corporate")
	private int corporateInt;
	private boolean isCorporate;

	public boolean headerRow;

	// parsed lazily from the DateTime string unless set explicitly
	public Calendar getDate() {
		if (null==date && dateString!=null && !dateString.isEmpty()) {
			date = Lib.ApiStringToDate(dateString);
		}
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Calendar date) {
		this.date = date;
	}

	/**
	 * @return the type
	 */
	public Types.EventType getType() {
		// Converted only once; later reads return the cached type even if typeInt changes, until
		// setType replaces it.
		if (null==type && typeInt>=0) {
			type = Types.EventType.of(typeInt);
		}
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(Types.EventType type) {
		this.type = type;
	}

	/**
	 * @return the global type
	 */
	public Types.EventGlobalType getGlobalType() {
		// Any globalInt other than 1, including the default 0, becomes NO, and the choice is
		// cached.
		if (null==globalType) {
			if (1 == globalInt) {
				globalType = Types.EventGlobalType.YES;
			} else {
				globalType = Types.EventGlobalType.NO;
			}
		}
		return globalType;
	}
	
	/**
	 * @param globalType the global type to set
	 */
	public void setGlobalType(Types.EventGlobalType globalType) {
		this.globalType = globalType;
	}
	
	/**
	 * @return owner
	 */
	public boolean isOwner() {
		// A raw 1 forces true on every call, so setOwner(false) only takes effect while ownerInt
		// is not 1; the same rule holds for attending, reminder and corporate.
		if (1 == ownerInt) {
			owner = true;
		}
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	/**
	 * @return attending
	 */
	public boolean isAttending() {
		if (1 == attendingInt) {
			attending = true;
		}
		return attending;
	}

	public void setAttending(boolean attending) {
		this.attending = attending;
	}

	/**
	 * @return reminder
	 */
	public boolean isReminder() {
		if (1 == reminderInt) {
			reminder = true;
		}
		return reminder;
	}

	public void setReminder(boolean reminder) {
		this.reminder = reminder;
	}

	
	/**
	 * @return Corporate
	 */
	public boolean isCorporate() {
		if (1 == corporateInt) {
			isCorporate = true;
		}
		return isCorporate;
	}

	/**
	 * @param iscorporate Corporate
	 */
	public void setCorporate(boolean iscorporate) {
		this.isCorporate = iscorporate;
	}
	
	
	/**
	 * Linear scan returning the first item with a matching id, or null when none matches; a null
	 * list throws NullPointerException.
	 */
	public static EventItem getEventItemById(List<EventItem> eventItemList, int eventId) {
		for (EventItem eventItem : eventItemList) {
			if (eventItem.eventId == eventId)
				return eventItem;
		}

		return null;
	}



	public int getAttendingInt() {
		return attendingInt;
	}

	public void setAttendingInt(int attendingInt) {
		this.attendingInt = attendingInt;
	}

	public int getReminderInt() {
		return reminderInt;
	}

	public void setReminderInt(int reminderInt) {
		this.reminderInt = reminderInt;
	}
	
	
	/**
	 * Writes obj, then this item's latitude and longitude, or 0 and 0 when getLocation() is null;
	 * returns null on IOException.
	 */
	public byte[] serializeObject(Object obj)
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutput objectOutput = null;
		
		try
		{		
			objectOutput = new ObjectOutputStream(byteArrayOutputStream);
			objectOutput.writeObject(obj);	
			
			// location is transient, so its coordinates are written after the object
			if(getLocation()!=null){
				objectOutput.writeDouble(location.getLatitude());
				objectOutput.writeDouble(location.getLongitude());
			}else{
				objectOutput.writeDouble(0);
				objectOutput.writeDouble(0);
			}
			objectOutput.close();

			return byteArrayOutputStream.toByteArray();	
		} 
		catch (IOException e) 
		{
			return null;
		}
	}

	/**
	 * Reads the object, then two doubles into this instance's location (not the returned
	 * object's), so a stream written without a location still yields a Location at 0, 0.
	 */
	public Object deserializeObject(byte[] bytes)
	{
		ObjectInputStream in;
		Object object;
		
		try
		{		
			in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			
			object = in.readObject();
			
			location = new Location("");
			location.setLatitude(in.readDouble());
			location.setLongitude(in.readDouble());
			
			in.close();
			
			return object;	
		} 
		catch (ClassNotFoundException e) 
		{
			return null;
		} 
		catch (IOException e) 
		{
			return null;
		}
	}
	
	/**
	 * Joins up to three lines with the platform line separator. For example, street "A St", city
	 * "B", state "C", zip "1" and country "D" give "A St", "B, C 1" and "D". Parts that are null
	 * or empty are left out, and any exception yields "".
	 */
	public String getFormattedAddress(){
		try{
			
			StringBuilder addressBuilder = new StringBuilder();
			
			if((street!=null)&&(!street.isEmpty())){
				addressBuilder.append(street);
			}
			
			StringBuilder cityStateBuilder = new StringBuilder();	
			if((city!=null)&&(!city.isEmpty())){
				cityStateBuilder.append(city);
				cityStateBuilder.append(", ");
			}
			
			if((state!=null)&&(!state.isEmpty())){
				cityStateBuilder.append(state);
				cityStateBuilder.append(" ");
			}
			
			if((zipCode!=null)&&(!zipCode.isEmpty())){
				cityStateBuilder.append(zipCode);
			}
			
			String cityStateZip = cityStateBuilder.toString();
			if(!cityStateZip.isEmpty()){
				if(addressBuilder.length()>0){
					addressBuilder.append(System.getProperty("line.separator"));
				}
				addressBuilder.append(cityStateZip);
			}
			
			if((country!=null)&&(!country.isEmpty())){
				if(addressBuilder.length()>0){
					addressBuilder.append(System.getProperty("line.separator"));
				}
				addressBuilder.append(country);
			}
			
			return addressBuilder.toString();
			
		}catch(Exception e){
			return "";
		}
	}

	@Override
	public String toString() {
		// Prints the cached fields directly, so values whose getters have not run yet show as null
		// or false.
		return "EventItem{" +
				"eventId=" + eventId +
				", title='" + title + '\'' +
				", createdByFirstName='" + createdByFirstName + '\'' +
				", createdByLastName='" + createdByLastName + '\'' +
				", description='" + description + '\'' +
				", type=" + type +
				", zipCode='" + zipCode + '\'' +
				", numberOfInvitees=" + numberOfInvitees +
				", numberOfAttendees=" + numberOfAttendees +
				", location=" + location +
				", isSelected=" + isSelected +
				", category='" + category + '\'' +
				", street='" + street + '\'' +
				", city='" + city + '\'' +
				", state='" + state + '\'' +
				", country='" + country + '\'' +
				", telephone='" + telephone + '\'' +
				", owner=" + owner +
				", attending=" + attending +
				", reminder=" + reminder +
				", globalType=" + globalType +
				", isCorporate=" + isCorporate +
				", headerRow=" + headerRow +
				'}';
	}
}
