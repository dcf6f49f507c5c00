package com.torririx.framework.jms.producer;

import com.torririx.framework.jms.bean.ServiceContainer;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import unnamed.JMSException;
import unnamed.ObjectMessage;
import unnamed.Queue;
import unnamed.QueueConnection;
import unnamed.QueueConnectionFactory;
import unnamed.QueueSender;
import unnamed.QueueSession;
import unnamed.Session;
import unnamed.TextMessage;

public class JMSProducer {
	
	Context context;
	QueueConnection queueConnection;
	QueueSession queueSession;
	Queue queue;
	QueueSender queueSender;
	Hashtable env;
	ObjectMessage messageObj;
	TextMessage message;
		
	public JMSProducer(Hashtable env) throws NamingException, JMSException {
		super();
		this.env = env;
		createMSGContext();
	}
	
	@SuppressWarnings("unchecked")
	private void createMSGContext() throws NamingException, JMSException {
		context = new InitialContext(env);
		getQueueSender();
	}
	
	public void clolseMSGContext() throws NamingException {
		queueSender = null;
		queue = null;
		queueConnection = null;
		queueSession = null;
		context.close();
	}
	
	private void getQueueSender() throws JMSException, NamingException {
		QueueConnectionFactory QueueConnFct = (QueueConnectionFactory) this.context.lookup("QueueConnectionFactory");
		queueConnection = QueueConnFct.createQueueConnection();
		queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		queueSender = queueSession.createSender(queue);
		queueConnection.start();
	}	
	
	public void sendObjectMsg(ServiceContainer pMessage) throws JMSException {
		messageObj = queueSession.createObjectMessage();
		messageObj.setObject(pMessage);
		queueSender.send(messageObj);
	}
	public void sendTextMsg(String pMessage) throws JMSException {
		message = queueSession.createTextMessage();
		message.setText(pMessage);
		queueSender.send(message);
	}
	
}
