/*
 * Holds one member record as Gson fills it from JSON keys, and carries it between Android
 * components as a Parcelable. It also turns the raw date strings into Calendar values and display
 * strings the first time they are asked for. Each date getter parses its string once through Lib
 * and keeps the result in a companion field, and later calls return that field until a setter
 * replaces it. The Parcel constructor and writeToParcel must keep the same field order. The
 * Calendar fields and the checked flag are not written, so they are rebuilt or reset after
 * unparcelling. Equality and hashing use only memberId.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MemberItem implements Parcelable {

	@Expose
	@SerializedName("MemberId")
	private int memberId;

	@Expose
	@SerializedName("FirstName")
	private String firstName;

	@Expose
	@SerializedName("LastName")
	private String lastName;

	@Expose
	@SerializedName("Role")
	private int role;

	@Expose
	@SerializedName("Interests")
	private ArrayList<String> interestTypes = null;

	@Expose
	@SerializedName("JoinDate")
	private String joinDate;
	/**
	 * Parsed form of joinDate, filled on demand by getJoinDate; not exposed to Gson and not
	 * written to the parcel.
	 */
	private Calendar joinDateCalendar = null;

	@Expose
	@SerializedName("MemberHistoryText")
	private String memberHistoryText = null;

	@Expose
	@SerializedName("MemberHistoryStatus")
	private String memberHistoryStatusText = null;

	@Expose
	@SerializedName("MemberHistoryDate")
	private String memberHistoryDate;
	/**
	 * Display text for memberHistoryDate, kept by getMemberHistoryDateText. Unlike the Calendar
	 * fields, it is written to the parcel.
	 */
	private String memberHistoryDateStr = null;
	private Calendar memberHistoryDateTimeCalendar = null;

	@Expose
	@SerializedName("Telephone")
	private String telephone = null;

	@Expose
	@SerializedName("Email")
	private String email = null;

	@Expose
	@SerializedName("Notes")
	private String notes = null;

	@Expose
	@SerializedName("Language")
	private String language = null;

	@Expose
	@SerializedName("Country")
	private String country = null;

	@Expose
	@SerializedName("ReminderScheduleDateTime")
	private String reminderScheduleDate;
	/**
	 * Calendar and display text derived from reminderScheduleDate; setReminderScheduleDateTime
	 * keeps all three fields in step.
	 */
	private Calendar reminderScheduleDateTimeCalendar = null;
	private String reminderScheduleDateTimeStr = null;

	/**
	 * Stays -1 when the JSON has no ProspectState key, because Gson builds the object through the
	 * no-arg constructor and keeps field initializers.
	 */
	@Expose
	@SerializedName("ProspectState")
	private int stateInt = -1;

	/**
	 * Default icon file name; getPhotoIVStr falls back to the same name whenever the field is
	 * null.
	 */
	private String photoIVStr = "send_view_icon_verify_user.png";

	@Expose
	@SerializedName("ShippingAddress")
	private ShippingAddress shippingAddress = null;

	/**
	 * Keeps the same -1 default as stateInt when the Attending key is absent.
	 */
	@Expose
	@SerializedName("Attending")
	private int attendingInt = -1;

	/**
	 * UI selection flag only: it is not exposed to Gson, not parcelled and not copied by the copy
	 * constructor, so copies and unparcelled items start unchecked.
	 */
	private boolean checked = false;

	public MemberItem() {

	}

	/**
	 * Copies fields by reference, so the interest list, the Calendars and the ShippingAddress are
	 * shared with value, and changing one in place changes the other. The checked flag is left
	 * false.
	 */
	public MemberItem(MemberItem value) {
		this.interestTypes = value.interestTypes;
		this.joinDateCalendar = value.joinDateCalendar;
		this.memberHistoryText = value.memberHistoryText;
		this.memberHistoryStatusText = value.memberHistoryStatusText;
		this.memberHistoryDateStr = value.memberHistoryDateStr;
		this.memberHistoryDateTimeCalendar = value.memberHistoryDateTimeCalendar;
		this.telephone = value.telephone;
		this.email = value.email;
		this.notes = value.notes;
		this.stateInt = value.stateInt;
		this.reminderScheduleDateTimeCalendar = value.reminderScheduleDateTimeCalendar;
		this.reminderScheduleDateTimeStr = value.reminderScheduleDateTimeStr;

		this.memberId = value.memberId;
		this.firstName = value.firstName;
		this.lastName = value.lastName;
		this.role = value.role;
		this.language = value.language;
		this.country = value.country;
		this.shippingAddress = value.shippingAddress;
		this.joinDate = value.joinDate;
		this.memberHistoryDate = value.memberHistoryDate;
		this.reminderScheduleDate = value.reminderScheduleDate;
		this.attendingInt = value.attendingInt;
		this.photoIVStr = value.photoIVStr;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int value) {
		this.memberId = value;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String value) {
		this.firstName = value;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String value) {
		this.lastName = value;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int value) {
		this.role = value;
	}

	public ArrayList<String> getInterestTypes() {
		return interestTypes;
	}

	public void setInterestTypes(ArrayList<String> value) {
		interestTypes = value;
	}

	/**
	 * Parses joinDate through Lib.ApiStringToDate on the first call and keeps the result. With no
	 * joinDate it returns null and tries again on the next call.
	 */
	public Calendar getJoinDate() {
		if (joinDateCalendar == null) {
			if (joinDate != null) {
				joinDateCalendar = Lib.ApiStringToDate(this.joinDate);
			}
		}
		return joinDateCalendar;
	}

	/**
	 * Replaces only the stored Calendar; joinDate itself, the field that Gson and the parcel
	 * carry, keeps its old text.
	 */
	public void setJoinDate(Calendar value) {
		this.joinDateCalendar = value;
	}

	public String getMemberHistoryText() {
		return memberHistoryText;
	}

	public void setMemberHistoryText(String value) {
		this.memberHistoryText = value;
	}

	public String getMemberHistoryStatusText() {
		return memberHistoryStatusText;
	}

	public void setMemberHistoryStatusText(String memberHistoryStatusText) {
		this.memberHistoryStatusText = memberHistoryStatusText;
	}

	/**
	 * Builds the text once by joining Lib's printable date and local time for memberHistoryDate
	 * with a space, then returns the stored text. A null or placeholder date leaves it null.
	 */
	public String getMemberHistoryDateText() {
		if (memberHistoryDateStr == null) {
			// skip the all-zero placeholder date
			if (memberHistoryDate != null && !memberHistoryDate.equals("0000-00-00 00:00")) {
				memberHistoryDateStr = Lib.DateTimeStringToLocalPrintable3(this.memberHistoryDate)
						+ " " + Lib.DateTimeStringToLocalTime(this.memberHistoryDate);
			}
		}
		return memberHistoryDateStr;
	}

	public void setMemberHistoryDateText(String value) {
		this.memberHistoryDateStr = value;
	}

	public Calendar getMemberHistoryDateTime() {
		if (memberHistoryDateTimeCalendar == null) {
			// Uses the same placeholder check as getMemberHistoryDateText, so such a date yields a
			// null Calendar instead of being parsed.
			if (memberHistoryDate != null && !memberHistoryDate.equals("0000-00-00 00:00")) {
				memberHistoryDateTimeCalendar = Lib.ApiStringToDate(this.memberHistoryDate);
			}
		}
		return memberHistoryDateTimeCalendar;
	}

	public void setMemberHistoryDateTime(Calendar value) {
		this.memberHistoryDateTimeCalendar = value;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String value) {
		this.telephone = value;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String value) {
		this.email = value;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String value) {
		this.notes = value;
	}

	public String getLanguage() {
		return this.language;
	}

	public void setLanguage(String value) {
		this.language = value;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(String value) {
		this.country = value;
	}

	public Calendar getReminderScheduleDateTime() {
		if (reminderScheduleDateTimeCalendar == null) {
			if (reminderScheduleDate != null) {
				reminderScheduleDateTimeCalendar = Lib.ApiStringToDate(this.reminderScheduleDate);
			}
		}

		return reminderScheduleDateTimeCalendar;
	}

	/**
	 * Keeps the three reminder fields consistent. It stores the Calendar, rewrites
	 * reminderScheduleDate from it in UTC, and clears the display text so
	 * getReminderScheduleDateTimeStr rebuilds it. Passing null clears all three.
	 */
	public void setReminderScheduleDateTime(Calendar value) {
		this.reminderScheduleDateTimeCalendar = value;
		if (value != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			// UTC is used whatever the device zone is; for example, a Calendar at 14:30 in a UTC+2
			// zone is stored with the time part 12:30.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			reminderScheduleDate = dateFormat.format(this.reminderScheduleDateTimeCalendar.getTime());
			this.reminderScheduleDateTimeStr = null;
		} else {
			this.reminderScheduleDate = null;
			this.reminderScheduleDateTimeStr = null;
		}
	}

	/**
	 * Built on first request from reminderScheduleDate, like getMemberHistoryDateText, but without
	 * the placeholder check.
	 */
	public String getReminderScheduleDateTimeStr() {
		if (this.reminderScheduleDateTimeStr == null && this.reminderScheduleDate != null) {
			this.reminderScheduleDateTimeStr = Lib.DateTimeStringToLocalPrintable3(this.reminderScheduleDate)
					+ " " + Lib.DateTimeStringToLocalTime(this.reminderScheduleDate);
		}
		return this.reminderScheduleDateTimeStr;
	}

	/**
	 * Overrides the display text only; the next setReminderScheduleDateTime call clears it again.
	 */
	public void setReminderScheduleDateTimeStr(String value) {
		this.reminderScheduleDateTimeStr = value;
	}

	public int getState() {
		return stateInt;
	}

	public void setState(int value) {
		this.stateInt = value;
	}

	public String getPhotoIVStr() {
		// Restores the default name after setPhotoIVStr(null) or an unparcelled null, so this
		// getter never returns null.
		if (photoIVStr == null) photoIVStr = "send_view_icon_verify_user.png";
		return photoIVStr;
	}

	public void setPhotoIVStr(String value) {
		this.photoIVStr = value;
	}

	public ShippingAddress getShippingAddress() {
		return this.shippingAddress;
	}

	public void setShippingAddress(ShippingAddress value) {
		this.shippingAddress = value;
	}

	public int getAttendingInt() {
		return attendingInt;
	}

	public void setAttendingInt(int value) {
		this.attendingInt = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean value) {
		this.checked = value;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
	 * one side only would misalign every later read.
	 */
	protected MemberItem(Parcel in) {

		memberId = in.readInt();
		firstName = in.readString();
		lastName = in.readString();
		role = in.readInt();
		interestTypes = in.createStringArrayList();
		joinDate = in.readString();
		memberHistoryDate = in.readString();
		memberHistoryDateStr = in.readString();
		reminderScheduleDate = in.readString();
		reminderScheduleDateTimeStr = in.readString();
		memberHistoryText = in.readString();
		memberHistoryStatusText = in.readString();
		telephone = in.readString();
		email = in.readString();
		notes = in.readString();
		language = in.readString();
		country = in.readString();
		stateInt = in.readInt();
		// Passes ShippingAddress's class loader so the nested Parcelable can be resolved while
		// unparcelling.
		shippingAddress = in.readParcelable(ShippingAddress.class.getClassLoader());
		attendingInt = in.readInt();
		photoIVStr = in.readString();
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(memberId);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeInt(role);
		dest.writeStringList(interestTypes);
		dest.writeString(joinDate);
		dest.writeString(memberHistoryDate);
		dest.writeString(memberHistoryDateStr);
		dest.writeString(reminderScheduleDate);
		dest.writeString(reminderScheduleDateTimeStr);
		dest.writeString(memberHistoryText);
		dest.writeString(memberHistoryStatusText);
		dest.writeString(telephone);
		dest.writeString(email);
		dest.writeString(notes);
		dest.writeString(language);
		dest.writeString(country);
		dest.writeInt(stateInt);
		dest.writeParcelable(shippingAddress, flags);
		dest.writeInt(attendingInt);
		dest.writeString(photoIVStr);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this to rebuild MemberItem instances, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<MemberItem> CREATOR = new Parcelable.Creator<MemberItem>() {
		@Override
		public MemberItem createFromParcel(Parcel in) {
			return new MemberItem(in);
		}

		@Override
		public MemberItem[] newArray(int size) {
			return new MemberItem[size];
		}
	};

	/**
	 * Matches equals, which compares only memberId. For example, two items with memberId 7 but
	 * different names are equal and both hash to 7, so a HashSet keeps just one.
	 */
	@Override
	public int hashCode() {
		return this.memberId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;

		if (!(obj instanceof MemberItem)) return false;

		MemberItem item = (MemberItem)obj;
		return this.memberId == item.memberId;
	}
}
