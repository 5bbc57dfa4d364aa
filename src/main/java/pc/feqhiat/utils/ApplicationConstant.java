/*
 * Holds request URLs built from one base address, with app-wide flags as static fields, and a
 * lazily created shared instance that stores per-session values such as a request id, an int, a
 * resume value and the chosen language.
 */
package pc.feqhiat.utils;

public class ApplicationConstant {

    /**
     * The base ends with "?" so each command below becomes the first query parameter; static
     * fields initialize in textual order, so this must stay above the fields that concatenate it.
     */
    private static  String url =  "http://www.service-host.example/ws.php?";

	public static ApplicationConstant instance = null;
		
	public static String all_data 				= url + "cmd=getAllData";
	public static String param_url 				= url + "cmd=getAllParam";
	public static String problem_list 			= url + "cmd=getProblemsByCount";
	public static String problem_solutions		= url + "cmd=getProblemSolutions";
	public static String send_problem 			= url + "cmd=addProblem";
	public static String newsList 				= url + "cmd=getAllNews";
	public static String getItemsCount			= url + "cmd=getItemsCount";
	public static String getBooksCount			= url + "cmd=getBooksCount";
	public static String getChaptersCount		= url + "cmd=getChaptersCount";
	public static String saveSolution			= url + "cmd=saveSolution";
	
	public static String app_version 			= "0.4";


	public static Boolean is_admin = false;
	public static String user_name = "";
	public static String android_id = "";
	String RequestId;
	int get;
	String current_language="";
	String resumeValue = null;

	public String getResumeValue() {
		return resumeValue;
	}
	public void setResumeValue(String resume) {
		resumeValue = resume;
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on each later call.
	 */
	public static ApplicationConstant getInstance(){
		if (instance==null)
			instance = new ApplicationConstant();
		return instance;
	}
	
	public void setGetInt(int get) {
		this.get = get;
	}
	public int getGetInt() {
		return this.get;
	}
	
	public void setRequestId(String RequestId) {
		this.RequestId = RequestId;
	}
	public String getRequestId() {
		return this.RequestId;
	}
	public void setCurrentLanguage(String current_language) {
		this.current_language = current_language;
	}
	public String getCurrentLanguage()
    {
        // An unset value maps to "arabic": with current_language "" this returns "arabic", and
        // with "english" it returns "english"; a null set here would be returned as null.
        return "".equals(current_language) ? "arabic" : current_language;
    }
}
