/*
 * Live-chat event message: result, type and action at the top level, with data holding the event
 * status, title and its chat items.
 */
package com.vallavel.adeptsports.io.model;

public class CoverItLiveEventData {

    public String result;
    public String type;
    public String message;
    public String action;
    public int version;
    
    // the event payload is wrapped in a "data" object
    public Data data;
    
    public class ChatMessage {
    	public String comment;
        public String type;
        public String time;
        public String author_name;
    }
    
    public class Data {
    	public String status;
    	public String title;
    	public ChatMessage[] event_items;
    }

}
