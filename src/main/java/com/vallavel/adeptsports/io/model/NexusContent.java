/*
 * Plain holder for a title and detail text, with an explicit no-argument constructor.
 */
package com.vallavel.adeptsports.io.model;

public class NexusContent {

    public NexusContent() {}    
    
    public String detail;
    public String title;
    
}
