/*
 * Stand-in for the Lexus XUpdate engine's org.xmldb.common.xml.queries.XUpdateQuery, which no
 * registry here serves: an XUpdate query that is applied to a DOM node.
 */
package org.xmldb.common.xml.queries;

import org.w3c.dom.Node;

public interface XUpdateQuery {

	public void setQString(String pQuery) throws Exception;

	public void execute(Node pNode) throws Exception;
}
