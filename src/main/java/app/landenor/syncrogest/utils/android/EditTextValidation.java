/*
 * Checks text against the platform email pattern, which must match the whole input; null is
 * invalid.
 */
package app.landenor.syncrogest.utils.android;

import android.util.Patterns;

public class EditTextValidation {
	
	public static boolean isValidEmail(CharSequence target) {
	    
		if (target == null) {
		    return false;
		} 
		else {
		    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

}
