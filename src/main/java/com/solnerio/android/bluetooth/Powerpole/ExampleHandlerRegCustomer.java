package com.solnerio.android.bluetooth.Powerpole;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

	/**
	 * SAX handler that copies the text of result and errormessage elements into a
	 * ParsedExampleDSRegsCust.
	 */
	public class ExampleHandlerRegCustomer extends DefaultHandler{

      private boolean in_responseflag = false;
      private boolean in_error_message = false;

		private ParsedExampleDSRegsCust myParsedExampleDataSet = new ParsedExampleDSRegsCust();

		public ParsedExampleDSRegsCust getParsedData() {
			return this.myParsedExampleDataSet;
		}

		@Override
		public void startDocument() throws SAXException {
			// A fresh result for every parse; an earlier result object is left as it was.
			this.myParsedExampleDataSet = new ParsedExampleDSRegsCust();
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
         if (localName.equals("result")) {
            this.in_responseflag = true;
			}else if (localName.equals("errormessage")) {
				this.in_error_message = true;
         }
		}

		/** Gets be called on closing tags like:
		 * </tag> */
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
         if (localName.equals("result")) {
            this.in_responseflag = false;
			}else if (localName.equals("errormessage")) {
				this.in_error_message = false;
         }
		}

      @Override
		/** Gets be called on the following structure:
		 * <tag>characters</tag> */
		public void characters(char ch[], int start, int length) {
      
			// If SAX splits an element's text over several calls, the pieces are joined.
			if(this.in_responseflag){
				this.myParsedExampleDataSet.setResultFlag(append(this.myParsedExampleDataSet.getResultFlag(), ch, start, length));
         }else if(this.in_error_message){
            this.myParsedExampleDataSet.setErrorMessage(append(this.myParsedExampleDataSet.getErrorMessage(), ch, start, length));
         }
		}

		// Adds one piece of an element's text to what came before it.
		private static String append(String text, char[] ch, int start, int length) {
			return (text == null ? "" : text) + new String(ch, start, length);
		}
	}
