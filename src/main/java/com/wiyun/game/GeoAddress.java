package com.wiyun.game;

/**
 * One address found for a place: its parts, the whole address and where it is.
 */
public class GeoAddress {
	/**
	 * Each part starts null and stays so until its setter runs.
	 */
	private String streetNumber;
	private String route;
	private String sublocality;
	private String locality;
	private String premise;
	private String administrativeArea;
	private String subAdministrativeArea;
	private String postalCode;
	private String country;
	private String countryCode;
	private String formattedAddress;
	/**
	 * The coordinates start at 0, so an unset place reads as 0, 0, not as missing.
	 */
	private double latitude;
	private double longitude;

	/** The whole address, as the geocoder wrote it. */
	public String getAddress() {
		// Null until setFormattedAddress runs; the parts are not joined to make it.
		return formattedAddress;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public void setSublocality(String sublocality) {
		this.sublocality = sublocality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setPremise(String premise) {
		this.premise = premise;
	}

	public void setAdministrativeArea(String administrativeArea) {
		this.administrativeArea = administrativeArea;
	}

	public void setSubAdministrativeArea(String subAdministrativeArea) {
		this.subAdministrativeArea = subAdministrativeArea;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
