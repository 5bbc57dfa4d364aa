/*
 * Plain value holder for a catalogue entry, carrying a display label, a file path, a parent
 * reference, an update time and several numeric ids, plus a parameter value and a count, filled
 * through setters and read back through getters.
 */
package pc.feqhiat.model;

public class MainVO {

	private String name,file;
	private int update_time,parent, itemID,bookID,chapterID,faqihID,paramID;
	/**
	 * Starts as an empty string and count as zero, while name and file start as null until set.
	 */
	private String paramValue = "";
	private int count = 0;
	
	/**
	 * getDesc and setDesc read and write the name field, which toString also returns.
	 */
	public String getDesc(){return name;}
	public void setDesc(String value){name = value;}
	
	public int getParent(){return parent;}
	public void setUpdate_time(int value){update_time = value;}
	public int getUpdate_time(){return update_time;}
	public void setParent(int value){parent = value;}
	
	public String getFilePath(){ return file;}
	
	public void setFilePath(String value){file = value;}
	
	public int getItemID(){return itemID;}
	public void setItemID(int value){itemID = value;}
	
	public void setBookID(int value){bookID = value;}
	public int getBookID(){return bookID;}
	
	public void setChapterID(int value){chapterID = value;}
	public int getChapterID(){return chapterID;}
	
	public void setFaqihID(int value){faqihID = value;}
	public int getFaqihID(){return faqihID;}

	public void setParamID(int value){paramID = value;}
	public int getParamID(){return paramID;}
	
	public String getParamValue(){return paramValue;}
	public void setParamValue(String value){paramValue = value;}
	
	public int getCount(){return count;}
	public void setCount(int value){count = value;}

	@Override
	public String toString() {
		return name;
	}
	
}
