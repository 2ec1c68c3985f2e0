/*
 * Holds one number to trace, together with its path (Chemin) and a level.
 */
package com.selvoza.drawlibrary;

public class Nombre{
	
	int num;
	Chemin chemin;
	
	private int mLevel=0;
	
	public int getNum() {
		return num;
	}
	/**
	 * Pads to two digits so it can fill file names, for example 7 becomes "07" and 12 stays "12".
	 */
	public String getNumAsString() {
		String numString;
		if(num<10){
			numString = "0"+num;
		} else {
			numString = ""+num;
		}
		return numString;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
	public Chemin getChemin() {
		return chemin;
	}
	public void setChemin(Chemin chemin) {
		this.chemin = chemin;
	}
	public int getLevel() {
		return mLevel;
	}
	public void setLevel(int level) {
		mLevel=level;
	}
	
}
