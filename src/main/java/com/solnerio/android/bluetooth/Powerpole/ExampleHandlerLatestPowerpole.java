package com.solnerio.android.bluetooth.Powerpole;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

	/**
	 * SAX handler that copies the text of filename and version elements into a
	 * ParsedExampleDataSetLatestPowerpole.
	 */
	public class ExampleHandlerLatestPowerpole extends DefaultHandler{

      private boolean in_outertag = false;
      private boolean in_version  = false;
		private boolean in_filename = false;

		private ParsedExampleDataSetLatestPowerpole myParsedExampleDataSet = new ParsedExampleDataSetLatestPowerpole();

		public ParsedExampleDataSetLatestPowerpole getParsedData() {
			return this.myParsedExampleDataSet;
		}

		@Override
		public void startDocument() throws SAXException {
			// Each parse starts with a fresh result; an object fetched earlier keeps its old
			// values.
			this.myParsedExampleDataSet = new ParsedExampleDataSetLatestPowerpole();
		}

		@Override
		public void endDocument() throws SAXException {
			// Nothing to do
		}

		/** Gets be called on opening tags like:
		 * <tag>
		 * Can provide attribute(s), when xml was like:
		 * <tag attribute="attributeValue">*/
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("ResultFirmware")) {
				this.in_outertag = true;
			}else if (localName.equals("filename")) {
				this.in_filename = true;
			}else if (localName.equals("version")) {
            this.in_version = true;
         }
		}

		/** Gets be called on closing tags like:
		 * </tag> */
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
			if (localName.equals("ResultFirmware")) {
				this.in_outertag = false;
			}else if (localName.equals("filename")) {
				this.in_filename = false;
         }else if (localName.equals("version")){
            this.in_version = false;
         }
		}

      @Override
		/** Gets be called on the following structure:
		 * <tag>characters</tag> */
		public void characters(char ch[], int start, int length) {
      
			// Text outside filename and version is ignored. SAX may deliver one element's text in
			// several calls; the pieces are joined.
			if(this.in_filename){
				this.myParsedExampleDataSet.setFilename(append(this.myParsedExampleDataSet.getFilename(), ch, start, length));
         }else if(this.in_version){
            this.myParsedExampleDataSet.setVersion(append(this.myParsedExampleDataSet.getVersion(), ch, start, length));
         }
		}

		// Adds one piece of an element's text to what came before it.
		private static String append(String text, char[] ch, int start, int length) {
			return (text == null ? "" : text) + new String(ch, start, length);
		}
	}
