/*
 * Renders an XML document as an indented, collapsible HTML tree. The document comes from either a
 * file path or an InputStream given to the constructor. Each public print method builds an
 * XPathBuilder from that source and gets from it a flat list of NodeMapper entries. It then walks
 * the list once, comparing each entry's level with the next entry's level to decide which nested
 * BLOCKQUOTE and DIV tags to open or close. The printPDFThree pair adds linked checkboxes for
 * elements and their attributes, while the printThree pair prints attribute values and element
 * text instead; each pair has a PrintStream variant and a Writer variant that emit the same
 * markup.
 */
package com.torririx.framework.xpath.utility;

import com.torririx.framework.xpath.XPathBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HTMLThreeWriter {
	
	/**
	 * Set only by the String constructor; when it is non-null, every print method reads from it
	 * and aInput is ignored.
	 */
	private String aXmlFile 		= null;
	/**
	 * Set only by the InputStream constructor and read only when aXmlFile is null; this class
	 * neither closes nor resets it, and each print call hands it to a new XPathBuilder.
	 */
	private InputStream aInput 	= null;
	
	/**
	 * Writes the checkbox tree of one fixed XML file into one fixed HTML file; because
	 * BufferedWriter is a Writer, the call below resolves to the Writer overload of printPDFThree.
	 */
	public static void main(String[] args) {
		File file = new File("C:\\Documents and Settings\\utente\\Desktop\\albero\\alberoPDFNew.html");
		FileWriter fWriter = null;
		try {
			fWriter = new FileWriter(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		BufferedWriter buffWriter = new BufferedWriter(fWriter);
		HTMLThreeWriter HTreeWriter = new HTMLThreeWriter("C:\\Documents and Settings\\utente\\Desktop\\PARERI\\c.xml");
		try {
			HTreeWriter.printPDFThree(buffWriter);
			// The BufferedWriter must be closed first so that its buffered HTML is pushed into
			// fWriter and reaches the file.
			buffWriter.close();
			fWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public HTMLThreeWriter(String xmlFile){
		this.aXmlFile = xmlFile;
	}
	
	public HTMLThreeWriter(InputStream is){
		this.aInput = is;
	}
	
	/**
	 * Metodo che lavora su un PrintStream per la 
	 *  restituzione dell'output in formato html 
	 * inserendo un check box per ogni nodo. Deseleziona i nodi attributi
	 * e seleziona i nodi elementi quando viene cliccato un attributo.**/
	public void printPDFThree(PrintStream out){
		NodeMapper nMapper = null;
		XPathBuilder xPathBuilder = null;
		/*Se lavoro con un file uso il costruttore richiesto*/
		if(aXmlFile !=null)
			xPathBuilder = new XPathBuilder(aXmlFile);
		/*altrimenti utilizzo il costruttore che da' dentro l' InputStream*/
		else
			xPathBuilder = new XPathBuilder(aInput);
			
		// The loops below rely on this list being in drawing order, with each child directly after
		// its parent at a higher level, since nesting is derived only from consecutive levels.
		xPathBuilder.setThreeNodes("/",0);
		Vector<NodeMapper> nodes = xPathBuilder.getThreeNodes();
		// The node, attribute and link classes style the element names, the attribute labels and
		// the [+]/[-] toggle link.
		String style  = "\n\n<style type=\"text/css\">\n" +
									 "<!--\n" +
									 ".node {\n" +
									 "	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
									 "	font-size: 12px;\n" +
									 "	color: #13219f;\n" +
									 "	font-weight: bold;\n" +
									 "}\n" +
									 ".attribute {\n" +
									 "	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
									 "	font-size: 10px;\n" +
									 "	color: #F86A01;\n" +
									 "}\n" +
									 ".link {\n" +
									 "	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
									 "	font-size: 12px;\n" +
									 "	font-weight: bold;\n" +
									 "	color: #13219f;\n" +
									 "	text-decoration: none;\n" +
									 "}\n" +
									 "-->\n" +
									 "</style>\n";
		// checkNode ticks one checkbox; deCheckNode splits a comma-separated list of checkbox
		// names and unticks each one in threeForm; showHideDiv flips a DIV between hidden and
		// shown and sets the link text to [+] or [-] to match.
		String script =  "\n<script>\n" +
			 			  "<!--\n" +
			 			  "function checkNode(toCheck){\n" +
			 			  "toCheck.checked=true;\n" +
			 			  "}\n" +
			 			  "function deCheckNode(toDeCheck){\n" +
			 			  " var deCheckList = new Array;\n" +
			 			  " deCheckList = toDeCheck.split(',');\n" +
			 			  "  \n" +
			 			  "for(var i=0;i<deCheckList.length;i++){\n" +
			 			  "	document.threeForm[deCheckList[i]].checked=false;\n" +
			 			  "}\n" +
			 			  "}\n" +
			 			  "\n" +
			 			  "function showHideDiv(toShow,plusMinus){\n" +
			 			  "if(document.getElementById(toShow).style.display=='none'){\n" +
			 			  "document.getElementById(toShow).style.display='';\n" +
			 			  "plusMinus.innerHTML='[-]';\n" +
			 			  "}\n" +
			 			  "else{\n" +
			 			  "document.getElementById(toShow).style.display='none';\n" +
			 			  "plusMinus.innerHTML='[+]';\n" +
			 			  "}\n" +
			 			  "}\n" +
			 			  "-->\n" +
			 			  "</script>\n";
		
		// The form name must stay threeForm, because the script and every generated onclick
		// handler look checkboxes up through document.threeForm.
		String form = "\n<form name=\"threeForm\">\n";
		out.println("<html>\n<head>"+script+style+"</head>\n<body>"+form);
		for(int i=0; i<nodes.size(); i++){
 			nMapper = nodes.elementAt(i);
 			String onClick = "";
 			/*Controllo se il nodo ha attributi(in quel caso nell' onClick va il tag)
			 e poi va visualizzato l' input checkBox con il value del nome dell' attributo*/
 			if(nMapper.getAttributes()!=null){
 				Hashtable nodeAttributes = nMapper.getAttributes();
 				Enumeration attEnu = nodeAttributes.keys();
 				onClick = " onclick=\"deCheckNode('";
 				while(attEnu.hasMoreElements()){
 					String attKey = (String)attEnu.nextElement();
 					AttributeMapper aMapper = (AttributeMapper)nodeAttributes.get(attKey);
 					onClick +="reg_three_"+aMapper.getName()+"_"+i+",";
 				}
 				// Drops the comma that the loop appends after the last attribute name, before the
 				// quote and parenthesis are closed.
 				onClick = onClick.substring(0, onClick.length()-1);
 				onClick +="')\" ";
 			}
 			else
 				onClick = "";
 			out.print("\n");
 			//VEDO SE DEVO AGGIUNGERE AL NOME DEL NODO UN [+] O [-]
 			String signal = "";
			try{
 				// Vector.elementAt throws ArrayIndexOutOfBoundsException when i+1 equals the size,
 				// so each catch in this loop marks the last entry. Only an entry followed by a
 				// deeper one gets the [-] link, which starts in the expanded state and targets the
 				// div_i opened below.
 				if(nMapper.getLevel()<nodes.elementAt(i+1).getLevel()){
 					signal = "<a class=\"link\" href=\"javascript:void(0);\" onclick=\"showHideDiv('div_"+i+"',this);\">[-]</a>";
 				}
 			}
			catch(ArrayIndexOutOfBoundsException e){
 				signal = "";
 			}
 			// The indentation is four spaces per level and affects only the HTML source; the
 			// BLOCKQUOTE opened here stays open until this entry's subtree is finished.
 			out.print(getWhiteSpace(nMapper.getLevel())+"<BLOCKQUOTE>"+signal);
 			
 			// Appending the loop index i keeps checkbox names distinct when element names repeat;
 			// the value carries the bare element name.
 			out.print("<font class=\"node\"><</font><input type=\"checkbox\" name=\"reg_three_"+nMapper.getName()+"_"+i+"\" value=\""+nMapper.getName()+"\" "+onClick+"><font class=\"node\">"+nMapper.getName()+"</font>&nbsp;");
 			// The same Hashtable is enumerated a second time. Clicking an attribute checkbox ticks
 			// its element's checkbox, and clicking the element clears its attributes, so a ticked
 			// attribute always comes with its element ticked.
 			if(nMapper.getAttributes()!=null){
 				Hashtable nodeAttributes = nMapper.getAttributes();
 				Enumeration attEnu = nodeAttributes.keys();
 				while(attEnu.hasMoreElements()){
 					String attKey = (String)attEnu.nextElement();
 					AttributeMapper aMapper = (AttributeMapper)nodeAttributes.get(attKey);
 					out.print("<input type=\"checkbox\" name=\"reg_three_"+aMapper.getName()+"_"+i+"\" value=\""+aMapper.getName()+"\" onclick=\"checkNode(document.threeForm['reg_three_"+nMapper.getName()+"_"+i+"']);\" ><font class=\"attribute\">"+aMapper.getName()+"</font>");
 				}
 			}
 			out.print("<font class=\"node\">></font>\n");
 			
 			// The collapsible container is opened only when children follow; its id div_i matches
 			// the showHideDiv call placed in signal.
 			try{
				if(nMapper.getLevel()<nodes.elementAt(i+1).getLevel())
 					out.print("<DIV id=\"div_"+i+"\">\n");
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				
 			}
 			
 			
 			// When the next entry is shallower, one BLOCKQUOTE/DIV pair is closed per level
 			// climbed. For levels 1,2,2,1: entry 0 opens a BLOCKQUOTE and div_0; entry 1 closes
 			// only its own BLOCKQUOTE; entry 2 gets diffDeph 1 and writes </BLOCKQUOTE></DIV>, and
 			// the step below adds the </BLOCKQUOTE> of entry 0.
 			try{
				if(nMapper.getLevel()>nodes.elementAt(i+1).getLevel()){
 					int diffDeph = nMapper.getLevel()-nodes.elementAt(i+1).getLevel();
 					out.print(getDiv(diffDeph));
 				}
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				// After the last entry, level-1 pairs are closed. For a chain at levels 1,2,3, two
 				// pairs close the level 3 BLOCKQUOTE, the level 2 DIV, the level 2 BLOCKQUOTE and
 				// the level 1 DIV, and the final </BLOCKQUOTE> closes level 1.
 				int diffDeph = nMapper.getLevel()-1;
				out.print(getDiv(diffDeph));
 			}
 			
 			
 			
 			try{
				// At the same level, this entry had no children, so only its own BLOCKQUOTE
				// closes. When the next entry is shallower, this closes the ancestor at that
				// entry's level so that the next entry opens as its sibling. When the next entry
				// is deeper, nothing is closed, because this BLOCKQUOTE must wrap the child DIV.
				if(nMapper.getLevel()==nodes.elementAt(i+1).getLevel())
 				out.print("</BLOCKQUOTE>");
 				else if(nMapper.getLevel()>nodes.elementAt(i+1).getLevel())
 					out.print("</BLOCKQUOTE>");
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				out.print("</BLOCKQUOTE>"); // DADO CHE SONO ALL' ULTIMO NODO E NON CI SONO DIV
 			}
		}// end for
		out.println("\n</body>\n</form>\n</html>");	
	}
	
	/**
	 * Metodo che lavora su un Writer per la 
	 *  restituzione dell'output in formato html 
	 * inserendo un check box per ogni nodo. Deseleziona i nodi attributi
	 * e seleziona i nodi elementi quando viene cliccato un attributo.**/
	public void printPDFThree(Writer out) throws IOException{
		// Emits the same markup as the PrintStream variant through Writer.write, so an IOException
		// stops the walk and reaches the caller, leaving whatever was already written in out.
		NodeMapper nMapper = null;
		XPathBuilder xPathBuilder = null;
		/*Se lavoro con un file uso il costruttore richiesto*/
		if(aXmlFile !=null)
			xPathBuilder = new XPathBuilder(aXmlFile);
		/*altrimenti utilizzo il costruttore che da' dentro l' InputStream*/
		else
			xPathBuilder = new XPathBuilder(aInput);
			
		xPathBuilder.setThreeNodes("/",0);
		Vector<NodeMapper> nodes = xPathBuilder.getThreeNodes();
		String style  = "\n\n<style type=\"text/css\">\n" +
									 "<!--\n" +
									 ".node {\n" +
									 "	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
									 "	font-size: 12px;\n" +
									 "	color: #13219f;\n" +
									 "	font-weight: bold;\n" +
									 "}\n" +
									 ".attribute {\n" +
									 "	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
									 "	font-size: 10px;\n" +
									 "	color: #F86A01;\n" +
									 "}\n" +
									 ".link {\n" +
									 "	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
									 "	font-size: 12px;\n" +
									 "	font-weight: bold;\n" +
									 "	color: #13219f;\n" +
									 "	text-decoration: none;\n" +
									 "}\n" +
									 "-->\n" +
									 "</style>\n";
		String script =  "\n<script>\n" +
			 			  "<!--\n" +
			 			  "function checkNode(toCheck){\n" +
			 			  "toCheck.checked=true;\n" +
			 			  "}\n" +
			 			  "function deCheckNode(toDeCheck){\n" +
			 			  " var deCheckList = new Array;\n" +
			 			  " deCheckList = toDeCheck.split(',');\n" +
			 			  "  \n" +
			 			  "for(var i=0;i<deCheckList.length;i++){\n" +
			 			  "	document.threeForm[deCheckList[i]].checked=false;\n" +
			 			  "}\n" +
			 			  "}\n" +
			 			  "\n" +
			 			  "function showHideDiv(toShow,plusMinus){\n" +
			 			  "if(document.getElementById(toShow).style.display=='none'){\n" +
			 			  "document.getElementById(toShow).style.display='';\n" +
			 			  "plusMinus.innerHTML='[-]';\n" +
			 			  "}\n" +
			 			  "else{\n" +
			 			  "document.getElementById(toShow).style.display='none';\n" +
			 			  "plusMinus.innerHTML='[+]';\n" +
			 			  "}\n" +
			 			  "}\n" +
			 			  "-->\n" +
			 			  "</script>\n";
		
		String form = "\n<form name=\"threeForm\">\n";
		// Only the markup is written; flushing and closing out are left to the caller, as main
		// does.
		out.write("<html>\n<head>"+script+style+"</head>\n<body>"+form);
		for(int i=0; i<nodes.size(); i++){
 			nMapper = nodes.elementAt(i);
 			String onClick = "";
 			/*Controllo se il nodo ha attributi(in quel caso nell' onClick va il tag)
			 e poi va visualizzato l' input checkBox con il value del nome dell' attributo*/
 			if(nMapper.getAttributes()!=null){
 				Hashtable nodeAttributes = nMapper.getAttributes();
 				Enumeration attEnu = nodeAttributes.keys();
 				onClick = " onclick=\"deCheckNode('";
 				while(attEnu.hasMoreElements()){
 					String attKey = (String)attEnu.nextElement();
 					AttributeMapper aMapper = (AttributeMapper)nodeAttributes.get(attKey);
 					onClick +="reg_three_"+aMapper.getName()+"_"+i+",";
 				}
 				onClick = onClick.substring(0, onClick.length()-1);
 				onClick +="')\" ";
 			}
 			else
 				onClick = "";
 			out.write("\n");
 			//VEDO SE DEVO AGGIUNGERE AL NOME DEL NODO UN [+] O [-]
 			String signal = "";
			try{
				if(nMapper.getLevel()<nodes.elementAt(i+1).getLevel()){
 					signal = "<a class=\"link\" href=\"javascript:void(0);\" onclick=\"showHideDiv('div_"+i+"',this);\">[-]</a>";
 				}
 			}
			catch(ArrayIndexOutOfBoundsException e){
 				signal = "";
 			}
 			out.write(getWhiteSpace(nMapper.getLevel())+"<BLOCKQUOTE>"+signal);
 			
 			// Any change to the reg_three_<name>_<i> pattern must be matched in the deCheckNode
 			// list above and in the attribute checkboxes below.
 			out.write("<font class=\"node\"><</font><input type=\"checkbox\" name=\"reg_three_"+nMapper.getName()+"_"+i+"\" value=\""+nMapper.getName()+"\" "+onClick+"><font class=\"node\">"+nMapper.getName()+"</font>&nbsp;");
 			if(nMapper.getAttributes()!=null){
 				Hashtable nodeAttributes = nMapper.getAttributes();
 				Enumeration attEnu = nodeAttributes.keys();
 				while(attEnu.hasMoreElements()){
 					String attKey = (String)attEnu.nextElement();
 					AttributeMapper aMapper = (AttributeMapper)nodeAttributes.get(attKey);
 					out.write("<input type=\"checkbox\" name=\"reg_three_"+aMapper.getName()+"_"+i+"\" value=\""+aMapper.getName()+"\" onclick=\"checkNode(document.threeForm['reg_three_"+nMapper.getName()+"_"+i+"']);\" ><font class=\"attribute\">"+aMapper.getName()+"</font>");
 				}
 			}
 			out.write("<font class=\"node\">></font>\n");
 			
 			try{
				if(nMapper.getLevel()<nodes.elementAt(i+1).getLevel())
 					out.write("<DIV id=\"div_"+i+"\">\n");
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				
 			}
 			
 			
 			try{
				if(nMapper.getLevel()>nodes.elementAt(i+1).getLevel()){
 					int diffDeph = nMapper.getLevel()-nodes.elementAt(i+1).getLevel();
 					out.write(getDiv(diffDeph));
 				}
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				int diffDeph = nMapper.getLevel()-1;
				out.write(getDiv(diffDeph));
 			}
 			
 			
 			
 			try{
				if(nMapper.getLevel()==nodes.elementAt(i+1).getLevel())
 				out.write("</BLOCKQUOTE>");
 				else if(nMapper.getLevel()>nodes.elementAt(i+1).getLevel())
 					out.write("</BLOCKQUOTE>");
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				out.write("</BLOCKQUOTE>"); // DADO CHE SONO ALL' ULTIMO NODO E NON CI SONO DIV
 			}
		}// end for
		out.write("\n</body>\n</form>\n</html>");		
	}
	
	/**
	 * Metodo che lavora su un PrintStream per la restituzione dell'output in formato html SENZA CHECKBOX**/
	public void printThree(PrintStream out){
		// Same level-driven nesting as printPDFThree, but no inputs are printed; attributes appear
		// as name="value" and non-blank element text appears inline.
		NodeMapper nMapper = null;
		XPathBuilder xPathBuilder = null;
		/*Se lavoro con un file uso il costruttore richiesto*/
		if(aXmlFile !=null)
			xPathBuilder = new XPathBuilder(aXmlFile);
		/*altrimenti utilizzo il costruttore che da' dentro l' InputStream*/
		else
			xPathBuilder = new XPathBuilder(aInput);
		xPathBuilder.setThreeNodes("/",0);
		Vector<NodeMapper> nodes = xPathBuilder.getThreeNodes();
		// The nodeValue and attributeValue classes colour element text and attribute values in
		// swapped colours compared with names.
		String style = "\n\n<style type=\"text/css\">\n" +
				"<!--\n" +
				".node {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 12px;\n" +
				"	color: #13219f;\n" +
				"	font-weight: bold;\n" +
				"}\n" +
				".attribute {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 10px;\n" +
				"	color: #F86A01;\n" +
				"}\n" +
				".link {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 12px;\n" +
				"	font-weight: bold;\n" +
				"	color: #13219f;\n" +
				"	text-decoration: none;\n" +
				"}\n" +
				"-->\n" +
				".nodeValue {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 12px;\n" +
				"	color: #F86A01;\n" +
				"	font-weight: bold;\n" +
				"}\n" +
				".attributeValue {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 10px;\n" +
				"	color: #13219f;\n" +
				"}\n" +
				"</style>\n";
		// Only showHideDiv is needed here, since this page has no checkboxes.
		String script =  "\n<script>\n" +
		 "<!--\n" +
		 "function showHideDiv(toShow,plusMinus){\n" +
		 "if(document.getElementById(toShow).style.display=='none'){\n" +
		 "document.getElementById(toShow).style.display='';\n" +
		 "plusMinus.innerHTML='[-]';\n" +
		 "}\n" +
		 "else{\n" +
		 "document.getElementById(toShow).style.display='none';\n" +
		 "plusMinus.innerHTML='[+]';\n" +
		 "}\n" +
		 "}\n" +
		 "-->\n" +
		 "</script>\n";
		
		String form = "\n<form name=\"threeForm\">\n";
		out.println("<html>\n<head>"+script+style+"</head>\n<body>"+form);
		
	
		for(int i=0; i<nodes.size(); i++){
 			nMapper = nodes.elementAt(i);
 						 			
 			out.print("\n");
 			String signal = "";
			try{
 				if(nMapper.getLevel()<nodes.elementAt(i+1).getLevel()){
 					signal = "<a class=\"link\" href=\"javascript:void(0);\" onclick=\"showHideDiv('div_"+i+"',this);\">[-]</a>";
 				}
 			}
			catch(ArrayIndexOutOfBoundsException e){
 				signal = "";
 			}
 			out.print(getWhiteSpace(nMapper.getLevel())+"<BLOCKQUOTE>"+signal);
 			
 			out.print("<font class=\"node\"><</font><font class=\"node\">"+nMapper.getName()+"</font>");
 			if(nMapper.getAttributes()!=null){
 				Hashtable nodeAttributes = nMapper.getAttributes();
 				Enumeration attEnu = nodeAttributes.keys();
 				while(attEnu.hasMoreElements()){
 					String attKey = (String)attEnu.nextElement();
 					AttributeMapper aMapper = (AttributeMapper)nodeAttributes.get(attKey);
 					// Attribute values pass through escapeHtml, so a value such as a<b&c shows as
 					// a&lt;b&amp;c instead of breaking the markup.
 					out.print("&nbsp;<font class=\"attribute\">"+aMapper.getName()+"=\"<font class=\"attributeValue\">"+escapeHtml(aMapper.getValue())+"</font>\"</font>&nbsp;");
 				}
 			}
 			out.print("<font class=\"node\">></font>");
 			// Text is printed only when it is non-blank after trim, and it is followed by an
 			// inline closing tag; elements without such text get no closing tag.
 			if(nMapper.getValue()!=null && !nMapper.getValue().trim().equals(""))
 				out.print("<font class=\"nodeValue\">"+escapeHtml(nMapper.getValue())+"</font><font class=\"node\"><</font><font class=\"node\">/</font><font class=\"node\">"+nMapper.getName()+"></font>");
 			
 			out.print("\n");
 			try{
				if(nMapper.getLevel()<nodes.elementAt(i+1).getLevel())
 					out.print("<DIV id=\"div_"+i+"\">\n");
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				
 			}
 			
 			
 			try{
				if(nMapper.getLevel()>nodes.elementAt(i+1).getLevel()){
 					int diffDeph = nMapper.getLevel()-nodes.elementAt(i+1).getLevel();
 					out.print(getDiv(diffDeph));
 				}
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				int diffDeph = nMapper.getLevel()-1;
				out.print(getDiv(diffDeph));
 			}
 			
 			
 			
 			try{
				if(nMapper.getLevel()==nodes.elementAt(i+1).getLevel())
 				out.print("</BLOCKQUOTE>");
 				else if(nMapper.getLevel()>nodes.elementAt(i+1).getLevel())
 					out.print("</BLOCKQUOTE>");
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				out.print("</BLOCKQUOTE>"); // DADO CHE SONO ALL' ULTIMO NODO E NON CI SONO DIV
 			}
 						
		}// end for
		out.println("\n</body>\n</form>\n</html>");	
	}
	
	/**
	 * Metodo che lavora su un Writer per la restituzione dell'output in formato html SENZA CHECKBOX**/
	public void printThree(Writer out) throws IOException{
		// Writer twin of the method above; an IOException from any write aborts the loop and
		// propagates to the caller.
		NodeMapper nMapper = null;
		XPathBuilder xPathBuilder = null;
		/*Se lavoro con un file uso il costruttore richiesto*/
		if(aXmlFile !=null)
			xPathBuilder = new XPathBuilder(aXmlFile);
		/*altrimenti utilizzo il costruttore che da' dentro l' InputStream*/
		else
			xPathBuilder = new XPathBuilder(aInput);
		xPathBuilder.setThreeNodes("/",0);
		Vector<NodeMapper> nodes = xPathBuilder.getThreeNodes();
		String style = "\n\n<style type=\"text/css\">\n" +
				"<!--\n" +
				".node {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 12px;\n" +
				"	color: #13219f;\n" +
				"	font-weight: bold;\n" +
				"}\n" +
				".attribute {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 10px;\n" +
				"	color: #F86A01;\n" +
				"}\n" +
				".link {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 12px;\n" +
				"	font-weight: bold;\n" +
				"	color: #13219f;\n" +
				"	text-decoration: none;\n" +
				"}\n" +
				"-->\n" +
				".nodeValue {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 12px;\n" +
				"	color: #F86A01;\n" +
				"	font-weight: bold;\n" +
				"}\n" +
				".attributeValue {\n" +
				"	font-family: Verdana, Arial, Helvetica, sans-serif;\n" +
				"	font-size: 10px;\n" +
				"	color: #13219f;\n" +
				"}\n" +
				"</style>\n";
		String script =  "\n<script>\n" +
		 "<!--\n" +
		 "function showHideDiv(toShow,plusMinus){\n" +
		 "if(document.getElementById(toShow).style.display=='none'){\n" +
		 "document.getElementById(toShow).style.display='';\n" +
		 "plusMinus.innerHTML='[-]';\n" +
		 "}\n" +
		 "else{\n" +
		 "document.getElementById(toShow).style.display='none';\n" +
		 "plusMinus.innerHTML='[+]';\n" +
		 "}\n" +
		 "}\n" +
		 "-->\n" +
		 "</script>\n";
		
		String form = "\n<form name=\"threeForm\">\n";
		out.write("<html>\n<head>"+script+style+"</head>\n<body>"+form);
		
	
		for(int i=0; i<nodes.size(); i++){
 			nMapper = nodes.elementAt(i);
 						 			
 			out.write("\n");
 			String signal = "";
			try{
 				if(nMapper.getLevel()<nodes.elementAt(i+1).getLevel()){
 					signal = "<a class=\"link\" href=\"javascript:void(0);\" onclick=\"showHideDiv('div_"+i+"',this);\">[-]</a>";
 				}
 			}
			catch(ArrayIndexOutOfBoundsException e){
 				signal = "";
 			}
 			out.write(getWhiteSpace(nMapper.getLevel())+"<BLOCKQUOTE>"+signal);
 			
 			out.write("<font class=\"node\"><</font><font class=\"node\">"+nMapper.getName()+"</font>");
 			if(nMapper.getAttributes()!=null){
 				Hashtable nodeAttributes = nMapper.getAttributes();
 				Enumeration attEnu = nodeAttributes.keys();
 				while(attEnu.hasMoreElements()){
 					String attKey = (String)attEnu.nextElement();
 					AttributeMapper aMapper = (AttributeMapper)nodeAttributes.get(attKey);
 					// The escaping and the null handling are the same as in the PrintStream
 					// variant.
 					out.write("&nbsp;<font class=\"attribute\">"+aMapper.getName()+"=\"<font class=\"attributeValue\">"+escapeHtml(aMapper.getValue())+"</font>\"</font>&nbsp;");
 				}
 			}
 			out.write("<font class=\"node\">></font>");
 			// Whitespace-only text is skipped, so indentation between child elements does not
 			// print an empty value.
 			if(nMapper.getValue()!=null && !nMapper.getValue().trim().equals(""))
 				out.write("<font class=\"nodeValue\">"+escapeHtml(nMapper.getValue())+"</font><font class=\"node\"><</font><font class=\"node\">/</font><font class=\"node\">"+nMapper.getName()+"></font>");
 			
 			out.write("\n");
 			try{
				if(nMapper.getLevel()<nodes.elementAt(i+1).getLevel())
 					out.write("<DIV id=\"div_"+i+"\">\n");
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				
 			}
 			
 			
 			try{
				if(nMapper.getLevel()>nodes.elementAt(i+1).getLevel()){
 					int diffDeph = nMapper.getLevel()-nodes.elementAt(i+1).getLevel();
 					out.write(getDiv(diffDeph));
 				}
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				int diffDeph = nMapper.getLevel()-1;
				out.write(getDiv(diffDeph));
 			}
 			
 			
 			
 			try{
				if(nMapper.getLevel()==nodes.elementAt(i+1).getLevel())
 				out.write("</BLOCKQUOTE>");
 				else if(nMapper.getLevel()>nodes.elementAt(i+1).getLevel())
 					out.write("</BLOCKQUOTE>");
 			}
 			catch(ArrayIndexOutOfBoundsException e){
 				out.write("</BLOCKQUOTE>"); // DADO CHE SONO ALL' ULTIMO NODO E NON CI SONO DIV
 			}
 						
		}// end for
		out.write("\n</body>\n</form>\n</html>");	
	}
	
	/**
	 * Returns four spaces per depth level, so a depth of 2 gives eight spaces; a depth of zero or
	 * less returns an empty string.
	 */
	private String getWhiteSpace(int deph){
		String result = "";
		for(int i=0; i<deph; i++){
			result = result+"    ";
		}
		return result;
	}
	
	/**
	 * Each pair closes one BLOCKQUOTE and the DIV that encloses it; a diffDeph of zero or less
	 * returns an empty string.
	 */
	private String getDiv(int diffDeph){
		String result = "";
		for(int i=0;i<diffDeph;i++){
			result += "</BLOCKQUOTE></DIV>";
		}
		return result;
	}
	
	/**
	 * A null input returns the four-character string null through String.valueOf(Object). Every
	 * other character is copied unchanged unless it is one of the five listed, so Tom's "x"
	 * becomes Tom&#39;s &quot;x&quot;; the builder starts at the input length and grows as
	 * entities expand it.
	 */
	private String escapeHtml(String text){
		if(text == null)
			return String.valueOf(text);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0; i<text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
