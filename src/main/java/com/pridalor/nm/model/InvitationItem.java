/*
 * Plain invitee record with public fields. It is converted to and from byte arrays through
 * standard Java object streams.
 */
package com.pridalor.nm.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public class InvitationItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int memberId=-1;
	
    public String firstName;

    public String lastName;

    public String telephone;

    public Calendar date;

    public int status;

	/**
	 * -1 is the default until a state is assigned.
	 */
	public int state = -1;
    public String stateUrl;

    public boolean isProspect = false;

    public ShippingAddress address;
	
	public String language;
	
	public String country;
	
    public String email;
	
    /**
     * Writes obj with a new ObjectOutputStream; returns null on IOException.
     */
    public static byte[] serializeObject(Object obj) 
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutput objectOutput = null;
		
		try
		{		
			objectOutput = new ObjectOutputStream(byteArrayOutputStream);
			objectOutput.writeObject(obj);			
			objectOutput.close();

			return byteArrayOutputStream.toByteArray();	
		} 
		catch (IOException e) 
		{
			return null;
		}
	}

	/**
	 * Inverse of serializeObject; returns null if the bytes cannot be read or name an unknown
	 * class.
	 */
	public static Object deserializeObject(byte[] bytes)
	{
		ObjectInputStream in;
		Object object;
		
		try
		{		
			in = new ObjectInputStream(new ByteArrayInputStream(bytes));			
			object = in.readObject();				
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
}
