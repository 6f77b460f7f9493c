/*
 * Holds the fields of a feedback submission as plain strings, with a getter and setter for each
 * and no validation or formatting. Every field starts non-null: most as empty strings,
 * InstallationDate and Flag as "NA", DeviceNickname as "Intellicenter" and MobileType as
 * "Android", so a sender that fills only some fields still reads those defaults for the rest.
 * Setters store exactly what they receive, including null, which replaces the default.
 */
package com.garvovex.intellicenter2.data.model;

public class FeedbackRequestModel {
	private String Name ="";
	private String Email ="";
	private String Phone ="";
	private String Country ="";
	private String Feedback = "";
	private String Message ="";
	private String InstallationId ="";
	/**
	 * These non-empty defaults survive unless a caller overwrites them; setting an empty string
	 * replaces them too.
	 */
	private String InstallationDate ="NA";
	private String DeviceNickname ="Intellicenter";
	/**
	 * Preset to "Android"; nothing in the class fills the model, OS or app version fields, so they
	 * stay empty until set.
	 */
	private String MobileType ="Android";  
	private String  MobileModel ="";
	private String MobileOSVersion = "";
	private String MobileAppVersion= "";
	private String HostFirmware="";  
	private String WebFirmware="";
	private String TimeZone="";
	private String Address1 = "";
	private String Address2 = "";
	private String City = "";
	private String State = "";
	private String Zipcode = "";
	/**
	 * Flag defaults to "NA" like InstallationDate; its accepted values are not restricted here.
	 */
	private String Flag ="NA";
	
	
	
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		this.Email = email;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		this.Phone = phone;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getFlag() {
		return Flag;
	}
	public void setFlag(String flag) {
		Flag = flag;
	}
	/**
	 * Feedback and Message are separate fields; neither is derived from the other.
	 */
	public String getFeedback() {
		return Feedback;
	}
	public void setFeedback(String feedback) {
		Feedback = feedback;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getInstallationId() {
		return InstallationId;
	}
	/**
	 * Stores the argument as InstallationId unchanged; the parameter name pairedMac does not alter
	 * what is stored.
	 */
	public void setInstallationId(String pairedMac) {
		this.InstallationId = pairedMac;
	}
	public String getInstallationDate() {
		return InstallationDate;
	}
	public void setInstallationDate(String pairedDate) {
		this.InstallationDate = pairedDate;
	}
	public String getDeviceNickname() {
		return DeviceNickname;
	}
	public void setDeviceNickname(String deviceNickName) {
		this.DeviceNickname = deviceNickName;
	}
	public String getMobileType() {
		return MobileType;
	}
	public void setMobileType(String mobileType) {
		this.MobileType = mobileType;
	}
	public String getMobileModel() {
		return MobileModel;
	}
	public void setMobileModel(String mobileModel) {
		this.MobileModel = mobileModel;
	}
	public String getMobileOSVersion() {
		return MobileOSVersion;
	}
	public void setMobileOSVersion(String mobileOSVersion) {
		this.MobileOSVersion = mobileOSVersion;
	}
	public String getMobileAppVersion() {
		return MobileAppVersion;
	}
	public void setMobileAppVersion(String mobileAppVersion) {
		this.MobileAppVersion = mobileAppVersion;
	}
	public String getHostFirmware() {
		return HostFirmware;
	}
	public void setHostFirmware(String hostFirmware) {
		this.HostFirmware = hostFirmware;
	}
	public String getWebFirmware() {
		return WebFirmware;
	}
	/**
	 * The TimeZone and WebFirmware setters sit apart from their getters but pair with the same
	 * fields.
	 */
	public void setTimeZone(String TimeZone) {
		this.TimeZone = TimeZone;
	}
	public String getTimeZone() {
		return TimeZone;
	}
	public void setWebFirmware(String WebFirmware) {
		this.WebFirmware = WebFirmware;
	}	
	public String getAddress1() {
		return Address1;
	}
	public void setAddress1(String value) {
		this.Address1 = value;
	}
	public String getAddress2() {
		return Address2;
	}
	public void setAddress2(String value) {
		this.Address2 = value;
	}
	public String getCity() {
		return this.City;
	}
	public void setCity(String value) {
		this.City = value;
	}
	public String getState() {
		return State;
	}
	public void setState(String value) {
		this.State = value;
	}
	public String getZipcode() {
		return this.Zipcode;
	}
	public void setZipcode(String value) {
		this.Zipcode = value;
	}
}
