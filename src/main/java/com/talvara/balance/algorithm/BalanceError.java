/*
 * Collects error codes raised during a balance calculation, and sets a status flag once any code
 * is present. A shared static map links some codes to localised text read from string resources.
 * That map is cleared and rebuilt on every getHashMap or getErrorDescription call, so each lookup
 * needs a Context. getErrorCode reports the code with the smallest numeric value. Code is written
 * to and read from a Parcel by its ordinal.
 */
package com.talvara.balance.algorithm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talvara.balance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BalanceError {
	
     /**
      * Shared by every caller and refilled by populateHashmap with three entries; RESULT_IS_NAN is
      * never given a description.
      */
     public static HashMap<Code, String> errorcodehashmap = new HashMap<Code, String>();
	 private boolean status;
	 ArrayList<Code> errorList;

	 public boolean isStatus(){
		return this.status;
	}
	 public ArrayList<BalanceError.Code> getErrorList(){
		return errorList;
	}
	 
	 
	public static HashMap<Code, String> getHashMap(Context applicationcontext){
		populateHashmap(applicationcontext);
		return errorcodehashmap;
	}
	 
	public static String getErrorDescription(String errorCodeString, Context applicationcontext){
		String errordescription ="";
		
		populateHashmap(applicationcontext);		
		
		// The input is compared with each key's trimmed enum name. For example, "
		// FRE_RESULT_IS_NAN " matches, while an unknown code leaves the result as the empty
		// string.
		errorCodeString = errorCodeString.trim();
		
		Iterator it = errorcodehashmap.entrySet().iterator();
	
		while (it.hasNext())  { 
			Map.Entry pairs = (Map.Entry)it.next(); 
			String currenterrorcode = pairs.getKey().toString().trim();
			String currentdescription = (String) pairs.getValue();
			if (currenterrorcode.equals(errorCodeString)) {
				errordescription = currentdescription;
				break;
			}
		}
				
		return errordescription;		
	}
	 
	 public static void populateHashmap(Context applicationcontext) {
		 // The map is cleared first, so texts from an earlier Context do not survive a refill.
		 errorcodehashmap.clear();
		 
		 String str_fre_is_nan = applicationcontext.getResources().getString(R.string.str_fre_is_nan);
		 String str_frailty_is_nan = applicationcontext.getResources().getString(R.string.str_frailty_is_nan);
		 String str_clinical_fre_is_nan = applicationcontext.getResources().getString(R.string.str_clinical_fre_is_nan);
		 
		 errorcodehashmap.put(Code.FRE_RESULT_IS_NAN,str_fre_is_nan);
		 errorcodehashmap.put(Code.FRAILTY_RESULT_IS_NAN,str_frailty_is_nan);
		 errorcodehashmap.put(Code.CLINICAL_FALLS_RESULT_IS_NAN,str_clinical_fre_is_nan);
	 }
	 
	public void add(BalanceError.Code code) {
		errorList.add(code);
		status = true;
	}
	public void clearErrors(){
		errorList.clear();
	}
	
	public String getDescription(){
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < errorList.size(); i++)
			sb.append(errorList.get(i).name() + " ");
		
		return sb.toString();
			
	}
	
	public String getErrorCode(){
		//Return the name of the lowest-valued code in the list of errors, or null if there is none.
		 Code lowestCode=null;
		 Code previousCode=null;
		 Code currentCode=null;
		 
		 try{
			 for (int i=0; i < errorList.size(); i++) {
				    currentCode = errorList.get(i);
				    if (currentCode != null) {
					    // Trace for [FRAILTY(3), FRE(1), CLINICAL(4)]: the first code becomes
					    // lowest because previousCode is null; 1 >= 3 fails, so FRE becomes
					    // lowest; 4 >= 1 holds, so FRE stays. Null entries are skipped, and on a
					    // tie the earlier code is kept.
					    if ( (previousCode != null)&&(currentCode.getValue() >= lowestCode.getValue()) ) {
					    	previousCode = currentCode;
					    } else {
					    	lowestCode = currentCode;
					    	previousCode = lowestCode;
					    }
				    }
				}	
			 if (lowestCode != null) return lowestCode.name();
			 
		 }catch(Exception e) {}
		
		return null;
	}
	
	public BalanceError(){
		status = false;
		errorList = new ArrayList<Code>(1);
	}
	
	public BalanceError(ArrayList<Code> error){
		// A null or empty list gets a fresh list with status false; otherwise the given list
		// itself is used, so later add calls also change the caller's list.
		if ((error == null)||(error.size() == 0)) {
			status = false;
			errorList = new ArrayList<Code>(1);
		} else {
			errorList = error;
			status = true;
		}
	}
	
	public enum Code implements Parcelable {
		
		/* * 
		 * Each error carries a numeric value used to rank it.
		*/

		FRE_RESULT_IS_NAN(1),
		RESULT_IS_NAN(2),
		FRAILTY_RESULT_IS_NAN(3),
		CLINICAL_FALLS_RESULT_IS_NAN(4);
		
		private final int _value;
		
		Code (int Value) {this._value = Value;}

		public int getValue() { return _value;}
		
	    public static final Parcelable.Creator<Code> CREATOR
        = new Parcelable.Creator<Code>() {
					public Code createFromParcel(Parcel in) {
					    // Reading by ordinal matches writeToParcel, which writes ordinal() rather
					    // than _value, so reordering these constants changes the meaning of any
					    // parcel already written.
					    return Code.values()[in.readInt()];
					}
					
					public Code[] newArray(int size) {
					    return new Code[size];
					}
		};
		
	@Override
		public void writeToParcel(Parcel dest, int flags) {
		        dest.writeInt(ordinal());
		}
		
	@Override
		public int describeContents() {
		        return 0;
		}		
	}
}
