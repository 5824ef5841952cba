package com.solnerio.android.bluetooth.Powerpole;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

	/**
	 * SAX handler that copies the text of accessFlag, customMessage and beta elements into a
	 * ParsedExampleDataSetAuthorization.
	 */
	public class ExampleHandlerAuthorization extends DefaultHandler{

      private boolean in_outertag = false;
      private boolean in_beta_tag = false;
		private boolean in_accessFlag = false;
      private boolean in_customMessage = false;

		private ParsedExampleDataSetAuthorization myParsedExampleDataSet = new ParsedExampleDataSetAuthorization();

		public ParsedExampleDataSetAuthorization getParsedData() {
			return this.myParsedExampleDataSet;
		}

		@Override
		public void startDocument() throws SAXException {
			// Each parse starts with a fresh result. An object returned by getParsedData earlier
			// keeps the previous values.
			this.myParsedExampleDataSet = new ParsedExampleDataSetAuthorization();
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
			// Matching uses localName only, so these tags are recognised under any parent.
			if (localName.equals("ResultAuthorization")) {
				this.in_outertag = true;
			}else if (localName.equals("accessFlag")) {
				this.in_accessFlag = true;
			}else if (localName.equals("customMessage")) {
            this.in_customMessage = true;
         }else if (localName.equals("beta")) {
            this.in_beta_tag = true;
         }
		}

		/** Gets be called on closing tags like:
		 * </tag> */
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
			if (localName.equals("ResultAuthorization")) {
				this.in_outertag = false;
			}else if (localName.equals("accessFlag")) {
				this.in_accessFlag = false;
         }else if (localName.equals("customMessage")) {
            this.in_customMessage = false;
         }else if (localName.equals("beta")){
            this.in_beta_tag = false;
         }
		}

      @Override
		/** Gets be called on the following structure:
		 * <tag>characters</tag> */
		public void characters(char ch[], int start, int length) {
      
			// The first set flag wins, and text outside these three elements is ignored. SAX may
			// split one element's text over several calls; the pieces are joined.
			if(this.in_accessFlag){
				this.myParsedExampleDataSet.setAccessFlag(append(this.myParsedExampleDataSet.getAccessFlag(), ch, start, length));
         }else if(this.in_customMessage){
            this.myParsedExampleDataSet.setCustomMessage(append(this.myParsedExampleDataSet.getCustomMessage(), ch, start, length));
         }else if (this.in_beta_tag){
				this.myParsedExampleDataSet.setBetaValue(append(this.myParsedExampleDataSet.getBetaValue(), ch, start, length));
         }
		}

		// Adds one piece of an element's text to what came before it.
		private static String append(String text, char[] ch, int start, int length) {
			return (text == null ? "" : text) + new String(ch, start, length);
		}
	}
