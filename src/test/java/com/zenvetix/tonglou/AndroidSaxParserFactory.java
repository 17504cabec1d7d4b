/*
 * A test SAX parser factory that hands each call to the JDK's factory, set up to be namespace
 * aware. Parsers built on the host then report element names the way Android's parser does.
 */
package com.zenvetix.tonglou;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** Host side: Android's SAX parser reports local names by default (namespaces on); the JDK's does not. */
public class AndroidSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance takes the JDK's built-in implementation, whatever factory is configured.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		// Only the delegate is made namespace aware. A later setNamespaceAware on this object sets
		// the wrapper's own flag, which newSAXParser ignores.
		jdk.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
