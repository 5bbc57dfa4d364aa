/*
 * Plain value holder for a problem record that also carries news, contact and status fields, so
 * one object type can hold a problem with its solution, a news item or a submission's details,
 * filled by setters and read back by getters.
 */
package pc.feqhiat.model;

public class ProblemVO {

	private String problemText,faqihName,solutionText;
	private int problemID,update_time,itemID,bookID,chapterID,faqihID,newsID;
	/**
	 * Only name is given an empty default; newsTitle, newsSummary, newsContent, email and mobile
	 * stay null until set, so a caller reading them before setting gets null.
	 */
	private String name = "",newsTitle,newsSummary,newsContent,email,mobile;
	/**
	 * Starts at zero; the other int fields also default to zero, so an unset id reads as 0 rather
	 * than failing.
	 */
	private int status = 0;
	
	public void setProblemID(int value){problemID = value;}
	public int getProblemID(){return problemID;}
	
	public String getProblemText(){return problemText;}
	public void setProblemText(String value){problemText = value;}

	public String getFaqihName(){return faqihName;}
	public void setFaqihName(String value){faqihName = value;}
	
	public String getSolutionText(){return solutionText;}
	public void setSolutionText(String value){solutionText = value;}
	
	public void setUpdate_time(int value){update_time = value;}
	public int getUpdate_time(){return update_time;}

	public int getItemID(){return itemID;}
	public void setItemID(int value){itemID = value;}
	
	public void setBookID(int value){bookID = value;}
	public int getBookID(){return bookID;}
	
	public void setChapterID(int value){chapterID = value;}
	public int getChapterID(){return chapterID;}
	
	public void setFaqihID(int value){faqihID = value;}
	public int getFaqihID(){return faqihID;}

	public void setNewsID(int value){newsID = value;}
	public int getNewsID(){return newsID;}

	public String getNewsTitle(){return newsTitle;}
	public void setNewsTitle(String value){newsTitle = value;}

	public String getNewsSummary(){return newsSummary;}
	public void setNewsSummary(String value){newsSummary = value;}

	public String getNewsContent(){return newsContent;}
	public void setNewsContent(String value){newsContent = value;}
	
	public int getStatus(){return status;}
	public void setStatus(int value){status = value;}
	
	public String getEmail(){return email;}
	public void setEmail(String value){email = value;}
	
	public String getMobile(){return mobile;}
	public void setMobile(String value){mobile = value;}
	

	public String getName(){return name;}
	public void setName(String value){name = value;}
	
}
