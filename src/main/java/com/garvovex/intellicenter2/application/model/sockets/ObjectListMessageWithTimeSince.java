package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An object list message that also carries a timeSince value.
 *
 */
public class ObjectListMessageWithTimeSince<T>  extends ObjectListMessage<T> implements Serializable {

	@SerializedName(value = "timeSince")
	private String timeSince;

	public ObjectListMessageWithTimeSince()
	{
		// timeSince is "0" unless set. There is no getter, so it only matters once serialized.
		timeSince = "0";
	}


	public void setTimeSince(String timeSince) {
		this.timeSince = timeSince;
	}
}
