/*
 * Plain holder for one run's values, with a getter and a setter for each field and no checks or
 * derived values; pace, for example, is kept exactly as set and is not computed from duration and
 * distance. The fields start at Java defaults, zero or null, until set.
 */
package com.talritor.LogMyRunPro;

public class RunData {
	private int runID;
	private String date;
	private int runHour;
	private int type;
	private double distance;
	private int duration;
	private int pace;
	private String notes;
	private int shoes;
	private int heartRate;
	/**
	 * An int here, while the table stores re_score as a real, so a value copied from a cursor
	 * loses any fraction.
	 */
	private int reScore;
	private double rating;
	 
	
	public int getRunID(){
		return this.runID;
	}

	public String getDate(){
		return this.date;
	}
	
	public int getRunHour(){
		return this.runHour;
	}

	public int getType(){
		return this.type;
	}
	
	public double getDistance(){
		return this.distance;
	}
	
	public int getDuration(){
		return this.duration;
	}
	
	public int getPace(){
		return this.pace;
	}
	
	public String getNotes(){
		return this.notes;
	}

	public int getShoes(){
		return this.shoes;
	}

	public int getHeartRate(){
		return this.heartRate;
	}

	public int getReScore(){
		return this.reScore;
	}

	public double getRating(){
		return this.rating;
	}

	public void setRunID(int runID){
		this.runID = runID;
	}

	public void setDate(String date){
		this.date = date;
	}
	
	public void setRunHour(int runHour){
		this.runHour = runHour;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setDistance(double distance){
		this.distance = distance;
	}
	
	public void setDuration(int duration){
		this.duration = duration;
	}

	public void setPace(int pace){
		this.pace = pace;
	}

	public void setNotes(String notes){
		this.notes = notes;
	}

	public void setShoes(int shoes){
		this.shoes = shoes;
	}

	public void setHeartRate(int heartRate){
		this.heartRate = heartRate;
	}

	public void setReScore(int reScore){
		this.reScore = reScore;
	}

	public void setRating(double rating){
		this.rating = rating;
	}

}
