/*
 * Wraps the list that Gson reads from the JSON key Alerts; the list stays null when that key is
 * absent.
 */
package com.pridalor.nm.model.cardshome.alerts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.AlertItem;

import java.util.ArrayList;

public class Alerts {
	@Expose
	@SerializedName("Alerts")
	private ArrayList<AlertItem> alerts = null;

	public ArrayList<AlertItem> getAlerts() {
		return this.alerts;
	}

	public void setAlerts(ArrayList<AlertItem> value) {
		this.alerts = value;
	}
}
