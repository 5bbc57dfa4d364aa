/*
 * Holds a lazily created shared instance and a menu hook that currently reports every item as
 * handled.
 */
package pc.feqhiat.utils;

import android.content.Context;
import android.view.MenuItem;

public class ToolBarHelper {

	public static ToolBarHelper instance = null;
	
	public static ToolBarHelper getInstance(){
		if (instance==null)
			instance = new ToolBarHelper();		
		return instance;
	}
	
	public static Boolean inflateMenuTB(MenuItem item, Context act){
		
		// Returns true whatever item and context are passed.
		return true;
	}
	
}
