package sinfo.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

import sinfo.common.exceptions.SystemException;

/**
 * This class is a collection of static methods, to assist reading of an XML file. It can be used to
 * simplify usage of the DOM parser.
 * 
 * 
 */
public final class XmlUtil {

	/**
	 * Constant: The schema language namespace.
	 */
	static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

	/**
	 * Constant: The schema source namespace.
	 */
	static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

	/**
	 * Constant: The W3C Schema namespace.
	 */
	static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Parser features that, when switched off, keep external entities and DTDs from being loaded.
	 */
	private static final String[] EXTERNAL_ENTITY_FEATURES = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd" };

	/**
	 * private no argument constructor, to prevent instantiation
	 */
	private XmlUtil() {
    }

	/**
	 * Switches off loading of external entities where the DOM parser supports it.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		// Each feature is set in its own try, so one the parser does not support does not stop the
		// rest from being switched off.
		for (String feature : EXTERNAL_ENTITY_FEATURES) {
			try {
				dbf.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
	}

	/**
	 * Switches off loading of external entities where the SAX parser supports it.
	 */
	private static void disableExternalEntities(SAXParserFactory saxf) {
		// The SAX factory can also reject a feature with SAXException, so both kinds are swallowed
		// per feature.
		for (String feature : EXTERNAL_ENTITY_FEATURES) {
			try {
				saxf.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			} catch (SAXException e) {
				// feature not recognized or not supported by this parser
			}
		}
	}

	/**
	 * Simplified loading of an XML file.
	 * 
	 * @param xmlFile
	 *            The name and location of the XML file to be loaded.
	 * @param xsdFile
	 *            The name and location of an optional XSD schema file; pass null if you don't have
	 *            a schema file to validate the file being loaded.
	 * @return A {@link Document} object.
	 * @throws SystemException
	 */
	public static Document loadXmlFile(String xmlFile, String xsdFile) throws SystemException {
		Document retDocument = null;
		if (xmlFile == null) {
			throw new SystemException("xmlFile is null");
		}
		// Create a DocumentBuilderFactory that understands the W3 XML schema:
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true); // must do this!!
		// Factory settings are applied when newDocumentBuilder is called, so everything here must
		// come before that call.
		disableExternalEntities(dbf);

		// DOM is a tree model that contains the entire XML document in memory, as objects, i.e.
		// Element, Comment, Text, etc.

		// setErrorHandler is needed, otherwise schema validation doesn't work!
		try {
			// A null or empty xsdFile skips validation entirely, and the document is parsed
			// without any schema check.
			if (!StringUtil.isEmptyIgnoreNull(xsdFile)) {
				File xsdf = new File(xsdFile);
				String schemaSoureURI;
				if (xsdf.exists()) {
					schemaSoureURI = xsdf.toURI().toString();
				} else {
					// not found -- assume it's "external" to the jar file
					// and that it really is a file name with folder info, etc.:
					schemaSoureURI = xsdFile;
				}
				// setValidating together with the schema-language attribute makes the parser
				// validate against the XSD rather than a DTD.
				dbf.setValidating(true);
				dbf.setAttribute(XmlUtil.JAXP_SCHEMA_LANGUAGE, XmlUtil.W3C_XML_SCHEMA);
				dbf.setAttribute(XmlUtil.JAXP_SCHEMA_SOURCE, schemaSoureURI);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// ErrorReporter rethrows even warnings, so any validation problem ends up as a
			// SAXException and then a SystemException.
			db.setErrorHandler(new ErrorReporter());
			// An existing file is passed to parse() as a URI string.
			// Note that can't assume this is a file name; it could be a URL! This works either way.
			File xmlf = new File(xmlFile);
			// An existing local file is turned into a file URI, so relative references resolve
			// against its location. Otherwise the string is passed on as a system ID, e.g. a URL.
			if (xmlf.exists()) {
				retDocument = db.parse(xmlf.toURI().toString());
			} else {
				// not found -- assume it's "external" to the jar file
				// and that it really is a file name with folder info, etc.:
				retDocument =
						db.parse(xmlFile);
			}
		} catch (ParserConfigurationException e) {
			// All three failure kinds get the same message, and the original exception is kept as
			// cause.
			throw new SystemException("failed to load XML file " + xmlFile, e);
		} catch (SAXException e) {
			throw new SystemException("failed to load XML file " + xmlFile, e);
		} catch (IOException e) {
			throw new SystemException("failed to load XML file " + xmlFile, e);
		}
		return retDocument;
	}

	public static Document loadXmlStream(InputStream xmlStream) throws SystemException {
		Document retDocument = null;
		// Create a DocumentBuilderFactory that understands the W3 XML schema:
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true); // must do this!!
		disableExternalEntities(dbf);

		// DOM is a tree model that contains the entire XML document in memory, as objects, i.e.
		// Element, Comment, Text, etc.

		// setErrorHandler is needed, otherwise schema validation doesn't work!
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new ErrorReporter());
			// No system ID and no schema are given here, so there is no base location for relative
			// references and no validation.
			retDocument = db.parse(xmlStream);
		} catch (ParserConfigurationException e) {
			throw new SystemException("failed to load XML from stream", e);
		} catch (SAXException e) {
			throw new SystemException("failed to load XML file stream", e);
		} catch (IOException e) {
			throw new SystemException("failed to load XML file stream", e);
		}
		return retDocument;
	}

	/**
	 * Return a list of "direct-child" Element objects -- the same as the 'getChildNodes()'
	 * method, but doesn't include any "whitespace" objects that the parser inserts.
	 * 
	 * @param element
	 *            An Element object from a parsed XML document.
	 * @return List of Element objects, which can be empty, but not null.
	 */
	public static List<Element> getDirectChildElements(Element element) {
		// Only ELEMENT_NODE children are kept, in document order. Text, comments and processing
		// instructions are skipped.
		List<Element> retList = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		Node node;
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				retList.add((Element) node);
			}
		}
		return retList;
	}
	/**
	 * Return a list of "direct-child" Element objects -- the same as the
	 * 'getChildNodes()' method, but doesn't include any "whitespace" objects
	 * that the parser inserts, given element name.
	 * Namespace is ignored.
	 * 
	 * @param element
	 *            An Element object from a parsed XML document.
	 * @param elementName
	 * 				the name of the element.
	 * @return List of matching Element objects, which can be empty, but not null.
	 */
	public static List<Element> getDirectChildElementsByName(Element element, String elementName) {
		List<Element> retList = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		Node node;
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// The prefix is stripped from the child's name before comparing, so "a:item" and
				// "b:item" both match "item" whatever their namespace.
				if (StringUtil.equals(elementName, getUnqualifiedName(node.getNodeName()))) {
					retList.add((Element) node);
				}
			}
		}
		return retList;
	}

	/**
	 * Concatenate the element's own value and the text of its direct text children.
	 * 
	 * @param element
	 *            An Element object from a parsed XML document.
	 * @return Concatenated text, maybe empty string if no text, but not null.
	 */
	public static String getTextContents(Element element) {
		StringBuilder textBuf = new StringBuilder();
		
		if (element.getNodeValue() != null) {
			textBuf.append(element.getNodeValue());
		}
		
		NodeList nodes = element.getChildNodes();
		Node node;
		// Only direct TEXT_NODE children are added. CDATA sections and text inside nested elements
		// are left out, so <a>x<b>y</b>z</a> gives "xz".
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			if (node.getNodeType() == Node.TEXT_NODE) {
				textBuf.append(((Text) node).getNodeValue());
			}
		}
		return textBuf.toString();
	}

	/**
	 * Get the root element of a document.
	 * 
	 * @param document
	 *            A parsed document, returned by {@link #loadXmlFile(String, String)}.
	 * @return An element object; can return null if no/empty doc.
	 */
	public static Element getRootElement(Document document) {
		// the only top level element node is the root element!
		NodeList nodes = document.getChildNodes();
		Node node;
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			// Comments, processing instructions or a doctype before the root are skipped. The
			// first element node is returned.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Return the first matching "direct-child" Element object -- the same as the
	 * 'getChildNodes()' method, but doesn't include any "whitespace" objects that the parser
	 * inserts.
	 * Namespace is ignored.
	 * 
	 * @param element
	 *            An Element object from a parsed XML document.
	 * @param elementName
	 * 				The name of the element.
	 * @return An Element; can be null.
	 */
	public static Element getFirstDirectChildElementByName(Element element, String elementName) {
		NodeList nodes = element.getChildNodes();
		Node node;
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (StringUtil.equals(elementName, 	getUnqualifiedName(node.getNodeName()))) {
					return (Element) node;
				}
			}
		}
		return null;
	}

	/**
	 * Returns only the local part of an element's qualified name.
	 * @param elementName the element's qualified name, i.e. name with prefix.
	 * @return Returns only the local part of the name, i.e. the portion of the
	 * name after the prefix. If there is no prefix, the given name is returned.
	 */
	public static String getUnqualifiedName(String elementName) {
		// Split at the first colon: "ns:item" gives "item", and a name without a colon is returned
		// unchanged.
		int colPos = elementName.indexOf(':');
		if (colPos >= 0) {
			elementName = elementName.substring(colPos + 1);
		}
		return elementName;
	}
	
	/**
	 * Simple XML loading method, from a stream, and optionally namespace-aware. 
	 * 
	 * @param xmlStream
	 *            input stream
	 * @param namespaceAware
	 *            whether namespace aware or name only parser.
	 */
	public static Document fastLoadXmlStream(InputStream xmlStream, boolean namespaceAware) throws SystemException {
		Document rtDoc = null;

		SAXParserFactory saxf = SAXParserFactory.newInstance();
		saxf.setNamespaceAware(namespaceAware);
		disableExternalEntities(saxf);

		FastSimpleSaxHandler sh = new FastSimpleSaxHandler(namespaceAware);

		try {
			if (!namespaceAware) {
				// With namespaces off and namespace-prefixes on, element names keep their prefix
				// and xmlns declarations arrive as ordinary attributes. With the settings
				// reversed, they do not.
				saxf.setFeature("http://xml.org/sax/features/namespaces", false);
				saxf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			} else {
				saxf.setFeature("http://xml.org/sax/features/namespaces", true);
				saxf.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			}

			SAXParser parser = saxf.newSAXParser();
			// The handler builds the DOM itself; xmlDoc is created in its startDocument callback.
			parser.parse(xmlStream, sh);
			// touch the class member within sh, rtDoc preserves the same reference.
			rtDoc = sh.xmlDoc;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			// All three failure kinds are wrapped the same way, keeping the cause.
			throw new SystemException(31, "jp.co.sinfo.java", -1, e.getLocalizedMessage(), e);
		} catch (SAXException e) {
			throw new SystemException(31, "jp.co.sinfo.java", -1, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new SystemException(31, "jp.co.sinfo.java", -1, e.getLocalizedMessage(), e);
		}

		return rtDoc;
	}

	/**
	 * Simple XML loading method, from a stream, and optionally namespace-aware. 
	 * @param xmlFileSource input stream source
	 * @param namespaceAware whether namespace aware or name only parser.
	 */
	public static Document fastLoadXmlStream(InputSource xmlFileSource, boolean namespaceAware) throws SystemException {
		Document rtDoc = null;

		SAXParserFactory saxf = SAXParserFactory.newInstance();
		saxf.setNamespaceAware(namespaceAware);
		disableExternalEntities(saxf);

		FastSimpleSaxHandler sh = new FastSimpleSaxHandler(namespaceAware);

		try {
			if (!namespaceAware) {
				saxf.setFeature("http://xml.org/sax/features/namespaces", false);
				saxf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			} else {
				saxf.setFeature("http://xml.org/sax/features/namespaces", true);
				saxf.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			}

			SAXParser parser = saxf.newSAXParser();
			// Same handler-built DOM as the InputStream variant; only the input type differs.
			parser.parse(xmlFileSource, sh);
			// touch the class member within sh, rtDoc preserves the same reference.
			rtDoc = sh.xmlDoc;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new SystemException(31, "jp.co.sinfo.java", -1, e.getLocalizedMessage(), e);
		} catch (SAXException e) {
			throw new SystemException(31, "jp.co.sinfo.java", -1, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new SystemException(31, "jp.co.sinfo.java", -1, e.getLocalizedMessage(), e);
		}

		return rtDoc;
	}

	/**
	 * A simple sax parse handler class.
	 * 
	 */
	private static class FastSimpleSaxHandler extends DefaultHandler2 {

		/**
		 * Collects text outside any element, i.e. before or after the root. Text inside an element
		 * goes to the innermost open ElementInfo instead.
		 */
		private StringBuilder sbDocText; // accumulators for Document text

		private boolean namespaceAware;

		private Document xmlDoc;

		/**
		 * Open elements, innermost last.
		 */
		private List<ElementInfo> stack;

		public FastSimpleSaxHandler(boolean namespaceAware) {
			this.namespaceAware = namespaceAware;
			this.stack = new ArrayList<ElementInfo>();
		}

		@Override
		public void characters(char[] chars, int start, int length) throws SAXException {
			// One run of text can arrive in several characters calls, so chunks are accumulated
			// and become a single Text node only when a child starts or the element ends.
			if (this.stack.isEmpty()) {
				if (this.sbDocText == null) {
					this.sbDocText = new StringBuilder();
				}
				this.sbDocText.append(chars, start, length);
			} else {
				ElementInfo last = this.stack.get(this.stack.size() - 1);
				if (last.sbText == null) {
					last.sbText = new StringBuilder();
				}
				last.sbText.append(chars, start, length);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			// document must have only one child element, we may
			// preserve this dangling text if the user needs it.
			if (this.sbDocText != null) {
				// Text left after the root element is appended to the document itself.
				Text txt = this.xmlDoc.createTextNode(this.sbDocText.toString());
				this.xmlDoc.appendChild(txt);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			// The check keeps an end event with no open element from failing on an empty stack.
			if (!this.stack.isEmpty()) {
				ElementInfo last = this.stack.get(this.stack.size() - 1);
				if (last.sbText != null) {
					Text txt = this.xmlDoc.createTextNode(last.sbText.toString());
					last.ele.appendChild(txt);
				}
			
				// Popped only after its pending text is flushed into it.
				this.stack.remove(this.stack.size() - 1);
			}
		}

		@Override
		public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
			super.ignorableWhitespace(chars, start, length);
		}

		@Override
		public void startDocument() throws SAXException {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// A new empty document per parse, with namespace awareness matching the SAX parser's.
			dbf.setNamespaceAware(this.namespaceAware);
			DocumentBuilder db;
			try {
				db = dbf.newDocumentBuilder();
				this.xmlDoc = db.newDocument();
			} catch (ParserConfigurationException e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attrs)
				throws SAXException {

			Element ele;
			// The qualified name is preferred, and localName is the fallback when the parser
			// supplies no qName.
			if (!StringUtil.isEmptyIgnoreNull(name)) {
				ele = this.namespaceAware ? this.xmlDoc.createElementNS(uri, name) : this.xmlDoc.createElement(name);
			} else {
				ele = this.xmlDoc.createElement(localName);
			}
			for (int i = 0; i < attrs.getLength(); i++) {
				String attrVal = attrs.getValue(i);
				String attrLocalName = attrs.getLocalName(i);
				String attrName = attrs.getQName(i);
				// Attributes follow the same qName-first rule as elements.
				if (!StringUtil.isEmptyIgnoreNull(attrName)) {
					if (this.namespaceAware) {
						ele.setAttributeNS(attrs.getURI(i), attrName, attrVal);
					} else {
						ele.setAttribute(attrName, attrVal);
					}
				} else {
					ele.setAttribute(attrLocalName, attrVal);
				}
			}

			ElementInfo ei = new ElementInfo();
			ei.ele = ele;

			// flush the text
			if (this.stack.isEmpty()) {				
				if (this.sbDocText != null) {
					Text txt = this.xmlDoc.createTextNode(this.sbDocText.toString());
					this.xmlDoc.appendChild(txt);
					this.sbDocText = null;
				}

				// The first element at top level becomes the document's root.
				this.xmlDoc.appendChild(ele);
			} else {
				ElementInfo last = this.stack.get(this.stack.size() - 1);
				if (last.sbText != null) {
					Text txt = this.xmlDoc.createTextNode(last.sbText.toString());
					last.ele.appendChild(txt);
					last.sbText = null;
				}

				last.ele.appendChild(ele);
			}

			// Pushed after being attached, so following characters and children go to it.
			this.stack.add(ei);
		}

		@Override
		public void error(SAXParseException ex) throws SAXException {
			System.err.append("ERROR near line ").append(String.valueOf(ex.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(ex.getColumnNumber()));
			System.err.append(": ").append(ex.getLocalizedMessage());
			System.err.println();
			// Any recoverable error still aborts the parse.
			throw ex;
		}

		@Override
		public void fatalError(SAXParseException ex) throws SAXException {
			System.err.append("FATAL ERROR near line ").append(String.valueOf(ex.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(ex.getColumnNumber()));
			System.err.append(": ").append(ex.getLocalizedMessage());
			System.err.println();
			ex.printStackTrace();
			throw ex;
		}

		@Override
		public void warning(SAXParseException ex) throws SAXException {
			System.err.append("WARNING near line ").append(String.valueOf(ex.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(ex.getColumnNumber()));
			System.err.append(": ").append(ex.getLocalizedMessage());
			System.err.println();
			// Warnings also abort the parse, not only errors.
			throw ex;
		}
		
		/**
		 * Pairs an open element with the text read since its last child started.
		 */
		private static class ElementInfo {
			private Element ele;

			private StringBuilder sbText;
		}
	}

	/**
	 * A simple error handling class, for when exceptions occur, or warnings occur, etc.
	 * 
	 * 
	 */
	private static class ErrorReporter implements ErrorHandler {

		/**
		 * Throws the given {@link SAXParseException} when an invalid error is found in the XML
		 * file. This method overrides {@link ErrorHandler#error( SAXParseException)}.
		 * 
		 * @param e
		 *            xml parse exception with location of error.
		 * @throws SAXException
		 *             force-throws given exception.
		 */
		@Override
		public void error(SAXParseException e) throws SAXException {
			System.err.append("ERROR near line ").append(String.valueOf(e.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(e.getColumnNumber()));
			System.err.append(": ").append(e.getLocalizedMessage());
			System.err.println();
			throw e;
		}

		/**
		 * Overrides {@link ErrorHandler#fatalError(SAXParseException)}, throws the exception.
		 * 
		 * @param e
		 *            a {@link SAXParseException}
		 * @throws SAXException
		 *             force throws the given exception.
		 */
		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			System.err.append("FATAL ERROR near line ").append(String.valueOf(e.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(e.getColumnNumber()));
			System.err.append(": ").append(e.getLocalizedMessage());
			System.err.println();
			e.printStackTrace();
			throw e;
		}

		/**
		 * Overrides {@link ErrorHandler#warning(SAXParseException)}, throws the given exception.
		 * 
		 * @param e
		 *            error parsing XML file
		 * @throws SAXException
		 *             force throws the given exception.
		 */
		@Override
		public void warning(SAXParseException e) throws SAXException {
			System.err.append("WARNING near line ").append(String.valueOf(e.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(e.getColumnNumber()));
			System.err.append(": ").append(e.getLocalizedMessage());
			System.err.println();
			// Even warnings stop parsing, so loadXmlFile and loadXmlStream fail on any reported
			// problem.
			throw e;
		}
	}
	
}
