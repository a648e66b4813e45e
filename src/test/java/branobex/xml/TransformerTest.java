/*
 * Tests the transformers by parsing inline XML with SAX through anonymous subclasses whose
 * handleOutput passes each data line to record, which appends a string form to the shared _lines
 * list. parse clears that list before each run and returns the list itself, so each returned
 * result must be checked before the next parse call reuses it.
 */
package branobex.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.biliruben.tools.xml.BreadCrumbHandler.MatchMode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class TransformerTest {
	private List<String> _lines = new ArrayList<String>();

	private void record(AbstractXMLTransformer.XMLDataLine line) {
		// Renders a line as element path, attributes sorted by key through the TreeMap so
		// attribute order in the XML cannot change the string, then the text after one space. For
		// example, item id='7' kind='x' gives "root/item{id=7, kind=x}".
		String cdata = line.getCData() == null ? "" : " " + line.getCData();
		_lines.add(line.getElement() + new TreeMap<String,String>(line.getAttributes()) + cdata);
	}

	private List<String> parse(String xml, AbstractXMLTransformer transformer) throws Exception {
		_lines.clear();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), transformer);
		return _lines;
	}

	private FilteringXmlTransformer byFilters(MatchMode mode, String... filters) {
		return new FilteringXmlTransformer(Arrays.asList(filters), mode) {
			@Override
			public void handleOutput(XMLDataLine dataLine) {
				record(dataLine);
			}
		};
	}

	private FilteringXmlTransformer byLevel(int start, int stop) {
		return new FilteringXmlTransformer(start, stop) {
			@Override
			public void handleOutput(XMLDataLine dataLine) {
				record(dataLine);
			}
		};
	}

	private AbstractXMLTransformer belowRoot(String datePattern) {
		return new AbstractXMLTransformer(datePattern) {
			@Override
			public boolean includeElement() {
				// Level 0 is the root, so root elements produce no lines, which is why root's
				// a='1' never appears below.
				return getLevel() > 0;
			}

			@Override
			public void handleOutput(XMLDataLine dataLine) {
				record(dataLine);
			}
		};
	}

	@Test
	public void includedElementsBecomeLinesWithTheirTextAsASecondLine() throws Exception {
		String xml = "<root a='1'><item id='7' kind='x'>hello</item>\n  <item id='8'> \n </item></root>";
		// The second item holds only whitespace, and the expected output has no text line for it.
		assertEquals(Arrays.asList("root/item{id=7, kind=x}", "root/item{} hello", "root/item{id=8}"),
				parse(xml, belowRoot("yyyy")));
		// text around an included child stays the parent's
		assertEquals(Arrays.asList("p{}", "p/b{}", "p/b{} bold", "p{} before after"),
				parse("<p>before <b>bold</b>after</p>", byLevel(1, 0)));
	}

	@Test
	public void dateAttributesAreFormattedWithThePattern() throws Exception {
		// mid-month, so the year and month are the same in every time zone
		String xml = "<r><e created='1700000000000' due='1700000000000' n='1700000000000'/></r>";
		AbstractXMLTransformer transformer = belowRoot("yyyy-MM");
		transformer.addDateAttribute(new String[] { "due" });
		// Only due is added, yet created is expected formatted too, while n stays the raw number.
		assertEquals(Arrays.asList("r/e{created=2023-11, due=2023-11, n=1700000000000}"), parse(xml, transformer));

		// With date processing off, every attribute is expected raw.
		transformer.setProcessDates(false);
		assertEquals(Arrays.asList("r/e{created=1700000000000, due=1700000000000, n=1700000000000}"), parse(xml, transformer));

		// A null pattern is expected to fail at construction, not at parse time.
		assertThrows(NullPointerException.class, () -> belowRoot(null));
	}

	@Test
	public void breadCrumbFiltersKeepMatchingElementsByMode() throws Exception {
		String xml = "<a><b><c/></b><d><c/></d></a>";
		assertEquals(Arrays.asList("a/b{}"), parse(xml, byFilters(MatchMode.Exact, "a/b")));
		assertEquals(Arrays.asList("a/d{}", "a/d/c{}"), parse(xml, byFilters(MatchMode.StartsWith, "a/d")));
		assertEquals(Arrays.asList("a/b/c{}", "a/d/c{}"), parse(xml, byFilters(MatchMode.EndsWith, "/c")));
		// String.matches needs the whole path to match, so filter "a" keeps only the root and not
		// a/b or a/d.
		assertEquals(Arrays.asList("a{}", "a/b/c{}", "a/d/c{}"), parse(xml, byFilters(MatchMode.Regex, "a/[bd]/c", "a")));
	}

	@Test
	public void levelFilterKeepsNestLevelsFromTheRoot() throws Exception {
		String xml = "<a><b><c><e>text</e></c></b></a>";
		// Here the root counts as level 1, so range 2 to 3 keeps b and c but not a or e.
		assertEquals(Arrays.asList("a/b{}", "a/b/c{}"), parse(xml, byLevel(2, 3)));
		assertEquals(Arrays.asList("a{}", "a/b{}", "a/b/c{}", "a/b/c/e{}", "a/b/c/e{} text"), parse(xml, byLevel(5, 0)));
	}
}
