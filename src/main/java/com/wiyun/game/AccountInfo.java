/*
 * Holds one account's identity, profile, location, device details and token as plain private
 * fields. Every field has a setter, yet only the id has a getter, so within this class the other
 * values can be written but not read back.
 */
package com.wiyun.game;

public class AccountInfo {
	private String username;
	private String nickname;
	private String id;
	private String avatar;
	/**
	 * Latitude and longitude start at 0.0 and accept any double; no range check is made.
	 */
	private double lat;
	private double lon;
	private String country;
	private String city;
	private String platform;
	private String brand;
	private String model;
	private String gender;
	private String token;
	
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public String getId() {
		return id;
	}
	
	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	public void setModel(String model) {
		this.model = model;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
}
