/*
 * Stores service responses as private app files named after the request URL, and keeps an
 * in-memory map of when each file was written. saveData writes the file and then records the time.
 * getCachedData returns the file contents only while that time is younger than the given age;
 * otherwise it drops the entry and returns null. The timestamps exist only in the singleton, so
 * after freeCachedData or a new process every lookup misses even if the files remain.
 */
package com.gallevel.games.cartados.baseProxy;

import android.content.Context;

import com.gallevel.games.cartados.MyApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is responsible to cach and retrive the consume of services
 */

public class CacheManager {
	
	private static CacheManager INSTANCE = null;
	private HashMap<String, Date> cacheMap = null;
	
		
	private CacheManager(){
		this.cacheMap = new HashMap<String, Date>();
	}
	
	/**
	 * File names cannot hold slashes, so each "/" becomes "**"; for example "a/b" becomes "a**b".
	 */
	private String stringEscapingSlashes(String str){
		return str.replace("/", "**");
	}
	
	public static CacheManager defaultManager(){
		if(INSTANCE == null)
			INSTANCE = new CacheManager();
		return INSTANCE;
	}
	
	
	public String getCachedData(String name, int max_time_seconds){
		String path = stringEscapingSlashes(name);
		
		if(cacheMap.containsKey(path)){
			Date fecha = cacheMap.get(path);
			Date currFecha = new Date();
			// The age in milliseconds is compared with seconds times 1000, so a maximum of 0 makes
			// every entry stale.
			Boolean valid = ((currFecha.getTime() - fecha.getTime()) < (max_time_seconds * 1000));
			
			if(valid){
				try{
					InputStream instream = MyApplication.getContext().openFileInput(path);            
				
					if ( instream != null ) {  
						InputStreamReader inputreader = new InputStreamReader(instream);
						BufferedReader buffreader = new BufferedReader(inputreader);
			            String line = "";
			            String s = "";
			            
			             while (( line = buffreader.readLine()) != null) {
			            	 // Lines are joined without separators, so line breaks in the stored
			            	 // data are lost.
			            	 s += line;
			             }
						
						instream.close();
						if(!s.equals("")){
							return s;
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			
		}
		
		// This is reached for stale, unreadable or empty entries, and the timestamp is removed so
		// later lookups miss until the data is saved again.
		cacheMap.remove(path);
		return null;
		
	}
	
	public Boolean saveData(String data, String name){
		String path = stringEscapingSlashes(name);
		
		try {
	    	OutputStreamWriter outputWriter=new OutputStreamWriter(MyApplication.getContext().openFileOutput(path, Context.MODE_PRIVATE));
	    	outputWriter.write(data);
	    	outputWriter.close();
	    	
			cacheMap.put(path, new Date());
			
			return true;
			
	    }catch (Exception e) {
	    	e.printStackTrace();
	    }
		return false;
	}
	
	public void freeCachedData(){
		cacheMap.clear();
	}



}
