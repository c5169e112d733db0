/*
 * Download states of a book. Each constant's value is the same text as its name, and that text is
 * what BookDB stores in download_status.
 */
package hk.fennolin.model;

public enum DOWNLOAD_STATUS {

	START("START"), PAUSE("PAUSE"), DOWNLOADING("DOWNLOADING"), UNZIP("UNZIP"), COMPLETED("COMPLETED"), NOTHING("NOTHING"),ERROR("ERROR"), UPDATE("UPDATE"), WAIT("WAIT");
	
	private final String value;  
	
	private DOWNLOAD_STATUS(String value) {  
	    this.value = value;  
	}  
	
	public String getValue() {  
	    return value;  
	}  
	
}
