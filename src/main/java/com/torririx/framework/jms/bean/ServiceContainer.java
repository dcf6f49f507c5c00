/*
 * Serializable request bean holding a user, e-mail, service title, action, selection id, XQuery
 * text and an optional list of archive ids. JMSProducer.sendObjectMsg sends it as the payload of
 * an object message, so every field must stay serializable. String fields start as empty strings,
 * not null.
 */
package com.torririx.framework.jms.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceContainer implements Serializable {
	
	private static final long serialVersionUID = 1L;	
	private String user = "";
	private String e_mail = "";
	private String serviceTitle = "";
	private String action = "";
	private String selectionId = "";
	private String xQuery = "";
	/**
	 * Stays null until the first addToArchiveList call, so getArchiveList returns null when no id
	 * has been added.
	 */
	private ArrayList<String> archiveList = null;
	
	public ServiceContainer() {
		super();	
	}	
	
	public void addToArchiveList(String pId) {
		if(archiveList == null) {
			archiveList = new ArrayList<String>();
		}	
		archiveList.add(pId);
	}
	
	public String getServiceTitle() {
		return serviceTitle;		
	}
	
	public void setServiceTitle(String pValue) {
		serviceTitle = pValue;
	}

	public ArrayList<String> getArchiveList() {
		return archiveList;
	}

	public String getAction() {
		return action;
	}

	public String getSelectionId() {
		return selectionId;
	}

	public String getXQuery() {
		return xQuery;
	}

	public void setAction(String pValue) {
		action = pValue;
	}

	public void setSelectionId(String pValue) {
		selectionId = pValue;
	}

	public void setXQuery(String pValue) {
		xQuery = pValue;
	}

	public String getE_mail() {
		return e_mail;
	}

	public String getUser() {
		return user;
	}

	public void setE_mail(String pValue) {
		e_mail = pValue;
	}

	public void setUser(String pValue) {
		user = pValue;
	}
}
