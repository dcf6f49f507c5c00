/*
 * Routes message creation and sending to whichever JMS session has been set. It holds a connection
 * and either a queue session with its sender or a topic session with its publisher, all supplied
 * through setters. The queue session is checked first, so when both are set the topic pair is
 * ignored. A caller must set a session and its matching sender or publisher before sending. With
 * no session set, the create methods return null and send does nothing.
 */
package com.torririx.framework.jms.producer;

import javax.naming.NamingException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

public class JMSSender {

	private Connection connection;
	private QueueSession queueSession;
    private TopicSession topicSession;
    private QueueSender queueSender;
    private TopicPublisher topicPublisher;
	public JMSSender() throws NamingException, JMSException {
		super();
	}
	/**
	 * pMessage must be a javax.jms.Message, such as one returned by the create methods, or the
	 * cast throws ClassCastException.
	 */
	public void send(Object pMessage) throws JMSException {
	
    		if(queueSession != null){
    			queueSender.send((Message)pMessage);
    		} else if(topicSession != null){
    			topicPublisher.publish((Message)pMessage);			
    		}
    	}
    public Object createObjectMessage() throws JMSException {
    	if(queueSession != null){
    		return queueSession.createObjectMessage();     		
    	} else if(topicSession != null){    		
    		return topicSession.createObjectMessage();    		
    	}
    	return null;  	
    
    }
    
    public Object createTextMessage() throws JMSException {
    	if(queueSession != null){
    		return queueSession.createTextMessage();  		
    	} else	if(topicSession != null){
    		return topicSession.createTextMessage();
    	}
    	return null;  
    }
    
    // closes the connection the sender was made on
    public void close() throws JMSException {
    	connection.close();
    }

    public void setConnection(Connection pValue) {
    	this.connection = pValue;
    }

    public void setQueueSession(QueueSession pValue) {
    	this.queueSession = pValue;
    }

    public void setTopicSession(TopicSession pValue) {
    	this.topicSession = pValue;
    }

    public void setQueueSender(QueueSender pValue) {
    	this.queueSender = pValue;
    }

    public void setTopicPublisher(TopicPublisher pValue) {
    	this.topicPublisher = pValue;
    }      

}
