import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import branobex.xml.FilteringXmlTransformer;

/**
 * Prints the data lines of an XML file, keeping the nest levels START to STOP (1 is the root,
 * STOP 0 keeps every level).
 * Run: java -cp target/classes example/PrintLines.java FILE START STOP
 */
public class PrintLines {
	public static void main(String[] args) throws Exception {
		FilteringXmlTransformer transformer = new FilteringXmlTransformer(Integer.parseInt(args[1]), Integer.parseInt(args[2])) {
			@Override
			public void handleOutput(XMLDataLine dataLine) {
				if (dataLine.getCData() == null) {
					System.out.println(dataLine);
				} else {
					System.out.println(dataLine.getElement() + " text: " + dataLine.getCData());
				}
			}
		};
		SAXParserFactory.newInstance().newSAXParser().parse(new File(args[0]), transformer);
	}
}
