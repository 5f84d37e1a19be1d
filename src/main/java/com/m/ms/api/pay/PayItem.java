/*
 * String map that describes one payable item. The id and price are read from fixed keys, with an
 * empty string when a key is absent, and an item counts as valid only when its id is non-empty.
 */
package com.m.ms.api.pay;

import com.brividex.api.pay.util.UnObfuscatable;

import java.util.HashMap;

@SuppressWarnings("serial")
public class PayItem extends HashMap<String,String> implements UnObfuscatable{

	private String read(String key, String def){
		String v = get(key);
		return v == null ? def : v;
	}
	public String getId(){
		return this.read("id", "");
	}
	
	public String getPrice(){
		return this.read("price", "");
	}
	
	public boolean verify(){
		String id=getId();
		if(id==null||"".equals(id))
			return false;
		return true;
	}
}
