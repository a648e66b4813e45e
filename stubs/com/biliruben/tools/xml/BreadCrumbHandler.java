/*
 * Stand-in for the outside tools class com.biliruben.tools.xml.BreadCrumbHandler, which no
 * registry serves. It is written from its callers in branobex.xml and holds only what they use.
 */
package com.biliruben.tools.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BreadCrumbHandler extends DefaultHandler {
	private List<String> _elements = new ArrayList<String>();

	public enum MatchMode { Exact, StartsWith, EndsWith, Regex };

	@Override
	public void startDocument() throws SAXException {
		_elements.clear();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		_elements.add(name);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		_elements.remove(_elements.size() - 1);
	}

	public String getBreadCrumb() {
		return String.join("/", _elements);
	}

	/**
	 * @return the nest level of the innermost open element, 0 being the root
	 */
	public int getLevel() {
		return _elements.size() - 1;
	}

	public boolean matchBreadCrumb(MatchMode mode, String filter) {
		String breadCrumb = getBreadCrumb();
		switch (mode) {
		case Exact:
			return breadCrumb.equals(filter);
		case StartsWith:
			return breadCrumb.startsWith(filter);
		case EndsWith:
			return breadCrumb.endsWith(filter);
		case Regex:
			return breadCrumb.matches(filter);
		}
		return false;
	}
}
