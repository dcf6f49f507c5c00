/*
 * Tests MQFactory, JMSSender and JMSProducer against an embedded non-persistent ActiveMQ broker
 * reached over the vm transport. The JNDI environment defines the ORDERS and PRODUCER queues and
 * the NEWS topic and is written into the descriptor's second container-configuration. Text and
 * object messages are sent to a queue, browsed and then consumed; a publish to the topic is read
 * by a plain JMS subscriber; JMSProducer sends to its own queue. Closing the sender and publisher
 * must leave the broker with no clients.
 */
package com.torririx.framework.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torririx.framework.factory.MQFactory;
import com.torririx.framework.jms.bean.ServiceContainer;
import com.torririx.framework.jms.producer.JMSProducer;
import com.torririx.framework.jms.producer.JMSSender;

class MQFactoryTest {

	static {
		// ActiveMQ deserializes object messages only from trusted packages
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "com.torririx,java.util,java.lang");
	}

	@TempDir
	Path dir;

	/**
	 * Builds one queue or topic entry from the connection factory's JNDI name and the
	 * destination's JNDI name; ActiveMQ's JNDI factory binds QueueConnectionFactory and
	 * TopicConnectionFactory by default, and queue.X and topic.X properties bind a destination
	 * under the name X.
	 */
	static String entry(String type, String factory, String name) {
		return "<" + type + "><mq-connection-factory-jndi-name>" + factory
				+ "</mq-connection-factory-jndi-name><jndi-name>" + name + "</jndi-name></" + type + ">";
	}

	@Test
	void sendsAndReceivesThroughQueuesAndTopics() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setBrokerName("mq");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		env.put("java.naming.provider.url", "vm://mq?create=false");
		env.put("queue.orders", "ORDERS");
		// Binds the JNDI name Queue to the PRODUCER queue, from which the messages sent by
		// JMSProducer are read later.
		env.put("queue.Queue", "PRODUCER");
		env.put("topic.news", "NEWS");
		String properties = "";
		for (String key : env.keySet()) {
			properties += "<jndi-property>" + key + "=" + env.get(key) + "</jndi-property>";
		}
		// The empty first container-configuration comes before the real one; the assertions expect
		// execute to cope with it.
		Files.writeString(dir.resolve("mq.xml"), "<MQ-MetaData-Descriptor><container-configuration/>"
				+ "<container-configuration>" + properties + "<mq-object>"
				+ entry("queue", "QueueConnectionFactory", "orders")
				+ entry("queue", "QueueConnectionFactory", "Queue")
				+ entry("topic", "TopicConnectionFactory", "news")
				+ "</mq-object></container-configuration></MQ-MetaData-Descriptor>");
		MQFactory factory = new MQFactory(dir.resolve("mq.xml").toString());
		try {
			factory.execute();
			JMSSender sender = factory.lookupSenderPublisher("orders");
			for (String text : new String[] { "one", "two" }) {
				TextMessage message = (TextMessage) sender.createTextMessage();
				message.setText(text);
				sender.send(message);
			}
			ServiceContainer container = new ServiceContainer();
			container.setUser("anna");
			container.addToArchiveList("A1");
			ObjectMessage objectMessage = (ObjectMessage) sender.createObjectMessage();
			objectMessage.setObject(container);
			sender.send(objectMessage);

			// Browsing does not consume: receive right after still delivers all three messages.
			assertEquals(3, factory.receiveFormBrowser("orders").size());
			// receive is expected to drain the queue in send order, so receiveOne then finds
			// nothing and returns null.
			Vector received = factory.receive("orders");
			assertEquals(3, received.size());
			assertEquals("one", ((TextMessage) received.get(0)).getText());
			assertEquals("two", ((TextMessage) received.get(1)).getText());
			ServiceContainer got = (ServiceContainer) ((ObjectMessage) received.get(2)).getObject();
			assertEquals("anna", got.getUser());
			assertEquals("A1", got.getArchiveList().get(0));
			assertNull(factory.receiveOne("orders"));

			InitialContext context = new InitialContext(env);
			// The subscriber is created and started before publishing because a non-durable topic
			// subscriber gets only messages published after it subscribes.
			TopicConnection connection = ((TopicConnectionFactory) context.lookup("TopicConnectionFactory"))
					.createTopicConnection();
			TopicSession session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
			TopicSubscriber subscriber = session.createSubscriber((Topic) context.lookup("news"));
			connection.start();
			JMSSender publisher = factory.lookupSenderPublisher("news");
			TextMessage news = (TextMessage) publisher.createTextMessage();
			news.setText("flash");
			publisher.send(news);
			assertEquals("flash", ((TextMessage) subscriber.receive(5000)).getText());
			connection.close();

			JMSProducer producer = new JMSProducer(env);
			producer.sendTextMsg("text");
			producer.sendObjectMsg(container);
			// After the producer's context is closed, the factory reads its text and object
			// messages from Queue in send order.
			producer.clolseMSGContext();
			Vector produced = factory.receive("Queue");
			assertEquals("text", ((TextMessage) produced.get(0)).getText());
			assertEquals("anna", ((ServiceContainer) ((ObjectMessage) produced.get(1)).getObject()).getUser());

			assertThrows(NamingException.class, () -> factory.receive("unknown"));
			sender.close();
			publisher.close();
			// Zero clients shows that closing the sender and publisher released their connections
			// and that the factory's receive calls left none open.
			assertEquals(0, broker.getBroker().getClients().length);
		} finally {
			factory.reset();
			broker.stop();
		}
	}
}
