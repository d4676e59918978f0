/*
 * Holds one row of the prayer list: a prayer name, its time as display text and a current flag.
 * The constructor sets all three, and the adapter reads the name and the time.
 */
package com.renravan.prayertime.misc;

public class Prayer {
	
	/*get set values*/
	private boolean current = false;
	private String prayer;
	private String prayertime;
	public boolean isCurrent() {
		return current;
	}
	public void setCurrent(boolean current) {
		this.current = current;
	}
	public String getPrayer() {
		return prayer;
	}
	public void setPrayer(String prayer) {
		this.prayer = prayer;
	}
	public String getPrayertime() {
		return prayertime;
	}
	public void setPrayertime(String prayertime) {
		this.prayertime = prayertime;
	}
	
	
	/*constructor*/
	public Prayer(boolean currentItem, String prayer, String time)
	{
		this.current = currentItem;
		this.prayer = prayer;
		this.prayertime = time;
	}
	
	

}
