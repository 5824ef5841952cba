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
      
			// Each call replaces the stored value, so if SAX splits an element's text, only the
			// last piece remains.
			if(this.in_responseflag){
				this.myParsedExampleDataSet.setResultFlag(new String(ch, start, length));
         }else if(this.in_error_message){
            this.myParsedExampleDataSet.setErrorMessage(new String(ch, start, length));
         }
		}
	}
