/*
 * Builds one point-to-point sending pipeline at construction and reuses it for every send. The
 * constructor opens a JNDI InitialContext from the given environment, then getQueueSender looks up
 * "QueueConnectionFactory" and "Queue", creates a session and a sender on that queue, and starts
 * the connection. sendObjectMsg and sendTextMsg wrap a ServiceContainer or a string in a new
 * message and send it through the shared session. clolseMSGContext ends the pipeline and nulls the
 * session and sender fields, so the send methods cannot be used after it.
 */
package com.torririx.framework.jms.producer;

import com.torririx.framework.jms.bean.ServiceContainer;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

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
	
	public void clolseMSGContext() throws NamingException, JMSException {
		// Closing the connection also closes the session and sender created on it, so they need no
		// separate close.
		queueConnection.close();
		queueSender = null;
		queue = null;
		queueConnection = null;
		queueSession = null;
		context.close();
	}
	
	private void getQueueSender() throws JMSException, NamingException {
		QueueConnectionFactory QueueConnFct = (QueueConnectionFactory) this.context.lookup("QueueConnectionFactory");
		queueConnection = QueueConnFct.createQueueConnection();
		// The session is non-transacted with AUTO_ACKNOWLEDGE, so each send takes effect without a
		// commit.
		queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		queue = (Queue) this.context.lookup("Queue");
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
