/*
 * Plain holder of a score, level, count and label, each read and written through its own getter
 * and setter with no checks.
 */
package com.valsaren.j2me;

public class ItemInfo{
	
	private short score;
	private short level;
	private short count;
	private String label;
	
	public short getScore(){
		return score;
	}
	public short getLevel(){
		return level;
	}
	public short getCount(){
		return count;
	}
	public String getLabel(){
		return label;
	}
	public void setScore(short score){
		this.score = score;
	}
	public void setLevel(short level){
		this.level = level;
	}
	public void setCount(short count){
		this.count = count;
	}
	public void setLabel(String label){
		this.label = label;
	}
}
