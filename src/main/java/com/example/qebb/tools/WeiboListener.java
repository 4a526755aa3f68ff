/*
 * Holds two callback methods, init and onResult, whose bodies are empty.
 */
package com.example.qebb.tools;

public class WeiboListener {
	
	
    public void init(boolean isValid){
    	
    }

    public void onResult() {}

}
