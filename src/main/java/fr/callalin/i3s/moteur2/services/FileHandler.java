/*
 * Pairs a handler string with the value it is registered for; both strings are copied on creation.
 */
package fr.callalin.i3s.moteur2.services;

class FileHandler{
	private String handler;
	private String value;

	public FileHandler(String h, String v){
		handler=new String(h);
		value=new String(v);
	}
	
	public String getHandler(){
		return handler;
	}

	public String getValue(){
		return value;
	}
}
