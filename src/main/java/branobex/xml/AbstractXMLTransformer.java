/*
 * Turns SAX parse events into XMLDataLine records and passes each one to a subclass through
 * handleOutput, but only for elements that includeElement accepts. When an accepted element
 * starts, a line holding its breadcrumb and attributes is pushed on a stack and emitted at once.
 * Text that is not whitespace is appended to the innermost open line. At the element's end, any
 * collected text is emitted again before the stack is popped.
 */
package branobex.xml;

import com.biliruben.tools.xml.BreadCrumbHandler;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstractXMLTransformer extends BreadCrumbHandler {
	/**
	 * Must stay sorted, since addAttributes looks names up with Arrays.binarySearch; the
	 * constructor and addDateAttribute both sort it.
	 */
	private String [] _dateAttributes = { "created", "lastRefresh", "modified", "completed", "launched" };
	private XMLDataLine _data;
	// the lines of the open included elements, innermost first, so that a parent's text stays its own
	private Deque<XMLDataLine> _openLines = new ArrayDeque<XMLDataLine>();
	private boolean _processDates = true;
	private String _pattern;
	private DateFormat _dateFormatter;

	public AbstractXMLTransformer () {
		// morph to binarySearch-friendly
		Arrays.sort(_dateAttributes);
		_pattern = "yyyy MM dd HH:mm:ss Z";
	}
	
	public AbstractXMLTransformer (String datePattern) {
		this();
		if (datePattern == null) {
			throw new NullPointerException("datePattern is null");
		}
		_pattern = datePattern;
	}
	
	/**
	 * Asked at the start, text and end of every element; the line stack stays balanced only if it
	 * gives the same answer at an element's start and at its end.
	 */
	public abstract boolean includeElement ();
	public abstract void handleOutput(XMLDataLine dataLine) throws IOException;
	
	public boolean getProcessDates () {
		return _processDates;
	}
	
	public void setProcessDates (boolean processDates) {
		_processDates = processDates;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Date conversion in addAttributes uses this formatter, so startDocument must run before
		// any date attribute is read.
		_dateFormatter = new SimpleDateFormat(_pattern);
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if (includeElement()) {
			_data = new XMLDataLine(getBreadCrumb());
			_openLines.push(_data);
			_data.setAttributes(attributes);
			try {
				handleOutput(_data);
			} catch (IOException e) {
				throw new SAXException(e);
			}
		}		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		if (includeElement()) {
			if (ch != null) {
				String cdata = new String(ch, start, length);
				// skip whitespace-only character data
				if (! cdata.matches("^[\\s\\n\\r]*$") ) {
					_data.appendCData(cdata);
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (includeElement()) {
			// if there is collected cData, then it's an overloaded endElement event, and we need to clear the attributes
			String cdata = _data.getCData();
			if (cdata != null) {
				// The end-of-element line carries only the collected text, with its attributes
				// removed.
				_data.setAttributes(null);
				_data.clearCData();
				_data.appendCData(cdata);
				try {
					handleOutput(_data);
					// clear the cData
					_data.clearCData();
				} catch (IOException e) {
					throw new SAXException(e);
				}
			}
			// The enclosing included element's line becomes current again; peek gives null once
			// the outermost one closes.
			_openLines.pop();
			_data = _openLines.peek();
		}
		super.endElement(uri, localName, name);
	}

	public void addDateAttribute(String [] dateAttr) {
		String [] newAttributes = new String[_dateAttributes.length + dateAttr.length];
		System.arraycopy(_dateAttributes, 0, newAttributes, 0, _dateAttributes.length);	
		System.arraycopy(dateAttr, 0, newAttributes, _dateAttributes.length, dateAttr.length);
		_dateAttributes = newAttributes;
		// Duplicate names are kept, and binarySearch still finds them.
		Arrays.sort(_dateAttributes);
	}

	public class XMLDataLine {
		private String _elementName;
		private String _cdata;
		private Map<String,String> _attributes;
		
		public XMLDataLine(String elementName) {
			_elementName = elementName;
		}
		
		public void clearCData () {
			_cdata = null;
		}
		
		public void appendCData(String characterData) {
			if (_cdata == null) {
				_cdata = characterData;
			} else {
				_cdata = _cdata + characterData;
			}
		}
		
		public String getCData() {
			return _cdata;
		}
		
		public void addAttributes(String attributeName, String attributeValue) {
			if (_attributes == null) {
				_attributes = new HashMap<String,String>();
			}
			
			if (AbstractXMLTransformer.this._processDates) {
				if (Arrays.binarySearch(_dateAttributes, attributeName) >= 0){
					// it is a date
					long dateValue = Long.valueOf(attributeValue);
					Date d = new Date(dateValue);
					attributeValue = _dateFormatter.format(d);
				}
			}
			
			_attributes.put (attributeName, attributeValue);
		}
		
		public void setAttributes (Attributes attributes) {
			// Replaces rather than merges: earlier attributes are discarded, and null leaves the
			// line with none.
			_attributes = null;
			if (attributes != null) {
				int attrs = attributes.getLength();
				for (int i = 0; i < attrs; i++) {
					String attrName = attributes.getLocalName(i);
					String attrValue = attributes.getValue(i);
					addAttributes(attrName, attrValue);
				}
			}
		}
		
		public Map<String,String> getAttributes() {
			if (_attributes == null) {
				_attributes = new HashMap<String,String>();
			}
			// Returns a copy, so callers cannot change the line's own map.
			return new HashMap<String,String>(_attributes);
		}
		
		public String getElement() {
			return _elementName;
		}
		
		@Override
		public String toString() {
			return _elementName + ":" + _attributes;
		}
	}
	
}
