/*
 * Ordered list of handler/value pairs, searched by value or by position, with an empty string
 * returned when nothing matches.
 */
package fr.callalin.i3s.moteur2.services;

import java.util.Vector;

public class FileTable{
	
	private Vector<FileHandler> table;
	
	public FileTable(){
		table=new Vector<FileHandler>();
	}
	
	public void addToTable(String handler,String value){
		FileHandler f=new FileHandler(handler,value);
		table.add(f);
	}

	/**
	 * Linear scan where the first entry with an equal value wins when values repeat.
	 */
	public String getHandler(String value){
		for(int i=0; i<table.size(); i++)
			if(table.elementAt(i).getValue().equals(value))
				return table.elementAt(i).getHandler();
		return "";
	}
	
	public String getHandler(int pos){
		// Positions at or past the size return an empty string rather than failing.
		if (pos<table.size()){
			return table.get(pos).getHandler();
		}
		else return "";
	}

	public int getSize(){
		return table.size();
	}
	
	public boolean isEmpty(){
		return table.isEmpty();
	}	
}
